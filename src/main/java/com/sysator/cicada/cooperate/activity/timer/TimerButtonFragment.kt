/*
 * Drives a floating work timer button that starts, pauses, resumes, cancels and saves a timing
 * session, and keeps its display in step with TimeService. A click goes to clickTime, which either
 * starts a new session or opens a TimerDialog whose callbacks send commands to the service and the
 * presenter. The service's updates come back as local broadcasts, and broadcastReceiver routes
 * them to the receiver* methods. Those methods refresh the hour and minute text, the blinking
 * colon, MainActivity and any open TimerDialog. On each onStart the presenter reloads any existing
 * session, and onExistTimeLoaded passes it back to the service. The flags hasTimeStart, isTiming
 * and currentState, with currentTime and beginTime, are shared by all these paths.
 */
package com.sysator.cicada.cooperate.activity.timer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.time.EditTimeActivity
import com.sysator.cicada.cooperate.activity.projectdetail.time.ProjectTimeFragment
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.CurrentTimeBean
import com.sysator.cicada.time.service.TimeService
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import kotlinx.android.synthetic.main.floating_action_time_button.*
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Date

class TimerButtonFragment : PresenterFragment<TimerButtonPresenter>(), TimerButtonContract.View {

    /**
     * True once a session exists, whether started here or restored by onExistTimeLoaded. It
     * decides whether clickTime starts a new session or opens the dialog, and it is cleared on
     * cancel and after a successful save.
     */
    internal var hasTimeStart = false

    /**
     * Read once from the arguments set in newInstance. When true, saveTime passes the project id
     * and name and locks the project choice.
     */
    private val useProjectInfo by lazy { arguments?.getBoolean(USE_PROJECT_INFO, false) ?: false }

    /**
     * Set only through resetProjectInfo. If it is still null while useProjectInfo is true,
     * saveTime passes empty strings for the id and name.
     */
    private var projectDetailInfo: ProjectDetailInfo? = null

    /**
     * Invoked only after EditTimeActivity returns RESULT_OK for KEY_SAVE_CODE.
     */
    var refreshCallBack: (() -> Unit)? = null

    fun resetProjectInfo(projectDetailInfo: ProjectDetailInfo) {
        this.projectDetailInfo = projectDetailInfo
    }

    /**
     * Elapsed time as "HH:mm:ss", taken from the latest timing, stop or go-on broadcast. It is
     * handed to TimerDialog and used as the work time in saveTime. Neither receiverStartTime nor
     * receiverCancelTime changes it.
     */
    private var currentTime = "00:00:00"

    /**
     * 计时状态
     *
     * start_time->开始计时
     * timeing->正在计时
     * cancel_time->放弃该次计时
     * stop_time->暂停该次计时
     * goon_time->继续该次计时
     */
    private var currentState = "start_time"

