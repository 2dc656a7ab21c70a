/*
 * Hosts a ProjectCustomerInfoFragment for editing a project's customers and submits the edited
 * list to the server. Callers must build the launch intent with buildIntent, which stores the
 * customer and role list in companion fields and puts only the scope and project id in extras.
 * initView adds the fragment and fills it from those stored fields in a task posted to the
 * container. It also wires the save button to validate the fragment and send an
 * EditProjectCustomerRequest. A successful save ends the activity with RESULT_OK.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.cooperate.activity.create.ProjectCustomerInfoFragment
import com.sysator.cicada.cooperate.entity.EditProjectCustomerRequest
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.subscribers.DisposableSubscriber

class EditCustomerActivity : BaseActivity() {

    companion object {
        private const val PROJECT_ID = "project_id"
        private const val PROJECT_SCOPE = "project_scope"
        // Customer and roles are handed over through statics, not intent extras
        private var customer: ProjectCustomerInfo? = null
        /**
         * Shared by all instances and replaced on each buildIntent call, so a second launch
         * overwrites the roles stored by the first.
         */
        internal var projectRoll: ArrayList<String> = arrayListOf()

        fun buildIntent(
            context: Context,
            projectId: String,
            projectScope: String,
            customer: ProjectCustomerInfo,
            projectRoll: ArrayList<String> = arrayListOf()
        ): Intent {
            this.customer = customer
            this.projectRoll = projectRoll
            return Intent(context, EditCustomerActivity::class.java).putExtra(
                PROJECT_SCOPE,
                projectScope
            ).putExtra(PROJECT_ID, projectId)
        }
    }

    /**
     * Captures projectRoll at first access, so later buildIntent calls do not change what this
     * instance returns.
     */
    private val roles by lazy {
        projectRoll ?: arrayListOf<String>()
    }


    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_coop_edit_project_customr
    }

    val projectRoles: ArrayList<String>
        get() {
            return roles
        }

    private val gestureDetectorHolder by lazy {
        return@lazy GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }

    /**
     * Because of the &&, the event reaches the normal dispatch only when the gesture holder
     * returns true for it. The back icon view passed to the holder is null if it is not found.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById(R.id.iftActionLeft) as? View
        ) && super.dispatchTouchEvent(ev)
    }

    override fun initView() {
        (findViewById(R.id.iftTitle) as IconFontTextView).text = "客户信息"
        val ftLeft = (findViewById(R.id.iftActionLeft) as IconFontTextView)
        ftLeft.setIcon(0, 18, R.string.icon_left_allow)
        ftLeft.singleClick {
            onBackPressed()
        }

        val projectScope = intent.getStringExtra(PROJECT_SCOPE)

        // Without a scope extra, no fragment is added and the save button is left without a click
        // handler.
        projectScope?.let { scope ->
            val scopeType = ProjectTypeRepo.mapScopeToInt(scope)
            val scopeTypeName = ProjectTypeRepo.findScopeTypeName(scope)
            val fragment =
                ProjectCustomerInfoFragment.newInstance(scope, scopeType, scopeTypeName, true)
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.customerContainer, fragment, ProjectCustomerInfoFragment::class.java.simpleName
                )
                .commitAllowingStateLoss()
            // Runs the replace at once, so the fragment is already attached under its tag when the
            // save handler looks it up with findFragmentByTag.
            supportFragmentManager.executePendingTransactions()

            (findViewById(R.id.customerContainer) as FrameLayout).post {
                // The post defers filling the fragment until the main thread has finished its
                // current work. Nothing is filled when no customer was stored.
                customer?.let { info ->
                    fragment.setupCustomerInfo(
                        info,
                        projectRoll.toArray(emptyArray<String>()),
                        intent?.getStringExtra(PROJECT_ID)
                    )
                }
            }

            val ftSave = findViewById(R.id.iftSave) as IconFontTextView
            ftSave.singleClick {
                val projectCustomerInfoFragment =
                    supportFragmentManager.findFragmentByTag(ProjectCustomerInfoFragment::class.java.simpleName)
                if (projectCustomerInfoFragment is ProjectCustomerInfoFragment) {
                    if (projectCustomerInfoFragment.checkCustomerInfoValid()) {
                        val request = EditProjectCustomerRequest()
                        request.confirmConflict = 1
                        // Each selected customer contributes its id, and a null id is sent as an
                        // empty string: ids "a" and null give ["a", ""].
                        request.customers =
                            ArrayList(
                                projectCustomerInfoFragment.selectedCustomers.map { it.customerId.orEmpty() }
                                    .toList())

                        request.oppositeParty = projectCustomerInfoFragment.oppositeParty
                        request.projectId = intent?.getStringExtra(PROJECT_ID)
                        submitCustomerInfo(request)
                    }
                }
            }

        }

    }

    /**
     * Shows the loading view when the subscription starts and hides it on error or completion. A
     * reply closes the activity with RESULT_OK, and a failure only shows its message as a toast,
     * if it has one.
     */
    private fun submitCustomerInfo(request: EditProjectCustomerRequest) {
        NetRequestFactory.createCooperateProjectService()
            .editProjectCustomer(request)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<EmptyApiResponse>() {

                override fun onStart() {
                    super.onStart()
                    showLoadingView(true)
                }

                override fun onNext(t: EmptyApiResponse) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(t: Throwable?) {
                    showLoadingView(false)
                    t?.message?.let {
                        ToastUtils.showToast(it)
                    }
                }

                override fun onComplete() {
                    showLoadingView(false)
                }

            })
    }


}
