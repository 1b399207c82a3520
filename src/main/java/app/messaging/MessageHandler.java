package app.messaging;

import org.json.JSONException;

/**
 * Each incoming message goes to every registered handler whose canHandle() returns true, in list
 * order.
 */
public interface MessageHandler {

    /**
     * Determines if this handler can process messages of the given topic.
     *
     * @param topic The message topic to check
     * @return true if this handler can process the topic
     */
    boolean canHandle(String topic);

    /**
     * Handles the incoming message.
     *
     * @param message The message to be processed
     */
    void handle(MelleLioMessage message) throws JSONException;
}
