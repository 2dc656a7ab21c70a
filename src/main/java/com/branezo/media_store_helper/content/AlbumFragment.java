/*
 * Shows the device's albums as a vertical list and reports a tapped album to the registered
 * Callback. On view creation it installs a divider decoration, creates an AlbumAdapter and starts
 * an activity-scoped loader: ImageLoader on Android P and newer, PictureLoader.AlbumLoadCallbacks
 * below that. Both loader callbacks do the same work: they optionally prepend a synthetic album
 * covering all others, then hand the list to the adapter. The arguments written by newInstance
 * control that extra first item and its name.
 */
package com.branezo.media_store_helper.content;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.media_store_helper.R;
import com.branezo.media_store_helper.adapter.OnItemClickListener;
import com.branezo.media_store_helper.entry.Album;
import com.branezo.media_store_helper.loader.ImageLoader;
import com.branezo.media_store_helper.loader.PictureLoader;

import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    public interface Callback {
        void onAlbumClicked(Album album);
    }

    private static final String EXTRA_SHOW_ALL = "show_all";
    private static final String EXTRA_NAME = "name";

    /**
     * Optional; a tap with no callback set is ignored. It is held only in this instance, so a
     * recreated fragment needs it set again.
     */
    private Callback callback;

    public static AlbumFragment newInstance(boolean showAllAsFirstItem, String itemNameForAll) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOW_ALL, showAllAsFirstItem);
        bundle.putString(EXTRA_NAME, itemNameForAll);
        fragment.setArguments(bundle);
        return fragment;
    }

    public AlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_and_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view;
        final FragmentActivity activity = getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private Rect bounds = new Rect();
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves a 2-pixel strip below every row, which onDraw then paints.
                outRect.set(0, 0, 0, 2);
            }

            // Divider: grey right of the first child, white beneath it
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // onDraw paints beneath the child views, so the rectangles stay visible only where
                // rows don't cover them, such as the 2-pixel bottom gap. bounds starts as the
                // row's full decorated area, including that gap.
                super.onDraw(c, parent, state);
                c.save();
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ViewGroup child = (ViewGroup) parent.getChildAt(i);
                    parent.getDecoratedBoundsWithMargins(child, bounds);

                    View imageView = child.getChildAt(0);
                    // getRight of the first child is measured within the row. The grey part
                    // therefore runs from there to the row's right edge, and the white part runs
                    // from x = 0 up to it.
                    bounds.left = imageView.getRight();
                    paint.setColor(0xffdddddd);
                    c.drawRect(bounds, paint);

                    bounds.right = bounds.left;
                    bounds.left = 0;
                    paint.setColor(0xffffffff);
                    c.drawRect(bounds, paint);
                }
                c.restore();
            }
        });
        final AlbumAdapter adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener.ClickItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The position maps straight into the adapter's list; when the combined item is
                // shown, position 0 is that synthetic album.
                Album album = ((AlbumAdapter) parent.getAdapter()).getAlbums().get(position);
                if (callback != null) {
                    callback.onAlbumClicked(album);
                }
            }
        }));

        // Loader id 1 on this branch is also used by PictureFragment's Android P branch on the
        // same activity loader manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getActivity().getSupportLoaderManager().initLoader(1, null, new ImageLoader(getActivity(), new ImageLoader.AlbumCallback() {
                @Override
                public void onAlbumLoaded(ArrayList<Album> albums) {
                    final Bundle bundle = getArguments();
                    // A missing flag defaults to true, so arguments without it still get the
                    // combined item; with no arguments at all it is never added.
                    if (bundle != null && bundle.getBoolean(EXTRA_SHOW_ALL, true)) {
                        // Totals every album's count and takes the cover of the first album that
                        // has a non-empty one. For example, albums with 3 and 5 items give a first
                        // item counting 8. It is inserted at index 0 of the loaded list itself
                        // before the adapter copies it.
                        final Album albumShowAll = new Album(null, bundle.getString(EXTRA_NAME));
                        int count = 0;
                        for (Album album : albums) {
                            count += album.getCount();
                            if (TextUtils.isEmpty(albumShowAll.getCover())) {
                                albumShowAll.setCover(album.getCover());
                            }
                        }
                        albumShowAll.setCount(count);
                        albums.add(0, albumShowAll);
                    }

                    adapter.setAlbums(albums);
                }
            }));
        } else {
            activity.getSupportLoaderManager().initLoader(PictureLoader.AlbumLoadCallbacks.LOADER_ID, null, new PictureLoader.AlbumLoadCallbacks(activity, new PictureLoader.AlbumCallback() {
                @Override
                public void onAlbumLoaded(ArrayList<Album> albums) {
                    final Bundle bundle = getArguments();
                    // Same combined-item logic as the Android P branch, applied to albums from
                    // PictureLoader.
                    if (bundle != null && bundle.getBoolean(EXTRA_SHOW_ALL, true)) {
                        final Album albumShowAll = new Album(null, bundle.getString(EXTRA_NAME));
                        int count = 0;
                        for (Album album : albums) {
                            count += album.getCount();
                            if (TextUtils.isEmpty(albumShowAll.getCover())) {
                                albumShowAll.setCover(album.getCover());
                            }
                        }
                        albumShowAll.setCount(count);
                        albums.add(0, albumShowAll);
                    }

                    adapter.setAlbums(albums);
                }
            }));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
