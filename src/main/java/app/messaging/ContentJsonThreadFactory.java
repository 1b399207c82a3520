/*
 * Creates daemon threads named for content-json handling, so these workers do not keep the process
 * from exiting.
 */
package app.messaging;

import java.util.concurrent.ThreadFactory;

public final class ContentJsonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "ContentJsonChangeHandler");
        t.setDaemon(true);
        return t;
    }
}
