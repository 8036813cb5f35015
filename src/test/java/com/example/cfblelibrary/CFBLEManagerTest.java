/*
 * Exercises CFBLEManager end to end over the air simulated by ReaderStandIn: scanning, connecting,
 * reader and BLE settings, inventory, and tag memory access. Each command gets a callback made by
 * Rec, and the tests read the reply values at index 1 of the recorded data arrays. Replies that
 * come from a background thread are waited for with Rec.await. awaitThreadEnd keeps the next
 * command from being sent while the library's previous reply thread is still alive. The manager is
 * a singleton, so setUp rebuilds the air and calls InitBLE again, and tearDown disconnects.
 */
package com.example.cfblelibrary;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.example.cfblelibrary.callback.IConnectCallback;
import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IGetBLEAddrCallback;
import com.example.cfblelibrary.callback.IGetBLEModeCallback;
import com.example.cfblelibrary.callback.IGetBLENameCallback;
import com.example.cfblelibrary.callback.IGetBatteryCallback;
import com.example.cfblelibrary.callback.IGetInfoCallback;
import com.example.cfblelibrary.callback.IGetLongPermissionCallback;
import com.example.cfblelibrary.callback.IGetRFIDCallback;
import com.example.cfblelibrary.callback.IGetReadModeCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.IOperateTagCallback;
import com.example.cfblelibrary.callback.IRebootCallback;
import com.example.cfblelibrary.callback.IScanningCallback;
import com.example.cfblelibrary.callback.ISelectTagCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.ISetBLEModeCallback;
import com.example.cfblelibrary.callback.ISetBLENameCallback;
import com.example.cfblelibrary.callback.ISetLongPermissionCallback;
import com.example.cfblelibrary.callback.ISetPowerCallback;
import com.example.cfblelibrary.callback.ISetRFIDCallback;
import com.example.cfblelibrary.callback.ISetReadModeCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.InventoryTag;
import com.example.cfblelibrary.param.LongPermissionParam;
import com.example.cfblelibrary.param.OperateTag;
import com.example.cfblelibrary.param.TagParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.wch.blelib.host.core.ConnRuler;
import cn.wch.blelib.host.scan.ScanRuler;
import standin.ReaderStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The BLE reader library through the cn.wch.blelib replacement and the reader stand-in on the air. */
@RunWith(RobolectricTestRunner.class)
public class CFBLEManagerTest {

    /**
     * The address of the reader put on air in setUp; connections and the BLE address check use it.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:07";

    /**
     * A singleton, so connection state would carry over between tests without the disconnect in
     * tearDown.
     */
    private final CFBLEManager manager = CFBLEManager.GetInstance();
    /**
     * Copy-on-write, because connection callbacks can arrive on threads other than the test
     * thread.
     */
    private final List<String> connection = new CopyOnWriteArrayList<>();
    private ReaderStandIn reader;
    private ReaderStandIn.Tag plate1;
    private ReaderStandIn.Tag plate2;

    /**
     * Records each connection event as "<event> <address>", except errors, which record the
     * message, so the tests can compare the sequence.
     */
    private final IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void OnConnecting(String address) {
            connection.add("connecting " + address);
        }

        @Override
        public void OnConnectSuccess(String address, cn.wch.blelib.host.core.Connection conn) {
            connection.add("connected " + address);
        }

        @Override
        public void OnConnectTimeout(String address) {
            connection.add("timeout " + address);
        }

        @Override
        public void OnDisconnect(String address, BluetoothDevice device, int reason) {
            connection.add("disconnected " + address);
        }

        @Override
        public void OnError(String address, Throwable throwable) {
            connection.add("error " + throwable.getMessage());
        }

