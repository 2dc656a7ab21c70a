/*
 * Shows device albums as collapsible groups in a grid: each album is a header row, and when
 * expanded its pictures appear as square thumbnails that can be ticked for upload. Attaching to a
 * RecyclerView starts an album loader whose result goes through set(), which opens the first
 * album. Tapping a header calls setGroupVisible, which either collapses the group or loads its
 * pictures on demand before expanding. Picture taps ask choiceInterface to add or remove the path
 * and mirror its answer in selectedPictures, which onBindChildViewHolder reads to draw the tick.
 * The adapter must be attached before set, setItemChecked, clearChoices or setGroupVisible run,
 * because they all use recyclerView.
 */
package com.sysator.cicada.lawcase.file.upload.local.picture

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.SparseBooleanArray
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.branezo.media_store_helper.entry.Album
import com.branezo.media_store_helper.entry.Picture
import com.branezo.media_store_helper.loader.ImageLoader
import com.branezo.media_store_helper.loader.PictureLoader
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.file.upload.local.ChoiceInterface
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import java.io.File
import java.util.Locale

class PictureAdapter : GroupedRecyclerViewAdapter {

    /**
     * Assigned only in onAttachedToRecyclerView; any method that reads it before attachment throws
     * because it is lateinit.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Called from set() when the loaded album list is null or empty.
     */
    val lisenter: DataNullLisenter

    /**
     * When null, every picture tap ends with the picture unticked.
     */
    var choiceInterface: ChoiceInterface<String>? = null

    /**这个只设置大组是否为可见状态*/
    private val visibleGroupPosition = SparseBooleanArray()
    /**
     * Selections are keyed by Picture rather than by flat position, so they do not shift when
     * groups collapse and positions move.
     */
    private val selectedPictures = HashSet<Picture>()
    internal var albums = ArrayList<Album>()
    /**
     * One Bundle carrying "gif" = true, passed to the first album loader and to every per-group
     * loader.
     */
    private val args by lazy {
        Bundle().apply {
            putBoolean("gif", true)
        }
    }


    interface DataNullLisenter {
        fun dataIsNull()
    }


    constructor(context: Context, lisenter: DataNullLisenter) : super(context) {
        this.lisenter = lisenter
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        (recyclerView.layoutManager as GridLayoutManager).run {
            // A view type equal to abc_cascading_menu_item_layout takes one span; every other
            // type, headers included, takes four.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() { //只有Child会设置为这里规定大小
                override fun getSpanSize(position: Int): Int {
                    return when (this@PictureAdapter.getItemViewType(position)) {
                        R.layout.abc_cascading_menu_item_layout -> 1
                        else -> 4
                    }
                }
            }
        }

