/*
 * Exercises RfidScanImpl against a ReaderStandIn served over a pseudo-terminal that Pty.link joins
 * to /dev/ttyS7. The callback turns every power, online and tag event into a string in a
 * thread-safe list, so the tests can compare both the order of events and their content. The field
 * holds a plate tag on the default antenna, a plate tag on antenna 2, and a tag whose EPC is not a
 * plate, which must produce no event. setUp builds this for each test, and tearDown stops reading,
 * powers off, detaches the reader and ends the link process.
 */
package com.hq.uhf.slibrary.impl;

import com.example.cfblelibrary.Rec;
import com.hq.uhf.slibrary.api.IRFIDCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Pty;
import standin.ReaderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scan API on the serial reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RfidScanImplTest {

    /**
     * A copy-on-write list, because tag events arrive from the reading thread while the test
     * thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final IRFIDCallback callback = new IRFIDCallback() {
        @Override
        public void deviceOnLine(boolean isOnLine) {
            events.add("online " + isOnLine);
        }

        @Override
        public void onInitPowerResult(boolean isinitSuccess) {
            events.add("power " + isinitSuccess);
        }

        @Override
        public void epcCallback(String epc, int ant) {
            events.add(ant + " " + epc);
        }
    };
    private ReaderStandIn reader;
    private Process socat;
    private RfidScanImpl scan;

    @Before
    public void setUp() throws Exception {
        reader = new ReaderStandIn();
        reader.field().add(ReaderStandIn.Tag.forPlate("浙A12345"));
        ReaderStandIn.Tag other = ReaderStandIn.Tag.forPlate("沪B6789");
        // Antenna 2 must show up as the ant argument of epcCallback.
        other.antenna = 2;
        reader.field().add(other);
        ReaderStandIn.Tag notAPlate = new ReaderStandIn.Tag(new byte[]{0x30, 0x31, 0x32, 0x33});
        reader.field().add(notAPlate);
        socat = Pty.link("/dev/ttyS7", "target/stand-in/reader-scan");
        reader.serveInBackground("target/stand-in/reader-scan");
        scan = new RfidScanImpl();
        scan.setRfidCallBack(callback);
    }

    @After
    public void tearDown() {
        scan.stopReading();
        scan.setPowerOff();
        reader.attach(null);
        socat.destroy();
    }

    @Test
    public void powerOnReadPlatesAndStop() throws Exception {
        // The no-argument power-on reaches the linked port; power success is reported before the
        // online state.
        scan.setPowerOn();
        assertEquals(List.of("power true", "online true"), events);
        scan.startReading();
        assertTrue(Rec.await(() -> events.contains("1 浙A12345") && events.contains("2 沪B6789"), 5000));
        scan.stopReading();
        // Stopping must end the reader's inventory, not only the callbacks.
        assertFalse(reader.isInventoryRunning());
        for (String e : events) {
            // Every event besides power and online must be one of the two plates, so the non-plate
            // tag must never reach epcCallback.
            assertTrue(e, e.startsWith("power") || e.startsWith("online") || e.equals("1 浙A12345") || e.equals("2 沪B6789"));
        }
    }

    @Test
    public void scanPowerIsClampedAndAntennaSet() {
        scan.setPowerOn();
        // 35 is capped at 30 in params index 15; -5 is raised to 0.
        scan.setScanPower(35);
        assertEquals(30, reader.getParams()[15]);
        assertEquals(16, reader.getParams()[20]);
        scan.setScanPower(-5);
        assertEquals(0, reader.getParams()[15]);
        // setAnt writes 1 to params index 6.
        scan.setAnt();
        assertEquals(1, reader.getParams()[6]);
    }

    @Test
    public void powerOnWithoutReaderReportsFailureAndOffline() {
        // A port that does not exist makes power-on fail, and both callbacks report false in the
        // same order.
        scan.setPowerOn("/dev/ttyS7-none", 115200);
        assertEquals(List.of("power false", "online false"), events);
    }
}
