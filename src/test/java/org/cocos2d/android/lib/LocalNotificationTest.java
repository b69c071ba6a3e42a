/*
 * Checks local notifications through CCJniHelper and CCPushService: alarms set per key, cancelled
 * one at a time or all together, and kept for a new CCPushService, and fired alarms that notify
 * only while the app is not running and whose tap hands key and user data to the engine.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telsaza.android.bubbleshooter.MainActivity;
import com.telsaza.android.cocos2d.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocalNotificationTest extends GameTest {
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The scheduled alarms' times by the key in the intents that they will send.
	 */
	private Map<String, Long> alarmTimes() {
		// Keyed by the "key" extra, so two alarms with one key would show here as one.
		Map<String, Long> times = new HashMap<String, Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			times.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("key"), alarm.triggerAtTime);
		}
		return times;
	}

	@Test
	public void alarmsAreSetPerKeyCancelledAndKeptAcrossARestart() {
		// Calendar reads the real clock, the code Robolectric's: the two are brought together.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
		long now = ShadowSystem.currentTimeMillis();
		// 90 seconds from now triggers at now plus 90000 ms.
		mJni.scheduleLocalNotificationIn(90, "Lives are full", "lives", "5");
		assertEquals(Map.of("lives", now + 90000), alarmTimes());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The year is counted from 1900 and the month from 0, as Calendar does, and with -1 for
		// hour, minute and second the alarm falls within 2 seconds of this moment tomorrow.
		mJni.scheduleLocalNotificationOn(tomorrow.get(Calendar.YEAR) - 1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), -1, -1, -1, "Daily bonus", "daily", "");
		mJni.scheduleLocalNotificationIn(60, "Come back", "back", "");
		assertTrue(Math.abs(alarmTimes().get("daily") - tomorrow.getTimeInMillis()) <= 2000);

		mJni.cancelLocalNotification("back");
		assertEquals(Set.of("lives", "daily"), alarmTimes().keySet());
		// A new CCPushService reads the stored notifications, and two remain after "back" was
		// cancelled.
		CCPushService restarted = new CCPushService(mActivity);
		assertEquals("Daily bonus", restarted.mNotifications.get("daily").mMessage);
		assertEquals(2, restarted.mNotifications.size());

		mJni.cancelAllLocalNotification();
		assertEquals(Map.of(), alarmTimes());
		// After cancelling all, a new CCPushService finds none stored.
		assertEquals(0, new CCPushService(mActivity).mNotifications.size());
	}

	@Test
	public void aFiredAlarmNotifiesOnlyWithoutFocusAndEachTapHandsItsOwnKeyToTheEngine() {
		mJni.scheduleLocalNotificationIn(10, "Your lives are full", "lives", "5");
		mJni.scheduleLocalNotificationIn(20, "A chest is waiting", "chest", "gold");
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			// Each fired intent is received once with the app running and once without.
			CCAlarmReceiver.mAppRunning = true;
			new CCAlarmReceiver().onReceive(mActivity, fired);
			CCAlarmReceiver.mAppRunning = false;
			new CCAlarmReceiver().onReceive(mActivity, fired);
			// The notification id comes from the clock.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		}
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two alarms give two notifications, not four, so a receive while running posts nothing.
		assertEquals(2, shadowOf(nm).size());
		Notification chest = shadowOf(nm).getAllNotifications().stream()
				.filter(n -> "A chest is waiting".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
		// The title is "Bubble Shooter" and the small icon is R.mipmap.icon.
		assertEquals("Bubble Shooter", chest.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.mipmap.icon, chest.getSmallIcon().getResId());

		Natives.clear();
		// Starting MainActivity with the chest notification's content intent hands "chest" and
		// "gold" to the engine.
		mActivity = Robolectric.buildActivity(MainActivity.class, shadowOf(chest.contentIntent).getSavedIntent()).setup().get();
		settle();
		assertTrue(Natives.calls().contains("receiveLocalNotification chest gold"));
	}
}
