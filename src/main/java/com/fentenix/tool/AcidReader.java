package com.fentenix.tool;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 读取 APK 的渠道号（acid）：分包时写在 APK 的 zip 注释里，改注释不影响签名。
 */
public class AcidReader {

    public static String readAcid(File apk) throws IOException {
        ZipFile zip = new ZipFile(apk);
        try {
            String comment = zip.getComment();
            // An APK with no zip comment yields "" rather than null, and whitespace around the
            // acid is dropped.
            return comment == null ? "" : comment.trim();
        } finally {
            zip.close();
        }
    }
}
