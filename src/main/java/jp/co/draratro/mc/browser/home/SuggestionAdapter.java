/*
 * Binds suggestion beans to rows of the ri_suggestion layout. Each row gets an icon picked from
 * the bean's type and shows the suggestion text. Types 0, 1 and 2 are the same codes the query
 * handler uses for bookmark, history and network rows.
 */
package jp.co.draratro.mc.browser.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;
import jp.co.draratro.mc.browser.utils.Log;

public class SuggestionAdapter extends BaseQuickAdapter<SuggestionDetailBean, BaseViewHolder> {
    private static final String TAG = "SuggestionAdapter";

    public SuggestionAdapter(List<SuggestionDetailBean> data) {
        super(R.layout.ri_suggestion, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SuggestionDetailBean item) {
        Log.d(TAG, "convert: " + item);
        // 0: bookmark, 1: history, 2: network suggestion
        switch (item.getType()) {
            case 0:
                holder.setImageResource(R.id.img_suggestion_type, R.mipmap.bookmark);
                break;
            case 1:
                holder.setImageResource(R.id.img_suggestion_type, R.mipmap.history);
                break;
            case 2:
                holder.setImageResource(R.id.img_suggestion_type, R.mipmap.search);
                break;
            // A type outside 0 to 2 sets no icon, so the row keeps whatever image its view already
            // holds.
            default:
                break;
        }
        holder.setText(R.id.tv_suggestion, item.getSuggestionText());
    }
}
