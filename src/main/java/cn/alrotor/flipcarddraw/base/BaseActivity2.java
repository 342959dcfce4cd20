package cn.alrotor.flipcarddraw.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.misc.ForegroundMonitor;
import app.misc.ShareUtils;

import com.hb.dialog.R;
import com.jaeger.library.StatusBarUtil;

/**
 * 通用 Activity 基类 2.0
 *
 * <p>该基类在通用能力之上增加了「约定式初始化入口」：
 * <ul>
 *   <li>统一完成布局 setContentView / initView / initData / initListener 的调用顺序</li>
 *   <li>统一处理状态栏颜色</li>
 * </ul>
 *
 * @implNote 子类需实现：
 * <pre>
 * - getLayoutId()：返回当前页面的布局资源 ID
 * - initView()：初始化视图
 * - initData()：初始化数据
 * - initListener()：初始化事件
 * </pre>
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareUtils.onActivityCreate(this);
        // The layout is set first so initView can find its views, and data is loaded before
        // listeners are attached. Subclasses depend on this fixed order.
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareUtils.onActivityDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ForegroundMonitor.onActivityStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 透明状态栏，需在 setContentView 之后设置
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent), 0);
        //深色文字
        StatusBarUtil.setLightMode(this);
    }

    // ========== Abstract Methods（子类必须实现） ==========

    /**
     * 设置页面布局 ID
     *
     * @return 布局资源 ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化视图
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化事件 / 交互
     */
    public abstract void initListener();

    // ========== Loading UI 管理 ==========

    /**
     * 隐藏全局 Loading（供子类调用）
     */
    public void dismissLoading() {
        // This dismisses loading through ShareUtils, not a dialog held by this class. This class
        // itself has no show counterpart.
        ShareUtils.dismissLoading();
    }

}
