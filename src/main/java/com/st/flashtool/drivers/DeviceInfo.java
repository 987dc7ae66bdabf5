package com.st.flashtool.drivers;

/**
 * One SPC5 device of the device table: its flash and RAM memory map. Addresses and sizes are hex
 * strings with their "0x" prefix, as DeviceView expects them.
 */
public class DeviceInfo {
	public String name;
	public String flashStartAddress;
	public String flashEndAddress;
	public String flashSize;
	public boolean flashMirroredPresent;
	public String flashMirroredStartAddress;
	public String flashMirroredEndAddress;
	public String RAMStartAddress;
	public String RAMSize;
	public int nParametersUART;
	public int ParametersBaseAddressUART;
	public int nParametersCAN;
	public int ParametersBaseAddressCAN;
	public int flashNumBlocks;
	public String[] BlockName;
	public String[] BlockStartAddress;
	public String[] BlockEndAddress;
	public String[] BlockMirroredMask;
}
