/*
 * Runs one of several small callbacks chosen by caseId, each casting target and argument to the
 * types its case expects. The branches pass a Typeface to a callback and choose between giving a
 * value to a future or cancelling it. They also register a component with an activity host,
 * schedule a delayed task on the main looper, and run a runnable, always calling its executor's
 * a() afterwards. The last ones call each element of a list. Case ids 3 and 7 to 12 are not in
 * this switch, so they reach the default branch, which then expects a List target.
 */
package app.tasks;

import B0.u_2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.B_2;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

// Library branches (androidx.core FontCallback, WorkManager, androidx.activity, ProfileInstaller)
// that R8 merged into the app's DispatchRunnable; the app's branches are in
// src/main/java/app/tasks/DispatchRunnable.java.
public final class DispatchRunnable implements Runnable {
    public final int caseId;
    public final Object argument;
    public final Object target;

    public DispatchRunnable(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                ((B.b_2) this.target).h((Typeface) this.argument);
                return;
            case 1:
                u_2 workRunnable = (u_2) this.target;
                C0.k_2 resultFuture = (C0.k_2) this.argument;
                // If the inner b.b field holds a C0.a_2, the result future is cancelled via
                // cancel(true); otherwise it receives the value of e.a().
                if (!(workRunnable.b.b instanceof C0.a_2)) {
                    resultFuture.l(workRunnable.e.a());
                } else {
                    resultFuture.cancel(true);
                }
                return;
            case 2:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                f1.a_2 innerFuture = (f1.a_2) this.argument;
                z2.g_2.e(constraintTrackingWorker, "this$0");
                // The flag g is read and the future updated while the lock on f is held, so other
                // code locking f cannot interleave between the check and the update.
                synchronized (constraintTrackingWorker.f) {
                    if (constraintTrackingWorker.g) {
                        C0.k_2 workerFuture = constraintTrackingWorker.h;
                        z2.g_2.d(workerFuture, "future");
                        String tag = E0.a_2.a;
                        workerFuture.j(new r0.n_2());
                    } else {
                        constraintTrackingWorker.h.l(innerFuture);
                    }
                }
                return;
            case 4:
                g.h activityHost = (g.h) this.target;
                B_2 component = (B_2) this.argument;
                int ignored = androidx.activity.o_2.t;
                androidx.activity.h registration = new androidx.activity.h(component, activityHost);
                activityHost.a.a(registration);
                return;
            case 5:
                ((ProfileInstallerInitializer) this.target).getClass();
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 the handler comes from c0.i.a, and below that it is a plain Handler;
                // both use the main looper.
                Handler handler = sdkInt >= 28 ? c0.i.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the random part is 0 to 999 ms and the task starts
                // 5000 to 5999 ms after this runs.
                int randomDelay = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new c0.f_2((Context) this.argument, 0), randomDelay + 5000);
                return;
            case 6:
                Runnable runnable = (Runnable) this.argument;
                B0.o_2 serialExecutor = (B0.o_2) this.target;
                serialExecutor.getClass();
                try {
                    runnable.run();
                    return;
                } finally {
                    serialExecutor.a();
                }
            case 13:
                s0.f_2 processor = (s0.f_2) this.target;
                A0.j_2 workId = (A0.j_2) this.argument;
                // Each element of processor.j is called with the workId and false while the lock
                // on processor.k is held, so changes made under that lock cannot interleave with
                // the loop.
                synchronized (processor.k) {
                    Iterator iterator = ((ArrayList) processor.j).iterator();
                    while (iterator.hasNext()) {
                        ((s0.c_2) iterator.next()).e(workId, false);
                    }
                }
                return;
            case 14:
                s0.r_2 workerWrapper = (s0.r_2) this.target;
                C0.i pendingFuture = (C0.k_2) this.argument;
                // Only the cancel path acts; when q.b is not a C0.a_2 the pending future is left
                // untouched.
                if (workerWrapper.q.b instanceof C0.a_2) {
                    pendingFuture.cancel(true);
                    return;
                }
                return;
            case 15:
                t0.d launcher = (t0.d) this.target;
                z2.g_2.e(launcher, "this$0");
                s0.l_2 token = (s0.l_2) this.argument;
                z2.g_2.e(token, "$token");
                launcher.b.f(token, 3);
                return;
            default:
                Iterable listeners = (List) this.target;
                z2.g_2.e(listeners, "$listenersList");
                y0.e_2 tracker = (y0.e_2) this.argument;
                z2.g_2.e(tracker, "this$0");
                // Listeners are called in list order, each receiving the tracker's e field.
                Iterator listenerIterator = listeners.iterator();
                while (listenerIterator.hasNext()) {
                    ((x0.b_2) listenerIterator.next()).a(tracker.e);
                }
                return;
        }
    }
}
