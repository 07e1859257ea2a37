/*
 * Shows companion game icons in a grid. Each holder finds its image view once, and each bind asks
 * Picasso to load the icon of the item at that position into it. Click handling is inherited from
 * the base adapter, where the hosting fragment attaches its listener.
 */
package com.dg.wallpaper.elvenwoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.network.CompanionGamesResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameRecyclerAdapter extends BaseListAdapter<GameRecyclerAdapter.ViewHolder, CompanionGamesResponse> {

    private final Context mContext;

    public GameRecyclerAdapter(Context context, List<CompanionGamesResponse> data) {
        super(context, data, R.layout.item_game);
        mContext = context;
    }


    @Override
    public GameRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameRecyclerAdapter.ViewHolder(inflateView(parent));
    }

    @Override
    public void onBindViewHolder(GameRecyclerAdapter.ViewHolder holder, int position) {
        // Loading into a recycled view replaces any earlier Picasso request for that same view, so
        // a stale icon does not land in a reused cell.
        Picasso.with(mContext).load(getData(position).getIcon()).into(holder.image);
    }

    public class ViewHolder extends BaseListAdapter.ViewHolder {

        protected ImageView image;

        public ViewHolder(View itemView) {
            super(GameRecyclerAdapter.this.getContext(), itemView);
            image = (ImageView) itemView.findViewById(R.id.imageGame);
        }
    }
}
