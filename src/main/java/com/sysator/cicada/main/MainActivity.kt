/*
 * Hosts the app's main screen: five bottom tabs, each showing one fragment in a shared container,
 * plus a top bar, a left drawer with the personal menu and a timer button. Tab changes come from
 * taps, the launch intent's "tab" extra, onNewIntent and permission changes. Every tab change runs
 * through one onTabXSelected method, which sets up the top bar and ends in setTabActivated, the
 * single writer of activatedPosition. The presenter's callbacks (notification count, case-source
 * statistics, system config) update badges and prompts. Receivers, the IM service binding,
 * event-bus registration and network observers are paired, in onCreate/initView with onDestroy and
 * in onResume with onPause.
 */
package com.sysator.cicada.main

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.GsonBuilder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.CaseSourceStatisticsVO
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.bean.VersionBean
import com.sysator.cicada.bean.enums.ConfigType
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabFragment
import com.sysator.cicada.cooperate.activity.timer.TimerButtonFragment
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.home.HomeFragment
import com.sysator.cicada.im_websocket.service.JWebSocketClientService
import com.sysator.cicada.personal.mine.PersonalCenterFragment
import com.sysator.cicada.push.AliPush
import com.sysator.cicada.push.PushJump
import com.sysator.cicada.setting.SettingContract
import com.sysator.cicada.setting.SettingModule
import com.sysator.cicada.setting.SettingPresenter
import com.sysator.cicada.time.CurrentTimeBean
import com.sysator.cicada.todo.calendar.new_.CalendarFragment
import com.sysator.cicada.update.UpdateFragment
import com.sysator.cicada.update.UpdateTimeUtils
import com.sysator.cicada.update.UpdateViewAdapter
import com.sysator.cicada.utils.ActivitySaver
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.OfflineDialog
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.network.NetStateChangeObserver
import com.sysator.cicada.utils.network.NetStateChangeReceiver
import com.sysator.cicada.utils.network.NetworkType
import com.sysator.cicada.view.LeftDrawerLayout
import com.sysator.cicada.view.dialog.AlarmDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.simple.eventbus.Subscriber

class MainActivity : PresenterActivity<MainContract.Presenter>(), View.OnClickListener, MainContract.View, SettingContract.View, NetStateChangeObserver {

    /**
     * Created on first use. Handles the case-source notification setting, reading it in
     * onTabCaseSourceSelected and writing it from the setSysConfig dialog.
     */
    private val settingPresenter by lazy { SettingPresenter(this, SettingModule()) }
    /**
     * Registered with LocalBroadcastManager for "onAvatarChanged" in onCreate and unregistered in
     * onDestroy; the other two local receivers below follow the same pairing.
     */
    private val receiver by lazy {
        MainReceiver(this)
    }


    private val notificationReceiver by lazy {
        NotificationReceiver(this)
    }
    private val calenderUpdateNewReceiver by lazy {
        CalenderUpdateNewReceiver(this)
    }

    /**
     * Indexed by tab position and kept in step with defaultIcon, tabs and fragments, so index 0 is
     * home and 4 is tools in all four arrays.
     */
    private val activatedIcon = intArrayOf(
            R.string.icon_home_activated,
            R.string.icon_calendar_activated,
            R.string.icon_project_activated,
            R.string.icon_case_source_has,
            R.string.icon_tool_activated
    )
    private val defaultIcon = intArrayOf(
            R.string.icon_home,
            R.string.icon_todo_mode_calendar,
            R.string.icon_project,
            R.string.icon_case_source,
            R.string.icon_tool
    )

