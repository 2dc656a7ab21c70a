// Stand-in for FlycoDialog (com.flyco.dialog, not served by Maven Central): only the members the app calls.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flyco.dialog.listener.OnOperItemClickL;

/** A list of items at the bottom of the screen; it has no title, and the caller dismisses it. */
public class ActionSheetDialog extends Dialog {
    private final ListView list;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        setContentView(list);
        if (getWindow() != null) getWindow().setGravity(Gravity.BOTTOM);
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        list.setOnItemClickListener(listener::onOperItemClick);
    }
}
