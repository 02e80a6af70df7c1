/*
 * Keeps one shared MessageManager that stores an on/off flag for message pulling in the "leju"
 * preferences file, and sets or clears a repeating alarm that broadcasts to PushMessageReciver.
 * setEnable saves the flag and then calls start or cacel. getEnble reads the flag back and returns
 * true if it was never saved.
 */
package com.mall.szhfree.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mall.szhfree.Constants;

public class MessageManager {

    static MessageManager manager = null;
    Context mContext = null;

	private MessageManager(Context context) {
		mContext = context;
	}

	public static MessageManager getInstance(Context mContext) {
		if (manager == null) {
			manager = new MessageManager(mContext);
		}
		return manager;
	}

	@SuppressLint("CommitPrefEdits")
    public void setEnable(boolean enable) {
		SharedPreferences sharedPreferences =mContext.getSharedPreferences("leju",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("pullmessage", enable);
		editor.commit();
		if (enable) {
			start();
		} else {
			cacel();
		}
	}

	public boolean getEnble() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("leju",Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("pullmessage", true);
	}

	public void cacel() {
		Intent intent = new Intent(mContext, PushMessageReciver.class);
		// Uses the same component intent and request code 0 as start, so this PendingIntent
		// matches the one the alarm was set with, and cancel removes that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	public void start() {
		Intent intent = new Intent(mContext, PushMessageReciver.class);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Fires once right away, then every Constants.MESSAGE_TIME_SPACE milliseconds, and wakes
		// the device if it is asleep.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Constants.MESSAGE_TIME_SPACE, pi);		
	}

}
