/*
 * Holds a message's topic and data map, with value equality over both fields.
 */
package app.messaging;

import java.util.Map;

public final class MelleLioMessage {
    public final String topic;
    public final Map data;

    public MelleLioMessage(String topic, Map data) {
        this.topic = topic;
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MelleLioMessage)) return false;
        MelleLioMessage melleLioMessage = (MelleLioMessage) obj;
        // equals and hashCode dereference both fields, so both assume topic and data are non-null.
        // The hash is 31 × topic hash + data hash, which agrees with equals.
        return this.topic.equals(melleLioMessage.topic) && this.data.equals(melleLioMessage.data);
    }

    @Override
    public final int hashCode() {
        return this.data.hashCode() + (this.topic.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "MelleLioMessage(topic=" + this.topic + ", data=" + this.data + ")";
    }
}
