/*
 * Contact screen: the back button closes it, the info row hands off to ExternalAppUtils.launch,
 * and tapping the image copies a fixed phone number to the clipboard and echoes it in a toast.
 */
package cn.alrotor.flipcarddraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;

import app.misc.ClipboardUtils;
import misc.ExternalAppUtils;
import app.util.ToastUtil;

public class AboutUsActivity extends BaseActivity implements CommonTitleView.TitleBackClickListener, View.OnClickListener {
    @Override
    public void onTitleBackClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreate use this listener; any other id falls through
        // with no action.
        int id = v.getId();
        if (id == R.id.wechatInfo) {
            ExternalAppUtils.launch(this);
        } else if (id == R.id.wechatIv) {
            String phone = "00000000000";
            ClipboardUtils.copyToClipboard(phone);
            ToastUtil.showShortToast("手机号码(" + phone + ")已复制到剪贴板，到微信中添加好友");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        CommonTitleView titleView = findViewById(R.id.titleView);
        titleView.setOnCommonTitleBackClickListener(this);
        LinearLayout wechatInfo = findViewById(R.id.wechatInfo);
        wechatInfo.setOnClickListener(this);
        ImageView wechatImage = findViewById(R.id.wechatIv);
        wechatImage.setOnClickListener(this);
    }
}
