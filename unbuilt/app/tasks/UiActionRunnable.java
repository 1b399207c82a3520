/*
 * Runs one of two callbacks chosen by kind: kind 0 passes value to the target's g, kind 1 hands
 * value to SideSheetBehavior.t for the view held in its p field, and any other kind does nothing.
 */
package app.tasks;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

// Library branches (androidx.core FontCallback, Material SideSheetBehavior) that R8 merged into
// the app's UiActionRunnable; the app's branches are in src/main/java/app/tasks/UiActionRunnable.java.
public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public UiActionRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((B.b_2) this.target).g(this.value);
                return;
            case 1:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                View view = (View) sideSheetBehavior.p.get();
                // When p yields no view, the value is dropped and nothing is retried.
                if (view != null) {
                    sideSheetBehavior.t(view, this.value, false);
                    return;
                }
                return;
        }
    }
}