    /**
     * Built on first access. Each tab gets its default icon at size 20 and this activity as its
     * click listener, so taps reach onClick.
     */
    private val tabs by lazy {
        arrayOf(
                findViewById<IconFontTextView>(R.id.tabTodo),
                findViewById<IconFontTextView>(R.id.tabCalendar),
                findViewById<IconFontTextView>(R.id.tabProject),
                findViewById<IconFontTextView>(R.id.tabCaseSource),
                findViewById<IconFontTextView>(R.id.tabTool)
        ).apply {
            // The counter walks defaultIcon in step with the array order, so the view ids must
            // stay listed in tab order.
            var i = 0
            forEach {
                it.setIcon(0, 20, resources.getString(defaultIcon[i++]))
                it.setOnClickListener(this@MainActivity)
            }
        }
    }
    /**
     * Later casts need slot 0 to be HomeFragment and slot 1 CalendarFragment; slot 2 is
     * ProjectTabFragment or the legacy TabsFragment. Slots 0 to 3 are also cast to View.OnClickListener.
     */
    internal val fragments: Array<Fragment> by lazy {
        createFragments()
    }
    /**
     * Starts at a value no tab uses, so the first tab selection never hits the "already active"
     * early return in the onTabXSelected methods.
     */
    private var activatedPosition: Int = -110
    private val slideMenuFragment = PersonalCenterFragment.newInstance()
    /**
     * Assigned only in onServiceConnected, so reading it before the IM service connects throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var jWebSClientService: JWebSocketClientService
    private lateinit var binder: JWebSocketClientService.JWebSocketClientBinder
    /**
     * Set by startTime and cleared by cancelTime. When true, tab taps, onResume and the home tab's
     * top bar react to a running timer.
     */
    private var hasTimeStart = false //是否已开始计时

