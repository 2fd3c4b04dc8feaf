/*
 * Sums the sizes of all files, in bytes, recursively through a directory tree.
 */
package cn.nortedex.common.util;

import java.io.File;

/**
 * 类描述：文件工具
 */
public class FileUtil {

    /**
     * 文件夹及其子目录中所有文件的字节数
     */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, so a file passed in
        // directly reports its own length.
        if (fileList == null)
            return file.length();
        for (File f : fileList) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }
}
