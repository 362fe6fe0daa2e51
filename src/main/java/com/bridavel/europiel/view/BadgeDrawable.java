/*
 * Draws a filled red circle with a bold white, centered count near the top-right of its bounds, to
 * serve as a badge over an icon. The constructor prepares both paints from resources. setCount
 * stores the number as text and, for counts of zero or more, turns drawing on and asks for a
 * redraw. draw then sizes the circle from the bounds and places the text inside it.
 */
package com.bridavel.europiel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridavel.europiel.R;

public class BadgeDrawable extends Drawable {

    private float mTextSize;
    private Paint mBadgePaint;
    private Paint mTextPaint;
    private String mCount = "";
    /**
     * Stays false until setCount receives a count of zero or more, and while it is false draw
     * returns without painting.
     */
    private boolean mWillDraw;
    /**
     * Reused by draw for getTextBounds, so measuring the text does not allocate a new Rect each
     * frame.
     */
    private Rect mTxtRect = new Rect();

    public BadgeDrawable(Context context){

        mWillDraw = false;

        Resources resources = context.getResources();

        mTextSize = resources.getDimension(R.dimen.badge_text_size);

        mBadgePaint = new Paint();
        mBadgePaint.setColor(resources.getColor(R.color.colorRed));
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(resources.getColor(android.R.color.white));
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        if(!mWillDraw){
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // With 48 by 48 bounds the radius is 12, so the drawn circle has radius 14.5 below 10 and
        // 16.5 otherwise, centered at x 40 and y 0; these coordinates are not offset by
        // bounds.left or bounds.top.
        float radius, padding;

        // Two-digit counts get a slightly larger circle.
        if(Integer.parseInt(mCount)<10){
            radius = Math.min(width, height) /4;
            padding = 2.5f;

        }else{
            radius = Math.min(width, height) / 4;
            padding = 4.5f;

        }

        // Position the badge in the top-right area of the icon.
        float centerX = width/1.2f;

        /*Positioning the circle*/
        float centerY = 0;

        // Draw badge circle.
        canvas.drawCircle(centerX, centerY, radius+padding, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);

        /*Positioning the Text within the circle*/
        float textBaselineY = 4;
        // Two-digit text moves one pixel left, while single-digit text keeps its x and has its
        // baseline lowered from 4 to 5.
        if(Integer.parseInt(mCount)>=10){
            centerX = centerX - 1;

        }
        else{
            textBaselineY = textBaselineY + 1;
        }

        // Draw badge count text inside the circle.
        canvas.drawText(mCount, centerX, textBaselineY, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // setAlpha and setColorFilter above ignore their arguments, and the drawable always
        // reports itself as opaque.
        return PixelFormat.OPAQUE;
    }

    /**
     * The text is stored even for a negative count, but only a count of zero or more enables
     * drawing and triggers invalidateSelf; a negative count leaves mWillDraw as it was.
     */
    public void setCount(int count){
        mCount = Integer.toString(count);

        if(count >=0){
            mWillDraw = true;
            invalidateSelf();
        }
    }
}
