/*
 * Creates the display, runs the workbench with the flash programmer perspective as its first
 * perspective until it closes, and disposes the display afterwards even on failure.
 */
package com.st.flashtool.ui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Starts the workbench with the flash programmer perspective.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return "com.st.flashtool.ui.perspective";
				}
			});
			return EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/**
	 * Closes the workbench on its display thread, since stop may be called from another thread.
	 */
	public void stop() {
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
	}
}
