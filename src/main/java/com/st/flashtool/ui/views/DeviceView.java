/*
 * Builds and drives an Eclipse view for configuring a flash-programming session and starting its
 * operations. createPartControl reads every device description from FlasherTargets once into
 * parallel per-device arrays indexed by deviceList position, then lays out two form sections with
 * absolute bounds. Two deviceList listeners, run in the order they are added, confirm a device
 * change while connected and then refresh the address fields, option checkboxes and flash-block
 * table from those arrays. The public getters and setters read or write the arrays at the current
 * combo selection, along with the widget state and the FlashBlockData buffer that
 * InitFlashBlockMapArray allocates. Each operation button only dispatches a command id through the
 * workbench handler service, and updateUI or AllEnabled switch widget enablement between the
 * connected and disconnected states.
 */
package com.st.flashtool.ui.views;

import com.st.flashtool.drivers.DeviceInfo;
import com.st.flashtool.drivers.FlasherInterfaces;
import com.st.flashtool.drivers.FlasherTargets;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * ViewPart whose widgets exist only after the workbench has called createPartControl; every method
 * that touches a widget or the console stream needs that call to have happened first.
 */
public class DeviceView extends ViewPart 
{
	public static final String ID = "com.st.flashtool.deviceview"; //$NON-NLS-1$
	private FormToolkit toolkit;
	private ScrolledForm form;
	private Combo interfaceList;
	private Combo deviceList;
	private Combo quartzList;
	private Text textPassword;
	private Button checkAutoBaudrate;
	private Button checkFastComms;
	private Button checkKLine;
	private Button checkASCCAN;
	private Button checkTxAlternateFunction;
	

	/**
	 * The per-device tables below share one index, the position of the device in deviceList, and
	 * are filled in list order by createPartControl. Address strings are stored as hex digits
	 * without their first two characters. A size of 70 caps both the device count and, in the
	 * two-dimensional tables, the block count per device; a target list longer than that throws
	 * ArrayIndexOutOfBoundsException while the view is built.
	 */
	private String[] RAMStartAddressArray = new String[70];
	private String[] RAMSizeArray = new String[70];
	private String[] FlashStartAddressArray = new String[70];
	private String[] FlashEndAddressArray = new String[70];
	/**
	 * Unlike the surrounding tables, these two hold int addresses and are indexed by flash block
	 * number rather than by device; only the SetImage and GetImage accessors touch them.
	 */
	private int[] FlashImageStartAddressArray = new int[70];
	private int[] FlashImageEndAddressArray = new int[70];
	private String[] FlashMirroredStartAddressArray = new String[70];
	private String[] FlashMirroredEndAddressArray = new String[70];
	private boolean[] FlashMirroredPresentArray = new boolean[70];
	private String[] FlashSizeArray = new String[70];
	private int[] FlashBlockNum = new int[70];
	private String[] OperationEndAddressArray = new String[70];
	private String[] OperationStartAddressArray = new String[70];
	/**
	 * Indexed [device][block]; only the first FlashBlockNum[device] entries of each row are
	 * filled.
	 */
	private String[][] FlashBlockName = new String[70][70];
	/**
	 * Per-device UART and CAN parameter counts and base addresses copied from DeviceInfo; read
	 * through the GetPlugin accessors at the current device selection.
	 */
	private int[] PluginNParametersUART = new int[70];
	private int[] PluginBaseAddressParametersUART = new int[70];
	private int[] PluginNParametersCAN = new int[70];
	private int[] PluginBaseAddressParametersCAN = new int[70];
	
	/**
	 * Block start and end addresses and mirrored masks, indexed [device][block], stored as hex
	 * digit strings and parsed by the getFlashBlock getters.
	 */
	private String[][] FlashBlockStartAddressArray = new String[70][70];
	private String[][] FlashBlockEndAddressArray = new String[70][70];
	private String[][] FlashBlockMirroredMaskArray = new String[70][70];


	/**
	 * One int array per flash block of the selected device, one entry per byte address; it is null
	 * until InitFlashBlockMapArray runs and is sized for the device that was selected at that
	 * moment.
	 */
	public int[][] FlashBlockData;
	
	private Text textFlashStartAddress;
	private Text textFlashEndAddress;
	private Text textFlashMirroredStartAddress;
	private Text textFlashMirroredEndAddress;
	
	/**
	 * Upper bound for channel counts accepted by setInterfaceChannel and the length of
	 * InterfaceChList.
	 */
	private int MaxInterfaceChannel = 20;
	/**
	 * Starts at 0, so setInterfaceChList copies nothing until setInterfaceChannel has stored a
	 * count.
	 */
	private int NInterfaceChannels;
	
	
	/**
	 * Console handles set up by createPartControl; output is the stream that
	 * PrintSPC5FlasherConsole writes to.
	 */
	private ConsolePlugin plugin;
	private IConsoleManager consoleManager;
	private IConsole[] existing;
	private MessageConsole console;
	private MessageConsoleStream output;	
	
	

	/**
	 * Parallel lookup tables: the quartz value at index i selects entry i of each baud-rate array,
	 * so all four must keep the same length and order.
	 */
	private String quartzValue[] = {
			"8", "12", "16", "20", "40"
	};
	private String canBaudrate[] = {
			"200", "300", "400", "500", "1000"
	};
	private String uartSPC56Baudrate[] = {
			"9600", "14400", "19200", "24000", "48000"
	};
	/**
	 * Every entry is the same, so getUartSPC57Baudrate returns this value whatever quartz value
	 * matches.
	 */
	private String uartSPC57Baudrate[] = {
			"250000", "250000", "250000", "250000", "250000"
	};

	/**
	 * Filled by setInterfaceChList up to NInterfaceChannels entries.
	 */
	private String [] InterfaceChList = new String[MaxInterfaceChannel];
	private Table FlashBlockTable;
	/**
	 * First, image-only column of the block table; its header image shows the select-all state and
	 * clicking it toggles every block.
	 */
	private TableColumn tc0;

	/**
	 * Cleared by the device-change listener so that an image loaded for one device is not treated
	 * as loaded for another.
	 */
	public boolean ImageLoaded = false;

