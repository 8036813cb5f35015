package standin;

import com.example.cfblelibrary.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CF UHF reader (a device): a simulated reader that answers the frames BaseReader
 * and CFBLEManager send (CF FF 00 cmd len data crc), with the CRC Util computes, and keeps its
 * state: parameters, power, settings, and the tags in its field with their memory. Over serial it is
 * reached through a pty (serve); over BLE it is put on the air (onAir) for the cn.wch.blelib
 * replacement. During an inventory it sends a 0x01 frame for each tag in its field, round after
 * round, one frame at a time, until 0x02 stop.
 */
public class ReaderStandIn {

    /** Receives each frame the reader sends. */
    public interface Sink {
        void send(byte[] frame);
    }

    /** A tag in the field: EPC bank (PC + EPC), reserved bank (kill + access password), TID, user. */
    public static class Tag {
        public byte[] epc;
        public byte[] accessPwd = new byte[4];
        public byte[] killPwd = new byte[4];
        public byte[] tid = new byte[12];
        public byte[] user = new byte[32];
        public int antenna = 1;
        public boolean locked;

        public Tag(byte[] epc) {
            this.epc = epc;
        }

        /** Tag for a plate: EPC "AC" + the plate's UTF-8 bytes + "AC", spaces padding the plate to whole words. */
        public static Tag forPlate(String plate) {
            byte[] text = plate.getBytes(StandardCharsets.UTF_8);
            int len = text.length + 2;
            len += len % 2;
            byte[] epc = new byte[len];
            Arrays.fill(epc, (byte) ' ');
            epc[0] = (byte) 0xAC;
            System.arraycopy(text, 0, epc, 1, text.length);
            epc[len - 1] = (byte) 0xAC;
            return new Tag(epc);
        }

        byte[] pc() {
            int words = epc.length / 2;
            return new byte[]{(byte) (words << 3), 0};
        }

        byte[] bank(int bank) {
            switch (bank) {
                case 0: return concat(killPwd, accessPwd);
                case 1: return concat(new byte[2], pc(), epc);
                case 2: return tid;
                default: return user;
            }
        }

        void write(int bank, int offset, byte[] data) {
            byte[] mem = bank(bank);
            if (offset + data.length > mem.length) {
                mem = Arrays.copyOf(mem, offset + data.length);
            }
            System.arraycopy(data, 0, mem, offset, data.length);
            switch (bank) {
                case 0:
                    killPwd = Arrays.copyOfRange(mem, 0, 4);
                    accessPwd = Arrays.copyOfRange(mem, 4, 8);
                    break;
                case 1:
                    epc = Arrays.copyOfRange(mem, 4, mem.length);
                    break;
                case 2:
                    tid = mem;
                    break;
                default:
                    user = mem;
            }
        }
    }

    public static final int ERR_PARAM = 0x01;
    public static final int ERR_TAG_TIMEOUT = 0x14;
    public static final int ERR_PASSWORD = 0x17;

    /** One tag frame per gap, the tags in turn, so that a host polling one frame at a time sees each. */
    static final long FRAME_GAP_MS = 300;

    private static final List<ReaderStandIn> AIR = new CopyOnWriteArrayList<>();

    private final List<Tag> field = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile Sink sink;
    private volatile Thread inventory;

