/*
 * Inflates a fixed title-bar layout into itself and fills it from XML attributes: title text, two
 * icons, two icon captions and a submit label. Icons and the submit label are hidden when their
 * attribute is absent or empty, while the title and captions are set as given. Pages can then
 * change the title or the sub icon's visibility at runtime, and attach one callback per clickable
 * part through the setter methods.
 */
package cn.alrotor.app.libcommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrotor.flipcarddraw.R;

/**
 * 通用标题栏：返回、标题、图标、副图标和提交文字。每个页面在布局里决定显示哪些部分
 * (titleText, iconSrc, iconSubSrc, iconText, iconSubText, submitText)。
 */
public class CommonTitleView extends LinearLayout {

    public interface TitleBackClickListener {
        void onTitleBackClick();
    }

    public interface TitleIconClickListener {
        void onTitleIconClick();
    }

    public interface TitleIconSubClickListener {
        void onTitleIconSubClick();
    }

    public interface TitleTxSubmitClickListener {
        void onTitleTxSubmitClick();
    }

    /**
     * Views resolved once in the constructor from the inflated layout; the two icon captions are
     * set there but not kept in fields.
     */
    private final ImageView ivBack;
    private final TextView tvTitle;
    private final ImageView ivIcon;
    private final ImageView ivIconSub;
    private final TextView tvSubmit;

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot true adds the layout's views as children of this LinearLayout, so the ids
        // below are found through this view.
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivIcon = findViewById(R.id.iv_icon);
        ivIconSub = findViewById(R.id.iv_icon_sub);
        tvSubmit = findViewById(R.id.tv_submit);

        // A missing attribute reads as null, which leaves a text empty and hides an icon.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        tvTitle.setText(a.getString(R.styleable.CommonTitleView_titleText));
        showIcon(ivIcon, a.getDrawable(R.styleable.CommonTitleView_iconSrc));
        showIcon(ivIconSub, a.getDrawable(R.styleable.CommonTitleView_iconSubSrc));
        ((TextView) findViewById(R.id.tv_icon)).setText(a.getString(R.styleable.CommonTitleView_iconText));
        ((TextView) findViewById(R.id.tv_icon_sub)).setText(a.getString(R.styleable.CommonTitleView_iconSubText));
        String submit = a.getString(R.styleable.CommonTitleView_submitText);
        tvSubmit.setText(submit);
        // Only the submit label hides on empty text; an empty caption keeps whatever visibility
        // the layout gives it.
        tvSubmit.setVisibility(TextUtils.isEmpty(submit) ? GONE : VISIBLE);
        // recycle hands the TypedArray back for reuse, so it must not be read afterwards.
        a.recycle();
    }

    private static void showIcon(ImageView view, Drawable icon) {
        view.setImageDrawable(icon);
        // A null drawable makes the view GONE, so it takes no room in the bar.
        view.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and overrides the choice the constructor made from
     * iconSubSrc.
     */
    public void setIvIconSubVisible(int visibility) {
        ivIconSub.setVisibility(visibility);
    }

    /**
     * Each setter replaces the view's earlier click listener, and a GONE icon gets no clicks, so
     * its callback stays silent until it is shown.
     */
    public void setOnCommonTitleBackClickListener(TitleBackClickListener listener) {
        ivBack.setOnClickListener(v -> listener.onTitleBackClick());
    }

    public void setOnCommonTitleIconClickListener(TitleIconClickListener listener) {
        ivIcon.setOnClickListener(v -> listener.onTitleIconClick());
    }

    public void setOnCommonTitleIconSubClickListener(TitleIconSubClickListener listener) {
        ivIconSub.setOnClickListener(v -> listener.onTitleIconSubClick());
    }

    public void setOnCommonTitleTxSubmitClickListener(TitleTxSubmitClickListener listener) {
        tvSubmit.setOnClickListener(v -> listener.onTitleTxSubmitClick());
    }
}
