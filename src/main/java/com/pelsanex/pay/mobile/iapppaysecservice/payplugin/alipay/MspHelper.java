package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检测支付宝安全支付服务是否已安装，未安装时提示安装 assets 中的插件
 */
public class MspHelper {
	/** 支付宝安全支付服务的包名 */
	public static final String PACKAGE = "com.alipay.android.app";

	/**
	 * Used for the package check, the install prompt and starting the installer, so it must be
	 * alive while the prompt shows.
	 */
	private Activity activity;

	public MspHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean detectMobileSp(int payAccount) {
		return isMobileSpExist(payAccount);
	}

	/** 未安装时弹出安装提示 */
	public boolean isMobileSpExist(int payAccount) {
		try {
			// Throws NameNotFoundException when the package is absent; only then is the install
			// prompt raised.
			activity.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			confirmInstall();
			return false;
		}
	}

	private void confirmInstall() {
		ResourceLoader res = ResourceLoader.getInstance(activity);
		// A box that cannot show is ignored, and isMobileSpExist still returns false.
		try {
			new AlertDialog.Builder(activity)
					.setTitle(res.getString("pay_confirm_install_hint"))
					.setMessage(res.getString("pay_confirm_install"))
					.setPositiveButton(res.getString("pay_Ensure"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							install();
						}
					})
					.setNegativeButton(res.getString("pay_Cancel"), null).show();
		} catch (Throwable e) {
		}
	}

	private void install() {
		// Copied from the assets to the cache dir and made readable by all, so the system
		// installer, another app, can open the file.
		File apk = new File(activity.getCacheDir(), PluginConfig.PLUGIN_APK_NAME);
		try {
			InputStream in = activity.getAssets().open(PluginConfig.PLUGIN_APK_NAME);
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			// Copies in 4096-byte blocks until read reports the end.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure in the copy or the launch is only logged; the user sees nothing more.
			Logger.e("install " + PluginConfig.PLUGIN_APK_NAME + " failed: " + e);
		}
	}
}
