/*
 * Carries a font-resource result back into a TextAppearance: on success it stores the font with
 * the appearance's text style applied, marks it loaded and tells the wrapped ResponseHandler.
 */
package font;

import callbacks.ResponseHandler;

import compat.FontRequestCallback;

import android.graphics.Typeface;

public final class ResourcesFontCallback extends FontRequestCallback {
    public final TextAppearance textAppearance;
    public final ResponseHandler callback;

    public ResourcesFontCallback(TextAppearance textAppearance, ResponseHandler callback) {
        this.textAppearance = textAppearance;
        this.callback = callback;
    }

    @Override
    public final void onFailed(int reason) {
        // The font is marked loaded even on failure, so later fetchFont and loadTypeface calls
        // stop requesting it and use whatever typeface is stored.
        this.textAppearance.fontLoaded = true;
        this.callback.onFailed(reason);
    }

    @Override
    public final void onSuccess(Typeface typeface) {
        this.textAppearance.typeface = Typeface.create(typeface, this.textAppearance.textStyle);
        this.textAppearance.fontLoaded = true;
        this.callback.onLoaded(this.textAppearance.typeface, false);
    }
}
