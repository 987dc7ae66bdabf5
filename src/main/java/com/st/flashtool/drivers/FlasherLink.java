package com.st.flashtool.drivers;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;

/**
 * The one serial connection to the target, shared by all command handlers.
 * <p>
 * Protocol: 8 data bits, no parity, 1 stop bit at the connect baud rate; numbers are big-endian;
 * every read has a time-out, and a missing answer is an error ("no answer from the target").
 * <ul>
 * <li>Connect: the host sends the 8 password bytes and the target echoes each one as it comes. The
 * host then sends one options byte (bit 0 auto baudrate, bit 1 fast, bit 2 K-Line, bit 3 ASC@CAN,
 * bit 4 Tx alternate function). The target answers ACK (0x06) when the password is its own, else
 * NACK (0x15), and then waits for a password again.</li>
 * <li>Each later command is one command byte, a 4-byte address and a 4-byte length. 'E' erases that
 * range (its bytes become 0xFF) and answers ACK; 'P' is followed by length data bytes, which the
 * target ANDs into its memory as flash does, and answers ACK; 'R' answers with length bytes; 'D'
 * (address and length 0) answers ACK and ends the session. Anything else answers NACK.</li>
 * </ul>
 */
public class FlasherLink {

	private static final int ACK = 0x06;
	private static final int TIMEOUT_MS = 3000;
	private static SerialPort port;

	public static synchronized void connect(String portName, int baudrate, byte[] password, int options)
			throws IOException {
		close();
		SerialPort p = SerialPort.getCommPort(portName);
		p.setComPortParameters(baudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING,
				TIMEOUT_MS, TIMEOUT_MS);
		if (!p.openPort())
			throw new IOException("port " + portName + " does not open");
		port = p;
		try {
			for (byte b : password) {
				send(new byte[] { b });
				if (receive(1)[0] != b)
					throw new IOException("the target echoed a wrong password byte");
			}
			send(new byte[] { (byte) options });
			if (receive(1)[0] != ACK)
				throw new IOException("the target refused the password");
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	 * Ends the session; the port is closed even when the target does not answer.
	 */
	public static synchronized void disconnect() throws IOException {
		try {
			command('D', 0, 0);
			answer();
		} finally {
			close();
		}
	}

	public static synchronized void erase(long address, long length) throws IOException {
		command('E', address, length);
		answer();
	}

	public static synchronized void program(long address, byte[] data) throws IOException {
		command('P', address, data.length);
		send(data);
		answer();
	}

	public static synchronized byte[] read(long address, int length) throws IOException {
		command('R', address, length);
		return receive(length);
	}

	private static void close() {
		if (port != null)
			port.closePort();
		port = null;
	}

	private static void command(char command, long address, long length) throws IOException {
		if (port == null)
			throw new IOException("not connected");
		send(new byte[] { (byte) command, (byte) (address >> 24), (byte) (address >> 16), (byte) (address >> 8),
				(byte) address, (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length });
	}

	private static void answer() throws IOException {
		if (receive(1)[0] != ACK)
			throw new IOException("the target refused the command");
	}

	private static void send(byte[] data) throws IOException {
		if (port.writeBytes(data, data.length) != data.length)
			throw new IOException("write to " + port.getSystemPortPath() + " failed");
	}

	private static byte[] receive(int length) throws IOException {
		byte[] data = new byte[length];
		for (int n = 0, got; n < length; n += got) {
			got = port.readBytes(data, length - n, n);
			if (got <= 0)
				throw new IOException("no answer from the target");
		}
		return data;
	}
}
