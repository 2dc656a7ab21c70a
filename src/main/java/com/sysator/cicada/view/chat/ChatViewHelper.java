/*
 * Finds child views of one item root by id and keeps them in a SparseArray, so later lookups of a
 * found view skip findViewById.
 */
package com.sysator.cicada.view.chat;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Looks up and caches the child views of a chat item.
 */
public class ChatViewHelper {
    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ChatViewHelper(View root) {
        this.root = root;
    }

    public View getView(int id) {
        View view = views.get(id);
        // A null result is stored too, but get then returns null again, so a missing id is
        // searched for on each call.
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * The cast is unchecked; id must name a TextView.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
