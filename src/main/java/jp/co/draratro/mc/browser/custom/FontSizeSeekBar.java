/*
 * Seek bar with five steps that draws its own track, tick marks and a letter label above each
 * tick. The labels grow with the text scale they stand for. Progress is an index into the scale
 * table. getRawTextSize turns a step into its scale and getTextSize turns a scale into a size.
 * onMeasure adds space for the labels, which onDraw paints above the bar. Pixel sizes are
 * converted from dp once, in init.
 */
package jp.co.draratro.mc.browser.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import jp.co.draratro.mc.browser.R;

public class FontSizeSeekBar extends AppCompatSeekBar {

    /**
     * Labels for the five steps. Blank entries draw nothing, and the middle one is the "normal
     * size" string.
     */
    private final String[] mTickMarkTitles = new String[]{"A", "", getResources().getString(R.string.text_size_normal), "", "A"};
    /**
     * Scale factor for each step; its index equals the seek bar progress.
     */
    private final float[] mTextSize = new float[]{0.5f, 0.75f, 1f, 1.5f, 2f};
    private final Paint mTickMarkTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts in dp and is converted to pixels in init, like the offset and line height below.
     */
    private float mTickMarkTitleTextSize = 18;
    private float mOffsetY = 70;
    private int mLineHeight = 6;
    private final Rect mRect = new Rect();


    public FontSizeSeekBar(Context context) {
        this(context, null);
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTickMarkTitleTextSize = getSize(mTickMarkTitleTextSize);
        mOffsetY = getSize(mOffsetY);
        mLineHeight = getSize(mLineHeight);
        mTickMarkTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTickMarkTitlePaint.setColor(ContextCompat.getColor(getContext(), R.color.font_size_bar_color));
        // One step per available text size
        setMax(mTextSize.length - 1);
        setProgress(2);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int tickCount = getMax();
        final int w = getWidth();
        final int h = getHeight() / 2;
        mRect.left = getPaddingLeft();
        mRect.right = w - getPaddingRight();
        // Track is a 1.5dp-tall bar starting 1dp above the vertical centre, across the padded
        // width.
        mRect.top = h - getSize(1f);
        mRect.bottom = mRect.top + getSize(1.5f);
        int availableWidth = mRect.width();
        canvas.drawRect(mRect, mTickMarkTitlePaint);

        for (int i = 0; i <= tickCount; i++) {
            // Ticks are spread evenly across the track. For example, with an available width of
            // 400 and a max of 4, the ticks sit at 0, 100, 200, 300 and 400 past the left padding.
            int offset = getPaddingLeft() + i * availableWidth / tickCount;
            mRect.top = h - mLineHeight / 2;
            mRect.bottom = h + mLineHeight / 2;
            mRect.left = offset;
            mRect.right = offset + getSize(1.5f);
            canvas.drawRect(mRect, mTickMarkTitlePaint);
            final String tickTitle = mTickMarkTitles[i % mTickMarkTitles.length];
            // getTextBounds overwrites mRect; this is harmless because the next iteration resets
            // all four sides.
            mTickMarkTitlePaint.getTextBounds(tickTitle, 0, tickTitle.length(), mRect);
            mTickMarkTitlePaint.setTextSize( mTextSize[i] * mTickMarkTitleTextSize);
            // Every label uses the same baseline, the height of the largest label, so the labels
            // line up at the bottom while their sizes differ.
            canvas.drawText(tickTitle, offset, mTextSize[mTextSize.length - 1] * mTickMarkTitleTextSize, mTickMarkTitlePaint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int width = getMeasuredWidth();
        // Adds room above the bar for the largest label plus the fixed offset.
        final int height = (int) (getMeasuredHeight() + getSize(mTextSize[mTextSize.length - 1]) + mOffsetY);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, widthMode),
                MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    /**
     * Converts dp to pixels and drops any fraction.
     */
    protected int getSize(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }


    public float getRawTextSize(int progress) {
        // The modulo wraps an out-of-range progress back into the table, e.g. 6 maps to index 1
        // (0.75).
        return mTextSize[progress % mTextSize.length];
    }

    public float getTextSize(float scale) {
        // Scales the 18 base size, e.g. 1.5 gives 27.
        return scale * 18;
    }
}
