/*
 * Turns the device table into DeviceInfo objects: each device line fills the memory map fields,
 * and block lines pile up in a list until the next device line or the end of the table, when
 * addBlocks hands them to the most recent device and empties the list.
 */
package com.st.flashtool.drivers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The supported devices, read from the device table devices.csv that ships beside this class.
 * A "device" line starts a device, each "block" line after it adds one of its flash blocks.
 */
public class FlasherTargets {

	public List<DeviceInfo> getDevicesList() {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		List<String[]> blocks = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				FlasherTargets.class.getResourceAsStream("devices.csv"), StandardCharsets.US_ASCII))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Spaces around commas are dropped; lines whose first field is neither device nor
				// block, blank lines included, are ignored. A device line needs at least nine
				// fields.
				String[] f = line.trim().split("\\s*,\\s*");
				if (f[0].equals("device")) {
					addBlocks(devices, blocks);
					DeviceInfo device = new DeviceInfo();
					device.name = f[1];
					device.flashStartAddress = f[2];
					device.flashEndAddress = f[3];
					device.flashSize = f[4];
					// A "-" in the mirrored start field means no mirror; the dash itself is still
					// stored as the start.
					device.flashMirroredPresent = !f[5].equals("-");
					device.flashMirroredStartAddress = f[5];
					device.flashMirroredEndAddress = f[6];
					device.RAMStartAddress = f[7];
					device.RAMSize = f[8];
					devices.add(device);
				} else if (f[0].equals("block")) {
					blocks.add(f);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Device table not readable: " + e.getMessage());
		}
		// The last device's blocks are attached here, since no later device line does it.
		addBlocks(devices, blocks);
		return devices;
	}

	private static void addBlocks(List<DeviceInfo> devices, List<String[]> blocks) {
		if (devices.isEmpty())
			return;
		DeviceInfo device = devices.get(devices.size() - 1);
		int n = blocks.size();
		device.flashNumBlocks = n;
		device.BlockName = new String[n];
		device.BlockStartAddress = new String[n];
		device.BlockEndAddress = new String[n];
		device.BlockMirroredMask = new String[n];
		for (int i = 0; i < n; i++) {
			device.BlockName[i] = blocks.get(i)[1];
			device.BlockStartAddress[i] = blocks.get(i)[2];
			device.BlockEndAddress[i] = blocks.get(i)[3];
			device.BlockMirroredMask[i] = blocks.get(i)[4];
		}
		blocks.clear();
	}
}
