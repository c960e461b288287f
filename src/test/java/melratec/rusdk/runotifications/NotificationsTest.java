/*
 * Checks the static Notifications API against Robolectric's shadow notification and alarm
 * managers. A delay of 0 posts at once under the shared NOTIFICATION_ID and creates the
 * ANDROID_CHANNEL_ID channel. A positive delay only sets an ELAPSED_REALTIME_WAKEUP alarm, which
 * must be fired and then delivered on the main looper before anything is posted. Cancelling by tag
 * removes both the posted notification and its pending alarm, while cancelling all removes every
 * posted notification. setUp clears a static flag before each test so that static state from
 * earlier tests does not change the result.
 */
package melratec.rusdk.runotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private Activity m_activity;
	private NotificationManager m_notificationManager;
	private ShadowAlarmManager m_alarms;

	@Before
	public void setUp() throws Exception
	{
		// Robolectric gives each test a fresh system but keeps statics, so start as a new process would.
		Field createdChannel = Notifications.class.getDeclaredField("ms_bCreatedChannel");
		createdChannel.setAccessible(true);
		createdChannel.setBoolean(null, false);

		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_notificationManager = m_activity.getSystemService(NotificationManager.class);
		m_alarms = shadowOf(m_activity.getSystemService(AlarmManager.class));
	}

	private void assertPosted( StatusBarNotification posted, String tag, String title, String text )
	{
		// Every notification is posted under the same NOTIFICATION_ID, so the tag is what tells
		// them apart.
		assertEquals(tag, posted.getTag());
		assertEquals(Notifications.NOTIFICATION_ID, posted.getId());
		assertEquals(title, posted.getNotification().extras.getString(Notification.EXTRA_TITLE));
		// The text is read as a CharSequence and turned into a String before comparing, whereas
		// the title is read with getString.
		assertEquals(text, posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	//=========================================================================
	//=========================================================================

	@Test
	public void scheduleWithNoDelayPostsAtOnce()
	{
		Notifications.scheduleNotification(m_activity, "daily", "Title", "Some text", "icon", 7, 0);

		StatusBarNotification[] posted = m_notificationManager.getActiveNotifications();
		assertEquals(1, posted.length);
		assertPosted(posted[0], "daily", "Title", "Some text");
		// The channel exists after the first post; the flag reset in setUp keeps this independent
		// of test order.
		assertNotNull(m_notificationManager.getNotificationChannel(Notifications.ANDROID_CHANNEL_ID));
	}

	@Test
	public void scheduleWithDelayPostsWhenTheAlarmFires()
	{
		Notifications.scheduleNotification(m_activity, "later", "Soon", "Come back", "icon", 3, 60000);

		// A delay schedules exactly one elapsed-realtime wakeup alarm and posts nothing yet.
		assertEquals(1, m_alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, m_alarms.peekNextScheduledAlarm().getType());
		assertEquals(0, m_notificationManager.getActiveNotifications().length);

		m_alarms.fireAlarm(m_alarms.peekNextScheduledAlarm());
		// Firing the alarm only queues its delivery; idling the main looper runs that delivery,
		// which posts the notification.
		shadowOf(Looper.getMainLooper()).idle();

		StatusBarNotification[] posted = m_notificationManager.getActiveNotifications();
		assertEquals(1, posted.length);
		assertPosted(posted[0], "later", "Soon", "Come back");
	}

	//=========================================================================
	//=========================================================================

	@Test
	public void cancelNotificationRemovesOnlyItsTagAndItsAlarm()
	{
		Notifications.scheduleNotification(m_activity, "a", "A", "first", "icon", 1, 0);
		Notifications.scheduleNotification(m_activity, "b", "B", "second", "icon", 2, 0);
		// Reuses tag "a" and the 1 with a delay, so tag "a" now has both a posted notification and
		// a pending alarm.
		Notifications.scheduleNotification(m_activity, "a", "A", "again", "icon", 1, 60000);

		Notifications.cancelNotification(m_activity, "a", 1);

		StatusBarNotification[] posted = m_notificationManager.getActiveNotifications();
		assertEquals(1, posted.length);
		assertEquals("b", posted[0].getTag());
		// Cancelling "a" with its 1 removed the pending alarm as well, leaving only the "b"
		// notification.
		assertEquals(0, m_alarms.getScheduledAlarms().size());
	}

	@Test
	public void cancelAllNotificationsRemovesEveryPostedOne()
	{
		Notifications.scheduleNotification(m_activity, "a", "A", "first", "icon", 1, 0);
		Notifications.scheduleNotification(m_activity, "b", "B", "second", "icon", 2, 0);

		Notifications.cancelAllNotifications(m_activity);

		// Both notifications had a delay of 0, so both were posted, and both are gone after the
		// call.
		assertEquals(0, m_notificationManager.getActiveNotifications().length);
	}
}
