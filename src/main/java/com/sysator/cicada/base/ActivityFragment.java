package com.sysator.cicada.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Java getter, so Kotlin callers may write both activityOrThrowable and getActivityOrThrowable(). */
public abstract class ActivityFragment extends Fragment {
    public FragmentActivity getActivityOrThrowable() {
        FragmentActivity activity = getActivity();
        if (activity == null) throw new IllegalStateException("fragment" + this + " was detached, activity is null");
        return activity;
    }
}
