/*
 * Shows a modal AWT/Swing dialog that asks whether to erase before programming and verify after
 * it. The constructor builds the widgets and then calls setVisible(true), which blocks for a modal
 * dialog until it closes, so the caller reads the public fields as soon as construction returns.
 * OK sets DlgOK and copies both checkbox states. Cancel or closing the window sets DlgAborted and
 * leaves both option flags false.
 */
package com.st.flashtool.ui.views;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class ProgramOptionsDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written only by the OK handler and read by the caller after the constructor returns.
	 */
	public boolean EraseBefore=false;
	public boolean VerifyAfter=false;
	public boolean DlgAborted=false;
	public boolean DlgOK=false;
	
	/**
	 * Create the dialog.
	 */
	public ProgramOptionsDialog() {
		setModal(true);
		setResizable(false);
		setTitle("SPC5 Flash Programming: Program options dialog");
		
		final java.awt.Panel OptionPanel = new java.awt.Panel();
		// With a null layout the panel computes no size of its own, so pack() sizes the window
		// from this preferred size; the children are placed with setBounds.
		OptionPanel.setPreferredSize(new Dimension(300, 180));
		OptionPanel.setLayout(null);
		
		java.awt.Panel panel = new java.awt.Panel();
		panel.setBounds(30, 49, 249, 71);
		OptionPanel.add(panel);
		panel.setLayout(null);
		
		final Checkbox EraseBeforeButton = new Checkbox("Erase before programming");
		EraseBeforeButton.setBounds(40, 10, 186, 28);
		panel.add(EraseBeforeButton);
		EraseBeforeButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
		EraseBeforeButton.setState(false);
		
		final Checkbox VerifyAfterButton = new Checkbox("Verify after programming");
		VerifyAfterButton.setBounds(40, 44, 186, 23);
		panel.add(VerifyAfterButton);
		VerifyAfterButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
		VerifyAfterButton.setState(false);
		
		getContentPane().add(OptionPanel);
		
		java.awt.Panel panel_1 = new java.awt.Panel();
		panel_1.setBounds(30, 131, 249, 49);
		OptionPanel.add(panel_1);
		panel_1.setLayout(null);
		
		java.awt.Button btnOkButton = new java.awt.Button("Ok");
		btnOkButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 11));
		btnOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				//Dialog setup
				DlgOK = true;
				EraseBefore = EraseBeforeButton.getState();
				VerifyAfter = VerifyAfterButton.getState();
							
				//Dialog closing
				setVisible(false);
				// dispose releases the window, but the public fields can still be read on this
				// object afterwards.
				dispose();
			}
		});
		btnOkButton.setBounds(28, 11, 89, 23);
		panel_1.add(btnOkButton);
		
		java.awt.Button btnCancelButton = new java.awt.Button("Cancel");
		btnCancelButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 11));
		btnCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAborted = true;
				setVisible(false);
				dispose();
			}
		});
		btnCancelButton.setBounds(122, 11, 89, 23);
		panel_1.add(btnCancelButton);
		
		Label lblSelectTheProgram = new Label("Select the program options:");
		lblSelectTheProgram.setBounds(54, 21, 186, 23);
		OptionPanel.add(lblSelectTheProgram);
		lblSelectTheProgram.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				DlgAborted = true;
				setVisible(false);
				dispose();
			}
		});
		
		setLocationRelativeTo(null);
		pack();
		// Must come last: with setModal(true) this call blocks until one of the handlers hides the
		// dialog.
		setVisible(true);
	}
	
	
}