    /** The 25 parameter bytes of 0x72/0x71, from address to polling interval. */
    private final byte[] params = {0x00, 0x00, 0x00, (byte) 0x80, 0x04, 0x00, 0x01, 0x03,
            0x03, (byte) 0x82, 0x00, 0x00, 0x01, (byte) 0xF4, 0x00, 0x1A, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private int power = 0x30;
    private int rfid = 0x02;
    private byte[] selectMask = new byte[0];
    private int readMode;
    private int bleMode = 1;
    private String bleName;
    private final String bleAddress;
    private int battery = 87;
    private byte[] longPermission = new byte[40];
    private final String hardware = "CF-UHF-HW1.0";
    private final String software = "SW2.1";
    private final String serial = "CF0000000007";

    public ReaderStandIn() {
        this("CF-UHF", "C0:FF:EE:00:00:07");
    }

    public ReaderStandIn(String bleName, String bleAddress) {
        this.bleName = bleName;
        this.bleAddress = bleAddress;
    }

    public List<Tag> field() {
        return field;
    }

    public int getPower() {
        return power;
    }

    public byte[] getParams() {
        return params.clone();
    }

    public String getBleName() {
        return bleName;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public boolean isInventoryRunning() {
        return inventory != null;
    }

    /** Puts this reader on the air for the BLE replacement to find. */
    public ReaderStandIn putOnAir() {
        AIR.add(this);
        return this;
    }

    public static List<ReaderStandIn> onAir() {
        return AIR;
    }

    public static void clearAir() {
        for (ReaderStandIn r : AIR) {
            r.stopInventory();
        }
        AIR.clear();
    }

    /** Where the reader's frames go (null: nowhere). */
    public void attach(Sink sink) {
        this.sink = sink;
        if (sink == null) {
            stopInventory();
        }
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** A reply frame CF 00 00 cmd len data crc, with the CRC as Util writes it. */
    static byte[] frame(int cmd, byte... data) {
        byte[] head = concat(new byte[]{(byte) 0xCF, 0x00, 0x00, (byte) cmd, (byte) data.length}, data);
        byte[] crc = Util.hexStringToByteArray(Util.StrLen(Util.Crc16Cal(head), 4));
        return concat(head, crc);
    }

    private void send(int cmd, byte... data) {
        Sink s = sink;
        if (s != null) {
            s.send(frame(cmd, data));
        }
    }

    /** Bytes from the host; every complete frame with a good CRC is answered. */
    public synchronized void receive(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (buf.length - start >= 7) {
            if ((buf[start] & 0xFF) != 0xCF) {
                start++;
                continue;
            }
            int end = start + 7 + (buf[start + 4] & 0xFF);
            if (end > buf.length) {
                break;
            }
            byte[] f = Arrays.copyOfRange(buf, start, end);
            if (Util.CheckCRC(f)) {
                handle(f[3] & 0xFF, Arrays.copyOfRange(f, 5, f.length - 2));
                start = end;
            } else {
                start++;
            }
        }
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }

    private static byte[] text(String s, int size) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), size);
    }

    private void handle(int cmd, byte[] d) {
        switch (cmd) {
            case 0x50: // init
            case 0x52: // reboot
                stopInventory();
                send(cmd, (byte) 0);
                break;
            case 0x51: // info: hardware 32, software 12, serial 12
                send(cmd, concat(new byte[]{0}, text(hardware, 32), text(software, 12), text(serial, 12)));
                break;
            case 0x53: // power
                power = d[0] & 0xFF;
                send(cmd, (byte) 0);
                break;
            case 0x59: // RFID / baud: 02 get, 01 xx set
                if (d.length >= 2 && d[0] == 0x01) {
                    rfid = d[1] & 0xFF;
                    send(cmd, (byte) 0, (byte) 0x01);
                } else {
                    send(cmd, (byte) 0, (byte) 0x02, (byte) rfid);
                }
                break;
            case 0x72: // all parameters
                send(cmd, concat(new byte[]{0}, params));
                break;
            case 0x71:
                if (d.length != params.length) {
                    send(cmd, (byte) ERR_PARAM);
                } else {
                    System.arraycopy(d, 0, params, 0, params.length);
                    send(cmd, (byte) 0);
                }
                break;
            case 0x01: // inventory: type 0 runs until stopped, any other type is one round ended by status 0x12
                startInventory(d[0]);
                break;
            case 0x02:
                stopInventory();
                send(cmd, (byte) 0);
                break;
            case 0x07: // select: 00 00 bits mask
                selectMask = Arrays.copyOfRange(d, 3, d.length);
                send(cmd, (byte) 0);
                break;
            case 0x03:
                readTag(d);
                break;
            case 0x04:
                writeTag(d);
                break;
            case 0x05:
                lockTag(d);
                break;
            case 0x06:
                killTag(d);
                break;
            default:
                handleBle(cmd, d);
        }
    }

