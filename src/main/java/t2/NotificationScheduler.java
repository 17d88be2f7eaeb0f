/*
 * Sets a daily alarm near 10:00 whose broadcast reaches Receiver. Receiver picks one list entry by
 * the day of the year and posts a notification naming it. Tapping the notification opens
 * SplashScreen with the term's id, table and category as extras. The channel id is shared by the
 * channel the receiver creates and the notification it builds.
 */
package t2;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.seltavik.cg.activity.SplashScreen;
import com.seltavik.cg.ufa.R;

import java.util.ArrayList;
import java.util.Calendar;

import j2.DataManager;
import models.CategoryItem2;

/**
 * Schedules the daily "term of the day" notification; its tap opens the app at the splash with
 * intent_from_termofday and the term, whose detail the home then opens.
 */
public class NotificationScheduler {
	private static final String CHANNEL = "term_of_the_day";
	private final Context context;

	public NotificationScheduler(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Finds the next 10:00:00: at 09:30 that is today, and at 10:00 or later it moves to tomorrow
	 * because the test is <=.
	 */
	public void schedule() {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 10);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
		// call, so rescheduling replaces the alarm and does not add a second one.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, Receiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, and an inexact repeat lets the system shift each firing.
		manager.setInexactRepeating(AlarmManager.RTC, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
	}

	/** Shows the notification when the alarm goes off. */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification channels exist only from API 26, and creating one that already exists
			// changes nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL,
						context.getString(R.string.term_of_the_day), NotificationManager.IMPORTANCE_DEFAULT));
			}
			// The term of the day: one of the list entries, another each day.
			String table = DataManager.getInstance().getTableName("list_view");
			ArrayList<CategoryItem2> terms = DataManager.getInstance().getEntities(table, null, "", "", null, 0);
			// Cycles through the list by day: on day 45 with 20 terms it takes index 5. The list
			// must not be empty.
			CategoryItem2 term = terms.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % terms.size());
			Intent open = new Intent(context, SplashScreen.class);
			open.putExtra("intent_from_termofday", true);
			open.putExtra("term_id", term.getId()).putExtra("table_name", table)
					.putExtra("catName", DataManager.getInstance().getCategory(table));
			// NEW_TASK is needed to start an activity from a receiver's context.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent tap = PendingIntent.getActivity(context, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// A fixed id of 1 makes each day's notification replace the previous one.
			manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
					.setSmallIcon(R.drawable.logo)
					.setContentTitle(context.getString(R.string.term_of_the_day))
					.setContentText(term.getName())
					.setContentIntent(tap)
					.setAutoCancel(true)
					.build());
		}
	}
}
