package com.baidu.android.pay.util;

import android.content.Context;

import com.baidu.android.pay.model.HistroyUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 登录过的账号列表，存在应用私有目录里
 */
public class FileStore {

    private static final String USER_FILE = "ebpay_histroy_user";
    private static final FileStore sInstance = new FileStore();

    private FileStore() {
    }

    public static FileStore getInstance() {
        return sInstance;
    }

    /** 最近登录的在前；没有记录时返回 null */
    @SuppressWarnings("unchecked")
    public synchronized List<HistroyUser> loadUser(Context context) {
        File file = new File(context.getFilesDir(), USER_FILE);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Copied into a new list so the sort never changes the object that was read in.
            List<HistroyUser> users = new ArrayList<HistroyUser>((List<HistroyUser>) in.readObject());
            Collections.sort(users, new Comparator<HistroyUser>() {
                @Override
                public int compare(HistroyUser lhs, HistroyUser rhs) {
                    // Larger timesap first, so the most recent login is at index 0.
                    return lhs.timesap < rhs.timesap ? 1 : (lhs.timesap > rhs.timesap ? -1 : 0);
                }
            });
            return users;
        } catch (Exception e) {
            LogUtil.e("FileStore", "loadUser", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public synchronized void saveUser(List<HistroyUser> users, Context context) {
        // Null keeps the file as it was; to clear it, pass an empty list.
        if (users == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), USER_FILE)));
            // Written as an ArrayList so the caller's list type does not need to be serializable.
            out.writeObject(new ArrayList<HistroyUser>(users));
        } catch (Exception e) {
            LogUtil.e("FileStore", "saveUser", e);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
