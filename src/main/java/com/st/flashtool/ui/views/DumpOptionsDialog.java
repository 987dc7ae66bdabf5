/*
 * Collects dump options in a JFace title-area dialog. Two radio buttons pick block or address
 * mode, and two text fields take a hex address range that is enabled only in address mode. When OK
 * is pressed, saveInput copies the widget state into the public fields and inputIsValid checks it.
 * The dialog closes only if the check passes; otherwise displayErrorMessage shows the cause in the
 * title area. Callers read the public fields and getStartAddress/getEndAddress after open()
 * returns.
 */
package com.st.flashtool.ui.views;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DumpOptionsDialog extends TitleAreaDialog {
	
	public boolean dumpByBlock = true;
	public boolean dumpByAddress = false;
	public String strDumpStartAddress = "";
	public String strDumpEndAddress = "";
	private Text textFieldStartAddress;
	private Text textFieldEndAddress;	
	private Button dumpByBlockButton;
	private Button dumpByAddressButton;	
	/**
	 * Radio ids travel through each button's widget data into buttonPressed. They must stay
	 * different from the dialog's OK and Cancel ids, or the base class would handle a radio click
	 * as that button.
	 */
	static int ID_BLCK = 1100;
    static int ID_ADDR = 1101;
            
    public DumpOptionsDialog(Shell parent) {
		super(parent);
	} 
	
	@Override
	 public void create() {
			super.create();
			// Title and message are set after super.create(), because the title area widgets exist
			// only once it has run.
			setTitle("SPC5 Flash Programmer - Dump Options");	
			setMessage("Please insert a valid address range",IMessageProvider.INFORMATION);		
	 }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		
		// The radio buttons are created first, so the pair fills the first row of the two-column
		// grid; the start and end rows follow, each with its label left and its field right.
		createRadioBtns(container);
		createStartAddress(container);
		createEndAddress(container);		
		area.pack();	    
		return area;
	}
	
	private void createStartAddress (Composite container) {
		GridData dataStartLbl = new GridData();
		dataStartLbl.grabExcessHorizontalSpace = true;
		dataStartLbl.horizontalAlignment = GridData.FILL;	
						
		Label lblStartAddr = new Label(container, SWT.NONE);
		lblStartAddr.setText("Start address (hex)");		
		lblStartAddr.setLayoutData(dataStartLbl);
		GridData dataStartAddress = new GridData();
		dataStartAddress.grabExcessHorizontalSpace = true;
		dataStartAddress.horizontalAlignment = GridData.FILL;
		textFieldStartAddress = new Text(container, SWT.BORDER);
		textFieldStartAddress.setLayoutData(dataStartAddress);
	}
	
	private void createEndAddress (Composite container) {
		GridData dataEndLbl = new GridData();
		dataEndLbl.grabExcessHorizontalSpace = true;
		dataEndLbl.horizontalAlignment = GridData.FILL;
		
		Label lblEndAddr = new Label(container, SWT.NONE);
		lblEndAddr.setText("End Address (hex)");		
		lblEndAddr.setLayoutData(dataEndLbl);
		GridData dataEndAddress = new GridData();
		dataEndAddress.grabExcessHorizontalSpace = true;
		dataEndAddress.horizontalAlignment = GridData.FILL;
    	textFieldEndAddress = new Text(container, SWT.BORDER);
		textFieldEndAddress.setLayoutData(dataEndAddress);	
	}
	
	private void createRadioBtns(Composite container) {
		GridData dataBtn1 = new GridData();
		dataBtn1.grabExcessHorizontalSpace = true;
		dataBtn1.horizontalAlignment = GridData.FILL;
		GridData dataBtn2 = new GridData();
		dataBtn2.grabExcessHorizontalSpace = true;
		dataBtn2.horizontalAlignment = GridData.FILL;
		dumpByBlockButton = 
			createRadioButton(
									container, 
									ID_BLCK,
									"Dump by block");		
		dumpByAddressButton = 
	   		createRadioButton(
								container, 
								ID_ADDR, 
								"Dump by address");
		// Address mode starts selected, which matches the text fields being enabled by default.
		dumpByAddressButton.setSelection(true);
		dumpByBlockButton.setLayoutData(dataBtn1);
		dumpByAddressButton.setLayoutData(dataBtn2);
	}
	
	protected Button createRadioButton(
			Composite parent,
			int id,
			String label) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		// The id is stored as a boxed Integer and cast back in the listener, so the data must stay
		// an Integer.
		button.setData(id);
		button
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						
						buttonPressed(((Integer) event.widget.getData())
								.intValue());
					}
				});
		setButtonLayoutData(button);
		return button;
	}
	
	 @Override
	 protected void buttonPressed(int buttonId) {
		 // Block mode doesn't use the address fields, so they are greyed out; address mode enables
		 // them again.
		 if (buttonId == ID_BLCK) { 
			 textFieldEndAddress.setEnabled(false);
			 textFieldStartAddress.setEnabled(false);
		 }
		 else if (buttonId == ID_ADDR) {
			 textFieldEndAddress.setEnabled(true);
			 textFieldStartAddress.setEnabled(true);
		 }
		
		 // Passing the id on keeps the base behaviour, and the base dialog acts only on the OK and
		 // Cancel ids.
		 super.buttonPressed(buttonId);
	 }

     protected boolean isResizable() {
		return true;
	}
     
     /**
      * Must run before inputIsValid, which reads these string fields rather than the widgets.
      */
     private void saveInput() {
    	strDumpStartAddress = textFieldStartAddress.getText();
    	// Strip an optional "0x" prefix from the values inserted by the user
		if (strDumpStartAddress.startsWith("0x")||strDumpStartAddress.startsWith("0X"))
			strDumpStartAddress=strDumpStartAddress.substring(2);
    	strDumpEndAddress = textFieldEndAddress.getText();
    	// Only one prefix is removed: "0x0x10" keeps "0x10" and fails isHex, and a bare "0x"
    	// becomes empty and fails too.
    	if (strDumpEndAddress.startsWith("0x")||strDumpEndAddress.startsWith("0X"))
    		strDumpEndAddress=strDumpEndAddress.substring(2);
		// The selections are saved as well, so a caller sees the same mode that was validated.
		dumpByBlock = dumpByBlockButton.getSelection();
		dumpByAddress = dumpByAddressButton.getSelection();
    }
	
	@Override
	protected void okPressed() {
		// saveInput comes first because inputIsValid and displayErrorMessage both work on the
		// saved strings.
		saveInput();
		if (inputIsValid())	
			super.okPressed();
		else
			displayErrorMessage();
	}
	
	/**
	 * Text that is not hex reads as 0, so callers can't tell it apart from a real 0. For example,
	 * "1A00" gives 6656. The value is unsigned: "80000000" and above come back as negative ints.
	 */
	public int getStartAddress() {
		int retVal = 0;		
		if (isHex(strDumpStartAddress)) {			
				retVal = Integer.parseUnsignedInt(strDumpStartAddress,16);
		}
		return retVal;
	}
	
	/**
	 * Mirrors getStartAddress for the end field, with the same 0 result for non-hex text and the
	 * same unsigned reading.
	 */
	public int getEndAddress() {
		int retVal = 0;
		if (isHex(strDumpEndAddress)) {			
				retVal = Integer.parseUnsignedInt(strDumpEndAddress,16);
		}
		return retVal;
	}	 

	private boolean inputIsValid() {
		// The unsigned compare matches the unsigned parse. A start of "80000000" (negative as an
		// int) against an end of "10" compares as 2147483648 > 16 and is rejected, where a signed
		// compare would accept it. In block mode, non-hex text reads as 0 on both sides, so this
		// check passes.
		if (Integer.compareUnsigned(getStartAddress(), getEndAddress()) > 0) {
			setMessage("End address is less than start address. Please insert a valid address range."
						,IMessageProvider.ERROR);
			return false;
		}
		else if ((dumpByBlock == false) && (!isHex(strDumpStartAddress) || !isHex(strDumpEndAddress))) {
				return false;
		}
		return true;
	}
	/**
	 * One to eight digits, the most a 32-bit address has, so an empty string is rejected.
	 */
	private boolean isHex(String inputValue) {
		//Check if inputValue is an hexdecimal value
		return inputValue.matches("[0-9a-fA-F]{1,8}");
	}
	
	private void displayErrorMessage() {
		// Runs only after inputIsValid failed. When the range check caused the failure, both
		// strings are hex, so neither branch runs and the range message stays. Start is checked
		// first, so when both fields are bad only the start message appears.
		if (!isHex(strDumpStartAddress)) {
			setMessage("Please, insert a correct flash dump start address."
						,IMessageProvider.ERROR);
		}
		else if (!isHex(strDumpEndAddress)) {
			setMessage("Please, insert a correct flash dump end address."
						,IMessageProvider.ERROR);
		}
	}
	
}
