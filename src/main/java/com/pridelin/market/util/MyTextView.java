/*
 * Draws its own text line by line with a grey paint whose size comes from resources, adding a gap
 * defined in resources between lines; onDraw never calls super, so TextView's usual rendering is
 * replaced. splitLines breaks the text by measured character widths and at newlines, and caches
 * the result by text and width. onMeasure sizes the view from the line count and the baseline it
 * records. onDraw splits again for the actual width and draws each line at its own offset.
 */
package com.pridelin.market.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pridelin.market.R;

import java.util.Vector;

public class MyTextView extends TextView {

	TextPaint paint = null;
	Paint.FontMetrics fontMetrics;
	/**
	 * Recorded in onMeasure and reused by onDraw as the vertical step between lines.
	 */
	int baseline;
	int lineCount = 0;
	float lineSpacing;
	/**
	 * Last result of splitLines, returned unchanged while lastText and lastWidth still match.
	 */
	Vector lines;
	String lastText;
	int lastWidth;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyTextView(Context context) {
		super(context, null);
		initPaint();
	}

	private void initPaint() {
		lines = new Vector();
		lastText = "";

		lineSpacing = getResources().getDimension(R.dimen.content_paddingTop);
		paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#808080"));
		paint.setTextSize(getResources().getDimension(
				R.dimen.app_update_text_size));

		fontMetrics = paint.getFontMetrics();

	}

	// Breaks the text into lines that fit the given width, also splitting at newlines.
	public Vector splitLines(String source, int width) {
		if (paint == null) {
			// paint is null only before initPaint has run; the stored lines are then returned
			// unchanged.
			return lines;
		}
		if (TextUtils.isEmpty(source)) {
			source = "";
		}
		// A text equal to lastText at the same width reuses the stored lines without measuring again.
		if (lastText.equals(source) && lastWidth == width) {
			return lines;
		}

		{
			int currentWidth = 0;
			int start = 0;
			int end = 0;
			int length = source.length();

			char temp;

			Vector lines = new Vector();

			lineCount = 0;

			for (end = 0; end < length; end++) {
				temp = source.charAt(end);
				final float[] widths = new float[1];
				String str = String.valueOf(temp);
				// Each character is measured alone and rounded up, so adjacent characters are
				// never measured together.
				paint.getTextWidths(str, widths);
				if (temp == '\n') {
					lineCount++;
					lines.addElement(source.subSequence(start, end));
					currentWidth = 0;
					start = end + 1;
				} else {
					currentWidth += (int) Math.ceil(widths[0]);
					// The end > start condition keeps at least one character per line, so a
					// character wider than width still gets a line of its own. For example, with
					// width 20 and characters 8 wide, the third character brings the total to 24,
					// so the first two close a line.
					if (currentWidth > width && end > start) {
						lineCount++;
						currentWidth = 0;

						lines.addElement(source.subSequence(start, end));

						// re-examine this character on the next line
						start = end;
						end--;
					} else {
						// The final line is added only here. Text ending in '\n' adds no empty
						// trailing line.
						if (end == length - 1) {
							lineCount++;
							lines.addElement(source.subSequence(start, length));
						}
					}

				}

			}

			this.lines = lines;
			lastText = source;
			lastWidth = width;

			return lines;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Vector lines = null;
		int baseline = this.baseline;
		int lineWidth = getWidth();
		if (lineWidth != 0) {
			lines = splitLines(getText().toString(), lineWidth);
		}

		if (lines != null) {
			int lineCount = lines.size();

			for (int j = 1; j <= lineCount; j++) {
				// Line j (counting from 1) sits at baseline*j, plus (j-1) pixels, plus (j-1) gaps
				// of lineSpacing. For example, with baseline 20 and spacing 6, lines fall at 20,
				// 47 and 74.
				float y = baseline * j + (j - 1) + (lineSpacing * (j - 1));
				canvas.drawText(lines.get(j - 1).toString(), 0, y, paint);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (paint == null) {
			return;
		}

		// Must be recorded here, because onDraw reads it.
		baseline = getBaseline();

		Vector lines = null;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width != 0) {
			lines = splitLines(getText().toString(), width);

		} else {
			// With zero width, the size chosen by super is kept.
			return;
		}
		if (lines == null) {
			return;
		}
		int lineCount = lines.size();

		// Equals the last line's y position plus fontMetrics.bottom, rounded up. For example, 3
		// lines with baseline 20, spacing 6 and bottom 5 give 74 + 5 = 79.
		int height = (int) Math.ceil(lineCount + ((baseline * lineCount)
				+ (lineSpacing * (lineCount - 1))) - 1 + fontMetrics.bottom);

		setMeasuredDimension(width, height);

	}

}
