/*
 * Runs CFCOMManager against a ReaderStandIn over a pseudo-terminal. setUp puts two tags in the
 * reader's field, links PORT to END with Pty.link, serves the reader on END in the background, and
 * then calls Init and Connect, which must return 0. Each test passes a Rec proxy as the callback
 * and checks the return code together with what Rec captured from OnData or OnError, and sometimes
 * the reader's own state. tearDown disconnects, detaches the reader and destroys the linking
 * process, so the next setUp can link the same paths again.
 */
package com.example.cfblelibrary;

import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IGetInfoCallback;
import com.example.cfblelibrary.callback.IGetRFIDCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.IOperateTagCallback;
import com.example.cfblelibrary.callback.IRebootCallback;
import com.example.cfblelibrary.callback.ISelectTagCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.ISetPowerCallback;
import com.example.cfblelibrary.callback.ISetRFIDCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.InventoryTag;
import com.example.cfblelibrary.param.OperateTag;
import com.example.cfblelibrary.param.TagParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.Pty;
import standin.ReaderStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The serial reader library against the reader stand-in on a pty. */
public class CFCOMManagerTest {

    /**
     * The manager opens PORT, and the tests that write to END see those bytes arrive through PORT.
     */
    static final String PORT = "/dev/ttyS7";
    static final String END = "target/stand-in/reader-com";

    /**
     * Fetched through GetInstance for each test instance, so setUp and tearDown decide whether it
     * is connected.
     */
    private final CFCOMManager manager = CFCOMManager.GetInstance();
    private ReaderStandIn reader;
    private ReaderStandIn.Tag plate1;
    private ReaderStandIn.Tag plate2;
    /**
     * Process returned by Pty.link; it is destroyed in tearDown after the manager lets go of PORT.
     */
    private Process socat;

    @Before
    public void setUp() throws Exception {
        reader = new ReaderStandIn();
        plate1 = ReaderStandIn.Tag.forPlate("浙A12345");
        plate2 = ReaderStandIn.Tag.forPlate("沪B67890");
        // Puts the two tags on different antennas, so the inventory test can tell their reports
        // apart by antenna as well as by EPC.
        plate2.antenna = 2;
        reader.field().add(plate1);
        reader.field().add(plate2);
        socat = Pty.link(PORT, END);
        reader.serveInBackground(END);
        manager.Init();
        // 0 means the port opened; noReaderOnThePortReportsErrors shows -1 for a path with nothing
        // behind it.
        assertEquals(0, manager.Connect(PORT, 115200));
    }

    @After
    public void tearDown() {
        manager.DisConnect();
        reader.attach(null);
        socat.destroy();
    }

