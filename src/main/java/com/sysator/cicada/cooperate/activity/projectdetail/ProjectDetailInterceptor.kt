/*
 * Opens the project and task detail screens and checks a project's upgrade status before letting
 * the user in. Each navigation method builds an intent with the target activity's buildIntent and
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. It starts the screen for a
 * result only when that is asked for and the context can receive one. checkProjectUpdate gets a
 * ProjectUpgradeInfo through checkProjectInternal and then either runs the callback or shows a
 * message dialog. checkProjectInternal shows a loading dialog while the request runs and ties the
 * subscription to the caller's lifecycle.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.sysator.cicada.LoadingDialog
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projecttask.ProjectTaskDetailActivity
import com.sysator.cicada.cooperate.entity.ProjectUpgradeInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.utils.ToastUtils

import io.reactivex.subscribers.DisposableSubscriber

object ProjectDetailInterceptor {

    /**
     * This field is shared by every check made on this singleton. The first check whose onStart
     * finds it null creates it. It is cleared on error, on completion, or when the owning
     * lifecycle is destroyed. A check that starts while another is running shows the same dialog
     * again.
     */
    private var loadingDialog: LoadingDialog? = null

    fun goProjectDetailActivity(context: Context, projectId: String, projectName: String?, useResult: Boolean = false, requestCode: Int = 100) {
        val intent = ProjectDetailActivity.buildIntent(context, projectId, projectName)
        // Android requires NEW_TASK when an activity is started from a non-Activity context such
        // as the application. Without it, startActivity throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (useResult) {
            // Only a BaseActivity is started for a result here. Any other context falls back to a
            // plain start, so useResult and requestCode have no effect.
            if (context is BaseActivity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        } else {
            context.startActivity(intent)
        }
    }

    fun goTaskDetailActivity(context: Context, projectId: String, stageId: String, taskId: String, useResult: Boolean = false, requestCode: Int = 100) {
        // buildIntent takes the task id first and the project id second.
        val intent = ProjectTaskDetailActivity.buildIntent(context, taskId, projectId)
        val isActivity = context is Activity
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (useResult) {
            if (context is BaseActivity) {
                // A BaseActivity uses its own startActivityWithTransition with the request code.
                // Other activities use the standard startActivityForResult.
                context.startActivityWithTransition(intent, requestCode)
            } else if (isActivity) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        } else {
            context.startActivity(intent)
        }
    }

    fun goTaskListActivity(context: Context, projectId: String, projectScope: String, stageId: String) {
        // Opens the project detail screen with an empty project name.
        val intent = ProjectDetailActivity.buildIntent(context, projectId, "")
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun checkProjectUpdate(context: Context, projectId: String, callBack: () -> Unit) {

        // This lambda runs only when the request emits a non-null result. On a network failure
        // nothing below runs.
        checkProjectInternal(context, projectId) {
            //状态 0、1 可进入项目，2~5 弹窗提示无法操作的原因
            when (it.status) {
                0, 1 -> callBack()
                2 -> {
                    // The message dialog needs a FragmentActivity's fragment manager, so other
                    // contexts get no feedback for statuses 2 to 5. A status outside 0 to 5
                    // matches no branch and does nothing.
                    if (context is FragmentActivity) {
                        showErrorDialog(context, "此项目其他律所法蝉系统正在升级新版，故无法操作，敬请谅解")
                    }
                }
                3 -> {
                    if (context is FragmentActivity) {
                        showErrorDialog(context, "系统正在升级，页面不可操作 \n主要升级模块为：项目模块、审批模块、利益冲突检索模块")
                    }
                }
                4 -> {
                    if (context is FragmentActivity) {
                        showErrorDialog(context, "此项目其他律所法蝉系统已升级新版，故无法操作，敬请谅解")
                    }
                }
                5 -> {
                    if (context is FragmentActivity) {
                        showErrorDialog(context, "此项目其他律所法蝉系统未升级新版，故无法操作，敬请谅解")
                    }
                }
            }

        }
    }

    private fun checkProjectInternal(context: Context, projectId: String, callBack: (ProjectUpgradeInfo) -> Unit) {
        // Only Activity contexts get the loading dialog and the failure toast, because
        // LoadingDialog is built from this context.
        val useLoadingDialog = context is Activity
        // This is non-null only if this call created the shared dialog. The destroy observer uses
        // it so it never dismisses a dialog that belongs to another check.
        var ownDialog: LoadingDialog? = null

        // subscribeWith returns the subscriber itself, so the lifecycle observer below can dispose
        // it.
        val subscriber = NetRequestFactory.createCooperateProjectService().checkProjectUpgrade(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribeWith(object : DisposableSubscriber<ProjectUpgradeInfo>() {

                    override fun onStart() {
                        super.onStart()
                        if (useLoadingDialog) {
                            // If another check's dialog is still set, this call reuses it and
                            // ownDialog stays null.
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog(context)
                                ownDialog = loadingDialog
                            }
                            loadingDialog?.show()
                        }
                    }

                    override fun onNext(t: ProjectUpgradeInfo?) {
                        t?.let {
                            callBack(it)
                        }
                    }

                    override fun onError(t: Throwable?) {
                        if (useLoadingDialog) {
                            // Clearing the field lets the next check create a new dialog bound to
                            // its own context.
                            loadingDialog?.dismiss()
                            loadingDialog = null
                            ToastUtils.showToast("项目查询失败，无法进入项目")
                        }
                    }

                    override fun onComplete() {
                        if (useLoadingDialog) {
                            loadingDialog?.dismiss()
                            loadingDialog = null
                        }
                    }

                })

        // Only a LifecycleOwner gets automatic disposal. For any other context the request runs
        // until it finishes.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // The observer removes itself so that this cleanup runs only once.
                        source.lifecycle.removeObserver(this)
                        subscriber.dispose()
                        // This is an identity check. It is skipped if the field was already
                        // cleared, or if it now holds a dialog created by a later check.
                        if (ownDialog != null && loadingDialog === ownDialog) {
                            loadingDialog?.dismiss()
                            loadingDialog = null
                        }
                    }
                }
            })
        }
    }

    fun showErrorDialog(fragmentActivity: FragmentActivity, message: String) {
        // The arguments are the title, the message, the confirm label and an empty second label.
        // The dialog is shown under the class's simple name as its fragment tag.
        val dialog = SimpleMessageDialog.newInstance("提示", message, "确定", "")
        dialog.show(fragmentActivity.supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
    }

}
