/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): a small working adapter written
 * from this app's calls — data list, convert/convertPayloads, an empty view, item / child / long
 * clicks, and load-more with a footer row.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int EMPTY_VIEW = 0x00000555;
    public static final int LOADING_VIEW = 0x00000222;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private FrameLayout emptyLayout;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView loadMoreRecyclerView;
    private boolean loading;
    private boolean loadMoreEnd;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(@NonNull K helper, T item);

    protected void convertPayloads(@NonNull K helper, T item, @NonNull List<Object> payloads) {
    }

    private boolean showsEmptyView() {
        return emptyLayout != null && mData.isEmpty();
    }

    private int loadMoreViewCount() {
        return loadMoreListener != null && !mData.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : mData.size() + loadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        return position < mData.size() ? 0 : LOADING_VIEW;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout.getParent() != null) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            view = emptyLayout;
        } else if (viewType == LOADING_VIEW) {
            // The footer is a bare TextView with fixed texts, unlike the library's replaceable
            // LoadMoreView layout.
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        // Always builds a plain BaseViewHolder, unlike the library, which creates the adapter's
        // own holder subclass K. An adapter declared with a subclass gets a ClassCastException
        // when a row is bound.
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == 0) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
            view.setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onItemLongClick(this, v, position);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int type = holder.getItemViewType();
        if (type == 0) {
            convert(holder, mData.get(position));
        } else if (type == LOADING_VIEW) {
            ((TextView) holder.itemView).setText(loadMoreEnd ? "没有更多数据了" : "正在加载...");
            if (!loading && !loadMoreEnd) {
                loading = true;
                loadMoreRecyclerView.post(() -> loadMoreListener.onLoadMoreRequested());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || holder.getItemViewType() != 0) {
            onBindViewHolder(holder, position);
        } else {
            convertPayloads(holder, mData.get(position), payloads);
        }
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        loading = false;
        loadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(@NonNull Collection<? extends T> data) {
        mData.addAll(data);
        // Rebinds the whole list, where the library notifies only the inserted range.
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        if (showsEmptyView() || loadMoreViewCount() == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mData.size() - position);
        }
    }

    public int getHeaderLayoutCount() {
        // Always 0 in this stub, which has no header rows; the library counts the headers that
        // were added.
        return 0;
    }

    public void refreshNotifyItemChanged(int position) {
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public void setEmptyView(int layoutResId, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        emptyLayout = new FrameLayout(parent.getContext());
        emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyLayout.addView(view);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreRecyclerView = recyclerView;
    }

    /**
     * 本页加载完成，滚到底部时再加载下一页
     */
    public void loadMoreComplete() {
        loading = false;
        // Rebinds every row here; the library notifies only the footer row.
        notifyDataSetChanged();
    }

    /**
     * 没有更多数据
     */
    public void loadMoreEnd() {
        loading = false;
        loadMoreEnd = true;
        notifyDataSetChanged();
    }
}
