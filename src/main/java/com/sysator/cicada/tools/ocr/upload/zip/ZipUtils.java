/*
 * Packs files and directories into zip archives on disk. Every public entry point opens a
 * ZipOutputStream over the destination file and passes each source to the private compress
 * dispatcher. That dispatcher recurses through compressDir for directories and ends in
 * compressFile, which copies bytes into one entry. Entry names are built by appending each level's
 * name plus "/" to a base path that starts empty. The list variant also renames non-JSON inputs to
 * sequential numbers and deletes each source once it has been added.
 */
package com.sysator.cicada.tools.ocr.upload.zip;

import android.net.Uri;
import android.text.TextUtils;

import com.sysator.cicada.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 * 压缩工具类
 *
 */
public class ZipUtils {
    private static final String BASE_DIR = "";
    private static final String PATH = "/";
    /**
     * Size of the copy buffer in compressFile; each read moves at most this many bytes into the
     * current entry.
     */
    private static final int BUFFER = 1024;
    private static final String EXT = ".zip";

    /**
     * 压缩文件
     *
     * @param srcPath 需要压缩的文件路径
     */
    public static void compress(String srcPath) throws Exception {
        compress(new File(srcPath));
    }

    private static void compress(File src) throws Exception {
        String name = src.getName();
        // The archive is written next to the source with ".zip" appended, so "/a/b/photos" becomes
        // "/a/b/photos.zip".
        compress(src, src.getParent() + PATH + name + EXT);
    }

    /**
     * 压缩文件
     *
     * @param srcPath  要压缩的文件的路径
     * @param destPath 压缩后的路径
     */
    public static void compress(String srcPath, String destPath) throws Exception {
        compress(new File(srcPath), destPath);
    }

    public static void compress(File src, String destPath) throws Exception {
        compress(src, new File(destPath));
    }

    private static void compress(File src, File dest) throws Exception {
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(
                dest), new CRC32());
        ZipOutputStream zos = new ZipOutputStream(cos);
        try {
            // The source's own name becomes the top-level entry name, so a directory "photos"
            // yields entries like "photos/x.jpg"; the finally block closes the file even when
            // copying throws.
            compress(src, zos, BASE_DIR, src.getName());
            zos.flush();
        } finally {
            zos.close();
        }
    }

    /**
     * 压缩文件
     *
     * @param destFileName ：压缩文件存放路径
     * @param uris         ：需要压缩的文件列表
     */
    public static void compress(String destFileName, List<String> uris) throws Exception {
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(
                destFileName), new CRC32());
        ZipOutputStream zos = new ZipOutputStream(cos);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Numbering starts at the current year times 10000, so with year Y the first list item is
        // named Y*10000+1 plus its extension, the second Y*10000+2, and so on.
        int i = year * 10000;
        try {
            for (String str : uris) {
                i++;
                File srcFile = new File(Uri.parse(str).getPath());
                if (!srcFile.exists()) {
                    LogUtils.e("zip", "文件不存在" + str);
                    // A missing file aborts the whole archive, and any sources earlier in the list
                    // have already been deleted by then.
                    throw new FileNotFoundException();
                }
                String fileName = srcFile.getName();
                int dot = fileName.lastIndexOf(".");
                String ext = dot >= 0 ? fileName.substring(dot) : "";
                // JSON files keep their original name; every other file is renamed to the counter,
                // and a name without a dot gets the bare number.
                if (!TextUtils.equals(ext, ".json")) {
                    fileName = String.valueOf(i) + ext;
                }
                compress(srcFile, zos, BASE_DIR, fileName);
                // Deletion comes after compress returns, so a source is removed only once its
                // entry has been fully written.
                srcFile.delete();
                LogUtils.i("zip", "正在压缩" + fileName);
            }
        } finally {
            zos.flush();
            zos.close();
        }
    }

    private static void compress(File src, ZipOutputStream zos, String baseDir, String fileName) throws Exception {
        if (src.isDirectory()) {
            compressDir(src, zos, baseDir, fileName);
        } else {
            compressFile(src, zos, baseDir, fileName);
        }
    }

    /**
     * 压缩目录
     */
    private static void compressDir(File dir, ZipOutputStream zos, String baseDir, String fileName) throws Exception {
        File[] files = dir.listFiles();
        int fileSize = files.length;
        // An empty directory gets an explicit entry ending in "/" so it still appears in the
        // archive; non-empty directories are implied by their children's paths.
        if (fileSize < 1) {
            ZipEntry entry = new ZipEntry(baseDir + fileName + PATH);
            zos.putNextEntry(entry);
            zos.closeEntry();
        }
        String name;
        for (File file : files) {
            name = file.getName();
            compress(file, zos, baseDir + fileName + PATH, name);
        }
    }

    /**
     * 压缩文件
     */
    private static void compressFile(File file, ZipOutputStream zos, String dir, String fileName) throws Exception {
        // dir already ends in "/" for nested files and is empty at top level, so the entry name is
        // always a relative path.
        ZipEntry entry = new ZipEntry(dir + fileName);
        zos.putNextEntry(entry);
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
                file));
        int count;
        byte[] data = new byte[BUFFER];
        try {
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
        } finally {
            bis.close();
        }
        zos.closeEntry();
    }
}
