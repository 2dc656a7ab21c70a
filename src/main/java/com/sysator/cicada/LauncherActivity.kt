/*
 * Runs the splash screen and decides which screen the user lands on. onCreate clears the
 * version-scoped config on an upgrade and shows the privacy dialog chain on first launch. Each
 * button of those dialogs leads to realInit, which requests a festival image and starts a fade on
 * the festival view, either when a URL arrives or after a two-second fallback. The end of the fade
 * calls chargeJump, which picks the user guide, the visitor screen, the home page or login. It
 * decides from the stored token, the session's visitor flag and the install and version values in
 * the share_sysator_1 preferences. Each destination is followed by finishing this activity 300 ms
 * later.
 */
package com.sysator.cicada

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.bumptech.glide.Glide
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.base.provider.ConfigProvider
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.FestivalImageConfig
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.guide.UserGuideActivity
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.file.upload.list.UploadSQLite
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.login.visitor.VisitorActivity
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.UserPrivacyConfirmDialog
import com.sysator.cicada.utils.UserPrivacyDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber

class LauncherActivity : AppCompatActivity() {

    /**
     * Set to true only after a non-empty festival image URL is received. The two-second fallback
     * reads it to decide whether to fire, and the start of the fade reads it to decide whether the
     * logo is hidden.
     */
    private var festivalImageRequestFlag = false

