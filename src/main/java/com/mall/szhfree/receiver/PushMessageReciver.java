/*
 * Runs each time the message alarm fires. If pulling is enabled and no request from this instance
 * is pending, it posts the device IMEI and city code to "app.index.broadcast" and turns each
 * returned Message into a system notification. The HTTP callbacks come back to this same object:
 * isPulling is set after the request is sent and cleared in onFinish. mContext is kept from
 * onReceive so onSuccess can build notifications. Only messages of type 1 produce a notification,
 * and tapping it opens ActivityDetailAct with the message id.
 */
package com.mall.szhfree.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.leju.library.util.DeviceInfo;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.activity.ActivityDetailAct;
import com.mall.szhfree.bean.Message;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;

import java.util.ArrayList;

public class PushMessageReciver extends BroadcastReceiver implements HttpCallBack<ArrayList<Message>> {
	NotificationManager notificationManager = null;
	
	/**
	 * Blocks a second request while one started by this instance is still pending. It is set in
	 * onReceive and cleared in onFinish.
	 */
	boolean isPulling = false;
	
	/**
	 * Context from the most recent onReceive, which the callbacks read later when they build
	 * notifications.
	 */
	Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i("PushMessageReciver", "" + intent.toString());
		
		mContext = context;

		// The enabled flag defaults to true, so pulls go ahead until setEnable(false) has been
		// saved.
		if (!isPulling && MessageManager.getInstance(context).getEnble()) {

			HttpClent<ArrayList<Message>> clent = new HttpClent<ArrayList<Message>>(context);
			clent.setLogTag("lp");
			clent.setUrlPath("app.index.broadcast");
			clent.addParam("imei", DeviceInfo.getIMEI(mContext));
			clent.addParam("site", ((AppContext) mContext.getApplicationContext()).getCityCode(context));
			clent.setGenericClass(Message.class);// 设置泛型类型
			clent.setHttpCallBack(this);
			clent.sendPostRequest();
			
			isPulling = true;
		}
	}

	@Override
	public void onSuccess(ArrayList<Message> messages, Object newParam, Object... objects) {
		// A null or empty list shows nothing. Otherwise each message gets its own notification
		// keyed by its id, so a repeated id replaces the earlier one.
		if (messages != null && messages.size() > 0) {
			for (Message message : messages) {
				showAooNotification(mContext, message);
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
	}

	@Override
	public void onFinish() {
		// Cleared here so the next alarm can start another pull.
		isPulling = false;
	}

	private void sendNotifaction(final Message message, long time) {
		final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification n = new Notification(R.drawable.ic_launcher, message.title, time + System.currentTimeMillis());

		n.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notifaction_remoteview_message);
		n.contentView.setTextViewText(R.id.remote_title, message.title);
		n.contentView.setTextViewText(R.id.remote_content, message.content);

		n.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent i = new Intent(mContext, ActivityDetailAct.class);
		i.putExtra("aac_id", message.id);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		nm.notify(message.id, n);

		LibImageLoader.getInstance().loadImage(message.icon_url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {

					n.contentView.setImageViewBitmap(R.id.remote_icon, loadedImage);

					n.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notifaction_remoteview_message);
					n.contentView.setTextViewText(R.id.remote_title, message.title);
					n.contentView.setTextViewText(R.id.remote_content, message.content);
					n.contentView.setImageViewBitmap(R.id.remote_icon, loadedImage);

					n.flags |= Notification.FLAG_AUTO_CANCEL;

					Intent i = new Intent(mContext, ActivityDetailAct.class);
					i.putExtra("aac_id", message.id);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
					n.contentIntent = contentIntent;
					nm.notify(message.id, n);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Builds a notification with sound, lights and a blue LED, then attaches the tap intent. The
	 * message id serves as both the PendingIntent request code and the notification id.
	 */
	private void showAooNotification(Context context, Message message) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_launcher, message.title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

		notification.ledARGB = Color.BLUE;
		// Keeps the LED lit for 5000 ms in each cycle.
		notification.ledOnMS = 5000;

		CharSequence contentTitle = message.title;
		CharSequence contentText = message.content;
		
		Intent notificationIntent = null;
		// Any type other than 1 leaves the intent null, and the method returns before notify, so
		// no notification is shown.
		if (message.type == 1) {
			notificationIntent = new Intent(context, ActivityDetailAct.class);
			notificationIntent.putExtra("aac_id", message.id);
			notificationIntent.putExtra("from", "notification");
		}
		// only messages of type 1 have a target screen
		if (notificationIntent == null) {
			return;
		}

		// NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP reuses an
		// ActivityDetailAct already in the task and closes the screens above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The message id is the request code, so each notification keeps its own extras.
		PendingIntent contentItent = PendingIntent.getActivity(context, message.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Fills the standard title and text layout and sets the tap intent in one call.
		notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);

		// Posting under message.id replaces any notification already shown with the same id.
		notificationManager.notify(message.id, notification);
	}
}
