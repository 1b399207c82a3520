/*
 * Turns log calls into timestamped LogEntry records and hands each one to PlayerEventLogger with a
 * severity. flushIfDue asks the event queue to send what it holds. The log methods differ only in
 * severity, and only logError passes an error code; the others pass null. Every entry is stamped
 * with the local time and default time-zone id at the moment of the call.
 */
package app.core;

import analytics.queue.EventQueue;
import app.analytics.FlushTask;
import app.events.PlayerEventLogger;
import app.logging.EventSeverity;
import app.logging.LogEntry;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public final class RemoteLogger {
    public final PlayerEventLogger eventLogger;

    public RemoteLogger(PlayerEventLogger eventLogger) {
        this.eventLogger = eventLogger;
        new LinkedList();
    }

    public static LogEntry createLogEntry(String errorCode, String details, String debugInfo) {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers. Locale.US keeps the digits ASCII on any device
        // locale. The XXX pattern writes an offset such as +05:30, or Z at UTC.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        String formattedDateTime = format.format(new Date());
        Intrinsics.checkNotNullExpressionValue(formattedDateTime, "format.format(Date())");
        String timeZoneId = TimeZone.getDefault().getID();
        // LogEntry's constructor takes details first and errorCode second, the reverse of this
        // method's parameter order.
        return new LogEntry(details, errorCode, debugInfo, timeZoneId, formattedDateTime);
    }

    public final void logWarning(String eventDetails, String debugInfo) {
        Intrinsics.checkNotNullParameter(eventDetails, "eventDetails");
        Intrinsics.checkNotNullParameter(debugInfo, "debugInfo");
        LogEntry entry = createLogEntry(null, eventDetails, debugInfo);
        this.eventLogger.submit(EventSeverity.WARNING, entry);
    }

    public final void logError(String errorCode, String errorDetails, String debugInfo) {
        Intrinsics.checkNotNullParameter(errorDetails, "errorDetails");
        Intrinsics.checkNotNullParameter(debugInfo, "debugInfo");
        LogEntry entry = createLogEntry(errorCode, errorDetails, debugInfo);
        this.eventLogger.submit(EventSeverity.ERROR, entry);
    }

    public final void logDebug(String errorDetails, String debugInfo) {
        // Unlike the other log methods, logDebug does not check errorDetails, so a null detail
        // string is passed into the LogEntry.
        Intrinsics.checkNotNullParameter(debugInfo, "debugInfo");
        LogEntry entry = createLogEntry(null, errorDetails, debugInfo);
        this.eventLogger.submit(EventSeverity.DEBUG, entry);
    }

    public final void logInfo(String eventDetails, String debugInfo) {
        Intrinsics.checkNotNullParameter(eventDetails, "eventDetails");
        Intrinsics.checkNotNullParameter(debugInfo, "debugInfo");
        LogEntry entry = createLogEntry(null, eventDetails, debugInfo);
        this.eventLogger.submit(EventSeverity.INFO, entry);
    }

    public final void logImportant(String eventDetails, String debugInfo) {
        Intrinsics.checkNotNullParameter(eventDetails, "eventDetails");
        Intrinsics.checkNotNullParameter(debugInfo, "debugInfo");
        LogEntry entry = createLogEntry(null, eventDetails, debugInfo);
        this.eventLogger.submit(EventSeverity.IMPORTANT, entry);
    }

    /**
     * Sends nothing while the current time is before suppressUntil or the sender has not started.
     * Otherwise it launches a FlushTask in the sender's coroutine scope and returns without
     * waiting for it.
     */
    public final void flushIfDue() {
        PlayerEventLogger eventLogger = this.eventLogger;
        if (System.currentTimeMillis() >= eventLogger.suppressUntil) {
            EventQueue sender = eventLogger.sender;
            if (sender.started) {
                FlushTask task = new FlushTask(sender, null);
                BuildersKt.launch(sender.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
            }
        }
    }
}
