/*
 * Shows one local directory as a list and lets the user check files for upload. The presenter
 * pushes listings into showCurrentDirectory and the current directory into showPath, which
 * forwards it to a child PathIndicator. Taps on directory rows and on indicator paths both go back
 * to presenter.onOpenDirectory. The list adapter is a chain, StatusWrapper around
 * MultipleChoiceWrapper around explorerAdapter, and several methods walk that chain to reach one
 * wrapper. Checked paths live in the ChoiceInterface given to setChoiceInterface, which must be
 * called before a listing is shown or a file row is tapped, since choice is lateinit.
 */
package com.sysator.cicada.lawcase.file.upload.local.explorer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.local.ChoiceInterface
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.fragment_local_explorer.*
import kotlinx.android.synthetic.main.item_project_file_upload_document.*
import java.io.File
import java.util.Locale

class ExplorerFragment : PresenterFragment<ExplorerContract.Presenter>(),ExplorerContract.View,View.OnClickListener, ChoiceInterface.ChoiceInterfaceHolder<String>,
    PathIndicator.OnPathClickedListener {

    /**
     * Shared selection store holding checked file paths; reading it before setChoiceInterface
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var choice: ChoiceInterface<String>
    /**
     * Built with the fragment itself and registered as its path listener at once; initView places
     * it in the child container.
     */
    private val fragment = PathIndicator.newInstance().apply { setOnPathClickedListener(this@ExplorerFragment) }
    /**
     * Innermost adapter holding the FileBean rows; it is created on first use, either when
     * initView sets it as client or when showCurrentDirectory refreshes it.
     */
    private val explorerAdapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder,FileBean>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(layoutInflater.inflate(R.layout.item_project_file_upload_document,parent,false)).apply {
                    txtFileName.paint?.isFakeBoldText = true
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                get(position).run {
                    holder.imgIcon.loadFileIcon(this)
                    holder.txtFileName.text = name
                    // icon "1000" marks a directory
                    if("1000" != icon && size.isNotEmpty()){
                        // Parses size with toLong, so a non-numeric size throws; with an empty
                        // updateTime only the formatted size shows, otherwise the time, two
                        // spaces, then the size.
                        holder.txtTime.text="${if (updateTime.isEmpty()) "" else "$updateTime  "}${FileUtils.fileSize(size.toLong())}"
                    }else{
                        holder.txtTime.text=updateTime
                    }
                    // Hiding the checkbox on directory rows matches the click handler, which opens
                    // directories instead of checking them.
                    holder.iftCheckBox.visibility=if ("1000" == icon) View.GONE else View.VISIBLE
                }
            }

        }
    }
    private val layoutId = R.layout.fragment_local_explorer

    /**
     * Refreshes rows, restores the scroll position the caller passes, then re-marks every row
     * whose path is already in choice.checkedFiles so selections survive moving between
     * directories.
     */
    override fun showCurrentDirectory(files: List<FileBean>, position: Int) {
        explorerAdapter.refresh(files, null)
        recyclerView.scrollToPosition(position)
        var choiceAdapter: RecyclerView.Adapter<*>? = recyclerView.adapter
        if (choiceAdapter != null) {
            // With the chain from initView the outer StatusWrapper's wrappedAdapter is the
            // MultipleChoiceWrapper, so this loop takes one step; a chain without one throws
            // below.
            while (choiceAdapter is AbsAdapterWrapper<*> && choiceAdapter !is MultipleChoiceWrapper<*>) {
                choiceAdapter = choiceAdapter.wrappedAdapter
            }
            val wrapper = choiceAdapter as? MultipleChoiceWrapper<*>
                ?: throw IllegalStateException("there are less than 1 ${MultipleChoiceWrapper::class} instance")
            // File indices are used as wrapper positions directly, and rows are only ever set
            // checked here, never cleared.
            files.forEachIndexed { index, bean ->
                if(choice.checkedFiles.contains(bean.path)){
                    wrapper.setItemChecked(index,true)
                }
            }
        }
        // The outermost adapter is already the StatusWrapper, so this loop exits without stepping.
        var statusAdapter: RecyclerView.Adapter<*>? = recyclerView.adapter
        if (statusAdapter != null) {
            while (statusAdapter is AbsAdapterWrapper<*> && statusAdapter !is StatusWrapper<*>) {
                statusAdapter = statusAdapter.wrappedAdapter
            }
            // Switches to the empty view registered in initView when the listing has no files.
            @Suppress("UNCHECKED_CAST")
            val wrapper = statusAdapter as? StatusWrapper<CacheViewHolder>
                ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
            // -2 is the empty status
            wrapper.setCurrentStatusIf(-2) { files.isEmpty() }
        }
    }

    override fun showPath(directory: File) {
        fragment.setPaths(directory)
    }

    override fun onClick(v: View) {
    }

    /**
     * The indicator is added with commitAllowingStateLoss, so the transaction is not rejected if
     * state was already saved.
     */
    override fun initView() {
        childFragmentManager.beginTransaction().replace(R.id.fragment_container_child,fragment, null)
            .commitAllowingStateLoss()
        recyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(
                DrawableItemDecoration(ContextCompat.getDrawable(activity!!, R.drawable.shape_divider_file_explorer)!!, 1)
            )
            // Builds the adapter chain: status views outermost, check state in the middle, file
            // rows innermost.
            adapter = StatusWrapper<CacheViewHolder>().apply {
                client = object : MultipleChoiceWrapper<CacheViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, type: Int):CacheViewHolder{
                        val holder = super.onCreateViewHolder(parent, type)
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // getWrappedPosition maps the tapped adapter position to an index
                                // in explorerAdapter.
                                val bean=explorerAdapter[getWrappedPosition(holder.adapterPosition)]
                                if ("1000" == bean.icon){
                                    // The first visible row is handed to the presenter with the
                                    // path, and the list is then moved to the top for the new
                                    // directory.
                                    val firstVisibleItemPosition =
                                        (this@run.layoutManager as LinearLayoutManager)
                                            .findFirstVisibleItemPosition()
                                    presenter.onOpenDirectory(
                                        bean.path,
                                        firstVisibleItemPosition
                                    )
                                    this@run.scrollToPosition(0)
                                }else{
                                    var chainAdapter: RecyclerView.Adapter<*>? = this@run.adapter
                                    if (chainAdapter != null) {
                                        while (chainAdapter is AbsAdapterWrapper<*> && chainAdapter !is MultipleChoiceWrapper<*>) {
                                            chainAdapter = chainAdapter.wrappedAdapter
                                        }
                                        val wrapper = chainAdapter as? MultipleChoiceWrapper<*>
                                            ?: throw IllegalStateException("there are less than 1 ${MultipleChoiceWrapper::class} instance")
                                        // Converts the tapped position into the
                                        // MultipleChoiceWrapper's own index; a null adapter falls
                                        // back to 0.
                                        val wrappedPosition = this@run.adapter?.getWrappedPosition(wrapper, holder.adapterPosition) ?: 0
                                        when{
                                            wrapper.isItemChecked(wrappedPosition)->{
                                                // The row stays checked only when removeCheckedFile
                                                // returns false, so the view never disagrees with
                                                // the store.
                                                wrapper.setItemChecked(wrappedPosition,!choice.removeCheckedFile(bean.path))
                                            }
                                            else->{
                                                // A false result means the store refused the path;
                                                // the row stays unchecked and a toast reports
                                                // choice.checkedCount.
                                                val result=choice.addCheckedFile(bean.path)
                                                wrapper.setItemChecked(wrappedPosition,result)
                                                if(!result){
                                                    ToastUtils.showToast(String.format(Locale.CHINA,"本次上传最多选择%d个文件",choice.checkedCount), false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        })
                        return holder
                    }
                    // Payload binds refresh the checkbox icon and activated state before
                    // delegating, so partial updates also redraw check state.
                    override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                        holder.iftCheckBox.replaceIcon(0,getString(if(isItemChecked(position)) R.string.icon_checked_round else R.string.icon_unchecked_round))
                        holder.iftCheckBox.isActivated = isItemChecked(position)
                        super.onBindViewHolder(holder, position, payloads)
                    }
                    // Full binds delegate first and then set the checkbox, so explorerAdapter's
                    // visibility choice stays while the icon reflects check state.
                    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                        super.onBindViewHolder(holder, position)
                        holder.iftCheckBox.replaceIcon(0,getString(if(isItemChecked(position)) R.string.icon_checked_round else R.string.icon_unchecked_round))
                        holder.iftCheckBox.isActivated = isItemChecked(position)
                    }
                }.apply {
                    client = explorerAdapter
                }
                // The empty view is built against this recyclerView and registered under the same
                // key that showCurrentDirectory selects.
                val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(this@ExplorerFragment.recyclerView)
                emptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(0, 70, getString(R.string.icon_no_file))
                emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无文件"
                addStatusView(-2, emptyHolder)
            }
        }
    }

    /**
     * Must run before any listing or tap reaches choice.
     */
    override fun setChoiceInterface(choiceInterface: ChoiceInterface<String>) {
        choice=choiceInterface
    }
    override fun getLayoutId(): Int = layoutId

    override fun createPresenter(): ExplorerContract.Presenter = ExplorerPresenter(this,
        object : ExplorerContract.Module {})

    /**
     * A path chosen in the indicator opens at position 0, so the list starts from the top.
     */
    override fun onPathClicked(path: String) {
        presenter.onOpenDirectory(path,0)
    }
}