    /** Frames only the BLE reader knows (sub-command 02 reads, 01 writes); an unknown one gets a parameter error. */
    private void handleBle(int cmd, byte[] d) {
        boolean set = d.length > 0 && d[0] == 0x01;
        switch (cmd) {
            case 0x83: // battery
                send(cmd, (byte) 0, (byte) battery);
                break;
            case 0x85: // BLE address
                send(cmd, concat(new byte[]{0}, mac(bleAddress)));
                break;
            case 0x86: // BLE name; 03 restarts the radio with it and gets no reply
                if (set) {
                    bleName = new String(d, 1, d.length - 1, StandardCharsets.US_ASCII);
                    send(cmd, (byte) 0, (byte) 0x01);
                } else if (d.length > 0 && d[0] == 0x02) {
                    send(cmd, concat(new byte[]{0, 0x02}, bleName.getBytes(StandardCharsets.US_ASCII)));
                }
                break;
            case 0x88: // BLE work mode
                if (set) {
                    bleMode = d[1];
                    send(cmd, (byte) 0);
                } else {
                    send(cmd, (byte) 0, (byte) 0x02, (byte) bleMode);
                }
                break;
            case 0x8E: // read mode
                if (set) {
                    readMode = d[1];
                    send(cmd, (byte) 0);
                } else {
                    send(cmd, concat(new byte[]{0, (byte) readMode}, new byte[7]));
                }
                break;
            case 0x76: // long permission: 40 bytes from password enable to mask condition
                if (set) {
                    longPermission = Arrays.copyOfRange(d, 1, d.length);
                    send(cmd, (byte) 0, (byte) 0x01);
                } else {
                    send(cmd, concat(new byte[]{0, 0x02}, longPermission));
                }
                break;
            default:
                send(cmd, (byte) ERR_PARAM);
        }
    }

