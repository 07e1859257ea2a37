/*
 * Base for RecyclerView adapters that show a list with one item layout. Subclasses inflate rows
 * through inflateView and build holders from the inner ViewHolder. Each holder makes itself its
 * item view's click listener and reports a tap to the adapter's single OnItemClickedListener, by
 * the holder's current adapter position.
 */
package com.dg.wallpaper.elvenwoods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list, with one item layout and one item click listener.
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    private final List<T> mData;
    private final int mLayoutId;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickedListener mOnItemClickedListener;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    protected View inflateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still lets the layout's own params be applied.
        return LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
    }

    public T getData(int position) {
        // Positions come from RecyclerView, so they stay below getItemCount.
        return mData.get(position);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }

    /**
     * Passes a tap on its item view to the adapter's listener, with the holder's adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes when the item was removed, or the data changed and layout has not
            // run yet; such a tap is dropped.
            if (mOnItemClickedListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickedListener.onItemClicked(position);
            }
        }
    }
}
