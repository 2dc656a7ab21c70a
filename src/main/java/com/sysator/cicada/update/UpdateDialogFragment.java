/*
 * Shows a non-cancelable update dialog with a version's name and description, and drives the
 * download and install from it. The dialog is built from the VersionBean in the arguments. A local
 * broadcast receiver, registered while the dialog is created, listens for the download's Error and
 * Progress actions and rewrites the positive button's label, progress and enabled state. Clicks
 * branch on that label: "安装" hands the downloaded APK path to APKInstaller, while "立即更新" checks
 * storage permissions and then starts DownloadService.
 */
package com.sysator.cicada.update;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sysator.cicada.R;
import com.sysator.cicada.bean.VersionBean;
import com.sysator.cicada.utils.LogUtils;
import com.sysator.cicada.utils.PermissionHelper;
import com.sysator.cicada.utils.ToastUtils;
import com.sysator.cicada.view.ProgressTextView;
import com.sysator.cicada.zhy_base_adapter.base.ViewHolder;

import java.util.Objects;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Passes the version through the argument Bundle under "version", which initView reads back,
     * so the version survives when the fragment is recreated.
     */
    public static UpdateDialogFragment newInstance(VersionBean version) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("version", version);
        fragment.setArguments(args);
        return fragment;
    }

    private VersionBean versionBean;

    /**
     * Created in registerReceiver and unregistered in onDestroyView; this field is the reference
     * that unregistering needs.
     */
    private BroadcastReceiver receiver;

    /**
     * Positive button; its label text doubles as the state that onClick and the receiver branch
     * on.
     */
    ProgressTextView txtPositive;
    TextView txtNegative;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The receiver is registered before initView assigns txtPositive, and its callbacks
        // dereference txtPositive, so they depend on initView having run.
        registerReceiver();
        // Back presses and outside taps do not close the dialog; only the negative button or
        // getYes calls dismiss.
        setCancelable(false);
        Dialog dialog = initView();
        // Width is set once the dialog is shown, to 85% of the default display's width: a
        // 1080-pixel display gives (int)(1080 × 0.85f) = 918.
        dialog.setOnShowListener(dialog1 -> {
            Window window;
            if (dialog1 instanceof AlertDialog && (window = Objects.requireNonNull((Window) Objects.requireNonNull(((AlertDialog) dialog1).getWindow()))) != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Point point = new Point();
                Display displayMetrics = window.getWindowManager().getDefaultDisplay();
                displayMetrics.getSize(point);
                attributes.width = (int) (point.x * 0.85f);
                window.setAttributes(attributes);
            }
        });
        return dialog;
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are dropped here, because a string switch on null
                // would throw.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                switch (intent.getAction()) {
                    // A failed download re-enables the button as "立即更新" with a full bar, so the
                    // next click goes through the permission check and download again.
                    case "com.sysator.cicada.contract.action.Error":
                        txtPositive.setEnabled(true);
                        txtPositive.setText("立即更新");
                        txtPositive.setProgress(1.0f);
                        break;
                    case "com.sysator.cicada.contract.action.Progress":
                        txtPositive.setEnabled(false);
                        txtPositive.setText("更新中...");
                        // Missing extras default to 0, and current / (float) total gives the
                        // fraction: 512 of 2048 is 0.25. With both at 0, 0/0f is NaN and current
                        // == total holds, so the finished branch runs.
                        long current = intent.getLongExtra("current", 0L);
                        long total = intent.getLongExtra("total", 0L);
                        LogUtils.e("进度", current + " , " + total);
                        txtPositive.setProgress(current / (float) total);
                        if (current == total) {
                            CharSequence text = txtPositive.getText();
                            // The label check makes the completion step run once, even when
                            // several Progress broadcasts arrive with current equal to total.
                            if (!TextUtils.equals(text, "安装")) {
                                txtPositive.setText("安装");
                                txtPositive.setProgress(1.0f);
                                txtPositive.setEnabled(true);

                                // If the dialog exists but is not showing, the fragment is shown
                                // again so the user can press install.
                                if (getDialog() != null && !getDialog().isShowing()) {
                                    show(getFragmentManager(), null);
                                }
                            }
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sysator.cicada.contract.action.Error");
        intentFilter.addAction("com.sysator.cicada.contract.action.Progress");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Reads the version from the arguments and returns null when there is none. It inflates
     * layout_update_dialog through ViewHolder against the activity's decor view, fills the name
     * and scrollable description, wires both buttons to onClick, and wraps the view in an
     * AlertDialog with the update theme.
     */
    protected Dialog initView() {
        versionBean = getArguments().getParcelable("version");
        if (versionBean == null) {
            return null;
        }
        ViewHolder holder = ViewHolder.createViewHolder(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), R.layout.layout_update_dialog)
                .setText(R.id.txt_version_name, versionBean.getVersionName())
                .setText(R.id.txt_version_content, versionBean.getVersionDescription());
        ((TextView) holder.getView(R.id.txt_version_content)).setMovementMethod(ScrollingMovementMethod.getInstance());
        txtPositive = (ProgressTextView) holder.getView(R.id.txt_positive);
        txtNegative = (TextView) holder.getView(R.id.txt_negative);
        txtPositive.setOnClickListener(this);
        txtNegative.setOnClickListener(this);
        // A forced update hides the negative button; together with setCancelable(false), this
        // leaves the dialog no close control.
        txtNegative.setVisibility(versionBean.isForceUpdate() ? View.GONE : View.VISIBLE);
        // When installEnable confirms that a complete APK for this version is already on disk, the
        // button starts as "安装" so a click skips downloading.
        if (versionBean != null && UpdateTimeUtils.installEnable(versionBean.getVersionCode())) {
            txtPositive.setText("安装");
        }
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_Update_Dialog)
                .setView(holder.itemView)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            // Pairs with the registration in onCreateDialog; after this, download broadcasts no
            // longer touch the buttons.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_negative:
                dismiss();
                break;
            case R.id.txt_positive:
                // "安装" installs the file at UpdateTimeUtils.getFilePath for this version code, and
                // "立即更新" first needs read and write external storage. Any other label, such as
                // "更新中..." while the button is disabled, does nothing.
                if (TextUtils.equals(txtPositive.getText(), "安装")) {
                    APKInstaller.install(getActivity(), UpdateTimeUtils.getFilePath(versionBean.getVersionCode()));
                } else if (TextUtils.equals(txtPositive.getText(), "立即更新")) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (PermissionHelper.INSTANCE.hasPermission(Objects.requireNonNull(getActivity()), permissions)) {
                        getYes();
                    } else {
                        // Without the permissions, getYes is passed to PermissionHelper.request as
                        // the callback instead of being called directly.
                        PermissionHelper.INSTANCE.request(getActivity(), this::getYes, permissions);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // no implement
    }

    /**
     * Puts the button into its downloading state before starting DownloadService with the version
     * as an extra; progress then comes back through the receiver. A non-forced update closes the
     * dialog, while a forced one keeps it open to show progress.
     */
    private void getYes() {
        txtPositive.setEnabled(false);
        txtPositive.setProgress(0.0f);
        txtPositive.setText("更新中...");
        getActivity().startService(new Intent(getActivity(), DownloadService.class).putExtra("version", versionBean));
        ToastUtils.INSTANCE.showToast("更新中请稍后...", true);
        if (!versionBean.isForceUpdate()) {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from super.show are swallowed. A show at an unsuitable lifecycle moment, such
        // as from the receiver after state is saved, leaves the dialog unshown instead of
        // crashing.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            // no op
        }

    }
}
