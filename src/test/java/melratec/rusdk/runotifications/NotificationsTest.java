package melratec.rusdk.runotifications;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private Activity m_activity;
	private NotificationManager m_notificationManager;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_notificationManager = m_activity.getSystemService(NotificationManager.class);
	}

	//=========================================================================
	//=========================================================================

	@Test
	public void scheduleWithNoDelayPostsAtOnce()
	{
		Notifications.scheduleNotification(m_activity, "daily", "Title", "Some text", "icon", 7, 0);

		StatusBarNotification[] posted = m_notificationManager.getActiveNotifications();
		assertEquals(1, posted.length);
		assertEquals("daily", posted[0].getTag());
		assertEquals(Notifications.NOTIFICATION_ID, posted[0].getId());
		assertEquals("Title", posted[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Some text", posted[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
