/*
 * Bare JFace dialog subclass; its protected constructor limits creation to this package and
 * subclasses.
 */
package com.st.flashtool.ui.views;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class MemoryBlocksDialog extends Dialog {

	protected MemoryBlocksDialog(Shell parentShell) {
		super(parentShell);
		
	}
}
