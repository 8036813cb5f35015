package cn.wch.blelib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import cn.wch.blelib.exception.BLELibException;
import cn.wch.blelib.host.core.ConnRuler;
import cn.wch.blelib.host.core.Connection;
import cn.wch.blelib.host.core.callback.ConnectCallback;
import cn.wch.blelib.host.core.callback.MTUCallback;
import cn.wch.blelib.host.core.callback.NotifyDataCallback;
import cn.wch.blelib.host.scan.ScanObserver;
import cn.wch.blelib.host.scan.ScanRuler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.ReaderStandIn;

/**
 * Replacement for the BLE library's manager (no registry serves the library). It plays the radio:
 * the readers in range are the in-process reader stand-ins put on the air with
 * ReaderStandIn.onAir; a connection exposes a GATT service whose characteristics carry NOTIFY and
 * WRITE, writes go to the reader, and the reader's frames come back as notifications after a short
 * radio delay.
 */
public class WCHBluetoothManager {

    private static final WCHBluetoothManager instance = new WCHBluetoothManager();
    private static final long RADIO_DELAY_MS = 20;

    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-air");
        t.setDaemon(true);
        return t;
    });

    private Application app;
    private volatile ReaderStandIn peer;
    private ConnectCallback connectCallback;
    private volatile NotifyDataCallback notifyCallback;
    private volatile boolean notifyOn;
    private boolean scanning;

    public static WCHBluetoothManager getInstance() {
        return instance;
    }

    public void init(Application app) throws BLELibException {
        if (app == null) {
            throw new BLELibException("Application is null");
        }
        this.app = app;
    }

    private void checkInit() throws BLELibException {
        if (app == null) {
            throw new BLELibException("not initialised");
        }
    }

    private static BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    private void scan(ScanRuler rule, ScanObserver observer) throws BLELibException {
        checkInit();
        scanning = true;
        for (ReaderStandIn reader : ReaderStandIn.onAir()) {
            if (!scanning) {
                break;
            }
            if (rule.matches(reader.getBleName(), reader.getBleAddress())) {
                observer.OnScanDevice(device(reader.getBleAddress()), -50, reader.getBleName().getBytes(StandardCharsets.US_ASCII));
            }
        }
    }

    public void startScan(ScanRuler rule, ScanObserver observer) throws BLELibException {
        scan(rule == null ? new ScanRuler(null, null) : rule, observer);
    }

    public void startScanCH914X(ScanObserver observer) throws BLELibException {
        scan(new ScanRuler("CH914", null), observer);
    }

    public void stopScan() {
        scanning = false;
    }

    public void connect(ConnRuler ruler, ConnectCallback callback) throws BLELibException {
        checkInit();
        connectCallback = callback;
        callback.OnConnecting(ruler.address);
        ReaderStandIn found = null;
        for (ReaderStandIn reader : ReaderStandIn.onAir()) {
            if (reader.getBleAddress().equalsIgnoreCase(ruler.address)) {
                found = reader;
            }
        }
        if (found == null) {
            air.schedule(() -> callback.OnConnectTimeout(ruler.address), ruler.connectTimeout, TimeUnit.MILLISECONDS);
            return;
        }
        final String address = found.getBleAddress();
        peer = found;
        found.attach(frame -> air.schedule(() -> {
            NotifyDataCallback cb = notifyCallback;
            if (notifyOn && cb != null) {
                cb.OnData(address, frame);
            }
        }, RADIO_DELAY_MS, TimeUnit.MILLISECONDS));
        callback.OnConnectSuccess(address, new Connection(address));
        callback.OnDiscoverService(address, services());
    }

    private static List<BluetoothGattService> services() {
        BluetoothGattService access = new BluetoothGattService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        access.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothGattService reader = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        reader.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        reader.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(access);
        list.add(reader);
        return list;
    }

    public void disconnect(boolean force) throws BLELibException {
        ReaderStandIn p = peer;
        if (p == null) {
            return;
        }
        peer = null;
        notifyOn = false;
        p.attach(null);
        if (connectCallback != null) {
            connectCallback.OnDisconnect(p.getBleAddress(), device(p.getBleAddress()), 0);
        }
    }

    public boolean isConnected(String address) {
        ReaderStandIn p = peer;
        return p != null && p.getBleAddress().equalsIgnoreCase(address);
    }

    private void checkConnected(BluetoothGattCharacteristic characteristic) throws BLELibException {
        if (peer == null) {
            throw new BLELibException("not connected");
        }
        if (characteristic == null) {
            throw new BLELibException("characteristic is null");
        }
    }

    public boolean openNotify(BluetoothGattCharacteristic characteristic, NotifyDataCallback callback) throws BLELibException {
        checkConnected(characteristic);
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }
        notifyCallback = callback;
        notifyOn = true;
        return true;
    }

    public boolean getNotifyState(BluetoothGattCharacteristic characteristic) throws BLELibException {
        checkConnected(characteristic);
        return notifyOn;
    }

    public boolean closeNotify(BluetoothGattCharacteristic characteristic) throws BLELibException {
        checkConnected(characteristic);
        notifyOn = false;
        return true;
    }

    public int write(BluetoothGattCharacteristic characteristic, byte[] data, int length) throws BLELibException {
        checkConnected(characteristic);
        byte[] frame = new byte[length];
        System.arraycopy(data, 0, frame, 0, length);
        peer.receive(frame);
        return length;
    }

    public void setMTU(int mtu, MTUCallback callback) throws BLELibException {
        if (peer == null) {
            throw new BLELibException("not connected");
        }
        callback.onMTUChanged(null, mtu, 0);
    }
}
