package events;

import java.util.Map;

/** A broadcast as it travels on the EventBus: its action and its extras. */
public final class BroadcastEvent {
    public final String action;
    /**
     * Raw map, kept without copying, so later changes to the sender's map show here too.
     */
    public final Map data;

    public BroadcastEvent(String action, Map data) {
        this.action = action;
        this.data = data;
    }

    @Override
    public String toString() {
        return "BroadcastEvent(action=" + action + ", data=" + data + ")";
    }
}
