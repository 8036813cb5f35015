package standin;

import java.io.File;
import java.io.IOException;

/**
 * Links a pty pair with socat (Debian's): one end at the serial path the app opens, the other at
 * the path the reader stand-in serves. Each end is reopened when its side closes it.
 */
public final class Pty {

    private Pty() {
    }

    public static Process link(String devicePath, String readerEnd) throws IOException, InterruptedException {
        File dev = new File(devicePath);
        File reader = new File(readerEnd);
        reader.getParentFile().mkdirs();
        Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + devicePath, "pty,raw,echo=0,link=" + readerEnd)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(dev.exists() && reader.exists()); i++) {
            Thread.sleep(50);
        }
        if (!(dev.exists() && reader.exists())) {
            p.destroy();
            throw new IOException("socat did not link " + devicePath);
        }
        return p;
    }
}
