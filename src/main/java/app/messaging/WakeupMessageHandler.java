package app.messaging;

import android.content.Context;
import android.content.Intent;

/** Handles the "wakeup" topic the way the WAKEUP_DISPLAY broadcast does: the viewer wakes the display. */
public final class WakeupMessageHandler implements MessageHandler {
    public final Context context;

    public WakeupMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(String topic) {
        // An exact, case-sensitive match. A null topic throws.
        return topic.equals("wakeup");
    }

    @Override
    public void handle(MelleLioMessage message) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent("com.mellelio.androidplayer.WAKEUP_DISPLAY").setPackage(context.getPackageName()));
    }
}
