/*
 * Handles only the "launch" topic by starting the app's own launcher activity; the message body is
 * not used.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchMessageHandler implements MessageHandler {

    public final Context context;

    public LaunchMessageHandler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public boolean canHandle(String topic) {
        // Exact, case-sensitive match.
        return topic.equals("launch");
    }

    @Override
    public void handle(MelleLioMessage message) {
        message.toString();
        Context ctx = context;
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) {
            Log.e("LaunchMessageHandler", "No launch intent found for " + ctx.getPackageName());
            return;
        }
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP reuses
        // an existing instance by removing the activities above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Launch failures are logged here rather than thrown, so the dispatcher's error report
        // does not fire.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e("LaunchMessageHandler", "Failed to launch app: " + e.getMessage(), e);
        }
    }
}