	/**
	 * Writes one line to the view's console prefixed by the local time, formatted as a bracketed
	 * year/month/day hours:minutes:seconds stamp followed by a colon and a space.
	 */
	public void PrintSPC5FlasherConsole(String stringMessage)
	{
		DateFormat dateFormat = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]: ");
		Date date = new Date();
		String s = dateFormat.format(date);
		s = s + stringMessage;
		// output is created in createPartControl; calling this earlier would dereference null.
		output.println(s);
	}
	
	
	/**
	 * Clears the check state and highlight of every block row and resets the header image to the
	 * unchecked icon; on an empty table the loop body never runs, so the header image keeps its
	 * current icon.
	 */
	public void DeselectAllBlocks()
	{
		int m;
		for (m = 0; m < FlashBlockTable.getItemCount(); m++)
		{
		  FlashBlockTable.getItems()[m].setChecked(false);	
		  tc0.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/unchecked.jpg")); 
		  FlashBlockTable.deselectAll();
		 }
	}
	
	public void SetImageLoadedFlag(boolean bVal)
	{
		this.ImageLoaded = bVal;
	}
	
	public boolean GetImageLoadedFlag()
	{
		return this.ImageLoaded;
	}
	
	/**
	 * These four getters index by the current device selection; a combo with no selection returns
	 * -1 and the array access throws.
	 */
	public int GetPluginNParametersUART()
	{
		return PluginNParametersUART[this.deviceList.getSelectionIndex()];
	}
	
	public int GetPluginBaseAddressParametersUART()
	{
		return PluginBaseAddressParametersUART[this.deviceList.getSelectionIndex()];
	}
	
	public int GetPluginNParametersCAN()
	{
		return PluginNParametersCAN[this.deviceList.getSelectionIndex()];
	}
	
	public int GetPluginBaseAddressParametersCAN()
	{
		return PluginBaseAddressParametersCAN[this.deviceList.getSelectionIndex()];
	}
	
	/**
	 * The only shown path that enables Program: updateUI and AllEnabled both turn it off, so
	 * callers re-enable it here once an image is ready.
	 */
	public void EnableProgramCommand(boolean bVal)
	{
		this.buttonProgram.setEnabled(bVal);
	}
	
	/**
	 * textImageFileName is read-only to the user; this is how the loaded image name reaches the
	 * view.
	 */
	public void SetImageFileName(String strImageFileName)
	{
		this.textImageFileName.setText(strImageFileName);
	}
	
	
	/**
	 * Allocates one buffer per flash block of the currently selected device and fills it with
	 * 0xFF, so bytes that LoadFlashBlockData never writes keep that value. It must be called again
	 * after a device change, because the buffer count and sizes follow the selection at call time.
	 */
	public void InitFlashBlockMapArray()
	{
		int DvIndex;
		int i, j, FlashBlockSize = 0;
		int FlashBlock = FlashBlockNum[deviceList.getSelectionIndex()];
		FlashBlockData = new int[FlashBlock][];
		DvIndex = this.deviceList.getSelectionIndex();
		
		for (i = 0; i < FlashBlockNum[DvIndex]; i++)
		{
			// The block size counts both ends, so start 00800000 and end 00803FFF give 0x4000, or
			// 16384 entries. Each string is parsed as hex, so a value above 7FFFFFFF throws
			// NumberFormatException.
			FlashBlockSize = Integer.parseInt(FlashBlockEndAddressArray[DvIndex][i], 16) - Integer.parseInt(FlashBlockStartAddressArray[DvIndex][i], 16) + 1;
			FlashBlockData[i] = new int[FlashBlockSize]; 
			for(j = 0; j < FlashBlockSize; j++)
			{
				FlashBlockData[i][j] = 0xFF;	
			}
		}
	}
	
	/**
	 * nBlock is an index into the 70-entry image address arrays, not a device index.
	 */
	public void SetImageStartAddress(int nBlock, int data)
	{
		this.FlashImageStartAddressArray[nBlock] = data;
	}

	public void SetImageEndAddress(int nBlock, int data)
	{
		this.FlashImageEndAddressArray[nBlock] = data;
	}
	
	public int GetImageStartAddress(int nBlock)
	{
		return this.FlashImageStartAddressArray[nBlock];
	}
	
	public int GetImageEndAddress(int nBlock)
	{
		return this.FlashImageEndAddressArray[nBlock];
	}
	
	/**
	 * Stores one byte value at offset byteCount from the block start; both indexes must lie inside
	 * the buffers that InitFlashBlockMapArray allocated, or the call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void LoadFlashBlockData (int nBlock, int byteCount, int data)
	{
		this.FlashBlockData[nBlock][byteCount] = data;
	}
	
	public int GetFlashBlockData(int nBlock, int byteCount)
	{
		return this.FlashBlockData[nBlock][byteCount];
	}
	
	/**
	 * These getters return the visible combo or text contents as strings; the quartz text is what
	 * the baud-rate lookups below expect.
	 */
	public String getInterface()
	{
		return this.interfaceList.getText();
	}

	public String getTargetDevice()
	{
		return this.deviceList.getText();
	}

	public String getPassword()
	{
		return this.textPassword.getText();
	}

	public String getExternalQuartz()
	{
		return this.quartzList.getText();
	}
	
	/**
	 * Returns the position in the interface combo, which the MouseDown refresh resets to 0.
	 */
	public int getInterfaceChannel()
	{
		return this.interfaceList.getSelectionIndex();
	}
	
	/**
	 * Counts of MaxInterfaceChannel or more are ignored and the previous count is kept; for
	 * example 25 leaves NInterfaceChannels unchanged.
	 */
	public void setInterfaceChannel(int count)
	{
		if (count < MaxInterfaceChannel)
		{
			NInterfaceChannels = count;
		}
	}
	
	/**
	 * Copies the first NInterfaceChannels entries. channelList must have at least that many, or the
	 * copy throws ArrayIndexOutOfBoundsException.
	 */
	public void setInterfaceChList(String[] channelList)
	{
		int i;
		for(i = 0; i < NInterfaceChannels; i++)
		{
			InterfaceChList[i] = channelList[i];
		}
	}
	
	/**
	 * The address getters parse the stored hex digit strings at the current device selection; a
	 * string such as 00800000 becomes 0x00800000.
	 */
	public int getRAMStartAddress()
	{
		return  Integer.parseInt(RAMStartAddressArray[this.deviceList.getSelectionIndex()], 16);
	}
	
	public int getRAMSize()
	{
		  return Integer.parseInt(RAMSizeArray[this.deviceList.getSelectionIndex()], 16);
	}
	
	public int getFlashStartAddress()
	{
		return Integer.parseInt(FlashStartAddressArray[this.deviceList.getSelectionIndex()], 16);
	}
	
	public int getFlashEndAddress()
	{
		return Integer.parseInt(FlashEndAddressArray[this.deviceList.getSelectionIndex()], 16);
	}
	
	/**
	 * Returns 0 when the device has no mirrored range, so the "N.A." placeholder stored for such
	 * devices is never parsed.
	 */
	public int getFlashMirroredStartAddress()
	{
		if (FlashMirroredPresentArray[this.deviceList.getSelectionIndex()])
			return Integer.parseInt(FlashMirroredStartAddressArray[this.deviceList.getSelectionIndex()], 16);
		else
			return 0;
	}
	
	public int getFlashMirroredEndAddress()
	{
		if (FlashMirroredPresentArray[this.deviceList.getSelectionIndex()])
		    return Integer.parseInt(FlashMirroredEndAddressArray[this.deviceList.getSelectionIndex()], 16);
		else
			return 0; 
	}
	
	public boolean isFlashMirroredPresent()
	{
		return FlashMirroredPresentArray[this.deviceList.getSelectionIndex()];
	}
	
	public int getFlashBlockNumber()
	{
		
		return FlashBlockNum[this.deviceList.getSelectionIndex()];
	}
	
	/**
	 * nBlock must be below getFlashBlockNumber(); higher indexes hold null and the parse throws.
	 */
	public int getFlashBlockMirroredMask(int nBlock)
	{
		return Integer.parseInt(FlashBlockMirroredMaskArray[this.deviceList.getSelectionIndex()][nBlock], 16);
	}
	
	public int getFlashBlockStartAddress(int nBlock)
	{
		return Integer.parseInt(FlashBlockStartAddressArray[this.deviceList.getSelectionIndex()][nBlock], 16);
	}
	
	public int getFlashBlockEndAddress(int nBlock)
	{
		return Integer.parseInt(FlashBlockEndAddressArray[this.deviceList.getSelectionIndex()][nBlock], 16);
	}
	
	/**
	 * Works on the check box of table row nBlock; rows exist only for the blocks of the current
	 * device.
	 */
	public void SelectFlashBlock(int nBlock, boolean selection)
	{
		FlashBlockTable.getItems()[nBlock].setChecked(selection);
	}
	
	/**
	 * Reports the check box state, which is independent of the row highlight that selectAll and
	 * deselectAll change.
	 */
	public boolean getFlashBlockSelection(int nBlock)
	{
		if (FlashBlockTable.getItems()[nBlock].getChecked() == true)
		    return true;
		else
			return false;
	}
	
	public int getOperationStartAddress()
	{
		return Integer.parseInt(OperationStartAddressArray[this.deviceList.getSelectionIndex()], 16);
	}
	
	public int getOperationEndAddress()
	{
		return Integer.parseInt(OperationEndAddressArray[this.deviceList.getSelectionIndex()], 16);
	}

	public void setFlashStartAddress(String strFlashStartAddress)
	{
		this.textFlashStartAddress.setText(strFlashStartAddress);
	}
	
	public void setFlashEndAddress(String strFlashEndAddress)
	{
		this.textFlashEndAddress.setText(strFlashEndAddress);
	}
		
	
	/**
	 * The option getters box the check box state into Boolean.
	 */
	public Boolean getAutoBaudrate()
	{
		return checkAutoBaudrate.getSelection();
	}
	
	public Boolean getTxFast()
	{
		return checkFastComms.getSelection();
	}
	
	public Boolean getAlternateTx()
	{
		return checkTxAlternateFunction.getSelection();
	}
	
	public Boolean getKLine()
	{
		return checkKLine.getSelection();
	}
	
	public Boolean getASCCAN()
	{
	    return checkASCCAN.getSelection();
	}
	
	/**
	 * Finds the exact string match of quartz in quartzValue and returns the CAN rate at the same
	 * index; for example "16" matches index 2 and gives "400". No match or a null quartz gives
	 * "0".
	 */
	public String getCanBaudrate(String quartz)
	{
		if (quartz != null)
		{
		 for(int i=0;i<quartzValue.length;i++)
		 {
		  // compareTo needs an exact match, so "16.0" or " 16" would not match any entry.
		  if (quartzValue[i].compareTo(quartz) == 0)
			  return canBaudrate[i];
		 }
		 return "0";
		}
		else
		  return "0";
	}
	
	/**
	 * Same lookup against the SPC56 UART table; "12" gives "14400", and no match or null falls
	 * back to "9600".
	 */
	public String getUartSPC56Baudrate(String quartz)
	{
		if (quartz != null)
		{
		 for(int i=0;i<quartzValue.length;i++)
		 {
		  if (quartzValue[i].compareTo(quartz) == 0)
			  return uartSPC56Baudrate[i];
		 }
		 return "9600";
		}
		else
		  return "9600";
	}
	
	/**
	 * Same lookup against the SPC57 UART table; every path, including no match or null, returns
	 * "250000".
	 */
	public String getUartSPC57Baudrate(String quartz)
	{
		if (quartz != null)
		{
		 for(int i=0;i<quartzValue.length;i++)
		 {
		  if (quartzValue[i].compareTo(quartz) == 0)
			  return uartSPC57Baudrate[i];
		 }
		 return "250000";
		}
		else
		  return "250000";
	}
	
	
	/**
	 * Enables every configuration widget and operation button at once, regardless of connection
	 * state, except Program, which it disables.
	 */
	public void AllEnabled()
	{
	  this.buttonConnect.setEnabled(true);
      this.buttonDisconnect.setEnabled(true);
      this.buttonLoadImage.setEnabled(true);
      // Program stays off here too and is turned on only through EnableProgramCommand.
      this.buttonProgram.setEnabled(false);
      this.buttonErase.setEnabled(true);
      this.buttonDump.setEnabled(true);
      this.buttonVerify.setEnabled(true);
      this.buttonBlankCheck.setEnabled(true);

      this.interfaceList.setEnabled(true);
      this.deviceList.setEnabled(true);
      this.quartzList.setEnabled(true);
      this.textPassword.setEnabled(true);
      this.checkAutoBaudrate.setEnabled(true);
      this.checkFastComms.setEnabled(true);
      this.checkTxAlternateFunction.setEnabled(true);
      this.checkKLine.setEnabled(true);
      this.checkASCCAN.setEnabled(true);
	}
	
	
	/**
	 * Connected and disconnected are complementary states: connecting enables the operations and
	 * locks the configuration so that it cannot change during a session, and disconnecting
	 * reverses both.
	 */
	public void updateUI(boolean Connected) {
	      this.buttonConnect.setEnabled(!Connected);
	      this.buttonDisconnect.setEnabled(Connected);
	      // Program is disabled in both states; loading an image is what enables it.
	      this.buttonProgram.setEnabled(false);
	      this.buttonLoadImage.setEnabled(Connected);
	      this.buttonErase.setEnabled(Connected);
	      this.buttonDump.setEnabled(Connected);
	      this.buttonVerify.setEnabled(Connected);
	      this.buttonBlankCheck.setEnabled(Connected);

	      this.interfaceList.setEnabled(!Connected);
	      this.deviceList.setEnabled(!Connected);
	      this.quartzList.setEnabled(!Connected);
	      this.textPassword.setEnabled(!Connected);
	      this.checkAutoBaudrate.setEnabled(!Connected);
	      this.checkFastComms.setEnabled(!Connected);
	      this.checkTxAlternateFunction.setEnabled(!Connected);
	      this.checkKLine.setEnabled(!Connected);
	      this.checkASCCAN.setEnabled(!Connected);
	}

	/**
	 * Renames the view part while the workbench reports busy, and sets a fixed name when it does
	 * not.
	 */
	@Override
	public void showBusy(boolean busy) {
		System.out.println("Here");
		
		super.showBusy(busy);
		if (busy)
			setPartName("busy...");
		else
			setPartName("Sample View");
	}
	
	/**
	 * Read by the device-change listener to decide whether switching devices must first ask to
	 * disconnect; createPartControl passes its value to updateUI for the initial widget state.
	 */
	public boolean isConnected = false;
    private Button buttonConnect = null;
    private Button buttonDisconnect = null;
    private Button buttonLoadImage = null;
    private Button buttonProgram = null;
    private Button buttonErase = null;
    private Button buttonDump = null;
    private Button buttonVerify = null;
    private Button buttonBlankCheck = null;
	private Text textImageFileName;
	

	/**
	 * Accepts an Object[] input and returns it as the element list; any other input yields an
	 * empty array.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		
		public ViewContentProvider() 
		{
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			if (parent instanceof Object[]) {
				return (Object[]) parent;
			}
			return new Object[0];
		}
	}
	
	/**
	 * Uses the same text for every column via LabelProvider.getText and the workbench's shared
	 * element icon for every column image.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(
					ISharedImages.IMG_OBJ_ELEMENT);
		}
	};

	/**
	 * Builds the whole view in one pass. The order matters: the device arrays must be filled
	 * before the first device listener and the initial field values, and the block table and
	 * address widgets must exist before the second device listener is attached, because it
	 * captures them.
	 */
	public void createPartControl(Composite parent) 
	{
		// Create console
		  plugin = ConsolePlugin.getDefault();
		  consoleManager = plugin.getConsoleManager();
		  existing = consoleManager.getConsoles();
		  console = null;
		  // Reuses a console with the same name if one already exists, so reopening the view does
		  // not register duplicate consoles.
		  for (int i = 0; i < existing.length; i++)
		    if ("SPC5 Flash Tool".equals(existing[i].getName()))
		      {
		    	console= (MessageConsole)existing[i];
		    	break;
		      }
		  
		  
		  if (console == null)
		  {
		    console = new MessageConsole("SPC5 Flash Tool", null);
		    consoleManager.addConsoles(new IConsole[]{console});
		  }
		  

		  // Every later PrintSPC5FlasherConsole call writes through this stream.
		  output = console.newMessageStream();
		  toolkit = new FormToolkit(parent.getDisplay());
	      form = toolkit.createScrolledForm(parent);
		  form.getBody().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		  form.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 12, SWT.BOLD));

		  form.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/SFP_Banner.png"));

		  toolkit.decorateFormHeading(form.getForm());
		  toolkit.getHyperlinkGroup().setHyperlinkUnderlineMode(
				  HyperlinkSettings.UNDERLINE_HOVER);

		  form.getBody().setLayoutData(new TableWrapData(TableWrapData.FILL));
		  // A null layout means every child is placed with explicit setBounds calls, which is why
		  // all widgets below carry fixed pixel bounds.
		  form.getBody().setLayout(null);
			
			

		  final Section sectionDeviceConfig = toolkit.createSection(
				  form.getBody(), Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		  sectionDeviceConfig.setToolTipText("");
		  sectionDeviceConfig.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  sectionDeviceConfig.setBounds(10, 10, 352, 447);
		  sectionDeviceConfig.setText("Configuration");
		  // Reflowing after a collapse or expand lets the scrolled form recompute its size.
		  sectionDeviceConfig.addExpansionListener(new ExpansionAdapter() {
			  public void expansionStateChanged(ExpansionEvent e) {
				  form.reflow(true);
			  }
		  });

		  Composite sectionClientDeviceConfig = toolkit.createComposite(
				  sectionDeviceConfig);
		  sectionClientDeviceConfig.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		  sectionClientDeviceConfig.setLayoutData(new TableWrapData(TableWrapData.FILL));
		  sectionClientDeviceConfig.setLayout(null);

		  Label label = toolkit.createLabel(sectionClientDeviceConfig, "Device:");
		  label.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  label.setBounds(0, 26, 48, 15);

		  deviceList = new Combo(sectionClientDeviceConfig, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.FLAT);
		  deviceList.setToolTipText("Select the device");
		  deviceList.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  deviceList.setBounds(54, 23, 113, 24);
		  deviceList.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		  
		  // The device list is read once here; devices added to FlasherTargets later are not seen
		  // until the view is rebuilt.
		  FlasherTargets targets = new FlasherTargets();
		  List<DeviceInfo> deviceListArray = targets.getDevicesList();
		  
		  int n = 0;
		  
		  for (DeviceInfo device: deviceListArray)
		  {
			    deviceList.add(device.name);

				// substring(2) drops the first two characters, so an address written as 0x00800000
				// is stored as 00800000, ready for Integer.parseInt with radix 16.
				FlashStartAddressArray[n] = device.flashStartAddress.substring(2);
				FlashEndAddressArray[n] = device.flashEndAddress.substring(2);
				if (device.flashMirroredPresent)
				{
					FlashMirroredStartAddressArray[n] = device.flashMirroredStartAddress.substring(2);
					FlashMirroredEndAddressArray[n] = device.flashMirroredEndAddress.substring(2);
					FlashMirroredPresentArray[n] = device.flashMirroredPresent;
				}
				else
				{
					// Devices without a mirrored range store the "N.A." placeholder, which the
					// mirrored getters avoid parsing by checking FlashMirroredPresentArray first.
					FlashMirroredStartAddressArray[n] = "N.A.";
					FlashMirroredEndAddressArray[n] = "N.A.";	
					FlashMirroredPresentArray[n] = device.flashMirroredPresent;
				}
				FlashSizeArray[n] = device.flashSize.substring(2);
				RAMStartAddressArray[n] = device.RAMStartAddress.substring(2);
				RAMSizeArray[n] = device.RAMSize.substring(2);
				FlashBlockNum[n] = device.flashNumBlocks;
				PluginNParametersUART[n] = device.nParametersUART;
				PluginBaseAddressParametersUART[n] = device.ParametersBaseAddressUART;
				PluginNParametersCAN[n] = device.nParametersCAN;
				PluginBaseAddressParametersCAN[n] = device.ParametersBaseAddressCAN;
				// Only the first flashNumBlocks entries of the device's block arrays are copied;
				// DeviceInfo must supply at least that many, or the copy throws.
				for(int i = 0; i < this.FlashBlockNum[n]; i++)
				{
					this.FlashBlockName[n][i] = device.BlockName[i];
					this.FlashBlockStartAddressArray[n][i] = device.BlockStartAddress[i].substring(2);
					this.FlashBlockEndAddressArray[n][i]  = device.BlockEndAddress[i].substring(2);
					this.FlashBlockMirroredMaskArray[n][i] = device.BlockMirroredMask[i].substring(2);	
				}
				// n tracks the combo index, so row n of every table describes the device added
				// just above.
				n = n + 1;
		  }
		  
		  // First of two selection listeners on deviceList. A device change makes any loaded image
		  // stale, so ImageLoaded is cleared and Program stays disabled until an image is loaded
		  // again. The question dialog appears only while connected: Yes disconnects the current
		  // target and takes the new device, No keeps the device selected before.
		  deviceList.addSelectionListener(new SelectionListener() {
					// Index of the last accepted device; it starts at 0 to match the select(0)
					// call made after this listener is attached.
					int selectedDevice = 0;
					public void widgetSelected(SelectionEvent e) 
					{
				        // Any device change, confirmed or not, invalidates the loaded image and
				        // disables Program.
				        ImageLoaded = false;
				        buttonProgram.setEnabled(false);
						if (isConnected)
						{
						 // The new choice is saved and the combo is put back first, so answering
						 // No leaves the previous device selected; programmatic select calls do
						 // not fire selection events, so this does not recurse.
						 int chosenDevice = deviceList.getSelectionIndex();
						 deviceList.select(selectedDevice);
						 // With a QUESTION dialog, open returns true only for Yes.
						 if (MessageDialog.open(
				                      MessageDialog.QUESTION,
				                      form.getShell(),
				                      "SPC5 Flash Tool",
				                      "This operation will disconnect current target. Do you want to continue?",
				                      SWT.SHEET | SWT.YES | SWT.NO
				                    ))
						 {
							 // Fires the Disconnect button's own listener, so DisconnectCommand
							 // runs before the new device is selected.
							 buttonDisconnect.notifyListeners(SWT.Selection, new Event());
							 deviceList.select(chosenDevice);
						 }
						}
						// Records whichever device is selected after the dialog, the new one after
						// Yes and the old one after No.
						selectedDevice = deviceList.getSelectionIndex();
					}
					public void widgetDefaultSelected(SelectionEvent e) 
					{
					}
		  });  
		  
		  
		  
		  // The form opens with the first device; the address fields and block table below are
		  // filled for index 0 to match.
		  deviceList.select(0);
		  
		  Label label_1 = toolkit.createLabel(sectionClientDeviceConfig, "Quartz (MHz):"); //$NON-NLS-1$
		  label_1.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  label_1.setBounds(180, 26, 80, 15);

		  quartzList = new Combo(sectionClientDeviceConfig, SWT.READ_ONLY);
		  quartzList.setToolTipText("Select the external clock (MHz)");
		  quartzList.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  quartzList.setBounds(266, 23, 43, 24);
		  quartzList.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		  // The quartz combo shows the same strings used as keys by the baud-rate lookups.
		  quartzList.setItems(quartzValue);
		  quartzList.select(0);

		  Label label_2 = toolkit.createLabel(sectionClientDeviceConfig, "Password:"); //$NON-NLS-1$
		  label_2.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  label_2.setBounds(54, 70, 60, 15);

		  textPassword = toolkit.createText(sectionClientDeviceConfig, "0xFEEDFACECAFEBEEF", SWT.CENTER);
		  textPassword.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  textPassword.setBounds(120, 67, 150, 21);

		  checkAutoBaudrate = toolkit.createButton(sectionClientDeviceConfig, "Auto baudrate", SWT.CHECK); //$NON-NLS-1$
		  checkAutoBaudrate.setToolTipText("Enable auto baudrate function");
		  checkAutoBaudrate.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  checkAutoBaudrate.setBounds(153, 102, 100, 16);

		  checkFastComms = toolkit.createButton(sectionClientDeviceConfig, "Fast", SWT.CHECK);
		  checkFastComms.setToolTipText("Enable fast speed comunication after connection");
		  checkFastComms.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  checkFastComms.setBounds(54, 124, 43, 16);
		  
		  
		  checkASCCAN = toolkit.createButton(sectionClientDeviceConfig, "ASC@CAN", SWT.CHECK);
		  checkASCCAN.setToolTipText("Enable ASC@CAN function");
		  checkASCCAN.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  checkASCCAN.setBounds(54, 102, 80, 16);

		  checkKLine = toolkit.createButton(sectionClientDeviceConfig, "K-Line", SWT.CHECK);
		  checkKLine.setToolTipText("Enable k-Line communication");
		  checkKLine.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  checkKLine.setBounds(54, 146, 60, 16);
		  // Registering the composite as the section client lets the section's twistie show and
		  // hide it.
		  sectionDeviceConfig.setClient(sectionClientDeviceConfig);

		  checkTxAlternateFunction = toolkit.createButton(sectionClientDeviceConfig, "Use Tx alternate function", SWT.CHECK);
		  checkTxAlternateFunction.setToolTipText("Enable tx alternate function");
		  checkTxAlternateFunction.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  checkTxAlternateFunction.setBounds(153, 124, 156, 16);

		  
		  final Label lblFlashStartAddress = toolkit.createLabel(sectionClientDeviceConfig, "Flash start address (No overlay allowed):");
		  lblFlashStartAddress.setAlignment(SWT.RIGHT);
		  lblFlashStartAddress.setBounds(0, 174, 236, 21);
		  lblFlashStartAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  final Label lblFlashEndAddress = toolkit.createLabel(sectionClientDeviceConfig, "Flash end address (No overlay allowed):");
		  lblFlashEndAddress.setAlignment(SWT.RIGHT);
		  lblFlashEndAddress.setBounds(0, 200, 236, 21);
		  lblFlashEndAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
	    		  
		  textFlashStartAddress = toolkit.createText(sectionClientDeviceConfig, "0", SWT.CENTER | SWT.READ_ONLY);
		  textFlashStartAddress.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		  textFlashStartAddress.setBounds(242, 174, 73, 21);
		  textFlashStartAddress.setToolTipText("<Start address> Target flash start address. ");
		  textFlashStartAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  
		  textFlashEndAddress = toolkit.createText(sectionClientDeviceConfig, "3FFF", SWT.CENTER | SWT.READ_ONLY);
		  textFlashEndAddress.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		  textFlashEndAddress.setBounds(242, 200, 73, 21);
		  textFlashEndAddress.setToolTipText("<End address> Target flash end address. ");
		  textFlashEndAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  
		  final Label lblFlashMirroredStartAddress = toolkit.createLabel(sectionClientDeviceConfig, "Flash start address (overlay allowed):");
		  lblFlashMirroredStartAddress.setAlignment(SWT.RIGHT);
		  lblFlashMirroredStartAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  lblFlashMirroredStartAddress.setBounds(0, 227, 236, 21);

		  final Label lblFlashMirroredEndAddress = toolkit.createLabel(sectionClientDeviceConfig, "Flash end address (overlay allowed):");
		  lblFlashMirroredEndAddress.setAlignment(SWT.RIGHT);
		  lblFlashMirroredEndAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
	      lblFlashMirroredEndAddress.setBounds(0, 254, 236, 21);	    
	        
	      
	      textFlashMirroredStartAddress = toolkit.createText(sectionClientDeviceConfig, "0", SWT.CENTER | SWT.READ_ONLY);
	      textFlashMirroredStartAddress.setToolTipText("<Start address> Target flash mirrored start address. ");
	      textFlashMirroredStartAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
	      textFlashMirroredStartAddress.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
	      textFlashMirroredStartAddress.setBounds(242, 227, 73, 21);
	      
	      
	      textFlashMirroredEndAddress = toolkit.createText(sectionClientDeviceConfig, "3FFF", SWT.CENTER | SWT.READ_ONLY);
	      textFlashMirroredEndAddress.setToolTipText("<End address> Target flash end address. ");
	      textFlashMirroredEndAddress.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
	      textFlashMirroredEndAddress.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
	      textFlashMirroredEndAddress.setBounds(242, 254, 73, 21);
	      
		  final Label addressSeparator = new Label(sectionClientDeviceConfig, SWT.SEPARATOR | SWT.HORIZONTAL);
		  addressSeparator.setBounds(0, 290, 335, 12);
		  toolkit.adapt(addressSeparator, true, true);
	    
	      
	      
	      // Initial values come from device 0 because no selection event fires for the select(0)
	      // call above.
	      textFlashStartAddress.setText(FlashStartAddressArray[0]);
	      textFlashEndAddress.setText(FlashEndAddressArray[0]);
	      // Two layouts: with a mirrored range the non-overlay and overlay address pairs are both
	      // shown with wide labels, and without one the mirrored widgets are hidden, the labels
	      // shortened and the separator moved up. The second device listener repeats these exact
	      // bounds, so a change to one branch needs the same change there.
	      if (FlashMirroredPresentArray[0])
	      { 
	    	  lblFlashMirroredStartAddress.setVisible(true);
	    	  lblFlashMirroredEndAddress.setVisible(true);
	    	  textFlashMirroredStartAddress.setVisible(true);
		      textFlashMirroredEndAddress.setVisible(true);
		      
		      lblFlashStartAddress.setText("Flash start address (No overlay allowed):");
		      lblFlashEndAddress.setText("Flash end address (No overlay allowed):");		      
		      lblFlashStartAddress.setBounds(0, 174, 236, 21);
		      textFlashStartAddress.setBounds(242, 174, 73, 21);
	          lblFlashEndAddress.setBounds(0, 200, 236, 21);
		      textFlashEndAddress.setBounds(242, 200, 73, 21);
	    	  addressSeparator.setBounds(0, 290, 335, 12);
	    	  
	    	  textFlashMirroredStartAddress.setText(FlashMirroredStartAddressArray[0]);
	    	  textFlashMirroredEndAddress.setText(FlashMirroredEndAddressArray[0]);    	  
	      }
	      else
	      {
	    	  lblFlashMirroredStartAddress.setVisible(false);
	    	  lblFlashMirroredEndAddress.setVisible(false);
	    	  textFlashMirroredStartAddress.setVisible(false);
		      textFlashMirroredEndAddress.setVisible(false);
		      
		      lblFlashStartAddress.setText("Flash start address:");
		      lblFlashEndAddress.setText("Flash end address:");		      
		      lblFlashStartAddress.setBounds(0, 174, 160, 21);
		      textFlashStartAddress.setBounds(166, 174, 73, 21);
	          lblFlashEndAddress.setBounds(0, 200, 160, 21);
	          addressSeparator.setBounds(0, 255, 335, 12);
		      textFlashEndAddress.setBounds(166, 200, 73, 21);
		      
	    	  textFlashMirroredStartAddress.setText("N.A.");
	    	  textFlashMirroredEndAddress.setText("N.A.");
	    	  
	      } 


	      Label label_10 = new Label(sectionClientDeviceConfig, SWT.SEPARATOR | SWT.HORIZONTAL);
	      label_10.setBounds(0, 234, 249, -1);
	      toolkit.adapt(label_10, true, true);
	      
		  Label label_5 = toolkit.createLabel(sectionClientDeviceConfig, "Interface:"); //$NON-NLS-1$
		  label_5.setBounds(0, 315, 50, 15);
		  label_5.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  interfaceList = new Combo(sectionClientDeviceConfig, SWT.READ_ONLY);
		  interfaceList.setBounds(54, 312, 255, 24);
		  interfaceList.setToolTipText("Specify the interface "); //$NON-NLS-1$
		  interfaceList.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  interfaceList.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		  // The interface list is filled once here and refreshed on every mouse press.
		  interfaceList.setItems(FlasherInterfaces.getInterfacesArray());
		  interfaceList.select(0);
		  // Refresh the available interfaces each time the list is clicked
		  interfaceList.addListener(SWT.MouseDown, new Listener()
		  {
			  // Shows the wait cursor while the interface list is rebuilt; a failure is rethrown
			  // as a RuntimeException carrying the original message.
			  public void handleEvent(Event event)
			  {
				  final Cursor waitCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);  
				  interfaceList.getShell().setCursor(waitCursor);       
				  try 
				  {
					  int NumItem = interfaceList.getItemCount();
					  interfaceList.setItems(FlasherInterfaces.getInterfacesArray());
					  // When the number of interfaces changed, the drop-down is sized to show all
					  // of them and opened so the user sees the new list.
					  if (NumItem != interfaceList.getItemCount())
					  {
						  interfaceList.setVisibleItemCount(interfaceList.getItemCount());
						  interfaceList.setListVisible(true);
					  }
					  // Selection falls back to the first entry after every refresh, so the
					  // previous choice is not kept.
					  interfaceList.select(0);
				  }      
				  catch (Exception ex) 
				  {
					  throw new RuntimeException(ex.getLocalizedMessage()); 
				  }                                                                                                         
				  interfaceList.getShell().setCursor(null);                                                    			 
			  }
		  }
		  );

		  

		  buttonDisconnect = toolkit.createButton(sectionClientDeviceConfig, " Disconnect", SWT.FLAT | SWT.PUSH); //$NON-NLS-1$
		  buttonDisconnect.setToolTipText("Disconnect the communication");
		  buttonDisconnect.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/disconnect-icon.png"));

		  buttonDisconnect.setBounds(181, 363, 128, 38);
		  buttonDisconnect.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  
		  
		  buttonConnect = toolkit.createButton(sectionClientDeviceConfig, " Connect", SWT.FLAT | SWT.PUSH); //$NON-NLS-1$
		  buttonConnect.setToolTipText("Pusch Connect button to connect the device selected using the interface");
		  buttonConnect.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/connect-icon.png"));

		  buttonConnect.setBounds(54, 363, 128, 38);
		  buttonConnect.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  // Every operation button follows one pattern: it executes a workbench command by id
		  // through the handler service and rethrows any failure as a RuntimeException; the actual
		  // connect or flash work happens in the command handler.
		  buttonConnect.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent e) 
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.ConnectCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception ex) 
				  {
					  throw new RuntimeException(ex.getLocalizedMessage()); 
				  }
			  }
		  });

		  buttonDisconnect.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent e) 
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try 
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.DisconnectCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception ex) 
				  {
					  throw new RuntimeException(ex.getLocalizedMessage()); 
				  }
			  }
		  });
		  
		  // Right-hand section holding the image chooser, the block table and the operation
		  // buttons, again placed with absolute bounds.
		  final Section sectionCommands = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED);
		  sectionCommands.setBounds(368, 10, 622, 489);
		  sectionCommands.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  sectionCommands.setText("Operations");
		  
		  final Composite sectionClientCommands = toolkit.createComposite(sectionCommands);
		  sectionCommands.setClient(sectionClientCommands);
		  sectionClientCommands.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		  sectionClientCommands.setLayout(null);
		  
		  buttonProgram = toolkit.createButton(sectionClientCommands, " Program", SWT.FLAT | SWT.PUSH);
		  buttonProgram.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/program-icon.png"));
		  buttonProgram.setToolTipText("Program command");
		  buttonProgram.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  buttonProgram.setBounds(452, 155, 126, 33);
		  // Program runs through ProgramCommand; the button is enabled only through
		  // EnableProgramCommand.
		  buttonProgram.addSelectionListener(new SelectionAdapter()
		  {
			  public void widgetSelected(SelectionEvent e)
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.ProgramCommand", null);
				  }  
				  catch (Exception e1)
				  {
					  throw new RuntimeException("DeviceView: command with id com.st.flashtool.commands.ProgramCommand not found");
				  }
			  }
		  });
		  

		  buttonErase = toolkit.createButton(sectionClientCommands, " Erase", SWT.FLAT | SWT.PUSH);
		  buttonErase.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/erase-icon.png"));
		  buttonErase.setToolTipText("Erase command");
		  buttonErase.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  buttonErase.setBounds(452, 116, 126, 33);
		  buttonErase.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent e) 
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try 
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.EraseCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception e1) 
				  {
					  throw new RuntimeException("DeviceView: command with id com.st.flashtool.commands.EraseCommand not found"); //$NON-NLS-1$
				  }
			  }
		  });
		  
		  
		  
		  buttonDump = toolkit.createButton(sectionClientCommands, " Dump", SWT.FLAT | SWT.PUSH);
		  buttonDump.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/dump-icon.png"));
		  buttonDump.setToolTipText("Dump command");
		  buttonDump.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		  buttonDump.setBounds(452, 194, 126, 33);
		  buttonDump.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent e) 
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try 
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.DumpCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception e1) 
				  {
					  throw new RuntimeException("DeviceView: command with id com.st.flashtool.commands.DumpCommand not found"); //$NON-NLS-1$
				  }
			  }
		  });
		  
		buttonBlankCheck = toolkit.createButton(sectionClientCommands, " Blank check", SWT.FLAT | SWT.PUSH);
		buttonBlankCheck.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/blankcheck-icon.png"));
		buttonBlankCheck.setToolTipText("Blank check command");
		buttonBlankCheck.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));

		buttonBlankCheck.setBounds(452, 273, 126, 33);
		buttonBlankCheck.addSelectionListener(new SelectionAdapter() 
		{
			  public void widgetSelected(SelectionEvent e) 
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try 
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.BlankCheckCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception e1) 
				  {
					  throw new RuntimeException("DeviceView: command with id com.st.flashtool.commands.BlankCheckCommand not found"); //$NON-NLS-1$
				  }
			  }
		  });
		
		buttonVerify = toolkit.createButton(sectionClientCommands, " Verify", SWT.FLAT | SWT.PUSH);
		buttonVerify.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/verify-icon.png"));
		buttonVerify.setToolTipText("Verify command");
		buttonVerify.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));


		buttonVerify.setBounds(452, 234, 126, 33);
		buttonVerify.addSelectionListener(new SelectionAdapter() 
		{
			  public void widgetSelected(SelectionEvent e) 
			  {
				  IHandlerService handlerService = getSite().getService(IHandlerService.class);
				  try 
				  {
					  handlerService.executeCommand("com.st.flashtool.commands.VerifyCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception e1) 
				  {
					  throw new RuntimeException("DeviceView: command with id com.st.flashtool.commands.VerifyCommand not found"); //$NON-NLS-1$
				  }
			  }
		  });

		  Section section = toolkit.createSection(sectionClientCommands, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		  section.setToolTipText("");
		  section.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  section.setBounds(0, -132, 279, 99);
		  toolkit.paintBordersFor(section);
		  section.setText("Device configuration");
		  
		  


		  // SWT.CHECK gives each row a check box, which getFlashBlockSelection and
		  // SelectFlashBlock read and write.
		  FlashBlockTable = new Table(sectionClientCommands, SWT.CHECK | SWT.V_SCROLL | SWT.BORDER);
		  FlashBlockTable.setBounds(0, 48, 399, 351);
		  toolkit.adapt(FlashBlockTable);
		  toolkit.paintBordersFor(FlashBlockTable);

		  
		  
		  // Column 0 carries only the row check boxes and the select-all icon; text goes into
		  // columns 1 to 3.
		  tc0 = new TableColumn(FlashBlockTable, SWT.CENTER);
		  tc0.setToolTipText("Select all");
		  tc0.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/unchecked.jpg"));
		  tc0.setWidth(32);		
		  
		  
		  
		  TableColumn tc1 = new TableColumn(FlashBlockTable, SWT.CENTER);
		  tc1.setText("Flash Block Name");
		  tc1.setWidth(152);
		  
		  TableColumn tc2 = new TableColumn(FlashBlockTable, SWT.CENTER);
		  tc2.setText("Start Address");
		  tc2.setWidth(97);
		  
		  TableColumn tc3 = new TableColumn(FlashBlockTable, SWT.CENTER);
		  tc3.setText("End Address");
		  tc3.setWidth(97);		  
				  	  
		  FlashBlockTable.setHeaderVisible(true);
		  FlashBlockTable.setLinesVisible(true);
		  
		  
		  Label lblImage = toolkit.createLabel(sectionClientCommands, "Image:");
		  lblImage.setBounds(0, 13, 38, 15);
		  lblImage.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  

		  buttonLoadImage = new Button(sectionClientCommands, SWT.NONE);  
		  buttonLoadImage.setBounds(374, 8, 25, 25);  
		  buttonLoadImage.setToolTipText("Select image file name");
		  buttonLoadImage.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent e) {
				  IHandlerService handlerService = getSite().getService(
						  IHandlerService.class);
				  try 
				  {
					  handlerService
					  .executeCommand("com.st.flashtool.commands.LoadImageCommand", null); //$NON-NLS-1$
				  }
				  catch (Exception e1) 
				  {
					  throw new RuntimeException("DeviceView: command with id com.st.flashtool.commands.LoadImageCommand not found");
				  }
			  }
		  });
		  buttonLoadImage.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 14, SWT.BOLD));
		  toolkit.adapt(buttonLoadImage, true, true);
		  buttonLoadImage.setText("...");
		  
		  textImageFileName = new Text(sectionClientCommands, SWT.BORDER);  
		  textImageFileName.setEditable(false);  
		  textImageFileName.setBounds(43, 10, 330, 21);
		  textImageFileName.setToolTipText("Image file name");
		  textImageFileName.setFont(SWTResourceManager.getFont("@Arial Unicode MS", 9, SWT.NORMAL));
		  toolkit.adapt(textImageFileName, true, true);

		  // Clicking the first column header toggles the check state of all blocks
		  tc0.addListener(SWT.Selection, new Listener()
		  {
			  public void handleEvent(Event event)
			  {
				  // Toggle rule: if at least one row is checked, every row is unchecked; otherwise
				  // every row is checked. With three rows and one checked, the click clears all
				  // three. The header icon and row highlight follow the new state, and an empty
				  // table leaves both unchanged.
				  boolean checkBoxFlag = false;
				  int m;
				  for (m = 0; m < FlashBlockTable.getItemCount(); m++)
				  {
					if (FlashBlockTable.getItems()[m].getChecked() == true)
						checkBoxFlag = true;
				  }
				  
				  if (checkBoxFlag)
				  {
					  for (m = 0; m < FlashBlockTable.getItemCount(); m++)
					  {
						  FlashBlockTable.getItems()[m].setChecked(false);	
						  tc0.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/unchecked.jpg")); 
						  FlashBlockTable.deselectAll();
					  }
				  }
				  else
				  { 
					  for (m = 0; m < FlashBlockTable.getItemCount(); m++)
					  {
						  FlashBlockTable.getItems()[m].setChecked(true);	
						  tc0.setImage(ResourceManager.getPluginImage("com.st.flashtool.ui.views", "icons/checked.jpg")); 
						  FlashBlockTable.selectAll();
					  }
				  }
			  }
		  }
		  );
		  
		  
		  sectionCommands.addExpansionListener(new ExpansionAdapter() {
			  public void expansionStateChanged(ExpansionEvent e) {
				  form.reflow(true);
			  }
		  });

		  
		  
		  
		  // Rows for device 0, matching the initial combo selection; the second device listener
		  // rebuilds them on each change.
		  for(int loopIndex = 0; loopIndex < FlashBlockNum[0]; loopIndex++) 
		  {
			  TableItem item = new TableItem(FlashBlockTable, SWT.NONE);
		      item.setText(1,FlashBlockName[0][loopIndex]);
		      item.setText(2,FlashBlockStartAddressArray[0][loopIndex]);
		      item.setText(3,FlashBlockEndAddressArray[0][loopIndex]);
		  }
		  
			// Second device listener: SWT notifies listeners in the order they were added, so it
			// runs after the confirmation listener and reads whichever device that listener left
			// selected, the previous one when the user answered No. It then re-enables options for
			// the device family, refreshes the addresses and rebuilds the block table.
			deviceList.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
				  // Device names containing either family string get a reduced option set, with
				  // auto baudrate, K-Line and Tx alternate function disabled; every other name
				  // gets all five options.
				  if (deviceList.getText().contains("SPC57") || deviceList.getText().contains("SPC58"))
				  {
				   checkAutoBaudrate.setEnabled(false);
				   checkFastComms.setEnabled(true);
				   checkKLine.setEnabled(false);
				   checkASCCAN.setEnabled(true);
				   checkTxAlternateFunction.setEnabled(false);
				  }
				  else
				  {
				   checkAutoBaudrate.setEnabled(true);
				   checkFastComms.setEnabled(true);
				   checkKLine.setEnabled(true);
				   checkASCCAN.setEnabled(true);
				   checkTxAlternateFunction.setEnabled(true);
				  }
				  
				  // The address fields show the stored hex digits without their two-character
				  // prefix.
				  textFlashStartAddress.setText(FlashStartAddressArray[deviceList.getSelectionIndex()]);
				  textFlashEndAddress.setText(FlashEndAddressArray[deviceList.getSelectionIndex()]);
				  if (FlashMirroredPresentArray[deviceList.getSelectionIndex()])
				  {
			    	  lblFlashMirroredStartAddress.setVisible(true);
			    	  lblFlashMirroredEndAddress.setVisible(true);
			    	  textFlashMirroredStartAddress.setVisible(true);
				      textFlashMirroredEndAddress.setVisible(true);
				      
				      lblFlashStartAddress.setText("Flash start address (No overlay allowed):");
				      lblFlashEndAddress.setText("Flash end address (No overlay allowed):");		      
				      lblFlashStartAddress.setBounds(0, 174, 236, 21);
				      textFlashStartAddress.setBounds(242, 174, 73, 21);
			          lblFlashEndAddress.setBounds(0, 200, 236, 21);
				      textFlashEndAddress.setBounds(242, 200, 73, 21);
			    	  addressSeparator.setBounds(0, 290, 335, 12);
			    	  
			    	  textFlashMirroredStartAddress.setText(FlashMirroredStartAddressArray[deviceList.getSelectionIndex()]);
			    	  textFlashMirroredEndAddress.setText(FlashMirroredEndAddressArray[deviceList.getSelectionIndex()]);
			      }
			      else
			      {
			    	  lblFlashMirroredStartAddress.setVisible(false);
			    	  lblFlashMirroredEndAddress.setVisible(false);
			    	  textFlashMirroredStartAddress.setVisible(false);
				      textFlashMirroredEndAddress.setVisible(false);
				      
				      lblFlashStartAddress.setText("Flash start address:");
				      lblFlashEndAddress.setText("Flash end address:");		      
				      lblFlashStartAddress.setBounds(0, 174, 160, 21);
				      textFlashStartAddress.setBounds(166, 174, 73, 21);
			          lblFlashEndAddress.setBounds(0, 200, 160, 21);
			          addressSeparator.setBounds(0, 255, 335, 12);
				      textFlashEndAddress.setBounds(166, 200, 73, 21);
				      
			    	  textFlashMirroredStartAddress.setText("N.A.");
			    	  textFlashMirroredEndAddress.setText("N.A.");
			    	  
			      }  
				  
			      // Removing every item and recreating the rows means all block check states are
			      // reset after each device change, even when the same device stays selected.
			      FlashBlockTable.clearAll();
			      FlashBlockTable.setItemCount(0);
				  for(int loopIndex = 0; loopIndex < FlashBlockNum[deviceList.getSelectionIndex()]; loopIndex++) 
				  {
					  TableItem item = new TableItem(FlashBlockTable, SWT.NONE);
				      item.setText(1, FlashBlockName[deviceList.getSelectionIndex()][loopIndex]);
				      item.setText(2, FlashBlockStartAddressArray[deviceList.getSelectionIndex()][loopIndex]);
				      item.setText(3, FlashBlockEndAddressArray[deviceList.getSelectionIndex()][loopIndex]);
				  }
				  
				}
			});

		  // A zero minimum size lets the scrolled form shrink freely; the fixed widget bounds
		  // decide what is scrolled.
		  form.setMinSize(new Point(0, 0));
		  // Starts in the disconnected layout, since isConnected is false at construction: Connect
		  // and the configuration are enabled and the operations disabled.
		  updateUI(isConnected);
	}
	
	
	
	
	/**
	 * Gives focus to the scrolled form, which exists only after createPartControl.
	 */
	public void setFocus() {
		form.setFocus();
	}
	
	

}
