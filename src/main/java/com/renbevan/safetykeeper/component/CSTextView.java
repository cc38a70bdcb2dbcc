/*
 * Sets the font size so the text fits on one line across the padded width, using a binary search
 * on a copied paint between 2 and 800 px. When the height is bounded, the size is also capped at
 * half the padded height. onMeasure, onSizeChanged and onTextChanged each run the fit again, so a
 * size set elsewhere is replaced.
 */
package com.renbevan.safetykeeper.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class CSTextView extends AppCompatTextView {
    /**
     * Measuring copy of the view's paint, so trial sizes never change the paint used for drawing.
     */
    public Paint mPaint;
    // False while the height is unbounded: the text then fits the width alone.
    public boolean fitHeight = true;

    public final void copyPaint() {
        mPaint = new Paint();
        mPaint.set(getPaint());
    }

    /**
     * Zero or negative sizes return at once. During construction getWidth() is still 0, so a text
     * callback from the superclass constructor stops here before mPaint exists.
     */
    public final void autoFitText(final String text, final int viewWidth, final int viewHeight) {
        if ((viewHeight <= 0) || (viewWidth <= 0)) {
            return;
        }

        // For example, a height of 100 with 10 px top and bottom padding caps the size at 40 px.
        final float targetHeight = (viewHeight - getPaddingTop() - getPaddingBottom()) * 0.5f;
        final float targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();

        float upperLimit = 800.0f;
        float lowerLimit = 2.0f;

        mPaint.set(getPaint());

        // Binary search for the largest text size whose width still fits
        while ((upperLimit - lowerLimit) > 0.5f) {
            float size = (upperLimit + lowerLimit) / 2.0f;
            mPaint.setTextSize(size);

            float measureWidth = mPaint.measureText(text);

            // lowerLimit keeps the largest trial size that measured narrower than targetWidth. The
            // 798 px range drops below 0.5 after 11 halvings.
            if (measureWidth >= targetWidth) {
                upperLimit = size;
            } else {
                lowerLimit = size;
            }
        }

        // For example, a width fit of 80.3 px with a cap of 40 gives 40; without the cap it
        // truncates to 80.
        int newTextSize = (int) (fitHeight ? Math.min(targetHeight, lowerLimit) : lowerLimit);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    public CSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        copyPaint();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only an UNSPECIFIED height turns the cap off; MAX_VALUE then just passes the
        // positive-size check in autoFitText.
        fitHeight = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        int height = fitHeight ? View.MeasureSpec.getSize(heightMeasureSpec) : Integer.MAX_VALUE;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        autoFitText(getText().toString(), width, height);
        // Unbounded height is measured again so it follows the new text size; a bounded view takes
        // exactly the offered width and height.
        if (!fitHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        if ((height != oldheight) || (width != oldwidth)) {
            autoFitText(getText().toString(), width, height);
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        autoFitText(text.toString(), getWidth(), getHeight());
    }
}
