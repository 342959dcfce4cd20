/*
 * Shows the payment-success screen on the shared text page: a title bar whose back button finishes
 * the activity, with the pay_success_content text below it.
 */
package cn.alrotor.app.alipay.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.activity.HelpActivity;
import cn.alrotor.flipcarddraw.base.BaseActivity;

/**
 * 支付成功页
 */
public class PaySuccessedActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpActivity.showPage(this, "支付成功", R.string.pay_success_content);
    }
}
