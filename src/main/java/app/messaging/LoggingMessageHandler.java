/*
 * Accepts every topic except wakeup, launch and content-json-file-update, so messages no other
 * handler claims still reach a handler.
 */
package app.messaging;

import java.util.Objects;

public final class LoggingMessageHandler implements MessageHandler {

    @Override
    public boolean canHandle(String topic) {
        return !topic.equals("wakeup")
                && !topic.equals("launch")
                && !topic.equals("content-json-file-update");
    }

    @Override
    public void handle(MelleLioMessage message) {
        Objects.toString(message.data);
    }
}
