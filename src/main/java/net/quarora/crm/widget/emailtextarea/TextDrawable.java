/*
 * Draws text on a filled rounded rectangle sized to fit it. The size comes from the paint's text
 * size plus the padding. So setTextSize and setPadding must be called before the no-argument
 * setBounds, which measures and stores the bounds. draw then fills those bounds with the
 * background colour and writes the text inside the padding.
 */
package net.quarora.crm.widget.emailtextarea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A recipient chip: the text drawn on a rounded rectangle. Size (sp), padding and radius are set
 * first, then setBounds() measures the chip.
 */
public class TextDrawable extends Drawable {

	private final Context context;
	private final String text;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textBgColor;
	private int textFgColor;
	private int paddingLeft, paddingRight, paddingTop, paddingBottom;
	private float radiusX, radiusY;

	public TextDrawable(Context context, String text) {
		this.context = context;
		// A null text becomes empty, so measuring and drawing never get null.
		this.text = text == null ? "" : text;
	}

	public void setTextBgColor(int color) {
		textBgColor = color;
		invalidateSelf();
	}

	public void setTextFgColor(int color) {
		textFgColor = color;
		invalidateSelf();
	}

	public void setTextSize(int sp) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
	}

	public void setPadding(int left, int right, int top, int bottom) {
		paddingLeft = left;
		paddingRight = right;
		paddingTop = top;
		paddingBottom = bottom;
	}

	public void setRoundRectRadius(float rx, float ry) {
		radiusX = rx;
		radiusY = ry;
	}

	public void setBounds() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Width is the measured text rounded up plus left and right padding.
		int width = (int) Math.ceil(paint.measureText(text)) + paddingLeft + paddingRight;
		// Height spans the font's ascent to descent rather than the actual glyphs, so all chips of
		// one text size are equally tall.
		int height = (int) Math.ceil(fm.descent - fm.ascent) + paddingTop + paddingBottom;
		setBounds(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		RectF rect = new RectF(getBounds());
		paint.setColor(textBgColor);
		canvas.drawRoundRect(rect, radiusX, radiusY, paint);
		paint.setColor(textFgColor);
		// Ascent is negative, so subtracting it drops the baseline by the ascent height and the
		// top of the text lands at the top padding.
		canvas.drawText(text, rect.left + paddingLeft, rect.top + paddingTop - paint.getFontMetrics().ascent, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Always reports translucent, since the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
