/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): drag-to-reorder on top of
 * BaseQuickAdapter. ItemDragAndSwipeCallback calls the drag hooks; moves change the data list itself.
 */
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private boolean itemDraggable;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 长按整行即可拖动
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        // A null helper leaves dragging off in this stub. The library turns dragging on and keeps
        // the helper for toggle-view drags; this stub keeps no helper and relies only on the
        // callback's long-press check.
        itemDraggable = itemTouchHelper != null;
    }

    public boolean isItemDraggable() {
        return itemDraggable;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        onItemDragListener = listener;
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
        }
    }
}
