/*
 * For each checked block with image data, optionally erases the whole block, writes only the image
 * range, then optionally reads that range back; blocks without data are reported and passed over.
 */
package com.st.flashtool.commands;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.ui.views.DeviceView;
import com.st.flashtool.ui.views.ProgramOptionsDialog;

/**
 * Writes the loaded image into the checked blocks, erasing them before and verifying them after as
 * the program options say.
 */
public class ProgramCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		if (!view.GetImageLoadedFlag()) {
			view.PrintSPC5FlasherConsole("No image loaded");
			return;
		}
		ProgramOptionsDialog options = new ProgramOptionsDialog();
		// DlgOK is read straight after construction; false ends the command before any block is
		// touched.
		if (!options.DlgOK)
			return;
		for (int b : checkedBlocks(view)) {
			if (!hasImage(view, b)) {
				view.PrintSPC5FlasherConsole(blockName(view, b) + " holds no image data: passed over");
				continue;
			}
			// Without this erase the target ANDs new bytes into old ones: 0x01 already at an
			// address and 0xF0 written give 0x00, which the verify step then reports.
			if (options.EraseBefore) {
				FlasherLink.erase(view.getFlashBlockStartAddress(b), blockSize(view, b));
				view.PrintSPC5FlasherConsole(blockName(view, b) + " erased");
			}
			byte[] data = imageData(view, b);
			FlasherLink.program(view.GetImageStartAddress(b), data);
			view.PrintSPC5FlasherConsole(String.format("%s: programmed 0x%08X-0x%08X", blockName(view, b),
					view.GetImageStartAddress(b), view.GetImageEndAddress(b)));
			if (options.VerifyAfter) {
				String difference = compare(view.GetImageStartAddress(b), data);
				view.PrintSPC5FlasherConsole(blockName(view, b)
						+ (difference == null ? ": verify passed" : ": verify failed at " + difference));
			}
		}
	}
}
