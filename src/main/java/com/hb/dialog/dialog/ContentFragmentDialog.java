/*
 * Shows a text message in a dialog, with an optional top banner that holds an image file or a
 * solid or gradient colour, a zoomable fullscreen view of that banner, and buttons to close, copy,
 * share, speak and change the text size. The caller sets content, colours, image path and
 * listeners through chained setters before showing; onViewCreated and loadImage read those fields
 * once to build the view. onStart then sizes the window to 80% of the screen width. The text size
 * is kept in preferences, so it carries over to later dialogs, and the fullscreen viewer is a
 * separate Dialog that is closed when the fragment's view is destroyed.
 */
package com.hb.dialog.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.alrotor.app.libcommon.BaseApplication;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.hb.dialog.R;
import com.hb.dialog.utils.DensityUtils;

import app.util.PrefsUtil;
import app.util.ToastUtil;

import java.io.File;

public class ContentFragmentDialog extends DialogFragment {
    private String content;
    private OnCopyClickListener onCopyClickListener;
    private OnShareClickListener onShareClickListener;
    private OnSpeakClickListener onSpeakClickListener;
    /**
     * A colour value of 0 counts as unset here and in loadImage and showFullscreenImage, so fully
     * transparent black cannot be chosen as a banner colour.
     */
    private int backgroundColor;
    private int backgroundEndColor;
    private String imagePath;
    /**
     * Holds the most recent fullscreen viewer so onDestroyView can close it; each call to
     * showFullscreenImage replaces it.
     */
    private Dialog fullscreenDialog;

