/*
 * Shows the user agreement page: after the base activity's onCreate, HelpActivity.showPage fills
 * this screen with the 用户协议 title and the protocol_content text.
 */
package cn.alrotor.flipcarddraw.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpActivity.showPage(this, "用户协议", R.string.protocol_content);
    }
}
