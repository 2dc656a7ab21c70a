/*
 * Lays out children in rows from left to right, starting a new row when the next child would pass
 * the width inside the padding. Each child overlaps the one before it by spWidth pixels. onMeasure
 * sizes the view by a row-breaking rule that onLayout repeats; onLayout groups the children into
 * mAllViews and mLineHeight, then places them row by row, reversing each row when flag is set.
 * setDatas rebuilds the children from a list of Datas, loading each image through Glide and
 * showing at most showMaxCount entries.
 */
package com.sysator.cicada.view.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sysator.cicada.R;
import com.sysator.cicada.utils.glide.IconFontTextViewTarget;
import com.sysator.cicada.view.iconfont.IconFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * One child's input: an image url, plus text and a colour handed to the Glide target; the
     * fields default to empty strings and 0.
     */
    public static class Datas {
        String url = "";
        String placeText = "";
        int color = 0;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPlaceText() {
            return placeText;
        }

        public void setPlaceText(String placeText) {
            this.placeText = placeText;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
    private Context context;
    private List<String> allUrls = new ArrayList<>();
    private List<String> allText = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private List<Datas> datasList = new ArrayList<>();
    private boolean flag = false;
    /**
     * Pixels by which each child overlaps the one before it in a row; both onMeasure and onLayout
     * subtract it from every advance.
     */
    private int spWidth = 20;
    private int showMaxCount = 10;

    public FlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int lineHeight = 0;
        int lineWidth = 0;

        int totalHeight = 0;
        // 最终宽度
        int resultWidth = 0;

        // 子view的个数
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            // 获取子view
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            // 根据子view计算和设置自己的宽高
            MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();

            // 子view的占的宽、高
            int cWidth = childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int cHeight = childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;


            // lineWidth already has spWidth taken off for each child, so this is where the new
            // child would end. Example: with 100 px available, 40 px children and spWidth 20,
            // expect runs 40, 60, 80, 100, so four children fit in 40 + 3 * 20 = 100 px, and the
            // fifth (120) wraps.
            int expectWidth = lineWidth + cWidth;

            if ((expectWidth) > (sizeWidth - getPaddingLeft() - getPaddingRight())) {
                totalHeight += lineHeight;

                // 不重置宽度的话就是累加的宽度
                resultWidth = Math.max(resultWidth, lineWidth);

                lineHeight = cHeight;
                lineWidth = cWidth - spWidth;
            } else {
                // 累加
                lineHeight = Math.max(lineHeight, cHeight);
                lineWidth = expectWidth - spWidth;
            }
            // Adding spWidth back gives the row's real right edge, because nothing overlaps the
            // last child in a row.
            resultWidth = Math.max(resultWidth, lineWidth + spWidth);
            // No wrap ever closes the final row, so its height is added here; with no children the
            // loop never runs, and only the padding is reported.
            if (i == cCount - 1) {
                resultWidth = Math.max(lineWidth, resultWidth);
                totalHeight += lineHeight;
            }
        }
        int width;
        if (modeWidth == MeasureSpec.EXACTLY) {
            // The row widths above already take one spWidth off for each gap within a row.
            width = sizeWidth;
        } else {
            width = resultWidth + getPaddingLeft() + getPaddingRight();
        }

        // The given height is used only for EXACTLY; otherwise the height is the sum of the row
        // heights plus vertical padding.
        setMeasuredDimension(width, modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                : totalHeight + getPaddingTop() + getPaddingBottom());

    }


    /**
     * 存放所有的子view
     */
    private List<List<View>> mAllViews = new ArrayList<>();
    /**
     * 每行的高度
     */
    private List<Integer> mLineHeight = new ArrayList<>();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = getWidth();

        // Rows are rebuilt on every layout pass, so the in-place reversal below never builds up
        // across passes.
        mAllViews.clear();
        mLineHeight.clear();

        int lineWidth = 0;
        int lineHeight = 0;

        // 记录每一行的View
        List<View> lineViews = new ArrayList<>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();

            // The rows repeat onMeasure's break rule so they match the measured height: a child
            // opens a new row when its width plus margins, added to the row's overlapped width,
            // passes the width inside the padding.
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // 如果已经需要换行
            if ((childWidth + lineWidth + layoutParams.leftMargin + layoutParams.rightMargin) > (width - getPaddingRight() - getPaddingLeft())) {
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);

                lineHeight = 0;
                lineWidth = 0;
                lineViews = new ArrayList<>();
            }

            // 叠加当前的View
            lineWidth += childWidth + layoutParams.leftMargin + layoutParams.rightMargin - spWidth;
            lineHeight = Math.max(lineHeight, childHeight + layoutParams.topMargin + layoutParams.bottomMargin);
            lineViews.add(childView);
        }
        // 添加最后一行的高
        mLineHeight.add(lineHeight);
        // The last row is never closed inside the loop, so it is added here; with no children this
        // adds one empty row of height 0.
        mAllViews.add(lineViews);



        // 设置子view的位置

        int left = getPaddingLeft();
        int top = getPaddingTop();

        // 当前行的View
        List<View> views;
        // 当前行的高度
        int height;
        // 行数
        int allViewSize = mAllViews.size();
        for (int i = 0; i < allViewSize; i++) {
            views = mAllViews.get(i);
            height = mLineHeight.get(i);

            // Collections.reverse reorders the row list in place, so the row's first child is
            // placed last, at the right, while placement still starts from the left padding.
            if(flag){
                Collections.reverse(views);
            }

            for (int j = 0; j < views.size(); j++) {
                View childView = views.get(j);

                // GONE children still count toward the row breaks above, but here they are neither
                // placed nor allowed to move left forward.
                if (childView.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + childView.getMeasuredWidth();
                int bc = tc + childView.getMeasuredHeight();

                childView.layout(lc, tc, rc, bc);
                // The next child starts spWidth pixels before this child's right margin edge,
                // which is what makes them overlap.
                left += childView.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin-spWidth;

            }
            left = getPaddingLeft();
            top += height;

        }


    }

    /**
     * Neither setter requests a layout; the new value takes effect at the next measure and layout
     * pass.
     */
    public void setSpWidth(int spWidth) {
        this.spWidth = spWidth;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setUrls(List<String> listVals) {
        this.allUrls.addAll(listVals);
        setViews();
    }

    public void setDatas(ArrayList<Datas> datasList) {
        // The caller's list is copied, so adding to it or removing from it later does not change
        // the shown children until setDatas runs again.
        this.datasList.clear();
        this.datasList.addAll(datasList);
        setViews();
    }

    public void setOneUrls(String urlVal) {
        this.allUrls.add(urlVal);
        setViews();
    }

    public void cancels(String urlVal) {
        this.allUrls.remove(urlVal);
        setViews();
    }

    private void setViews() {
        // Each call discards every current child and inflates them again from datasList.
        removeAllViews();
        for (int i=0;i < datasList.size() && i<showMaxCount; i++) {
            Datas datas = datasList.get(i);
            FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_praise_2, this, false);
            IconFontTextView iconFontTextView = (IconFontTextView) view.findViewById(com.lihang.R.id.icon);
            // The last slot shows the icon_more icon only when the list is longer than
            // showMaxCount. With 15 entries and the default 10, indexes 0 to 8 show images and
            // index 9 shows the icon; with exactly 10 entries, all ten show images.
            if(i >= showMaxCount-1 && datasList.size() > showMaxCount) {
                iconFontTextView.setText("");
                iconFontTextView.setIcon(0, 14, R.string.icon_more, true);
                iconFontTextView.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray));
            } else {
                RequestOptions requestOptions = new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.icon_circle_place_holder)
                        .error(R.drawable.icon_avatar_default_76);
                // The loaded image skips the memory cache but is cached on disk, in both source
                // and transformed forms.
                requestOptions.skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new CropCircleTransformation(context));
                Glide.with(context).load(datas.url).apply(requestOptions).into(new IconFontTextViewTarget(iconFontTextView, datas.placeText, datas.color));
            }
            this.addView(view);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflating with this view as root, as setViews does, goes through this method, which
        // gives children the MarginLayoutParams that onMeasure and onLayout cast to.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
