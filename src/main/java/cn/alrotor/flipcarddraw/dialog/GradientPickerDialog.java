/*
 * Shows a bottom sheet with two swipeable pages for choosing a two-color gradient: a grid of
 * palette presets and a custom page with separate start and end color pickers. Arguments from
 * newInstance seed presetIndex and, when both colors are non-zero, the custom colors; those colors
 * also make the sheet open on the custom page. The pager adapter binds each page and keeps the
 * bound custom page holder, so that results from onColorSelected can refresh its swatches, labels
 * and preview. Each page's floating confirm button reports through OnGradientPickListener and
 * dismisses. These buttons can be dragged, and their centers are saved as fractions of the parent
 * size in shared preferences and restored on the next bind.
 */
package cn.alrotor.flipcarddraw.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import cn.alrotor.flipcarddraw.R;

import app.misc.ColorPalette;

/**
 * 渐变色选择弹窗
 * 支持:
 * 1. Tab 切换页:预设渐变 / 自定义渐变
 * 2. 可拖动的圆形 FAB
 * 3. 位置持久化
 */
public class GradientPickerDialog extends BottomSheetDialogFragment implements ColorPickerDialogListener {

    /**
     * templateId is a 1-based preset number, with 0 meaning none; passing 0 for either color
     * leaves the default custom colors in place.
     */
    public static GradientPickerDialog newInstance(int templateId, int startColor, int endColor) {
        GradientPickerDialog dialog = new GradientPickerDialog();
        Bundle args = new Bundle();
        args.putInt("templateId", templateId);
        args.putInt("startColor", startColor);
        args.putInt("endColor", endColor);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gradient_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read before the pager is set up, because binding the pages uses
        // presetIndex, startColor and endColor.
        Bundle args = getArguments();
        if (args != null) {
            presetIndex = args.getInt("templateId", 0);
            int start = args.getInt("startColor", 0);
            int end = args.getInt("endColor", 0);
            // A color value of 0 is treated as not supplied; both colors must be non-zero or
            // neither is applied.
            if (start != 0 && end != 0) {
                startColor = start;
                endColor = end;
            }
        }

        // 取消按钮
        LinearLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        // Each lookup is null-checked, so a layout lacking a button just leaves that action
        // unwired.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            });
        }

