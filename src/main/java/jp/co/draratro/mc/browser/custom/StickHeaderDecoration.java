/*
 * Draws group headers and 1px dividers for a RecyclerView whose adapter is a HistoryAdapter, and
 * pins the current group's header at the top while scrolling. getItemOffsets reserves the gap
 * above each item: header height for the first item of a group, 1px otherwise. onDraw paints
 * headers and dividers into those gaps beneath the items. onDrawOver paints the pinned header over
 * everything. The three methods agree only through adapter.isItemHeader and getGroupName. With any
 * other adapter nothing is drawn and no space is reserved.
 */
package jp.co.draratro.mc.browser.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.history.HistoryAdapter;

/**
 * 实现分组标题效果
 */
public class StickHeaderDecoration extends RecyclerView.ItemDecoration {
    private int mItemHeaderHeight;
    private Paint mItemHeaderPaint;
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Rect mTextRect;
    private int mTextPaddingLeft;

    public StickHeaderDecoration(Context context) {
        // Header height and text padding are converted to pixels once here; at density 3 the 46dp
        // header becomes 138px.
        mItemHeaderHeight = dp2px(context, 46);
        mTextPaddingLeft = dp2px(context, 6);
        mTextRect = new Rect();

        mItemHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemHeaderPaint.setColor(context.getColor(R.color.history_date_header_color));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is set in raw pixels, so it is not scaled by density like the header
        // height.
        mTextPaint.setTextSize(46f);
        mTextPaint.setColor(context.getColor(R.color.bar_title_color));

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(context.getColor(R.color.history_recycler_line_color));

    }

    //绘制标题区域
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() instanceof HistoryAdapter) {
            HistoryAdapter adapter = (HistoryAdapter) parent.getAdapter();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                //标题区域可见
                View child = parent.getChildAt(i);
                int position = parent.getChildLayoutPosition(child);
                // Children without a group name or without a layout position (for example while
                // being removed) get no decoration.
                if (adapter.getGroupName(position) == null || position < 0) {
                    continue;
                }
                //是否是分区的第一项
                boolean isFirst = adapter.isItemHeader(position);
                //标题left
                int left = parent.getPaddingLeft();
                //标题right
                int right = parent.getWidth() - parent.getPaddingRight();
                // The header rectangle fills exactly the gap getItemOffsets reserved above the
                // child. The text baseline is the gap's top plus half its height plus half the
                // text height, which centres the text vertically. For example, with child top 200
                // and header 138, the gap spans 62 to 200, and the baseline is 62 + 69 +
                // textHeight/2. Other items get a 1px divider in their 1px gap.
                if (isFirst) {
                    //绘制分组标题的矩形
                    canvas.drawRect(left, child.getTop() - mItemHeaderHeight, right, child.getTop(), mItemHeaderPaint);
                    //获取画分组名字的画笔属性参数
                    mTextPaint.getTextBounds(adapter.getGroupName(position), 0, adapter.getGroupName(position).length(), mTextRect);
                    //绘制分组名字
                    canvas.drawText(adapter.getGroupName(position), left + mTextPaddingLeft, child.getTop() - mItemHeaderHeight + mItemHeaderHeight / 2 + (mTextRect.height() / 2), mTextPaint);
                } else {
                    //绘制分割线
                    canvas.drawRect(left, child.getTop() - 1, right, child.getTop(), mLinePaint);
                }
            }

        }
    }

    //绘制吸顶显示的程序
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() instanceof HistoryAdapter) {
            HistoryAdapter adapter = (HistoryAdapter) parent.getAdapter();
            //找到第1个可见item
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // A negative position (empty list or no layout yet) means there is nothing to pin.
            if (firstPosition < 0) {
                return;
            }
            // While the data changes, until the next layout, the position may have no view holder.
            RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(firstPosition);
            if (holder == null) {
                return;
            }
            View child = holder.itemView;
            // 是否是分区的第一项
            boolean isFirst = adapter.isItemHeader(firstPosition);
            // Items outside any group get no pinned header.
            if (adapter.getGroupName(firstPosition) == null) {
                return;
            }
            // Every pinned coordinate is shifted down by the top padding so the header sits inside
            // the padded area.
            int paddingTop = parent.getPaddingTop();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            if (isFirst) {
                // When the first visible item starts a group, the pinned header shrinks with that
                // item as it leaves the screen. With header 138, child top 50 and bottom 100,
                // bottom is 100. The rectangle then runs from -88 to 100 (plus padding), and the
                // text rises by 138 - 100 = 38px. Otherwise the full 138px header is drawn fixed
                // at the top.
                int bottom = Math.min(mItemHeaderHeight, child.getBottom());
                //绘制分组标题的矩形
                canvas.drawRect(left, child.getTop() + paddingTop - mItemHeaderHeight, right, bottom + paddingTop, mItemHeaderPaint);
                //获取画分组名字的画笔属性参数
                mTextPaint.getTextBounds(adapter.getGroupName(firstPosition), 0, adapter.getGroupName(firstPosition).length(), mTextRect);
                //绘制分组名字
                canvas.drawText(adapter.getGroupName(firstPosition), left + mTextPaddingLeft, paddingTop + mItemHeaderHeight / 2 + mTextRect.height() / 2 - (mItemHeaderHeight - bottom), mTextPaint);
            } else {
                //绘制分组标题的矩形
                canvas.drawRect(left, paddingTop, right, mItemHeaderHeight + paddingTop, mItemHeaderPaint);
                //获取画分组名字的画笔属性参数
                mTextPaint.getTextBounds(adapter.getGroupName(firstPosition), 0, adapter.getGroupName(firstPosition).length(), mTextRect);
                //绘制分组名字
                canvas.drawText(adapter.getGroupName(firstPosition), left + mTextPaddingLeft, paddingTop + mItemHeaderHeight / 2 + mTextRect.height() / 2, mTextPaint);
            }
            canvas.save();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() instanceof HistoryAdapter) {
            HistoryAdapter adapter = (HistoryAdapter) parent.getAdapter();
            int position = parent.getChildLayoutPosition(view);
            boolean isFirst = adapter.isItemHeader(position);
            // Must match onDraw: the header gap for a group's first item and the 1px divider gap
            // for all others.
            if (isFirst) {
                outRect.top = mItemHeaderHeight;
            } else {//分割线高度为1px
                outRect.top = 1;
            }
        }
    }

    private int dp2px(Context context, float value) {
        //获取设备密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 6dp at density 2.625 gives
        // 15.75 + 0.5 = 16.25, so 16px.
        return (int) (value * scale + 0.5f);
    }
}
