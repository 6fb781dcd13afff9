/*
 * Binds each HistoryBean to a row showing its title and URL, and answers date-grouping questions
 * through isItemHeader and getGroupName. mList refers to the same list passed to the base adapter,
 * so changes the activity makes to that list are seen here. Dates are stored as epoch-millisecond
 * strings and parsed with Long.parseLong.
 */
package jp.co.draratro.mc.browser.history;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.HistoryBean;
import jp.co.draratro.mc.browser.utils.DateUtil;

public class HistoryAdapter extends BaseQuickAdapter<HistoryBean, BaseViewHolder> {

    private List<HistoryBean> mList;

    public HistoryAdapter(int historyListviewLayout, List<HistoryBean> data) {
        super(historyListviewLayout, data);
        mList = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HistoryBean historyBean) {
        baseViewHolder.setText(R.id.tv_history_title, historyBean.getTitle());
        baseViewHolder.setText(R.id.tv_history_url, historyBean.getUrl());
    }

    /**
     * Position 0 always starts a group. Any other row starts one when its DateUtil date string
     * differs from the previous row's, so the second of two visits on the same day returns false.
     * This works only if the list is sorted by date.
     */
    public boolean isItemHeader(int position) {
        if (position == 0) {
            return true;
        }
        String previous = DateUtil.timeToDateStr(Long.parseLong(mList.get(position - 1).getDateHistory()));
        String current = DateUtil.timeToDateStr(Long.parseLong(mList.get(position).getDateHistory()));
        return !previous.equals(current);
    }

    public String getGroupName(int position) {
        // Returns null when the list is empty; otherwise it returns DateUtil.friendDate for that
        // row's time.
        return mList.size() > 0 ? DateUtil.friendDate(Long.parseLong(mList.get(position).getDateHistory())) : null;
    }
}
