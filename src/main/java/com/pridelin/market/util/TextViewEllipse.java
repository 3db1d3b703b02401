/*
 * A TextView that cuts text longer than maxLines (2 by default) at draw time and ends the last
 * kept line with an ellipsis character. onDraw shows a shortened copy while originalText keeps the
 * full text, so getText still returns the text that was set. setMaxLines and setSingleLine record
 * the values that onDraw and setEllipsize read, and several setters also reset the
 * ellipsizeApplied flag.
 */
package com.pridelin.market.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEllipse extends TextView {
	
    /**
     * Parsed from the API level string; levels below 14 count as legacy.
     */
    private static final boolean LEGACY_SDK = Integer.parseInt(Build.VERSION.SDK) < 14;

    private boolean ellipsizeApplied = !LEGACY_SDK;
    private boolean singleLine;

    private int maxLines = 2;
    private int ellipsisWidth;

    /**
     * The full text while a shortened copy is displayed, and null otherwise; getText then falls
     * back to TextView's text.
     */
    private CharSequence originalText;

    public TextViewEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEllipse(Context context) {
        super(context);
    }

    @Override
    public CharSequence getText() {
        return originalText != null ? originalText : super.getText();
    }

    // Cuts the text after the last allowed line and appends an ellipsis that fits the width.
    @Override
    protected void onDraw(Canvas canvas) {
        ellipsizeApplied = true;

        Layout layout = super.getLayout();

        // A maxLines of zero or less is treated as one line.
        final int maxLines = this.maxLines > 0 ? this.maxLines : 1;
        
        if (layout.getLineCount() > maxLines) {
        	
            if (ellipsisWidth == 0) {
                TextPaint paint = super.getPaint();

                // Measured once and reused by later draws.
                ellipsisWidth = (int)paint.measureText("\u2026");
            }
            
            // Captured before the setText call below replaces the displayed text.
            originalText = super.getText();
            
            int viewWidth = layout.getWidth();
            int lineWidth = (int) layout.getLineWidth(maxLines -1 );
            int endIndex = layout.getLineEnd(maxLines - 1);
			// When the ellipsis does not fit after the last kept line, characters are dropped
			// using the text size as a rough per-character width, rounded up. For example, with
			// view width 300, line width 295, ellipsis 12 and text size 14, the overflow is 7; 7 /
			// 14 gives 0, plus 1 for the remainder, so one character is cut.
			if (ellipsisWidth + lineWidth > viewWidth) {
				int haveMore = ellipsisWidth + lineWidth - viewWidth;
				int lose = (int) (haveMore / super.getTextSize());
				if (haveMore % super.getTextSize() != 0) {
					lose = lose + 1;
				}
				endIndex = (endIndex - lose);
			}
            // This setText also runs onTextChanged, which resets ellipsizeApplied and originalText.
            CharSequence fullText = originalText;
            super.setText(originalText.subSequence(0, endIndex) + "\u2026");
            // Restored after setText so that getText keeps returning the full text.
            originalText = fullText;
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ellipsizeApplied = !LEGACY_SDK;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        ellipsizeApplied = !LEGACY_SDK;
        originalText = null;
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        // On legacy levels, an END ellipsis is not passed to TextView, and single-line mode is
        // turned off so onDraw can cut the text across lines. Other modes, and all modes on newer
        // levels, go to TextView.
        if (LEGACY_SDK && ellipsis.equals(TextUtils.TruncateAt.END)) {
            ellipsizeApplied = !LEGACY_SDK;
            if (singleLine) {
                setSingleLine(false);
            }
        } else {
            super.setEllipsize(ellipsis);
            ellipsizeApplied = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        ellipsizeApplied = !LEGACY_SDK;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        this.maxLines = maxlines;
        this.ellipsizeApplied = maxlines <= 1 || !LEGACY_SDK;
        super.setMaxLines(maxlines);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        ellipsizeApplied = false;
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // Recorded so that setEllipsize knows whether to undo single-line mode.
        this.singleLine = singleLine;

        super.setSingleLine(singleLine);
    }
	
}
