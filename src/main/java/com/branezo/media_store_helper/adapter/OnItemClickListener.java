/*
 * Turns single taps on a RecyclerView into item clicks. ClickItemTouchListener feeds each touch
 * the RecyclerView offers it to a GestureDetector. On a tap up, it finds the child under the
 * finger and passes that child's adapter position to the OnItemClickListener. It returns false
 * from every intercept, so scrolling and the children's own touch handling go on.
 */
package com.branezo.media_store_helper.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Told of a tap on an item of a RecyclerView, through {@link ClickItemTouchListener}.
 */
public interface OnItemClickListener {

    void onItemClick(RecyclerView parent, View view, int position);

    /** Reports taps on items to an {@link OnItemClickListener}. */
    class ClickItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        private final OnItemClickListener listener;
        private GestureDetector detector;
        private RecyclerView recyclerView;

        public ClickItemTouchListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // The detector is made on the first event because it needs a Context, and only the
            // RecyclerView handing in events provides one.
            if (detector == null) {
                detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        // A tap between children, or on a child whose adapter position is not
                        // known yet (for example while a layout is pending), gives NO_POSITION and
                        // is not reported.
                        int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                        if (position == RecyclerView.NO_POSITION) return false;
                        listener.onItemClick(recyclerView, child, position);
                        return true;
                    }
                });
            }
            // Set before the event reaches the detector, so the tap callback uses the RecyclerView
            // this event came from.
            recyclerView = rv;
            detector.onTouchEvent(e);
            // Returning false leaves the gesture with the RecyclerView; the listener only watches
            // for taps.
            return false;
        }
    }
}
