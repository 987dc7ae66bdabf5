/*
 * Asks, in a JFace title-area dialog, whether to verify the marked blocks or verify by address,
 * using two radio buttons in one row. Radio clicks reach the inherited buttonPressed, which acts
 * only on the OK and Cancel ids, so nothing else happens until OK. Then saveInput copies both
 * selections into the public fields and the dialog closes. If the user cancels, the fields keep
 * their initial values.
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
import org.eclipse.swt.widgets.Shell;

public class VerifyOptionsDialog extends TitleAreaDialog {
	
	public boolean verifyByBlock = false;
	public boolean verifyByAddress = true;	
	private Button verifyByBlockButton;
	private Button verifyByAddressButton;	
	/**
	 * Kept distinct from the OK and Cancel ids, so the base class never handles a radio click as
	 * one of those buttons.
	 */
	static int ID_BLCK = 1102;
    static int ID_ADDR = 1103;
              
	public VerifyOptionsDialog(Shell parent) {
		super(parent);
	} 
	
	@Override
	 public void create() {
			super.create();
			setTitle("SPC5 Flash Programmer - Verify Options");	
			setMessage("Please select the verify options:",IMessageProvider.INFORMATION);		
	 }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		
		createRadioBtns(container);
		area.pack();	    
		return area;
	}
		
	private void createRadioBtns(Composite container) {
		GridData dataBtn1 = new GridData();
		dataBtn1.grabExcessHorizontalSpace = true;
		dataBtn1.horizontalAlignment = GridData.FILL;
		GridData dataBtn2 = new GridData();
		dataBtn2.grabExcessHorizontalSpace = true;
		dataBtn2.horizontalAlignment = GridData.FILL;
		verifyByBlockButton = 
			createRadioButton(
									container, 
									ID_BLCK,
									"Verify marked blocks with the selected image file");		
		verifyByAddressButton = 
	   		createRadioButton(
								container, 
								ID_ADDR, 
								"Verify by address specifying an image file");
		// Address mode starts selected, which matches the initial values of the public fields.
		verifyByAddressButton.setSelection(true);
		verifyByBlockButton.setLayoutData(dataBtn1);
		verifyByAddressButton.setLayoutData(dataBtn2);
	}
	
	protected Button createRadioButton(
			Composite parent,
			int id,
			String label) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		// Stored as a boxed Integer, which the listener casts back before calling buttonPressed.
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
	
	 protected boolean isResizable() {
		return true;
	}
     
     /**
      * Copies the selections before super.okPressed closes the dialog, since the buttons can't be
      * read once it has closed.
      */
     private void saveInput() {
		verifyByBlock = verifyByBlockButton.getSelection();
		verifyByAddress = verifyByAddressButton.getSelection();
    }
	
	@Override
	protected void okPressed() {
		saveInput();		
		super.okPressed();
	
	}	
}
