/*
 * Top-level helpers used across the app: classifying network errors, removing list items, click
 * and soft-keyboard handling for views, colored text, screen and dialog window setup, and routing
 * to the home screen. Login results go through cacheSession into the token, session and permission
 * providers. Every startHomePage variant that checks StoredUserSources sends big-data users to
 * their own home activity instead of MainActivity. Many extensions have a plain-parameter twin
 * carrying a JvmName, so Java callers get a separate static method name. openInputMethod and
 * closeInputMethodAndClearFocus work as a pair: one turns focusability on and the other turns it
 * off.
 */
package com.sysator.cicada

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.special_version_bigdata.SpecialVersionBigDataHomeActivity
import com.sysator.cicada.utils.RxView
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.net.UnknownServiceException

//SocketTimeoutException继承InterruptedIOException
fun Throwable.isNetWorkError(): Boolean {
    // Any retrofit HttpException counts, whatever its status. An HttpResultException counts only
    // for codes 500 and 502, so a 404 from that type returns false.
    return if (this is InterruptedIOException
        || this is UnknownHostException || this is SocketException
        || this is UnknownServiceException || this is HttpException
        || (this is HttpResultException && (this.code == 500 || this.code == 502))
    )
        true
    else
        false
}

/**
 * 根据条件查找并删除
 */
inline fun <E> MutableList<E>.removeElementIf(action: (element: E) -> Boolean): Boolean {
    // The match is only remembered here and removed after the loop, because removing during the
    // for-loop would break its iterator.
    var removeElement: E? = null
    // Only the first matching element is removed; later matches stay in the list.
    for (element in this) {
        if (action(element)) {
            removeElement = element
            break
        }
    }
    // A matching element that is itself null leaves removeElement null, so the call returns false
    // and removes nothing.
    return if (removeElement != null) {
        this.remove(removeElement)
    } else false
}

/**
 * onClick is crossinline because it is called from inside the anonymous Action1 object. The
 * receiver is returned so the call can be chained or used infix.
 */
inline infix fun <T : View> T.singleClick(crossinline onClick: (View) -> Unit): T {
    RxView.setOnClickListeners(object : RxView.Action1<View> {
        override fun onClick(v: View) {
            onClick.invoke(v)
        }
    }, this)
    return this
}

/**
 * 根据范型查找
 */
inline fun <reified T> findFragmentOrNull(activity: AppCompatActivity): T? = activity.findFragmentOrNull(T::class.java)

fun <T> AppCompatActivity.findFragmentOrNull(clazz: Class<T>): T? {
    // Fragments are looked up by the tag equal to the class's simple name, so they must have been
    // added with that tag.
    val fragment = supportFragmentManager.findFragmentByTag(clazz.simpleName)
    // The exact class comparison means a subclass stored under the same tag returns null.
    return if (fragment != null && fragment.javaClass == clazz)
        fragment as T?
    else
        null
}

/**
 * 打开软键盘
 */
fun View.openInputMethod(force: Boolean = false) {
    // Without force, a view that already has focus is left alone, so repeated calls do not reopen
    // the keyboard.
    if (force || this.isFocused.not()) {
        // Focusability is turned back on here because closeInputMethodAndClearFocus turns it off.
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        (this as? EditText)?.isCursorVisible = true
        // The 100 ms delay lets requestFocus take effect before showSoftInput is called with
        // SHOW_FORCED.
        this.postDelayed({
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(this, InputMethodManager.SHOW_FORCED)
        }, 100)
    }
}

/**
 * 关闭软键盘
 */
fun View.closeInputMethod() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 关闭软键盘并删除焦点
 */
fun EditText.closeInputMethodAndClearFocus() {
    // The keyboard is hidden first, while the view still holds focus. Focusability is then turned
    // off so that a touch does not refocus the field until openInputMethod runs.
    closeInputMethod()
    isCursorVisible = false
    isFocusable = false
    isFocusableInTouchMode = false
    clearFocus()
}

/**
 * "<.?p>" matches "<p>" and "</p>" but not "<p class=x>"; that tag is then removed by the second
 * pattern without adding a newline.
 */
fun fromHtml(html: String): CharSequence {
    // Paragraph tags become newlines first, then every other tag and entity is dropped;
    // "<p>a&amp;b</p>" gives "\nab\n".
    return html.replace(Regex("<.?p>"),"\n").replace(Regex("(<[^>]+>)|(&#?[A-Za-z0-9]+;)"),"")
}

/**
 * With error set, the whole string is colored. Otherwise only the last character is, so "Name*"
 * colors just the "*" at index 4 to 5.
 */
fun getKeyString(source: String, error: Boolean): SpannableString {
    val spanString = SpannableString(source)
    spanString.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                CicadaApp.getMyApplicationContext(),
                R.color.colorError
            )
        ), if (error) 0 else spanString.length - 1, spanString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spanString
}