        // 无渐变按钮
        LinearLayout noGradientBtn = view.findViewById(R.id.btn_no_gradient);
        if (noGradientBtn != null) {
            // No-gradient and cancel both dismiss after the callback; neither changes the stored
            // colors or preset.
            noGradientBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNoGradient();
                }
                dismiss();
            });
        }
        ImageView close = view.findViewById(R.id.btn_close);
        if (close != null) close.setOnClickListener(this::onCloseClick);

        // 配置 Tab 和 ViewPager2
        setupTabs(view);
    }

    /**
     * Closes without notifying the listener, unlike the cancel button.
     */
    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * 配置Tab导航和ViewPager2切换
     */
    private void setupTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.view_pager);

        // Without both views no page is bound, so neither confirm button becomes active.
        if (tabLayout == null || viewPager == null) {
            return;
        }

        GradientPagerAdapter adapter = new GradientPagerAdapter();
        viewPager.setAdapter(adapter);

        // 使用 TabLayoutMediator 自动绑定 Tab 和 ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            setTabTitle(tab, position);
        }).attach();

        // 传入了起止颜色时显示自定义渐变页
        Bundle args = getArguments();
        if (args != null) {
            int start = args.getInt("startColor", 0);
            int end = args.getInt("endColor", 0);
            if (start != 0 && end != 0) {
                // Jumps to the custom page without animation; the same non-zero rule as in
                // onViewCreated decides it, so the opening page matches whether the passed colors
                // were applied.
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private static void setTabTitle(TabLayout.Tab tab, int position) {
        // Position 0 is the preset page and any other position is the custom page, matching the
        // adapter's view types.
        if (position == 0) {
            tab.setText("预设渐变");
        } else {
            tab.setText("自定义渐变");
        }
    }

    // ==================== ViewPager2 Adapter ====================

    /**
     * 渐变对话框双页 Adapter
     * page0: PresetPageHolder — 预设渐变网格
     * page1: CustomPageHolder — 自定义渐变选择
     */
    private class GradientPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Fixed at two pages; the view type is 0 for position 0 and 1 otherwise, and it selects
         * the layout and holder class in onCreateViewHolder.
         */
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_gradient_preset_page, parent, false);
                return new PresetPageHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_gradient_custom_page, parent, false);
                return new CustomPageHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PresetPageHolder) {
                bindPresetPage((PresetPageHolder) holder);
            } else if (holder instanceof CustomPageHolder) {
                // Remembering the holder lets onColorSelected update the visible custom page after
                // a picker closes; it is replaced whenever the page is rebound.
                customPageHolder = (CustomPageHolder) holder;
                bindCustomPage(customPageHolder);
            }
        }

        private void bindPresetPage(PresetPageHolder holder) {
            // 设置宫格布局：5列
            holder.presetList.setLayoutManager(new GridLayoutManager(getContext(), 5));

            // A fresh adapter on each bind starts from the current presetIndex, so a rebound page
            // keeps the selection.
            PresetAdapter adapter = new PresetAdapter();
            adapter.setSelectedIndex(presetIndex);
            adapter.setOnGradientClickListener(index -> onPresetSelected(adapter, index));
            holder.presetList.setAdapter(adapter);

            // presetIndex is 1-based while adapter positions are 0-based, so preset 7 scrolls to
            // position 6; posting waits until the list has been laid out.
            if (presetIndex > 0) {
                int targetPos = presetIndex - 1;
                holder.presetList.post(() -> scrollToPreset(targetPos, holder));
            }

            // 确定 FAB
            makeDraggable(holder.presetFab, KEY_PRESET_X, KEY_PRESET_Y,
                    () -> onPresetConfirm());
        }

        /**
         * Only updates the selection; nothing is reported until the confirm button is tapped. A
         * full refresh is used so the previously checked cell loses its overlay too.
         */
        private void onPresetSelected(PresetAdapter adapter, int index) {
            presetIndex = index;
            adapter.setSelectedIndex(index);
            adapter.notifyDataSetChanged();
        }

        private void scrollToPreset(int targetPos, PresetPageHolder holder) {
            if (getContext() == null) return;
            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // Centers the target cell in the list: for a box from 0 to 1000 and a cell
                    // from 100 to 200 the centers are 500 and 150, so the scroll distance is 350.
                    int center = boxStart + (boxEnd - boxStart) / 2;
                    int viewCenter = viewStart + (viewEnd - viewStart) / 2;
                    return center - viewCenter;
                }

                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };
            scroller.setTargetPosition(targetPos);
            // The grid gets its GridLayoutManager in bindPresetPage; without one attached, no
            // scroll starts.
            if (holder.presetList.getLayoutManager() != null) {
                holder.presetList.getLayoutManager().startSmoothScroll(scroller);
            }
        }

        private void onPresetConfirm() {
            // Index 0 means no preset was chosen, so confirming shows a toast and keeps the sheet
            // open.
            if (presetIndex <= 0) {
                Toast.makeText(getContext(), "请先选择一个预设渐变", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.onPresetConfirmed(presetIndex);
            }
            dismiss();
        }

        private void bindCustomPage(CustomPageHolder holder) {
            // 初始化颜色显示
            holder.startSwatch.setBackgroundColor(startColor);
            holder.endSwatch.setBackgroundColor(endColor);
            holder.startColorText.setText(formatColor(startColor));
            holder.endColorText.setText(formatColor(endColor));

            // 更新预览
            updatePreview(holder);

            // 起始颜色点击
            holder.startColorButton.setOnClickListener(this::onStartColorClick);

            // 结束颜色点击
            holder.endColorButton.setOnClickListener(this::onEndColorClick);

            // 确定 FAB
            makeDraggable(holder.customFab, KEY_CUSTOM_X, KEY_CUSTOM_Y,
                    () -> onCustomConfirm());
        }

        /**
         * The dialog id tells onColorSelected which end of the gradient the result belongs to.
         */
        private void onStartColorClick(View v) {
            showColorPicker(DIALOG_ID_START, startColor);
        }

        private void onEndColorClick(View v) {
            showColorPicker(DIALOG_ID_END, endColor);
        }

        /**
         * Reports the colors as they stand, which are still the defaults if the user never picked
         * any.
         */
        private void onCustomConfirm() {
            if (listener != null) {
                listener.onGradientConfirmed(startColor, endColor);
            }
            dismiss();
        }
    }

    // ==================== 预设渐变 Adapter ====================

    /**
     * 预设渐变宫格 Adapter
     * 显示全部预设渐变，支持选中状态
     */
    private static class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

        /**
         * Each palette row is read for a start color at index 0 and an end color at index 1; the
         * number of rows is the number of cells.
         */
        private final int[][] presets = ColorPalette.getPalette();
        private OnPresetClickListener listener;
        private int selectedIndex = 0; // 0=无预设, 其余为从1开始的预设序号

        void setOnGradientClickListener(OnPresetClickListener listener) {
            this.listener = listener;
        }

        void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gradient_preset, parent, false);
            return new PresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
            int[] colors = presets[position];
            int index = position + 1; // 从1开始

            // 渐变预览
            GradientDrawable gradient = ColorPalette.createGradient(colors[0], colors[1]);
            // GradientDrawable takes the corner radius in pixels, not dp.
            gradient.setCornerRadius(16f);
            holder.preview.setBackground(gradient);
            // Clearing the image leaves only the gradient background visible in the preview.
            holder.preview.setImageDrawable(null);

            // 选中状态
            boolean isSelected = (index == selectedIndex);
            // The overlay and check icon are each optional in the cell layout; both follow the
            // same selected state.
            if (holder.selectedOverlay != null) {
                holder.selectedOverlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
            if (holder.checkIcon != null) {
                holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }

            // The click passes the 1-based index, matching selectedIndex and the value later sent
            // to onPresetConfirmed.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPresetClicked(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return presets.length;
        }

        interface OnPresetClickListener {
            void onPresetClicked(int index);
        }

        static class PresetViewHolder extends RecyclerView.ViewHolder {
            ImageView preview;
            View selectedOverlay;
            ImageView checkIcon;

            PresetViewHolder(@NonNull View itemView) {
                super(itemView);
                preview = itemView.findViewById(R.id.preset_preview);
                selectedOverlay = itemView.findViewById(R.id.preset_selected_overlay);
                checkIcon = itemView.findViewById(R.id.iv_preset_check);
            }
        }
    }

    // ==================== ViewHolder 类 ====================

    /**
     * 预设渐变页 ViewHolder
     */
    class PresetPageHolder extends RecyclerView.ViewHolder {
        RecyclerView presetList;
        FloatingActionButton presetFab;

        /**
         * Both page holders look up fab_apply within their own item view, so the shared id
         * resolves to each page's own button.
         */
        PresetPageHolder(@NonNull View itemView) {
            super(itemView);
            presetList = itemView.findViewById(R.id.preset_recycler_view);
            presetFab = itemView.findViewById(R.id.fab_apply);
        }
    }

    /**
     * 自定义渐变页 ViewHolder
     */
    class CustomPageHolder extends RecyclerView.ViewHolder {
        View gradientPreview;
        View startSwatch, endSwatch;
        LinearLayout startColorButton, endColorButton;
        TextView startColorText, endColorText;
        FloatingActionButton customFab;

        CustomPageHolder(@NonNull View itemView) {
            super(itemView);
            gradientPreview = itemView.findViewById(R.id.gradient_preview);
            startSwatch = itemView.findViewById(R.id.start_color_swatch);
            endSwatch = itemView.findViewById(R.id.end_color_swatch);
            startColorButton = itemView.findViewById(R.id.btn_start_color);
            endColorButton = itemView.findViewById(R.id.btn_end_color);
            startColorText = itemView.findViewById(R.id.tv_start_color);
            endColorText = itemView.findViewById(R.id.tv_end_color);
            customFab = itemView.findViewById(R.id.fab_apply);
        }
    }

    // ==================== UI 控件 ====================
    /** 已绑定的自定义渐变页 ViewHolder */
    private CustomPageHolder customPageHolder;

    // ==================== 状态 ====================
    private int startColor = 0xFFFF512F; // 默认起始颜色
    private int endColor = 0xFFDD2476;   // 默认结束颜色
    /**
     * 1-based preset number chosen on the preset page; 0 means none and blocks preset
     * confirmation.
     */
    private int presetIndex = 0;

    // ==================== 颜色选择对话框 ID ====================
    private static final int DIALOG_ID_START = 1;
    /**
     * Distinct ids route ColorPickerDialog results to the start or end color in onColorSelected.
     */
    private static final int DIALOG_ID_END = 2;

    // ==================== 持久化 Key ====================
    private static final String PREFS_NAME = "image_picker_fab_position";
    /**
     * Separate key pairs per page let each confirm button keep its own position in the one
     * preferences file.
     */
    private static final String KEY_PRESET_X = "preset_fab_x_ratio";
    private static final String KEY_PRESET_Y = "preset_fab_y_ratio";
    private static final String KEY_CUSTOM_X = "custom_fab_x_ratio";
    private static final String KEY_CUSTOM_Y = "custom_fab_y_ratio";

    // ==================== 接口 ====================

    public interface OnGradientPickListener {
        /** 自定义渐变确认 */
        void onGradientConfirmed(int startColor, int endColor);

        /**
         * Called only from the cancel button; the close icon dismisses without calling it.
         */
        void onCancel();

        /** 无渐变 */
        void onNoGradient();

        /** 预设渐变确认 */
        void onPresetConfirmed(int presetIndex);
    }

    /**
     * Optional; each action still dismisses when it is null, and its result is then dropped.
     */
    private OnGradientPickListener listener;

    public void setOnGradientPickListener(OnGradientPickListener listener) {
        this.listener = listener;
    }

    // ==================== 颜色选择 ====================

    private void showColorPicker(int dialogId, int currentColor) {
        // Needs the hosting activity because the picker is shown on its fragment manager.
        if (getActivity() == null) return;
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setColor(currentColor)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setDialogId(dialogId)
                .setDialogTitle(dialogId == DIALOG_ID_START ? R.string.select_start_color : R.string.select_end_color)
                .setPresetsButtonText(R.string.material_color_presets)
                .setCustomButtonText(R.string.material_color_custom)
                .setSelectedButtonText(R.string.material_color_select)
                .create();
        dialog.setColorPickerDialogListener(this);
        // Uses the activity's fragment manager, not this fragment's child manager; results come
        // back through this class's ColorPickerDialogListener methods.
        dialog.show(getActivity().getSupportFragmentManager(), "color-picker-dialog");
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The id set in showColorPicker decides which color changes; any other id changes nothing
        // but still refreshes the preview.
        if (dialogId == DIALOG_ID_START) {
            startColor = color;
            if (customPageHolder != null) {
                View swatch = customPageHolder.startSwatch;
                if (swatch != null) swatch.setBackgroundColor(color);
                TextView text = customPageHolder.startColorText;
                if (text != null) text.setText(formatColor(color));
            }
        } else if (dialogId == DIALOG_ID_END) {
            endColor = color;
            if (customPageHolder != null) {
                View swatch = customPageHolder.endSwatch;
                if (swatch != null) swatch.setBackgroundColor(color);
                TextView text = customPageHolder.endColorText;
                if (text != null) text.setText(formatColor(color));
            }
        }
        // The preview is redrawn from both stored colors after either one changes.
        if (customPageHolder != null) {
            updatePreview(customPageHolder);
        }
    }

    /**
     * Closing the picker without choosing keeps the previous color, so nothing needs to change
     * here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
        // 不需要处理
    }

    // ==================== 预览更新 ====================

    private void updatePreview(CustomPageHolder holder) {
        // The null checks let this run before the custom page has been bound.
        if (holder == null || holder.gradientPreview == null) return;
        GradientDrawable drawable = ColorPalette.createGradient(startColor, endColor);
        holder.gradientPreview.setBackground(drawable);
    }

    private String formatColor(int color) {
        // Masking drops the alpha byte, so 0xFFFF512F prints as #FF512F; %06X keeps leading zeros,
        // so 0xFF0000FF prints as #0000FF.
        return String.format("#%06X", (0xFFFFFF & color));
    }

    // ==================== FAB 拖动 ====================

    /**
     * 使 FAB 可拖动，带位置持久化
     */
    private void makeDraggable(FloatingActionButton fab, String keyX, String keyY, Runnable onClick) {
        // Skips when the page has no such button or the fragment has no context.
        if (fab == null || getContext() == null) return;
        Context context = fab.getContext();
        // The restore is posted so it runs after layout, when the parent has a real size by which
        // to scale the stored fractions.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 恢复位置
        fab.post(() -> restoreButtonPosition(fab, prefs, keyX, keyY));

        // 点击处理
        fab.setOnClickListener(v -> invokeRunnable(onClick, v));

        // 拖动处理
        fab.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: the raw touch point and view position at ACTION_DOWN, and whether
            // the movement has passed the touch slop.
            private float downX, downY;
            private float viewStartX, viewStartY;
            private boolean dragging;
            private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because event.getX and getY are relative
                        // to the button, which itself moves during the drag.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        viewStartX = v.getX();
                        viewStartY = v.getY();
                        dragging = false;
                        // Consuming DOWN is needed to receive the following MOVE and UP events.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        float dist = (float) Math.hypot(dx, dy);
                        // Movement within the system touch slop still counts as a tap; once it is
                        // exceeded, the parent is asked not to intercept, so the pager or sheet
                        // does not take over the gesture.
                        if (!dragging && dist > touchSlop) {
                            dragging = true;
                            ViewGroup parent = (ViewGroup) v.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        if (dragging) {
                            View p = (View) v.getParent();
                            if (p == null) return true;
                            float maxX = p.getWidth() - v.getWidth();
                            float maxY = p.getHeight() - v.getHeight();
                            // Keeps the button inside the parent: with a 1080 px wide parent and a
                            // 150 px button, maxX is 930, so the left edge stays between 0 and
                            // 930.
                            float tx = Math.max(0f, Math.min(viewStartX + dx, maxX));
                            float ty = Math.max(0f, Math.min(viewStartY + dy, maxY));
                            v.setX(tx);
                            v.setY(ty);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Re-enables interception for the parent whether or not a drag happened.
                        ViewGroup parent = (ViewGroup) v.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                        if (dragging) {
                            // Clamps again before saving so the stored position lies inside the
                            // parent.
                            clampToParent(v);
                            saveButtonPosition(v, prefs, keyX, keyY);
                        } else {
                            // A release without a drag goes through performClick, which runs the
                            // click listener and so the confirm action.
                            v.performClick();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Bridges the click listener to the confirm Runnable; with a null runnable a tap does nothing.
     */
    private static void invokeRunnable(Runnable runnable, View v) {
        if (runnable != null) runnable.run();
    }

    private void clampToParent(View view) {
        View parent = (View) view.getParent();
        if (parent == null) return;
        float maxX = parent.getWidth() - view.getWidth();
        float maxY = parent.getHeight() - view.getHeight();
        float x = Math.max(0f, Math.min(view.getX(), maxX));
        float y = Math.max(0f, Math.min(view.getY(), maxY));
        view.setX(x);
        view.setY(y);
    }

    private void saveButtonPosition(View view, SharedPreferences prefs, String keyX, String keyY) {
        View parent = (View) view.getParent();
        if (parent == null) return;
        int w = parent.getWidth();
        int h = parent.getHeight();
        // A zero size means the parent is not laid out yet, and dividing by it would give infinity
        // or NaN, so nothing is saved.
        if (w == 0 || h == 0) return;

        // Stores the button center as a fraction: a 150 px button at x 465 in a 1080 px parent has
        // its center at 540, saved as 0.5.
        float cx = view.getX() + view.getWidth() / 2f;
        float cy = view.getY() + view.getHeight() / 2f;
        float fx = cx / w;
        float fy = cy / h;

        // apply() writes in the background, so the touch handler does not block on disk.
        prefs.edit().putFloat(keyX, fx).putFloat(keyY, fy).apply();
    }

    private void restoreButtonPosition(FloatingActionButton fab, SharedPreferences prefs,
                                        String keyX, String keyY) {
        View parent = (View) fab.getParent();
        if (parent == null) return;
        int w = parent.getWidth();
        int h = parent.getHeight();
        if (w == 0 || h == 0) return;

        // -1 marks a value that was never saved; the negative check also skips when only one of
        // the pair exists.
        float fx = prefs.getFloat(keyX, -1f);
        float fy = prefs.getFloat(keyY, -1f);
        if (!(fx >= 0 && fy >= 0)) return;

        // Inverts the save: 0.5 of 1080 minus half of a 150 px button gives x 465.
        float tx = (float) w * fx - fab.getWidth() / 2f;
        float ty = (float) h * fy - fab.getHeight() / 2f;
        fab.setX(tx);
        fab.setY(ty);
        // Clamping afterwards keeps the button inside when the parent is smaller than it was when
        // the position was saved.
        clampToParent(fab);
    }

}
