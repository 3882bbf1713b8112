/*
 * FutureTask that runs a DownloadTask and keeps a reference to it, so getTask can hand back the
 * task it wraps.
 */
package com.baidu.android.pay.cache;

import java.util.concurrent.FutureTask;

public class CacheFutureTask extends FutureTask<Object> {

    private final DownloadTask mTask;

    /**
     * Constructor
     *
     * @param task
     * @param result
     */
    CacheFutureTask(DownloadTask task, Object result) {
        super(task, result);
        mTask = task;
    }

    /**
     * @return
     */
    DownloadTask getTask() {
        return mTask;
    }
}
