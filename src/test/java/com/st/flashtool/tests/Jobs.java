/*
 * Drives the running program from inside its class loader: FlashProgrammerIT hands apply a job
 * name, apply calls the matching method, and the method works the device view's widgets through
 * their field names, then checks widget state, target memory read through FlasherLink, and console
 * text. Widget work goes through ui, which runs on the display thread; commands that open a modal
 * dialog are started with asyncExec so this thread can find and answer the dialog. Jobs share the
 * view, console and target, so several put the device or connection back as they found them.
 */
package com.st.flashtool.tests;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

import com.st.flashtool.commands.DumpCommand;
import com.st.flashtool.commands.LoadImageCommand;
import com.st.flashtool.commands.VerifyCommand;
import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.drivers.SRecordFile;
import com.st.flashtool.ui.views.DeviceView;
import com.st.flashtool.ui.views.DumpOptionsDialog;
import com.st.flashtool.ui.views.ProgramOptionsDialog;
import com.st.flashtool.ui.views.VerifyOptionsDialog;

/**
 * Runs inside the started program, loaded from a fragment of its bundle: each method is one job,
 * worked on the real device view on the display thread. apply answers "ok" or what went wrong.
 */
public class Jobs implements Function<String, String> {

	/**
	 * Set as system properties by FlashProgrammerIT before the framework starts.
	 */
	static final String PORT = System.getProperty("flasher.port"), SILENT = System.getProperty("flasher.silent");
	/**
	 * ConnectCommand strips the 0x prefix, leaving the 16 hex digits it requires.
	 */
	static final String PASSWORD = "0xFEEDFACECAFEBEEF";
	/**
	 * Four bytes at 0x8000, two at 0xC010 and one at 0x900000, between a header and an end record.
	 */
	static final String IMAGE = "S0060000696D67BC\nS1078000010203046E\nS20600C010AABBC4\nS306009000005514\nS9030000FC\n";
	/**
	 * Console offset after the last matched text; expect searches only beyond it and moves it past
	 * each match, so expected lines must appear in the order given.
	 */
	private int mark;

