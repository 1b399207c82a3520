/*
 * Creates and shows a snackbar inside a view hierarchy. make climbs from the given view to a host
 * container, picks one of two content layouts by whether both theme attributes resolve, inflates
 * it and sets the message text. show computes a timeout and then works under the lock of the
 * object returned by A0.i.o(). There it either updates or stores a SnackbarRecord for this
 * snackbar's callback. SnackbarHandler later receives messages carrying those records.
 */
package app.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

public final class Snackbar extends BaseSnackbar {

    /**
     * Looked up in make; the first layout is chosen only when both resolve to a resource.
     */
    public static final int THEME_ATTRS[] = {
        2130904019, 2130904021
    };

    public final AccessibilityManager accessibilityManager;

    public Snackbar(
        Context context,
        ViewGroup parent,
        SnackbarContentLayout content,
        SnackbarContentLayout callback
    ) {
        // The inflated content is passed both as the content view and as the callback.
        super(context, parent, content, callback);
        // Looked up once here and read by show on API 29 and later.
        accessibilityManager = (AccessibilityManager) parent.getContext().getSystemService("accessibility");
    }

    public static Snackbar make(View view, CharSequence text) {
        ViewGroup viewgroup = null;
        TypedArray typedarray;
        SnackbarContentLayout snackbarcontentlayout;
        Snackbar snackbar;
        // Walk up to a CoordinatorLayout or the content frame; any other FrameLayout is kept as fallback.
        do {
            if (view instanceof CoordinatorLayout) {
                viewgroup = (ViewGroup)view;
                break;
            }
            // A FrameLayout that is not the content view is remembered and the climb goes on, so
            // the outermost one wins. Example: a view in FrameLayout A inside FrameLayout B, with
            // no CoordinatorLayout or content frame above, yields B.
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    viewgroup = (ViewGroup)view;
                    break;
                }
                viewgroup = (ViewGroup)view;
            }
            // The climb ends when the parent is not a View; a null starting view ends it at once
            // and leads to the exception below.
            if (view != null) {
                ViewParent viewparent = view.getParent();
                View parentView;
                if (viewparent instanceof View)
                    parentView = (View)viewparent;
                else
                    parentView = null;
                view = parentView;
            } else {
                view = null;
            }
        } while (view != null);

        if (viewgroup != null)
            ;
        else
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        Context context = viewgroup.getContext();
        LayoutInflater layoutinflater = LayoutInflater.from(context);
        typedarray = context.obtainStyledAttributes(THEME_ATTRS);
        // -1 is returned for an attribute the theme leaves unset, and both must be set for the
        // first layout.
        int firstAttrId = typedarray.getResourceId(0, -1);
        int secondAttrId = typedarray.getResourceId(1, -1);
        typedarray.recycle();
        int layoutId;
        if (firstAttrId != -1 && secondAttrId != -1)
            layoutId = 2131427413;
        else
            layoutId = 2131427362;
        // The layout is inflated with viewgroup supplying layout parameters, but it is not
        // attached to it.
        snackbarcontentlayout = (SnackbarContentLayout)layoutinflater.inflate(layoutId, viewgroup, false);
        snackbar = new Snackbar(context, viewgroup, snackbarcontentlayout, snackbarcontentlayout);
        ((SnackbarContentLayout)snackbar.view.getChildAt(0)).getMessageView().setText(text);
        return snackbar;
    }

    public final void show() {
        A0.i handlerholder = A0.i.o();
        int timeout;
        // On API 29 and later the timeout comes from C.b_2.b given the accessibility manager;
        // below that it is 0.
        if (Build.VERSION.SDK_INT >= 29)
            timeout = C.b_2.b(accessibilityManager);
        else
            timeout = 0;
        ContentViewCallback contentviewcallback = callback;
        synchronized (handlerholder.a_3) {
            if (!handlerholder.s(contentviewcallback)) {
                boolean sameCallback = false;
                SnackbarRecord snackbarrecord = (SnackbarRecord) handlerholder.d_2;
                // The weak referent is compared by identity, so a record whose callback was
                // collected never matches and is replaced.
                if (snackbarrecord != null && snackbarrecord.ref.get() == contentviewcallback)
                    sameCallback = true;
                if (sameCallback)
                    ((SnackbarRecord) handlerholder.d_2).duration = timeout;
                else
                    handlerholder.d_2 = new SnackbarRecord(timeout, contentviewcallback);
                snackbarrecord = (SnackbarRecord) handlerholder.c;
                if (snackbarrecord != null && handlerholder.b(snackbarrecord, 4))
                    return;
                handlerholder.c = null;
                handlerholder.B();
                return;
            }
            // When s returns true, the record in c takes the new duration. Its queued handler
            // messages, which use the record as their token, are removed before A is called with
            // it.
            SnackbarRecord record = (SnackbarRecord) handlerholder.c;
            record.duration = timeout;
            ((Handler) handlerholder.b).removeCallbacksAndMessages(record);
            handlerholder.A((SnackbarRecord) handlerholder.c);
        }
    }
}
