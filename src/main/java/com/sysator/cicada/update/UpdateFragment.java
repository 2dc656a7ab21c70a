/*
 * Headless fragment that checks for a newer app version and decides whether to pop the update
 * dialog. Its presenter is subscribed when the view is created and again whenever the fragment
 * becomes visible to the user. Each VersionBean it reports goes first to an optional delegate,
 * then through UpdateTimeUtils checks before UpdateDialogFragment is shown. A local receiver for
 * the Success action, set up in initView and unregistered in onDestroyView, also shows the dialog
 * for the version carried in the broadcast.
 */
package com.sysator.cicada.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sysator.cicada.base.mvp.PresenterFragment;
import com.sysator.cicada.bean.VersionBean;

public class UpdateFragment extends PresenterFragment<UpdateContract.Presenter> implements UpdateContract.View {

    public static UpdateFragment newInstance() {
        return new UpdateFragment();
    }

    private BroadcastReceiver receiver;
    /**
     * Optional second view that receives every non-null version; set through the chainable
     * setDelegate.
     */
    private UpdateContract.View delegate;

    public UpdateFragment setDelegate(UpdateContract.View delegate) {
        this.delegate = delegate;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPresenter().subscribe();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, it subscribes again, which re-reads the cache
        // and re-queries the server, so the dialog can reappear.
        if (isVisibleToUser) {
            getPresenter().subscribe();
        }
    }

    @Override
    public synchronized void showLoadingView(boolean show) {
        // do nothing
    }

    @Override
    public void showVersion(VersionBean versionBean) {
        if (versionBean == null) {
            return;
        }
        if (delegate != null) {
            delegate.showVersion(versionBean);
        }
        // The dialog needs a remote code higher than the installed one, and then either a forced
        // update or an open weekly window from shouldShowDialog. Because of the ||, a forced
        // update never calls shouldShowDialog and so does not advance its stored time.
        if (UpdateTimeUtils.shouldShowUpdate(versionBean.getVersionCode())) {
            if (versionBean.isForceUpdate() || UpdateTimeUtils.shouldShowDialog()) {
                // Showing only while resumed and before state is saved avoids committing a
                // fragment transaction after onSaveInstanceState.
                if (!isStateSaved() && isResumed()) {
                    UpdateDialogFragment.newInstance(versionBean).show(getFragmentManager(), null);
                }
            }
        }
    }

    @Override
    protected UpdateContract.Presenter createPresenter() {
        // The installed version code, converted to a string, is what the presenter sends to the
        // server.
        String versionCode = String.valueOf(UpdateTimeUtils.getVersionCode());
        return new UpdatePresenterImpl(this, new UpdateModuleImpl(), versionCode);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "com.sysator.cicada.contract.action.Success")) {
                    VersionBean version = intent.getParcelableExtra("version");
                    if (version != null) {
                        UpdateDialogFragment.newInstance(version).show(getFragmentManager(), null);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.sysator.cicada.contract.action.Success"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns a bare View without calling super, so the fragment draws nothing.
        return new View(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
