/*
 * Builds the ranges to read first, asks for the output file second, and talks to the target only
 * after both, so Cancel in either dialog leaves the target untouched. Each range is a TreeMap
 * entry from start address to a buffer of its size, so runs are read and written in address order.
 */
package com.st.flashtool.commands;

import java.util.TreeMap;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.drivers.SRecordFile;
import com.st.flashtool.ui.views.DeviceView;
import com.st.flashtool.ui.views.DumpOptionsDialog;

/**
 * Reads the checked blocks, or an address range, from the target into an S-record file.
 */
public class DumpCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		DumpOptionsDialog options = new DumpOptionsDialog(view.getSite().getShell());
		if (options.open() != Window.OK)
			return;
		TreeMap<Long, byte[]> dump = new TreeMap<Long, byte[]>();
		if (options.dumpByBlock) {
			for (int b : checkedBlocks(view))
				dump.put((long) view.getFlashBlockStartAddress(b), new byte[blockSize(view, b)]);
			if (dump.isEmpty())
				return;
		} else {
			// toUnsignedLong keeps a start at or above 0x80000000 positive as a key; for
			// 0x80000000 to 0x8000000F the int difference is 15, so the buffer holds 16 bytes.
			dump.put(Integer.toUnsignedLong(options.getStartAddress()), new byte[options.getEndAddress() - options.getStartAddress() + 1]);
		}
		String path = chooseFile(view, SWT.SAVE);
		if (path == null)
			return;
		for (long address : dump.keySet())
			dump.put(address, FlasherLink.read(address, dump.get(address).length));
		SRecordFile.write(path, dump);
		for (long address : dump.keySet())
			view.PrintSPC5FlasherConsole(String.format("Dumped 0x%08X-0x%08X into %s", address,
					address + dump.get(address).length - 1, path));
	}
}
