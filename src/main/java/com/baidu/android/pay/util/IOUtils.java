package com.baidu.android.pay.util;

import android.os.Environment;

import java.io.File;

/**
 * 钱包在外部存储上的目录
 */
public final class IOUtils {

    private IOUtils() {
    }

    public static File getExternalDir() {
        // Only the path is built; the directory is not created here.
        return new File(Environment.getExternalStorageDirectory(), "baidu/pay");
    }

    public static void clearPictureDir() {
        deleteFile(new File(getExternalDir(), "picture"));
    }

    public static void clearTempDir() {
        deleteFile(new File(getExternalDir(), "temp"));
    }

    /** 删除文件，目录连同其内容一起删除 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because a directory must be empty before File.delete removes it;
        // failures are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