        @Override
        public void OnDiscoverService(String address, List<BluetoothGattService> services) {
            // Records only the count of discovered GATT services.
            connection.add("services " + services.size());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Removes readers left by earlier tests before the reader for this test is placed.
        ReaderStandIn.clearAir();
        reader = new ReaderStandIn("CH9141-UHF", ADDRESS).putOnAir();
        plate1 = ReaderStandIn.Tag.forPlate("浙A12345");
        plate2 = ReaderStandIn.Tag.forPlate("沪B67890");
        // plate1 keeps the default antenna and plate2 uses antenna 2, so inventory results tell
        // the tags apart as "1:..." and "2:...".
        plate2.antenna = 2;
        reader.field().add(plate1);
        reader.field().add(plate2);
        // Re-inits on every test against the current application from Robolectric.
        manager.InitBLE((Application) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects and empties the air, so the next test starts with no connection and no
        // readers.
        manager.DisConnect(true);
        ReaderStandIn.clearAir();
    }

    private void connect() throws Exception {
        // The second ConnRuler argument is the connect timeout in ms, as the 100 ms case in the
        // first test shows by timing out.
        manager.Connect(new ConnRuler(ADDRESS, 3000), connectCallback);
    }

    /**
     * The library keeps one reply slot. After a tag read or write, the thread that gave OnData sends
     * the library's own stop and waits for its reply; after a stop, the inventory thread takes one
     * more look at the slot. The next command is sent only when that thread has ended.
     */
    private static void awaitThreadEnd(Rec rec) throws InterruptedException {
        // Waits up to 3 s for the thread that delivered the last data, then fails if it is still
        // running.
        rec.dataThread.join(3000);
        assertFalse(rec.dataThread.isAlive());
    }

    @Test
    public void scanConnectAndDisconnect() throws Exception {
        // A second device whose name does not match the "CH9141" filter, so only ADDRESS should be
        // reported.
        new ReaderStandIn("OTHER", "C0:FF:EE:00:00:08").putOnAir();
        List<String> found = new ArrayList<>();
        manager.StartScan(new ScanRuler("CH9141", null), (device, rssi, record) -> found.add(device.getAddress()));
        manager.ScanCHReader((device, rssi, record) -> found.add("CH " + device.getAddress()));
        // Scan results are asserted right after the calls return, so both scans deliver their
        // devices before returning.
        assertEquals(List.of(ADDRESS, "CH " + ADDRESS), found);

        connect();
        // Connect reports connecting, connected and then the count of discovered services, 2 here.
        assertEquals(List.of("connecting " + ADDRESS, "connected " + ADDRESS, "services 2"), connection);
        assertTrue(manager.IsConnected(ADDRESS));
        // Disconnecting during an inventory ends its thread.
        Rec inventory = new Rec();
        manager.StartInventory((byte) 0, 0, inventory.as(IStartInventoryCallback.class));
        // Waits up to 5 s for the first tag, so the disconnect happens while the inventory is
        // running.
        assertTrue(Rec.await(() -> !inventory.data.isEmpty(), 5000));
        manager.DisConnect(false);
        awaitThreadEnd(inventory);
        assertFalse(manager.IsConnected(ADDRESS));
        // Index 3 is the first event after the three connect events.
        assertEquals("disconnected " + ADDRESS, connection.get(3));

        // No reader has this address, so a 100 ms timeout leads to the timeout callback.
        manager.Connect(new ConnRuler("C0:FF:EE:00:00:99", 100), connectCallback);
        assertTrue(Rec.await(() -> connection.contains("timeout C0:FF:EE:00:00:99"), 3000));
    }

    @Test
    public void readerInfoAndSettings() throws Exception {
        connect();
        Rec init = new Rec();
        manager.Init(init.as(IInitCallback.class));
        // Here the first reply element, not index 1, is checked, and it must be 0.
        assertEquals(0, init.data.get(0)[0]);
        Rec info = new Rec();
        manager.GetInfo(info.as(IGetInfoCallback.class));
        // The version text comes back padded, hence the trim.
        assertEquals("CF-UHF-HW1.0", ((String) info.data.get(0)[1]).trim());
        Rec reboot = new Rec();
        manager.Reboot(reboot.as(IRebootCallback.class));
        assertEquals(1, reboot.data.size());

        manager.SetPower((byte) 25, new Rec().as(ISetPowerCallback.class));
        // Checked on the reader side, so the power byte really reached the device.
        assertEquals(25, reader.getPower());
        manager.SetRFID((byte) 4, new Rec().as(ISetRFIDCallback.class));
        Rec rfid = new Rec();
        manager.GetRFID(rfid.as(IGetRFIDCallback.class));
        assertEquals(4, rfid.data.get(0)[1]);

        Rec get = new Rec();
        manager.GetAllParam(get.as(IGetAllParamCallback.class));
        DeviceParam param = (DeviceParam) get.data.get(0)[1];
        // Changes a single field of the parameter block read back from the reader and writes the
        // whole block back.
        param.SetRfidPower((byte) 18);
        Rec set = new Rec();
        manager.SetAllParam(param, set.as(ISetAllParamCallback.class));
        assertEquals(1, set.data.size());
        // SetRfidPower lands in byte 15 of the reader's parameter block.
        assertEquals(18, reader.getParams()[15]);
    }

    @Test
    public void bleSettings() throws Exception {
        connect();
        Rec battery = new Rec();
        manager.GetBattery(battery.as(IGetBatteryCallback.class));
        assertEquals(87, battery.data.get(0)[1]);
        Rec address = new Rec();
        manager.GetBLEAddr(address.as(IGetBLEAddrCallback.class));
        // The address comes back as space-separated hex bytes, padded, hence the trim.
        assertEquals("C0 FF EE 00 00 07", ((String) address.data.get(0)[1]).trim());

        manager.SetBLEName("UHF-GATE-2", new Rec().as(ISetBLENameCallback.class));
        Rec name = new Rec();
        manager.GetBLEName(name.as(IGetBLENameCallback.class));
        assertEquals("UHF-GATE-2", name.data.get(0)[1]);

        manager.SetBLEMode((byte) 2, new Rec().as(ISetBLEModeCallback.class));
        Rec mode = new Rec();
        manager.GetBLEMode(mode.as(IGetBLEModeCallback.class));
        assertEquals(2, mode.data.get(0)[1]);

        manager.SetReadMode(1, new Rec().as(ISetReadModeCallback.class));
        Rec readMode = new Rec();
        manager.GetReadMode(readMode.as(IGetReadModeCallback.class));
        assertEquals(1, readMode.data.get(0)[1]);

        LongPermissionParam permission = new LongPermissionParam();
        permission.SetStartAddr((byte) 32);
        permission.SetMaskLen((byte) 16);
        // The mask field is 31 bytes. Only the first two are set, matching a mask length of 16
        // bits.
        byte[] mask = new byte[31];
        mask[0] = (byte) 0xAC;
        mask[1] = 0x31;
        permission.SetMaskData(mask);
        Rec setPermission = new Rec();
        manager.SetLongPermission(permission, setPermission.as(ISetLongPermissionCallback.class));
        assertEquals(1, setPermission.data.size());
        Rec getPermission = new Rec();
        manager.GetLongPermission(getPermission.as(IGetLongPermissionCallback.class));
        LongPermissionParam read = (LongPermissionParam) getPermission.data.get(0)[1];
        assertEquals(32, read.GetStartAddr());
        assertEquals(16, read.GetMaskLen());
        // The read-back shows the mask enabled after the set.
        assertEquals(1, read.GetMaskEnable());
        assertArrayEquals(mask, read.GetMaskData());
    }

    /**
     * Turns inventory replies into distinct "antenna:EPC" strings in order of first sight, since
     * an inventory reports the same tag repeatedly.
     */
    private static List<String> epcs(Rec rec) {
        List<String> list = new ArrayList<>();
        for (Object[] d : rec.data) {
            InventoryTag tag = (InventoryTag) d[1];
            String s = tag.GetAntenna() + ":" + Arrays.toString(tag.GetEPCNum());
            if (!list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    @Test
    public void inventoryScanningAndAutoInventory() throws Exception {
        connect();
        String one = "1:" + Arrays.toString(plate1.epc);
        String two = "2:" + Arrays.toString(plate2.epc);
        Rec inventory = new Rec();
        manager.StartInventory((byte) 0, 0, inventory.as(IStartInventoryCallback.class));
        // Waits until both tags have been seen on their own antennas, up to 5 s.
        assertTrue(Rec.await(() -> epcs(inventory).size() == 2, 5000));
        assertTrue(epcs(inventory).containsAll(List.of(one, two)));
        Rec stop = new Rec();
        manager.StopInventory(stop.as(IStopInventoryCallback.class));
        assertEquals(1, stop.data.size());
        // After the stop reply, the reader itself is no longer in an inventory.
        assertFalse(reader.isInventoryRunning());
        awaitThreadEnd(inventory);

        Rec scanning = new Rec();
        manager.Scanning(scanning.as(IScanningCallback.class));
        // A single scanning call reports only plate1.
        assertEquals(List.of(one), epcs(scanning));
        // The scanning round ends on the reader with its 0x12 frame.
        assertTrue(Rec.await(() -> !reader.isInventoryRunning(), 3000));

        Rec auto = new Rec();
        Rec autoStop = new Rec();
        manager.AutoInventory(auto.as(IStartInventoryCallback.class), autoStop.as(IStopInventoryCallback.class));
        // The hardware trigger starts the inventory armed by AutoInventory; releasing it below
        // must bring exactly one stop reply.
        reader.trigger(true);
        assertTrue(Rec.await(() -> epcs(auto).size() == 2, 5000));
        // OnInventory is the only other callback name recorded for the auto inventory.
        assertEquals(List.of("OnInventory"), auto.others);
        reader.trigger(false);
        assertTrue(Rec.await(() -> autoStop.data.size() == 1, 3000));
    }

    /**
     * Builds a tag read or write request starting at word 0. The word count is the data length in
     * bytes divided by 2, so 4 bytes give 2 words.
     */
    private static TagParam param(byte[] pwd, int bank, byte[] data) {
        TagParam p = new TagParam();
        p.SetAccPwd(pwd);
        p.SetMemBank((byte) bank);
        p.SetWordPtr(new byte[]{0, 0});
        p.SetWordCount((byte) (data.length / 2));
        p.SetData(data);
        return p;
    }

    @Test
    public void tagMemoryAndReaderErrors() throws Exception {
        connect();
        Rec select = new Rec();
        // Selects plate2 by its EPC, so the following read and write address that tag.
        manager.SelectTag(RfidHex.of(plate2.epc), select.as(ISelectTagCallback.class));
        assertEquals(1, select.data.size());
        Rec write = new Rec();
        manager.WriteTag(param(new byte[4], 3, new byte[]{9, 8, 7, 6}), write.as(IOperateTagCallback.class));
        // The write reply arrives on a background thread, so the test waits for it, then for the
        // thread to end, before sending the next command.
        assertTrue(Rec.await(() -> write.data.size() == 1, 3000));
        awaitThreadEnd(write);
        Rec read = new Rec();
        manager.ReadTag(param(new byte[4], 3, new byte[4]), read.as(IOperateTagCallback.class));
        assertTrue(Rec.await(() -> read.data.size() == 1, 3000));
        // Reading the same two words returns the bytes just written.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, ((OperateTag) read.data.get(0)[1]).GetData());
        awaitThreadEnd(read);

        // The reader's error code for a tag that is not in its field reaches OnError.
        reader.field().remove(plate2);
        Rec missing = new Rec();
        manager.ReadTag(param(new byte[4], 3, new byte[4]), missing.as(IOperateTagCallback.class));
        assertTrue(Rec.await(() -> missing.error() != null, 3000));
        // The reader's error for a tag outside its field arrives as an error message containing
        // "Label response timeout".
        assertTrue(missing.error().contains("Label response timeout"));
    }

    @Test
    public void commandsBeforeConnectReachOnError() {
        Rec init = new Rec();
        manager.Init(init.as(IInitCallback.class));
        // Without a connection the error is reported before the call returns, so it is asserted at
        // once.
        assertEquals("not connected", init.error());
        Rec read = new Rec();
        manager.ReadTag(param(new byte[4], 3, new byte[4]), read.as(IOperateTagCallback.class));
        assertEquals("not connected", read.error());
    }
}
