/*
 * Runs a game's side of the library on Robolectric and prints the results instead of asserting
 * them. Two fake pads are registered with the shadow InputManager, assigned to slots and rescanned
 * after one is unplugged. Two notifications are then scheduled, one at once and one after a
 * minute, and are cancelled step by step. The notification steps rely on the alarm auto-scheduling
 * set at the start, so that advancing the main looper's clock fires the delayed alarm.
 */
package melratec.rusdk.ruinput;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.time.Duration;
import java.util.Arrays;

import melratec.rusdk.runotifications.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Does a game's part with the library, on Robolectric as the Android host, and prints what it gets.
 * Not a test: run it with ./fetch-aars && mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void run()
	{
		// Sends android.util.Log output to the console so the library's own logging shows beside
		// the printed results.
		ShadowLog.stream = System.out;
		// With auto-scheduling on, a set alarm fires when the main looper's clock passes its
		// trigger time, which the idleFor call further down depends on.
		ShadowAlarmManager.setAutoSchedule(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Gamepads: two stand-in pads plugged in
		ShadowInputManager inputs = shadowOf(activity.getSystemService(InputManager.class));
		// Device 11 is a joystick with no axes and device 12 also has joystick and gamepad axes;
		// see stubPad.
		inputs.addInputDevice(RuInputGamepadTest.stubPad(11));
		inputs.addInputDevice(RuInputGamepadTest.stubPad(12));

		// Created after the devices are registered; nothing is scanned until
		// UpdateGamepadsAvailable is called.
		RuInputGamepad gamepads = new RuInputGamepad();
		// Prints 2 here, because both pads are connected and neither is assigned yet.
		System.out.println("Gamepads available: " + gamepads.UpdateGamepadsAvailable());
		for (int slot = 0; slot < 2; ++slot)
		{
			// As the tests show, the pad with axes comes first, so slot 0 gets device 12 and slot
			// 1 gets device 11.
			int id = gamepads.AssignUnusedDevice(slot);
			System.out.println("Slot " + slot + ": device " + id
					+ ", axes " + Arrays.toString(gamepads.GetAxisIndices(id))
					+ ", mins " + Arrays.toString(gamepads.GetAxisMins(id))
					+ ", maxes " + Arrays.toString(gamepads.GetAxisMaxes(id)));
		}

		inputs.removeInputDevice(11);
		// The rescan drops the unplugged pad and returns 0, because device 12 is still assigned;
		// the line below prints false for 11 and true for 12.
		gamepads.UpdateGamepadsAvailable();
		System.out.println("Device 11 exists: " + gamepads.GetDeviceExists(11) + ", device 12 exists: " + gamepads.GetDeviceExists(12));

		// Notifications: one now, one in a minute
		Notifications.scheduleNotification(activity, "welcome", "Welcome", "Thanks for playing", "icon", 1, 0);
		Notifications.scheduleNotification(activity, "reward", "Come back", "Your daily reward is ready", "icon", 2, 60000);
		// Advancing the clock by a full minute reaches the 60000 ms delay of the second
		// notification, so its alarm fires and posts it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
		printPosted("Posted after a minute", notificationManager);
		// The 1 matches the one given when "welcome" was scheduled; only that tag is removed, so
		// the next heading prints 1.
		Notifications.cancelNotification(activity, "welcome", 1);
		printPosted("After cancelNotification(welcome)", notificationManager);
		Notifications.cancelAllNotifications(activity);
		printPosted("After cancelAllNotifications", notificationManager);
	}

	/**
	 * Lists what the notification manager currently shows: first the count, then each
	 * notification's tag, title and text read from its extras.
	 */
	private static void printPosted( String heading, NotificationManager notificationManager )
	{
		StatusBarNotification[] posted = notificationManager.getActiveNotifications();
		System.out.println(heading + ": " + posted.length);
		for (StatusBarNotification n : posted)
		{
			System.out.println("\t" + n.getTag() + ": " + n.getNotification().extras.get(Notification.EXTRA_TITLE) + " - " + n.getNotification().extras.get(Notification.EXTRA_TEXT));
		}
	}
}
