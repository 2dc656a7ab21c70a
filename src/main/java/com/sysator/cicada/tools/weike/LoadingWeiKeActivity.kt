/*
 * Entry screen for WeiKe. Depending on a launch flag, it either asks the user to authorize through
 * AuthorizeDialog or goes straight to a web login that carries the stored access token. open
 * starts it for a result with EXIT_REQUEST. In the dialog, the positive button calls
 * presenter.requestAuthorize and the neutral button opens the user agreement. When the presenter
 * reports back, responseAuthorize leaves the screen and opens the login page. onBackPressed
 * reports RESULT_OK to the caller only if hasChange was set on one of those paths.
 */
package com.sysator.cicada.tools.weike

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.singleClick
import com.sysator.cicada.userAgreement
import com.sysator.cicada.view.AuthorizeDialog
import kotlinx.android.synthetic.main.activity_wei_ke_loading.*

class LoadingWeiKeActivity: PresenterActivity<LoadingWeiKeContract.Presenter>(), LoadingWeiKeContract.View {

    private val contentViewLayoutId = R.layout.activity_wei_ke_loading

    private val name:String by lazy {
        intent.getStringExtra(EXTRA_NAME)
    }

    private val phone:String by lazy {
        intent.getStringExtra(EXTRA_PHONE)
    }

    private val lawFirm:String by lazy {
        intent.getStringExtra(EXTRA_LAW_FIRM)
    }

    // Set to true before every path that authorizes or opens the login, so the caller gets
    // RESULT_OK. It stays false if the user only backs out.
    private var hasChange = false

    override fun createPresenter(): LoadingWeiKeContract.Presenter {
        return LoadingWeiKePresenter(this, LoadingWeiKeModule())
    }

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }

    override fun initView() {
        val options = BitmapFactory.Options()
        // Fills options.outWidth and options.outHeight with the drawable's decoded size. Only
        // those two values are used below.
        BitmapFactory.decodeResource(resources, R.drawable.weike_main, options)
        val oHeight = options.outHeight
        val oWidth = options.outWidth
        // Posted so the resize runs once the view has been attached.
        ivImage.post { //修改图片的大小
            val imageWidth = oWidth
            val imageHeight: Int
            val screenWidth = resources.displayMetrics.widthPixels
            // Scales the height by the same factor as the width, so the image fills the screen
            // width and keeps its aspect ratio. For example, a 750x1200 image on a 1080-pixel
            // screen gives 1080/750*1200 = 1728, computed in double and then truncated.
            imageHeight = (screenWidth / imageWidth.toDouble() * oHeight).toInt()
            val layoutParams = ivImage.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = imageHeight
            layoutParams.width = screenWidth
            ivImage.layoutParams = layoutParams
        }
        viewBack.singleClick {
            onBackPressed()
        }
        viewExperience.singleClick {
            // Defaults to true, so a launcher that leaves out the flag still gets the
            // authorization dialog.
            if (intent.getBooleanExtra(EXTRA_IS_SHOW_AUTHORIZE,true)) {
                AuthorizeDialog.newInstance(name,phone,lawFirm).setOnClickListener{ _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        presenter.requestAuthorize()
                    else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        startActivity(Intent(this@LoadingWeiKeActivity, WebViewActivity::class.java)
                            .putExtra("link", userAgreement())
                            .putExtra("title", "用户协议与隐私政策")
                        )
                    }

                }.show(supportFragmentManager, null)
            } else {
                // No authorization step is needed, but the caller is still told something changed
                // when this screen returns.
                hasChange = true
                loginWeiKe()
            }
        }
    }

    override fun responseAuthorize() {
        hasChange = true
        // Back handling runs first so that RESULT_OK is already set (hasChange is true) before the
        // login page starts.
        onBackPressed()
        loginWeiKe()
    }

    override fun onBackPressed() {
        // An empty Intent is returned as the result data; only the result code carries meaning.
        val intent = Intent()
        if (hasChange) {
            setResult(Activity.RESULT_OK,intent)
        }
        super.onBackPressed()
    }

    private fun loginWeiKe() {
        // Removes the "Bearer " prefix so that only the raw access token is sent as checkParam.
        startActivity(WebViewActivity.open(this, "威科先行", "https://law.wkinfo.com.cn/oauth/third/login?from=fachan&checkParam=${TokenProvider.get().getAccessToken().replace("Bearer ","")}"))
    }
    companion object {
        /**
         * Request code that open uses, for callers to match in their result callback.
         */
        const val EXIT_REQUEST = 0x1001
        private const val EXTRA_IS_SHOW_AUTHORIZE = "weike_trail_end_date"
        private const val EXTRA_NAME = "NAME"
        private const val EXTRA_PHONE = "PHONE"
        private const val EXTRA_LAW_FIRM = "LAW_FIRM"
        /**
         * context must be a BaseActivity because it is cast for startActivityWithTransition. Name,
         * phone and law firm default to empty strings and are only passed on to AuthorizeDialog.
         */
        fun open(context: Context,isShowAuthorize:Boolean,name:String = "",phone: String = "",lawFirm:String = "") {
            (context as BaseActivity).startActivityWithTransition(Intent(context, LoadingWeiKeActivity::class.java)
                .putExtra(EXTRA_IS_SHOW_AUTHORIZE,isShowAuthorize)
                .putExtra(EXTRA_NAME,name)
                .putExtra(EXTRA_PHONE,phone)
                .putExtra(EXTRA_LAW_FIRM,lawFirm)
            ,EXIT_REQUEST)
        }
    }
}
