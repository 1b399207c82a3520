/*
 * A check box that can tint its button with four theme-derived colors keyed by enabled and checked
 * state. The tint list is built on first request and cached in themeTintList.
 * setUseMaterialThemeColors installs or clears it, and onAttachedToWindow installs it again when
 * the flag is on but the button has no tint.
 */
package app.tint;

import buttontint.ButtonTint;

import colors.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import widget.CompatCheckBox;

public final class TintedCheckBox extends CompatCheckBox {
    // enabled/disabled crossed with checked/unchecked, in the order the tint colors are built
    public static final int[][] ENABLED_CHECKED_STATES;
    public boolean useMaterialThemeColors;
    public ColorStateList themeTintList;

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.themeTintList == null) {


            // One color per state set, so colors[i] pairs with ENABLED_CHECKED_STATES[i].
            int[] colors = new int[ENABLED_CHECKED_STATES.length];
            int baseColor = ThemeColors.resolve(this, 2130903287);
            int defaultThemeColor = ThemeColors.resolve(this, 2130903306);
            int disabledColor = ThemeColors.resolve(this, 2130903328);
            int i = 0;


            // Enabled and checked blends the first resolved color at 1F. Enabled and unchecked
            // uses the second at 0.54F, and both disabled entries use it at 0.38F.
            colors[i] = ThemeColors.blend(disabledColor, baseColor, 1F);
            i++;
            colors[i] = ThemeColors.blend(disabledColor, defaultThemeColor, 0.54F);
            i++;
            colors[i] = ThemeColors.blend(disabledColor, defaultThemeColor, 0.38F);
            i++;
            colors[i] = ThemeColors.blend(disabledColor, defaultThemeColor, 0.38F);

            this.themeTintList = new ColorStateList(ENABLED_CHECKED_STATES, colors);
        }

        return this.themeTintList;
    }

    public TintedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseMaterialThemeColors(boolean themeColorsEnabled) {
        this.useMaterialThemeColors = themeColorsEnabled;
        if (themeColorsEnabled) {
            ButtonTint.setTintList(this, getMaterialThemeColorsTintList());
        } else {
            ButtonTint.setTintList(this, null);
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already set on the button is kept. Only a missing one is replaced when the flag
        // is on.
        if (this.useMaterialThemeColors && ButtonTint.getTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    static {
        ENABLED_CHECKED_STATES = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    }
}
