/*
 * Stand-in SPC5 target: not a device, a plain program that serves the flash programmer's serial
 * protocol (see com.st.flashtool.drivers.FlasherLink) on its standard input and output, which
 * stubs/start-target.sh joins to a pseudo-terminal. Its flash is a sparse memory whose unwritten
 * bytes read 0xFF. It prints one line on standard error for each command it serves.
 * Usage: java StandInTarget.java [password as 16 hex digits, default FEEDFACECAFEBEEF]
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class StandInTarget {
	static final int ACK = 0x06, NACK = 0x15, PAGE = 4096;
	static final Map<Long, byte[]> memory = new HashMap<>();

	static byte[] page(long address) {
		return memory.computeIfAbsent(address / PAGE, k -> {
			byte[] p = new byte[PAGE];
			java.util.Arrays.fill(p, (byte) 0xFF);
			return p;
		});
	}

	public static void main(String[] args) throws IOException {
		byte[] password = new BigInteger("1" + (args.length > 0 ? args[0] : "FEEDFACECAFEBEEF"), 16).toByteArray();
		DataInputStream in = new DataInputStream(System.in);
		OutputStream out = System.out;
		System.err.println("stand-in target ready");
		try {
			while (true) {
				boolean match = true;
				for (int i = 0; i < 8; i++) {
					int b = in.readUnsignedByte();
					out.write(b);
					out.flush();
					match &= b == (password[i + 1] & 0xFF);
				}
				int options = in.readUnsignedByte();
				out.write(match ? ACK : NACK);
				out.flush();
				System.err.printf("connect: password %s, options 0x%02X%n", match ? "accepted" : "refused", options);
				while (match) {
					int command = in.readUnsignedByte();
					long address = in.readInt() & 0xFFFFFFFFL, length = in.readInt() & 0xFFFFFFFFL;
					System.err.printf("%c 0x%08X 0x%X%n", command, address, length);
					if (command == 'E') {
						for (long a = address; a < address + length; a++)
							page(a)[(int) (a % PAGE)] = (byte) 0xFF;
					} else if (command == 'P') {
						for (long a = address; a < address + length; a++)
							page(a)[(int) (a % PAGE)] &= (byte) in.readUnsignedByte();
					} else if (command == 'R') {
						for (long a = address; a < address + length; a++)
							out.write(page(a)[(int) (a % PAGE)]);
						out.flush();
						continue;
					} else if (command == 'D') {
						match = false;
					} else {
						out.write(NACK);
						out.flush();
						continue;
					}
					out.write(ACK);
					out.flush();
				}
			}
		} catch (EOFException e) {
			System.err.println("line closed");
		}
	}
}
