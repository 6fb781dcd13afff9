/*
 * Paints a filled rectangle over the drawable's bounds in one colour, then draws a single white
 * letter centred on it at half the height of the bounds. setLetter, setColor and setAlpha each
 * store a value and call invalidateSelf so the host redraws. draw uses the one shared mPaint for
 * both the fill and the text, so it sets colour and alpha again before each of them.
 */
package jp.co.draratro.mc.browser.gaw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import jp.co.draratro.mc.browser.R;

/**
 * A tile of one colour with a letter centred on it, used as the icon of a shortcut that has none.
 */
public class LetterTileDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private int mColor;
    private int mAlpha = 255;
    private char mLetter;

    public LetterTileDrawable(Context context) {
        // This resource colour is used until setColor replaces it.
        mColor = context.getColor(R.color.letter_tile_default_color);
        // With centre alignment, the x passed to drawText is the middle of the glyph, so
        // exactCenterX of the bounds centres it across the tile.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetter(char letter) {
        mLetter = letter;
        invalidateSelf();
    }

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        canvas.drawRect(bounds, mPaint);
        String letter = String.valueOf(mLetter);
        mPaint.setColor(Color.WHITE);
        // Paint.setColor also sets alpha, white's being 255, so the alpha must be applied again
        // after it.
        mPaint.setAlpha(mAlpha);
        // For example, bounds 96 px tall give 48 px text.
        mPaint.setTextSize(bounds.height() / 2f);
        mPaint.getTextBounds(letter, 0, 1, mTextBounds);
        // The glyph sits above the baseline, so its bounds' centre y is negative. Subtracting it
        // puts the glyph's middle on the tile's middle. For example, a centre of 48 and glyph
        // bounds from -34 to 0 give a centre of -17 and a baseline at 65.
        canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - mTextBounds.exactCenterY(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
