/*
 * Renders letter-tile avatar bitmaps for names. The first time a name is seen it gets a random
 * opaque color, which is kept in mStoreColor so later renders of the same name reuse it. A
 * LetterTileDrawable is set up with the name's uppercased first letter and that color, then
 * rasterized at the attendee photo size read from dimension resources. The lazily created
 * singleton holds the App instance as its context.
 */
package jp.co.draratro.mc.browser.gaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.utils.Log;

public class GAWManager {

    private static final String TAG = "GAWManager";
    private static GAWManager INSTANCE = null;
    private final Map<String, Integer> mStoreColor = new HashMap<>();
    private final int mAttendeePhotoWidth;
    private final int mAttendeePhotoHeight;
    private final Context mContext;

    GAWManager(Context context) {
        mContext = context;
        mAttendeePhotoWidth = mContext.getResources().getDimensionPixelSize(R.dimen.attendee_gaw_width);
        mAttendeePhotoHeight = mContext.getResources().getDimensionPixelSize(R.dimen.attendee_gaw_height);
    }

    public static GAWManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GAWManager(App.getInstance());
        }
        return INSTANCE;
    }

    /**
     * A BitmapDrawable returns its own bitmap directly. Any other drawable is drawn into a new
     * ARGB_8888 bitmap of the attendee dimensions, with its bounds stretched to fill it.
     */
    private Bitmap drawableToBitmap(Drawable drawable, Context context) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(mAttendeePhotoWidth, mAttendeePhotoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public Bitmap renderGawPhoto(String name) {
        if (!mStoreColor.containsKey(name)) {
            // Math.random() * 0xFFFFFF gives an RGB value from 0 to 0xFFFFFE. OR-ing with
            // 0xFF000000 sets alpha to fully opaque, so 0x3A7F00 becomes 0xFF3A7F00.
            mStoreColor.put(name, (((int) (Math.random() * 0xFFFFFF)) | 0xFF000000));
        }
        LetterTileDrawable ltd = new LetterTileDrawable(mContext);
        // name.charAt(0) means an empty name throws StringIndexOutOfBoundsException.
        ltd.setLetter(Character.toUpperCase(name.charAt(0)));
        ltd.setColor(mStoreColor.get(name));
        Bitmap bitmap = drawableToBitmap(ltd, mContext);
        Log.d(TAG, "renderGawPhoto: " + bitmap);
        return bitmap;
    }
}
