/*
 * Shows local notifications on one channel, either at once or after a delay. scheduleNotification
 * builds the notification; for a positive delay it puts it in a broadcast intent and sets an
 * AlarmManager alarm keyed by the caller's request code id, which NotificationPublisher answers.
 * Otherwise it posts the notification directly. Every post uses the shared id with the caller's
 * ref as tag, so cancelNotification removes the shown notification by ref and the pending alarm by
 * id. The channel is created lazily, once per process, before the first build.
 */
package melratec.rusdk.runotifications;

import a1.b2.c3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Notifications
{
	public static final String						ANDROID_CHANNEL_NAME = "Leaderboard Notifications";
	public static final String						ANDROID_CHANNEL_ID = "com.melratec.rusdk.runotifications.LEADERBOARD";

	/**
	 * Static, so the channel setup runs once per process; it is set even below Android O, where no
	 * channel is created.
	 */
	static private boolean ms_bCreatedChannel = false;
	
	// All notifications share this ID; the tag tells them apart.
	public static final int					NOTIFICATION_ID = 0; 
	
	public static void DebugLogInternal(String s)
	{
		Log.i("RuNotifications", "RuNotifications_Java::" + s);
	}
	
	Notifications()
	{
	}
	
	public static void cancelAllNotifications( Activity activity )
	{
		DebugLogInternal("cancelAllNotifications!");

		Context context = activity.getApplicationContext();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.cancelAll();
	}

	public static void cancelNotification( Activity activity, String ref, int id )
	{
		DebugLogInternal("cancelNotification! ID: " + ref );
		
		Context context = activity.getApplicationContext();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Cancels by tag ref under the shared id; the id parameter is the alarm request code, not
		// a notification id.
		notificationManager.cancel(ref, NOTIFICATION_ID);
		
		// Extras are not part of PendingIntent matching, so an intent naming only the receiver
		// class with the same request code id matches the one scheduleNotification registered, and
		// the alarm cancel below can find it.
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast( 
			context, 
			id, 
			notificationIntent, 
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel(pendingIntent);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void createNotificationChannel(Context context)
	{
		if (!ms_bCreatedChannel)
		{  
			// NotificationChannel exists only from API level 26 (O); older versions post without a
			// channel.
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) 
	    	{
		        int importance = NotificationManager.IMPORTANCE_DEFAULT;
		        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance );
		        
		        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		        
		        // Register the channel with the system
		        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		        notificationManager.createNotificationChannel(channel);
	    	}

	    	DebugLogInternal("Created notification channel!");
	    	DebugLogInternal("To schedule, add this to the manifest! - <receiver android:name=\"melratec.rusdk.runotifications.NotificationPublisher\" />");
	    	
	    	ms_bCreatedChannel = true;
		}
	}
	
	public static void scheduleNotification( Activity activity, String ref, String title, String text, String icon, int id, long millisecondsFromNow ) 
	{
		Context context = activity.getApplicationContext();
		
		createNotificationChannel(context);

		DebugLogInternal("scheduleNotification! ID: " + ref + ", Delay: " + millisecondsFromNow + c3.d4(901) + title + ", " + text );
		DebugLogInternal(c3.d4(1458) + icon );

		// getIdentifier returns 0 when the app package has no drawable of that name.
		int iconID = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());

		// Create a notification
		
		Intent startIntent = new Intent(context, activity.getClass());
		// These flags bring an existing instance of the activity to the top, rather than stacking
		// a new one, when the notification is tapped.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification notification  = new NotificationCompat.Builder(context, ANDROID_CHANNEL_ID)
				.setSmallIcon( iconID ) 
				.setContentTitle( title )
				.setContentText( text )
				.setContentIntent(pendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.build();
		 
		// A delay of zero or less posts the notification immediately instead of scheduling it.
		if( millisecondsFromNow > 0 )
		{
			Intent notificationIntent = new Intent(context, NotificationPublisher.class);
			notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TAG, ref );
			notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NOTIFICATION_ID);
			notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
	
			// Scheduling again with the same id replaces the extras of the earlier pending intent
			// and the alarm set with it, so only the latest notification per id stays pending.
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(
					context, 
					id, 
					notificationIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// Measured on time since boot, counting sleep; e.g. a delay of 60000 targets one
			// minute from now, and the WAKEUP type wakes the device for it.
			long futureInMillis = SystemClock.elapsedRealtime() + millisecondsFromNow;
			
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE );
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntentAlarm);
		}
		else
		{
			NotificationManagerCompat.from(context).notify(ref, NOTIFICATION_ID, notification);
		}
	}
}