    /**
     * Nulls the fragment-manager state before it is saved, so a recreated activity does not
     * restore the old tab fragments. setTabActivated then adds fresh ones from the lazy array with
     * the same index tags.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //清除已保存的Fragment状态
        outState.putParcelable("android:support:fragments", null)
    }

    /**
     * Registration order here has no dependency; each registration is undone in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CicadaEventBus.register(this)


        setupAliPush()

        setupUpdate()

        regToWx()

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("onAvatarChanged"))

        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, IntentFilter("com.sysator.cicada.time.service.NotificationFragment"))

        LocalBroadcastManager.getInstance(this).registerReceiver(calenderUpdateNewReceiver, IntentFilter("com.sysator.cicada.todo.calendar.new.CalendarFragment"))

        ProjectTypeRepo.tryInitProjectType()
    }

    private var wxReceiver: BroadcastReceiver? = null

    /**
     * Creates the WX API client and registers this app with it each time the refresh broadcast
     * arrives. The receiver is kept in wxReceiver so onDestroy can unregister it.
     */
    private fun regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)

        //建议动态监听微信启动广播进行注册到微信
        wxReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent) {
                // 将该app注册到微信
                wxapi.registerApp("YOUR_WX_APP_ID")
            }
        }
        // A context-wide receiver, not a local one, because the refresh broadcast is sent by
        // another app.
        registerReceiver(wxReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    /**
     * The binder is cast without a check, so the service must return a JWebSocketClientBinder from
     * onBind or this throws ClassCastException.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.e("==", "IM服务Service断开连接")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtils.e("==", "IM服务Service连接")
            binder = service as JWebSocketClientService.JWebSocketClientBinder
            jWebSClientService = binder.service
        }

    }

    /**
     * Paired with unbindIMService in onDestroy; BIND_AUTO_CREATE starts the service if it is not
     * running.
     */
    private fun bindIMService() {
        bindService(Intent(this, JWebSocketClientService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindIMService() {
        unbindService(serviceConnection)
    }

    /**
     * Binds the IM service, attaches the drawer menu fragment, wires the drawer and picks the
     * starting tab from the intent. Any "tab" value other than 0 to 3 opens the tools tab.
     */
    override fun initView() {
        bindIMService()
        supportFragmentManager.beginTransaction().add(R.id.fragment_container_menu, slideMenuFragment).commit()
        val drawer = findViewById<LeftDrawerLayout>(R.id.leftDrawerLayout)
        drawer.setScrimColor(ContextCompat.getColor(this, R.color.colorBlur))
        drawer.addDrawerListener(object : LeftDrawerLayout.DrawerListener {
            override fun onDrawerSlideOffset(contentView: View, drawerView: View, slideOffset: Float) {
                // Any positive offset means the drawer is at least partly open. The menu fragment
                // is shown on the first movement and the status bar colour is reset to 0
                // (transparent) until the drawer fully closes.
                if (slideOffset > 0) {
                    if (slideMenuFragment.isHidden) {
                        supportFragmentManager.beginTransaction().show(slideMenuFragment).commit()
                    }
                    window.statusBarColor = 0
                } else {
                    window.statusBarColor = -0x1
                }
            }

            override fun onDrawerStateChanged(contentView: View, drawerView: View, newState: Int) {}
            // Hides the menu fragment again once closed; the isHidden checks keep each show or
            // hide from being queued twice.
            override fun onDrawerClosed(contentView: View, drawerView: View) {
                if (!slideMenuFragment.isHidden) {
                    supportFragmentManager.beginTransaction().hide(slideMenuFragment).commit()
                }
            }

            override fun onDrawerOpened(contentView: View, drawerView: View) {
            }
        })
        // Turns off user control of the drawer; in this file it opens only through the settings
        // button in onClick.
        drawer.setUserControlEnable(false)
        findViewById<IconFontTextView>(R.id.iftActionFirst).setIcon(0, 16, resources.getString(R.string.icon_go_on))
        findViewById<IconFontTextView>(R.id.iftActionSecond).setIcon(0, 16, resources.getString(R.string.icon_notification))
        findViewById<FrameLayout>(R.id.btnSettings).setOnClickListener(this)
        when (intent.getIntExtra("tab", 0)) {
            0 -> { //首页
                onTabTodoSelected()
            }
            1 -> {//日历
                onTabCalendarSelected()
            }
            2 -> {//项目tab
                onTabProjectSelected()
            }
            3 -> {//案源tab
                onTabCaseSourceSelected()
            }
            else -> {
                onTabToolsSelected()
            }
        }
        val session = SessionProvider.get()
        loadAvatar(findViewById(R.id.iftAvatar),
                MemberBean(id = session.userId, username = session.userName, avatar = session.avatar, colorFlag = session.colorFlag))
        // Tagged with the class simple name so clickTimerButton can find this fragment later.
        supportFragmentManager.beginTransaction().replace(R.id.fl_timer, TimerButtonFragment.newInstance(), TimerButtonFragment::class.java.simpleName).commit()
        // Handles a push payload stored in the launch intent; it needs the tab fragments to be set
        // up first, which the when block above has just done.
        getMainIntent()
        NetStateChangeReceiver.registerReceiver(this)
        // Trial accounts get the AlarmDialog once per initView.
        if (StoredUserSources.isTrialAccount()) {
            initPopWindow()
        }
    }

    /**
     * Written by stopTime and goonTime.
     */
    private var isTimeing = true//当前指针走动状态

    override fun startTime() {
        hasTimeStart = true
    }

    override fun cancelTime() {
        hasTimeStart = false
    }

    override fun stopTime() {
        isTimeing = false
    }

    override fun goonTime() {
        isTimeing = true
    }


    /**
     * Does nothing if the timer fragment is not attached or its tag matches another type.
     */
    fun clickTimerButton() {
        supportFragmentManager.findFragmentByTag(TimerButtonFragment::class.java.simpleName)?.let {
            if (it is TimerButtonFragment) {
                it.clickTime()
            }
        }
    }

    /**
     * Updates the visible clock only when the home tab is active. On other tabs the text is not
     * stored here, and onTabTodoSelected later uses hasTimeStart alone to pick which view to show.
     */
    fun setWorkTime(time: String) {
        if (activatedPosition == 0) {
            findViewById<IconFontTextView>(R.id.iftWorkTime).text = time
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.VISIBLE
        }
    }

    /**
     * Marks the timer as running even when another tab is active; only the home tab's views change
     * right away.
     */
    fun startWorkTime() {
        startTime()
        if (activatedPosition == 0) {
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.VISIBLE
        }
    }

    /**
     * Resets the shown time to "00:00" only while home is active.
     */
    fun stopWorkTime() {
        cancelTime()
        if (activatedPosition == 0) {
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftWorkTime).text = "00:00"
        }
    }

    /**
     * Closes the drawer before switching, so the chosen tab is visible. Missing extras default to
     * tab 0, child_page 0 and is_follow 2.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        findViewById<LeftDrawerLayout>(R.id.leftDrawerLayout).closeDrawer()
        val tag = intent.getIntExtra("tab", 0)
        val childPage = intent.getIntExtra("child_page", 0)
        val isFollow = intent.getIntExtra("is_follow", 2)
        when (tag) {
            0 -> { //首页
                onTabTodoSelected()
            }
            1 -> {//日历
                onTabCalendarSelected()
            }
            2 -> {//项目tab
                // Both values are always non-null here, so onTabProjectSelected skips resetFilter.
                // Because of its early return, they are applied only when the project tab is not
                // already active.
                onTabProjectSelected(childPage, isFollow)
            }
            3 -> {//案源tab
                onTabCaseSourceSelected()
            }
            else -> {
                onTabToolsSelected()
            }
        }
    }

    /**
     * Reads the push payload that getIntentString stores. A null or empty string is skipped;
     * otherwise the JSON object is parsed into a string map and handed to PushJump.
     */
    private fun getMainIntent() {
        val msgJson = intent.getStringExtra("MESSAGE_PUSH_KILLED")
        if (!TextUtils.isEmpty(msgJson)) {
            val gson = GsonBuilder().create()
            val extraMap: Map<String, String> = gson.fromJson(msgJson, ExtMapType().type)
            PushJump.instance.jump(this, extraMap)
        }
    }

    /**
     * Hides the project tab when the "CASE" permission is missing. If the project tab was the
     * active one, it falls back to home so the hidden tab's content is not left showing.
     */
    override fun onPermissionChanged() {
        findViewById<IconFontTextView>(R.id.tabProject).let {
            val noPower = !PermissionProvider.get().hasPermission("CASE")
            it.visibility = if (noPower) View.GONE else View.VISIBLE
            if (findViewById<IconFontTextView>(R.id.tabProject).visibility == View.GONE && activatedPosition == 2) {
                onTabTodoSelected()
            }
        }
    }

    override fun createPresenter(): MainContract.Presenter {
        return MainPresenter(this, MainModule())
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_main

    override fun getCurrentTime(currentTimeBean: CurrentTimeBean) {
    }

    /**
     * Only the first config whose type is MSG_TYPE is checked, and the prompt appears only when
     * its value is -1. toInt throws NumberFormatException if the value is not numeric.
     */
    override fun setSysConfig(sysConfigList: List<SysConfigVO>) {
        sysConfigList.firstOrNull { it.configType == ConfigType.MSG_TYPE.type }?.let { config ->
            if (config.configValue.toInt() == -1) {//为-1时询问是否打开案源通知提醒
                SimpleMessageDialog
                        .newInstance("案源通知提醒", "打开案源通知提醒，您可获得更多案源信息，确定打开案源通知提醒？", "确定", "取消")
                        .setOnClickListener(DialogInterface.OnClickListener { di, which ->
                            when (which) {
                                // Accept stores "1" and decline stores "0", so the prompt is not
                                // shown again once the server accepts the change. Closing the
                                // dialog any other way leaves the value at -1.
                                DialogInterface.BUTTON_POSITIVE -> {
                                    config.configValue = "1"
                                    settingPresenter.modifyConfigState(config)
                                }
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    config.configValue = "0"
                                    settingPresenter.modifyConfigState(config)
                                }
                            }
                        })
                        .show(supportFragmentManager, "onDialog")
            }
        }
    }

    override fun modifySuccess(vo: SysConfigVO) {

    }

    override fun showLoadingView(show: Boolean) {

    }

    /**
     * The top-bar dot shows only when count > 0 and home is active; every other case hides it. The
     * bottom red point follows the count alone, whatever tab is active.
     */
    override fun showNotificationCount(count: Int) {
        if (count > 0) {
            if (activatedPosition == 0) {
                findViewById<View>(R.id.mVNoticeDot).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
            }
        } else {
            if (activatedPosition == 0) {
                //隐藏红点
                findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
            } else {
                findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.mainRedPoint).visibility = if (count > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Undoes every registration made in onCreate and initView before calling super.
     */
    override fun onDestroy() {
        NetStateChangeReceiver.unRegisterReceiver(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(calenderUpdateNewReceiver)
        wxReceiver?.let { unregisterReceiver(it) }
        unbindIMService()
        CicadaEventBus.unregister(this)
        super.onDestroy()
    }

    /**
     * Back closes an open drawer first; only a closed drawer lets back leave the activity.
     */
    override fun onBackPressed() {
        val drawer = findViewById<LeftDrawerLayout>(R.id.leftDrawerLayout)
        if (drawer.isOpened) {
            findViewById<LeftDrawerLayout>(R.id.leftDrawerLayout).closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Adds the update fragment with no container, so it has no view of its own.
     * commitAllowingStateLoss lets this run even after state was saved.
     */
    private fun setupUpdate() {
        supportFragmentManager.beginTransaction().add(
            UpdateFragment.newInstance().setDelegate(object : UpdateViewAdapter() {
                override fun showVersion(versionBean: VersionBean) {
                    // The tip appears only when the reported version code is strictly greater than
                    // the installed one; equal or lower codes hide it.
                    findViewById<View>(R.id.updateVersionTip).visibility = if (versionBean.versionCode > UpdateTimeUtils.getVersionCode())
                        View.VISIBLE else View.GONE
                }
            }), null
        ).commitAllowingStateLoss()
    }

    private fun setupAliPush() {
        AliPush.addAlias()
    }

    /**
     * A running timer refreshes the current time from the presenter before the tap is handled,
     * whatever view was tapped.
     */
    override fun onClick(view: View) {
        if (hasTimeStart) {
            presenter.getCurrentTime()
        }
        when (view.id) {
            R.id.tabTodo -> {
                onTabTodoSelected()
            }
            R.id.tabCalendar -> {//跳转到日历
                onTabCalendarSelected()
            }
            R.id.tabProject -> {//项目tab
                onTabProjectSelected()
            }
            R.id.tabCaseSource -> {//案源tab
                onTabCaseSourceSelected()
            }
            R.id.btnSettings -> {//侧滑菜单
                findViewById<LeftDrawerLayout>(R.id.leftDrawerLayout).openDrawer()
            }
            R.id.tabTool -> {//工具tab
                onTabToolsSelected()
            }
        }
    }

    /**
     * Each onTabXSelected method returns at once if its tab is already active, so repeated taps do
     * not reset the top bar or the fragment.
     */
    private fun onTabToolsSelected() {
        if (activatedPosition == 4)
            return
        setupTitleView("青禾工具", 0, null, null)
        findViewById<IconFontTextView>(R.id.iftActionThird).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.GONE
        findViewById<FrameLayout>(R.id.flTime).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_weak))
        findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
        setTabActivated(4)
    }

    private fun onTabCaseSourceSelected() {
        if (activatedPosition == 3)
            return
        // Trial accounts get the call dialog instead, and the tab does not change, so
        // activatedPosition keeps its previous value.
        if (StoredUserSources.isTrialAccount()) {
            callDialog.show(supportFragmentManager, "callDialog")
        } else {
            setupTitleView("", 0, null, null)
            findViewById<IconFontTextView>(R.id.iftActionThird).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftActionSecond).replaceIcon(0, resources.getString(R.string.icon_customer_high_seas))
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftActionFirst).replaceIcon(0, resources.getString(R.string.icon_home_filter))
            findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.GONE
            findViewById<FrameLayout>(R.id.flTime).visibility = View.VISIBLE
            // Both action buttons go to the case-source fragment, so it must implement
            // View.OnClickListener.
            findViewById<IconFontTextView>(R.id.iftActionFirst).setOnClickListener(fragments[3] as View.OnClickListener)
            findViewById<IconFontTextView>(R.id.iftActionSecond).setOnClickListener(fragments[3] as View.OnClickListener)
            findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_weak))
            findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
            setTabActivated(3)
            // Fetches the notification setting each time this tab is entered; the answer arrives
            // in setSysConfig.
            settingPresenter.getSysConfig(ConfigType.MSG_TYPE.type)
        }
    }

    /**
     * Null page and follow values mean a plain tab switch, which clears the project filter; values
     * from onNewIntent select a child page or follow state instead. The safe casts make these
     * steps no-ops when slot 2 is not a ProjectTabFragment.
     */
    private fun onTabProjectSelected(page: Int? = null, isFollow: Int? = null) {
        if (activatedPosition == 2)
            return
        setupTitleView(null, 0, fragments[2] as View.OnClickListener, resources.getString(R.string.home_search_hint))
        findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftActionThird).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.GONE
        findViewById<FrameLayout>(R.id.flTime).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionFirst).replaceIcon(0, resources.getString(R.string.icon_home_filter))
        findViewById<IconFontTextView>(R.id.iftActionFirst).setOnClickListener(fragments[2] as View.OnClickListener)
        setTabActivated(2)
        // Clears any running animation and rotation left on the shared action button by another
        // tab.
        findViewById<IconFontTextView>(R.id.iftActionFirst).clearAnimation()
        findViewById<IconFontTextView>(R.id.iftActionFirst).rotation = 0f
        findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_weak))
        findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
        page?.run {
            (fragments[2] as? ProjectTabFragment)?.changePage(this)
        }
        isFollow?.run {
            (fragments[2] as? ProjectTabFragment)?.isFollow(this)
        }
        if (page == null && isFollow == null) {
            (fragments[2] as? ProjectTabFragment)?.resetFilter()
        }
    }

    /**
     * Shows all three action buttons. The third one shows text, not an icon, and all three forward
     * clicks to the calendar fragment.
     */
    private fun onTabCalendarSelected() {
        if (activatedPosition == 1)
            return
        findViewById<IconFontTextView>(R.id.iftActionThird).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.GONE
        findViewById<FrameLayout>(R.id.flTime).visibility = View.VISIBLE
        // The title is the calendar's selected date with each dash turned into a dot, so "a-b-c"
        // becomes "a.b.c".
        val selectTime = (fragments[1] as CalendarFragment).selectTime.replace("-", ".")
        setupTitleView(selectTime, 0, fragments[1] as View.OnClickListener, null)
        findViewById<IconFontTextView>(R.id.iftActionFirst).replaceIcon(0, resources.getString(R.string.icon_setting))
        findViewById<IconFontTextView>(R.id.iftActionSecond).replaceIcon(0, resources.getString(R.string.icon_todo_mode_calendar))
        findViewById<IconFontTextView>(R.id.iftActionThird).text = "今天"
        findViewById<IconFontTextView>(R.id.iftActionFirst).setOnClickListener(fragments[1] as View.OnClickListener)
        findViewById<IconFontTextView>(R.id.iftActionSecond).setOnClickListener(fragments[1] as View.OnClickListener)
        findViewById<IconFontTextView>(R.id.iftActionThird).setOnClickListener(fragments[1] as View.OnClickListener)
        findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_weak))
        findViewById<View>(R.id.mVNoticeDot).visibility = View.GONE
        setTabActivated(1)
    }

    /**
     * The broadcast is sent before the early return, so it goes out on every home selection,
     * repeated taps included. FLAG_INCLUDE_STOPPED_PACKAGES and the package name keep it aimed at
     * this app even if it is in a stopped state.
     */
    private fun onTabTodoSelected() {
        val intent = Intent()
        intent.action = "org.agoo.android.intent.action.RECEIVE"
        intent.`package` = this.packageName
        intent.putExtra("type", "common-push")
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        applicationContext.sendBroadcast(intent)
        if (activatedPosition == 0)
            return
        // Null title with a search hint switches the top bar to the search box; the drop-down icon
        // id is non-zero but is only read when a title is given.
        setupTitleView(null, R.string.icon_title_dropdown, fragments[0] as View.OnClickListener, getString(R.string.home_big_search_hint))
        findViewById<IconFontTextView>(R.id.iftActionFirst).replaceIcon(0, resources.getString(R.string.icon_go_on))
        findViewById<IconFontTextView>(R.id.iftActionFirst).setOnClickListener(fragments[0] as View.OnClickListener)
        findViewById<IconFontTextView>(R.id.iftActionSecond).setOnClickListener(fragments[0] as View.OnClickListener)
        findViewById<IconFontTextView>(R.id.iftWorkTime).setOnClickListener(fragments[0] as View.OnClickListener)
        findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(ContextCompat.getColor(this, R.color.color20A94B))
        // Picks the clock or the action button from hasTimeStart, since setWorkTime and
        // startWorkTime skip the views while another tab is active.
        if (hasTimeStart) {
            findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
        } else {
            findViewById<IconFontTextView>(R.id.iftWorkTime).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
        }
        findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionThird).visibility = View.GONE
        findViewById<FrameLayout>(R.id.flTime).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftActionSecond).replaceIcon(0, resources.getString(R.string.icon_notification))
        setTabActivated(0)
        // Home refreshes both badges each time it becomes active.
        presenter.getCaseSourceStatistics()
        presenter.onGetNotificationCount()
    }


    /**
     * A non-null title shows the title bar with onClickListener on it, and the drop-down icon
     * appears only when icon is non-zero. A null title shows the search box with the same
     * listener. The hint and search icon change only when searchHint is non-null, so without one
     * the previous hint stays.
     */
    private fun setupTitleView(title: String?, icon: Int, onClickListener: View.OnClickListener?, searchHint: String?) {
        if (title != null) {
            findViewById<LinearLayout>(R.id.titleView).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftSearch).visibility = View.GONE
            findViewById<TextView>(R.id.txtTitle).text = title
            findViewById<LinearLayout>(R.id.titleView).setOnClickListener(onClickListener)
            findViewById<IconFontTextView>(R.id.iftDropDown).visibility = if (icon == 0) View.GONE else View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.titleView).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftSearch).visibility = View.VISIBLE
            searchHint?.run {
                findViewById<IconFontTextView>(R.id.iftSearch).text = searchHint
                findViewById<IconFontTextView>(R.id.iftSearch).setIcon(0, 12, getString(R.string.icon_search))
            }
            findViewById<IconFontTextView>(R.id.iftSearch).setOnClickListener(onClickListener)
        }
    }

    /**
     * Updates activatedPosition, the icon and activated state of all five tabs, and fragment
     * visibility in one transaction. Any fragment not yet added is added hidden under its index as
     * tag, so the first call adds all five and only the active one is shown.
     */
    private fun setTabActivated(tabPosition: Int) {
        activatedPosition = tabPosition
        val ft = supportFragmentManager.beginTransaction()
        val tabLength = tabs.size
        for (index in 0 until tabLength) {
            val active = tabPosition == index
            tabs[index].isActivated = active
            val icon = if (active) {
                activatedIcon[index]
            } else {
                defaultIcon[index]
            }
            tabs[index].replaceIcon(0, resources.getString(icon))
            val fragment = fragments[index]
            if (!fragment.isAdded)
                ft.add(R.id.fragment_container, fragment, index.toString()).hide(fragment)
            if (active) {
                ft.show(fragment)
            } else {
                ft.hide(fragment)
            }
        }
        // Skips the commit once state is saved, since commit then throws IllegalStateException.
        if (!supportFragmentManager.isStateSaved) ft.commit()
        // Only the calendar and project tabs report a page-statistics event, each with its own
        // fixed code.
        if (tabPosition == 1) {//日程
            presenter.requestUploadPageStatistics(18)
        } else if (tabPosition == 2) {//项目
            presenter.requestUploadPageStatistics(2)
        }
    }

    /**
     * Created on first use and reused, so the same dialog instance is shown each time a trial
     * account taps the case-source tab.
     */
    private val callDialog: SimpleMessageDialog by lazy { createCallDialog() }

    /**
     * Only successful results are handled. Three request codes make the calendar reload its
     * filter, and one is forwarded to the home and project fragments when they have the expected
     * types.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                5376, 5377, 5378 ->
                    (fragments[1] as CalendarFragment).requestFilter()
                20010 -> {
                    if (fragments[0] is HomeFragment) {
                        (fragments[0] as HomeFragment).onActivityResult(requestCode, resultCode, data)
                    }
                    if (fragments[2] is ProjectTabFragment) {
                        (fragments[2] as ProjectTabFragment).onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_LAUNCHER_LAUNCHER = "KEY_LAUNCHER_LAUNCHER"

        /**
         * isFinishTask picks FLAG_ACTIVITY_NEW_TASK; otherwise FLAG_ACTIVITY_CLEAR_TOP brings an
         * existing instance forward, which delivers the intent to onNewIntent.
         */
        fun open(context: Context, isFinishTask: Boolean = false) {
            context.startActivity(getIntent(context).addFlags(if (isFinishTask) Intent.FLAG_ACTIVITY_NEW_TASK else Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

        /**
         * Nullable Ints are stored as boxed values; a null reads back through getIntExtra as the
         * defaults used in onNewIntent, 0 and 2.
         */
        fun getIntent(context: Context, tab: Int = 0, childPage: Int? = 0, isFollow: Int? = 2): Intent {
            return Intent(context, MainActivity::class.java).putExtra("tab", tab)
                    .putExtra("child_page", childPage)
                    .putExtra("is_follow", isFollow)
        }

        /**
         * The message string is the JSON that getMainIntent parses when the activity starts.
         */
        fun getIntentString(context: Context, messageInfo: String = "", isLauncherActivity: Boolean): Intent {
            return Intent(context, MainActivity::class.java).putExtra("MESSAGE_PUSH_KILLED", messageInfo)
                    .putExtra(KEY_LAUNCHER_LAUNCHER, isLauncherActivity)
        }
    }

    /**
     * Each reconnection refreshes the current time from the presenter, whether or not the timer is
     * running.
     */
    override fun onNetConnected(networkType: NetworkType) {
        presenter.getCurrentTime()
    }

    override fun onNetDisconnected() {
    }

    /**
     * The count badge shows only when addedCaseSource is above zero; zero or negative hides it.
     */
    override fun setCaseSourceStatistics(vo: CaseSourceStatisticsVO) {
        if (fragments[0] is HomeFragment) {
            (fragments[0] as HomeFragment).setCaseSourceStatistics(vo)
        }
        findViewById<IconFontTextView>(R.id.iftCaseSourceCount).visibility = if (vo.addedCaseSource <= 0) View.GONE else View.VISIBLE

    }

    /**
     * The network observer is registered only between onResume and onPause, so network callbacks
     * reach this activity only while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        NetStateChangeReceiver.registerObserver(this)
        presenter.getCaseSourceStatistics()
        if (hasTimeStart) {
            presenter.getCurrentTime()
        }

    }

    override fun onPause() {
        super.onPause()
        NetStateChangeReceiver.unRegisterObserver(this)
    }

    private fun initPopWindow() {
        supportFragmentManager?.let {
            AlarmDialog.newInstance().setOnClickListener(popWindowClickListener, null).show(
                it, null
            )
        }
    }

    /**
     * Delivered through CicadaEventBus, which onCreate registers. The dialog is shown on the top
     * activity rather than this one, which must be an AppCompatActivity or the cast throws.
     */
    @Subscriber(tag = "receiveOfflineMsg")
    fun receiveMsg(type: String) {
        val activity = ActivitySaver.findTopActivity() as AppCompatActivity
        OfflineDialog.newInstance(type).show(activity.supportFragmentManager, "OfflineDialog")
    }
}
