/*
 * Shows a contact's current avatar and lets the user pick a replacement from the camera or the
 * gallery. Callers build the launch intent with open, and its extras are read lazily on first
 * access. initView sets up the toolbar and a bottom menu, and each menu choice checks or requests
 * permissions before handing off to the SystemGallery helper. The outcome arrives in
 * onActivityResult, which shows the returned uri through loadAvatar and passes it back to the
 * caller as result data. loadAvatar switches between a Glide-loaded image view and an icon view
 * built from a MemberBean, falling back to the icon when loading fails.
 */
package com.sysator.cicada.tools.contact.upload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class UploadActivity : BaseActivity() {

    override fun getContentViewLayoutId() = R.layout.activity_contact_upload

    /**
     * Created on first use, with this activity passed in. The same instance starts the picker or
     * camera and later decodes the result in onActivityResult.
     */
    private val systemGallery: SystemGallery by lazy { SystemGallery.newInstance(this@UploadActivity) }

    private val avatar by lazy {
        intent.getStringExtra(EXTRA_AVATAR)
    }
    private val username by lazy {
        intent.getStringExtra(EXTRA_USERNAME) ?: ""
    }
    /**
     * Defaults to 0 when the caller put no color extra. It is passed unchanged into MemberBean for
     * the icon avatar.
     */
    private val colorFlag by lazy {
        intent.getIntExtra(EXTRA_COLOR,0)
    }
    /**
     * When false, the menu offers only the gallery entry and the camera branch below can never
     * run.
     */
    private val hasCamera by lazy {
        intent.getBooleanExtra(EXTRA_USE_CAMERA, false)
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            setOnClickListener { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).setText("头像")
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 14, getString(R.string.icon_more))
            setOnClickListener {
                BottomActionPopupWindow(this@UploadActivity).apply {

                    // Position meaning depends on hasCamera. With a camera, 0 is camera and 1 is
                    // gallery. Without one, the single gallery item is 0, which is why the check
                    // below also tests hasCamera.
                    val items = if (hasCamera) {
                        arrayListOf("拍照上传", "从相册上传")
                    } else {
                        arrayListOf("从相册上传")
                    }
                    setItems(items)
                    setItemCheckedListener { position ->
                        if (position == 0 && hasCamera) {
                            // The camera path asks for storage access as well as CAMERA. Only the
                            // onSuccess callback is overridden, so nothing here reacts to a
                            // refusal.
                            val ss = arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            if (PermissionHelper.hasPermission(this@UploadActivity, *ss)) {
                                requestCamera()
                            } else {
                                PermissionHelper.request(this@UploadActivity, object :
                                    PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        requestCamera()
                                    }
                                }, *ss)
                            }
                        } else {
                            // Any position that is not the camera entry lands here, so it needs
                            // only the storage permissions.
                            val ss = arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            if (PermissionHelper.hasPermission(this@UploadActivity, *ss)) {
                                requestPicture()
                            } else {
                                PermissionHelper.request(this@UploadActivity, object :
                                    PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        requestPicture()
                                    }
                                }, *ss)
                            }
                        }
                    }
                }.show(window.decorView)
            }
        }
        // Runs once at setup with the avatar from the intent. Later calls come from
        // onActivityResult.
        loadAvatar(avatar)
    }

    internal fun requestPicture() {
        systemGallery.requestSystemPicture()
    }

    internal fun requestCamera() {
        systemGallery.requestCamera()
    }

    // Empty or default avatars are shown as a generated icon avatar instead of an image.
    private fun loadAvatar(url: String) {
        // Only a non-empty url that does not contain the fixed default-head address goes through
        // Glide. Every other value takes the icon branch below.
        if (url.isNotEmpty() && !url.contains("https://static.avatars.example/other/default_head.png")) {
            findViewById<ImageView>(R.id.imgAvatar).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftAvatar).visibility = View.GONE
            try {
                // substringBefore drops any query string, so "a.png?v=2" loads "a.png". A url
                // without "?" is used whole.
                Glide.with(this)
                        .load(url.substringBefore("?"))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // On failure the view swaps back to the same icon avatar as the
                                // else branch. Returning false still lets Glide run its normal
                                // failure handling on the target.
                                findViewById<ImageView>(R.id.imgAvatar).visibility = View.GONE
                                findViewById<IconFontTextView>(R.id.iftAvatar).visibility = View.VISIBLE
                                findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(
                                    MemberBean(
                                        username = username.takeIf { it.isNotEmpty() } ?: "头像",
                                        avatar = url,
                                        colorFlag = colorFlag
                                    )
                                )
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide place the drawable into imgAvatar
                                // itself.
                                return false
                            }
                        })
                        .apply(RequestOptions()
                            .transforms(CircleCrop(), FitCenter())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))

                        .into(findViewById<ImageView>(R.id.imgAvatar))
            } catch (e: Exception) {
                // Only the trace is printed. The image view stays visible and the icon stays
                // hidden.
                e.printStackTrace()
            }
        } else {
            findViewById<ImageView>(R.id.imgAvatar).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftAvatar).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(
                MemberBean(
                    username = username.takeIf { it.isNotEmpty() } ?: "头像",
                    avatar = url,
                    colorFlag = colorFlag
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-null uri is shown at once and set as RESULT_OK data. setResult does not close the
        // activity, so a later pick overwrites the earlier result. A null return only logs.
        systemGallery.onActivityResult(requestCode, resultCode, data)?.apply {
            loadAvatar(toString())
            setResult(Activity.RESULT_OK, Intent().setData(this))
        }?:LogUtils.e("url", "uri is null")
    }

    companion object {
        private const val EXTRA_USE_CAMERA = "use_camera"
        private const val EXTRA_USERNAME = "username"
        private const val EXTRA_AVATAR = "avatar"
        private const val EXTRA_COLOR = "colorFlag"

        /**
         * Only builds the intent. The caller must start it, for example with
         * startActivityForResult, to receive the chosen uri from onActivityResult.
         */
        fun open(
            context: Context,
            avatar: String,
            username: String,
            colorFlag: Int,
            useCamera: Boolean
        ): Intent {
            val intent = Intent(context, UploadActivity::class.java)
            intent.putExtra(EXTRA_USE_CAMERA, useCamera)
            intent.putExtra(EXTRA_USERNAME, username)
            intent.putExtra(EXTRA_AVATAR, avatar)
            intent.putExtra(EXTRA_COLOR, colorFlag)
            return intent
        }
    }
}