    /**
     * Holds the festival image subscription so that the fallback timer and onDestroy can cancel
     * it. Once disposed, it also disposes anything added to it later.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        // When the launcher intent only brings an already running task to the front, the activity
        // finishes at once so the existing screens show instead of the splash running again over
        // them.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        setupStatusBar()
        initView()

        onPermissionChanged()

        // Runs on each launch that passes the check above: calls changeStateToError on the
        // UploadSQLite singleton and then closes it.
        UploadSQLite.getInstance().changeStateToError()
        UploadSQLite.getInstance().close()

        if (TokenProvider.get().hasToken())
            ProjectTypeRepo.tryInitProjectType()
    }

    /**
     * Makes the same guide-or-main choice as the no-token branch of chargeJump. The guide flags
     * are written only after the guide is opened, so the guide shows once per install or version
     * change.
     */
    private fun checkLawFirmCooperateUpdateStatus() {
        if (shouldShowUserGuide()) {
            gotoUserGuideActivity()
            disableUserGuide()
        } else {
            gotoMainActivity()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeInputMethod(window.decorView)
    }

    fun startActivityWithTransition(target: Intent) {
        startActivity(target)
    }

    fun startActivityWithTransition(target: Intent, requestCode: Int) {
        startActivityForResult(target, requestCode)
    }

    fun startActivityWithTransition(
        intent: Intent,
        shareElement: View,
        shareName: String
    ) {
        // A request code of -1 makes startActivityForResult act like a plain start that delivers
        // no result, while still passing the shared-element options.
        startActivityWithTransition(intent, shareElement, shareName, -1)
    }

    /**
     * Builds a scene transition that shares one view under shareName, so the target's view with
     * the same transition name animates from it.
     */
    fun startActivityWithTransition(intent: Intent, shareElement: View, shareName: String, requestCode: Int) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            shareElement,
            shareName
        )
        startActivityForResult(intent, requestCode, options.toBundle())
    }

    fun startActivityWithTransition(intent: Intent, requestCode: Int, vararg shareElements: Pair<View, String>) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            *shareElements
        )
        startActivityForResult(intent, requestCode, options.toBundle())
    }

    private fun setupStatusBar() {
        matchWaterDropScreen(this)
    }

    private val versionName: String
        get() {
            val manager = packageManager
            // Fallback used when the package lookup fails. It is then compared with the stored
            // version like any real version name.
            var name = "v1.0"
            try {
                val info = manager.getPackageInfo(packageName, 0)
                name = info.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return name
        }

    private fun initView() {
        // On a first install or a version change, the config held by ConfigProvider is cleared
        // before anything else reads it.
        if (isNewVersion)
            ConfigProvider.get().clear()
        if (CommonConfigProvider.get().isHasShowFirstUserPrivacyDialog) {
            realInit()

        } else {
            UserPrivacyDialog.newInstance()
                .apply {
                    // The negative button opens a second confirmation dialog. Any other button
                    // records agreement, starts the SDKs that wait for consent and continues.
                    setOnClickListener(DialogInterface.OnClickListener { _: DialogInterface?, i: Int ->
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            showUserPrivacyConfirmDialog()
                        } else {
                            CommonConfigProvider.get()
                                .update("field_user_first_use_and_agree", true)
                            CicadaApp.getMyApplicationContext().initSDKAfterPrivacyAgreedImmediately()
                            realInit()
                        }
                    })
                }
                .show(supportFragmentManager, "UserPrivacyDialog")
            // These flags are written as soon as the dialog is shown, before the user answers, so
            // a later launch goes straight to realInit even if the app was closed with the dialog
            // open.
            CommonConfigProvider.get()
                .update("has_show_first_user_privacy_dialog", true)
            CommonConfigProvider.get()
                .update("last_show_user_privacy_confirm_time", System.currentTimeMillis())
        }
    }

    private fun showUserPrivacyConfirmDialog() {
        UserPrivacyConfirmDialog.newInstance()
            .apply {
                setOnClickListener(DialogInterface.OnClickListener { _, which ->
                    run {
                        // Declining here still continues to realInit, only without recording
                        // agreement or starting the consent-gated SDKs.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            realInit()
                        } else {
                            CommonConfigProvider.get()
                                .update("field_user_first_use_and_agree", true)
                            CicadaApp.getMyApplicationContext().initSDKAfterPrivacyAgreedImmediately()
                            realInit()
                        }
                    }
                })
            }
            .show(supportFragmentManager, "DialogConfirmUserPrivacy")

    }

    private fun realInit() {
        // An empty or missing URL and any error both leave the flag false, so in those cases only
        // the timer below starts the fade.
        val subscriber = object : DisposableSubscriber<FestivalImageConfig>() {

            override fun onComplete() {

            }

            override fun onNext(t: FestivalImageConfig?) {
                if (t?.imageUrl.isNullOrEmpty()) {
                    festivalImageRequestFlag = false
                } else {
                    festivalImageRequestFlag = true
                    Glide.with(this@LauncherActivity)
                        .load(t?.imageUrl ?: "")
                        .into(findViewById<ImageView>(R.id.imgFestival))
                    startAlphaAnimation()
                }
            }

            override fun onError(t: Throwable?) {
                festivalImageRequestFlag = false
            }
        }
        compositeDisposable.add(subscriber)
        // The request is retried according to RetryFilterFun, and HttpBodyFun maps the response to
        // the FestivalImageConfig the subscriber receives, on the schedulers set by
        // SchedulersTransformer.
        ServiceFactory.create(ToolsService::class.java)
            .loadFestivalImageConfig()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
        // Fall back to the default splash if no festival image arrives in time
        findViewById<ImageView>(R.id.imgFestival).postDelayed({
            // Example: a URL arriving at 800 ms sets the flag and starts the fade, so this block
            // does nothing. With no reply by 2000 ms, the request is disposed, so a late reply is
            // dropped, and the fade starts here, making the splash about 2000 + 1200 = 3200 ms.
            if (!festivalImageRequestFlag) {
                compositeDisposable.dispose()
                compositeDisposable.clear()
                startAlphaAnimation()
            }
        }, 2000)
    }

    private fun startAlphaAnimation() {
        // Fades the festival view from transparent to opaque over 1200 ms. The end of this fade is
        // the only caller of chargeJump, so navigation waits for it.
        AlphaAnimation(0f, 1f)
            .apply {
                duration = 1200
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        chargeJump()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        // The logo is hidden only when a festival image was loaded; otherwise it
                        // stays visible beneath the festival view.
                        if (festivalImageRequestFlag) {
                            findViewById<ImageView>(R.id.imgLogo).visibility = View.INVISIBLE
                        }
                        findViewById<ImageView>(R.id.imgFestival).visibility = View.VISIBLE
                    }


                })
            }
            .let {
                findViewById<ImageView>(R.id.imgFestival).startAnimation(it)
            }
    }

    private fun chargeJump() {
        // Both branches end in the same shouldShowUserGuide check; with a token, the check runs
        // through checkLawFirmCooperateUpdateStatus.
        if (TokenProvider.get().hasToken()) {
            checkLawFirmCooperateUpdateStatus()
        } else {
            if (shouldShowUserGuide()) {
                gotoUserGuideActivity()
                disableUserGuide()
            } else {
                gotoMainActivity()
            }
        }
    }

    fun onPermissionChanged() {}

    /**
     * Cancels the festival request if the activity goes away before the fallback fires, so onNext
     * cannot reach destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    /**
     * True when "install" is unset or still true, or when the stored version differs. Stored
     * "v2.0" against a current "v2.1" gives true; after disableUserGuide stores "v2.1" with
     * install false, it gives false.
     */
    private val isNewVersion: Boolean
        get() {
            val sp = getSharedPreferences("share_sysator_1", Context.MODE_PRIVATE)
            return sp.getBoolean("install", true) || sp.getString(
                "version",
                ""
            ) != versionName
        }

    /**
     * Shows the guide on an upgrade, or whenever no token is stored even if the version is
     * unchanged.
     */
    private fun shouldShowUserGuide(): Boolean {
        return isNewVersion || !TokenProvider.get().hasToken()
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so
     * isNewVersion sees the new values right away.
     */
    private fun disableUserGuide() {
        val editor = getSharedPreferences("share_sysator_1", Context.MODE_PRIVATE).edit()
        editor.putBoolean("install", false)
        editor.putString("version", versionName)
        editor.apply()
    }

    private fun gotoUserGuideActivity() {
        UserGuideActivity.open(this)
        window.decorView.postDelayed(
            {
                finish()
            },
            300
        )
    }

    private fun gotoMainActivity() {
        // The visitor check comes first, so a visitor session goes to VisitorActivity even if a
        // token exists. With a token, the home page opens on tab 2 and forwards the
        // MESSAGE_PUSH_KILLED extra, or an empty string when it is absent. Otherwise login opens,
        // marked as coming from the launcher.
        if (SessionProvider.get().isVisitor()) {
            startActivityWithTransition(
                Intent(
                    this,
                    VisitorActivity::class.java
                )
            )
            window.decorView.postDelayed(
                {
                    finish()
                },
                300
            )
        } else if (TokenProvider.get().hasToken()) {
            startHomePage(
                this,
                tabIndex = 2,
                messagePushKilled = intent.getStringExtra("MESSAGE_PUSH_KILLED") ?: "",
                fromLauncher = true
            )
            window.decorView.postDelayed(
                {
                    finish()
                },
                300
            )
        } else {
            startActivity(
                Intent(
                    this,
                    LoginActivity::class.java
                ).putExtra("launcher", true)
            )
            window.decorView.postDelayed(
                {
                    finish()
                },
                300
            )
        }
    }
}
