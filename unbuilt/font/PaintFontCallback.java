/*
 * Wraps another ResponseHandler so that a font arriving later is first applied to the given
 * TextPaint, using the stored TextAppearance and Context, and then reported to the wrapped
 * handler; failures are passed straight through.
 */
package font;

import callbacks.ResponseHandler;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class PaintFontCallback extends ResponseHandler {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final ResponseHandler callback;

    public PaintFontCallback(TextAppearance appearance, Context context, TextPaint paint, ResponseHandler callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void onFailed(int reason) {
        this.callback.onFailed(reason);
    }

    @Override
    public final void onLoaded(Typeface typeface, boolean cancelled) {
        // The paint is styled before forwarding, so the wrapped handler already sees the updated
        // paint.
        this.appearance.applyStyleToPaint(this.context, this.paint, typeface);
        this.callback.onLoaded(typeface, cancelled);
    }
}
