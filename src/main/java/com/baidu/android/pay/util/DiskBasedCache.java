package com.baidu.android.pay.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache kept in files under the app's cache directory, one file a key: the header (key, etag,
 * times) then the data, so the header can be read without the data.
 */
public class DiskBasedCache implements Cache {
    /**
     * Root is created on the first put, not here, so reads before any put simply miss.
     */
    private final File mRoot;

    public DiskBasedCache(Context context) {
        mRoot = new File(context.getCacheDir(), "ebpay_volley");
    }

    public static class CacheHeader {
        public String key;

        public String etag;

        public long serverDate;

        public long ttl;

        public long softTtl;

        /**
         * Fields are read in the order put writes them; changing either side alone makes every
         * kept file unreadable.
         */
        static CacheHeader read(DataInputStream in) throws IOException {
            CacheHeader header = new CacheHeader();
            header.key = in.readUTF();
            header.etag = in.readUTF();
            header.serverDate = in.readLong();
            header.ttl = in.readLong();
            header.softTtl = in.readLong();
            return header;
        }
    }

    /** Null when nothing is kept for the key. */
    public synchronized CacheHeader getCacheHeader(String key) {
        DataInputStream in = open(key);
        if (in == null) {
            return null;
        }
        try {
            CacheHeader header = CacheHeader.read(in);
            // Files are named by the key's hash, so two keys can share a file; a stored key that
            // differs counts as a miss.
            return key.equals(header.key) ? header : null;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public synchronized Entry get(String key) {
        DataInputStream in = open(key);
        if (in == null) {
            return null;
        }
        try {
            CacheHeader header = CacheHeader.read(in);
            if (!key.equals(header.key)) {
                return null;
            }
            Entry entry = new Entry();
            entry.etag = header.etag;
            entry.serverDate = header.serverDate;
            entry.ttl = header.ttl;
            entry.softTtl = header.softTtl;
            // The length written by put comes right after the header; a short file throws and
            // gives null.
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        mRoot.mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileFor(key))));
            out.writeUTF(key);
            // A null etag is written as "", so it reads back as "" and not null.
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            // Drops a partly written file so a later get does not find a cut-off entry.
            fileFor(key).delete();
        } finally {
            close(out);
        }
    }

    /** The kept entry is fresh again for softTtl from now. */
    public synchronized void updateDate(String key, long softTtl) {
        Entry entry = get(key);
        if (entry != null) {
            // softTtl is kept as a point in time: passing 60000 makes it now plus 60 s. ttl is
            // left as it was.
            entry.softTtl = System.currentTimeMillis() + softTtl;
            put(key, entry);
        }
    }

    @Override
    public synchronized void clear() {
        // Only files directly under the root are removed; the directory itself stays.
        File[] files = mRoot.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileFor(String key) {
        return new File(mRoot, Integer.toHexString(key.hashCode()));
    }

    private DataInputStream open(String key) {
        try {
            return new DataInputStream(new BufferedInputStream(new FileInputStream(fileFor(key))));
        } catch (IOException e) {
            return null;
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
