/*
 * Template for the payment screens: onCreate sets the layout from getLayoutId and then calls
 * findViews, bindListeners and initData in that order, so views exist when listeners are bound and
 * data is loaded. goBack just finishes the activity.
 */
package cn.alrotor.app.alipay.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 支付页面基类：设置布局后依次查找控件、绑定监听、加载数据。Loading 沿用应用的基类。
 */
public abstract class BaseActivity extends cn.alrotor.flipcarddraw.base.BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        bindListeners();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void findViews();

    public abstract void bindListeners();

    public abstract void initData();

    public void goBack() {
        finish();
    }
}
