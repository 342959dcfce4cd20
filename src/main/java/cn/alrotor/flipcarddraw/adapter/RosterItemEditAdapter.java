/*
 * Binds editable roster items into list rows. Each row shows a 1-based index, a background
 * preview, an editable title, and buttons to clear the title, clear the background and delete the
 * item. convert re-wires every listener on each bind, and the lambdas capture that bind's item and
 * position. Title edits are written straight into the RosterItem and reported through the
 * content-change listener. Clearing the background resets the item's background fields and rebinds
 * the row. The four optional listeners are null-checked before each call, so an unset one makes
 * that action a no-op.
 */
package cn.alrotor.flipcarddraw.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.misc.AppLogger;
import app.misc.ColorPalette;
import app.misc.ImageStorageManager;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.entity.RosterItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

/**
 * 名单项编辑适配器
 *
 * <p>显示名单项列表，支持：
 * <ul>
 *     <li>编辑小标题文本</li>
 *     <li>展示标题背景图片</li>
 *     <li>删除操作</li>
 * </ul>
 *
 * <p>使用 BaseQuickAdapter + BaseViewHolder 实现。
 *
 */
public class RosterItemEditAdapter extends BaseQuickAdapter<RosterItem, BaseViewHolder> {

    // ========== 状态变量 ==========

    /** 内容变化监听器 */
    private ContentChangeListener contentChangeListener;

    /** 删除项点击监听器 */
    private DeleteClickListener deleteClickListener;

    /** 图片点击监听器 */
    private ImageClickListener imageClickListener;

    /** 长按监听器 */
    private LongClickListener longClickListener;

    /**
     * 构造函数
     *
     * @param data 名单项数据列表
     */
    public RosterItemEditAdapter(@Nullable List<RosterItem> data) {
        // Every row is inflated from this one layout; the data list is handed to the base adapter,
        // which holds it as the adapter's items.
        super(R.layout.item_roster_edit, data);
    }

