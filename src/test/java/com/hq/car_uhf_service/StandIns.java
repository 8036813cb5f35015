package com.hq.car_uhf_service;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Pty;
import standin.ReaderStandIn;
import standin.ServerStandIn;

/**
 * Starts the stand-ins the app meets at its start: the device's serial number, the server, and the
 * reader on /dev/ttyS7 (a pty pair) with a few plates in its field.
 */
public class StandIns {

    static final String SERIAL = "/dev/ttyS7";
    static final String READER_END = "target/stand-in/reader-pty";
    static final String[] PLATES = {"浙A12345", "沪B67890"};

    final ReaderStandIn reader = new ReaderStandIn();
    ServerStandIn server;
    private Process socat;

    static final String DEVICE_SERIAL = "UHF20260007";

    static StandIns start() throws Exception {
        ShadowSystemProperties.override("ro.serialno", DEVICE_SERIAL);
        ShadowBuild.setSerial(DEVICE_SERIAL);
        StandIns s = new StandIns();
        s.server = ServerStandIn.start();
        s.server.reset();
        for (String plate : PLATES) {
            s.reader.field().add(ReaderStandIn.Tag.forPlate(plate));
        }
        s.socat = Pty.link(SERIAL, READER_END);
        s.reader.serveInBackground(READER_END);
        return s;
    }

    void stop() {
        reader.attach(null);
        if (socat != null) {
            socat.destroy();
        }
    }
}
