/*
 * Holds the path, paints and color state for drawing a shadow, with three colors derived from one
 * base color. The constructor sets a black base, makes the stroke paint fully transparent, and
 * builds a dithered fill-style paint that the outline paint copies.
 */
package ui.paint;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {

	public final Path path = new Path();
	public final Paint strokePaint = new Paint();
	public final Paint fillPaint = new Paint();
	public final Paint shadowPaint;
	public final Paint outlinePaint;

	public int primaryColor;
	public int secondaryColor;
	public int tertiaryColor;

	/**
	 * Static, so every instance shares these arrays; the position arrays hold fractions from 0 to
	 * 1, the four-entry one repeating 0.
	 */
	public static final int[] threeStopColors = new int[3];
	public static final float[] threeStopPositions = {0f, 0.5f, 1f};
	public static final int[] fourStopColors = new int[4];
	public static final float[] fourStopPositions = {0f, 0f, 0.5f, 1f};

	public ShadowPainter() {
		// Works before shadowPaint is assigned because setBaseColor touches only fillPaint and the
		// color fields, and field initializers have already created fillPaint.
		setBaseColor(0xff000000);

		strokePaint.setColor(0x00000000);

		shadowPaint = new Paint(Paint.DITHER_FLAG);
		shadowPaint.setStyle(Paint.Style.FILL);
		// Copy constructor, so the outline paint starts with the same dither flag and fill style.
		outlinePaint = new Paint(shadowPaint);
	}

	/** Derives the three shadow colors from the base color and applies the first to the fill paint. */
	public final void setBaseColor(int baseColor) {
		// All three colors come from the same base via i1.a_2.d with 68, 20 and 0 as the second
		// argument; only the first is applied to a paint here.
		primaryColor = i1.a_2.d(baseColor, 68);
		secondaryColor = i1.a_2.d(baseColor, 20);
		tertiaryColor = i1.a_2.d(baseColor, 0);
		fillPaint.setColor(primaryColor);
	}
}
