/*
 * Binds a list of CardBean items into flip-card cells. Each cell shows either a cover, while the
 * card is unflipped, or its content, once the card has flipped, over a background chosen by a
 * fixed order of sources. The size, label, colour and read-only fields are read at bind time, so a
 * change made through a setter shows only after the items are bound again. Taps reach
 * ItemClickListener only for unflipped cards and only on finger release. Long presses reach
 * ItemLongClickListener only for flipped cards, and only when the adapter is not read-only. Detach
 * and recycle reset the cell's views, and recycle also drops its bitmap.
 */
package cn.alrotor.flipcarddraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.misc.AppLogger;
import app.misc.ColorPalette;
import app.misc.ImageStorageManager;
import app.misc.ViewUtils;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.entity.CardBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CardAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {

    /**
     * Size in sp of the card content text; convert applies it on each bind.
     */
    private int textSize = 14;
    /**
     * 号数字体大小
     */
    private int numberTextSize = 28;
    /**
     * 遮掩视图的背景色
     */
    private int cardColor = 0xFFF25542;

    /**
     * 卡片背面显示的文字
     */
    private String label;

    /**
     * 是否显示位置信息
     */
    private boolean showPosition = false;

    /**
     * 是否为只读模式（隐藏内容视图并禁用长按）
     */
    private boolean readOnly = false;

    /**
     * 单击事件监听
     */
    private ItemClickListener itemClickListener;

    /**
     * 长按事件监听
     */
    private ItemLongClickListener itemLongClickListener;

    public CardAdapter(@LayoutRes int layoutResId, @Nullable List<CardBean> data) {
        super(layoutResId, data);
    }

    /**
     * 重置卡片操作视图
     *
     * @param helper 适配器
     */
    private void hideActionViews(@NonNull BaseViewHolder helper) {
        // 0、遮掩视图(未翻开则显示)
        View coverView = helper.getView(R.id.item_pick_name_card_cover);
        // The cover and content views are looked up by id and may be absent from the layout, hence
        // the null checks.
        if (coverView != null) {
            ViewUtils.resetView(coverView);
        }

        // 1、内容视图(已翻开则显示)
        View contentView = helper.getView(R.id.item_pick_name_card_content);
        if (contentView != null) {
            ViewUtils.resetView(contentView);
        }
    }

    /**
     * 根据原颜色和比例生成深色
     *
     * @param color  原颜色
     * @param factor 比例
     * @return 目标颜色
     */
    public static int darkenColor(int color, float factor) {
        // Multiplies each of the red, green and blue channels by factor and keeps alpha. Example:
        // the default 0xFFF25542 with factor 0.6 gives red 242→145, green 85→51 and blue 66→40
        // (39.6 rounded).
        int alpha = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * 创建带圆角、边框和按压效果的 StateListDrawable
     *
     * @param context 上下文
     * @return StateListDrawable
     */
    private StateListDrawable createSelectorBackground(Context context) {
        // Builds a new selector from the current cardColor. The pressed state uses the colour
        // darkened to 60%, and both states share the same 5 dp corners and 1 px black border.
        StateListDrawable stateList = new StateListDrawable();

        // 1. 按压状态下的 Drawable（深色背景 + 边框）
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is 5 dp, converted to pixels with the screen density; the stroke width
        // of 1 is in raw pixels.
        pressed.setCornerRadius(5 * context.getResources().getDisplayMetrics().density);
        pressed.setStroke(1, context.getResources().getColor(com.hb.dialog.R.color.black));
        pressed.setColor(darkenColor(this.cardColor, 0.6f));
        // 2. 默认状态下的 Drawable（原色背景 + 边框）
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(5 * context.getResources().getDisplayMetrics().density);
        normal.setStroke(1, context.getResources().getColor(com.hb.dialog.R.color.black));
        normal.setColor(this.cardColor);

        // 3. 添加状态
        stateList.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The state list picks the first entry whose states match, and the empty set matches every
        // state, so the pressed entry has to be added before this one.
        stateList.addState(new int[]{}, normal);

        return stateList;
    }

    /**
     * Drops the cell's bitmap when its holder is recycled, so a decoded custom image is not held
     * by an idle view.
     */
    private void clearImage(@NonNull BaseViewHolder helper) {
        ImageView imageView = helper.getView(R.id.item_pick_name_card_image);
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * 统一的卡片图片设置方法。
     * 优先级：1. 图库自定义图片；2. 预制渐变；3. 自定义渐变；4. 自定义纯色；5. 默认渐变
     */
    private void bindCardImage(ImageView imageView, View overlayView, TextView contentView, CardBean item) {
        if (imageView == null) return;
        // applied records whether any source set a background. isGradient, pairStart and pairEnd
        // carry the colours later used to pick a light or dark text style.
        boolean applied = false;
        boolean isGradient = false;
        int pairStart = 0;
        int pairEnd = 0;
        // Only the first matching source is tried: when a custom image fails to load, the template
        // and colour branches are skipped and the default gradient at index 19 is used.
        if (item.hasCustomImage()) {
            // 自定义图库图片
            File file = ImageStorageManager.findImageFile(item.getImagePath(), false);
            if (file != null && file.exists()) {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                        imageView.setBackground(null);
                        applied = true;
                    }
                } catch (Exception e) {
                    AppLogger.logError("CardAdapter", "Load custom image failed", e);
                }
            }
        } else if (item.hasTemplate()) {
            // 预制渐变
            GradientDrawable d = ColorPalette.gradientByIndex(item.getTemplateId());
            if (d != null) {
                // If the palette has no colour pair for this template, pairStart stays 0, and the
                // light test below treats the gradient as dark.
                int[] base = ColorPalette.getPair(item.getTemplateId());
                if (base != null) {
                    pairStart = base[0];
                    pairEnd = base[1];
                }
                imageView.setImageDrawable(null);
                imageView.setBackground(d);
                applied = true;
                isGradient = true;
            }
        } else if (item.hasCustomGradient()) {
            // 自定义渐变色
            int start = item.getCustomColor();
            int end = item.getCustomEndColor();
            GradientDrawable d = ColorPalette.createGradient(start, end);
            imageView.setImageDrawable(null);
            imageView.setBackground(d);
            applied = true;
            isGradient = true;
            pairStart = start;
            pairEnd = end;
        } else if (item.hasCustomColor()) {
            // 自定义纯色
            int c = item.getCustomColor();
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(c);
            applied = true;
            pairStart = c;
            // pairEnd 0 marks a solid colour, so the light test further down looks at the single
            // colour only.
            pairEnd = 0;
        }

        if (applied) {
            imageView.setVisibility(View.VISIBLE);
            // The overlay is hidden for any gradient or non-zero solid colour. It stays visible
            // for a custom image and for a solid colour whose value is 0.
            boolean hasColorInfo = isGradient || pairStart != 0;
            if (overlayView != null)
                overlayView.setVisibility(hasColorInfo ? View.GONE : View.VISIBLE); // 有颜色信息时隐藏遮罩
            // 根据自身颜色信息判断明暗：纯色 → 单色；渐变 → 两端颜色
            if (contentView != null) {
                boolean light;
                // A gradient with a non-zero end colour uses both ends, a single non-zero colour
                // is tested alone, and a custom image counts as dark, giving white text with a
                // black shadow.
                if (isGradient && pairEnd != 0) {
                    light = ColorPalette.isLightPair(pairStart, pairEnd);
                } else if (pairStart != 0) {
                    light = ColorPalette.isLightColor(pairStart);
                } else {
                    light = false;
                }
                if (light) {
                    contentView.setTextColor(Color.BLACK);
                    contentView.setShadowLayer(0f, 0f, 0f, 0);
                } else {
                    contentView.setTextColor(Color.WHITE);
                    contentView.setShadowLayer(3f, 1f, 1f, Color.BLACK);
                }
            }
        } else {
            // 全部清空 -> 默认渐变
            GradientDrawable d = ColorPalette.gradientByIndex(19);
            if (d != null) {
                int[] base = ColorPalette.getPair(19);
                imageView.setImageDrawable(null);
                imageView.setBackground(d);
                imageView.setVisibility(View.VISIBLE);
                if (overlayView != null) overlayView.setVisibility(View.GONE);
                if (contentView != null && base != null) {
                    if (ColorPalette.isLightPair(base[0], base[1])) {
                        contentView.setTextColor(Color.BLACK);
                        contentView.setShadowLayer(0f, 0f, 0f, 0);
                    } else {
                        contentView.setTextColor(Color.WHITE);
                        contentView.setShadowLayer(3f, 1f, 1f, Color.BLACK);
                    }
                }
            } else {
                // If even the default gradient is unavailable, the image is hidden and the text
                // falls back to plain black.
                imageView.setVisibility(View.GONE);
                imageView.setBackground(null);
                if (overlayView != null) overlayView.setVisibility(View.GONE);
                if (contentView != null) {
                    contentView.setTextColor(Color.BLACK);
                    contentView.setShadowLayer(0f, 0f, 0f, 0);
                }
            }
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CardBean item) {
        // 0、遮掩视图(未翻开则显示)
        View coverView = helper.getView(R.id.item_pick_name_card_cover);
        // 1、内容视图(已翻开则显示)
        View contentView = helper.getView(R.id.item_pick_name_card_content);

        // 2、卡片内容
        TextView contentTextView = helper.getView(R.id.item_pick_name_card_tv_content);

        // 3、编号
        TextView numberView = helper.getView(R.id.item_pick_name_card_number);

        // 4、背景图片视图
        ImageView imageView = helper.getView(R.id.item_pick_name_card_image);

        // 5、遮罩视图
        View overlayView = helper.getView(R.id.item_pick_name_card_overlay);

        // 禁止回收该视图
        helper.setIsRecyclable(false);

        // 根据翻卡状态显示遮掩视图或内容视图
        if (item.getStatus() >= CardBean.HALF_TURN_OVER) { // 2表示翻完卡片
            // A status of HALF_TURN_OVER or higher counts as flipped. In read-only mode the
            // content is INVISIBLE rather than GONE, so it still takes up its space. Any lower
            // status is set back to NOT_CLICK, so a card caught partway through a flip shows as
            // unflipped when it is bound again.
            if (coverView != null) coverView.setVisibility(View.GONE);
            if (contentView != null) {
                contentView.setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
            }
        } else { // 0表示未翻卡片
            // 数据状态还原成未翻卡片
            item.setStatus(CardBean.NOT_CLICK);

            // 显示卡片
            if (coverView != null) coverView.setVisibility(View.VISIBLE);
            if (contentView != null) contentView.setVisibility(View.GONE);
        }

        // 修改主体文本属性
        if (contentTextView != null) {
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // A null card content shows as empty text, and other content is trimmed.
            contentTextView.setText(item.getCardContent() != null ? item.getCardContent().trim() : "");
        }

        // 修改卡片图片设置
        bindCardImage(imageView, overlayView, contentTextView, item);

        // 设置号数
        if (numberView != null) {
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, numberTextSize);

            // Either the one-based position of the cell in the adapter, or the back label; an
            // empty label falls back to the default string resource.
            if (showPosition) {
                // 如果需要显示位置信息，则显示序号（从1开始）
                numberView.setText(String.valueOf(helper.getAdapterPosition() + 1));
            } else {
                // 显示自定义文字，为空时显示默认文字
                numberView.setText(StringUtils.isNotEmpty(label) ? label : mContext.getString(R.string.default_custom_back_text));
            }
        }

        // 修改遮掩视图的背景色为圆角矩形
        if (coverView != null) {
            Context context = helper.itemView.getContext();
            // A fresh selector is built on every bind, so a new cardColor takes effect on cells
            // bound after setCardColor.
            StateListDrawable selector = createSelectorBackground(context);
            coverView.setBackground(selector);
        }

        // 清空点击事件(设置到itemView上)
        View itemView = helper.itemView;
        // Both listeners are cleared first, because the same view can be bound again with a
        // different item or listener setup.
        itemView.setOnTouchListener(null);
        itemView.setOnLongClickListener(null);

        // 单击事件
        if (itemClickListener != null) {
            // Returning false leaves the touch event to continue to the view, so the long-click
            // listener set below can still fire.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 只处理ACTION_UP事件
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 放开时触发
                        if (item.getStatus() == CardBean.NOT_CLICK) { // 0表示未翻卡片
                            // Passes the adapter position read at release time, so it follows any
                            // later moves of the cell in the list.
                            itemClickListener.onItemClick(v, helper.getAdapterPosition());
                        }
                    }
                    // 返回false，事件继续传递
                    return false;
                }
            });
        }

        // In read-only mode no long-click listener is set.
        if (!readOnly && itemLongClickListener != null) {
            // 长按监听
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 仅已翻开的卡片响应长按
                    if (item.getStatus() >= CardBean.HALF_TURN_OVER) { // 2表示翻完卡片
                        // The listener's return value decides whether the long press is consumed;
                        // unflipped cards return false without calling it.
                        return itemLongClickListener.onItemLongClick(v, helper.getAdapterPosition());
                    }

                    return false;
                }
            });
        }
    }

    /**
     * 当View脱离窗口时调用
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        AppLogger.logInfo("CardAdapter", "onViewDetachedFromWindow: " + ", position: " + holder.getAdapterPosition());

        // Resets the cover and content views when the cell leaves the window.
        hideActionViews(holder);
    }

    /**
     * 当View被回收时调用
     */
    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        AppLogger.logInfo("CardAdapter", "onViewRecycled: " + ", position: " + holder.getAdapterPosition());

        hideActionViews(holder);

        // Unlike detach, recycling also clears the bitmap.
        clearImage(holder);
    }

    /**
     * 号数字体大小
     */
    public void setNumberTextSize(int numberTextSize) {
        // Size in sp of the number or label text. Like the other setters, it only stores the
        // value; cells change when they are bound again.
        this.numberTextSize = numberTextSize;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setCardColor(int cardColor) {
        this.cardColor = cardColor;
    }

    public void setOnItemSingleClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSingleLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    // 长按事件接口
    public interface ItemLongClickListener {

        /**
         * Called for a long press on a flipped card; returning true consumes the press.
         */
        boolean onItemLongClick(View view, int position);
    }

    // 单击事件接口
    public interface ItemClickListener {

        /**
         * Called on finger release over an unflipped card, with its adapter position.
         */
        void onItemClick(View view, int position);
    }
}
