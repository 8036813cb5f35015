/*
 * Drives Linux sysfs GPIO pins from Java by starting a root shell with "su" and writing echo
 * commands to its standard input. Each command exports the pin, sets its direction to out, and
 * then writes a value. Gpio pulses the pin high and then low at once. GpioHigh leaves it high.
 * GpioLow waits 200 ms on a new thread before driving it low, so GpioHigh followed by GpioLow
 * gives a high pulse of about that length. Every call starts its own su process, and any exception
 * is caught and dropped, so callers get no result either way.
 */
package com.hq.car_uhf_service.utils;

import java.io.DataOutputStream;

public class GpioUtil {

    public static void Gpio(int gpio)
    {
        try {
            // The shell runs a command only when it reads a newline, so each command string ends
            // in "\n" and is flushed right after it is written.
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(process.getOutputStream());
            // The shell runs the following lines in turn whether or not this export line succeeds.
            String exportCommand = "echo " + gpio + " > /sys/class/gpio/export\n";
            dos.writeBytes(exportCommand);
            dos.flush();

            String directionCommand = "echo out > /sys/class/gpio/gpio" + gpio + "/direction\n";
            dos.writeBytes(directionCommand);
            dos.flush();
            String highCommand = "echo 1 > /sys/class/gpio/gpio" + gpio + "/value\n";
            dos.writeBytes(highCommand);
            dos.flush();

            // High and low are written back to back, so the pulse lasts only as long as the shell
            // takes to run the two echo lines.
            String lowCommand = "echo 0 > /sys/class/gpio/gpio" + gpio + "/value\n";
            dos.writeBytes(lowCommand);
            dos.flush();

            // Closing stdin ends the shell's input. The process is never waited on, so this method
            // can return before the pin changes.
            dos.close();
        } catch (Exception e) {

        }
    }

    public static void GpioHigh(int gpio)
    {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(process.getOutputStream());
            String exportCommand = "echo " + gpio + " > /sys/class/gpio/export\n";
            dos.writeBytes(exportCommand);
            dos.flush();

            String directionCommand = "echo out > /sys/class/gpio/gpio" + gpio + "/direction\n";
            dos.writeBytes(directionCommand);
            dos.flush();
            String highCommand = "echo 1 > /sys/class/gpio/gpio" + gpio + "/value\n";
            dos.writeBytes(highCommand);
            dos.flush();

            dos.close();
        } catch (Exception e) {

        }
    }

    public static void GpioLow(final int gpio)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This delay runs on its own thread so the caller is not blocked. If it is
                    // interrupted, the pin is still driven low, just sooner.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Process process = Runtime.getRuntime().exec("su");
                    DataOutputStream dos = new DataOutputStream(process.getOutputStream());
                    String exportCommand = "echo " + gpio + " > /sys/class/gpio/export\n";
                    dos.writeBytes(exportCommand);
                    dos.flush();

                    String directionCommand = "echo out > /sys/class/gpio/gpio" + gpio + "/direction\n";
                    dos.writeBytes(directionCommand);
                    dos.flush();

                    String lowCommand = "echo 0 > /sys/class/gpio/gpio" + gpio + "/value\n";
                    dos.writeBytes(lowCommand);
                    dos.flush();

                    dos.close();
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
