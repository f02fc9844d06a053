/*
 * Walks an install directory tree and makes every directory readable and enterable by all users
 * and every file readable by all users. A missing directory, or one that cannot be listed, ends
 * that branch without an error.
 */
package com.priberio.lzwc.managers;

import java.io.File;

/**
 * 安装包目录处理
 */
public class SystemManager {

    /**
     * 让安装目录及其中的文件对所有用户可读（目录可进入），系统安装程序才能读取其中的 apk
     */
    public static void prepareInstallDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        File[] files = dir.listFiles();
        // listFiles returns null when the path cannot be listed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                prepareInstallDir(file.getPath());
            } else {
                file.setReadable(true, false);
            }
        }
    }
}
