/*
 * Renders roster rows in a draggable list. Each row shows the roster's title, the number of
 * entries in its item list, and a tick for the roster whose id matches the one stored in
 * preferences under "selected_roster_id". The "more" action view is registered so its clicks reach
 * the adapter's child-click listener.
 */
package cn.alrotor.flipcarddraw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.PrefsUtil;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.entity.Roster;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 名单列表适配器
 *
 * <p>使用 BaseItemDraggableAdapter 实现，支持：
 * <ul>
 *     <li>名单列表显示</li>
 *     <li>拖拽排序</li>
 *     <li>选中状态指示</li>
 * </ul>
 *
 */
public class RosterListAdapter extends BaseItemDraggableAdapter<Roster, BaseViewHolder> {

    /**
     * 构造函数
     *
     * @param layoutResId  列表项布局资源
     * @param list         名单数据列表
     */
    public RosterListAdapter(int layoutResId, List<Roster> list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Roster item) {
        if (helper == null) return;

        // 设置名单标题
        TextView tvRosterName = helper.getView(R.id.tv_roster_name);
        if (tvRosterName != null) {
            // A null item or null title shows an empty string.
            String title = (item != null && item.getTitle() != null) ? item.getTitle() : "";
            tvRosterName.setText(title);
        }

        // 设置选项数量
        TextView tvRosterCount = helper.getView(R.id.tv_roster_count);
        if (tvRosterCount != null) {
            int count = (item != null && item.getItemList() != null) ? item.getItemList().size() : 0;
            // A missing item or item list counts as 0. The count is formatted through the
            // text_total_record string resource.
            tvRosterCount.setText(mContext.getResources().getString(R.string.text_total_record, count));
        }

        // 设置选中状态指示
        ImageView ivSelected = helper.getView(R.id.iv_selected);
        if (ivSelected != null) {
            // The selection is read from preferences on every bind, so after it changes the rows
            // must be rebound to move the tick. A value of -1 means no roster is selected.
            long currentId = PrefsUtil.getLong2("selected_roster_id", -1L);
            boolean isSelected = (currentId != -1L && item != null && item.getId() == currentId);
            // INVISIBLE rather than GONE keeps the tick's space, so unselected rows keep the same
            // layout.
            ivSelected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        // 注册子控件点击事件
        helper.addOnClickListener(R.id.tv_action_more);
    }
}
