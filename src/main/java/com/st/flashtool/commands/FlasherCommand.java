package com.st.flashtool.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.ui.views.DeviceView;

/**
 * The handlers of the device view's buttons: each finds the view, does its job through the
 * FlasherLink and writes its results, and any error, to the view's console.
 */
public abstract class FlasherCommand extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		DeviceView view = (DeviceView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.findView(DeviceView.ID);
		try {
			run(view);
		} catch (Exception e) {
			view.PrintSPC5FlasherConsole(getClass().getSimpleName().replace("Command", "") + " failed: " + e.getMessage());
		}
		return null;
	}

	protected abstract void run(DeviceView view) throws Exception;

	/**
	 * The path chosen in a file dialog of the given style (SWT.OPEN or SWT.SAVE), or null on Cancel.
	 */
	protected String chooseFile(DeviceView view, int style) {
		FileDialog dialog = new FileDialog(view.getSite().getShell(), style);
		dialog.setFilterExtensions(new String[] { "*.s19;*.srec;*.mot", "*.*" });
		return dialog.open();
	}

	/**
	 * The numbers of the checked blocks; when there is none, that is reported.
	 */
	protected static List<Integer> checkedBlocks(DeviceView view) {
		List<Integer> blocks = new ArrayList<Integer>();
		for (int b = 0; b < view.getFlashBlockNumber(); b++)
			if (view.getFlashBlockSelection(b))
				blocks.add(b);
		if (blocks.isEmpty())
			view.PrintSPC5FlasherConsole("No block checked");
		return blocks;
	}

	protected static String blockName(DeviceView view, int b) {
		return String.format("Block %d (0x%08X-0x%08X)", b, view.getFlashBlockStartAddress(b), view.getFlashBlockEndAddress(b));
	}

	protected static int blockSize(DeviceView view, int b) {
		return view.getFlashBlockEndAddress(b) - view.getFlashBlockStartAddress(b) + 1;
	}

	/**
	 * Whether the loaded image put data into block b; LoadImageCommand leaves an empty range
	 * (end below start) for the blocks it did not fill.
	 */
	protected static boolean hasImage(DeviceView view, int b) {
		return view.GetImageLoadedFlag() && view.GetImageEndAddress(b) >= view.GetImageStartAddress(b);
	}

	/**
	 * The image data of block b, from its image start to its image end address.
	 */
	protected static byte[] imageData(DeviceView view, int b) {
		int offset = view.GetImageStartAddress(b) - view.getFlashBlockStartAddress(b);
		byte[] data = new byte[view.GetImageEndAddress(b) - view.GetImageStartAddress(b) + 1];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) view.GetFlashBlockData(b, offset + i);
		return data;
	}

	/**
	 * Reads the target from address on and compares it with expected: null when they are the
	 * same, else the first address that differs, with the expected and the read value.
	 */
	protected static String compare(long address, byte[] expected) throws Exception {
		byte[] read = FlasherLink.read(address, expected.length);
		int i = Arrays.mismatch(read, expected);
		return i < 0 ? null
				: String.format("0x%08X: expected 0x%02X, read 0x%02X", address + i, expected[i] & 0xFF, read[i] & 0xFF);
	}
}
