package app.env;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import app.core.ApplicationComponent;
import app.error.ErrorReporter;
import app.modules.Keys;
import app.system.SystemInfo;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Builds the application component for the app's component manager, the viewer page's address
 * for this device, and checks timezone ids for the activation pages.
 */
public final class UrlBuilder implements ComponentSupplier {
    public final Context context;
    public final SystemInfo systemInfo;

    /**
     * Each constructor sets one field and leaves the other null. get and isValidTimezone need the
     * Context form, and buildUrl needs the SystemInfo form.
     */
    public UrlBuilder(Context context) {
        this.context = context;
        this.systemInfo = null;
    }

    public UrlBuilder(SystemInfo systemInfo) {
        this.context = null;
        this.systemInfo = systemInfo;
    }

    @Override
    public Object get() {
        // The cast fails unless the context is the Application itself. There is one Keys instance
        // for each of the four modules.
        return new ApplicationComponent(new ApplicationContextModule((Application) context), new Keys(), new Keys(), new Keys(), new Keys());
    }

    /**
     * The viewer page for the environment and staging number, told which display it shows and
     * what it runs on; a preview adds preview=true, and extraQuery is appended as it is.
     */
    public String buildUrl(int environment, String stagingNumber, String displayId, boolean preview, String extraQuery) {
        String url = ErrorReporter.buildViewerUrl(environment, stagingNumber);
        // appendParam URL-encodes each value. The parameters follow in this order: displayId,
        // model, os, playerVersion.
        url = ErrorReporter.appendParam(url, "displayId", displayId);
        url = ErrorReporter.appendParam(url, "model", systemInfo.model);
        url = ErrorReporter.appendParam(url, "os", systemInfo.osVersion);
        url = ErrorReporter.appendParam(url, "playerVersion", systemInfo.playerVersion);
        if (preview) {
            // "&" is correct here because buildViewerUrl always returns a query already.
            url = url + "&preview=true";
        }
        // extraQuery is appended without encoding, so it must already be a valid query fragment.
        return extraQuery == null ? url : url + "&" + extraQuery;
    }

    /** True when the id names a known timezone and the device took it as its own. */
    public boolean isValidTimezone(String timezoneId) {
        // Only ids listed by TimeZone are tried, so an unknown id never reaches AlarmManager.
        if (timezoneId == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(timezoneId)) {
            return false;
        }
        try {
            context.getSystemService(AlarmManager.class).setTimeZone(timezoneId);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
