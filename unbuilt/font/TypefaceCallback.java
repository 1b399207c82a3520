/*
 * Receives font results for a FontHolder whose owner is a TextViewCallback, and invalidates that
 * owner when the result matches, until cancelled is set.
 */
package font;

import callbacks.ResponseHandler;

import holders.FontHolder;

import widgets.TextViewCallback;

import android.graphics.Typeface;

// Font callback that can be cancelled; on failure it applies the fallback typeface instead.
public final class TypefaceCallback extends ResponseHandler {
    /**
     * Once this is true, both result methods return without touching the owner.
     */
    public boolean cancelled;
    public final FontHolder holder;
    public final Typeface typeface;

    public TypefaceCallback(FontHolder holder, Typeface typeface) {
        this.typeface = typeface;
        this.holder = holder;
    }

    @Override
    public final void onFailed(int reason) {
        if (this.cancelled) {
            return;
        }
        TextViewCallback helper = (TextViewCallback) this.holder.owner;
        // No font is delivered on failure, so the typeface given at construction is what gets
        // matched against the owner.
        if (helper.matches(this.typeface)) {
            helper.invalidate(false);
        }
    }

    @Override
    public final void onLoaded(Typeface font, boolean fromCache) {
        if (this.cancelled) {
            return;
        }
        TextViewCallback helper = (TextViewCallback) this.holder.owner;
        if (helper.matches(font)) {
            helper.invalidate(false);
        }
    }
}
