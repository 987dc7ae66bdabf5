/*
 * Erases the whole start-to-end range of each checked block in table order; a refused erase throws
 * and ends the loop, so later blocks stay as they were.
 */
package com.st.flashtool.commands;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.ui.views.DeviceView;

/**
 * Erases the checked blocks.
 */
public class EraseCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		for (int b : checkedBlocks(view)) {
			FlasherLink.erase(view.getFlashBlockStartAddress(b), blockSize(view, b));
			view.PrintSPC5FlasherConsole(blockName(view, b) + " erased");
		}
	}
}
