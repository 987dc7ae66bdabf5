package com.st.flashtool.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Lays out the default perspective: a hidden editor area with the device view and console stacked
 * beneath it.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setFixed(false);
		layout.setEditorAreaVisible(false);
		
		// Place the device view below the (hidden) editor area and the console view below the device view
		IFolderLayout bottom 
			= layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.2,
                layout.getEditorArea());		
		bottom.addView("com.st.flashtool.deviceview");
		
	    // This folder is anchored on the device view's ID, so the device view must be added first.
	    // Each ratio is the share kept by the reference part. About 80% goes to the device view
	    // stack, split 0.8 to 0.2, giving roughly 64% device view and 16% console.
	    IFolderLayout console 
		= layout.createFolder("console", IPageLayout.BOTTOM, (float) 0.8,
	            "com.st.flashtool.deviceview");	    		
	    console.addView(IConsoleConstants.ID_CONSOLE_VIEW);
	}

}
