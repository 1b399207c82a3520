// Stand-in for androidx.core (an AndroidX AAR that cannot be compiled here): only the members the app calls.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public final class NotificationCompat {
    public static final int PRIORITY_MIN = -2;
    public static final String CATEGORY_SERVICE = Notification.CATEGORY_SERVICE;
    public static final int VISIBILITY_SECRET = Notification.VISIBILITY_SECRET;

    private NotificationCompat() {
    }

    @SuppressWarnings("deprecation")
    public static final class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // This Notification.Builder constructor exists only from API 26, so older devices fail
            // here; NotificationCompat.Builder works on every level.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public Builder setVisibility(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
