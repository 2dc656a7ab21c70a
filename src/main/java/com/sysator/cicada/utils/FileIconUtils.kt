/*
 * Maps file extensions or whole file names to icon resource ids, and classifies them as document,
 * image, audio, video or OCR files. Every check is a case-insensitive endsWith against a literal
 * extension or one of the private suffix arrays, so a bare extension and a full file name give the
 * same result. The string lookups and the object overloads share one branch order. The FileBean
 * and OptionFile versions first test a status field, and FileBean also tests its image flag,
 * before falling through to that order.
 */
package com.sysator.cicada.utils

import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.cooperate.entity.OptionFile

object FileIconUtils {
    /**
     * These lists are shared by the icon lookups and the is* predicates, so editing one changes
     * both the icon and the classification.
     */
    private val audioSuffix = arrayOf("aac", "mp3", "ogg", "wav", "flac", "ape", "m4a", "m4r")
    private val videoSuffix = arrayOf("mp4", "mkv", "avi", "wmv", "flv", "swf")
    private val imageSuffix = arrayOf("jpg", "jpeg", "png", "gif", "bmp", "heic")
    /**
     * Holds only office formats plus pdf and txt, so archives and OCR files do not count as
     * documents.
     */
    private val documentSuffix = arrayOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt")

    fun mapFileIconBySuffix(suffix: String): Int {
        // The first matching branch wins, and an empty suffix matches none, so it gets the unknown
        // icon. Each pair is tested separately because docx does not end with doc.
        return when {
            suffix.endsWith("doc", true) || suffix.endsWith("docx", true) -> R.mipmap.ic_file_word
            suffix.endsWith("xls", true) || suffix.endsWith("xlsx", true) -> R.mipmap.ic_file_excel
            suffix.endsWith("ppt", true) || suffix.endsWith("pptx", true) -> R.mipmap.ic_file_ppt
            suffix.endsWith("pdf", true) -> R.mipmap.ic_file_pdf
            suffix.endsWith("txt", true) -> R.mipmap.ic_file_txt
            suffix.endsWith("zip", true) || suffix.endsWith("7z", true) || suffix.endsWith(
                "rar",
                true
            ) -> R.mipmap.ic_file_zip
            suffix.endsWith("ocr", true) -> R.mipmap.ic_file_ocr
            // Video is tested before audio and image. No entries in the three arrays share an
            // ending, so this order matters only if overlapping extensions are added.
            videoSuffix.any { suffix.endsWith(it, true) } -> R.mipmap.ic_file_video
            audioSuffix.any { suffix.endsWith(it, true) } -> R.mipmap.ic_file_audio
            imageSuffix.any { suffix.endsWith(it, true) } -> R.mipmap.ic_file_image
            else -> R.mipmap.ic_file_unknow
        }
    }

    fun isDocument(suffix: String): Boolean {
        return documentSuffix.any { suffix.endsWith(it, true) }
    }

    fun isImage(suffix: String): Boolean {
        return imageSuffix.any { suffix.endsWith(it, true) }
    }

    /**
     * Aliases: isPicture uses exactly the image list, and isOffice uses the document list,
     * including pdf and txt.
     */
    fun isPicture(suffix: String) = isImage(suffix)
    fun isOffice(suffix: String) = isDocument(suffix)
    fun isAudio(suffix: String) = audioSuffix.any { suffix.endsWith(it, true) }

    /**
     * Returns true for audio or video endings only; images do not count as media here.
     */
    fun isMedia(suffix: String): Boolean {
        return audioSuffix.any { suffix.endsWith(it, true) } ||
            videoSuffix.any { suffix.endsWith(it, true) }
    }

    /**
     * A null suffix returns false instead of throwing.
     */
    fun isOCR(suffix: String?): Boolean {
        return suffix?.endsWith("ocr", true) ?: false
    }

