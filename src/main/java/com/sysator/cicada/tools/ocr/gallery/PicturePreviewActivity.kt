/*
 * Pages through a list of Picture objects full-screen in a ViewPager, one ImageView per page, with
 * a title showing the current position out of the total. The pictures arrive through the intent
 * built by open and are copied into the inner adapter once in initView. The confirm button returns
 * RESULT_OK without data, which PictureActivity treats as the signal to return its own selection.
 * The close button leaves the result unset, so the caller sees a cancel.
 */
package com.sysator.cicada.tools.ocr.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.branezo.media_store_helper.entry.Picture
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.view.iconfont.IconFontTextView

import java.io.File
import java.util.ArrayList
import java.util.Locale

class PicturePreviewActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_picture_gallery_preview
    }

    override fun initView() {
        val adapter = ImagePreviewAdapter()
        val pictures = intent.getParcelableArrayListExtra<Picture>(EXTRA_PICTURES)
        adapter.addAll(pictures)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        // Keeps up to two pages on each side of the current one attached, so nearby images are not
        // reloaded while swiping.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(this)

        val back = findViewById<IconFontTextView>(R.id.iftActionLeft)
        back.setIcon(0, 14, R.string.icon_close)
        back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        val title = findViewById<IconFontTextView>(R.id.iftTitle)
        // Set once for the first page, for example 1/4 with four pictures; onPageSelected keeps it
        // current afterwards.
        title.text = String.format(
            Locale.CHINA, "%d/%d", viewPager.currentItem + 1, viewPager.adapter?.count
        )

        val done = findViewById<IconFontTextView>(R.id.iftActionRight)
        done.setIcon(0, 18, R.string.icon_ensure)
        done.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        done.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        })
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * The position is zero-based, so selecting the third of five pages shows 3/5.
     */
    override fun onPageSelected(position: Int) {
        val title = findViewById<IconFontTextView>(R.id.iftTitle)
        title.text = String.format(Locale.CHINA, "%d/%d", position + 1,
                (findViewById<ViewPager>(R.id.viewPager)).adapter?.count)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    private inner class ImagePreviewAdapter : PagerAdapter() {
        private val data = ArrayList<Picture>()

        /**
         * instantiateItem returns the ImageView itself as the page key, so a page matches only its
         * own view.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(this@PicturePreviewActivity)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // An out-of-range position still returns a view but never adds it to the container.
            if (data.size > position) {
                val picture = data[position]
                val path = picture.getPath()
                // A blank path or a file that no longer exists shows the failure image directly
                // without starting Glide. The Glide error option covers files that exist but fail
                // to load.
                if (TextUtils.isEmpty(path) || !File(path).exists()) {
                    imageView.setImageResource(R.drawable.img_big_load_fail)
                } else {
                    Glide.with(this@PicturePreviewActivity)
                            .load(path)
                            .apply(RequestOptions().error(R.drawable.img_big_load_fail))
                            .into(imageView)
                }
                container.addView(imageView)
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Replaces the list rather than appending to it, and notifies the pager so it rebuilds its
         * pages for the new list.
         */
        fun addAll(pictures: ArrayList<Picture>) {
            data.clear()
            data.addAll(pictures)
            notifyDataSetChanged()
        }

    }

    companion object {
        private const val EXTRA_PICTURES = "pictures"
        fun open(context: Context, pictures: ArrayList<Picture>): Intent {
            return Intent(context, PicturePreviewActivity::class.java)
                    .putParcelableArrayListExtra(EXTRA_PICTURES, pictures)
        }
    }

}
