/*
 * Defines the view, module and presenter roles for moving selected files into another directory.
 * The presenter walks the directory tree through onNext and onPrevious, and the module loads each
 * level. The module also reports name clashes and the move result to subscribers. The view shows
 * the listing, the current path, whether the move button is enabled, any clashes and the success
 * message.
 */
package com.sysator.cicada.lawcase.file.move

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileResponseBean
import io.reactivex.subscribers.DisposableSubscriber

interface MoveToContract {
    /**
     * showMoveRepeat receives the target folder id, a source list, a destination list and a start
     * position. The start position defaults to 0, so callers can omit it.
     */
    interface View : BaseView {
        /**
         * 显示当前文件夹的目录
         */
        fun showCurrentDirectory(list: List<FileBean>, previous: Boolean)

        /**
         * 显示目录请求错误信息
         */
        fun showDirectoryMessage(message: String)

        /**
         * 当前显示的路径
         */
        fun showPath(fileName: String)

        /**
         * 移动的对话框是否能点击
         */
        fun showMoveToEnable(enable: Boolean)

        /**
         * 显示移动到远端后的重复信息
         */
        fun showMoveRepeat(currentFolderId: String, src: ArrayList<FileBean>, dest: ArrayList<FileBean>, startPosition: Int = 0)

        /**
         * 显示移动到远端后的成功的信息
         */
        fun showMoveSuccess(currentFolderId: String)

    }

    /**
     * Every module call is asynchronous: its result or error reaches the DisposableSubscriber
     * passed in, and it returns nothing itself. moveTo sends files and folders as separate lists
     * of maps.
     */
    interface Module : BaseModule {
        /**
         * 加载当前的目录列表信息
         * @param fileBean 文件的数据实体
         * @param subscriber 目录的订阅者
         */
        fun loadCurrentDirectory(fileBean: FileBean, subscriber: DisposableSubscriber<FileResponseBean>)

        /**
         * 通过根目录id来进行获取目录数据
         */
        fun loadCurrentDirectoryByRoot(fileBean: FileBean, subscriber: DisposableSubscriber<FileResponseBean>)

        /**
         * 检测是否当前文件到目标目录是否有重复
         * @param id 目标目录id
         * @param fileNames 文件名列表
         * @param folderNames 文件夹名列表
         * @param subscriber 订阅者
         */
        fun checkRepeatInfo(id: String, fileNames: List<String>, folderNames: List<String>, subscriber: DisposableSubscriber<List<FileBean>>)

        /**
         * 将当前选择的目录的文件列表移动到另一个目录列表中
         * @param target 目标目录id
         * @param fileList 文件的列表
         * @param folderList 文件夹的列表
         * @param subscriber 订阅者
         */
        fun moveTo(target: String, fileList: ArrayList<HashMap<String, *>>, folderList: ArrayList<HashMap<String, *>>, subscriber: DisposableSubscriber<Boolean>)
    }

    /**
     * canPrevious tells whether onPrevious has a parent level to return to. onMoveTo takes each
     * selected FileBean paired with a Boolean flag.
     */
    interface Presenter : BasePresenter {
        /**
         * 点击进入子目录
         */
        fun onNext(directoryId: FileBean)

        /**
         * 返回上一层父级目录
         */
        fun onPrevious()

        /**
         * 是否能返回
         */
        fun canPrevious(): Boolean

        /**
         * 开始进行检测重名信息
         */
        fun onCheckRepeatInfo()

        /**
         * 移动当前选中的项目列表至对应的位置
         * @param fileBeen 当前选中的文件列表
         */
        fun onMoveTo(fileBeen: ArrayList<Pair<FileBean, Boolean>>)
    }
}
