package com.st.flashtool.commands;

import java.util.HexFormat;

import com.st.flashtool.drivers.FlasherLink;
import com.st.flashtool.ui.views.DeviceView;

/**
 * Opens the chosen interface at the baud rate of the device family and quartz, and starts a
 * session with the password and options of the view.
 */
public class ConnectCommand extends FlasherCommand {

	protected void run(DeviceView view) throws Exception {
		String device = view.getTargetDevice();
		String port = view.getInterface();
		String password = view.getPassword().replaceFirst("^0[xX]", "");
		if (port.isEmpty())
			throw new Exception("no interface to connect through");
		if (!password.matches("[0-9a-fA-F]{16}"))
			throw new Exception("the password must be 16 hex digits");
		String baudrate = device.contains("SPC57") || device.contains("SPC58")
				? view.getUartSPC57Baudrate(view.getExternalQuartz())
				: view.getUartSPC56Baudrate(view.getExternalQuartz());
		int options = (view.getAutoBaudrate() ? 1 : 0) | (view.getTxFast() ? 2 : 0) | (view.getKLine() ? 4 : 0)
				| (view.getASCCAN() ? 8 : 0) | (view.getAlternateTx() ? 16 : 0);
		FlasherLink.connect(port, Integer.parseInt(baudrate), HexFormat.of().parseHex(password), options);
		view.isConnected = true;
		view.updateUI(true);
		view.PrintSPC5FlasherConsole("Connected to " + device + " on " + port + " at " + baudrate + " baud");
	}
}