    companion object {
        /**
         * Request code for EditTimeActivity. When saveTime routes the request through a parent
         * ProjectTimeFragment, the result is delivered to that parent's onActivityResult, not to
         * this one's.
         */
        const val KEY_SAVE_CODE = 100
        private const val USE_PROJECT_INFO = "use_project_info"


        /**
         * The flag is stored in the arguments bundle, so it survives recreation of the fragment
         * and is read lazily into useProjectInfo.
         */
        fun newInstance(useProjectInfo: Boolean = false): TimerButtonFragment {
            val bundle = Bundle()
            val fragment = TimerButtonFragment()
            bundle.putBoolean(USE_PROJECT_INFO, useProjectInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Sets the same asset font on all three digit views, makes the whole root view the click
     * target, and starts in the idle look. The onStart reload may switch it to the running look
     * afterwards.
     */
    override fun initView() {

        //字体
        tvMinute.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf")
        tvColon.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf")
        tvHour.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf")

        view?.singleClick {
            clickTime()
        }
        resetTimerButton()
    }

    /**
     * Opens the time editor with the begin stamp, an end stamp derived from beginTime plus
     * currentTime, and the elapsed time itself.
     */
    internal fun saveTime() {
        val intent = if (useProjectInfo) {
            EditTimeActivity.buildIntent(
                requireContext(),
                beginTime,
                calcEndTime(beginTime, currentTime),
                currentTime,
                projectDetailInfo?.projectId ?: "",
                projectDetailInfo?.projectName ?: "",
                canChangeProject = false
            )
        } else {
            EditTimeActivity.buildIntent(
                requireContext(),
                beginTime,
                calcEndTime(beginTime, currentTime),
                currentTime
            )
        }
        // Inside ProjectTimeFragment the parent launches the editor, so the save result reaches
        // that parent instead of this fragment.
        if (parentFragment is ProjectTimeFragment) {
            parentFragment?.startActivityForResult(intent, KEY_SAVE_CODE)
        } else {
            startActivityWithTransition(
                intent, KEY_SAVE_CODE
            )
        }
    }

    /**
     * Returns beginTime plus the elapsed workTime, in the same "yyyy-MM-dd HH:mm:ss" pattern. For
     * example, a begin of 09:15:00 with workTime "01:30:20" adds 5420000 ms and gives 10:45:20 on
     * the same day. Any input of the wrong length returns the current time instead.
     */
    private fun calcEndTime(beginTime: String?, workTime: String?): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // A null string counts as length 0, so a missing or empty beginTime (19 chars expected) or
        // workTime (8 chars expected) falls back to now.
        if (beginTime?.length ?: 0 != 19) {
            return sdf.format(Date())
        }
        if (workTime?.length ?: 0 != 8) {
            return sdf.format(Date())
        }
        // A value with the right length but the wrong content makes SimpleDateFormat.parse throw a
        // ParseException, and the same goes for non-numeric parts in toInt.
        val date = sdf.parse(beginTime!!)
        val currentTime = workTime!!.split(":")
        val costTime = currentTime[0].toInt() * 3600 * 1000 + currentTime[1].toInt() * 60 * 1000 + currentTime[2].toInt() * 1000
        val endTime = date.time + costTime
        return sdf.format(Date(endTime))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listens on the application-context LocalBroadcastManager for the service's action
        // string. getInstance returns the same process-wide instance that onDetach unregisters
        // from.
        LocalBroadcastManager.getInstance(context.applicationContext)
            .registerReceiver(broadcastReceiver, IntentFilter("com.sysator.cicada.time.service.TimeService"))
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireContext().applicationContext)
            .unregisterReceiver(broadcastReceiver)
    }

    /**
     * Lazy, so the object registered in onAttach is the same one unregistered in onDetach.
     */
    private val broadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val bundle = intent?.extras
                // The begin stamp is stored before the view check because beginTime needs no
                // views. A blank value leaves the previous stamp in place.
                if (bundle != null && bundle.containsKey("begin_time")) {
                    val t = bundle.getString("begin_time")
                    if (!t.isNullOrBlank())
                        beginTime = t!!
                }

                // Every handler below touches views, so broadcasts that arrive while no view
                // exists change nothing but beginTime.
                if (view == null) return

                // Flags are checked in the order start, cancel, go-on, stop. A bundle with none of
                // them, or a null bundle, is treated as a running tick, and a missing time
                // defaults to "00:00:00".
                when {
                    bundle != null && bundle.getBoolean("start_time") -> {
                        val t = bundle.getString("time") ?: "00:00:00"
                        receiverStartTime(t)
                    }
                    bundle != null && bundle.getBoolean("cancel_time") -> {
                        receiverCancelTime()
                    }
                    bundle != null && bundle.getBoolean("goon_time") -> {
                        receiverGoonTime(bundle)
                    }
                    bundle != null && bundle.getBoolean("stop_time") -> {
                        receiverStopTime(bundle)
                    }
                    else -> {
                        receiverTiming(bundle)
                    }
                }
            }
        }
    }

    /**
     * The idle look: the digits are hidden and only the go-on icon button shows.
     */
    private fun resetTimerButton() {
        groupTime.visibility = View.GONE
        iftAnotherFloatingAction.apply {
            visibility = View.VISIBLE
            setIcon(0, 18, R.string.icon_go_on)
        }
    }

    private val TAG by lazy { javaClass.simpleName }

    /**
     * Any exception from startService is logged and swallowed, so callers still apply their local
     * state changes even if the service never starts.
     */
    internal fun startTimeRecordService(intent: Intent) {
        try {
            requireContext().startService(intent)
        } catch (e: Exception) {
            LogUtils.e("==", e.toString())
        }
    }

    /**
     * True while the clock runs, false while it is paused. The dialog's start/pause callback
     * toggles it.
     */
    internal var isTiming = true

    /**
     * The begin stamp as "yyyy-MM-dd HH:mm:ss", set only from broadcasts. While it is empty,
     * calcEndTime falls back to now.
     */
    internal var beginTime = ""

    /**
     * Starts as today's date in "yyyy.MM.dd". Every receiver except cancel then overwrites it with
     * the elapsed time.
     */
    private var time: String = DateTime.now().toString("yyyy.MM.dd")


    //计时态
    internal fun receiverTiming(extras: Bundle?) {
        val t = extras?.getString("time") ?: "00:00:00"
        time = t
        currentTime = t
        isTiming = true
        currentState = "timeing"
        tvHour.text = t.substring(0, 2)
        tvMinute.text = t.substring(3, 5)

        // MainActivity receives only "HH:mm", built from the two text views that were just set.
        val pa = activity
        if (pa is MainActivity) {
            val str = tvHour.text.toString() + ":" + tvMinute.text.toString()
            pa.setWorkTime(str)
        }

        // The dialog is found by the same tag clickTime uses to show it, so only a currently shown
        // dialog is updated.
        val timerDialog = childFragmentManager.findFragmentByTag(TimerDialog::class.java.simpleName)
        if (timerDialog != null && timerDialog is TimerDialog) {
            timerDialog.setTime(t)
            timerDialog.setState("timeing")
        }
    }

    /**
     * Runs each time the fragment becomes visible, so a session running in the service or on the
     * server is restored after returning to the screen.
     */
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: ")
        presenter.loadExistTime()
    }

    //停止计时
    internal fun receiverStopTime(extras: Bundle) {
        val t = extras.getString("time") ?: "00:00:00"
        time = t
        currentTime = t
        isTiming = false
        currentState = "stop_time"

        tvHour.text = t.substring(0, 2)
        tvMinute.text = t.substring(3, 5)

        tvColon.clearAnimation()
        groupTime.visibility = View.VISIBLE
        iftAnotherFloatingAction.visibility = View.GONE

        val timerDialog = childFragmentManager.findFragmentByTag(TimerDialog::class.java.simpleName)
        if (timerDialog != null && timerDialog is TimerDialog) {
            timerDialog.setTime(t)
            timerDialog.setState("stop_time")
        }
    }

    //继续计时 切换图标 并更新时间
    internal fun receiverGoonTime(extras: Bundle) {
        val t = extras.getString("time") ?: "00:00:00"
        currentTime = t
        isTiming = true
        currentState = "goon_time"
        time = t
        tvHour.text = t.substring(0, 2)
        tvMinute.text = t.substring(3, 5)

        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.hide_or_show)
        tvColon.animation = animation
        tvColon.startAnimation(animation)
        groupTime.visibility = View.VISIBLE
        iftAnotherFloatingAction.visibility = View.GONE
        val pa = activity
        if (pa is MainActivity) {
            val str = tvHour.text.toString() + ":" + tvMinute.text.toString()
            pa.setWorkTime(str)
        }

        val timerDialog = childFragmentManager.findFragmentByTag(TimerDialog::class.java.simpleName)
        if (timerDialog != null && timerDialog is TimerDialog) {
            timerDialog.setTime(t)
            timerDialog.setState("goon_time")
        }
    }

    /**
     * The digits are hidden but their text and currentTime are left as they were. The next start
     * overwrites the text, while currentTime only changes with the next tick.
     */
    internal fun receiverCancelTime() {
        hasTimeStart = false
        isTiming = false
        currentState = "cancel_time"
        tvColon.clearAnimation()

        groupTime.visibility = View.GONE
        iftAnotherFloatingAction.visibility = View.VISIBLE
        val pa = activity
        if (pa is MainActivity) {
            pa.stopWorkTime()
        }

        val timerDialog = childFragmentManager.findFragmentByTag(TimerDialog::class.java.simpleName)
        if (timerDialog != null && timerDialog is TimerDialog) {
            timerDialog.setState("cancel_time")
        }
    }

    //开始计时 显示计时文字
    internal fun receiverStartTime(time: String) {
        isTiming = true
        hasTimeStart = true
        currentState = "start_time"
        this.time = time
        tvHour.text = time.substring(0, 2)
        tvMinute.text = time.substring(3, 5)

        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.hide_or_show)
        tvColon.animation = animation
        tvColon.startAnimation(animation)
        groupTime.visibility = View.VISIBLE
        iftAnotherFloatingAction.visibility = View.GONE
        val pa = activity
        if (pa is MainActivity) {
            pa.startWorkTime()
        }

        val timerDialog = childFragmentManager.findFragmentByTag(TimerDialog::class.java.simpleName)
        if (timerDialog != null && timerDialog is TimerDialog) {
            timerDialog.setTime(time)
            timerDialog.setState("start_time")
        }
    }

    /**
     * 点击计时按钮
     * 未开始计时则开始计时，否则弹出计时对话框
     */
    fun clickTime() {
        if (!hasTimeStart) {
            receiverStartTime("00:00:00")
            val current = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            val intent = Intent(requireContext(), TimeService::class.java)
                .putExtra("start_time", true)
                .putExtra("begin_time", current)
            startTimeRecordService(intent)
            hasTimeStart = true
            currentState = "start_time"
            presenter.requestBeginTime()
        } else {
            // The dialog opens with a snapshot of currentTime and currentState, and later updates
            // arrive through the receiver methods.
            val timerDialog = TimerDialog.newInstance(currentTime, currentState)
            // isTiming is flipped first, and the new value chooses the command. A running clock
            // (true) becomes false, so a stop is sent, and a paused one sends go-on.
            timerDialog.clickStarOrSuspend = {
                isTiming = !isTiming
                if (isTiming) {
                    timerDialog.currentState = "timeing"
                    val intent = Intent(timerDialog.requireContext(), TimeService::class.java)
                        .putExtra("goon_time", true)
                    startTimeRecordService(intent)
                    presenter.requestGoOnTime()
                } else {
                    timerDialog.currentState = "stop_time"
                    val intent = Intent(timerDialog.requireContext(), TimeService::class.java)
                        .putExtra("stop_time", true)
                    startTimeRecordService(intent)
                    presenter.requestStopTime()
                }
            }
            // The dialog is dismissed before saveTime opens the editor. The session keeps running
            // until the editor returns RESULT_OK.
            timerDialog.clickSave = {
                timerDialog.dismiss()
                saveTime()
            }
            // The confirmation is shown in the dialog's own child manager, and only the positive
            // button cancels. The button's look is reset when the service's cancel broadcast
            // reaches receiverCancelTime.
            timerDialog.clickClose = {
                val simpleMessageDialog = SimpleMessageDialog.newInstance(
                    "提示",
                    "放弃后将清除该计时数据,确认放弃?",
                    "放弃", "取消"
                )
                simpleMessageDialog.setOnClickListener(
                    DialogInterface.OnClickListener { dialog, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            timerDialog.dismissAllowingStateLoss()
                            hasTimeStart = false
                            timerDialog.currentState = "cancel_time"
                            val intent = Intent(
                                timerDialog.requireContext(), TimeService::class.java
                            )
                                .putExtra("cancel_time", true)
                            startTimeRecordService(intent)
                            presenter.requestCancelTime()
                        }
                    })
                simpleMessageDialog.show(
                    timerDialog.childFragmentManager,
                    SimpleMessageDialog::class.java.simpleName
                )

            }
            timerDialog.show(
                childFragmentManager,
                TimerDialog::class.java.simpleName
            )
        }
    }

    /**
     * Only a RESULT_OK for KEY_SAVE_CODE ends the session. The service is told to cancel, the UI
     * is reset directly rather than waiting for the broadcast, and then refreshCallBack runs. Any
     * other result leaves the session running.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                KEY_SAVE_CODE//点击确定
                -> {
                    ToastUtils.showToast("计时保存成功", true)
                    hasTimeStart = false
                    currentState = "cancel_time"
                    val intent =
                        Intent(requireContext(), TimeService::class.java)
                            .putExtra("cancel_time", true)
                    startTimeRecordService(intent)
                    receiverCancelTime()
                    refreshCallBack?.invoke()
                }
            }
        }
    }

    /**
     * The presenter callbacks below only set flags and leave the views alone.
     */
    override fun startTime() {
        hasTimeStart = true
    }

    override fun cancelTime() {
        hasTimeStart = false
    }

    override fun stopTime() {
        isTiming = false
    }

    override fun goonTime() {
        isTiming = true
    }

    /**
     * Passes the stored session, with its elapsed time and begin stamp plus get_new_time, to the
     * service, and then switches to the running look. Status 0 is running, 1 is stopped, and 2
     * sends a cancel even though the digits are left visible. Any other status only sets
     * hasTimeStart and visibility. The digits themselves are set later by the receiver methods.
     */
    override fun onExistTimeLoaded(currentTimeBean: CurrentTimeBean) {
        if (currentTimeBean.exist) {
            hasTimeStart = true
            groupTime.visibility = View.VISIBLE
            iftAnotherFloatingAction.visibility = View.GONE
            when (currentTimeBean.status) {
                1 -> {//停止
                    isTiming = false
                    val intent = Intent(requireContext(), TimeService::class.java)
                        .putExtra("stop_time", true)
                        .putExtra("get_new_time", true)
                        .putExtra("current_time", currentTimeBean.time)
                        .putExtra("begin_time", currentTimeBean.beginTime)
                    startTimeRecordService(intent)
                }
                0 -> {//正在计时
                    currentState = "timeing"
                    isTiming = true
                    val intent = Intent(requireContext(), TimeService::class.java)
                        .putExtra("timeing", true)
                        .putExtra("get_new_time", true)
                        .putExtra("current_time", currentTimeBean.time)
                        .putExtra("begin_time", currentTimeBean.beginTime)
                    startTimeRecordService(intent)
                }
                2 -> {
                    isTiming = false
                    val intent = Intent(requireContext(), TimeService::class.java)
                        .putExtra("cancel_time", true)
                        .putExtra("get_new_time", true)
                        .putExtra("begin_time", currentTimeBean.beginTime)
                    startTimeRecordService(intent)
                }
            }
        } else {
            // No stored session: idle look, and the service gets a cancel with whatever begin
            // stamp the bean holds.
            hasTimeStart = false
            isTiming = false
            groupTime.visibility = View.GONE
            iftAnotherFloatingAction.visibility = View.VISIBLE
            val intent = Intent(requireContext(), TimeService::class.java)
                .putExtra("cancel_time", true)
                .putExtra("begin_time", currentTimeBean.beginTime)
            startTimeRecordService(intent)
        }
    }

    /**
     * Builds a TimerButtonPresenter with this fragment as its view and a new TimerButtonModule.
     */
    override fun createPresenter(): TimerButtonPresenter {
        return TimerButtonPresenter(this, TimerButtonModule())
    }

    override fun getLayoutId(): Int {
        return R.layout.floating_action_time_button
    }
}