    private static byte[] mac(String address) {
        String[] parts = address.split(":");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    /** The reader's trigger: it reports 0x89 (1 pressed, 2 released) and starts its inventory a frame gap later, or stops it. */
    public void trigger(boolean pressed) throws InterruptedException {
        send(0x89, (byte) (pressed ? 1 : 2));
        if (pressed) {
            Thread.sleep(FRAME_GAP_MS);
            startInventory(0);
        } else {
            stopInventory();
        }
    }

    private void startInventory(int type) {
        if (inventory != null) {
            return;
        }
        Thread t = new Thread(() -> {
            List<Tag> round = new ArrayList<>(field);
            for (int i = 0; inventory == Thread.currentThread(); i++) {
                List<Tag> tags = new ArrayList<>(field);
                if (type != 0 && i == round.size()) {
                    send(0x01, (byte) 0x12);
                    inventory = null;
                    return;
                }
                if (!tags.isEmpty()) {
                    Tag tag = tags.get(i % tags.size());
                    send(0x01, concat(new byte[]{0, (byte) 0xFF, (byte) 0xC4, (byte) tag.antenna, 0x05, (byte) tag.epc.length}, tag.epc));
                }
                try {
                    Thread.sleep(FRAME_GAP_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "reader-inventory");
        t.setDaemon(true);
        inventory = t;
        t.start();
    }

    private void stopInventory() {
        Thread t = inventory;
        inventory = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** The selected tag in the field (the first one when nothing is selected), or null. */
    private Tag target() {
        for (Tag tag : field) {
            byte[] epc = tag.epc;
            if (epc.length >= selectMask.length && Arrays.equals(Arrays.copyOf(epc, selectMask.length), selectMask)) {
                return tag;
            }
        }
        return null;
    }

    private static boolean pwdOk(byte[] tagPwd, byte[] given) {
        return Arrays.equals(tagPwd, new byte[4]) || Arrays.equals(tagPwd, given);
    }

    private byte[] tagHead(Tag tag) {
        return concat(new byte[]{0, 0, (byte) tag.antenna, 0x12, 0x34}, tag.pc(), new byte[]{(byte) tag.epc.length}, tag.epc);
    }

    // 00, pwd 4, bank, ptr 2, count
    private void readTag(byte[] d) {
        Tag tag = target();
        if (tag == null) {
            send(0x03, (byte) ERR_TAG_TIMEOUT);
            return;
        }
        byte[] pwd = Arrays.copyOfRange(d, 1, 5);
        int bank = d[5], ptr = ((d[6] & 0xFF) << 8 | (d[7] & 0xFF)) * 2, count = d[8] & 0xFF;
        if (!pwdOk(tag.accessPwd, pwd)) {
            send(0x03, (byte) ERR_PASSWORD);
            return;
        }
        byte[] mem = tag.bank(bank);
        if (ptr + count * 2 > mem.length) {
            send(0x03, (byte) ERR_PARAM);
            return;
        }
        send(0x03, concat(tagHead(tag), new byte[]{(byte) count}, Arrays.copyOfRange(mem, ptr, ptr + count * 2)));
    }

    // 00, pwd 4, bank, ptr 2, count, data
    private void writeTag(byte[] d) {
        Tag tag = target();
        if (tag == null) {
            send(0x04, (byte) ERR_TAG_TIMEOUT);
            return;
        }
        byte[] pwd = Arrays.copyOfRange(d, 1, 5);
        int bank = d[5], ptr = ((d[6] & 0xFF) << 8 | (d[7] & 0xFF)) * 2, count = d[8] & 0xFF;
        if (!pwdOk(tag.accessPwd, pwd) || (tag.locked && !Arrays.equals(tag.accessPwd, pwd))) {
            send(0x04, (byte) ERR_PASSWORD);
            return;
        }
        tag.write(bank, ptr, Arrays.copyOfRange(d, 9, 9 + count * 2));
        send(0x04, tagHead(tag));
    }

    // pwd 4, area, action
    private void lockTag(byte[] d) {
        Tag tag = target();
        if (tag == null) {
            send(0x05, (byte) ERR_TAG_TIMEOUT);
            return;
        }
        if (!Arrays.equals(tag.accessPwd, Arrays.copyOfRange(d, 0, 4))) {
            send(0x05, (byte) ERR_PASSWORD);
            return;
        }
        tag.locked = d[5] != 0;
        send(0x05, tagHead(tag));
    }

    // kill pwd 4
    private void killTag(byte[] d) {
        Tag tag = target();
        if (tag == null) {
            send(0x06, (byte) ERR_TAG_TIMEOUT);
            return;
        }
        if (Arrays.equals(tag.killPwd, new byte[4]) || !Arrays.equals(tag.killPwd, Arrays.copyOfRange(d, 0, 4))) {
            send(0x06, (byte) ERR_PASSWORD);
            return;
        }
        byte[] head = tagHead(tag);
        field.remove(tag);
        send(0x06, head);
    }

    /**
     * Serves the reader on one end of a pty pair (the other end is the serial path the app opens),
     * until the stream ends. Runs on the calling thread.
     */
    public void serve(String ptyPath) throws IOException {
        try (InputStream in = new FileInputStream(ptyPath); OutputStream out = new FileOutputStream(ptyPath)) {
            attach(frame -> {
                synchronized (out) {
                    try {
                        out.write(frame);
                        out.flush();
                    } catch (IOException ignored) {
                    }
                }
            });
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                receive(Arrays.copyOf(buf, n));
            }
        } finally {
            attach(null);
        }
    }

    /** Starts serving on a daemon thread; it ends quietly when the pty goes away. */
    public Thread serveInBackground(String ptyPath) {
        Thread t = new Thread(() -> {
            try {
                serve(ptyPath);
            } catch (IOException ignored) {
            }
        }, "reader-serial");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
