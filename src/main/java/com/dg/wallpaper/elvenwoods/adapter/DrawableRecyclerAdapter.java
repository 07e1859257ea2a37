/*
 * Shows a grid of drawables whose look depends on whether each position is unlocked. Unlocked
 * items show the drawable as it is, and locked ones show a grayscale copy with a lock icon over
 * it. Each holder finds both image views once when it is built, and every bind sets the image and
 * the lock's visibility together.
 */
package com.dg.wallpaper.elvenwoods.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dg.wallpaper.elvenwoods.Global;
import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.utils.ImageUtil;

import java.util.List;

public class DrawableRecyclerAdapter extends BaseListAdapter<DrawableRecyclerAdapter.ViewHolder, Drawable> {


    Context mContext;

    public DrawableRecyclerAdapter(Context context, List<Drawable> data) {
        super(context, data, R.layout.item_grid_image);
        mContext = context;
    }


    @Override
    public DrawableRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawableRecyclerAdapter.ViewHolder(inflateView(parent));
    }


    @Override
    public void onBindViewHolder(DrawableRecyclerAdapter.ViewHolder holder, int position) {
        // Both branches set the lock visibility because holders are recycled. A holder last bound
        // to a locked item would otherwise keep its lock icon when reused for an unlocked one.
        if (Global.isUnlocked(mContext, position)) {
            holder.image.setImageDrawable(getData(position));
            holder.imageLock.setVisibility(View.GONE);
        } else {
            holder.image.setImageDrawable(ImageUtil.convertToGray(getData(position)));
            holder.imageLock.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder extends BaseListAdapter.ViewHolder {

        protected ImageView image;
        protected ImageView imageLock;

        public ViewHolder(View itemView) {
            super(DrawableRecyclerAdapter.this.getContext(), itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageLock = (ImageView) itemView.findViewById(R.id.imageLock);
        }
    }
}
