/*
 * Prepares the paints, the path and the gradient color and stop arrays used to draw shadows, with
 * derived start, middle and end colors.
 */
package app.graphics;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {

    public final Paint blurPaint;
    public final int endColor;
    public final Paint clearPaint;
    public final Paint shadowPaint;
    public final int midColor;
    public final Paint outlinePaint;
    public final Path path;
    public final int startColor;
    public static final int[] spotColors = new int[3];
    public static final float[] spotStops;
    public static final int[] ambientColors;
    public static final float[] ambientStops;

    static {
        ambientColors = new int[4];
        // The three spot stops run 0, 0.5 and 1, one for each spot color. The ambient stops repeat
        // 0, so the first two of the four colors meet at the start.
        spotStops = new float[]{0.0f, 0.5f, 1.0f};
        ambientStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    }

    public ShadowPainter() {
          this.path = new Path();
          this.clearPaint = new Paint();
          this.shadowPaint = new Paint();
          this.startColor = C.a_2.d(-16777216, 68);
          this.midColor = C.a_2.d(-16777216, 20);
          this.endColor = C.a_2.d(-16777216, 0);
          shadowPaint.setColor(startColor);
          clearPaint.setColor(0);
          blurPaint = new Paint(4);
          blurPaint.setStyle(Paint.Style.FILL);
          // The outline paint copies the blur paint's flags and fill style through the Paint copy
          // constructor.
          outlinePaint = new Paint(blurPaint);
      }
}
