/*
 * Shows the pictures of one album in a PictureFragment and lets the user pick several of them, up
 * to a cap. The fragment's callbacks drive the total-count label, the limit dialog, and whether
 * the preview and select buttons are enabled. Selecting here, or confirming in
 * PicturePreviewActivity, converts the fragment's sorted selection into upload Picture objects
 * under the pictures extra. It then returns RESULT_OK to the caller, which AlbumActivity forwards
 * on.
 */
package com.sysator.cicada.tools.ocr.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.branezo.media_store_helper.content.MultipleChoiceInterface
import com.branezo.media_store_helper.content.PictureFragment
import com.branezo.media_store_helper.entry.Picture
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.view.TitleAndMessageSingleButtonDialog
import com.sysator.cicada.view.iconfont.IconFontTextView

import java.util.ArrayList
import java.util.Locale

class PictureActivity : BaseActivity() {
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_picture_selector
    }

    /**
     * Built on first use, once the intent is available, and then shared by initView, the preview
     * button and sendResult, so they all read the same selection. The count is capped at 9: an
     * allow count of 12 becomes 9, while 3 stays 3.
     */
    private val fragment by lazy {
        val count = intent.getIntExtra(EXTRA_ALLOW_COUNT, 9)
        PictureFragment.newInstance(intent.getStringExtra(EXTRA_ALBUM_ID), if (count > 9) 9 else count)
    }

    override fun initView() {
        val back = findViewById<IconFontTextView>(R.id.iftActionLeft)
        back.setIcon(0, 14, R.string.icon_left_allow)
        back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        val title = findViewById<IconFontTextView>(R.id.iftTitle)
        title.text = "选择照片"
        val done = findViewById<IconFontTextView>(R.id.iftActionRight)
        // Closes with RESULT_OK but no data intent; since AlbumActivity forwards any RESULT_OK,
        // both screens close.
        done.setIcon(0, 14, R.string.icon_close)
        done.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        })

        val preview = findViewById<TextView>(R.id.txtPreview)
        // Preview and select both start disabled and are switched on by onItemCheckChanged once at
        // least one picture is checked.
        preview.isEnabled = false
        preview.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The preview gets the selection as the fragment's Picture list. Its confirm
                // button only returns RESULT_OK, and onActivityResult then builds the real result
                // here.
                startActivityWithTransition(
                        PicturePreviewActivity.open(this@PictureActivity,
                        fragment.selectedSortedPictures), REQUEST_PREVIEW)
            }
        })

        val select = findViewById<TextView>(R.id.txtSelect)
        select.isEnabled = false
        select.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                sendResult()
                onBackPressed()
            }
        })

        fragment.setCallback(object : PictureFragment.Callback {
            override fun onPicturesLoaded(count: Int) {
                val txtCount = findViewById<TextView>(R.id.txtCount)
                txtCount.text = String.format(Locale.CHINA, "共%d张照片", count)
            }

            override fun onItemCheckUnchanged(choiceInterface: MultipleChoiceInterface,
                                              position: Int,
                                              picture: Picture) {
                // The number shown is the checked count the fragment reports at the moment the
                // check state stayed the same.
                val message = String.format(Locale.CHINA, "本次最多只能选择%d张照片", choiceInterface.checkedItemCount)
                TitleAndMessageSingleButtonDialog.newInstance(message
                        , null
                        , "确定")
                        .show(supportFragmentManager, null)
            }

            override fun onItemCheckChanged(choiceInterface: MultipleChoiceInterface,
                                            position: Int,
                                            picture: Picture) {
                // The buttons mirror the selection: checking the first picture enables both, and
                // unchecking the last disables both again.
                val enable = choiceInterface.checkedItemCount > 0
                val preview = findViewById<TextView>(R.id.txtPreview)
                preview.isEnabled = enable
                val select = findViewById<TextView>(R.id.txtSelect)
                select.isEnabled = enable
            }
        })

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the preview is started from this screen, so any RESULT_OK is taken as its confirm:
        // the current selection is sent and this screen closes.
        if (resultCode == Activity.RESULT_OK) {
            sendResult()
            onBackPressed()
        }
    }

    /**
     * Converts the fragment's selection, in its sorted order, into upload Picture objects, keeping
     * only each item's path; the other two constructor arguments are fixed. The list goes under
     * the pictures key with RESULT_OK. sendResult does not close the activity itself, so callers
     * follow it with onBackPressed.
     */
    private fun sendResult() {
        val array = fragment?.selectedSortedPictures
        var result: ArrayList<com.sysator.cicada.tools.ocr.upload.Picture>? = null
        if (array != null) {
            result = ArrayList(array.size)
            for(item in array) {
                result.add(com.sysator.cicada.tools.ocr.upload.Picture(
                        item.path, "", false
                ))
            }
        }
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("pictures", result))
    }

    companion object {
        private const val REQUEST_PREVIEW = 1
        private const val EXTRA_ALLOW_COUNT = "allow_count"
        private const val EXTRA_ALBUM_ID = "album_id"
        fun open(context: Context, albumId: String?, allowCount: Int): Intent {
            return Intent(context, PictureActivity::class.java)
                    .putExtra(EXTRA_ALBUM_ID, albumId)
                    .putExtra(EXTRA_ALLOW_COUNT, allowCount)
        }
    }
}