    public ContentFragmentDialog() {
        // 设置样式
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomerDialogTheme);
    }

    /**
     * Makes the given fragment's dialog window full width and as tall as its content; it does
     * nothing if the fragment, its dialog or its window is null.
     */
    public void setFullScreen(DialogFragment dialog) {
        if (dialog != null) {
            Dialog fragmentDialog = dialog.getDialog();
            if (fragmentDialog != null && fragmentDialog.getWindow() != null) {
                Window window = fragmentDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * All setters return this for chaining and only store the value; they must run before the view
     * is created, since the fields are read only in onViewCreated and showFullscreenImage.
     */
    public ContentFragmentDialog setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        return this;
    }

    public ContentFragmentDialog setBackgroundEndColor(@ColorInt int color) {
        this.backgroundEndColor = color;
        return this;
    }

    public ContentFragmentDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ContentFragmentDialog setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        this.backgroundColor = startColor;
        this.backgroundEndColor = endColor;
        return this;
    }

    public ContentFragmentDialog setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ContentFragmentDialog setOnCopyClickListener(OnCopyClickListener onCopyClickListener) {
        this.onCopyClickListener = onCopyClickListener;
        return this;
    }

    public ContentFragmentDialog setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
        return this;
    }

    public ContentFragmentDialog setOnSpeakClickListener(OnSpeakClickListener onSpeakClickListener) {
        this.onSpeakClickListener = onSpeakClickListener;
        return this;
    }

    /**
     * Uses the system display metrics, meaning the whole screen in pixels, so a 1080 px wide
     * screen gives a 864 px wide window. The transparent background lets the layout's own shape
     * show instead of the theme's window frame.
     */
    public void setWidthPercent() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Resources resources = Resources.getSystem();
                DisplayMetrics dm = resources.getDisplayMetrics();
                int width = (int) (dm.widthPixels * 0.8f);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Picks the banner in order: first a decodable image file, then the set colour or gradient,
     * else the banner is hidden. A path that is missing or cannot be decoded falls back to the
     * colour if one is set.
     */
    private void loadImage(ImageView ivDialogImage, View imageContainer) {
        boolean imageLoaded = false;

        if (imagePath != null && !imagePath.isEmpty()) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // decodeFile loads the full-size bitmap and returns null for data it cannot
                // decode, which leaves imageLoaded false.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    ivDialogImage.setImageBitmap(bitmap);
                    ivDialogImage.setBackground(null); // 清除默认背景
                    imageLoaded = true;
                }
            }
        }
        boolean hasBackgroundColor = backgroundColor != 0;

        if (!imageLoaded && hasBackgroundColor) {
            ivDialogImage.setImageDrawable(null); // 清除图片
            // 设置最小高度
            int minHeightPx = (int) (150 * ivDialogImage.getContext().getResources().getDisplayMetrics().density);
            ivDialogImage.setMinimumHeight(minHeightPx);

            // A gradient needs both colours set; with only the start colour the banner is a flat
            // fill.
            if (hasBackgroundColor && backgroundEndColor != 0) {
                // 如果同时设置了起始和结束颜色,使用渐变
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        new int[]{backgroundColor, backgroundEndColor}
                );
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                ivDialogImage.setBackground(gradientDrawable);
            } else {
                ivDialogImage.setBackgroundColor(backgroundColor);
            }
        }
        // For example, with no path and backgroundColor 0 the container is GONE and the text
        // starts at the top.
        imageContainer.setVisibility(imageLoaded || hasBackgroundColor ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds and shows a new fullscreen viewer each time the fullscreen button is pressed. Unlike
     * loadImage, the colour branch runs only when imagePath is null or empty, so a path set to a
     * missing file leaves the view with neither image nor colour.
     */
    private void showFullscreenImage() {
        // The fragment may be detached when the click arrives, and a Dialog needs a context.
        if (getContext() == null) {
            return;
        }

        // A separate plain Dialog is created on the fragment's context, so it is not restored with
        // the fragment state; it is closed with the fragment's view.
        fullscreenDialog = new Dialog(getContext(), R.style.FullscreenImageDialogTheme);
        fullscreenDialog.setContentView(R.layout.dialog_fullscreen_image);

        Window window = fullscreenDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.FullscreenFadeDialogAnim);
        }

        PhotoView photoView = fullscreenDialog.findViewById(R.id.iv_fullscreen_image);

        // 设置PhotoView缩放范围
        photoView.setMinimumScale(0.5f);
        photoView.setMediumScale(1.0f);
        photoView.setMaximumScale(4.0f);

        if (imagePath != null && !imagePath.isEmpty()) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // 使用Glide加载图片
                Glide.with(this)
                        .load(imageFile)
                        .into(photoView);
                photoView.setBackground(null);
            }
        } else if (backgroundColor != 0) {
            // 使用设置的背景颜色
            photoView.setImageDrawable(null);
            // A transparent image over the coloured background, so the colour or gradient fills
            // the view.
            photoView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (backgroundColor != 0 && backgroundEndColor != 0) {
                // 如果同时设置了起始和结束颜色,使用渐变
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        new int[]{backgroundColor, backgroundEndColor}
                );
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                photoView.setBackground(gradientDrawable);
            } else {
                photoView.setBackgroundColor(backgroundColor);
            }
        }
        // Taps on the photo, outside its bounds, or a plain click each close only the fullscreen
        // viewer, leaving the content dialog open.
        photoView.setOnPhotoTapListener((view, x, y) -> {
            // 图片点击事件：关闭对话框
            fullscreenDialog.dismiss();
        });
        // 如果需要区分点击空白区域和点击图片区域,可以使用OnOutsidePhotoTapListener
        photoView.setOnOutsidePhotoTapListener(imageView -> {
            // 点击图片外的空白区域
            fullscreenDialog.dismiss();
        });
        photoView.setOnClickListener(v -> {
            // 空白区域点击事件：关闭对话框
            fullscreenDialog.dismiss();
        });
        fullscreenDialog.show();
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The base dialog already uses the no-title style set in the constructor; requestFeature
        // must run before content is added to the window, which this point comes ahead of.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content, colours and listeners are set by the caller and not saved, so a dialog rebuilt
        // after the activity is recreated would be blank: it is closed instead.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the latest viewer is tracked, so it is the one closed here.
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because DialogFragment places the returned view into its
        // dialog itself.
        return inflater.inflate(R.layout.content_dialog_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the width can be set here, and it is set again
        // at every start.
        setWidthPercent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取图片容器和图片视图
        View flImageContainer = view.findViewById(R.id.fl_image_container);
        ImageView ivDialogImage = view.findViewById(R.id.iv_dialog_image);
        ImageView ivFullscreen = view.findViewById(R.id.iv_fullscreen);
        // The banner and fullscreen button are set up only when the layout has both the container
        // and the image view.
        if (ivDialogImage != null && flImageContainer != null) {
            loadImage(ivDialogImage, flImageContainer);
            if (ivFullscreen != null) {
                ivFullscreen.setOnClickListener(v -> {
                    showFullscreenImage();

                });
            }
        }

        TextView tvDialogContent = view.findViewById(R.id.tv_dialog_content);
        tvDialogContent.setText(content);
        // Reads the size saved by the plus and minus buttons under "dialog_text_size", starting at
        // 16 sp if none is saved.
        tvDialogContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrefsUtil.getInt2("dialog_text_size",16));
        ImageView imgClose = view.findViewById(R.id.img_close);
        // Moves the icon to the top of its parent's drawing order so it is drawn above overlapping
        // siblings and gets touches first.
        imgClose.bringToFront();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView imgCopy = view.findViewById(R.id.img_copy);
        imgCopy.bringToFront();
        // The click handler is attached only if a listener was set before the view was built; a
        // listener set later leaves the button without one.
        if (onCopyClickListener != null) {
            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCopyClickListener != null) {
                        onCopyClickListener.onCopyClick(v);
                    }
                }
            });
        }

        ImageView imgShare = view.findViewById(R.id.img_share);
        imgShare.bringToFront();
        if (onShareClickListener != null) {
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareClickListener != null) {
                        onShareClickListener.onShareClick(v);
                    }
                }
            });
        }
        ImageView imgAdd = view.findViewById(R.id.img_add);
        imgAdd.bringToFront();
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the current pixel size back into sp and adds one, then checks it against
                // 12 to 112. For example, 16 sp becomes 17 and is saved; at 112 the result 113
                // fails the check and only the toast appears.
                int sp = DensityUtils.px2sp(BaseApplication.getInstance(),tvDialogContent.getTextSize())+1;
                if(sp<=112 && sp>=12){
                    tvDialogContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                    PrefsUtil.putValue("dialog_text_size",sp);
                }else{
                    ToastUtil.showShortToast("已经放大到最大字体了");
                }

            }
        });

        ImageView imgSub = view.findViewById(R.id.img_sub);
        imgSub.bringToFront();
        imgSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the plus button but one smaller: at 12 sp the result 11 is rejected and
                // the size stays.
                int sp = DensityUtils.px2sp(BaseApplication.getInstance(),tvDialogContent.getTextSize())-1;
                if(sp<=112 && sp>=12){
                    tvDialogContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                    PrefsUtil.putValue("dialog_text_size",sp);
                }else{
                    ToastUtil.showShortToast("已经缩小到最小字体了");
                }
            }
        });
        ImageView imgSpeak = view.findViewById(R.id.img_speak);
        imgSpeak.bringToFront();
        // Like copy and share, the speak button gets a handler only if its listener was already
        // set.
        if (onSpeakClickListener != null) {
            imgSpeak.setOnClickListener(v -> {
                if (onSpeakClickListener != null) {
                    onSpeakClickListener.onSpeakClick(v);
                }
            });
        }

    }

    /**
     * Each callback gets the icon view that was tapped; the dialog itself stays open.
     */
    public interface OnCopyClickListener {
        void onCopyClick(View v);
    }

    public interface OnShareClickListener {
        void onShareClick(View v);
    }

    public interface OnSpeakClickListener {
        void onSpeakClick(View v);
    }
}
