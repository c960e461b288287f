/*
 * Checks RuInputGamepad's device scan, slot assignment and per-device axis layout against two fake
 * input devices registered in Robolectric's shadow InputManager. setUp registers both pads before
 * creating the RuInputGamepad, and each test calls a scan before querying. The tests then unplug
 * or re-add devices to check how a rescan reacts. stubPad is also used by GameExample, which is
 * why it is package-visible and static.
 */
package melratec.rusdk.ruinput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class RuInputGamepadTest
{
	/**
	 * stubPad builds an axis-less pad for this id and a pad with axes for any other id.
	 */
	private static final int PLAIN_ID = 11;
	private static final int AXES_ID = 12;

	private ShadowInputManager m_inputManager;
	private RuInputGamepad m_gamepads;

	/** A pad with no axis; a pad that also is a gamepad, with X and Y joystick axes and a hat of the gamepad source. */
	static InputDevice stubPad( int id )
	{
		InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName("Pad " + id);
		if (id == PLAIN_ID)
		{
			// Joystick source only and no motion ranges, so this pad reports no axes.
			return builder.setSources(InputDevice.SOURCE_JOYSTICK).build();
		}
		// X and Y are declared on the joystick source and HAT_X on the gamepad source; the axis
		// tests expect a scan to record only the axes of the source it scans by.
		return builder.setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, 0, 255, 0, 0, 0)
				.addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_GAMEPAD, -1, 1, 0, 0, 0)
				.build();
	}

	@Before
	public void setUp()
	{
		Context context = RuntimeEnvironment.getApplication();
		m_inputManager = shadowOf(context.getSystemService(InputManager.class));
		m_inputManager.addInputDevice(stubPad(PLAIN_ID));
		m_inputManager.addInputDevice(stubPad(AXES_ID));
		m_gamepads = new RuInputGamepad();
	}

	//=========================================================================
	//=========================================================================

	@Test
	public void updateCountsConnectedPadsWithAxesFirst()
	{
		assertEquals(2, m_gamepads.UpdateGamepadsAvailable());
		// Reads the package-visible device list directly: the pad with axes is first even though
		// it was registered second.
		assertEquals(AXES_ID, m_gamepads.m_devices.firstElement().m_device.getId());
	}

	@Test
	public void assignHandsOutEachPadOnceThenMinusOne()
	{
		m_gamepads.UpdateGamepadsAvailable();

		assertEquals(AXES_ID, m_gamepads.AssignUnusedDevice(0));
		assertEquals(PLAIN_ID, m_gamepads.AssignUnusedDevice(1));
		// Both pads are now taken, so a third slot gets -1, and a scan counts 0, since it counts
		// only unassigned pads.
		assertEquals(-1, m_gamepads.AssignUnusedDevice(2));
		assertEquals(0, m_gamepads.UpdateGamepadsAvailable());
	}

	@Test
	public void axisLayoutHoldsTheJoystickRangesAndNullForAnUnknownId()
	{
		m_gamepads.UpdateGamepadsAvailable();

		assertArrayEquals(new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y }, m_gamepads.GetAxisIndices(AXES_ID));
		// The minimums come from the motion ranges given in stubPad: -1 for X and 0 for Y. The
		// delta of 0 requires exact equality.
		assertArrayEquals(new float[] { -1, 0 }, m_gamepads.GetAxisMins(AXES_ID), 0);
		assertArrayEquals(new float[] { 1, 255 }, m_gamepads.GetAxisMaxes(AXES_ID), 0);
		// An id the scan never saw gives null rather than an empty array.
		assertNull(m_gamepads.GetAxisIndices(99));
		assertNull(m_gamepads.GetAxisMins(99));
		assertNull(m_gamepads.GetAxisMaxes(99));
	}

	@Test
	public void rescanDropsADisconnectedPadAndTakesItBackUnassigned()
	{
		m_gamepads.UpdateGamepadsAvailable();
		m_gamepads.AssignUnusedDevice(0);
		m_gamepads.AssignUnusedDevice(1);

		m_inputManager.removeInputDevice(PLAIN_ID);
		// Both pads were assigned, so after the unplug nothing unassigned remains: the count is 0
		// and the unplugged id no longer exists.
		assertEquals(0, m_gamepads.UpdateGamepadsAvailable());
		assertFalse(m_gamepads.GetDeviceExists(PLAIN_ID));
		assertTrue(m_gamepads.GetDeviceExists(AXES_ID));

		m_inputManager.addInputDevice(stubPad(PLAIN_ID));
		// The re-added pad returns as a new, unassigned entry, so the count is 1, while device 12
		// keeps its assignment.
		assertEquals(1, m_gamepads.UpdateGamepadsAvailable());
		assertTrue(m_gamepads.GetDeviceExists(PLAIN_ID));
	}

	@Test
	public void scanByAnotherSourceRecordsOnlyThatSourcesAxes()
	{
		// Scanning by the gamepad source skips the joystick-only pad and records just the hat axis
		// of the other one.
		m_gamepads.updateBySource(InputDevice.SOURCE_GAMEPAD);

		assertArrayEquals(new int[] { MotionEvent.AXIS_HAT_X }, m_gamepads.GetAxisIndices(AXES_ID));
		assertFalse(m_gamepads.GetDeviceExists(PLAIN_ID));
	}
}
