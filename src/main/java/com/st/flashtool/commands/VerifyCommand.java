/*
 * Compares by block, using each checked block's loaded image range, or by file, using each run of
 * a chosen S-record file at its own address. The first mismatch is printed and ends the command;
 * "Verify passed" is printed only when no compare found one.
 */
package com.st.flashtool.commands;

import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

import com.st.flashtool.drivers.SRecordFile;
import com.st.flashtool.ui.views.DeviceView;
import com.st.flashtool.ui.views.VerifyOptionsDialog;

/**
 * Compares the target with the image data of the checked blocks, or with an S-record file chosen
 * now.
 */
public class VerifyCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		VerifyOptionsDialog options = new VerifyOptionsDialog(view.getSite().getShell());
		if (options.open() != Window.OK)
			return;
		if (options.verifyByBlock) {
			if (!view.GetImageLoadedFlag()) {
				view.PrintSPC5FlasherConsole("No image loaded");
				return;
			}
			for (int b : checkedBlocks(view)) {
				// Blocks the image never reached are passed over silently, unlike in
				// ProgramCommand.
				if (hasImage(view, b) && failed(view, compare(view.GetImageStartAddress(b), imageData(view, b))))
					return;
			}
		} else {
			String path = chooseFile(view, SWT.OPEN);
			if (path == null)
				return;
			for (Map.Entry<Long, byte[]> run : SRecordFile.read(path).entrySet()) {
				if (failed(view, compare(run.getKey(), run.getValue())))
					return;
			}
		}
		view.PrintSPC5FlasherConsole("Verify passed");
	}

	private static boolean failed(DeviceView view, String difference) {
		if (difference != null)
			view.PrintSPC5FlasherConsole("Verify failed at " + difference);
		return difference != null;
	}
}
