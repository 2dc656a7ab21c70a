/*
 * Draws a vertical strip of index labels (A to Z and # by default), lets a finger pick one, and
 * supplies a sorter that groups items under such labels. The constructor sizes a square cell from
 * the glyph W. onMeasure, onDraw and the touch mapping all step down the strip in rows one and a
 * half cells tall, so these three must change together. Touches report hovered labels while the
 * finger moves and a selected label on lift; the hovered flag stops setSelectedIndex from moving
 * the highlight meanwhile. PinyinSectionIndexer sorts a list by each item's first letter and
 * answers label and position lookups against that sorted order.
 */
package com.sysator.cicada.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sysator.cicada.R;
import com.sysator.cicada.login.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewSideBar extends View {

    /**
     * Labels in display order; setSections replaces the whole array and triggers a new layout.
     */
    public String[] indexes = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private TextPaint indexPaint;
    private Rect indexBounds;
    private Rect backGroundBound;
    /**
     * Position in indexes of the highlighted label; it starts at 0, so the first label is
     * highlighted before any touch or call.
     */
    private int selectedIndex;
    private OnSelectIndexChangedListener listener;

    private int normalTextColor;
    private int selectedTextColor;
    private Drawable selectedBackground;


    public NewSideBar(Context context) {
        this(context, null);
    }

    public NewSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by raw index into the NewSideBar styleable, so these indices must
        // follow the declared attribute order; defaults are gray, black, no background and 12sp.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NewSideBar);
        normalTextColor = ta.getColor(1, Color.GRAY);
        selectedTextColor = ta.getColor(3, Color.BLACK);
        selectedBackground = ta.getDrawable(2);
        float textSize = ta.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        ta.recycle();

        indexBounds = new Rect();
        indexPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        indexPaint.setTextSize(textSize);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        // The longer side of the W glyph becomes a square cell used for every label, e.g. a 14x10
        // bound gives a 14x14 cell.
        indexPaint.getTextBounds("W", 0, 1, indexBounds);
        int max = Math.max(indexBounds.width(), indexBounds.height());
        indexBounds.set(0, 0, max, max);
        // The highlight background is one and a half cells square, e.g. 21x21 for a 14 px cell,
        // and onDraw centres it on the label.
        backGroundBound = new Rect(0, 0, indexBounds.right + indexBounds.right / 2, indexBounds.bottom + indexBounds.bottom / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Rows are 1.5 cells tall plus half a cell of bottom margin: with a 20 px cell and 27
        // labels the wanted height is 27*30+10 = 820.
        int rowHeight = indexBounds.height() + indexBounds.height() / 2;
        int defaultHeight = indexes.length * rowHeight + indexBounds.height() / 2;
        int defaultWidth = indexBounds.width() * 2;
        // Only EXACTLY sizes are taken from the parent; otherwise the default size is used even if
        // it exceeds the offered size.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? width : defaultWidth,
                heightMode == MeasureSpec.EXACTLY ? height : defaultHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both rects are moved back to the first row on each draw because the loop shifts them
        // down. The cell starts half a cell in, so text is centred at one cell; the 1.5-cell
        // background starts a quarter cell in, so its centre is also at one cell.
        indexBounds.offsetTo(indexBounds.width() / 2, indexBounds.height() / 2);
        backGroundBound.offsetTo(indexBounds.width() / 4, indexBounds.height() / 4);
        for (int i = 0; i < indexes.length; i++) {
            if (selectedIndex == i) {
                if (selectedBackground != null) {
                    selectedBackground.setBounds(backGroundBound);
                    selectedBackground.draw(canvas);
                }
                indexPaint.setColor(selectedTextColor);
            } else {
                indexPaint.setColor(normalTextColor);
            }
            canvas.drawText(indexes[i], indexBounds.left + indexBounds.width() / 2, indexBounds.top + getBaseLineOffset(), indexPaint);
            // Steps both rects down one 1.5-cell row, matching onMeasure and getSelectedIndex.
            indexBounds.offset(0, indexBounds.height() * 3 / 2);
            backGroundBound.offset(0, indexBounds.height() * 3 / 2);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Y maps to a row, clamped to the first or last label, so touches above or below the strip
        // still pick an end label.
        int index = getSelectedIndex(event.getY());
        if (index < 0)
            index = 0;
        if (index >= indexes.length)
            index = indexes.length - 1;
        switch (event.getAction()) {
            // Down marks the strip hovered, then is handled like a move.
            case MotionEvent.ACTION_DOWN:
                setHovered(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (indexes != null && listener != null && index != -1) {
                    // The listener hears only label changes, so sliding within one row fires once;
                    // selectedIndex changes here only when a listener is set.
                    if (index != selectedIndex) {
                        selectedIndex = index;
                        listener.onIndexHovered(indexes[index]);
                    }
                }
                invalidate();
                return true;
            // On lift the label under the finger is selected and reported even if it was already
            // the hovered one.
            case MotionEvent.ACTION_UP:
                setHovered(false);
                if (listener != null && indexes != null &&
                        index >= 0 && index < indexes.length) {
                    selectedIndex = index;
                    listener.onIndexSelected(indexes[index]);
                }
                return true;
            // Cancel clears hovered without reporting a selection; the highlight stays on the last
            // hovered label.
            case MotionEvent.ACTION_CANCEL:
                setHovered(false);
                return true;
            default:
                // Every event is consumed so the strip keeps receiving the rest of the gesture.
                return true;
        }
    }

    private int getSelectedIndex(float y) {
        // Inverts onDraw's layout by removing the quarter-cell top offset and dividing by the
        // 1.5-cell step: with a 20 px cell, y=50 gives (50-5)/30 = 1.5, truncated to row 1.
        // Results may be negative or past the end; the caller clamps them.
        int position = (int) ((y - indexBounds.height() / 4) / (indexBounds.height() * 3 / 2));
        return position;
    }


    private int getBaseLineOffset() {
        Paint.FontMetricsInt fontMetrics = indexPaint.getFontMetricsInt();
        // Distance from the text's vertical centre to its baseline, e.g. top -30 and bottom 8 give
        // 38/2-8 = 11; adding half a cell centres the text in its cell.
        int offset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        offset += indexBounds.height() / 2;
        return offset;
    }

    public void setListener(OnSelectIndexChangedListener listener) {
        this.listener = listener;
    }

    public OnSelectIndexChangedListener getListener() {
        return listener;
    }

    /**
     * requestLayout lets onMeasure recompute the default height for the new count; selectedIndex
     * is kept, so it may point past the new array, which getSelectedIndex guards.
     */
    public void setSections(String... sections) {
        this.indexes = sections;
        requestLayout();
    }

    /**
     * Moves the highlight for outside callers, but not while a finger is on the strip; an unknown
     * label leaves it unchanged.
     */
    public void setSelectedIndex(String index) {
        if (isHovered())
            return;
        for (int i = 0; i < indexes.length; i++) {
            if (TextUtils.equals(index, indexes[i])) {
                selectedIndex = i;
                invalidate();
                break;
            }
        }
    }

    /**
     * Null when selectedIndex is outside the current labels.
     */
    public String getSelectedIndex() {
        if (selectedIndex >= 0 && selectedIndex < indexes.length)
            return indexes[selectedIndex];
        return null;
    }


    //索引监听器
    public interface OnSelectIndexChangedListener {
        /**
         * Called on lift with the label under the finger.
         */
        void onIndexSelected(String index);

        /**
         * Called on down or move, only when the label under the finger changes.
         */
        void onIndexHovered(String index);
    }

    /**
     * Maps between section labels and list positions; PinyinSectionIndexer implements it here.
     */
    public interface SectionIndexer<T> {
        T[] getSections();

        int getPositionForSection(T section);

        T getSectionForPosition(int position);
    }

    /**
     * Supplies the text whose first character picks an item's section.
     */
    public interface Indexable<T> {
        T getIndexable();
    }


    public static class PinyinSectionIndexer implements SectionIndexer<String> {
        /**
         * Per-item section cache, cleared on each handled list; items are the keys, so their
         * equals and hashCode decide cache hits.
         */
        private ArrayMap<Indexable<String>, String> sections;
        /**
         * Sorted items after the skipped prefix; their positions are offset by skipCount in the
         * full list.
         */
        private List<Indexable<String>> indexables;
        private int skipCount = 0;

        public <T extends Indexable<String>> List<T> handleIndexableList(List<T> indexables) {
            return handleIndexableList(indexables, 0);
        }

        /**
         * Must run before the lookup methods, which read the fields it creates and fills.
         */
        public <T extends Indexable<String>> List<T> handleIndexableList(List<T> indexables, int skipCount) {
            if (sections == null)
                sections = new ArrayMap<>();
            sections.clear();
            if (this.indexables == null)
                this.indexables = new ArrayList<>();
            this.indexables.clear();
            this.skipCount = skipCount;
            // Empty lists or lists shorter than skipCount come back unchanged and leave the
            // indexer empty.
            if (indexables.size() == 0 || indexables.size() < skipCount)
                return indexables;
            ArrayList<T> tempList = new ArrayList<>(indexables.subList(skipCount, indexables.size()));

            // "#" compares as "a", which sorts after every uppercase letter, so those items go
            // last; Collections.sort is stable, so items in one section keep input order.
            Collections.sort(tempList, (o1, o2) -> {
                String first = getSection(o1);
                first = TextUtils.equals(first, "#") ? "a" : first;
                String second = getSection(o2);
                second = TextUtils.equals(second, "#") ? "a" : second;
                return first.compareTo(second);
            });
            this.indexables.addAll(tempList);
            // The returned list holds the first skipCount items followed by the sorted rest.
            indexables = indexables.subList(0, skipCount);
            indexables.addAll(tempList);
            return indexables;
        }

        @Override
        public String[] getSections() {
            // Distinct sections in order of first appearance, e.g. sorted sections A, A, C, # give
            // [A, C, #].
            ArrayList<String> sections = new ArrayList<>();
            int size = indexables.size();
            for (int i = 0; i < size; i++) {
                String section = getSection(indexables.get(i));
                if (!sections.contains(section))
                    sections.add(section);
            }
            return sections.toArray(new String[sections.size()]);
        }

        @Override
        public int getPositionForSection(String section) {
            // Returns the first sorted item in the section, shifted by skipCount into full-list
            // positions, or -1 if none matches.
            int size = indexables.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(section, getSection(indexables.get(i))))
                    return i + skipCount;
            }
            return -1;
        }

        @Override
        public String getSectionForPosition(int position) {
            // Empty string for an empty indexer or an out-of-range position.
            if (indexables == null || indexables.isEmpty() || position < 0 || position >= indexables.size() + skipCount)
                return "";
            // Positions inside the skipped prefix map to the first sorted item's section.
            return getSection(indexables.get(Math.max(position - skipCount, 0)));
        }


        String getSection(Indexable<String> indexable) {
            String section = sections.get(indexable);
            if (TextUtils.isEmpty(section)) {
                String indexText = indexable.getIndexable();
                CharacterParser instance = CharacterParser.getInstance();
                if (!TextUtils.isEmpty(indexText)) {
                    // The first character is converted and the first character of the result
                    // uppercased; an empty result becomes "0", which then fails the A to Z check.
                    indexText = instance.convert(indexText.substring(0, 1));
                    if (TextUtils.isEmpty(indexText))
                        indexText = "0";
                    else
                        indexText = indexText.substring(0, 1).toUpperCase();
                    // Anything outside A to Z, like empty text, falls into the "#" section.
                    if (indexText.charAt(0) < 'A' || indexText.charAt(0) > 'Z')
                        indexText = "#";
                } else
                    indexText = "#";
                sections.put(indexable, indexText);
                return indexText;
            }
            return section;
        }
    }
}
