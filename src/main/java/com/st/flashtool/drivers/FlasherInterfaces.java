package com.st.flashtool.drivers;

import com.fazecast.jSerialComm.SerialPort;

/**
 * The serial interfaces that a target can be connected through.
 */
public class FlasherInterfaces {

	/**
	 * The paths of the serial ports found now, such as /dev/ttyUSB0; empty when there is none.
	 */
	public static String[] getInterfacesArray() {
		SerialPort[] ports = SerialPort.getCommPorts();
		String[] names = new String[ports.length];
		for (int i = 0; i < ports.length; i++)
			names[i] = ports[i].getSystemPortPath();
		return names;
	}
}
