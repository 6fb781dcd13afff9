/*
 * Shows home shortcuts as a draggable grid of icons and titles, with an edit mode that reveals an
 * edit image on each item. When a bookmark has no usable stored icon, convert renders one from its
 * title and shows it. It also posts the icon to a main-looper Handler, whose handleMessage saves
 * it through BookmarkHandler.updateIcon. Starting a drag turns edit mode on and records the start
 * position. When the drag ends at a different position, the adapter's current list order is
 * written as shortcut indices.
 */
package jp.co.draratro.mc.browser.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.gaw.GAWManager;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.Log;

public class HomeShortcutRecyclerAdapter extends BaseQuickAdapter<BookmarkBean, BaseViewHolder>
        implements DraggableModule, Handler.Callback {

    /**
     * Toggled only by switchEditMode; convert reads it to show or hide each item's edit image.
     */
    private boolean isInEditMode = false;
    private static final int DISTANCE_NOT_MOVING = 5;
    private static final String TAG = "HomeShortcutRecyclerAda";
    private static final String KEY_GAW_BASE64 = "GAW";
    private static final String KEY_BOOKMARK_ID = "BOOKMARK_ID";
    private static final int MSG_SAVE_GAW = 4001;

    /**
     * Uses the main looper with this adapter as the callback, so saves queued from convert run
     * later in handleMessage rather than during the bind.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * -1 means no drag start is recorded; onItemDragStart sets it and onItemDragEnd resets it on
     * its early exits.
     */
    private int mDragStartIndex = -1;

    public HomeShortcutRecyclerAdapter(List<BookmarkBean> data) {
        super(R.layout.ri_home_widget, data);
    }

    /**
     * The rendered bitmap is encoded back to Base64 and queued with the bookmark id. The bind
     * shows it at once while the database write waits for handleMessage.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final BookmarkBean item) {
        Log.d(TAG, "convert: " + item.getTitle());
        Bitmap bitmap = CommonUtils.base64ToBitmap(item.getIcon());
        if (bitmap == null) { // no stored icon: render one and save it
            bitmap = GAWManager.getInstance().renderGawPhoto(item.getTitle());
            Message message = new Message();
            message.what = MSG_SAVE_GAW;
            Bundle data = new Bundle();
            data.putLong(KEY_BOOKMARK_ID, item.getId());
            data.putString(KEY_GAW_BASE64, CommonUtils.bitmapToBase64(bitmap));
            message.obj = data;
            mHandler.sendMessage(message);
        }
        holder.setImageBitmap(R.id.img_home_shortcut, bitmap);
        // The edit image is gone whenever edit mode is off.
        holder.setGone(R.id.img_home_shortcut_edit, !isInEditMode);
        holder.setText(R.id.tv_shortcut_title, item.getTitle());
    }


    /**
     * notifyDataSetChanged rebinds every item so each convert sees the new flag; dragging is
     * switched back on once the rebind has been requested.
     */
    public void switchEditMode() {
        isInEditMode = !isInEditMode;
        // disable dragging while the items are rebound
        getDraggableModule().setDragEnabled(false);
        getDraggableModule().setDragOnLongPressEnabled(false);
        notifyDataSetChanged();
        getDraggableModule().setDragEnabled(true);
        getDraggableModule().setDragOnLongPressEnabled(true);

    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    /**
     * Builds the draggable module with dragging and long-press dragging on, and attaches the
     * listener that saves the new order when a drag ends.
     */
    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        BaseDraggableModule draggableModule = new ShortCutDraggableModule(baseQuickAdapter);
        draggableModule.setDragEnabled(true);
        draggableModule.setDragOnLongPressEnabled(true);

        draggableModule.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                Log.d(TAG, "onItemDragStart: " + position);
                int[] locations = new int[2];
                viewHolder.itemView.getLocationOnScreen(locations);
                mDragStartIndex = position;
                Log.d(TAG, "onItemDragStart: " + Arrays.toString(locations));
                // The check matters because switchEditMode toggles the flag; without it, dragging
                // while already in edit mode would turn edit mode off.
                if (!isInEditMode) {
                    switchEditMode();
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                Log.d(TAG, "onItemDragMoving: " + from + "," + to);

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                Log.d(TAG, "onItemDragEnd: " + position + " , " + mDragStartIndex);
                // Nothing is written when no start was recorded, when the item is dropped where it
                // started (start 2, end 2), or when the position is negative.
                if (mDragStartIndex == -1 || mDragStartIndex == position || position < 0) {
                    mDragStartIndex = -1;
                    return;
                }
                // update database
                List<BookmarkBean> bookmarkBeans = getData();
                // getData already holds the dragged order, so each bean's list position becomes
                // its new stored index.
                BookmarkHandler.getInstance().updateShortCutIndex(bookmarkBeans);
            }
        });
        return draggableModule;
    }

    /**
     * result stays false for every message, including MSG_SAVE_GAW.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "handleMessage: " + msg);
        boolean result = false;
        switch (msg.what) {
            case MSG_SAVE_GAW: {
                Bundle data = (Bundle) msg.obj;
                String gawBase64 = data.getString(KEY_GAW_BASE64);
                long bookmarkID = data.getLong(KEY_BOOKMARK_ID);
                // Empty or missing icon strings and negative ids are skipped, so no update is
                // issued for them.
                if (gawBase64 != null && !gawBase64.isEmpty() && bookmarkID >= 0) {
                    BookmarkHandler.getInstance().updateIcon(bookmarkID, gawBase64);
                }
            }
            break;
            default:
                break;
        }
        return result;
    }
}
