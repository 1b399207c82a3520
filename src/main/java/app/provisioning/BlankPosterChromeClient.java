/*
 * Gives WebView a 1x1 ARGB_8888 bitmap as the default video poster; its single pixel value 0 is
 * fully transparent, so the poster area shows nothing.
 */
package app.provisioning;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient whose default video poster is a single transparent pixel.
 */
public final class BlankPosterChromeClient extends WebChromeClient {
    @Override
    public final Bitmap getDefaultVideoPoster() {
        Bitmap posterBitmap = Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ARGB_8888);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(posterBitmap, "createBitmap(intArrayOf(\u2026 Bitmap.Config.ARGB_8888)");
        return posterBitmap;
    }
}