    // ========== 重写方法 ==========

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RosterItem item) {
        // A negative layout position is clamped to 0, so the index text never shows zero or a
        // negative number.
        int layoutPosition = helper.getLayoutPosition();
        if (layoutPosition < 0) {
            layoutPosition = 0;
        }
        // The lambdas below capture this value at bind time. If rows shift without being rebound,
        // the callbacks still report the position from the last bind.
        final int position = layoutPosition;

        // 设置序号文本
        TextView tvItemIndex = helper.getView(R.id.tv_item_index);
        if (tvItemIndex != null) {
            // The index is 1-based; for example, position 0 shows "1".
            tvItemIndex.setText(String.valueOf(position + 1));
        }

        // 设置小标题背景（图片或背景色）
        FrameLayout layoutBgImage = helper.getView(R.id.layout_bg_image);
        ImageView ivBgImage = helper.getView(R.id.iv_bg_image);
        LinearLayout layoutClickHint = helper.getView(R.id.layout_click_hint);
        ImageView ivClearImage = helper.getView(R.id.iv_clear_image);

        // 绑定背景图片显示
        bindPreview(ivBgImage, layoutClickHint, ivClearImage, item);

        // 图片区域点击事件
        if (layoutBgImage != null) {
            // Click handlers are set again on every bind, replacing the ones a recycled row still
            // holds from the item it showed before.
            layoutBgImage.setOnClickListener(v -> onItemImageClick(position, item, v));
            // 长按事件
            layoutBgImage.setOnLongClickListener(v -> onItemLongClick(position, item, v));
        }

        // 清除图片按钮点击事件
        if (ivClearImage != null) {
            ivClearImage.setOnClickListener(v -> onClearImageClick(item, position, v));
        }

        // 绑定编辑框
        EditText etItemTitle = helper.getView(R.id.et_item_title);
        ImageView ivClearText = helper.getView(R.id.iv_clear_text);

        if (etItemTitle != null) {
            // 移除旧的监听器
            Object oldWatcher = etItemTitle.getTag(R.id.et_item_title);
            if (oldWatcher instanceof TextWatcher) {
                etItemTitle.removeTextChangedListener((TextWatcher) oldWatcher);
            }

            // The text is set before the new watcher is added, so binding alone does not trigger
            // afterTextChanged or the content-change listener.
            etItemTitle.setText(item.getTitle());
            // 设置清除图标显示状态
            updateClearVisibility(ivClearText, item.getTitle());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // 不使用
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 不使用
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The bound RosterItem object is changed in place on every keystroke; no copy
                    // is made.
                    item.setTitle(s.toString());
                    // 更新清除图标显示状态
                    updateClearVisibility(ivClearText, s.toString());
                    // 内容变化时触发监听器
                    if (contentChangeListener != null) {
                        // Called once per text change, including when the clear button empties the
                        // field.
                        contentChangeListener.onContentChanged(position, item);
                    }
                }
            };
            etItemTitle.addTextChangedListener(watcher);
            // 保存监听器引用用于后续移除
            etItemTitle.setTag(R.id.et_item_title, watcher);

            // 绑定清除按钮点击事件
            if (ivClearText != null) {
                // Emptying the field goes through the watcher, which sets the item's title to "",
                // hides this button and notifies the content-change listener.
                ivClearText.setOnClickListener(v -> clearEditText(etItemTitle, v));
            }
        }

        // 绑定删除按钮
        ImageView ivItemDelete = helper.getView(R.id.iv_item_delete);
        if (ivItemDelete != null) {
            // Only forwards the event; removing the item from the list is left to the listener.
            ivItemDelete.setOnClickListener(v -> onItemDeleteClick(position, item, v));
        }
    }

    // ========== 内部辅助方法 ==========

    /**
     * 绑定预览显示状态（图片/模板颜色/自定义颜色）
     */
    private void bindPreview(ImageView imageView, LinearLayout placeholderLayout, ImageView clearImage, RosterItem item) {
        // Without the image view or the placeholder the row's preview is left untouched.
        if (imageView == null || placeholderLayout == null) return;

        boolean hasPreview = false;

        // Sources are tried in a fixed order: custom image, template gradient, custom gradient,
        // then solid colour, and the first match wins. Each branch sets hasPreview first and turns
        // it back to false if loading fails, which drops the row to the placeholder.
        if (item.hasCustomImage()) {
            // 加载并显示自定义图片
            hasPreview = true;
            File imageFile = ImageStorageManager.findImageFile(item.getImagePath(), true);
            // A missing file gives the placeholder rather than an empty image.
            if (imageFile != null && imageFile.exists()) {
                try {
                    // decodeFile returns null for data it cannot decode; that case is handled
                    // below like a missing file.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        // The background is cleared so a gradient or colour from an earlier bind
                        // of this view does not show behind the picture.
                        imageView.setBackground(null);
                    } else {
                        hasPreview = false;
                    }
                } catch (Exception e) {
                    AppLogger.logError("RosterItemEditAdapter", "Load preview image failed", e);
                    hasPreview = false;
                }
            } else {
                hasPreview = false;
            }
        } else if (item.hasTemplate()) {
            // 应用模板渐变色作为背景
            hasPreview = true;
            GradientDrawable drawable = ColorPalette.gradientByIndex(item.getTemplateId());
            if (drawable != null) {
                // The radius is given in pixels and set on the returned drawable before it is
                // attached.
                drawable.setCornerRadius(8f);
                // Any bitmap from an earlier bind is removed so it cannot cover the gradient
                // background.
                imageView.setImageDrawable(null);
                imageView.setBackground(drawable);
            } else {
                hasPreview = false;
            }
        } else if (item.hasCustomGradient()) {
            // 应用自定义渐变色
            hasPreview = true;
            GradientDrawable drawable =
                ColorPalette.createGradient(item.getCustomColor(), item.getCustomEndColor());
            drawable.setCornerRadius(8f);
            imageView.setImageDrawable(null);
            imageView.setBackground(drawable);
        } else if (item.hasCustomColor()) {
            // 应用单色背景
            hasPreview = true;
            // 清除之前显示的图片
            imageView.setImageDrawable(null);
            // The solid colour is applied without the corner radius the gradient branches use.
            imageView.setBackgroundColor(item.getCustomColor());
        }

        if (hasPreview) {
            imageView.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
            if (clearImage != null) clearImage.setVisibility(View.VISIBLE);
        } else {
            // The background is also cleared here, so a recycled view keeps no colour from its
            // previous item once the placeholder is shown.
            imageView.setVisibility(View.GONE);
            imageView.setBackground(null);
            placeholderLayout.setVisibility(View.VISIBLE);
            // The clear-background button is visible only while a preview is shown.
            if (clearImage != null) clearImage.setVisibility(View.GONE);
        }
    }

    /**
     * 更新清除图标显示状态
     *
     * @param clearButton 清除按钮
     * @param text        当前文本
     */
    private void updateClearVisibility(ImageView clearButton, String text) {
        if (clearButton != null) {
            // A null or empty title hides the clear button; any other text shows it.
            clearButton.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    // ========== 点击处理方法 ==========

    /**
     * 图片区域点击处理
     *
     * <p>若注册了 {@link ImageClickListener}，则回调给上层处理。
     *
     * @param position 当前 item 在列表中的位置
     * @param item     当前 item 数据
     * @param view     被点击的图片控件
     */
    private void onItemImageClick(int position, RosterItem item, View view) {
        if (imageClickListener != null) {
            // Forwards the item and its bound position; nothing happens when no listener is set.
            imageClickListener.onImageClick(position, item);
        }
    }

    /**
     * 长按处理
     *
     * @param position 当前 item 在列表中的位置
     * @param item     当前 item 数据
     * @param view     被长按的控件
     * @return 是否消费了本次事件
     */
    private boolean onItemLongClick(int position, RosterItem item, View view) {
        if (longClickListener != null) {
            // The listener's return value decides whether the long press is consumed. Without a
            // listener, false is returned and the event is not consumed.
            return longClickListener.onLongClick(position, item);
        }
        return false;
    }

    /**
     * 清除图片/自定义背景
     *
     * @param item     当前 item 数据
     * @param position 当前 item 的位置
     * @param view     被点击的叉叉按钮（未使用）
     */
    private void onClearImageClick(RosterItem item, int position, View view) {
        // 清空所有背景信息：图片路径、模板ID、自定义颜色、渐变终点色
        item.setImagePath(null);
        // All four background fields are reset, not just the image path, because bindPreview draws
        // from whichever source matches first.
        item.setTemplateId(0);
        item.setCustomColor(0);
        item.setCustomEndColor(0);

        // 刷新当前项
        notifyItemChanged(position);

        // 内容变化时触发监听器
        if (contentChangeListener != null) {
            // The listener is notified after the row refresh has been requested.
            contentChangeListener.onContentChanged(position, item);
        }
    }

    /**
     * 清除编辑框内容
     *
     * @param editText  编辑框
     * @param clearButton 清除按钮
     */
    private static void clearEditText(EditText editText, View clearButton) {
        // Setting an empty string triggers the row's watcher, which updates the item and the clear
        // button.
        editText.setText("");
        // Focus returns to the field so the user can type a new title at once.
        editText.requestFocus();
    }

    /**
     * 删除按钮点击处理
     *
     * @param position 当前 item 在列表中的位置
     * @param item     当前 item 数据
     * @param view     被点击的删除按钮
     */
    private void onItemDeleteClick(int position, RosterItem item, View view) {
        if (deleteClickListener != null) {
            // Only reports the click; the item stays in the adapter until the listener removes it.
            deleteClickListener.onItemDelete(position, item);
        }
    }

    // ========== 生命周期方法 ==========

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // 释放图片资源
        ImageView ivBgImage = holder.getView(R.id.iv_bg_image);
        if (ivBgImage != null) {
            // Drops the bitmap reference held by a recycled row. Background drawables are replaced
            // on the next bind instead.
            ivBgImage.setImageBitmap(null);
        }
    }

    // ========== 监听器设置 ==========

    /**
     * 设置内容变化监听器
     *
     * @param listener 内容变化监听器
     */
    public void setOnItemContentChangeListener(ContentChangeListener listener) {
        // Each setter keeps a single listener of its kind; a later call replaces it, and null
        // switches that callback off.
        this.contentChangeListener = listener;
    }

    /**
     * 设置删除点击监听器
     *
     * @param listener 删除点击监听器
     */
    public void setOnItemDeleteClickListener(DeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    /**
     * 设置图片点击监听器
     *
     * @param listener 图片点击监听器
     */
    public void setOnItemImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    /**
     * 设置长按监听器
     *
     * @param listener 长按监听器
     */
    public void setOnItemLongClickListener(LongClickListener listener) {
        this.longClickListener = listener;
    }

    // ========== 内部接口 ==========

    /**
     * 内容变化监听器
     */
    public interface ContentChangeListener {
        /**
         * 内容变化回调
         *
         * @param position 项位置
         * @param item     名单项数据
         */
        void onContentChanged(int position, RosterItem item);
    }

    /**
     * 删除点击监听器
     */
    public interface DeleteClickListener {
        /**
         * 删除项点击回调
         *
         * @param position 项位置
         * @param item     名单项数据
         */
        void onItemDelete(int position, RosterItem item);
    }

    /**
     * 图片点击监听器
     */
    public interface ImageClickListener {
        /**
         * 图片点击回调
         *
         * @param position 项位置
         * @param item     名单项数据
         */
        void onImageClick(int position, RosterItem item);
    }

    /**
     * 长按监听器
     */
    public interface LongClickListener {
        /**
         * 长按回调
         *
         * @param position 项位置
         * @param item     名单项数据
         * @return 是否消费事件
         */
        boolean onLongClick(int position, RosterItem item);
    }
}
