/*
 * Extends the quick-adapter draggable module by replacing the base module's touch callback and
 * ItemTouchHelper with its own. The new callback's move hooks only log before deferring to
 * DragAndSwipeCallback, so drag behaviour stays that of the base class.
 */
package jp.co.draratro.mc.browser.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback;
import com.chad.library.adapter.base.module.BaseDraggableModule;

import jp.co.draratro.mc.browser.utils.Log;

public class ShortCutDraggableModule extends BaseDraggableModule {
    private static final String TAG = "ShortCutDraggableModule";

    public ShortCutDraggableModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        super(baseQuickAdapter);
        Log.d(TAG, "ShortCurDraggableModule: " + itemTouchHelper);
        Log.d(TAG, "ShortCurDraggableModule: " + itemTouchHelperCallback);
        // The callback is replaced first, so the helper built afterwards wraps this callback
        // rather than the one the base constructor made.
        itemTouchHelperCallback = new DragAndSwipeCallback(this) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                Log.d(TAG, "onMove: ");
                // The value from the base class decides whether the dragged item may move onto the
                // target.
                return super.onMove(recyclerView, source, target);
            }

            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                Log.d(TAG, "onMoved: " + x + "," + y);
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

        };
        // Overwrites the base helper logged above; callers that read itemTouchHelper get this one.
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        Log.d(TAG, "ShortCurDraggableModule: " + itemTouchHelper);
        Log.d(TAG, "ShortCurDraggableModule: " + itemTouchHelperCallback);
    }
}
