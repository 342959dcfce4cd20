/*
 * Displays the help text and hosts showPage, which turns any BaseActivity into a titled text page;
 * the payment-success, policy and debug screens use it too. showPage replaces the activity's whole
 * content view, so views of activity_text_page can be looked up only after it has run.
 */
package cn.alrotor.flipcarddraw.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;

/**
 * 使用帮助
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(this, "使用帮助", R.string.help_content);
    }

    /**
     * 标题栏加一页文字，返回键关闭页面
     */
    public static void showPage(BaseActivity activity, String title, int textRes) {
        activity.setContentView(R.layout.activity_text_page);
        CommonTitleView titleView = activity.findViewById(R.id.titleView);
        titleView.setTvTitle(title);
        titleView.setOnCommonTitleBackClickListener(activity::finish);
        TextView content = activity.findViewById(R.id.tv_content);
        content.setText(textRes);
    }
}
