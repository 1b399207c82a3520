package app.messaging;

/** A handler that answers over the socket: the client hands itself to it. */
public abstract class ClientBoundMessageHandler implements MessageHandler {
    /**
     * Null until the client assigns itself, so it is usable only after that.
     */
    public WebSocketClient client;
}
