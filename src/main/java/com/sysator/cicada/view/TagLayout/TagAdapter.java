/*
 * Supplies TagLayout with a tag count and builds the view for each position.
 */
package com.sysator.cicada.view.TagLayout;

import android.view.View;
import android.view.ViewGroup;

public abstract class TagAdapter {
    public abstract int getCount();
    public abstract View getView(int position, ViewGroup parent);
}
