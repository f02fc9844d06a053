/*
 * Makes a file together with its missing directories, and overwrites its content with UTF-8 bytes.
 */
package com.priberio.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 在 dirPath 下创建（或取得已有的）文件 fileName，目录不存在时一并创建
     */
    public static File createFile(String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 以 UTF-8 覆盖写入
     */
    public static void write(File file, String content) throws IOException {
        // FileOutputStream truncates an existing file, so earlier content is replaced; the finally
        // block closes the stream even when write throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
