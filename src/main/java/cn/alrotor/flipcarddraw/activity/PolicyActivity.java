/*
 * Shows the privacy policy as a text page through HelpActivity.showPage, with the title bar's back
 * button finishing the activity.
 */
package cn.alrotor.flipcarddraw.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;

/**
 * 隐私政策
 */
public class PolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpActivity.showPage(this, "隐私政策", R.string.policy_content);
    }
}
