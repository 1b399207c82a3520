/*
 * Runs an external command built by the given ProcessBuilder and returns the first line it writes
 * to standard output, or null. Any Exception while starting or reading is sent to the remote
 * logger as an error and swallowed. The process is destroyed whether the read succeeds or fails.
 */
package app.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import app.common.SynchronizedLazy;
import kotlin.ExceptionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShellCommand {
    public static final int DEFAULT_CODE = 0;
    public final ProcessBuilder processBuilder;

    static {
        new SynchronizedLazy(ConstantProvider.KIND_4);
        new SynchronizedLazy(ConstantProvider.KIND_5);
        new SynchronizedLazy(ConstantProvider.KIND_3);
    }

    public ShellCommand(ProcessBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }

    /**
     * Returns null when the process prints nothing, since readLine gives null at end of stream, or
     * when starting or reading fails. Only the first line is read, and further output is ignored.
     */
    public final String runAndReadFirstLine(RemoteLogger logger) {
        Process proc = null;
        String result = null;
        try {
            Intrinsics.checkNotNullParameter(logger, "logger");
            try {
                proc = this.processBuilder.start();
                InputStream stream = proc.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    try {
                        result = reader.readLine();
                    } catch (Throwable readError) {
                        // close the reader, keeping the read failure as the primary one
                        CloseableKt.closeFinally(reader, readError);
                        throw readError;
                    }
                    reader.close();
                } catch (Throwable streamError) {
                    try {
                        throw streamError;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(stream, streamError);
                        throw rethrown;
                    }
                }
                CloseableKt.closeFinally(stream, null);
            } catch (Exception e) {
                logger.logError("E999999999", "Could not read system property", ExceptionsKt.stackTraceToString(e));
            }
        } catch (Throwable failure) {
            if (proc != null) {
                proc.destroy();
            }
            throw failure;
        }
        if (proc != null) {
            proc.destroy();
        }
        return result;
    }
}
