/*
 * Builds a chat message row by inflating a left- or right-sided layout into itself, with the side
 * chosen from XML attributes. initAttr must run before initView, which reads its three values: the
 * side, an optional content layout to inflate into the content_root container, and whether that
 * container fills the width. Later text and view lookups go through a ChatViewHelper wrapped
 * around the inflated layout.
 */
package com.sysator.cicada.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysator.cicada.R;

public class ChatItemView extends FrameLayout {
    private boolean isLeft;
    private ChatViewHelper viewHelper;
    private int contentViewId;
    private boolean contentRootWidthIsMatchParent;

    public ChatItemView(Context context) {
        this(context, null);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup view;
        FrameLayout.LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.removeAllViews();
        // inflate with this as root attaches the layout and returns this view itself, so view is
        // the ChatItemView and later lookups search its new children. removeAllViews above clears
        // any earlier children first.
        if (isLeft) view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_chat_left, this);
        else view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_chat_right, this);

        ViewGroup content_root = view.findViewById(R.id.content_root);
        // The width is changed before any measure, so the container either stretches across the
        // row or wraps its content.
        if (contentRootWidthIsMatchParent) content_root.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        else content_root.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;

        // A resource id of 0 means no content layout was given, so content_root stays empty.
        if (contentViewId != 0) LayoutInflater.from(view.getContext()).inflate(contentViewId, content_root);
        viewHelper = new ChatViewHelper(view);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatItemView);
        // Styleable entries are read by index: index 2 sets the side, 0 the content layout and 1
        // the width flag. Each defaults to false or 0 when unset.
        isLeft = typedArray.getBoolean(2, false);
        contentViewId = typedArray.getResourceId(0, 0);
        contentRootWidthIsMatchParent = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }

    public void setName(String name) {
        viewHelper.setText(R.id.user_name, name);
    }

    public void setTime(String time) {
        viewHelper.setText(com.lihang.R.id.time, time);
    }


    public void setCollaborative(boolean display) {
    }

    public void setText(int id, String text) {
        viewHelper.setText(id, text);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) viewHelper.getView(id);
    }
}
