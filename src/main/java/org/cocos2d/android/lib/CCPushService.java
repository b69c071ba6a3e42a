/*
 * Schedules local notifications as AlarmManager alarms, one per key, each aimed at
 * CCAlarmReceiver. A key-to-notification table is kept and persisted to a file in the app's files
 * directory, so that cancel calls still find their keys after a restart. The constructor loads
 * that table and, if the launching intent carries a "localNotification" bundle, passes its key and
 * userdata to native code on the GL thread. Date-based scheduling converts the target time into a
 * delay in seconds and then takes the interval path.
 */
package org.cocos2d.android.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * android local push
 */
public class CCPushService {
	/*value object*/
	class Notification {
		/**
		 * Delay in seconds at scheduling time; it is not persisted, so entries restored by load
		 * keep 0.
		 */
		public int mInterval = 0;
		public String mKey = "";
		public String mMessage = "";
		public String mUserData = "";
	};
	
	private final String kFileName = "localpushnotification.dat"; 
	private AlarmManager mAlarmManager = null;
	private CCActivity mMainActivity = null;
	/**
	 * Keyed by notification key, so scheduling an existing key replaces its entry.
	 */
	Hashtable<String, Notification> mNotifications = new Hashtable<String, Notification>();
	
	public CCPushService(CCActivity activity) {
		mMainActivity = activity;
		mAlarmManager = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
		load();
		//check lanuch from local pust
		try {
			// Any exception while reading the launch intent is ignored, and startup continues
			// without a native callback.
			final Bundle bundle = activity.getIntent().getBundleExtra("localNotification");
			if(null != bundle) {
				//notify to c++
				activity.runInGLThread(new Runnable() {
					public void run() {
						receiveLocalNotification(bundle.getString("key"), bundle.getString("userdata"));
					}
				});
			}
		} catch(Exception e) {}
	}
	
	public void scheduleLocal(int year, int month, int day, int hour, int minute, int second, String message, String key, String userdata) {
		Calendar c = Calendar.getInstance();
		if(-1 != year)
			c.set(Calendar.YEAR, year+1900);
		if(-1 != month)
			c.set(Calendar.MONTH, month);
		if(-1 != day)
			c.set(Calendar.DAY_OF_MONTH, day);
		if(-1 != hour)
			c.set(Calendar.HOUR_OF_DAY, hour);
		if(-1 != minute)
			c.set(Calendar.MINUTE, minute);
		if(-1 != second)
			c.set(Calendar.SECOND, second);
		// Integer division truncates toward zero, dropping sub-second remainders before the int
		// cast.
		long seconds = (c.getTimeInMillis()-System.currentTimeMillis())/1000;
		scheduleLocal((int)seconds, message, key, userdata);
	}
	
	public void scheduleLocal(int interval, String message, String key, String userdata) {
		Notification notification = new Notification();
		notification.mInterval = Math.max(0, interval);
		notification.mKey = key;
		notification.mMessage = message;
		notification.mUserData = userdata;
		
		try {
			//bundle
			final Bundle bundle = new Bundle();
			bundle.putString("key", notification.mKey);
			bundle.putString("message", notification.mMessage);
			bundle.putString("userdata", notification.mUserData);
			bundle.putString("package", mMainActivity.getPackageName());
			
			//intent
			Intent myIntent = new Intent(mMainActivity.getApplicationContext(), CCAlarmReceiver.class);
			myIntent.putExtras(bundle);
			// Every PendingIntent uses request code 0, and extras do not count when matching
			// intents. The key as a category is what keeps alarms for different keys distinct.
			myIntent.addCategory(notification.mKey);
			
			// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so rescheduling
			// a key updates its message and userdata.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The 1000L literal makes the multiplication long, avoiding int overflow for long
			// intervals.
			long triggerAtTime = System.currentTimeMillis() + notification.mInterval*1000L;
			// The alarm API used depends on the SDK level: setAlarmClock on Lollipop and later,
			// setExact on KitKat, and plain set below that.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, pendingIntent), pendingIntent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);  
			} else {
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);  
			}
			
			// The table and file are updated only after the alarm call returns; an exception above
			// leaves both unchanged.
			mNotifications.put(notification.mKey, notification);
			save();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancelLocal(String key) {
		Notification notification = mNotifications.get(key);
		// Only keys present in the table are cancelled; unknown keys are a no-op.
		if(notification != null) {
			cancelNotification(key);
			mNotifications.remove(key);
			save();
		}
	}
	
	public void cancelAllLocal() {
		Enumeration<Notification> enumeration = mNotifications.elements();
		if(null != enumeration) {
			while(enumeration.hasMoreElements()) {
				Notification notification = enumeration.nextElement();
				cancelNotification(notification.mKey);
			}
		}
		// The table is cleared only after an alarm cancel has been issued for each entry.
		mNotifications.clear();
		save();
	}
	
	private void cancelNotification(String key) {
		try {
			Intent myIntent = new Intent(mMainActivity.getApplicationContext(), CCAlarmReceiver.class);
			// The intent is rebuilt with the same component and category used when scheduling, so
			// that it matches the scheduled PendingIntent.
			myIntent.addCategory(key);
			PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mAlarmManager.cancel(pendIntent);
		} catch(Exception e) {
		}
	}
	
	private void load() {
		// The file format is an int count followed by UTF key, message and userdata for each
		// entry. A missing or short file throws, and the exception is swallowed, leaving an empty
		// table or whatever entries were read before the failure.
		try (DataInputStream dis = new DataInputStream(new FileInputStream(new File(mMainActivity.getFilesDir(), kFileName)))) {
			int n = dis.readInt();
			for(int i=0; i<n; ++i) {
				Notification notification = new Notification();
				notification.mKey = dis.readUTF();
				notification.mMessage = dis.readUTF();
				notification.mUserData = dis.readUTF();
				mNotifications.put(notification.mKey, notification);
			}
		} catch(Exception e) {
		}
	}
	
	private void save() {
		// The whole table is rewritten on each save, replacing the previous file contents.
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mMainActivity.getFilesDir(), kFileName)))) {
			dos.writeInt(mNotifications.size());
			Enumeration<Notification> enumeration = mNotifications.elements();
			if(null != enumeration) {
				while(enumeration.hasMoreElements()) {
					Notification notification = enumeration.nextElement();
					dos.writeUTF(notification.mKey);
					dos.writeUTF(notification.mMessage);
					dos.writeUTF(notification.mUserData);
				}
			}
			dos.flush();
		} catch(Exception e) {
		}
	}
	
	/**
	 * Implemented natively; it is only called from the constructor's runnable on the GL thread.
	 */
	private native void receiveLocalNotification(String key, String userdata);
	
}
