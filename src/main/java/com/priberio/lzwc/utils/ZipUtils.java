/*
 * Extracts a zip archive into a target directory and then deletes the archive. Every entry path
 * goes through entryFile, which rejects names whose canonical path leaves the target, so an entry
 * such as ../x stops extraction with an IOException.
 */
package com.priberio.lzwc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * 解压zip包，完成后删除zip文件
     *
     * @param zipFile  zip文件
     * @param descDir  新目录文件夹
     */
    public static void unzip(String zipFile, String descDir)
            throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // Directory entry names end in a slash, which is cut off before the folder is created.
            if (zipEntry.isDirectory()) {
                szName = szName.substring(0, szName.length() - 1);
                File folder = entryFile(descDir, szName);
                folder.mkdirs();

            } else {
                File file = entryFile(descDir, szName);
                // Missing parent folders are made first, since a zip need not list directory
                // entries before the files inside them.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                // An existing file is overwritten; the entry's bytes are copied in 1 KB chunks
                // until read returns -1 at the end of the entry.
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
        // Reached only after every entry was extracted; an exception above leaves the zip in
        // place.
        deleteZipFile(zipFile);


    }

    /**
     * Compares canonical paths against the target's canonical path plus a separator, so a sibling
     * such as /out2 does not pass for /out; the second test accepts a path that resolves to the
     * target itself.
     */
    private static File entryFile(String descDir, String szName) throws IOException {
        File file = new File(descDir + File.separator + szName);
        String base = new File(descDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String path = file.getCanonicalPath();
        if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
            throw new IOException("Zip entry outside target directory: " + szName);
        }
        return file;
    }

    /**
     * Returns true when a regular file was found at the path and a delete was attempted.
     */
    public static boolean deleteZipFile(String filePath) {
        File file = new File(filePath);
        boolean isDelete = false;
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            file.delete();
            isDelete = true;
        }
        return isDelete;
    }
}
