package com.rfid.serialport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Replacement for the reader vendor's serial port class (no registry serves it): opens the device
 * file for reading and writing and sets it raw at the baud with stty, where the original does this
 * through JNI.
 */
public class SerialPort {

    private RandomAccessFile mFile;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        Process stty = new ProcessBuilder("stty", "-F", device.getPath(), "raw", "-echo", String.valueOf(baudrate))
                .redirectErrorStream(true).start();
        try {
            stty.getInputStream().readAllBytes();
            if (stty.waitFor() != 0) {
                throw new IOException("stty failed on " + device);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        mFile = new RandomAccessFile(device, "rw");
        FileDescriptor fd = mFile.getFD();
        mFileInputStream = new FileInputStream(fd);
        mFileOutputStream = new FileOutputStream(fd);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException ignored) {
        }
    }
}
