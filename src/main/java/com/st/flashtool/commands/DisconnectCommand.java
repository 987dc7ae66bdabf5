package com.st.flashtool.commands;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.ui.views.DeviceView;

/**
 * Ends the session and unlocks the configuration, even when the target no longer answers.
 */
public class DisconnectCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		try {
			FlasherLink.disconnect();
			view.PrintSPC5FlasherConsole("Disconnected from " + view.getTargetDevice());
		} finally {
			view.isConnected = false;
			view.updateUI(false);
		}
	}
}
