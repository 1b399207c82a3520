/*
 * Reacts to typeface retrieval for two kinds of owner, chosen by kind. With kind 0 the state is a
 * Chip, whose text is set again and laid out after a success. With any other kind the state is a
 * TextStateHelper, which is marked dirty and has its delegate drawable refreshed. The retrieved
 * typeface itself is never applied here.
 */
package chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import fonts.ConnectivityUtils;

import text.TextStateDelegate;
import text.TextStateHelper;

public final class ChipTypefaceCallback extends ConnectivityUtils {

    public final int kind;
    public final Object state;

    public ChipTypefaceCallback(int n, Object p) {
        this.kind = n;
        this.state = p;
    }

    private void refreshState(int p1) {
    }

    @Override
    public final void onRetrievalFailed(int reason) {
        // Kind 0 ignores failures; the other kinds refresh exactly as they do after a timely
        // success.
        switch (this.kind) {
            case 0:
                break;
            default: {
                TextStateHelper helper = (TextStateHelper) this.state;
                helper.dirty = true;
                TextStateDelegate delegate = (TextStateDelegate) helper.delegateRef.get();
                if (delegate != null) {
                    // The delegate must be a ResponseHandler, and the refresh is skipped once
                    // delegateRef yields null.
                    ResponseHandler drawable = (ResponseHandler) delegate;
                    drawable.refreshText();
                    drawable.invalidateSelf();
                }

                break;
            }
        }
    }

    @Override
    public final void onRetrieved(Typeface tf, boolean isLate) {
        switch (kind) {
            case 0: {
                Chip chip = (Chip) this.state;
                ResponseHandler drawable = chip.e;
                // Uses the drawable's own text when useDrawableText is set, and otherwise sets the
                // chip's current text again.
                chip.setText(drawable.useDrawableText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            }
            default: {
                // A late result (isLate true) is ignored for these kinds.
                if (!isLate) {
                    TextStateHelper helper = (TextStateHelper) this.state;
                    helper.dirty = true;
                    TextStateDelegate delegate = (TextStateDelegate) helper.delegateRef.get();
                    if (delegate != null) {
                        ResponseHandler drawable = (ResponseHandler) delegate;
                        drawable.refreshText();
                        drawable.invalidateSelf();
                    }
                }
                return;
            }
        }
    }
}
