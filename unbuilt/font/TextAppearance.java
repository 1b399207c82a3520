/*
 * Holds text styling read once from a style resource and applies it to a TextPaint, resolving the
 * font in stages. ensureTypeface builds a fallback from the family name or generic family,
 * loadTypeface tries the font resource synchronously, and fetchFont starts an asynchronous request
 * through ResourcesFontCallback when that fails. typeface and fontLoaded are shared state: once
 * fontLoaded is true, later loads return the stored typeface without retrying. applyFontToPaint
 * draws with the fallback at once and re-applies the style through PaintFontCallback when a late
 * font arrives.
 */
package font;

import callbacks.ResponseHandler;

import compat.FontLoader;
import compat.FontRequestCallback;

import app.net.tls.Closer;

import resutil.AppState;

import attrs.Styleables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

public final class TextAppearance {
    public final ColorStateList textColor;
    public final int fontFamilyIndex;
    public final int fontResId;
    public final int textStyle;
    public float textSize;
    /**
     * This is true once any load attempt has finished, successful or not, and after that no
     * further loading is attempted.
     */
    public boolean fontLoaded = false;
    public Typeface typeface;
    public final String fontFamilyName;
    /**
     * This is kept separate from letterSpacing so that an absent attribute leaves the paint's
     * spacing untouched instead of forcing it to 0.
     */
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final ColorStateList shadowColor;
    public final float shadowRadius;
    public final float shadowDx;
    public final float shadowDy;

