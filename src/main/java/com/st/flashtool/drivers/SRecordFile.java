package com.st.flashtool.drivers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Motorola S-record image files. An image is kept as runs of contiguous data, keyed by the address
 * of their first byte.
 */
public class SRecordFile {

	/**
	 * Reads the S1, S2 and S3 data records; the other record types are checked and passed over. A
	 * line that is no S-record or whose checksum is wrong is an error naming its line number.
	 */
	public static TreeMap<Long, byte[]> read(String path) throws IOException {
		TreeMap<Long, byte[]> image = new TreeMap<Long, byte[]>();
		ByteArrayOutputStream run = new ByteArrayOutputStream();
		long runStart = 0, runEnd = -1;
		List<String> lines = Files.readAllLines(Paths.get(path));
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.isEmpty())
				continue;
			if (!line.matches("S[0-9]([0-9A-Fa-f]{2})+") || Integer.parseInt(line.substring(2, 4), 16) != line.length() / 2 - 2)
				throw new IOException("line " + (n + 1) + " of " + path + " is no S-record");
			byte[] record = new byte[line.length() / 2 - 1];
			int sum = 0;
			for (int i = 0; i < record.length; i++) {
				record[i] = (byte) Integer.parseInt(line.substring(2 + 2 * i, 4 + 2 * i), 16);
				sum += record[i] & 0xFF;
			}
			if ((sum & 0xFF) != 0xFF)
				throw new IOException("line " + (n + 1) + " of " + path + " has a wrong checksum");
			int type = line.charAt(1) - '0';
			if (type < 1 || type > 3)
				continue;
			long address = 0;
			for (int i = 1; i <= type + 1; i++)
				address = (address << 8) | (record[i] & 0xFF);
			if (address != runEnd) {
				if (run.size() > 0)
					image.put(runStart, run.toByteArray());
				run.reset();
				runStart = address;
			}
			run.write(record, type + 2, record.length - type - 3);
			runEnd = runStart + run.size();
		}
		if (run.size() > 0)
			image.put(runStart, run.toByteArray());
		return image;
	}

	/**
	 * Writes the image as S3 records of up to 16 data bytes, then an S7 end record.
	 */
	public static void write(String path, Map<Long, byte[]> image) throws IOException {
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(path)))) {
			for (Map.Entry<Long, byte[]> run : image.entrySet()) {
				byte[] data = run.getValue();
				for (int i = 0; i < data.length; i += 16)
					record(out, 3, run.getKey() + i, data, i, Math.min(16, data.length - i));
			}
			record(out, 7, 0, new byte[0], 0, 0);
		}
	}

	private static void record(PrintWriter out, int type, long address, byte[] data, int from, int length) {
		StringBuilder line = new StringBuilder("S" + type);
		int count = length + 5, sum = count;
		line.append(String.format("%02X%08X", count, address));
		for (int shift = 0; shift < 32; shift += 8)
			sum += (address >> shift) & 0xFF;
		for (int i = from; i < from + length; i++) {
			line.append(String.format("%02X", data[i]));
			sum += data[i] & 0xFF;
		}
		out.println(line.append(String.format("%02X", ~sum & 0xFF)));
	}
}
