/*
 * Dispatches on an integer type to small jobs, each casting the shared target to the class it
 * needs. The jobs include choosing and starting a delegate worker against its constraints, passing
 * null to a job, calling into carousel, side-sheet, text-field and time-picker objects, draining a
 * pending runnable, loading emoji font metadata, sending ON_PAUSE and ON_STOP to a lifecycle
 * registry, and recreating an activity. Case 1 feeds case 2 by registering a new TaskRunnable(2,
 * job) on the worker's future, and type 9 hands off to loadEmojiMetadata.
 */
package app.cec;

import A0.i;
import A0.o_2;
import A0.p_2;

import app.tasks.DispatchRunnable;

import C0.k_2;

import H.j_2;

import H2.O_2;
import H2.W_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.emoji2.text.q_2;
import androidx.lifecycle.F;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import kotlin.jvm.internal.Intrinsics;

import r0.m_2;
import r0.r_2;
import r0.y_2;

// Library branches (WorkManager, kotlinx Job, Material, androidx.activity, emoji2, lifecycle,
// core ActivityRecreator) that R8 merged into the app's TaskRunnable; the app's branches are in
// src/main/java/app/cec/TaskRunnable.java.
/**
 * Runs one of several small tasks, picked by type, on its target.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch in run(); any value without a case here takes the default activity
     * branch.
     */
    public final int type;
    public final Object target;

    /**
     * Nothing is checked here; a target of the wrong class only fails when run() casts it.
     */
    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Loads only while loader.h is set, reports success through z or any failure through y on
     * whatever loader.h holds at that moment, and calls loader.b() after either outcome.
     */
    private void loadEmojiMetadata() {
        q_2 loader = (q_2) this.target;
        // This first check returns early, without calling loader.b(), when loader.h is null.
        synchronized (loader.d) {
            if (loader.h == null) {
                return;
            }
        }
        try {
            j_2 fontInfo = loader.c();
            // Any nonzero code is raised as a RuntimeException that the catch below passes to y,
            // so code 1 reaches the callback as "fetchFonts result is not OK. (1)".
            int resultCode = fontInfo.e;
            if (resultCode == 2) {
                // Only syncs with the lock; nothing is scheduled here
                synchronized (loader.d) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            i metadataRepo;
            try {
                // The two trace sections nest, and each finally ends one, so they close in reverse
                // order even when building fails.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.a;
                j_2[] fonts = {fontInfo};
                Typeface typeface = C.i.a.r(context, fonts, 0);
                MappedByteBuffer buffer = Y2.l_2.G(loader.a, fontInfo.a);
                // A null buffer or typeface becomes an exception so it takes the same y path as
                // every other failure.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new i(typeface, y_2.D(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // loader.h is read again under the lock, since the lock was not held while the font
            // was loaded.
            synchronized (loader.d) {
                a.a_2 callback = loader.h;
                if (callback != null) {
                    callback.z(metadataRepo);
                }
            }
            // Runs outside the lock, after the callback has been told.
            loader.b();
        } catch (Throwable e) {
            synchronized (loader.d) {
                a.a_2 callback = loader.h;
                if (callback != null) {
                    callback.y(e);
                }
            }
            loader.b();
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                {
                    ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                    Intrinsics.checkNotNullParameter(worker, "this$0");
                    // The whole branch is skipped when worker.h.b is already a C0.a_2; case 18
                    // applies the same test to worker.f.b.
                    if (!(worker.h.b instanceof C0.a_2)) {
                        String className = null;
                        // A missing or non-String value leaves className null, which leads to the
                        // "No worker to delegate to." path.
                        Object value = worker.b.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                        if (value instanceof String) {
                            className = (String) value;
                        }
                        r_2 workLogger = r_2.c();
                        Intrinsics.checkNotNullExpressionValue(workLogger, "get()");
                        if (className != null && className.length() != 0) {
                            // The created delegate is stored in worker.i before the null test
                            // because the start step below reads it back from there.
                            if ((worker.i = worker.b.f.b(worker.a_3, className, worker.e)) == null) {
                                k_2 future = worker.h;
                                Intrinsics.checkNotNullExpressionValue(future, "future");
                                // Each path that cannot reach a delegate hands the future a new
                                // m_2: no class name, no delegate created, or no work spec for
                                // this worker's id.
                                future.j(new m_2());
                            } else {
                                s0.q_2 workManager = s0.q_2.Q(worker.a_3);
                                Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(applicationContext)");
                                p_2 workSpecDao = workManager.m.t();
                                String id = worker.b.a.toString();
                                Intrinsics.checkNotNullExpressionValue(id, "id.toString()");
                                o_2 workSpec = workSpecDao.h(id);
                                if (workSpec == null) {
                                    k_2 future = worker.h;
                                    Intrinsics.checkNotNullExpressionValue(future, "future");
                                    future.j(new m_2());
                                } else {
                                    i trackers = workManager.t;
                                    Intrinsics.checkNotNullExpressionValue(trackers, "workManagerImpl.trackers");
                                    f0.k_2 constraintsTracker = new f0.k_2(trackers);
                                    O_2 dispatcher = (O_2) workManager.n.b;
                                    Intrinsics.checkNotNullExpressionValue(dispatcher, "workManagerImpl.workTask\u2026r.taskCoroutineDispatcher");
                                    W_2 job = w0.j_2.a(constraintsTracker, workSpec, dispatcher, worker);
                                    // Registers a case-2 TaskRunnable for the job on the future
                                    // with a B0.r_2(0), tying the job to that future.
                                    worker.h.a(new TaskRunnable(2, job), new B0.r_2(0));
                                    // The delegate starts only when the tracker's j accepts the
                                    // work spec; otherwise the future gets an n_2 and nothing is
                                    // started.
                                    if (constraintsTracker.j(workSpec)) {
                                        try {
                                            r0.q_2 delegate = worker.i;
                                            Intrinsics.checkNotNull(delegate);
                                            C0.i startWork = delegate.d();
                                            Intrinsics.checkNotNullExpressionValue(startWork, "delegate!!.startWork()");
                                            // The start result gets a DispatchRunnable of type 2
                                            // over the worker and that result, passed worker.b.d
                                            // alongside.
                                            startWork.a(new DispatchRunnable(worker, 2, startWork), worker.b.d);
                                        } catch (Throwable e) {
                                            // If starting throws, worker.g, read under the
                                            // worker.f lock, picks n_2 when true and m_2 when
                                            // false.
                                            synchronized (worker.f) {
                                                if (worker.g) {
                                                    k_2 future = worker.h;
                                                    Intrinsics.checkNotNullExpressionValue(future, "future");
                                                    future.j(new r0.n_2());
                                                } else {
                                                    k_2 future = worker.h;
                                                    Intrinsics.checkNotNullExpressionValue(future, "future");
                                                    future.j(new m_2());
                                                }
                                            }
                                        }
                                    } else {
                                        k_2 future = worker.h;
                                        Intrinsics.checkNotNullExpressionValue(future, "future");
                                        future.j(new r0.n_2());
                                    }
                                }
                            }
                        } else {
                            workLogger.a(E0.a_2.a, "No worker to delegate to.");
                            k_2 future = worker.h;
                            Intrinsics.checkNotNullExpressionValue(future, "future");
                            future.j(new m_2());
                        }
                    }
                    return;
                }
            // Passes null to the job's a; case 1 is what registers these runnables.
            case 2:
                ((W_2) this.target).a(null);
                return;
            case 4:
                ((CarouselLayoutManager) this.target).l0();
                return;
            case 5:
                {
                    View view = (View) this.target;
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    A.c_2.b(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                    return;
                }
            case 6:
                {
                    K0.g_2 settlingTracker = (K0.g_2) this.target;
                    // c is cleared before either follow-up; while dragHelper.f() returns true the
                    // tracker's a is called again with the same b, otherwise the behavior's r gets
                    // b only when behavior.h is 2.
                    settlingTracker.c = false;
                    SideSheetBehavior behavior = (SideSheetBehavior) settlingTracker.e;
                    T.e_2 dragHelper = behavior.i;
                    if (dragHelper != null && dragHelper.f()) {
                        settlingTracker.a(settlingTracker.b);
                    } else if (behavior.h == 2) {
                        behavior.r(settlingTracker.b);
                    }
                    return;
                }
            case 7:
                {
                    androidx.activity.k_2 executor = (androidx.activity.k_2) this.target;
                    Intrinsics.checkNotNullParameter(executor, "this$0");
                    // The pending runnable runs before c is cleared, so if it throws, c stays set
                    // and a later run tries it again.
                    Runnable pending = executor.c;
                    if (pending != null) {
                        pending.run();
                        executor.c = null;
                    }
                    return;
                }
            case 8:
                androidx.activity.p_2.a((androidx.activity.p_2) this.target);
                return;
            case 9:
                loadEmojiMetadata();
                return;
            case 10:
                {
                    F lifecycleOwner = (F) this.target;
                    Intrinsics.checkNotNullParameter(lifecycleOwner, "this$0");
                    int resumedCount = lifecycleOwner.b;
                    androidx.lifecycle.w_2 registry = lifecycleOwner.f;
                    // Both checks can pass in one run: with b and a both 0, ON_PAUSE goes out, c
                    // becomes true, then ON_STOP follows and d is set; with b at 1 only ON_STOP
                    // can happen, and only if c was already true and a is 0.
                    if (resumedCount == 0) {
                        lifecycleOwner.c = true;
                        registry.d(androidx.lifecycle.n_2.ON_PAUSE);
                    }
                    if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                        registry.d(androidx.lifecycle.n_2.ON_STOP);
                        lifecycleOwner.d = true;
                    }
                    return;
                }
            case 11:
                ((c1.e_2) this.target).t(true);
                return;
            case 12:
                {
                    c1.k_2 iconDelegate = (c1.k_2) this.target;
                    // isPopupShowing is read once so t and m get the same value.
                    boolean popupShowing = iconDelegate.h.isPopupShowing();
                    iconDelegate.t(popupShowing);
                    iconDelegate.m = popupShowing;
                    return;
                }
            case 13:
                ((TextInputLayout) this.target).d.requestLayout();
                return;
            case 14:
                ((com.google.android.material.timepicker.e_2) this.target).m();
                return;
            case 18:
                {
                    CoroutineWorker worker = (CoroutineWorker) this.target;
                    // Null is passed to worker.e's a only when worker.f.b is a C0.a_2.
                    if (worker.f.b instanceof C0.a_2) {
                        worker.e.a(null);
                    }
                    return;
                }
            // Every type without a case above lands here, so its target must be an Activity; an
            // activity that is already finishing is left alone.
            default:
                {
                    Activity activity = (Activity) this.target;
                    if (!activity.isFinishing()) {
                        int sdk = Build.VERSION.SDK_INT;
                        // API 28 and later use a plain recreate.
                        if (sdk >= 28) {
                            activity.recreate();
                        } else {
                            // API 26 and 27 relaunch through the activity thread
                            boolean viaRelaunch = sdk == 26 || sdk == 27;
                            Method relaunchMethod = z.c_2.f;
                            // The reflective path needs relaunchMethod on API 26 and 27, and at
                            // least one of z.c_2.e or z.c_2.d on every level below 28; failing
                            // either, control drops to the plain recreate at the end.
                            if ((!viaRelaunch || relaunchMethod != null) && (z.c_2.e != null || z.c_2.d != null)) {
                                try {
                                    // A null token or activity thread also falls through to the
                                    // plain recreate at the end.
                                    Object token = z.c_2.c.get(activity);
                                    if (token != null) {
                                        Object activityThread = z.c_2.b.get(activity);
                                        if (activityThread != null) {
                                            Application application = activity.getApplication();
                                            z.b_2 callbacks = new z.b_2(activity);
                                            // The callbacks are registered before both posts and
                                            // the relaunch, and the second post sits in finally so
                                            // it is made even if the call below throws.
                                            application.registerActivityLifecycleCallbacks(callbacks);
                                            Handler handler = z.c_2.g;
                                            handler.post(new B0.n_2(callbacks, 11, token));
                                            try {
                                                // On API 26 and 27 the activity thread is relaunched
                                                // through the reflected method with the token; below
                                                // 26 recreate runs here with the callbacks still
                                                // registered.
                                                if (viaRelaunch) {
                                                    Boolean no = Boolean.FALSE;
                                                    relaunchMethod.invoke(activityThread, token, null, null, 0, no, null, null, no, no);
                                                } else {
                                                    activity.recreate();
                                                }
                                            } finally {
                                                handler.post(new B0.n_2(application, 12, callbacks));
                                            }
                                            // Returning skips the fallback; if invoke or recreate
                                            // throws instead, the finally post still runs, the
                                            // catch swallows the error, and the activity is
                                            // recreated once more below.
                                            return;
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Falls back to a plain recreate below
                                }
                            }
                            activity.recreate();
                        }
                    }
                    return;
                }
        }
    }
}
