/*
 * Binds pictures into a grid of square thumbnails loaded by Glide from file paths. Cell size is
 * computed as each holder is created, from the list's width, its span count and the
 * AverageItemDecoration at decoration index 0, which PictureFragment installs there.
 * PictureFragment wraps this adapter in PictureWrapper, which draws the selection state, and reads
 * pictures back by position through getPictures.
 */
package com.branezo.media_store_helper.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.branezo.media_store_helper.R;
import com.branezo.media_store_helper.adapter.AverageItemDecoration;
import com.branezo.media_store_helper.entry.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    private ArrayList<Picture> pictures;

    @Override
    public long getItemId(int position) {
        // Row ids come from each picture's own id rather than its position.
        return pictures.get(position).getId();
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        final PictureViewHolder holder = new PictureViewHolder(itemView);
        holder.imgThumb.setScaleType(ImageView.ScaleType.CENTER);
        // The parent passed here is the RecyclerView itself, so its decorations and layout manager
        // can be read.
        final RecyclerView recyclerView = (RecyclerView) parent;
        RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // If either check fails, the item layout's own size is kept.
        if (itemDecoration instanceof AverageItemDecoration && layoutManager instanceof GridLayoutManager) {
            // Square cells filling the row width minus the decoration spacing
            AverageItemDecoration averageItemDecoration = (AverageItemDecoration) itemDecoration;
            final int horizontalMiddleSpace = averageItemDecoration.getHorizontalMiddleSpace();
            final int startAndEndSpace = averageItemDecoration.getStartAndEndSpace();
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Example: a width of 1080 with 18-pixel outer and middle spaces and 4 spans gives
            // (1080 - (36 + 54)) / 4 = 247, since integer division drops the remainder.
            layoutParams.width = (parent.getWidth() - (startAndEndSpace * 2 + (spanCount - 1) * horizontalMiddleSpace)) / spanCount;
            layoutParams.height = layoutParams.width;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        final Picture picture = this.pictures.get(position);
        // A picture whose path is empty or whose file no longer exists shows the error drawable
        // without starting a Glide request.
        if (!TextUtils.isEmpty(picture.getPath()) && new File(picture.getPath()).exists()) {
            final ViewGroup.LayoutParams layoutParams = holder.imgThumb.getLayoutParams();
            // The request is sized to the thumbnail's layout-params width in both dimensions, and
            // dontAnimate shows the result without a transition.
            Glide.with(holder.itemView.getContext())
                    .load(new File(picture.getPath()))
                    .apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_OUTSIDE)
                            .encodeQuality(100)
                            .dontAnimate()
                            .override(layoutParams.width)
                            .error(R.drawable.icon_place_holder_error)
                            .placeholder(R.drawable.icon_place_holder_loading))
                    .into(holder.imgThumb);
        } else {
            holder.imgThumb.setImageResource(R.drawable.icon_place_holder_error);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setPictures has run once.
        return this.pictures == null ? 0 : this.pictures.size();
    }

    /**
     * Returns the adapter's own list, not a copy, or null before the first setPictures. Positions
     * in it match the grid positions used by PictureWrapper and PictureFragment.
     */
    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    void setPictures(List<Picture> pictures) {
        if (this.pictures == null) {
            this.pictures = new ArrayList<>();
        }
        this.pictures.clear();
        // A null argument leaves the grid empty instead of failing.
        if (pictures == null) {
            notifyDataSetChanged();
            return;
        }
        this.pictures.addAll(pictures);
        notifyDataSetChanged();
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView imgThumb;
        TextView txtIndex;

        PictureViewHolder(View itemView) {
            super(itemView);
            this.imgThumb = itemView.findViewById(R.id.imgThumb);
            this.txtIndex = itemView.findViewById(R.id.txtIndex);
        }
    }
}
