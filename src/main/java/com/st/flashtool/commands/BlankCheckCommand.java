package com.st.flashtool.commands;

import java.util.Arrays;

import com.st.flashtool.ui.views.DeviceView;

/**
 * Tells for each checked block whether it is blank (all 0xFF), or its first address that is not.
 */
public class BlankCheckCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		for (int b : checkedBlocks(view)) {
			byte[] blank = new byte[blockSize(view, b)];
			Arrays.fill(blank, (byte) 0xFF);
			String difference = compare(view.getFlashBlockStartAddress(b), blank);
			view.PrintSPC5FlasherConsole(blockName(view, b) + (difference == null ? " is blank" : " is not blank at " + difference));
		}
	}
}