        //初始化信息
        (recyclerView.context as FragmentActivity).run {
            // Uses loader id 1. The callback marks group 0 visible before set(), so the first
            // album appears expanded; an empty result only reaches lisenter.dataIsNull.
            supportLoaderManager.initLoader(
                1,
                args,
                ImageLoader(this, object : ImageLoader.AlbumCallback {
                    override fun onAlbumLoaded(data: ArrayList<Album>) {
                        visibleGroupPosition.put(0, true)
                        set(data)
                    }
                })
            )
        }

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)


        (recyclerView.context as FragmentActivity).run {
            // Destroys loader ids 0 through itemCount - 1, where itemCount is the flat count of
            // rows at detach time.
            for (groupPosition in 0 until itemCount) {
                supportLoaderManager.destroyLoader(groupPosition)
            }
        }


    }

    override fun getGroupCount(): Int = albums.size

    override fun getChildrenCount(groupPosition: Int): Int {
        val theAlbum = albums[groupPosition]
        // Indexing the SparseBooleanArray gives false for groups never toggled, so those report
        // zero children even if their pictures are already loaded.
        return when (theAlbum.pictures == null || !visibleGroupPosition[groupPosition]) {
            true -> 0
            false -> {
                theAlbum.pictures.size
            }
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.header_project_file_upload
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_project_file_upload_picture
    }

    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {

            R.layout.abc_cascading_menu_item_layout -> {

                viewHolder.containerView.findViewById<ImageView>(R.id.imgThumb).run {
                    scaleType = ImageView.ScaleType.CENTER

                }

                //设置图片规定大小
                recyclerView.getItemDecorationAt(0).run {
                    val decoration = this
                    recyclerView.layoutManager.run {
                        if (decoration is PictureItemDecoration && this is GridLayoutManager) {
                            val horizontalMiddleSpace = decoration.horizontalMiddleSpace
                            val startAndEndSpace = decoration.startAndEndSpace
                            //一行中所有间距的总宽度
                            val span = spanCount
                            // Example: spanCount 4, middle space 8, start/end space 16 gives 3 * 8
                            // + 2 * 16 = 56; on a 1080 px wide list each cell is (1080 - 56) / 4 =
                            // 256 px.
                            val totalSpace = (span - 1) * horizontalMiddleSpace + 2 * startAndEndSpace
                            viewHolder.itemView.run {
                                // The width copies the height to make the cell square.
                                // onBindChildViewHolder later reads this width as the Glide size.
                                // If the first decoration is not a PictureItemDecoration, the size
                                // is left as inflated.
                                layoutParams.height =
                                    (recyclerView.width - totalSpace) / span
                                layoutParams.width = layoutParams.height
                            }
                        }
                    }
                }

                viewHolder.itemView.setOnClickListener {
                    //还是使用这个分辨图片在哪
                    val groupPositionFor = this.getGroupPositionForPosition(viewHolder.adapterPosition)
                    val childPositionFor = this.getChildPositionForPosition(
                        groupPositionFor,
                        viewHolder.adapterPosition
                    )
                    //获取到是否已经选择了
                    var returnValue = false
                    if (isItemChecked(groupPositionFor, childPositionFor)) {
                        //现在点击前选择状态为true,准备取消选择

                        choiceInterface?.let {
                            // The result is inverted: a successful removal unticks the picture,
                            // while a refused removal keeps it ticked.
                            returnValue = !it.removeCheckedFile(albums[groupPositionFor].pictures[childPositionFor].path)
                        }
                        setItemChecked(groupPositionFor, childPositionFor, returnValue)
                    } else {
                        //现在点击前选择状态为false,准备选择
                        choiceInterface?.let {
                            // A true result ticks the picture; false, or a missing
                            // choiceInterface, leaves it unticked and shows the limit toast.
                            returnValue = it.addCheckedFile(albums[groupPositionFor].pictures[childPositionFor].path)
                        }
                        setItemChecked(groupPositionFor, childPositionFor, returnValue)
                        //无法再选择了
                        if (!returnValue) {
                            // The toast says at most this many files can be chosen for this
                            // upload, using getCheckedCount, or 0 when there is no
                            // choiceInterface.
                            val max = choiceInterface?.getCheckedCount() ?: 0
                            val message = String.format(Locale.CHINA, "本次上传最多选择%d个文件", max)
                            ToastUtils.showToast(message, false)
                        }

                    }
                }
            }

            else -> {
                // Any other view type acts as a group toggle for the group containing the tapped
                // row.
                viewHolder.itemView.setOnClickListener {
                    setGroupVisible(
                        it.context as FragmentActivity,
                        getGroupPositionForPosition(viewHolder.adapterPosition)
                    )
                }
            }
        }
    }

    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.txtName).text = albums[groupPosition].name
        viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow).run {
            // The arrow turns 90 degrees while the group is expanded.
            rotation = if (visibleGroupPosition[groupPosition]) 90F else 0F
        }

    }

    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {

    }

    override fun onBindChildViewHolder(viewHolder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // The thumbnail is requested at the square width set in onViewHolderCreated, downsampled,
        // center-cropped and shown with the loading and error drawables.
        val picture = albums[groupPosition].pictures[childPosition]
        //view的被选中状态
        val isSelected = selectedPictures.contains(picture)
        //比较神奇的选择器状态
        viewHolder.containerView.findViewById<ImageView>(R.id.imgThumb).run {
            // Drives the thumbnail's selector drawable from the same selection state as the check
            // box.
            this.isSelected = isSelected
        }
        viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).run {
            // Both the activated state and the glyph are switched, so the check box style and icon
            // stay in step.
            isActivated = isSelected
            replaceIcon(
                0,
                this.context.getString(if (isSelected) R.string.icon_checked_round else R.string.icon_unchecked_round)
            )
        }

        //加载缩略图
        Glide.with(viewHolder.itemView.context).load(File(picture.path))
            .apply(
                RequestOptions.downsampleOf(DownsampleStrategy.CENTER_OUTSIDE)
                    .encodeQuality(100)
                    .dontAnimate()
                    .centerCrop()
                    .override(viewHolder.containerView.findViewById<ImageView>(R.id.imgThumb).layoutParams.width)
                    .error(
                        R.drawable.icon_place_holder_error
                    )
                    .placeholder(R.drawable.icon_place_holder_loading)
            )
            .into(viewHolder.containerView.findViewById<ImageView>(R.id.imgThumb))
    }

    fun set(albums: ArrayList<Album>?) {
        // On null or empty input the current albums and selections stay as they were.
        if (albums == null || albums.isEmpty()) {
            lisenter.dataIsNull()
            return
        }
        this.albums.clear()
        this.albums.addAll(albums)

        changeDataSet()
        //暴力修改,不使用notifyGroupInserted
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun setItemChecked(group: Int, position: Int, checked: Boolean) {
        // Only updates local state; callers such as the click handler consult choiceInterface
        // first.
        if (checked)
            selectedPictures.add(albums[group].pictures[position])
        else
            selectedPictures.remove(albums[group].pictures[position])

        changeChild(group, position)
        // getPositionForChild maps the group and child to a flat adapter position, so only that
        // one row rebinds.
        recyclerView.adapter?.notifyItemChanged(getPositionForChild(group, position))
    }

    internal fun isItemChecked(group: Int, position: Int): Boolean {
        return selectedPictures.contains(albums[group].pictures[position])
    }

    fun clearChoices() {
        // Clears only the local ticks; choiceInterface is not told about removed paths.
        selectedPictures.clear()
        changeDataSet()
        //暴力修改,不使用notifyGroupInserted
        recyclerView.adapter?.notifyDataSetChanged()
    }

    internal fun albumList(): List<Album> {
        // Returns the same list instance, so callers see later changes made by set().
        return albums
    }

    internal fun isGroupVisible(groupPosition: Int): Boolean {
        // Returns false for groups that were never toggled.
        return visibleGroupPosition.get(groupPosition)
    }

    internal fun setGroupVisible(activity: FragmentActivity, groupPosition: Int) {
        // Collapsing keeps the album's pictures, so reopening it needs no new load.
        if (visibleGroupPosition.get(groupPosition)) {
            //将状态设置为不可见
            visibleGroupPosition.put(groupPosition, false)
            changeDataSet()

            recyclerView.adapter?.notifyDataSetChanged()

        } else {
            //检查是否存在data
            val theAlbum = albums[groupPosition]
            // Pictures are fetched only on the first expand, using loader id groupPosition + 1.
            if (theAlbum.pictures == null) {
                // On P and above, all albums are reloaded and the pictures of the album with the
                // same id are taken. If none matches, pictures stays null and the group opens with
                // zero children.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.supportLoaderManager.initLoader(
                        groupPosition + 1,
                        args,
                        ImageLoader(activity, object : ImageLoader.AlbumCallback {
                            override fun onAlbumLoaded(data: ArrayList<Album>) {
                                theAlbum.pictures = data.firstOrNull { it.id == theAlbum.id }?.pictures
                                visibleGroupPosition.put(groupPosition, true)
                                changeDataSet()
                                recyclerView.adapter?.notifyDataSetChanged()
                            }
                        })
                    )
                } else {
                    // Below P, only this album's pictures are loaded, by its id.
                    activity.supportLoaderManager.initLoader(
                        groupPosition + 1,
                        args,
                        PictureLoader.PictureLoadCallbacks(
                            activity,
                            theAlbum.id,
                            object : PictureLoader.PictureCallback {
                                override fun onPictureLoaded(pictures: ArrayList<Picture>) {


                                    theAlbum.pictures = pictures
                                    visibleGroupPosition.put(groupPosition, true)
                                    changeDataSet()
                                    recyclerView.adapter?.notifyDataSetChanged()
                                }
                            })
                    )
                }

            } else {
                //有信息了
                visibleGroupPosition.put(groupPosition, true)
                // The pictures are already present, so the group opens straight away and the list
                // is refreshed.
                changeDataSet()
                recyclerView.adapter?.notifyDataSetChanged()
            }

        }
    }

}
