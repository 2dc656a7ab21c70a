/*
 * Shows the pictures of one album, or of all albums, in a four-column grid where the user checks
 * pictures up to a limit. The adapter is wrapped by PictureWrapper, which keeps the check order;
 * taps go through the wrapper's MultipleChoiceInterface and are reported to the Callback. Pictures
 * come from an activity-scoped loader picked by API level, which is started in onViewCreated and
 * destroyed in onDestroyView. getSelectedSortedPictures maps the wrapper's ordered positions back
 * to PictureAdapter's list.
 */
package com.branezo.media_store_helper.content;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.media_store_helper.R;
import com.branezo.media_store_helper.adapter.AverageItemDecoration;
import com.branezo.media_store_helper.adapter.OnItemClickListener;
import com.branezo.media_store_helper.entry.Album;
import com.branezo.media_store_helper.entry.Picture;
import com.branezo.media_store_helper.loader.ImageLoader;
import com.branezo.media_store_helper.loader.PictureLoader;
import com.branezo.media_store_helper.utils.WindowUtils;

import java.util.ArrayList;

public class PictureFragment extends Fragment {
    public interface Callback {

        void onPicturesLoaded(int count);

        void onItemCheckChanged(MultipleChoiceInterface multipleChoiceInterface, int position, Picture picture);

        void onItemCheckUnchanged(MultipleChoiceInterface multipleChoiceInterface, int position, Picture picture);
    }

    private static final String EXTRA_ALBUM_ID = "album_id";
    private static final String EXTRA_MAX_SELECTED_COUNT = "max_selected_count";

    private Callback callback;
    /**
     * Read from the arguments in onViewCreated; -1 when absent.
     */
    private int maxSelectedCount;
    private PictureAdapter adapter;
    private PictureWrapper multipleChoiceWrapper;
    /**
     * Set by loadData and used by onDestroyView to cancel and remove the loader.
     */
    private Loader<Cursor> cursorLoader;

    public static PictureFragment newInstance(String albumId, int maxSelectedCount) {
        PictureFragment fragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ALBUM_ID, albumId);
        bundle.putInt(EXTRA_MAX_SELECTED_COUNT, maxSelectedCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    public PictureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_and_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing argument gives -1, which never equals a checked count, so there is then no
        // limit.
        this.maxSelectedCount = getArguments().getInt(EXTRA_MAX_SELECTED_COUNT, -1);
        setupRecyclerView((RecyclerView) view);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any load in progress and destroys the loader by id, so the next onViewCreated
        // creates a new one instead of reusing the old one.
        cursorLoader.cancelLoad();
        getActivity().getSupportLoaderManager().destroyLoader(cursorLoader.getId());
        cursorLoader = null;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        final int itemSpace = WindowUtils.dip2Px(getActivity(), 6.0F);
        // Added at index 0 because PictureAdapter looks for this decoration there to size square
        // cells; all four spacing arguments get 6dp.
        recyclerView.addItemDecoration(new AverageItemDecoration(itemSpace, itemSpace, itemSpace, itemSpace), 0);
        adapter = new PictureAdapter();
        multipleChoiceWrapper = new PictureWrapper(adapter);
        recyclerView.setAdapter(multipleChoiceWrapper);
        recyclerView.addOnItemTouchListener(new OnItemClickListener.ClickItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The view's adapter is the PictureWrapper, whose positions match PictureAdapter's
                // list, which the callbacks below index into.
                MultipleChoiceInterface multipleChoiceInterface = (MultipleChoiceInterface) parent.getAdapter();
                boolean isSelected = multipleChoiceInterface.isItemChecked(position);

                // Once the limit is reached, only unchecking is allowed
                if (maxSelectedCount != multipleChoiceInterface.getCheckedItemCount() || isSelected) {
                    // Example: with a limit of 9 and 9 pictures checked, tapping a checked picture
                    // unchecks it and reports a change, while tapping an unchecked one reports
                    // onItemCheckUnchanged. A limit of 0 lets nothing be checked.
                    multipleChoiceInterface.setItemChecked(position, !isSelected);
                    if (callback != null) {
                        callback.onItemCheckChanged(multipleChoiceInterface, position, adapter.getPictures().get(position));
                    }
                } else {
                    if (callback != null) {
                        callback.onItemCheckUnchanged(multipleChoiceInterface, position, adapter.getPictures().get(position));
                    }
                }
            }
        }));
    }

    private void loadData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cursorLoader = getActivity().getSupportLoaderManager().initLoader(1, null, new ImageLoader(getActivity(), new ImageLoader.AlbumCallback() {

                @Override
                public void onAlbumLoaded(ArrayList<Album> albums) {
                    final ArrayList<Picture> pictures = new ArrayList<>();

                    // A null album id selects every album's pictures. Otherwise only albums whose
                    // id equals it contribute, concatenated in album order.
                    final String albumId = getArguments().getString(EXTRA_ALBUM_ID);
                    if (albumId == null) {
                        for (int i = 0; i < albums.size(); i++) {
                            pictures.addAll(albums.get(i).getPictures());
                        }
                    } else {
                        for (int i = 0; i < albums.size(); i++) {
                            if (albums.get(i).getId().equals(getArguments().getString(EXTRA_ALBUM_ID))) {
                                pictures.addAll(albums.get(i).getPictures());
                            }
                        }
                    }

                    // The count is reported before the adapter receives the list.
                    if (callback != null) {
                        callback.onPicturesLoaded(pictures.size());
                    }
                    adapter.setPictures(pictures);
                }
            }));
        } else {
            // Below Android P the album id is passed to PictureLoader's callbacks, which deliver
            // pictures directly.
            cursorLoader = getActivity().getSupportLoaderManager().initLoader(PictureLoader.PictureLoadCallbacks.LOADER_ID, null, new PictureLoader.PictureLoadCallbacks(getActivity(), getArguments().getString(EXTRA_ALBUM_ID), new PictureLoader.PictureCallback() {

                @Override
                public void onPictureLoaded(ArrayList<Picture> pictures) {
                    if (callback != null) {
                        callback.onPicturesLoaded(pictures.size());
                    }
                    adapter.setPictures(pictures);
                }
            }));
        }
    }

    public ArrayList<Picture> getSelectedSortedPictures() {
        // sort holds checked positions in check order, so the result follows that order; checking
        // positions 5 then 2 returns the picture at 5 first. The positions index PictureAdapter's
        // current list.
        final ArrayList<Integer> sort = multipleChoiceWrapper.getSort();
        if (sort.size() == 0) {
            return new ArrayList<>();
        }
        final ArrayList<Picture> pictures = adapter.getPictures();
        final ArrayList<Picture> pics = new ArrayList<>(sort.size());
        for (Integer pos : sort) {
            pics.add(pictures.get(pos));
        }
        return pics;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
