package app.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import z2.Intrinsics;

/**
 * Runs a prepared process and returns its first output line, or null on failure or when the output
 * is empty.
 */
public final class ShellCommand {
    public static final int DEFAULT_CODE = 0;
    public final ProcessBuilder processBuilder;

    static {
        new l2.e_2(ConstantProvider.KIND_4);
        new l2.e_2(ConstantProvider.KIND_5);
        new l2.e_2(ConstantProvider.KIND_3);
    }

    public ShellCommand(ProcessBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }

    public final String runAndReadFirstLine(RemoteLogger logger) {
        Process proc = null;
        String result = null;
        try {
            Intrinsics.e((Object) logger, "logger");
            try {
                // Start and read failures are logged with a generic code and return null rather
                // than propagating.
                proc = this.processBuilder.start();
                InputStream stream = proc.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    try {
                        result = reader.readLine();
                    } catch (Throwable th) {
                        // close the reader, keeping the read failure as the primary one
                        Y2.d.o(reader, th);
                        throw th;
                    }
                    reader.close();
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        Y2.d.o(stream, th);
                        throw th2;
                    }
                }
                // The stream is closed with no pending error once reading succeeds.
                Y2.d.o(stream, null);
            } catch (Exception e) {
                logger.logError("E999999999", "Could not read system property", Y2.l_2.S(e));
            }
        } catch (Throwable th3) {
            // The process is destroyed on every exit path, including a rethrown error, so none is
            // left running.
            if (proc != null) {
                proc.destroy();
            }
            throw th3;
        }
        if (proc != null) {
            proc.destroy();
        }
        return result;
    }
}
