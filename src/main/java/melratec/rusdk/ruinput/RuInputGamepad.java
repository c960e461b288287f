/*
 * Keeps a list of connected game controllers whose input sources match a requested source bit,
 * with each one's axis codes and value ranges. UpdateGamepadsAvailable refreshes the list through
 * updateBySource. That pass marks every entry disconnected, enumerates the platform devices again,
 * adds new ones (reading their axes via discoverJoystickInfo) and drops entries that were not seen
 * again. AssignUnusedDevice then hands out device ids in list order, and the GetAxis* and
 * GetDeviceExists lookups find entries by that id. All state lives in m_devices and the flags of
 * its entries, so a refresh should come before assignment and lookups.
 */
package melratec.rusdk.ruinput;

import a1.b2.c3;

import android.util.Log;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class RuInputGamepad
{
	/**
	 * Set only by the constructor; when false, UpdateGamepadsAvailable returns 0 without touching
	 * the device list.
	 */
	public boolean						m_bInterfaceAvailable = false;

	/**
	 * Ordered so that devices found with at least one axis of the requested source sit before
	 * those without, since AssignUnusedDevice scans from index 0.
	 */
	public Vector<RuInputGamepadDevice> m_devices;
	
    //=========================================================================
    //=========================================================================
	public class RuInputGamepadDevice
    {
		/**
		 * Set by AssignUnusedDevice and not cleared in this class; it survives refreshes while the
		 * device stays connected and goes away with the entry when the entry is removed.
		 */
		public boolean   m_bInUse = false;
		/**
		 * Reset to false at the start of every updateBySource pass and set back only for devices
		 * found again; entries still false are removed at the end of that pass.
		 */
		public boolean   m_bConnected = false;
		/**
		 * Replaced with the fresh InputDevice each time a known id is seen again; its id is the
		 * key for every lookup.
		 */
		public InputDevice m_device = null;
		
		/**
		 * These three arrays are parallel: index k holds an axis code and its min and max from the
		 * same motion range, filled once when the device is first discovered.
		 */
		public int[]	m_gamepadAxisIndices = null;
		public float[]	m_gamepadAxisMinVals = null;
		public float[]	m_gamepadAxisMaxVals = null;
    }

    //=========================================================================
    //=========================================================================
	
	public RuInputGamepad()
	{
		m_devices = new Vector<RuInputGamepadDevice>();
		m_bInterfaceAvailable = false;

		try 
		{
			// getMethod throws NoSuchMethodException rather than returning null when the running
			// platform's KeyEvent lacks keyCodeToString, so the catch below is what turns
			// availability off.
			Method mtd = KeyEvent.class.getMethod("keyCodeToString", int.class);
			if (mtd!=null)
			{
				m_bInterfaceAvailable = true;
			}
		} 
		catch (NoSuchMethodException e) 
		{
			m_bInterfaceAvailable = false;
		}
	}
	
    //=========================================================================
    //=========================================================================

	public int AssignUnusedDevice( int gamepadIndex )
	{
        // Takes the first free entry in list order, so front-inserted devices with matching axes
        // are handed out before others.
        for (int i = 0; i < m_devices.size(); ++i)
        {
        	if (m_devices.elementAt(i).m_bInUse == false)
    		{
    			m_devices.elementAt(i).m_bInUse = true;
    			
    			// gamepadIndex is used only in this log line; the caller's index is not stored on
    			// the entry.
    			Log.d("RuInputGamepad", "Assigning gamepad to RuGamepadIndex: " + gamepadIndex + " Name: " + m_devices.elementAt(i).m_device.getName() );
    			// Returns the platform device id, the key the GetAxis* lookups expect; -1 below
    			// means every entry is already in use or the list is empty.
    			return m_devices.elementAt(i).m_device.getId();
    		}
        }
        return -1;
	}

    //=========================================================================
    //=========================================================================
	
	public int[] GetAxisIndices( int deviceId )
	{
		// Linear search by device id that returns the stored array itself, or null for an unknown
		// id; GetAxisMaxes and GetAxisMins search the same way, so their results line up index by
		// index.
		for( int i=0; i<m_devices.size(); ++i )
		{
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
    		{
				return m_devices.elementAt(i).m_gamepadAxisIndices; 
    		}
		}
		return null;
	}

    //=========================================================================
    //=========================================================================

	public float[] GetAxisMaxes( int deviceId )
	{
		for( int i=0; i<m_devices.size(); ++i )
		{
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
    		{
				return m_devices.elementAt(i).m_gamepadAxisMaxVals; 
    		}
		}
		return null;
	}

    //=========================================================================
    //=========================================================================

	public float[] GetAxisMins( int deviceId )
	{
		for( int i=0; i<m_devices.size(); ++i )
		{
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
    		{
				return m_devices.elementAt(i).m_gamepadAxisMinVals; 
    		}
		}
		return null;
	}
	
    //=========================================================================
    //=========================================================================

	public boolean GetDeviceExists( int deviceId )
	{
		for( int i=0; i<m_devices.size(); ++i )
		{
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
    		{
				return true;
    		}
		}
		return false;
	}

    //=========================================================================
    //=========================================================================

	public int UpdateGamepadsAvailable()
	{
		if (m_bInterfaceAvailable==true)
		{
			// Refreshing first makes the count below reflect the devices connected now.
			updateBySource(InputDevice.SOURCE_JOYSTICK);
			
			// Counts entries not yet claimed, e.g. three connected devices with one assigned gives
			// 2.
			int numUnassignedDevices = 0;
	        for (int i = 0; i < m_devices.size(); ++i)
	        {
	        	if (!m_devices.elementAt(i).m_bInUse)
	    		{
	        		++numUnassignedDevices;
	    		}
	        }
	        
	        return numUnassignedDevices;
		}
		else
		{
			return 0;
		}
	}
    
    //=========================================================================
    //=========================================================================

	public String discoverJoystickInfo( RuInputGamepadDevice device, int source ) 
	{
		String results = "";
		
		List<MotionRange> ranges = device.m_device.getMotionRanges();

		results += "\tAxes:\n";
		
		int numValidAxes = 0;
		// An axis counts only when its range's source equals source exactly, whereas
		// updateBySource admits a device when any source bit overlaps.
		for( MotionRange r : ranges )
		{
			boolean bDeviceSupportsSource = false;
			if (r.getSource() == source)
			{
				bDeviceSupportsSource = true;
			}
			
			results += "\t\t" + MotionEvent.axisToString(r.getAxis());
			results += ", Src: " + r.getSource();
			results += ", Range: [" + r.getMin() + c3.d4(1285) + r.getMax() + "]";
			// Ranges from other sources are still listed in the log text, tagged as ignored.
			results += ( bDeviceSupportsSource ? "" : " - Ignored");
			results += "\n";
			
			if (bDeviceSupportsSource==true)
			{
				++numValidAxes; 
			}
		}

		results += "\tNum useful axes found " + numValidAxes + "\n";
		
		// Sized from the first pass so the second pass fills each slot once; e.g. ranges X and Y
		// from the joystick plus X from a touchpad give length 2, holding X then Y.
		device.m_gamepadAxisIndices = new int[numValidAxes];
		device.m_gamepadAxisMinVals = new float[numValidAxes];
		device.m_gamepadAxisMaxVals = new float[numValidAxes];

		int numAxesAssigned = 0;
		for( MotionRange r : ranges )
		{
			if (r.getSource() == source)
			{
				device.m_gamepadAxisIndices[numAxesAssigned] = r.getAxis();
				device.m_gamepadAxisMinVals[numAxesAssigned] = r.getMin();
				device.m_gamepadAxisMaxVals[numAxesAssigned] = r.getMax();

				numAxesAssigned++;
			}
		}
		
		return results;
	}
	
    //=========================================================================
    //=========================================================================

	public void updateBySource(int source)
	{
        // Clearing every flag first lets the final sweep find entries whose id no longer appears.
        for (int i = 0; i < m_devices.size(); ++i)
        {
        	m_devices.elementAt(i).m_bConnected = false;
        }
		
        // Get a list of the device ids
        int[] deviceIds = InputDevice.getDeviceIds();

        // Iterate over the devices
        deviceIdsLoop:
        for (int i = 0; i < deviceIds.length; i++)
        {
            InputDevice dev = InputDevice.getDevice(deviceIds[i]);

            // Get the device source(s) without the class bits and test if it is a joystick
            int sources = dev.getSources() & ~InputDevice.SOURCE_CLASS_MASK;
            // Masking off the class bits leaves only the specific source bits, which are then
            // tested against source by bitwise overlap.
            if ( sources != 0 )
            {
                // Is joystick?
                if ( (sources & source) != 0)
                {
                	// See if we already know about this one
                	
                	RuInputGamepadDevice foundDevice = null;
                	for (int d=0; d<m_devices.size() && foundDevice==null; ++d)
                	{
                		// Matching is by id alone; a known device keeps its in-use flag and axis
                		// arrays, and only its InputDevice reference is refreshed.
                		if (m_devices.elementAt(d).m_device.getId() == dev.getId())
                		{
                			foundDevice = m_devices.elementAt(d); 
                			foundDevice.m_device = dev;
                			foundDevice.m_bConnected = true;
                		}
                	}
                	
                	if (foundDevice==null)
                	{
	                	// New device that we didn't know about before!
	                	
	            		RuInputGamepadDevice device = new RuInputGamepadDevice();
	            		device.m_device = dev;
	            		device.m_bConnected = true;
	                	
	                	// Joystick found
	                	String results = "Found joystick (src: " + sources + ") : " + dev.getName() + ", ID: " + dev.getId() + "\n";
	                	// Besides returning log text, this call fills the new entry's axis arrays.
	                	results += discoverJoystickInfo(device, source);
	            		Log.d("RuInputGamepad", results );
	            		
                        // Devices with an axis from the requested source go to the front of the list
                        List<MotionRange> ranges = dev.getMotionRanges();
                        for( MotionRange r : ranges )
                        {
                            if ( r.getSource() == source )
                            {
                            	// Inserting at index 0 means that within one pass a later-found
                            	// device with matching axes ends up ahead of earlier ones; the
                            	// labeled continue skips the append below.
                            	m_devices.insertElementAt(device, 0);
                            	continue deviceIdsLoop;
                            }
                        }
                	
	                    m_devices.add(device);
                	}
                }
            }
        }
        
        for (int i=0; i<m_devices.size(); ++i)
        {
        	if (m_devices.elementAt(i).m_bConnected == false)
        	{
        		Log.d("RuInputGamepad", "Disconneced Device: " + m_devices.elementAt(i).m_device.getName() + "\n" );
        		// Decrementing i after the removal re-checks the element that shifted into this
        		// slot; e.g. with [A, B] both disconnected, A is removed, i returns to 0 and B is
        		// then found and removed.
        		m_devices.remove(i);
        		--i;
        	}
        }
	}
}
