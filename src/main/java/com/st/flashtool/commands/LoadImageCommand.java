/*
 * Parses the file before touching the view, so a malformed file throws and leaves the previous
 * image, file name and checks in place. Every byte then goes into the block whose range holds it,
 * and each block records the lowest and highest address it received.
 */
package com.st.flashtool.commands;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;

import com.st.flashtool.drivers.SRecordFile;
import com.st.flashtool.ui.views.DeviceView;

/**
 * Loads an S-record image into the flash block buffers of the view and checks the blocks it fills.
 */
public class LoadImageCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		String path = chooseFile(view, SWT.OPEN);
		if (path != null)
			load(view, path);
	}

	public static void load(DeviceView view, String path) throws Exception {
		TreeMap<Long, byte[]> image = SRecordFile.read(path);
		int blocks = view.getFlashBlockNumber();
		long[] count = new long[blocks];
		long[] start = new long[blocks], end = new long[blocks];
		long outside = 0;
		view.InitFlashBlockMapArray();
		view.DeselectAllBlocks();
		for (int b = 0; b < blocks; b++) {
			start[b] = view.getFlashBlockStartAddress(b);
			end[b] = view.getFlashBlockEndAddress(b);
			// Start 0 with end -1 is the empty range that hasImage reads as no data; blocks the
			// image never reaches keep it.
			view.SetImageStartAddress(b, 0);
			view.SetImageEndAddress(b, -1);
		}
		for (Map.Entry<Long, byte[]> run : image.entrySet()) {
			for (int i = 0; i < run.getValue().length; i++) {
				long address = run.getKey() + i;
				int b = 0;
				while (b < blocks && (address < start[b] || address > end[b]))
					b++;
				if (b == blocks) {
					outside++;
					continue;
				}
				view.LoadFlashBlockData(b, (int) (address - start[b]), run.getValue()[i] & 0xFF);
				// The TreeMap yields runs in rising address order, so the first byte counted sets
				// the image start and the last one leaves the end. Example: four bytes at 0x8000
				// in a block starting there fill offsets 0 to 3, with start 0x8000 and end 0x8003.
				if (count[b]++ == 0)
					view.SetImageStartAddress(b, (int) address);
				view.SetImageEndAddress(b, (int) address);
			}
		}
		for (int b = 0; b < blocks; b++) {
			if (count[b] > 0) {
				view.SelectFlashBlock(b, true);
				view.PrintSPC5FlasherConsole(blockName(view, b) + ": " + count[b] + " bytes of the image");
			}
		}
		view.SetImageFileName(path);
		view.SetImageLoadedFlag(true);
		view.EnableProgramCommand(true);
		view.PrintSPC5FlasherConsole("Image " + path + " loaded, " + outside + " bytes outside every block");
	}
}