fun Activity.showNoPermission() {
    // Every view under the activity's content container is removed and replaced with the
    // no-permission layout at full size.
    val decorView = findViewById<ViewGroup>(android.R.id.content)
    decorView.removeAllViews()
    decorView.addView(
        layoutInflater.inflate(R.layout.layout_no_permission, decorView, false)
            .apply {
                // The back icon in that layout calls onBackPressed, so the user can leave the
                // screen.
                this.findViewById<IconFontTextView>(R.id.iftActLeft).run {
                    setIcon(
                        position = 0,
                        size = 14,
                        res = R.string.icon_left_allow
                    )
                    singleClick {
                        onBackPressed()
                    }
                }
            },
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    )
}

/**
 * The token fields are written first, then the session fields, then one permission entry per
 * source.
 */
fun TokenBean.cacheSession() {
    // Inside run, accessToken, refreshToken and clientLogo would be the provider's own getters.
    TokenProvider.get().run {
        update("access_token", this@cacheSession.accessToken)
        update("refresh_token", this@cacheSession.refreshToken)
        update("expire_in", expireTime)
        update("token_type", tokenType)
        update("client_logo", this@cacheSession.clientLogo)
    }
    SessionProvider.get().run {
        // When userInfo is null, the flags default to false, text fields to empty strings,
        // isVisitor to true and colorFlag to 6.
        update("is_supper", userInfo?.isSuper ?: false)
        update("is_time_admin", userInfo?.isTimingAdmin ?: false)
        update("is_cooperate_version", userInfo?.isCooperate ?: false)
        update("id", userInfo?.userId ?: "")
        update("avatar", userInfo?.headImage ?: "")
        update("name", userInfo?.name ?: "")
        update("phone", userInfo?.phone ?: "")
        update("law_firm", userInfo?.firmId ?: "")
        update("organization", userInfo?.orgName ?: "")
        update("organization_id", userInfo?.orgId ?: "")
        update("isVisitor", userInfo?.isVisitor ?: true)//是否是访客
        update("colorFlag", userInfo?.headColor ?: 6)
    }
    // Each source code is stored with its owned flag, so a repeated code keeps the last value
    // written.
    sources.forEach {
        PermissionProvider.get().update(it.code, it.owned)
    }
}

fun matchWaterDropScreen(activity: Activity) {
    // Cutout modes need API 28. On older devices this function does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val lp = activity.window!!.attributes
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The attributes object is assigned back so that the window applies the changed cutout
        // mode.
        activity.window!!.attributes = lp
    }
}

fun setActivityImmersion(activity: Activity) {
    // The layout flags let content draw under the status bar, which is then made transparent.
    activity.window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    activity.window.statusBarColor = Color.TRANSPARENT //设置透明
}

/**
 * 其余页面进入主页 除特殊处理的页面外
 * @param activity 上下文 必要
 * @param isFinishTask 传给MainActivity.open 可不传
 * @param openMainMethod 打开页面的不同方法:0为open 1为getIntent 2为getIntentString
 * @param mainTab 进入主页后选中的tab
 * @param messageInfo 仅在openMainMethod为2时使用
 * @param isLuncherActivity 仅在openMainMethod为2时使用 默认为true
 * @param childPage 进入主页后进入的子页面，不一定需要传
 * @param isFollow 仅在openMainMethod为1时使用 默认为2
 * @return 如果是getIntent 则返回的是intent
 */
fun startHomePage(activity: Context, isFinishTask: Boolean? = false, openMainMethod: Int? = 0, mainTab: Int? = 0, messageInfo: String? = "", isLuncherActivity: Boolean? = true, childPage: Int? = 0, isFollow: Int? = 2): Intent? {
    // Big-data users always go to their own home activity, whatever openMainMethod is, and get
    // null back.
    if(StoredUserSources.isBigDataUser()){
        SpecialVersionBigDataHomeActivity.open(activity)
    }else{
        // Each nullable argument falls back to the same value as its default, so a Java caller
        // passing null gets the default behaviour. A method value other than 0, 1 or 2 does
        // nothing and returns null.
        when (openMainMethod) {
            0 -> {

                MainActivity.open(activity, isFinishTask ?: false)
            }
            1 -> {

                // This is the only branch that returns an intent; the caller has to start it.
                return MainActivity.getIntent(activity,mainTab ?: 0,childPage ?: 0,isFollow ?: 2)
            }
            2 -> {

                activity.startActivity(MainActivity.getIntentString(activity,messageInfo ?: "",isLuncherActivity ?: true))
            }

        }
    }
    return null
}

/**
 * 对Group内的布局均设置同一个点击监听
 */
fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
    // Each id is looked up from the root view, so views outside the Group's own parent are found
    // as well. Passing null clears the listeners.
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}
/**
 * 若为空，则返回一个占位符
 */
fun String?.orPlaceHolder(): String = if (this == null || this.isEmpty()) "-" else this

/**
 * Like orPlaceHolder, only null or "" is replaced; a string of spaces is returned unchanged.
 */
fun String?.orPlaceHolderWUString(): String = if (this == null || this.isEmpty()) "无" else this
@JvmName("orPlaceHolderOf")
fun orPlaceHolder(s: String?): String = s.orPlaceHolder()
@JvmName("orPlaceHolderWUStringOf")
fun orPlaceHolderWUString(s: String?): String = s.orPlaceHolderWUString()


fun DialogFragment.setDialogMargin() {
    // The dialog and its window must already exist, for example in onStart; before that the !!
    // throws.
    val window = dialog!!.window!!
    val attributes = window.attributes
    val resources = this.resources
    val screenSize = resources.displayMetrics.widthPixels
    // The width is the screen width minus the dimension. For example, a 1080 px screen and a 96 px
    // dimension give 984 px.
    val margin = screenSize - resources.getDimension(R.dimen.xxh_dp_32).toInt()
    attributes.width = margin
    window.attributes = attributes
    // Clearing the decor padding keeps the window background's insets from shrinking the computed
    // width.
    window.decorView.setPadding(0, 0, 0, 0)
}

fun ExpandTextView.setClick(click: () -> Unit) {
    setClickListener(object : ExpandTextView.ClickListener {
        // A click on the special text flips the current expanded state.
        override fun onSpecialTextClick(currentExpand: Boolean) {
            setExpand(!currentExpand)
        }

        override fun onContentTextClick() {
            click.invoke()
        }
    })
}

/**
 * The JvmName is needed because this function and the extension above would both compile to
 * isNetWorkError(Throwable).
 */
@JvmName("isNetWorkErrorOf")
fun isNetWorkError(t: Throwable) = t.isNetWorkError()

/**
 * The property getter would also map to isNetWorkError in Java, hence its own JvmName.
 */
val Throwable.isNetWorkError: Boolean @JvmName("isNetWorkErrorValue") get() = isNetWorkError()

@JvmName("singleClickOf")
fun singleClick(view: View, onClick: (View) -> Unit) = view.singleClick { onClick(it) }

@JvmName("openInputMethodOf")
fun openInputMethod(view: View, force: Boolean = false) = view.openInputMethod(force)

@JvmName("closeInputMethodOf")
fun closeInputMethod(view: View) = view.closeInputMethod()

@JvmName("closeInputMethodAndClearFocusOf")
fun closeInputMethodAndClearFocus(editText: EditText) = editText.closeInputMethodAndClearFocus()

/**
 * The extension and the top-level getKeyString would share one Java signature, so the extension is
 * renamed.
 */
@JvmName("getKeyStringOf")
fun String.getKeyString(error: Boolean): SpannableString = getKeyString(this, error)

@JvmName("showNoPermissionOf")
fun showNoPermission(activity: Activity) = activity.showNoPermission()

@JvmName("cacheSessionOf")
fun cacheSession(tokenBean: TokenBean) = tokenBean.cacheSession()

/**
 * This always uses method 0, which starts MainActivity, so the result is always null.
 */
fun Activity.startHomePage(isFinishTask: Boolean = false): Intent? = startHomePage(this, isFinishTask)

/**
 * From the launcher: opens the home page on tabIndex, passing on a push message that arrived while
 * the app was killed.
 */
fun startHomePage(context: Context, tabIndex: Int, messagePushKilled: String, fromLauncher: Boolean) {
    // Big-data users ignore tabIndex and the pushed message. Otherwise the tab is added to the
    // intent as the "tab" extra.
    if (StoredUserSources.isBigDataUser()) SpecialVersionBigDataHomeActivity.open(context)
    else context.startActivity(MainActivity.getIntentString(context, messagePushKilled, fromLauncher).putExtra("tab", tabIndex))
}

/** An intent for the home page on tabIndex, with the tools page toolsIndex. */
fun startHomePage(context: Context, tabIndex: Int, toolsIndex: Int): Intent? =
    MainActivity.getIntent(context, tabIndex).putExtra("tools_index", toolsIndex)

/** An intent for the home page's case-source tab, with its sort and status filter. */
fun startHomePage(context: Context, caseSource: Int, sortType: Int, status: Int = 0, isFollow: Int = 2): Intent? =
    MainActivity.getIntent(context, 3, 0, isFollow).putExtra("case_source", caseSource)
        .putExtra("sort_type", sortType).putExtra("status", status)