    @Test
    public void connectInitInfoAndReboot() throws Exception {
        assertTrue(Arrays.asList(manager.GetAllDevicesPath()).contains(PORT));
        // GetAllDevicesPath lists full device paths, while GetAllDevices lists bare names without
        // the directory.
        assertTrue(Arrays.asList(manager.GetAllDevices()).contains("ttyS7"));
        Rec init = new Rec();
        assertEquals(0, manager.Init(init.as(IInitCallback.class)));
        // Rec keeps each OnData argument array as it came, and element 0 is the status, which is 0
        // here.
        assertEquals(0, init.data.get(0)[0]);
        Rec info = new Rec();
        assertEquals(0, manager.GetInfo(info.as(IGetInfoCallback.class)));
        // trim drops surrounding whitespace so that only the text of each field is compared.
        assertEquals("CF-UHF-HW1.0", ((String) info.data.get(0)[1]).trim());
        assertEquals("SW2.1", ((String) info.data.get(0)[2]).trim());
        assertEquals("CF0000000007", ((String) info.data.get(0)[3]).trim());
        Rec reboot = new Rec();
        assertEquals(0, manager.Reboot(reboot.as(IRebootCallback.class)));
        assertEquals(1, reboot.data.size());

        // A callback that throws leaves the reader free for the next call, from any thread.
        IGetInfoCallback throwing = (IGetInfoCallback) Proxy.newProxyInstance(IGetInfoCallback.class.getClassLoader(),
                new Class<?>[]{IGetInfoCallback.class}, (proxy, method, args) -> {
                    throw new IllegalStateException("callback fault");
                });
        assertThrows(IllegalStateException.class, () -> manager.GetInfo(throwing));
        // If the failed call had left the manager busy, this GetInfo from another thread would not
        // return, and get would fail with a timeout after 5 seconds.
        FutureTask<Integer> next = new FutureTask<>(() -> manager.GetInfo(new Rec().as(IGetInfoCallback.class)));
        new Thread(next).start();
        assertEquals(0, (int) next.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void noReaderOnThePortReportsErrors() {
        manager.DisConnect();
        // Disconnecting first and then asking for a missing path leaves the manager with no open
        // port.
        assertEquals(-1, manager.Connect("/dev/ttyS7-none", 115200));
        Rec init = new Rec();
        // With no port, writing the Init request fails, and the error reaches OnError with this
        // exact message.
        assertEquals(-1, manager.Init(init.as(IInitCallback.class)));
        assertEquals("Init Device Write Failed!", init.error());
    }

    @Test
    public void settingsAreWrittenAndReadBack() {
        Rec power = new Rec();
        assertEquals(0, manager.SetPower((byte) 30, power.as(ISetPowerCallback.class)));
        // getPower reads the value the reader received, so this proves the command went over the
        // wire.
        assertEquals(30, reader.getPower());

        Rec rfid = new Rec();
        assertEquals(0, manager.SetRFID((byte) 10, rfid.as(ISetRFIDCallback.class)));
        Rec getRfid = new Rec();
        assertEquals(0, manager.GetRFID(getRfid.as(IGetRFIDCallback.class)));
        assertEquals(10, getRfid.data.get(0)[1]);

        Rec get = new Rec();
        assertEquals(0, manager.GetAllParam(get.as(IGetAllParamCallback.class)));
        // The DeviceParam arrives as OnData element 1; it is edited and sent back whole.
        DeviceParam param = (DeviceParam) get.data.get(0)[1];
        param.SetRegion((byte) 1);
        param.SetRfidPower((byte) 22);
        param.SetWorkMode((byte) 7);
        Rec set = new Rec();
        assertEquals(0, manager.SetAllParam(param, set.as(ISetAllParamCallback.class)));
        Rec again = new Rec();
        manager.GetAllParam(again.as(IGetAllParamCallback.class));
        DeviceParam read = (DeviceParam) again.data.get(0)[1];
        assertEquals(1, read.GetRegion());
        assertEquals(22, read.GetRfidPower());
        // SetAllParam always sends work mode 0 and interface 0x80.
        assertEquals(0, read.GetWorkMode());
        // The cast is needed because byte is signed, so (byte) 0x80 is -128, which matches the
        // widened value of GetInterface.
        assertEquals((byte) 0x80, read.GetInterface());
    }

    @Test
    public void inventoryHandsEachTagToTheCallbackUntilStopped() throws Exception {
        Rec inventory = new Rec();
        Set<String> seen = new HashSet<>();
        assertEquals(0, manager.StartInventory((byte) 0, 0, inventory.as(IStartInventoryCallback.class)));
        // await checks every 20 ms for up to 5000 ms. Each pass reads all data again, and the
        // HashSet drops tags that were reported more than once.
        assertTrue(Rec.await(() -> {
            for (Object[] d : inventory.data) {
                InventoryTag tag = (InventoryTag) d[1];
                // The key joins antenna and EPC, for example "2:" followed by plate2's bytes.
                seen.add(tag.GetAntenna() + ":" + Arrays.toString(tag.GetEPCNum()));
            }
            return seen.size() == 2;
        }, 5000));
        assertTrue(seen.contains("1:" + Arrays.toString(plate1.epc)));
        assertTrue(seen.contains("2:" + Arrays.toString(plate2.epc)));
        Rec stop = new Rec();
        assertEquals(0, manager.StopInventory(stop.as(IStopInventoryCallback.class)));
        assertFalse(reader.isInventoryRunning());
        // Counted after StopInventory returns; 800 ms later no further OnData may have arrived.
        int count = inventory.data.size();
        Thread.sleep(800);
        assertEquals(count, inventory.data.size());

        // A start just after a stop polls again, though the earlier polling thread has not ended yet.
        Rec again = new Rec();
        assertEquals(0, manager.StartInventory((byte) 0, 0, again.as(IStartInventoryCallback.class)));
        assertTrue(Rec.await(() -> !again.data.isEmpty(), 5000));
        assertEquals(0, manager.StopInventory(new Rec().as(IStopInventoryCallback.class)));
        Rec restarted = new Rec();
        assertEquals(0, manager.StartInventory((byte) 0, 0, restarted.as(IStartInventoryCallback.class)));
        assertTrue(Rec.await(() -> !restarted.data.isEmpty(), 5000));
        assertEquals(0, manager.StopInventory(new Rec().as(IStopInventoryCallback.class)));

        // Polls whose callback throws leave the reader free for the next command.
        IStartInventoryCallback throwing = (IStartInventoryCallback) Proxy.newProxyInstance(IStartInventoryCallback.class.getClassLoader(),
                new Class<?>[]{IStartInventoryCallback.class}, (proxy, method, args) -> {
                    // Only OnInventory returns normally, and every other callback method, OnData
                    // included, throws.
                    if (method.getName().equals("OnInventory")) {
                        return null;
                    }
                    throw new IllegalStateException("callback fault");
                });
        assertEquals(0, manager.StartInventory((byte) 0, 0, throwing));
        // Leaves time for several polls to reach the throwing callback before the stop.
        Thread.sleep(500);
        // Run on a separate thread with a 5 second bound, so a manager left busy fails the test
        // instead of hanging it.
        FutureTask<Integer> stopAfterFaults = new FutureTask<>(() -> manager.StopInventory(new Rec().as(IStopInventoryCallback.class)));
        new Thread(stopAfterFaults).start();
        assertEquals(0, (int) stopAfterFaults.get(5, TimeUnit.SECONDS));
    }

    /**
     * Builds a TagParam with a two-byte word pointer (high byte 0, low byte ptr), so ptr must be 0
     * to 255. The word count is data.length / 2, so 4 bytes give 2 words and an odd length loses
     * its last byte.
     */
    private static TagParam param(byte[] pwd, int bank, int ptr, byte[] data) {
        TagParam p = new TagParam();
        p.SetAccPwd(pwd);
        p.SetMemBank((byte) bank);
        p.SetWordPtr(new byte[]{0, (byte) ptr});
        p.SetWordCount((byte) (data.length / 2));
        p.SetData(data);
        return p;
    }

    @Test
    public void tagMemoryIsWrittenReadLockedAndKilled() {
        byte[] none = new byte[4];
        byte[] access = {0x11, 0x22, 0x33, 0x44};
        byte[] kill = {0x55, 0x66, 0x77, (byte) 0x88};
        // Selects plate2 by its EPC in hex; the reads, writes, lock and kill that follow are
        // expected to act on that tag.
        assertEquals(0, manager.SelectTag(RfidHex.of(plate2.epc), new Rec().as(ISelectTagCallback.class)));

        Rec write = new Rec();
        // Writes two words into bank 3 at word 0, and the read below must return the same four
        // bytes.
        assertEquals(0, manager.WriteTag(param(none, 3, 0, new byte[]{1, 2, 3, 4}), write.as(IOperateTagCallback.class)));
        Rec read = new Rec();
        assertEquals(0, manager.ReadTag(param(none, 3, 0, new byte[4]), read.as(IOperateTagCallback.class)));
        OperateTag tag = (OperateTag) read.data.get(0)[1];
        assertArrayEquals(new byte[]{1, 2, 3, 4}, tag.GetData());
        // The read also reports the EPC of the tag that answered, which must be plate2's.
        assertArrayEquals(plate2.epc, tag.GetEPCCode());

        // Passwords: kill then access password in the reserved bank; afterwards the access password is needed.
        assertEquals(0, manager.WriteTag(param(none, 0, 0, concat(kill, access)), new Rec().as(IOperateTagCallback.class)));
        Rec denied = new Rec();
        // The same read as before now fails with -1, because the access password is now set on the
        // tag.
        assertEquals(-1, manager.ReadTag(param(none, 3, 0, new byte[4]), denied.as(IOperateTagCallback.class)));
        assertTrue(denied.error().contains("password error"));
        Rec lock = new Rec();
        assertEquals(0, manager.LockTag(lockParam(access), lock.as(IOperateTagCallback.class)));
        assertEquals(1, lock.data.size());

        TagParam wrongKill = new TagParam();
        wrongKill.SetKillPwd(access);
        Rec refused = new Rec();
        // Only the error is checked here, not the return code.
        manager.KillTag(wrongKill, refused.as(IOperateTagCallback.class));
        assertTrue(refused.error().contains("password error"));
        TagParam rightKill = new TagParam();
        rightKill.SetKillPwd(kill);
        Rec killed = new Rec();
        assertEquals(0, manager.KillTag(rightKill, killed.as(IOperateTagCallback.class)));
        // A successful kill removes the tag from the reader's field.
        assertFalse(reader.field().contains(plate2));
        Rec gone = new Rec();
        // Even with the right access password no tag answers, so the manager reports a timeout.
        manager.ReadTag(param(access, 3, 0, new byte[4]), gone.as(IOperateTagCallback.class));
        assertTrue(gone.error().contains("Label response timeout"));
    }

    private static TagParam lockParam(byte[] pwd) {
        TagParam p = new TagParam();
        p.SetAccPwd(pwd);
        p.SetArea((byte) 3);
        p.SetAction((byte) 1);
        return p;
    }

    /**
     * copyOf makes an array of the full length with a's bytes first, and arraycopy fills in b
     * behind them; 4 and 4 bytes give 8.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The reply is found after noise, a corrupt frame and another command's frame, and when it arrives in pieces. */
    @Test
    public void replyFrameIsFoundAmongNoiseAndInPieces() throws Exception {
        // Detaches the reader so that the only reply on END is the bytes this test writes.
        reader.attach(null);
        byte[] good = {(byte) 0xCF, 0x00, 0x00, 0x50, 0x01, 0x00};
        byte[] frame = withCrc(good);
        byte[] corrupt = frame.clone();
        // Flipping the low bit of the last CRC byte leaves the frame's shape intact while its
        // check fails.
        corrupt[corrupt.length - 1] ^= 0x01;
        // Differs from good only in its fourth byte and has a valid CRC, so the CRC alone cannot
        // rule it out.
        byte[] other = withCrc(new byte[]{(byte) 0xCF, 0x00, 0x00, 0x51, 0x01, 0x00});
        Thread peer = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(END)) {
                // Gives Init time to send its request before any reply bytes appear.
                Thread.sleep(150);
                out.write(new byte[]{0x12, (byte) 0xCF, 0x34});
                out.write(corrupt);
                out.write(other);
                // Only the first four bytes of the right frame go out, and the rest follow 60 ms
                // later, so the frame must be put together from two reads.
                out.write(Arrays.copyOf(frame, 4));
                out.flush();
                Thread.sleep(60);
                out.write(Arrays.copyOfRange(frame, 4, frame.length));
            } catch (Exception ignored) {
            }
        });
        peer.start();
        Rec init = new Rec();
        assertEquals(0, manager.Init(init.as(IInitCallback.class)));
        peer.join();
        // Exactly one OnData shows that neither the corrupt frame nor the other command's frame
        // was taken as the reply.
        assertEquals(1, init.data.size());
    }

    private static byte[] withCrc(byte[] head) {
        // Crc16Cal is computed over the head, Util.StrLen gives a four-character string, and
        // hexStringToByteArray turns it into two bytes that are appended to the head, so a 6-byte
        // head becomes an 8-byte frame.
        byte[] crc = Util.hexStringToByteArray(Util.StrLen(Util.Crc16Cal(head), 4));
        return concat(head, crc);
    }
}
