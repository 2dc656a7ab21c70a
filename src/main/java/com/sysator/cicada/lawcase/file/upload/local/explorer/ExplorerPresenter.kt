/*
 * Lists the visible contents of a local storage directory for a file picker view and remembers the
 * scroll position of each directory left behind. subscribe opens the external storage root only
 * when it is mounted, and onOpenDirectory then records the old position before switching. The
 * private open builds FileBean rows and hands the view the rows, a saved position and the path.
 * The positions map is keyed by absolute path, so going back to a directory restores where the
 * list was.
 */
package com.sysator.cicada.lawcase.file.upload.local.explorer

import android.os.Environment
import android.util.ArrayMap
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.login.CharacterParser
import com.sysator.cicada.utils.FileUtils
import java.io.File
import java.util.regex.Pattern
import org.joda.time.DateTime

class ExplorerPresenter constructor(view: ExplorerContract.View, module: ExplorerContract.Module) :
        BasePresenterImpl<ExplorerContract.View, ExplorerContract.Module>(view, module), ExplorerContract.Presenter {

    /**
     * Changes only when a valid directory is opened, so the position saved on the next open
     * belongs to the last directory actually shown.
     */
    private var currentDirectory = Environment.getExternalStorageDirectory()
    private val positions = ArrayMap<String, Int>()

    override fun subscribe() {
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()){
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            onOpenDirectory(externalStorageDirectory)
        }
    }

    override fun onOpenDirectory(directory: String, position: Int) {
        // The position is saved before the target is checked, so it is kept even if the target
        // turns out not to be a directory.
        positions[currentDirectory.absolutePath] = position
        onOpenDirectory(File(directory))
    }

    private fun onOpenDirectory(directory: File){
        if (!directory.exists() || !directory.isDirectory){
            // A null list tells the view the target is missing or not a directory;
            // currentDirectory and the shown path stay as they were.
            view.showCurrentDirectory(null, 0)
            return
        }

        currentDirectory = directory

        val sortedChildFiles =
                sortFilesByAToZ(directory.listFiles())

        // Leaving /sdcard/A at row 5 and later reopening A shows it at row 5; directories never
        // left start at 0.
        val defaultPosition = positions[directory.absolutePath] ?: 0
        view.showCurrentDirectory(sortedChildFiles, defaultPosition)
        view.showPath(directory)
    }

    private fun sortFilesByAToZ(files: Array<File>?): List<FileBean>{
        // Matches one punctuation or whitespace character, in both ASCII and full-width forms, and
        // is used to test a stem's first character.
        val pattern = Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\\n|\\r|\\t")
        val characterParser = CharacterParser.getInstance()

        // A null listing gives an empty list, and the rows are ordered by sortInfo, which sortedBy
        // requires to be Comparable.
        return files
                ?.filter { it.exists() && !it.isHidden } // 过滤掉无效的文件（文件不存在或隐藏的文件）
                ?.map {
                    val absPath = it.absolutePath
                    val name = it.name
                    val lastModifyTime = DateTime(it.lastModified()).toString("yyyy.MM.dd HH:mm")
                    val size = it.length().toString()
                    val type = if (it.isDirectory) "0" else "4"
                    val suffix = FileUtils.getSuffix(it)

                    // For "report.pdf" the stem is "report"; for "README" or ".nomedia" it is
                    // empty, becomes null and gets a default SortInfo.
                    val nameWithOutExt =  it.name
                            .substringBeforeLast('.', "")
                            .takeIf(String::isNotEmpty)
                    val sortInfo = nameWithOutExt?.let { name->

                        fun isSymbol(char:Char): Boolean { // 包含特殊符号
                            return pattern.matcher(char.toString()).find()
                        }

                        val firstCharNameSymbol:String? = if (isSymbol(name[0])) {
                            name
                        }  else {
                            ""
                        }

                        val isDigitName:String?
                        isDigitName = if (Pattern.matches("^[0-9]*$", name)){
                            name
                        }  else {
                            ""
                        }

                        val isLetterName:String?
                        isLetterName = if (Pattern.matches("^[a-zA-Z]*$", name[0].toString())){
                            name
                        }  else {
                            ""
                        }

                        // The lowercased stem is passed to the character parser, whose result is
                        // the last sort key.
                        val pinyinName = characterParser.parse(name.toLowerCase())

                        FileBean.SortInfo(
                                firstCharNameSymbol ?: "",
                                isDigitName,
                                isLetterName,
                                pinyinName
                        )
                    } ?: FileBean.SortInfo()


                    // The absolute field holds the formatted modification time, and extra holds
                    // the size in bytes as text.
                    FileBean(
                            name = name,
                            absolute = lastModifyTime,
                            extra = size,
                            folderFile = type,
                            suffixType = suffix,
                            localPath = absPath,
                            sortInfo = sortInfo)


                }
                ?.sortedBy { it.sortInfo } ?: mutableListOf()

    }

}
