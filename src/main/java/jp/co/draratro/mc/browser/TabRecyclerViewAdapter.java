/*
 * Renders the tab switcher list from the tabs held by the WvManager singleton, as one row per tab
 * followed by a single trailing row for adding a tab. getItemCount and getItemViewType both read
 * the same tab count, so positions below it are tab rows and the last position is the add row.
 * Each tab row shows its current history item's title or URL and its favicon or a tinted home
 * icon, and the current tab is drawn in blue. Row clicks, close buttons and the add row all report
 * to one OnClickListener with the clicked view and the position, so the listener tells them apart
 * by the view it gets.
 */
package jp.co.draratro.mc.browser;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.draratro.mc.browser.bean.BrowserWebBackForwardList;
import jp.co.draratro.mc.browser.bean.BrowserWebHistoryItem;
import jp.co.draratro.mc.browser.utils.Log;

public class TabRecyclerViewAdapter extends RecyclerView.Adapter<TabRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "TabRecyclerViewAdapter";
    private static final int VIEW_TYPE_TABS = 1001;
    private static final int VIEW_TYPE_NEW_TAB = 1002;
    private OnClickListener mListener;

    public TabRecyclerViewAdapter(OnClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TABS) {
            return new TabsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_tabs,
                    parent, false));
        }
        return new NewTabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_new_tabs,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder.getItemViewType() == VIEW_TYPE_TABS) {
            // Only positions below the tab count get this view type, so the index is always in
            // range here and getTabAtIndex returns that exact tab.
            BrowserWebBackForwardList tab = WvManager.getInstance().getTabAtIndex(position);
            BrowserWebHistoryItem item = (BrowserWebHistoryItem) tab.getCurrentItem();
            Log.d(TAG, "onBindViewHolder: [" + position + "," + item + "]" + item.getUrl() + "\r\n" +
                    item.getTitle());
            // The two internal pages get fixed localized titles instead of whatever title their
            // history item carries.
            if (item.getUrl().equals("browser://home")) {
                ((TabsViewHolder) holder).mTvTitle.setText(R.string.home_page);
            } else if (item.getUrl().equals("browser://bookmark")) {
                ((TabsViewHolder) holder).mTvTitle.setText(R.string.bookmark);
            } else {
                String title = item.getTitle();
                // A null or empty title falls back to the URL, so a page that has no title yet
                // still shows its address.
                if (title != null && !title.isEmpty()) {
                    ((TabsViewHolder) holder).mTvTitle.setText(title);
                } else {
                    ((TabsViewHolder) holder).mTvTitle.setText(item.getUrl());
                }
            }

            // The home page always uses the bundled icon, even if a favicon was recorded for it.
            if (item.getFavicon() != null && !item.getUrl().equals("browser://home")) {
                ((TabsViewHolder) holder).updateFavicon(item.getFavicon());
            } else {
                // The tint is set after updateFavicon because updateFavicon clears the tint
                // whenever it installs a different bitmap.
                Bitmap bitmap = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(),
                        R.mipmap.homepage_icon);
                ((TabsViewHolder) holder).updateFavicon(bitmap);
                ((TabsViewHolder) holder).mImgIcon.setImageTintList(ColorStateList.valueOf(holder.itemView.getContext()
                        .getColor(R.color.icon_color)));
                ((TabsViewHolder) holder).mImgIcon.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }

            // The gray branch matters for recycled holders: without it, a row once bound as the
            // current tab would stay blue.
            if (WvManager.getInstance().getCurrentPosition() == position) {
                ((TabsViewHolder) holder).mTvTitle.setTextColor(holder.itemView.getContext().getColor(R.color.blue));
                // Only the bundled icon of the internal pages turns blue; a real favicon keeps its
                // own colors.
                if (item.getUrl().equals("browser://home") || item.getUrl().equals("browser://bookmark")) {
                    ((TabsViewHolder) holder).mImgIcon.setImageTintList(ColorStateList.valueOf(holder.itemView.getContext()
                            .getColor(R.color.blue)));
                }
            } else {
                ((TabsViewHolder) holder).mTvTitle.setTextColor(holder.itemView.getContext().getColor(R.color.gray));
            }
            // Each listener captures the position given to this bind, which is why the lint
            // warning on the position parameter is suppressed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row click passes the title view rather than the row, which lets the
                    // listener tell it apart from the close button.
                    mListener.onItemClicked(((TabsViewHolder) holder).mTvTitle, position);
                }
            });

            ((TabsViewHolder) holder).mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClicked(view, position);
                }
            });
        } else {
            ((NewTabViewHolder) holder).mBtnNewTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClicked(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the add row, so with no tabs the list still shows that one row.
        return WvManager.getInstance().getTabSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < WvManager.getInstance().getTabSize()) {
            return VIEW_TYPE_TABS;
        }
        return VIEW_TYPE_NEW_TAB;
    }

    /**
     * A shared base type lets the adapter be typed over both row kinds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class TabsViewHolder extends ViewHolder {
        ImageView mImgIcon;
        TextView mTvTitle;
        ImageButton mBtnClose;
        Bitmap mBmIcon;

        public TabsViewHolder(@NonNull View itemView) {
            super(itemView);
            mImgIcon = itemView.findViewById(R.id.img_ri_tabs_icon);
            mTvTitle = itemView.findViewById(R.id.tv_ri_tabs_title);
            mBtnClose = itemView.findViewById(R.id.btn_ri_tabs_close);
        }

        public void updateFavicon(Bitmap bm) {
            // This is a reference comparison, so rebinding the same Bitmap object skips the
            // redraw, while a new Bitmap with the same pixels still redraws.
            if (mBmIcon != bm) {
                Log.d(TAG, "updateFavicon new favicon: " + getLayoutPosition());
                mBmIcon = bm;
                // Clearing the tint keeps a tint left over from the home icon on a recycled holder
                // from recoloring a real favicon.
                mImgIcon.setImageTintList(null);
                mImgIcon.setImageBitmap(bm);
            } else {
                Log.d(TAG, "updateFavicon same favicon: " + getLayoutPosition());
            }
        }
    }

    public class NewTabViewHolder extends ViewHolder {
        LinearLayout mBtnNewTab;

        public NewTabViewHolder(@NonNull View itemView) {
            super(itemView);
            mBtnNewTab = itemView.findViewById(R.id.btn_ri_tab_add);
        }
    }

    /**
     * The same callback serves row, close and add clicks; the view argument is the title, the
     * close button or the add layout.
     */
    public interface OnClickListener {
        void onItemClicked(View v, int position);
    }
}
