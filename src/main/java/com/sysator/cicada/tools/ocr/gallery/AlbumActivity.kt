/*
 * Hosts the album list screen of a picture picker. An AlbumFragment shows the albums, and tapping
 * one opens PictureActivity for that album, passing on the allow count given to open. When
 * PictureActivity returns RESULT_OK, the same result code and data are handed back to this
 * activity's caller and the screen closes, so the picked pictures travel straight through.
 */
package com.sysator.cicada.tools.ocr.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.branezo.media_store_helper.content.AlbumFragment
import com.branezo.media_store_helper.entry.Album
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.view.iconfont.IconFontTextView

class AlbumActivity : BaseActivity() {
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_gallery
    }

    override fun initView() {
        val close = findViewById<IconFontTextView>(R.id.iftActionLeft)
        close.setIcon(0, 14, R.string.icon_close)
        close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        val title = findViewById<IconFontTextView>(R.id.iftTitle)
        title.text = "照片"
        val done = findViewById<IconFontTextView>(R.id.iftActionRight)
        // No right-hand action is offered on this screen; the only ways out are the close button,
        // back, or a finished selection.
        done.visibility = View.GONE
        val fragment = AlbumFragment.newInstance(true,
                "所有照片")
        fragment.setCallback(object : AlbumFragment.Callback {
            override fun onAlbumClicked(album: Album?) {
                // album is forced non-null here, so the fragment must always pass an album. The
                // allow count falls back to 9 when the caller gave none.
                startActivityWithTransition(
                        PictureActivity.open(this@AlbumActivity, album!!.id,
                        intent.getIntExtra(EXTRA_ALLOW_COUNT, 9)), REQUEST_PICTURE_SELECT)
            }
        })
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful selection is forwarded; a cancelled PictureActivity leaves the album
        // list open.
        if (requestCode == REQUEST_PICTURE_SELECT && resultCode == Activity.RESULT_OK) {
            //将结果返回
            setResult(resultCode, data)
            onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_ALLOW_COUNT = "allow_count"
        private const val REQUEST_PICTURE_SELECT = 1
        fun open(context: Context, allowCount: Int): Intent {
            return Intent(context, AlbumActivity::class.java)
                    .putExtra(EXTRA_ALLOW_COUNT, allowCount)
        }
    }
}
