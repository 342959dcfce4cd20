/*
 * Shows the image paths chosen for feedback as tiles with delete buttons. setImages adds a
 * trailing "ADD_PLACEHOLDER" entry, which convert draws as a padded add icon without a delete
 * button.
 */
package cn.alrotor.flipcarddraw.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.alrotor.flipcarddraw.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class FeedbackImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public FeedbackImageAdapter(@Nullable List<String> data) {
        super(R.layout.item_feedback_image, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        ImageView ivImage = helper.getView(R.id.item_feedback_image_iv_image);
        ImageView ivDelete = helper.getView(R.id.item_feedback_image_iv_delete);

        if ("ADD_PLACEHOLDER".equals(item)) {
            // 显示添加图标
            ivImage.setImageResource(R.drawable.icon_add_image);
            ivImage.setPadding(20, 20, 20, 20);
            ivDelete.setVisibility(View.GONE);
        } else {
            // 显示图片
            ivImage.setPadding(0, 0, 0, 0);
            ivDelete.setVisibility(View.VISIBLE);
            // The delete tap goes to the adapter's child click listener, which the caller has to
            // register to remove the image.
            helper.addOnClickListener(R.id.item_feedback_image_iv_delete);
            // Each real item is a file path, loaded by converting it to a file Uri.
            ivImage.setImageURI(Uri.fromFile(new File(item)));
        }
    }

    public void setImages(List<String> images) {
        mData.clear();
        mData.addAll(images);
        // Example: three paths give four tiles, the last being the add tile. Four or more paths
        // give no add tile.
        if (mData.size() < 4) {
            mData.add("ADD_PLACEHOLDER");
        }
        notifyDataSetChanged();
    }
}
