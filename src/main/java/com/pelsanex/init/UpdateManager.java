/*
 * Drives an app update. showUpdatePrompt asks the user, and showDownloadProgress shows the
 * progress dialog and starts DownloadTask, which streams the APK into a download folder on
 * external storage on a worker thread. The thread reports back only through mHandler: MSG_PROGRESS
 * pushes the shared progress field into the bar, and MSG_INSTALL launches the installer and then
 * ends the process. mustUpdate decides whether declining or cancelling exits the app, and
 * cancelled is set from the dialog and polled by the download loop.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * @ClassName: UpdateManager
 * @Description: 具体操作升级的类
 * 
 */
public class UpdateManager {
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_INSTALL = 2;
	private Dialog progressDialog;
	private Activity activity;
	private ActivityManager activityManager;

	private String downloadUrl = "";// 下载地址
	private String downloadDir;
	private String apkFileName = "";// 保存文件名;
	private ProgressBar mProgress;// 进度条
	private int mustUpdate = 0;
	private int progress;// 进度
	private boolean cancelled = false;// 取消下载标志位

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object. That must
	 * be the UI thread, since the messages touch views and start an activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case MSG_PROGRESS:

				mProgress.setProgress(progress);
				break;
			case MSG_INSTALL:
				// The installer is started before System.exit. It runs outside this process, so
				// ending the app does not stop it.
				installApk();
				exitApp();
				break;
			default:
				break;
			}
		}
	};

	private void exitApp() {

		System.exit(0);
	}

	/**
	 * Both modes share the positive button. On the negative button, a forced update exits the app
	 * and an optional one just dismisses. The dialog is not cancelable, so back or an outside
	 * touch cannot skip the choice.
	 */
	public void showUpdatePrompt(String msg, final Activity activity, int ifMust, String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("版本更新提示");
		builder.setMessage(msg);
		mustUpdate = ifMust;
		downloadUrl = url;
		Logger.e("下载URL：" + downloadUrl);
		// The saved file name is the package name plus ".apk", for example com.example.game.apk.
		apkFileName = getAppPackageName(activity) + ".apk";

		if (mustUpdate == 1) {
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Throwable ex) {
					}
					showDownloadProgress(activity);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					exitApp();
					try {
						dialog.dismiss();
					} catch (Throwable ex) {
					}
				}
			});
		} else {
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Throwable ex) {
					}
					showDownloadProgress(activity);
				}
			});
			builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Throwable ex) {
					}
				}
			});
		}

		Dialog noticeDialog = builder.create();
		noticeDialog.setCancelable(false);

		try {
			noticeDialog.show();
		} catch (Throwable ex) {
		}
	}

	private void showDownloadProgress(Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("版本更新提示");

		View view = ProgressViewFactory.getView(activity);
		// mProgress must be set before startDownloadTask, because the first MSG_PROGRESS already
		// uses it.
		mProgress = (ProgressBar) view.findViewById(ProgressViewFactory.PROGRESS_BAR_ID);

		builder.setView(view);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog1, int which) {
				try {
					dialog1.dismiss();
				} catch (Throwable ex) {
				}
				// Under a forced update, cancelling exits the app. Otherwise the flag stops the
				// loop after its current chunk.
				if (mustUpdate == 1) {
					exitApp();
				}
				cancelled = true;
			}
		});

		progressDialog = builder.create();

		try {
			progressDialog.show();
		} catch (Throwable ex) {
		}
		startDownloadTask();
	}

	private void startDownloadTask() {

		DownloadTask downTask = new DownloadTask();
		downTask.start();

	}

	private class DownloadTask extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					downloadDir = sdpath + "download";
					URL url = new URL(AppConfig.toServerUrl(new DownloadHelper(activity).encodeUrl(downloadUrl)));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(downloadDir);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates just the last level, which works here because its parent
						// is the storage root.
						file.mkdir();
					}
					File apkFile = new File(downloadDir, apkFileName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(MSG_PROGRESS);
						// read returns -1 at end of stream. That queues the install and leaves the
						// loop.
						if (numread <= 0) {
							// 下载完成 - 将下载的apk安装到系统中
							mHandler.sendEmptyMessage(MSG_INSTALL);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelled);// 点击取消时退出循环
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a finish, a cancel, an I/O failure or missing storage, so the dialog
			// closes in every case.
			try {
				progressDialog.dismiss();
			} catch (Throwable ex) {
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Uses the downloadDir and apkFileName set earlier. If the file is missing this returns
		// quietly, and the handler still calls exitApp afterwards.
		File apkfile = new File(downloadDir, apkFileName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		activity.startActivity(i);
	}

	public String getAppPackageName(Activity context) {
		String nameStr = context.getApplicationInfo().packageName;
		Logger.e("当前应用名称：" + nameStr);
		return nameStr;

	}

}
