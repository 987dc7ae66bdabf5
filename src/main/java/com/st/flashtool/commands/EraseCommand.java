package com.st.flashtool.commands;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.ui.views.DeviceView;

/**
 * Erases the checked blocks.
 */
public class EraseCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		for (int b : checkedBlocks(view)) {
			FlasherLink.erase(view.getFlashBlockStartAddress(b),
					view.getFlashBlockEndAddress(b) - view.getFlashBlockStartAddress(b) + 1);
			view.PrintSPC5FlasherConsole(blockName(view, b) + " erased");
		}
	}
}
