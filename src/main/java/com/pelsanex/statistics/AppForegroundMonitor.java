/*
 * Keeps a last-seen timestamp while the host app has a running task. A background thread checks
 * every ten seconds and, while the app is running, writes the current time under "end_time" in the
 * "app_flag" preferences. The running flag is set inside the loop and cleared when it ends, so a
 * later startMonitor call can skip starting a second thread.
 */
package com.pelsanex.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.List;

public class AppForegroundMonitor {

	private static AppForegroundMonitor sInstance = null;

	public static synchronized AppForegroundMonitor getInstance() {
		if (sInstance == null) {
			sInstance = new AppForegroundMonitor();
		}
		return sInstance;
	}

	public Thread monitorThread = null;

	private boolean running = false;

	public void startMonitor(final Context context) {
		// Does nothing while a thread exists and its loop is active; otherwise any previous thread
		// is interrupted and replaced.
		if (monitorThread != null && running) {

		} else {
			if (monitorThread != null) {
				monitorThread.interrupt();
				monitorThread = null;
			}
			monitorThread = new Thread() {

				@Override
				public void run() {
					SharedPreferences prefs = context.getSharedPreferences("app_flag", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					while (isAppRunning(context)) {
						try {

							running = true;
							String time = StringUtils.getCurrentTime();
							editor.putString("end_time", time);
							editor.commit();
							// An interruption during this sleep is caught below and only logged,
							// so the loop ends only when isAppRunning returns false.
							sleep(1000 * 10);
						} catch (Exception e) {
							Logger.e(e.toString());
						}

					}
					running = false;
				}

			};
			monitorThread.start();
		}

	}

	/**
	 * Looks at up to 100 running tasks and returns true on the first one whose top and base
	 * activities both belong to this package. Returns false if none match, including when the list
	 * is empty.
	 */
	private boolean isAppRunning(final Context context) {
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(context.getPackageName())
			        && info.baseActivity.getPackageName().equals(context.getPackageName())) {
				isAppRunning = true;
				break;
			}
		}

		return isAppRunning;

	}
}
