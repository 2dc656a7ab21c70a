/*
 * Hosts a picture-picking fragment and keeps the set of chosen file paths, capped at nine, which
 * the fragment adds to and removes from through the ChoiceInterface callbacks. Each successful
 * change rewrites the count message. The upload button returns the chosen paths with RESULT_OK as
 * the "pictures" string-list extra, then goes back. Callers build the launching Intent with open,
 * and its action string becomes the upload button's label.
 */
package com.sysator.cicada.task.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.file.upload.local.ChoiceInterface
import com.sysator.cicada.lawcase.file.upload.local.picture.PictureFragment
import com.sysator.cicada.utils.ActivityUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.util.Locale

class PictureActivity : BaseActivity(), ChoiceInterface<String> {

	companion object {
		private const val MAX_CHECK_COUNT = 9
        /**
         * Only builds the Intent, so the caller must start it; the "action" extra is read back in
         * initView as the upload button text.
         */
        fun open(context: Context, action: String) = Intent(context, PictureActivity::class.java).putExtra("action", action)
	}

	/**
	 * A set, so a path added twice counts once; the constructor argument only sizes the set, and
	 * addCheckedFile enforces the cap.
	 */
	private val selectedPictures = HashSet<String>(MAX_CHECK_COUNT)

	override fun initView() {
		findViewById<IconFontTextView>(R.id.iftTitle).text = "选择图片"
		findViewById<IconFontTextView>(R.id.iftActionLeft).visibility = View.GONE
		findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 14, R.string.icon_close)
            setOnClickListener { onBackPressed() }
		}
		findViewById<TextView>(R.id.btnUpload).apply {
			setOnClickListener {
				setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("pictures", ArrayList(getCheckedFiles())))
                onBackPressed()
			}
			text = intent.getStringExtra("action")
		}

        // Called before any selection exists, so the message first shows a count of 0.
        refreshMessage()

        val pictureFragment = PictureFragment()
        ActivityUtils.replaceWithOutBackStack(supportFragmentManager, R.id.fragment_container, pictureFragment, null, 0, 0, 0, 0)
        pictureFragment.setChoiceInterface(this)
	}

	override fun getCheckedCount(): Int = selectedPictures.size
	override fun getCheckedFiles(): Collection<String> = selectedPictures

	/**
	 * Checks the size before adding: with 9 paths held, it returns false and leaves the set and
	 * message unchanged.
	 */
	override fun addCheckedFile(path: String): Boolean =
		if (getCheckedCount() < MAX_CHECK_COUNT) {
			selectedPictures.add(path)
			refreshMessage()
			true
		} else false

	/**
	 * Returns true only when the path was present, and refreshes the message only in that case.
	 */
	override fun removeCheckedFile(path: String): Boolean =
		selectedPictures.remove(path)
				.takeIf { it }
				?.also { refreshMessage() }
				?: false

	private fun refreshMessage() {
		findViewById<TextView>(R.id.txtMessage).text = String.format(Locale.CHINA, "已选择: %d", getCheckedCount())
	}

	override fun getContentViewLayoutId(): Int = R.layout.activity_picture
}
