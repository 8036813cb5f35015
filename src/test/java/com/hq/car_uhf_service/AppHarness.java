package com.hq.car_uhf_service;

import android.content.Intent;
import android.os.Looper;

import com.hq.car_uhf_service.service.UHFService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.Pty;
import standin.ReaderStandIn;
import standin.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its start runs it, for the start and the tests: the stand-ins (the device's serial
 * number, the server, the reader on /dev/ttyS7 with two plates), then MainActivity launched and
 * UHFService created from the intent it started, as Android does.
 */
public class AppHarness {

    /**
     * The path the app opens for the reader; standIns links it to READER_END.
     */
    public static final String SERIAL = "/dev/ttyS7";
    public static final String READER_END = "target/stand-in/reader-pty";
    public static final String[] PLATES = {"浙A12345", "沪B67890"};
    /**
     * Set both as ro.serialno and as the Build serial, so either lookup gives the same value.
     */
    public static final String DEVICE_SERIAL = "UHF20260007";

    private final ReaderStandIn reader = new ReaderStandIn();
    private ServerStandIn server;
    private Process socat;
    private ServiceController<UHFService> service;
    private int commandsBefore;

    /**
     * The log is a file outside the test and may keep lines from earlier runs. Only lines added
     * after standIns are counted.
     */
    private static final Path COMMAND_LOG = Paths.get(System.getenv().getOrDefault("DEVICE_COMMAND_LOG", "/tmp/device-commands.log"));

    private static int deviceCommandsCount() throws IOException {
        // A missing log counts as 0 lines.
        return Files.exists(COMMAND_LOG) ? Files.readAllLines(COMMAND_LOG).size() : 0;
    }

    public ReaderStandIn reader() {
        return reader;
    }

    public UHFService service() {
        return service.get();
    }

    public ServerStandIn server() {
        return server;
    }

    public AppHarness standIns() throws Exception {
        ShadowSystemProperties.override("ro.serialno", DEVICE_SERIAL);
        ShadowBuild.setSerial(DEVICE_SERIAL);
        commandsBefore = deviceCommandsCount();
        server = ServerStandIn.start();
        server.reset();
        for (String plate : PLATES) {
            reader.field().add(ReaderStandIn.Tag.forPlate(plate));
        }
        socat = Pty.link(SERIAL, READER_END);
        reader.serveInBackground(READER_END);
        return this;
    }

    /** The device commands (su, reboot) the stand-ins recorded since standIns(). */
    public List<String> deviceCommands() throws IOException {
        List<String> lines = Files.exists(COMMAND_LOG) ? Files.readAllLines(COMMAND_LOG) : List.of();
        // Math.min keeps subList valid if the log now has fewer lines than before.
        return lines.subList(Math.min(commandsBefore, lines.size()), lines.size());
    }

    public UHFService launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The intent MainActivity started for the service, as Android would deliver it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UHFService.class, started).create();
        return service.get();
    }

    /** Lets real time pass, advancing the main looper's clock with it. */
    public void pump(long millis) throws InterruptedException {
        // Runs in 50 ms steps, so millis is rounded up, e.g. 120 runs 150 ms. The sleep lets
        // background threads run; the idle runs main-thread work that has come due.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Pumps until the condition holds or the time is up. */
    public boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before each 50 ms step.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            pump(50);
        }
        return condition.getAsBoolean();
    }

    /** Puts RxJava's timers (the service's RxTimer) on a test scheduler that the test advances. */
    public TestScheduler testTimers() {
        TestScheduler timers = new TestScheduler();
        // Every lookup of the computation scheduler now returns timers, until RxJavaPlugins.reset.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        return timers;
    }

    /** Ends the service and the stand-ins, and puts RxJava's timers back. */
    public void stop() {
        // Reset comes first, so the real schedulers return even if destroying the service throws.
        RxJavaPlugins.reset();
        if (service != null) {
            service.destroy();
        }
        reader.attach(null);
        if (socat != null) {
            socat.destroy();
        }
    }
}
