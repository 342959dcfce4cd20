/*
 * Binds draw records into list rows, marking the search words found in the name, date, result and
 * remark text. setKeyword splits the query into lowercase words, and convert uses them the next
 * time the rows are bound. Every full bind clears the row first. A "payload_favorite" update only
 * changes the favourite icon. In selection mode each row shows a selected or unselected icon,
 * based on the record's own flag.
 */
package cn.alrotor.flipcarddraw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.alrotor.app.libcommon.BaseApplication;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.entity.Record;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RecordAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {

    /**
     * Both icons are loaded once, using the application context, and shared by every row.
     */
    private final Drawable selectedIcon;
    private final Drawable unselectedIcon;

    /**
     * 是否为多选状态
     */
    private boolean selectionMode;

    private String keyword = "";
    /**
     * The search words that highlightKeywords looks for, already lowercased; an empty array turns
     * highlighting off.
     */
    private String[] keywords = new String[0];

    public RecordAdapter(int layoutResId, List<Record> data) {
        super(layoutResId, data);

        // 选中和未选中的图标
        Context context = BaseApplication.getInstance();
        selectedIcon = ContextCompat.getDrawable(context, R.mipmap.icon_selected);
        unselectedIcon = ContextCompat.getDrawable(context, R.mipmap.icon_unselected);
    }

    /**
     * Finds each word in a lowercased copy of the text and places a yellow background span and a
     * dark text span over each match. The spans go on the original text, so its letter case is
     * kept.
     */
    private CharSequence highlightKeywords(String source) {
        if (TextUtils.isEmpty(source) || keywords.length == 0) {
            // Empty text, or no search words, returns the text unchanged as a plain string.
            return source;
        }
        SpannableString spannable = new SpannableString(source);
        String lower = source.toLowerCase();
        for (String k : keywords) {
            if (TextUtils.isEmpty(k)) continue;
            int start = 0;
            while (true) {
                int idx = lower.indexOf(k, start);
                if (idx == -1) break;
                int end = idx + k.length();
                spannable.setSpan(new BackgroundColorSpan(0xFFFFEB3B), idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(0xFF333333), idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts after the end of the match, so matches never overlap.
                // Example: "ab" in "abab" marks 0–2 and 2–4.
                start = end;
            }
        }
        return spannable;
    }

    private void setHighlightedText(BaseViewHolder holder, int viewId, String original) {
        TextView tv = holder.getView(viewId);
        if (tv != null) {
            tv.setText(highlightKeywords(original));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Record item) {
        // Every field is cleared and the remark and icons are hidden first, so a row reused from
        // another record keeps nothing from it.
        if (helper != null) {
            // 清空
            helper.setText(R.id.item_record_name_list_tv_name, "");
            helper.setText(R.id.item_record_tv_card_amount, "");
            helper.setText(R.id.item_record_tv_remaining_amount, "");
            helper.setText(R.id.item_record_tv_date, "");
            helper.setText(R.id.item_record_tv_result, "");
            helper.setText(R.id.item_record_tv_primary_key, "");
            helper.setText(R.id.item_record_tv_remark_data, "");

            // 隐藏备注区域
            helper.getView(R.id.item_record_ll_remarks).setVisibility(View.GONE);

            ImageView imageView = helper.getView(R.id.item_record_iv_selector);
            if (imageView != null) {
                imageView.setImageDrawable(unselectedIcon);
                imageView.setVisibility(View.GONE);
            }

            // 收藏标识图标
            ImageView favoriteIcon = helper.getView(R.id.item_record_iv_bean);
            if (favoriteIcon != null) {
                favoriteIcon.setVisibility(View.GONE);
            }

            if (item != null) {
                // 显示数据
                if (StringUtils.isNotBlank(item.getNameListLabel())) {
                    setHighlightedText(helper, R.id.item_record_name_list_tv_name, item.getNameListLabel().trim());
                } else {
                    // A blank list label is shown as a one-based default name and is not
                    // highlighted.
                    helper.setText(R.id.item_record_name_list_tv_name, "名单" + String.valueOf(item.getNameListIndex() + 1));
                }
                helper.setText(R.id.item_record_tv_card_amount, String.valueOf(item.getTotalAmount()));
                helper.setText(R.id.item_record_tv_remaining_amount, String.valueOf(item.getRemainingAmount()));
                setHighlightedText(helper, R.id.item_record_tv_date, item.getDate() == null ? "" : item.getDate().trim());
                // The record id is written into a view in the row.
                helper.setText(R.id.item_record_tv_primary_key, String.valueOf(item.getId()));
                // The remark area is shown only when the remark is not empty; it was hidden in the
                // reset above.
                if (StringUtils.isNotEmpty(item.getRemark())) {
                    setHighlightedText(helper, R.id.item_record_tv_remark_data, item.getRemark());
                    helper.getView(R.id.item_record_ll_remarks).setVisibility(View.VISIBLE);
                }

                // The selection icons are shown only in selection mode; otherwise the reset above
                // leaves them hidden.
                if (selectionMode) {
                    if (item.isSelected()) {
                        imageView.setImageDrawable(selectedIcon);
                    } else {
                        imageView.setImageDrawable(unselectedIcon);
                    }

                    imageView.setVisibility(View.VISIBLE);
                }

                setHighlightedText(helper, R.id.item_record_tv_result, item.getThisTimeGeneratedSingleName() == null ? "" : item.getThisTimeGeneratedSingleName().trim());

                // 显示收藏标识
                if (favoriteIcon != null && item.isFavorite()) {
                    favoriteIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 局部载荷刷新
     */
    @Override
    protected void convertPayloads(@NonNull BaseViewHolder helper, Record item, @NonNull List<Object> payloads) {
        // payloads 为空直接完整绑定
        if (payloads.isEmpty()) {
            convert(helper, item);
            return;
        }
        for (Object p : payloads) {
            if ("payload_favorite".equals(p)) {
                ImageView favoriteIcon = helper.getView(R.id.item_record_iv_bean);
                if (favoriteIcon != null && item != null) {
                    favoriteIcon.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * 通知收藏变化（外部方法）
     */
    public void notifyFavoriteChanged(int adapterPosition) {
        // 考虑 Header：使用 getHeaderLayoutCount
        int position = adapterPosition + getHeaderLayoutCount();
        notifyItemChanged(position, "payload_favorite");
    }

    /**
     * 是否为多选模式
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setKeyword(String keyword) {
        // A null keyword becomes empty. Otherwise the keyword is split on runs of whitespace, and
        // each part is trimmed and lowercased. Example: "  Foo  bar " gives ["foo", "bar"], and a
        // keyword of only spaces gives an empty array.
        this.keyword = keyword == null ? "" : keyword;
        if (TextUtils.isEmpty(this.keyword)) {
            keywords = new String[0];
        } else {
            String[] parts = this.keyword.trim().split("\\s+");
            List<String> list = new ArrayList<>();
            for (String p : parts) {
                if (p != null && !p.trim().isEmpty()) list.add(p.trim().toLowerCase());
            }
            keywords = list.toArray(new String[0]);
        }
    }
}