    public TextAppearance(Context context, int attrs) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, Styleables.textAppearanceAttrs);
        this.textSize = obtainStyledAttributes.getDimension(0, 0.0f);
        this.textColor = AppState.getColorStateList(context, obtainStyledAttributes, 3);
        AppState.getColorStateList(context, obtainStyledAttributes, 4);
        AppState.getColorStateList(context, obtainStyledAttributes, 5);
        this.textStyle = obtainStyledAttributes.getInt(2, 0);
        this.fontFamilyIndex = obtainStyledAttributes.getInt(1, 1);
        // Index 12 takes priority and index 10 is used only when 12 has no value; both the
        // resource id and the family name come from the chosen index.
        int index = 12;
        if (!obtainStyledAttributes.hasValue(12)) {
            index = 10;
        }
        this.fontResId = obtainStyledAttributes.getResourceId(index, 0);
        this.fontFamilyName = obtainStyledAttributes.getString(index);
        obtainStyledAttributes.getBoolean(14, false);
        this.shadowColor = AppState.getColorStateList(context, obtainStyledAttributes, 6);
        this.shadowDx = obtainStyledAttributes.getFloat(7, 0.0f);
        this.shadowDy = obtainStyledAttributes.getFloat(8, 0.0f);
        this.shadowRadius = obtainStyledAttributes.getFloat(9, 0.0f);
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributesForLetterSpacing = context.obtainStyledAttributes(attrs, Styleables.letterSpacingAttrs);
        this.hasLetterSpacing = obtainStyledAttributesForLetterSpacing.hasValue(0);
        this.letterSpacing = obtainStyledAttributesForLetterSpacing.getFloat(0, 0.0f);
        obtainStyledAttributesForLetterSpacing.recycle();
    }

    /**
     * Only fills typeface while it is null: a family name wins; otherwise fontFamilyIndex picks
     * sans serif (1, the default), serif (2), monospace (3) or the default typeface, and textStyle
     * is applied to the result.
     */
    public final void ensureTypeface() {
        if (this.typeface == null) {
            if (fontFamilyName != null) {
                this.typeface = Typeface.create(fontFamilyName, textStyle);
            }
        }

        if (this.typeface == null) {
            switch (this.fontFamilyIndex) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * Returns the stored typeface once fontLoaded is set. Otherwise it tries the font resource
     * unless the context is restricted, ignores any loading exception, falls back to
     * ensureTypeface, and marks the load done so the attempt runs only once.
     */
    public final Typeface loadTypeface(Context context) {
        if (this.fontLoaded) {
            return this.typeface;
        }

        if (!context.isRestricted()) {
            try {
                this.typeface = FontLoader.loadFont(context, this.fontResId);
                if (this.typeface != null) {
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
                }
            } catch (Exception ignored) {
                // Ignored
            }
        }
        ensureTypeface();
        this.fontLoaded = true;

        return this.typeface;
    }

    /**
     * The synchronous attempt runs first; with no font resource (id 0) or a finished load,
     * onLoaded is called at once with true. Otherwise an asynchronous request is started and
     * ResourcesFontCallback stores its result. Setup errors mark the load finished and report
     * reason 1 for a missing resource or -3 for anything else.
     */
    public final void fetchFont(Context context, ResponseHandler callback) {
        if (isFontResourceAvailable(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }

        if (this.fontResId == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            callback.onLoaded(this.typeface, true);
            return;
        }

        try {
            FontRequestCallback fontCallback = new ResourcesFontCallback(this, callback);
            // Restricted contexts cannot load font resources.
            if (context.isRestricted()) {
                fontCallback.notifyFailure(-4);
                return;
            }
            FontLoader.requestFont(context, this.fontResId, new TypedValue(), 0, fontCallback, false, false);
        } catch (Resources.NotFoundException e) {
            this.fontLoaded = true;
            callback.onFailed(1);
        } catch (Exception e2) {
            this.fontLoaded = true;
            callback.onFailed(-3);
        }
    }

    /**
     * Requests the font with no callback and reports whether a typeface came back; a zero id or a
     * restricted context gives false without asking.
     */
    public final boolean isFontResourceAvailable(Context context) {
        Typeface loadFont = null;
        if (this.fontResId != 0 && !context.isRestricted()) {
            loadFont = FontLoader.requestFont(context, this.fontResId, new TypedValue(), 0, null, false, true);
        }
        return loadFont != null;
    }

    public final void applyTextAppearance(Context context, TextPaint paint, ResponseHandler callback) {
        applyFontToPaint(context, paint, callback);
        if (this.textColor != null) {
            paint.setColor(this.textColor.getColorForState(paint.drawableState, this.textColor.getDefaultColor()));
        } else {
            paint.setColor(-16777216);
        }
        // The shadow colour stays 0 when there is no shadow colour list, but the radius and
        // offsets are applied either way.
        int i = 0;
        if (this.shadowColor != null) {
            i = this.shadowColor.getColorForState(paint.drawableState, this.shadowColor.getDefaultColor());
        }
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, i);
    }

    public final void applyFontToPaint(Context context, TextPaint paint, ResponseHandler callback) {
        if (isFontResourceAvailable(context)) {
            applyStyleToPaint(context, paint, loadTypeface(context));
        } else {
            ensureTypeface();
            applyStyleToPaint(context, paint, this.typeface);
            fetchFont(context, new PaintFontCallback(this, context, paint, callback));
        }
    }

    public final void applyStyleToPaint(Context context, TextPaint paint, Typeface typeface) {
        Typeface fallback = Closer.resolveTypeface(context.getResources().getConfiguration(), typeface);
        if (fallback != null) {
            typeface = fallback;
        }
        paint.setTypeface(typeface);

        // Style bits requested but not provided by the typeface are faked.
        int fake = ~typeface.getStyle() & this.textStyle;

        // Example: textStyle 3 (bold and italic) with a typeface of style 1 (bold) gives ~1 & 3 =
        // 2, so there is no fake bold but a -0.25 skew stands in for the missing italic.
        paint.setFakeBoldText((fake & 1) != 0);
        paint.setTextSkewX((fake & 2) != 0 ? -0.25f : 0.0f);

        paint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            paint.setLetterSpacing(this.letterSpacing);
        }
    }
}
