/*
 * Downloads an update APK from the given url to external storage, shows progress in a
 * notification, and then hands the file to the system installer. The constructor prepares the
 * notification with a custom layout and a tap intent that opens Main2Activity. startDownload posts
 * the notification and starts a FinalHttp download that reports to downLoadCallBack. On success
 * the file is stored in mFile, a handler message triggers installApk, and the optional downloadcom
 * listener is told. The installer is launched only when the archive has the app's own package name
 * and the same signature set; otherwise the file is deleted.
 */
package com.mall.szhfree.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.leju.library.http.AjaxCallBack;
import com.leju.library.http.FinalHttp;
import com.leju.library.util.FileUtils;
import com.leju.library.util.Logger;
import com.mall.szhfree.Main2Activity;
import com.mall.szhfree.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 系统版本更新类
 */
public class ApkDownLoader {
	/**
	 * Optional listener that receives the downloaded file; it may stay null.
	 */
	private downloadcom dlc;

	NotificationManager notificationManager = null;
	Notification notification = null;
	String url = null;
	/**
	 * One id is used to post, update and cancel the notification, and as the PendingIntent request
	 * code, so a single notification is updated in place.
	 */
	int notifyId = 52;
	Context mContext = null;
	protected File mFile;

	private final static int DOWNLOAD_FINISH = 0x02;// 下载完成

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs ApkDownLoader,
	 * and installApk runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH: {
				installApk(mFile);
				break;
			}
			}
		}
	};

	public ApkDownLoader(Context context, String url) {
		this.url = url;
		this.mContext = context;
		finalHttp = new FinalHttp();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name) + "开始下载更新",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.updatelayout);
		/**
		 * 设置点击通知以后打开的Activity
		 */
		Intent intent = new Intent(context, Main2Activity.class);
		// NEW_TASK lets the intent start from a non-Activity context. CLEAR_TOP clears any
		// activities above an existing Main2Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
	}

	FinalHttp finalHttp;

	public void startDownload() {
		notificationManager.notify(notifyId, notification);
		if (FileUtils.isSDCardExist()) {
			// The file name is fixed in the storage root, so each download writes to the same
			// path.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/alright.apk";
			Logger.e("path=" + path);
			finalHttp.download(url, path, downLoadCallBack);
		} else {
			Toast.makeText(mContext, "请插入内存卡，才能下载最新的应用程序。", Toast.LENGTH_LONG).show();
		}

	}

	AjaxCallBack<File> downLoadCallBack = new AjaxCallBack<File>() {

		@Override
		public void onStart() {
			super.onStart();
			notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.updatelayout);
			// The progress bar runs from 0 to 100 and starts at 0 with a fresh content view.
			notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
			notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.app_name) + "  已更新0%");
			notificationManager.notify(notifyId, notification);
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
			// The fraction of bytes received, scaled to a percentage. Example: 2,500,000 of
			// 10,000,000 bytes gives 0.25, which shows as 25% with a bar value of 25.
			float progress = ((float) current / count);
			notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.app_name) + "  已更新"
					+ (int) (progress * 100) + "%");
			notification.contentView.setProgressBar(R.id.pb, 100, (int) (progress * 100), false);
			notificationManager.notify(notifyId, notification);
		}

		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			if (t != null) {
				// mFile is set before the message is sent, because the handler reads it to
				// install.
				mFile = t;
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				downloadcom dl = getDlc();
				if (dl != null) {
					dl.onDownloadcom(t);
				}
			}
			// The notification is cancelled whether or not a file was returned.
			notificationManager.cancel(notifyId);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			Logger.e("更新失败,请检查您的网络环境！");
			super.onFailure(t, strMsg);
			notificationManager.cancel(notifyId);
			Toast.makeText(mContext, "更新失败：" + strMsg, Toast.LENGTH_SHORT).show();
		}
	};

	public downloadcom getDlc() {
		return dlc;
	}

	public void setDlc(downloadcom dlc) {
		this.dlc = dlc;
	}

	public interface downloadcom {
		void onDownloadcom(File t);
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	private void installApk(File file) {
		// A missing file does nothing, and no installer is started.
		if (file.exists()) {
			if (!matchesInstalledSignature(file)) {
				// An archive that fails the check is deleted, so it is not left at the fixed path.
				file.delete();
				return;
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// A file URI with the package MIME type asks the system to open its package installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	private boolean matchesInstalledSignature(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Returns false when the archive cannot be parsed, has no signatures, or declares a
		// different package name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compares the signatures as sets, so order does not matter but the two sets must be
			// equal. For example, one identical certificate on each side gives true.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// Returns false if the running package's own info cannot be found.
			return false;
		}
	}
}
