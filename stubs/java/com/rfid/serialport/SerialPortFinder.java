package com.rfid.serialport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the reader vendor's serial port finder (no registry serves it): lists this
 * machine's serial devices, the tty nodes under /dev that are serial lines (ttyS*, ttyUSB*,
 * ttyACM*, ttyAMA*) and links to them.
 */
public class SerialPortFinder {

    private static final String[] PREFIXES = {"ttyS", "ttyUSB", "ttyACM", "ttyAMA"};

    private List<File> devices() {
        List<File> list = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                for (String prefix : PREFIXES) {
                    if (f.getName().startsWith(prefix)) {
                        list.add(f);
                        break;
                    }
                }
            }
        }
        list.sort(null);
        return list;
    }

    public String[] getAllDevices() {
        List<String> names = new ArrayList<>();
        for (File f : devices()) {
            names.add(f.getName());
        }
        return names.toArray(new String[0]);
    }

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        for (File f : devices()) {
            paths.add(f.getPath());
        }
        return paths.toArray(new String[0]);
    }
}
