/*
 * Lists albums in a RecyclerView, one row per album showing a cover image loaded by Glide from a
 * file path and the album name. setAlbums copies the given albums into a list the adapter owns and
 * refreshes every row. getAlbums hands that same list back so callers can map a clicked position
 * to its album. A click listener given before rows are inflated is attached to each new row view.
 */
package com.branezo.media_store_helper.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.branezo.media_store_helper.R;
import com.branezo.media_store_helper.entry.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Null until the first setAlbums call; in that state getItemCount reports 0 and getAlbums
     * returns null.
     */
    private ArrayList<Album> albums;
    private View.OnClickListener onClickListener;

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        // Only rows inflated after the listener is set receive it; rows already created keep
        // whatever they had.
        if (onClickListener != null) {
            itemView.setOnClickListener(onClickListener);
        }
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = this.albums.get(position);
        if (!TextUtils.isEmpty(album.getCover())) {
            Glide.with(holder.itemView.getContext())
                    .load(new File(album.getCover()))
                    .apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_OUTSIDE)
                            .encodeQuality(100)
                            .centerCrop()
                            .error(R.drawable.icon_place_holder_error)
                            .placeholder(R.drawable.icon_place_holder_loading))
                    .into(holder.imgCover);
        } else {
            // Clearing cancels any Glide load still bound to a recycled row, so an earlier album's
            // cover cannot arrive after the empty drawable is set.
            Glide.with(holder.itemView.getContext()).clear(holder.imgCover);
            holder.imgCover.setImageDrawable(null);
        }
        holder.txtName.setText(album.getName());
    }

    @Override
    public int getItemCount() {
        return this.albums == null ? 0 : this.albums.size();
    }

    void setAlbums(List<Album> albums) {
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        }
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    ArrayList<Album> getAlbums() {
        return albums;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgCover;
        private TextView txtName;

        AlbumViewHolder(View itemView) {
            super(itemView);
            this.imgCover = itemView.findViewById(R.id.img_cover);
            this.txtName = itemView.findViewById(R.id.txt_name);
        }
    }
}
