/*
 * Deletes from the local file system: a single path, a whole directory tree depth-first, or every
 * entry named with .apk under a file or tree. Directory deletion empties each subdirectory before
 * removing it, since File.delete only removes empty directories.
 */
package com.priberio.lzwc.utils;

import com.priberio.lib.utils.log.LogUtil;

import java.io.File;

public class FileUtils {

    /** 删除单个文件
     * @param filePath 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        // A null path or a path that does not exist counts as success; false means the file
        // existed and its delete failed.
        if(filePath !=null){
            File file = new File(filePath);
            // 如果文件路径所对应的文件存在，则直接删除
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /** 删除目录及目录下的文件
     * @param filePath  要删除的目录所在的路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        LogUtil.i("FileUtils", "删除单个文件: " + filePath);

        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + filePath + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // The first failed entry stops the loop, leaving the later entries and this directory in
        // place.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                // 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + filePath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every entry whose name ends in .apk; children are visited before their parent, so a
     * directory with such a name is emptied of its .apk files first, though its own delete
     * succeeds only if nothing else remains in it.
     */
    public static void deleteApkFiles(File file) {
        if (file.isFile()) {
            if (file.getName().endsWith(".apk")) {
                file.delete();
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File subFile : files) {
                    deleteApkFiles(subFile);
                }
                // 目录名以 .apk 结尾时删除该目录
                if (file.getName().endsWith(".apk")) {
                    file.delete();
                }
            } else {
                if (file.getName().endsWith(".apk")) {
                    file.delete();
                }
            }
        }
    }


}
