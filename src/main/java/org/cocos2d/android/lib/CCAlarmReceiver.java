/*
 * Turns an alarm broadcast into a system notification, but only while the game window lacks focus;
 * CCActivity keeps mAppRunning in step with focus. The extras key, message, userdata and package
 * build a launch intent that carries key and userdata under "localNotification". The notification
 * shows the app's label, the message and the package's mipmap "icon". Without both message and
 * package nothing is posted.
 */
package org.cocos2d.android.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CCAlarmReceiver extends BroadcastReceiver
{
	public static boolean mAppRunning = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// While the game has focus the alarm is dropped entirely rather than deferred.
		if(!mAppRunning)
		{
			Bundle bundle = intent.getExtras();
			String key = bundle.getString("key");
			String message = bundle.getString("message");
			String userdata = bundle.getString("userdata");
			String pkgname = bundle.getString("package");

			if ( message != null && pkgname != null )
			{
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
				Bundle b = new Bundle();
				b.putString("key", key);
				b.putString("userdata", userdata);
				launchIntent.putExtra("localNotification", b);
				// The key as category keeps each key's PendingIntent apart, as in CCPushService;
				// FLAG_UPDATE_CURRENT hands on the latest userdata when a key fires again.
				launchIntent.addCategory(key);

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Stays 0 if the lookup throws; getIdentifier also returns 0 when no such resource
				// exists.
				int iconid = 0;
				try {
					iconid = context.getResources().getIdentifier("icon", "mipmap", pkgname);
				}
				catch ( Exception e ){}

				String appname = "";

				try {
					PackageManager packageManager = context.getPackageManager();
					// The title uses this app's own label, not that of pkgname, and stays empty if
					// the lookup fails.
					PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
					appname = context.getResources().getString(info.applicationInfo.labelRes);
				}
				catch ( Exception e ){}

				Notification n = new Notification.Builder(context)
						.setContentTitle(appname)
						.setContentText(message)
						.setSmallIcon(iconid)
						.setContentIntent(contentIntent)
						.setDefaults(Notification.DEFAULT_ALL)
                        .getNotification();

				// The notification id is the current time cast to int, so each alarm posts its own
				// notification instead of replacing the last.
				if ( n != null )
				{
					// notify
					nm.notify((int) System.currentTimeMillis(), n);
				}
			}
		}
	}
}
