/*
 * Lists the device's documents grouped by MIME type in an expandable RecyclerView and lets the
 * user pick files for upload. Attaching to a RecyclerView starts a loader that delivers the
 * document sets, which are sorted by mimeRank before the first non-empty one is expanded. Tapping
 * a header toggles its group, and the first expansion lazily starts a second loader for that
 * type's documents; rows appear once they arrive. Selection is kept in selectedDocuments, but each
 * toggle first asks choiceInterface, and its answer decides whether the row ends up checked. The
 * adapter must be attached before any method that touches recyclerView runs.
 */
package com.sysator.cicada.lawcase.file.upload.local.document

import android.content.Context
import android.util.SparseBooleanArray
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branezo.media_store_helper.entry.Document
import com.branezo.media_store_helper.entry.DocumentSet
import com.branezo.media_store_helper.loader.DocumentLoader
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.file.upload.local.ChoiceInterface
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime
import java.io.File
import java.util.Locale

/**
 * Groups are document sets and children are their documents; footers are turned off, and
 * choiceInterface holds the file paths that count as chosen.
 */
class DocumentAdapter(context: Context, private val choiceInterface: ChoiceInterface<String>) : GroupedRecyclerViewAdapter(context) {

    /**
     * Replaced wholesale by the set loader callback; after sorting, an index in this list is the
     * group position used by every other method.
     */
    internal var documentSets: ArrayList<DocumentSet> = arrayListOf()
    /**
     * Expanded state is keyed by group position, not by set, so it stays with positions if the
     * list is replaced and re-sorted; a missing key reads as false, meaning collapsed.
     */
    private val visibleGroupPosition = SparseBooleanArray()
    /**
     * Assigned on attach; setItemChecked, clearChoices and setGroupVisible throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Membership depends on Document's equals and hashCode, so a reloaded Document counts as
     * checked only if it compares equal to the stored one.
     */
    private val selectedDocuments: HashSet<Document> = HashSet()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView

        // The RecyclerView's context must be a FragmentActivity; any other context makes this cast
        // throw before the try block is reached.
        val activity = recyclerView.context as FragmentActivity
        try {
            // Uses the set loader's fixed id, so attaching again reuses the loader already
            // registered under that id instead of creating a new one.
            activity.supportLoaderManager.initLoader(
                DocumentLoader.DocumentSetLoadCallbacks.LOADER_ID, null,
                DocumentLoader.DocumentSetLoadCallbacks(activity, object :
                    DocumentLoader.DocumentSetCallback {
                    override fun onDocumentSetLoaded(documentSets: ArrayList<DocumentSet>) {
                        this@DocumentAdapter.documentSets = documentSets
                        // Example: sets loaded as pdf, docx, xlsx rank 3, 0, 2 and end up as docx,
                        // xlsx, pdf; the sort is stable, so doc and docx, both rank 0, keep the
                        // loader's order.
                        this@DocumentAdapter.documentSets.sortWith { a:DocumentSet,b:DocumentSet->
                            mimeRank(a.mimeType).compareTo(mimeRank(b.mimeType))
                        }
                        changeDataSet()
                        recyclerView.adapter?.notifyDataSetChanged()
                        // Expands the first group only when it reports documents, so an empty
                        // first set is left collapsed.
                        if (this@DocumentAdapter.documentSets.isNotEmpty() && this@DocumentAdapter.documentSets[0].count != 0) this@DocumentAdapter.setGroupVisible(
                            activity,
                            0
                        )
                    }
                })
            )
        } catch (e: Exception) {

        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        val activity = recyclerView.context as FragmentActivity
        for (documentSet in documentSets) {
            // Only the per-type loaders that setGroupVisible registers under mimeType.hashCode()
            // are destroyed here; the set loader's id is not among them.
            activity.supportLoaderManager.destroyLoader(documentSet.mimeType.hashCode())
        }
    }

