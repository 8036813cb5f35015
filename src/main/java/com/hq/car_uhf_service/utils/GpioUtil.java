package com.hq.car_uhf_service.utils;

import java.io.DataOutputStream;

public class GpioUtil {

    static Process process;
    static DataOutputStream dos;

    public static void Gpio(int gPIO)
    {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(process.getOutputStream());
            String command = "echo " + gPIO + " > /sys/class/gpio/export\n";
            dos.writeBytes(command);
            dos.flush();

            String command2 = "echo out > /sys/class/gpio/gpio" + gPIO + "/direction\n";
            dos.writeBytes(command2);
            dos.flush();
            String command3 = "echo 1 > /sys/class/gpio/gpio" + gPIO + "/value\n";
            dos.writeBytes(command3);
            dos.flush();

            String command4 = "echo 0 > /sys/class/gpio/gpio" + gPIO + "/value\n";
            dos.writeBytes(command4);
            dos.flush();

            dos.close();
        } catch (Exception e) {

        }
    }

    public static void GpioHigh(int gPIO)
    {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(process.getOutputStream());
            String command = "echo " + gPIO + " > /sys/class/gpio/export\n";
            dos.writeBytes(command);
            dos.flush();

            String command2 = "echo out > /sys/class/gpio/gpio" + gPIO + "/direction\n";
            dos.writeBytes(command2);
            dos.flush();
            String command3 = "echo 1 > /sys/class/gpio/gpio" + gPIO + "/value\n";
            dos.writeBytes(command3);
            dos.flush();

            dos.close();
        } catch (Exception e) {

        }
    }

    public static void GpioLow(final int gPIO)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Process process = Runtime.getRuntime().exec("su");
                    DataOutputStream dos = new DataOutputStream(process.getOutputStream());
                    String command = "echo " + gPIO + " > /sys/class/gpio/export\n";
                    dos.writeBytes(command);
                    dos.flush();

                    String command2 = "echo out > /sys/class/gpio/gpio" + gPIO + "/direction\n";
                    dos.writeBytes(command2);
                    dos.flush();

                    String command4 = "echo 0 > /sys/class/gpio/gpio" + gPIO + "/value\n";
                    dos.writeBytes(command4);
                    dos.flush();

                    dos.close();
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