	/**
	 * Starting mark at the current console end keeps text from earlier jobs from satisfying
	 * expect. The name must be a no-argument method declared here; a failure comes back as the
	 * stack trace of its cause, the InvocationTargetException wrapper removed. Before the
	 * workbench runs a message is answered, which the caller keeps polling past.
	 */
	public String apply(String job) {
		if (!PlatformUI.isWorkbenchRunning())
			return "the workbench is not running yet";
		try {
			mark = console().length();
			getClass().getDeclaredMethod(job).invoke(this);
			return "ok";
		} catch (Throwable e) {
			StringWriter trace = new StringWriter();
			(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(new PrintWriter(trace));
			return trace.toString();
		}
	}

	void ready() throws Exception {
		check(ui(() -> view() != null), "the device view is open");
	}

	/**
	 * Picking a device through select fires the combo's Selection listener, which the checks rely
	 * on to refill the fields and block table; the job ends on the device the connect job expects.
	 */
	void configuration() throws Exception {
		ui(() -> {
			Combo devices = field("deviceList");
			Text mirroredStart = field("textFlashMirroredStartAddress");
			Table table = field("FlashBlockTable");
			select(devices, "SPC563M64");
			check(text("textFlashStartAddress").equals("00000000") && text("textFlashEndAddress").equals("0017FFFF"), "flash range");
			check(mirroredStart.getVisible() && mirroredStart.getText().equals("08000000") && text("textFlashMirroredEndAddress").equals("0817FFFF"), "mirrored range");
			// Row 8 is the ninth block; column 1 holds its name and column 2 its start address,
			// shown without a 0x prefix.
			check(table.getItemCount() == 16 && table.getItem(8).getText(1).equals("H0") && table.getItem(8).getText(2).equals("00080000"), "block rows");
			check(enabled("checkAutoBaudrate", "checkFastComms", "checkKLine", "checkASCCAN", "checkTxAlternateFunction"), "all options on an SPC56");
			select(devices, "SPC584B70");
			check(!mirroredStart.getVisible() && mirroredStart.getText().equals("N.A."), "no mirrored range");
			check(table.getItemCount() == 8 && table.getItem(0).getText(2).equals("00FC0000"), "SPC58 rows");
			check(enabled("checkFastComms", "checkASCCAN") && !enabled("checkAutoBaudrate") && !enabled("checkKLine") && !enabled("checkTxAlternateFunction"), "SPC58 options");
			select(devices, "SPC560B50");
			return null;
		});
	}

	void interfaces() throws Exception {
		// The port comes from flasher.port; the items are read after refreshInterfaces has sent
		// the list a mouse-down.
		check(Arrays.asList(ui(() -> refreshInterfaces().getItems())).contains(PORT), "the list shows " + PORT);
	}

	/**
	 * Three header clicks trace the cycle: one checked row of many clears all, none checks all,
	 * all clears all.
	 */
	void selectAll() throws Exception {
		ui(() -> {
			Table table = field("FlashBlockTable");
			TableColumn header = field("tc0");
			table.getItem(2).setChecked(true);
			header.notifyListeners(SWT.Selection, new Event());
			check(checked(table) == 0, "a header click clears a mixed selection");
			header.notifyListeners(SWT.Selection, new Event());
			check(checked(table) == table.getItemCount(), "a header click checks all");
			header.notifyListeners(SWT.Selection, new Event());
			check(checked(table) == 0, "a header click clears all");
			return null;
		});
	}

	/**
	 * Hiding and showing the view must not add a second console of that name, and the printed line
	 * must carry a bracketed timestamp before "]: ".
	 */
	void reopenedConsole() throws Exception {
		ui(() -> {
			IWorkbenchPage page = view().getSite().getPage();
			page.hideView(view());
			page.showView(DeviceView.ID);
			view().PrintSPC5FlasherConsole("reopened");
			return null;
		});
		expect("]: reopened");
		check(console().matches("(?s).*\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\]: reopened.*"), "the line is timestamped");
		long consoles = Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.filter(c -> c.getName().equals("SPC5 Flash Tool")).count();
		check(consoles == 1, "one console, found " + consoles);
	}

	/**
	 * With the device the configuration job leaves, connect must report 9600 baud. Changing the
	 * device while connected asks a question: No keeps device and session, Yes disconnects and
	 * takes the device with 8 blocks, which is undone at the end for later jobs.
	 */
	void connect() throws Exception {
		connectTo(PORT, PASSWORD);
		expect("Connected to SPC560B50 on " + PORT + " at 9600 baud");
		check(ui(() -> view().isConnected && enabled("buttonErase", "buttonDisconnect") && !enabled("deviceList", "buttonConnect")), "connected and locked");
		press("buttonDisconnect");
		expect("Disconnected from SPC560B50");
		check(ui(() -> !view().isConnected && enabled("deviceList", "buttonConnect") && !enabled("buttonErase")), "disconnected and unlocked");
		connectTo(PORT, PASSWORD);
		changeDevice("&No");
		check(ui(() -> view().isConnected && view().getTargetDevice().equals("SPC560B50")), "No keeps the device and the session");
		changeDevice("&Yes");
		expect("Disconnected from SPC560B50");
		check(ui(() -> !view().isConnected && view().getTargetDevice().equals("SPC584B70") && view().getFlashBlockNumber() == 8), "Yes disconnects and takes the device");
		ui(() -> {
			select(field("deviceList"), "SPC560B50");
			return null;
		});
	}

	/**
	 * A wrong password is refused with NACK, a short one is rejected before any port opens, and
	 * the silent port sends no byte within the 3 s read time-out. ConnectCommand throws before
	 * setting isConnected, so the view stays disconnected.
	 */
	void connectErrors() throws Exception {
		connectTo(PORT, "0x0123456789ABCDEF");
		expect("Connect failed: the target refused the password");
		connectTo(PORT, "0xFEED");
		expect("Connect failed: the password must be 16 hex digits");
		connectTo(SILENT, PASSWORD);
		expect("Connect failed: no answer from the target");
		check(ui(() -> !view().isConnected && enabled("buttonConnect")), "still disconnected");
	}

	void loadAndProgram() throws Exception {
		load(IMAGE);
		// 0x8000 is offset 0 of block 1, so offset 3 holds 4; 0xC010 lies 0x10 into block 2;
		// 0x900000 is in no block, hence "1 bytes outside every block".
		check(ui(() -> view().GetFlashBlockData(1, 3) == 4 && view().GetFlashBlockData(2, 0x10) == 0xAA
				&& view().GetImageStartAddress(1) == 0x8000 && view().GetImageEndAddress(1) == 0x8003
				&& checkedRows().equals(List.of(1, 2)) && enabled("buttonProgram")), "image in blocks 1 and 2");
		expect("1 bytes outside every block");
		ui(() -> {
			// Block 3 is checked by hand though the image has no data there, to reach the
			// pass-over message.
			view().SelectFlashBlock(3, true);
			return text("textImageFileName");
		});
		connectTo(PORT, PASSWORD);
		program(true, true);
		expect("Block 2 (0x0000C000-0x0000FFFF): verify passed");
		expect("Block 3 (0x00010000-0x00017FFF) holds no image data: passed over");
		check(ui(() -> Arrays.equals(FlasherLink.read(0x8000, 4), new byte[] { 1, 2, 3, 4 })
				&& Arrays.equals(FlasherLink.read(0xC010, 2), new byte[] { (byte) 0xAA, (byte) 0xBB })), "target memory");
		// Written over 0x01 without an erase, 0xF0 is ANDed to 0x00 on the target, which the
		// verify step reports.
		load("S1078000F0F0F0F0B8\n");
		program(false, true);
		expect("verify failed at 0x00008000: expected 0xF0, read 0x00");
		String loaded = ui(() -> text("textImageFileName"));
		// The second line is the bad-checksum line of SRecordFileTest. The command is an anonymous
		// subclass, whose simple name is empty, so the console line starts with " failed:" and
		// only that part is expected; load parses before changing the view, so the file name keeps
		// its value.
		load("S1078000010203046E\nS20600C010AABBC5\n");
		expect("failed: line 2 of ");
		check(ui(() -> text("textImageFileName")).equals(loaded), "a bad file loads nothing");
		press("buttonDisconnect");
	}

	/**
	 * Blank check reports the first byte that is not 0xFF, here the programmed 0x12 at 0x10004;
	 * after an erase the block is blank, and with no block checked the erase only prints a notice.
	 */
	void eraseAndBlankCheck() throws Exception {
		connectTo(PORT, PASSWORD);
		ui(() -> {
			FlasherLink.program(0x10004, new byte[] { 0x12 });
			view().DeselectAllBlocks();
			view().SelectFlashBlock(3, true);
			// press calls ui again from the display thread, where SWT runs a syncExec at once, so
			// this nesting does not block.
			press("buttonBlankCheck");
			return null;
		});
		expect("Block 3 (0x00010000-0x00017FFF) is not blank at 0x00010004: expected 0xFF, read 0x12");
		press("buttonErase");
		expect("Block 3 (0x00010000-0x00017FFF) erased");
		press("buttonBlankCheck");
		expect("Block 3 (0x00010000-0x00017FFF) is blank");
		ui(() -> {
			view().DeselectAllBlocks();
			press("buttonErase");
			return null;
		});
		expect("No block checked");
		press("buttonDisconnect");
	}

	/**
	 * The S2 record puts 11 22 33 44 at 0x18000, programmed after erasing the 0x8000 bytes from
	 * there. Programming 0x03 over 0x33 ANDs to 0x03, so both verify modes report 0x18002 with
	 * expected 0x33 and read 0x03.
	 */
	void verify() throws Exception {
		connectTo(PORT, PASSWORD);
		File image = file("S20801800011223344CC\n");
		ui(() -> {
			FlasherLink.erase(0x18000, 0x8000);
			FlasherLink.program(0x18000, new byte[] { 0x11, 0x22, 0x33, 0x44 });
			LoadImageCommand.load(view(), image.getPath());
			return null;
		});
		verifyBy("Verify marked blocks with the selected image file", image);
		expect("Verify passed");
		ui(() -> {
			FlasherLink.program(0x18002, new byte[] { 0x03 });
			return null;
		});
		verifyBy("Verify marked blocks with the selected image file", image);
		expect("Verify failed at 0x00018002: expected 0x33, read 0x03");
		verifyBy("Verify by address specifying an image file", image);
		expect("Verify failed at 0x00018002: expected 0x33, read 0x03");
		press("buttonDisconnect");
	}

	/**
	 * Dumps 0x18000 to 0x1800F and compares the 16 bytes with a direct read, then block 1 as
	 * 0x4000 bytes from 0x8000, then a range at 0x80000000, which must stay a positive key. A
	 * nine-digit start and an end below the start are refused; the dialog stays open and is
	 * cancelled by hand.
	 */
	void dump() throws Exception {
		connectTo(PORT, PASSWORD);
		File out = File.createTempFile("dump", ".s19");
		dumpBy("Dump by address", out, "0x18000", "1800F");
		Map<Long, byte[]> dump = SRecordFile.read(out.getPath());
		check(dump.keySet().equals(java.util.Set.of(0x18000L)) && Arrays.equals(dump.get(0x18000L), ui(() -> FlasherLink.read(0x18000, 16))), "dump by address");
		ui(() -> {
			view().DeselectAllBlocks();
			view().SelectFlashBlock(1, true);
			return null;
		});
		dumpBy("Dump by block", out, "", "");
		dump = SRecordFile.read(out.getPath());
		check(dump.keySet().equals(java.util.Set.of(0x8000L)) && Arrays.equals(dump.get(0x8000L), ui(() -> FlasherLink.read(0x8000, 0x4000))), "dump by block");
		dumpBy("Dump by address", out, "80000000", "8000000F");
		dump = SRecordFile.read(out.getPath());
		check(dump.keySet().equals(java.util.Set.of(0x80000000L)) && dump.get(0x80000000L).length == 16, "dump above 0x7FFFFFFF");
		Shell nineDigits = dumpBy("Dump by address", out, "100000000", "100000010");
		check(ui(() -> ((TitleAreaDialog) nineDigits.getData()).getMessage().equals("Please, insert a correct flash dump start address.")), "nine digits refused");
		ui(() -> {
			press(nineDigits, "Cancel");
			return null;
		});
		Shell dialog = dumpBy("Dump by address", out, "2000", "1000");
		check(ui(() -> !dialog.isDisposed() && ((TitleAreaDialog) dialog.getData()).getMessage().startsWith("End address is less")), "end below start refused");
		ui(() -> {
			press(dialog, "Cancel");
			press("buttonDisconnect");
			return null;
		});
	}

	// Helpers: each works the view on the display thread.

	static <T> T ui(Callable<T> job) {
		// Slot 0 carries the result and slot 1 anything thrown, since the lambda cannot assign
		// locals. Errors, such as the AssertionError of check, are rethrown unchanged so the job's
		// trace names them; other throwables are wrapped.
		Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result[0] = job.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Error)
			throw (Error) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * The same lookup FlasherCommand.execute uses: the view on the active page of the first
	 * window, or null when it is not open.
	 */
	static DeviceView view() {
		return (DeviceView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().findView(DeviceView.ID);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(String name) {
		try {
			java.lang.reflect.Field field = DeviceView.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(view());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(String name) {
		return ((Text) field(name)).getText();
	}

	/**
	 * True only when every named control is enabled, so a negated call with two names holds when
	 * either one is disabled.
	 */
	static boolean enabled(String... names) {
		for (String name : names)
			if (!((Control) field(name)).getEnabled())
				return false;
		return true;
	}

	static void check(boolean condition, String what) {
		if (!condition)
			throw new AssertionError(what);
	}

	/**
	 * Combo.select sends no Selection event, so the listener is notified by hand.
	 */
	static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static int checked(Table table) {
		return (int) Arrays.stream(table.getItems()).filter(TableItem::getChecked).count();
	}

	static List<Integer> checkedRows() {
		Table table = field("FlashBlockTable");
		return java.util.stream.IntStream.range(0, table.getItemCount()).filter(i -> table.getItem(i).getChecked()).boxed().toList();
	}

	/**
	 * Sends the list a mouse-down event and returns it; the view's handling of that event decides
	 * the items.
	 */
	static Combo refreshInterfaces() {
		Combo list = field("interfaceList");
		list.notifyListeners(SWT.MouseDown, new Event());
		return list;
	}

	static void press(String button) {
		ui(() -> {
			((Widget) field(button)).notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/**
	 * Sends Selection to the first button in the tree with that text; when none matches, nothing
	 * happens.
	 */
	static void press(Composite parent, String text) {
		for (Button button : find(parent, Button.class, new ArrayList<Button>()))
			if (button.getText().equals(text)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
	}

	/**
	 * setSelection fires no event, so every radio is set by hand, only the named one on, before
	 * the named one is sent Selection.
	 */
	static void choose(Composite parent, String radio) {
		for (Button button : find(parent, Button.class, new ArrayList<Button>()))
			if ((button.getStyle() & SWT.RADIO) != 0)
				button.setSelection(button.getText().equals(radio));
		press(parent, radio);
	}

	/** Picks another device while connected, as AllEnabled allows, and answers the question. */
	static void changeDevice(String answer) throws Exception {
		// AllEnabled unlocks the device list while connected; the selection runs asynchronously
		// because it opens a modal question, which dialog waits for. The trailing empty ui call is
		// one more round trip to the display thread before the caller checks.
		Shell question = dialog(() -> {
			view().AllEnabled();
			select(field("deviceList"), "SPC584B70");
		}, MessageDialog.class);
		ui(() -> {
			press(question, answer);
			return null;
		});
		ui(() -> null);
	}

	static void connectTo(String port, String password) throws Exception {
		// All steps run in one display-thread call, so port and password are set before the
		// Connect handler reads them.
		ui(() -> {
			Combo list = refreshInterfaces();
			list.select(list.indexOf(port));
			((Text) field("textPassword")).setText(password);
			press("buttonConnect");
			return null;
		});
	}

	static MessageConsole messageConsole() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console.getName().equals("SPC5 Flash Tool"))
				return (MessageConsole) console;
		// Null until the first line is printed creates the console; console then answers empty
		// text.
		return null;
	}

	static String console() throws Exception {
		return ui(() -> messageConsole() == null ? "" : messageConsole().getDocument().get());
	}

	/** Waits for text on the console after the last text expected. */
	void expect(String text) throws Exception {
		// Polls up to 20 s (200 × 100 ms) for the text after mark; on failure the message shows
		// everything printed since mark.
		for (int i = 0; i < 200 && console().indexOf(text, mark) < 0; i++)
			Thread.sleep(100);
		check(console().indexOf(text, mark) >= 0, "console shows \"" + text + "\" in:\n" + console().substring(mark));
		mark = console().indexOf(text, mark) + text.length();
	}

	static File file(String records) throws Exception {
		File file = File.createTempFile("image", ".s19");
		Files.writeString(file.toPath(), records);
		return file;
	}

	static void load(String records) throws Exception {
		File image = file(records);
		// The subclass returns the file instead of opening a file dialog; execute ignores its
		// event, so null is passed.
		ui(() -> new LoadImageCommand() {
			protected String chooseFile(DeviceView view, int style) {
				return image.getPath();
			}
		}.execute(null));
	}

	/** Presses Program and answers the program options dialog. */
	void program(boolean eraseBefore, boolean verifyAfter) throws Exception {
		// Press runs asynchronously because the command waits on its options dialog, an AWT
		// window; this thread polls up to 10 s for a visible one and answers it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> press("buttonProgram"));
		java.awt.Window dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			dialog = Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof ProgramOptionsDialog && w.isVisible()).findFirst().orElse(null);
		}
		check(dialog != null, "the program options dialog opens");
		answer(dialog, eraseBefore, verifyAfter);
		ui(() -> null);
	}

	/**
	 * Walks the AWT tree: checkboxes labelled from "Erase" take eraseBefore, every other checkbox
	 * verifyAfter, and the Ok button is clicked on the AWT event thread through invokeLater.
	 */
	static void answer(Container parent, boolean eraseBefore, boolean verifyAfter) {
		for (Component c : parent.getComponents()) {
			if (c instanceof Checkbox)
				((Checkbox) c).setState(((Checkbox) c).getLabel().startsWith("Erase") ? eraseBefore : verifyAfter);
			else if (c instanceof java.awt.Button && ((java.awt.Button) c).getLabel().equals("Ok"))
				EventQueue.invokeLater(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "Ok")));
			else if (c instanceof Container)
				answer((Container) c, eraseBefore, verifyAfter);
		}
	}

	/** Opens a command's options dialog and waits for its shell. */
	static Shell dialog(Runnable command, Class<?> type) throws Exception {
		// The command runs asynchronously so the display thread can open its modal dialog; JFace
		// windows keep themselves as shell data, which is how the shell of the given type is found
		// within 10 s.
		PlatformUI.getWorkbench().getDisplay().asyncExec(command);
		for (int i = 0; i < 100; i++) {
			Shell shell = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells())
					.filter(s -> type.isInstance(s.getData())).findFirst().orElse(null));
			if (shell != null)
				return shell;
			Thread.sleep(100);
		}
		throw new AssertionError("the " + type.getSimpleName() + " opens");
	}

	void verifyBy(String mode, File image) throws Exception {
		// The file dialog is replaced by the given file; mode is the label of a radio button in
		// the options dialog.
		Shell shell = dialog(() -> new VerifyCommand() {
			protected String chooseFile(DeviceView view, int style) {
				return image.getPath();
			}
		}.execute(null), VerifyOptionsDialog.class);
		ui(() -> {
			choose(shell, mode);
			press(shell, "OK");
			return null;
		});
		ui(() -> null);
	}

	Shell dumpBy(String mode, File out, String start, String end) throws Exception {
		Shell shell = dialog(() -> new DumpCommand() {
			protected String chooseFile(DeviceView view, int style) {
				return out.getPath();
			}
		}.execute(null), DumpOptionsDialog.class);
		ui(() -> {
			choose(shell, mode);
			// The first two text fields in tree order are taken as start and end; the shell is
			// returned so a caller can see whether the dialog refused the input and stayed open.
			List<Text> fields = find(shell, Text.class, new ArrayList<Text>());
			fields.get(0).setText(start);
			fields.get(1).setText(end);
			press(shell, "OK");
			return null;
		});
		ui(() -> null);
		return shell;
	}

	/**
	 * Depth-first search; a matching composite is collected but its children are not searched.
	 */
	static <T> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Composite)
				find((Composite) child, type, found);
		}
		return found;
	}
}