    override fun getGroupCount(): Int {
        return documentSets.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val documentSet = documentSets[groupPosition]
        // Example: a set with count 5 yields 0 rows while documents is null or the group is
        // collapsed, and 5 rows once it is expanded and loaded.
        return if (documentSet.documents != null && visibleGroupPosition[groupPosition]) {
            documentSet.count
        } else {
            0
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        // Sets with a count of zero get no header row, so they can never be tapped open.
        return documentSets[groupPosition].count > 0
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return R.layout.header_project_file_upload
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return R.layout.item_project_file_upload_document
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return 0
    }

    /**
     * Listeners are attached once per holder, and positions are resolved from adapterPosition at
     * click time, so a recycled holder always acts on the row it currently shows.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        if (viewType == R.layout.item_project_file_upload_document) {
            holder.itemView.setOnClickListener {
                val groupPosition = getGroupPositionForPosition(holder.adapterPosition)
                val adapterPosition = holder.adapterPosition;
                val childPosition = getChildPositionForPosition(groupPosition, adapterPosition)

                // getChildrenCount uses the set's count, which can exceed the number of loaded
                // documents; taps on rows past the loaded list are ignored.
                if (childPosition >= documentSets[groupPosition].documents.size) {
                    return@setOnClickListener
                }
                val isChecked = isItemChecked(groupPosition, childPosition)
                val document = documentSets[groupPosition].documents[childPosition]
                // When removal succeeds the row becomes unchecked; if choiceInterface refuses, the
                // row stays checked.
                if (isChecked) {
                    // 取消选中
                    setItemChecked(groupPosition,childPosition,!choiceInterface.removeCheckedFile(document.path))
                } else {
                    // 选中
                   val res= choiceInterface.addCheckedFile(document.path)
                    setItemChecked(groupPosition,childPosition,res)
                    // A refused add leaves the row unchecked and shows a toast stating the limit,
                    // taken from choiceInterface.checkedCount.
                    if(!res){
                        val str=String.format(Locale.CHINA,"本次上传最多选择%d个文件",choiceInterface.checkedCount)
                        ToastUtils.showToast(str,false)
                    }
                }
            }
        } else {
            // Every row that is not a document row is a header here, because footers are disabled;
            // tapping it toggles that group.
            holder.itemView.setOnClickListener {
                val groupPosition = getGroupPositionForPosition(holder.adapterPosition)
                setGroupVisible(it.context as FragmentActivity, groupPosition)
            }
        }
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, position: Int) {
        val documentSet = documentSets[position]
        when (documentSet.mimeType) {
            "application/pdf" -> {
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "PDF"
            }
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"->{
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "PPT"
            }
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"->{
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "WORD"
            }
            "application/vnd.ms-excel"->{
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "EXCEL"
            }
            "application/msword"->{
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "WORD"
            }
            "application/mspowerpoint"->{
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "PPT"
            }
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"->{
                holder.containerView.findViewById<TextView>(R.id.txtName).text = "EXCEL"
            }
        }
        val iftRightAllow = holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow)
        // The arrow is turned 90 degrees while the group is expanded and 0 while collapsed, so it
        // matches visibleGroupPosition after each refresh.
        iftRightAllow.rotation = (if (visibleGroupPosition[position]) 90 else 0).toFloat()
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {
        // empty implementation
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        val documentSet = documentSets[groupPosition]
        // Same guard as the click handler: a row that is counted but not yet loaded is left
        // unbound.
        if (childPosition >= documentSet.documents.size) {
            return
        }

        val document = documentSet.documents[childPosition]
        // The legacy and OOXML types of one family share an icon, for example msword and
        // wordprocessingml both use ic_file_2004.
        when (documentSet.mimeType) {
            "application/pdf"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2001)
            }
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2002)
            }
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2004)
            }
            "application/vnd.ms-excel"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2003)
            }
            "application/msword"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2004)
            }
            "application/mspowerpoint"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2002)
            }
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"->{
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).setImageResource(R.drawable.ic_file_2003)
            }
        }

        // Show the selection state of the document in its check box
        val checked = selectedDocuments.contains(document)
        val iftCheckBox=holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
        iftCheckBox.isActivated=checked
        iftCheckBox.replaceIcon(0,iftCheckBox.context.getString(
            if (checked){
                R.string.icon_checked_round
            } else {
                R.string.icon_unchecked_round
            }))
        // Shows only the last path segment, so files with the same name in different folders look
        // identical here.
        holder.containerView.findViewById<TextView>(R.id.txtFileName).text = File(document.path).name
        // modifiedDate is in seconds and DateTime expects milliseconds, so 1,700,000,000 becomes
        // 1,700,000,000,000 before it is formatted.
        holder.containerView.findViewById<TextView>(R.id.txtTime).text =
            DateTime(document.modifiedDate * 1000).toString("yyyy-MM-dd HH:mm") + "  " + FileUtils.fileSize(document.size)
    }

    /**
     * Records the state decided by choiceInterface and redraws only that child row; the group must
     * already hold its loaded documents, or the index lookup throws.
     */
    fun setItemChecked(group: Int, position: Int, checked: Boolean) {
        if (checked) {
            selectedDocuments.add(documentSets[group].documents[position])
        } else {
            selectedDocuments.remove(documentSets[group].documents[position])
        }
        changeChild(group, position)
        recyclerView.adapter?.notifyItemChanged(getPositionForChild(group, position))
    }

    /**
     * Sort key that orders Word, then PowerPoint, then Excel, then PDF, then any other type;
     * legacy and OOXML types share a rank.
     */
    private fun mimeRank(mimeType: String?): Int {
        return when (mimeType) {
            "application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> 0
            "application/mspowerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation" -> 1
            "application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> 2
            "application/pdf" -> 3
            else -> 4
        }
    }

    /**
     * Reads local selection only; the caller must ensure the position falls within the loaded
     * documents list.
     */
    private fun isItemChecked(group: Int, position: Int): Boolean {
        return selectedDocuments.contains(documentSets[group].documents[position])
    }

    /**
     * Empties the local selection and redraws every row; the paths held by choiceInterface are not
     * touched here.
     */
    fun clearChoices() {
        selectedDocuments.clear()
        changeDataSet()
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, so a later set load replaces what callers see through this
     * adapter but not a list reference they already hold.
     */
    fun getDocumentSets(): List<DocumentSet> {
        return documentSets
    }

    internal fun isGroupVisible(groupPosition: Int): Boolean {
        return visibleGroupPosition[groupPosition]
    }

    /**
     * Toggles a group: collapsing just redraws, while expanding either loads that type's documents
     * on first use or redraws the rows already loaded.
     */
    internal fun setGroupVisible(activity: FragmentActivity, groupPosition: Int) {
        if (isGroupVisible(groupPosition)) {
            visibleGroupPosition.put(groupPosition, false)
            changeDataSet()
            recyclerView.adapter?.notifyDataSetChanged()
        } else {
            visibleGroupPosition.put(groupPosition, true)

            val documentSet = documentSets[groupPosition]
            // Documents load lazily, the first time a group is expanded or whenever its list is
            // still empty.
            if (documentSet.documents == null || documentSet.documents.isEmpty()) {
                // Each known type asks for both its legacy and its OOXML MIME type so one group
                // covers both; PDF needs one entry, and an unknown type keeps this empty array.
                var mimeTypes: Array<String?> = arrayOfNulls(0)
                when (documentSet.mimeType) {
                    "application/pdf" -> {
                        mimeTypes = arrayOfNulls(1)
                        mimeTypes[0] = "application/pdf"
                    }
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> {
                        mimeTypes = arrayOfNulls(2)
                        mimeTypes[0] = "application/mspowerpoint"
                        mimeTypes[1] = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                    }
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> {
                        mimeTypes = arrayOfNulls(2);
                        mimeTypes[0]= "application/msword"
                        mimeTypes[1]= "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    }
                    "application/vnd.ms-excel" -> {
                        mimeTypes = arrayOfNulls(2);
                        mimeTypes[0]= "application/vnd.ms-excel"
                        mimeTypes[1]= "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    }
                    "application/msword" -> {
                        mimeTypes = arrayOfNulls(2);
                        mimeTypes[0]= "application/msword"
                        mimeTypes[1]= "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    }
                    "application/mspowerpoint" -> {
                        mimeTypes = arrayOfNulls(2);
                        mimeTypes[0]= "application/mspowerpoint"
                        mimeTypes[1]= "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                    }
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> {
                        mimeTypes = arrayOfNulls(2);
                        mimeTypes[0]= "application/vnd.ms-excel"
                        mimeTypes[1]= "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    }
                }


                try {
                    // The loader id comes from the MIME type, so expanding the same set again
                    // reuses its loader, and onDetachedFromRecyclerView can destroy it by the same
                    // id.
                    activity.supportLoaderManager.initLoader(
                        documentSet.mimeType.hashCode(),
                        null,
                        DocumentLoader.DocumentLoadCallbacks(activity, mimeTypes as Array<String>,
                            object : DocumentLoader.DocumentCallback {
                                override fun onDocumentLoaded(list: ArrayList<Document>) {
                                    // Filling documents lets getChildrenCount report the set's
                                    // count, because the group was marked visible before the load
                                    // started.
                                    documentSet.documents = list
                                    changeDataSet()
                                    recyclerView.adapter?.notifyDataSetChanged()
                                }
                            })
                    )
                } catch (e: Exception) {

                }

            } else {
                // Documents are already loaded, so marking the group visible and redrawing is
                // enough to show its rows.
                changeDataSet()
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
