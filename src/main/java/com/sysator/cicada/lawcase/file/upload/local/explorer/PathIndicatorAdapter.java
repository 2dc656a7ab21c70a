/*
 * Backs the breadcrumb row with a list of name and path pairs. Each row shows a crumb's name, and
 * getPath maps a row position back to that crumb's absolute path.
 */
package com.sysator.cicada.lawcase.file.upload.local.explorer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysator.cicada.R;

import java.util.ArrayList;
import java.util.Collection;

public class PathIndicatorAdapter extends RecyclerView.Adapter<PathIndicatorAdapter.PathViewHolder> {

    private ArrayList<PathBean> paths;

    public PathIndicatorAdapter() {
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_path_indicator, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, int position) {
        holder.txtName.setText(paths.get(position).name);
    }

    @Override
    public int getItemCount() {
        // The list stays null until the first setPaths, so the row shows nothing before then.
        return paths == null ? 0 : paths.size();
    }

    /**
     * 设置路径
     *
     * @param paths 想要设置的路径
     */
    void setPaths(Collection<PathBean> paths) {
        // Creates the list lazily, then replaces its contents with the given elements, so the
        // adapter keeps its own list rather than the caller's collection.
        if (this.paths == null) {
            this.paths = new ArrayList<>();
        }
        this.paths.clear();
        this.paths.addAll(paths);
        // A full refresh is used because the whole chain may differ after a rebuild.
        notifyDataSetChanged();
    }

    public String getPath(int position) {
        return paths.get(position).path;
    }

    static class PathViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        PathViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
        }
    }

    /**
     * One crumb, holding the text shown in the row and the absolute path reported on a click.
     */
    static class PathBean {
        String name;
        String path;

        PathBean(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

}
