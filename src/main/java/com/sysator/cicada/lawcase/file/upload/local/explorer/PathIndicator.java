/*
 * Shows a horizontal breadcrumb row of folders, from the external storage root down to a given
 * folder, and reports the absolute path of a tapped crumb to a listener. onCreateView builds the
 * row with only the root crumb. setPaths later rebuilds the whole chain, but the display changes
 * only once onCreateView has created the adapter.
 */
package com.sysator.cicada.lawcase.file.upload.local.explorer;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.media_store_helper.adapter.OnItemClickListener;
import com.sysator.cicada.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PathIndicator extends Fragment {

    private RecyclerView recyclerView;

    private PathIndicatorAdapter adapter;

    private OnPathClickedListener listener;

    public PathIndicator() {
    }

    public static PathIndicator newInstance() {
        return new PathIndicator();
    }

    public void setOnPathClickedListener(OnPathClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Walks up from the given folder until it equals the storage root, collecting crumbs
     * deepest-first, then appends the root and reverses. For example, root /storage/emulated/0 and
     * path /storage/emulated/0/Download/a give the crumbs root, Download, a. The path must lie
     * under the storage root, because the loop stops only on reaching it.
     */
    public void setPaths(File path) {
        if (!path.exists()) {
            return;
        }
        ArrayList<PathIndicatorAdapter.PathBean> list = new ArrayList<>();

        File rootPath = Environment.getExternalStorageDirectory();
        while (!rootPath.equals(path)) {
            list.add(new PathIndicatorAdapter.PathBean(path.getName(), path.getAbsolutePath()));
            path = path.getParentFile();
        }
        list.add(new PathIndicatorAdapter.PathBean("手机", rootPath.getAbsolutePath()));
        Collections.reverse(list);
        // If this runs before onCreateView, the adapter is still null and the built list is
        // dropped.
        if (adapter != null) {
            adapter.setPaths(list);
            // Scrolls toward the end so that the deepest crumb is visible after the rebuild.
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_path_indicator, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity(),
                RecyclerView.HORIZONTAL,
                false
        ));
        adapter = new PathIndicatorAdapter();
        adapter.setPaths(new ArrayList<PathIndicatorAdapter.PathBean>() {
            {
                add(new PathIndicatorAdapter.PathBean("手机", Environment.getExternalStorageDirectory().getAbsolutePath()));
            }
        });
        recyclerView.setAdapter(adapter);
        // A tapped position is mapped back to its absolute path through the adapter, so crumb
        // order must match the list passed to setPaths.
        recyclerView.addOnItemTouchListener(new OnItemClickListener.ClickItemTouchListener(((parent, view, position) -> {
            if (listener != null) {
                listener.onPathClicked(adapter.getPath(position));
            }
        })));
        return recyclerView;
    }

    public interface OnPathClickedListener {

        void onPathClicked(String path);
    }

}