    fun getFileIcon(file: FileBean): Int {
        return when {
            // A deleteStatus of 1 overrides every other rule, so a deleted file gets the excluded
            // icon whatever its type.
            file.deleteStatus == 1 -> R.mipmap.ic_file_exclude
            // The bean's isImage flag is checked before the suffix, so such a file gets the image
            // icon even when its suffix is not in imageSuffix.
            file.isImage -> R.mipmap.ic_file_image
            file.suffix.endsWith("doc", true) || file.suffix.endsWith("docx", true) -> R.mipmap.ic_file_word
            file.suffix.endsWith("xls", true) || file.suffix.endsWith("xlsx", true) -> R.mipmap.ic_file_excel
            file.suffix.endsWith("ppt", true) || file.suffix.endsWith("pptx", true) -> R.mipmap.ic_file_ppt
            file.suffix.endsWith("pdf", true) -> R.mipmap.ic_file_pdf
            file.suffix.endsWith("txt", true) -> R.mipmap.ic_file_txt
            file.suffix.endsWith("zip", true) || file.suffix.endsWith("7z", true) || file.suffix.endsWith(
                "rar",
                true
            ) -> R.mipmap.ic_file_zip
            file.suffix.endsWith("ocr", true) -> R.mipmap.ic_file_ocr
            videoSuffix.any { file.suffix.endsWith(it, true) } -> R.mipmap.ic_file_video
            audioSuffix.any { file.suffix.endsWith(it, true) } -> R.mipmap.ic_file_audio
            imageSuffix.any { file.suffix.endsWith(it, true) } -> R.mipmap.ic_file_image
            else -> R.mipmap.ic_file_unknow

        }
    }

    fun getFileIcon(file: OptionFile): Int {
        return when {
            // For OptionFile, an active value of 0 gives the excluded icon, and there is no
            // image-flag shortcut. The remaining branches match on fileExt in the same order as
            // the other lookups.
            file.active == 0 -> R.mipmap.ic_file_exclude
            file.fileExt.endsWith("doc", true) || file.fileExt.endsWith("docx", true) -> R.mipmap.ic_file_word
            file.fileExt.endsWith("xls", true) || file.fileExt.endsWith("xlsx", true) -> R.mipmap.ic_file_excel
            file.fileExt.endsWith("ppt", true) || file.fileExt.endsWith("pptx", true) -> R.mipmap.ic_file_ppt
            file.fileExt.endsWith("pdf", true) -> R.mipmap.ic_file_pdf
            file.fileExt.endsWith("txt", true) -> R.mipmap.ic_file_txt
            file.fileExt.endsWith("zip", true) || file.fileExt.endsWith("7z", true) || file.fileExt.endsWith(
                "rar",
                true
            ) -> R.mipmap.ic_file_zip
            file.fileExt.endsWith("ocr", true) -> R.mipmap.ic_file_ocr
            videoSuffix.any { file.fileExt.endsWith(it, true) } -> R.mipmap.ic_file_video
            audioSuffix.any { file.fileExt.endsWith(it, true) } -> R.mipmap.ic_file_audio
            imageSuffix.any { file.fileExt.endsWith(it, true) } -> R.mipmap.ic_file_image
            else -> R.mipmap.ic_file_unknow
        }
    }

    /**
     * The branch order is the same as in mapFileIconBySuffix, so both give the same icon for any
     * string.
     */
    fun getFileIcon(suffix: String): Int {
        return when {
            suffix.endsWith("doc", true) || suffix.endsWith("docx", true) -> R.mipmap.ic_file_word
            suffix.endsWith("xls", true) || suffix.endsWith("xlsx", true) -> R.mipmap.ic_file_excel
            suffix.endsWith("ppt", true) || suffix.endsWith("pptx", true) -> R.mipmap.ic_file_ppt
            suffix.endsWith("pdf", true) -> R.mipmap.ic_file_pdf
            suffix.endsWith("txt", true) -> R.mipmap.ic_file_txt
            suffix.endsWith("zip", true) || suffix.endsWith("7z", true) || suffix.endsWith(
                "rar",
                true
            ) -> R.mipmap.ic_file_zip
            suffix.endsWith("ocr", true) -> R.mipmap.ic_file_ocr
            videoSuffix.any { suffix.endsWith(it, true) } -> R.mipmap.ic_file_video
            audioSuffix.any { suffix.endsWith(it, true) } -> R.mipmap.ic_file_audio
            imageSuffix.any { suffix.endsWith(it, true) } -> R.mipmap.ic_file_image
            else -> R.mipmap.ic_file_unknow

        }
    }
}
