/*
 * Checks SRecordFile on temporary files: parsing with joining of adjacent records, rejection of
 * bad lines by line number, and a write-then-read round trip.
 */
package com.st.flashtool.drivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class SRecordFileTest {

	/**
	 * Writes the text to a temp file deleted at JVM exit and returns its path.
	 */
	static String file(String records) throws IOException {
		File file = File.createTempFile("image", ".s19");
		file.deleteOnExit();
		Files.writeString(file.toPath(), records);
		return file.getPath();
	}

	@Test
	public void readsEachDataRecordTypeAndJoinsContiguousRecords() throws IOException {
		// S0 header, S1 at 0x8000 and S1 right after it, S2 at 0xC010, S3 at 0x900000, S9 end
		Map<Long, byte[]> image = SRecordFile.read(file(
				"S0060000696D67BC\nS1078000010203046E\nS10480040572\n\nS20600C010AABBC4\nS306009000005514\nS9030000FC\n"));
		// The second S1 record starts where the first ends, so both join into one five-byte run;
		// the S0 and S9 lines and the blank line add none, leaving three runs.
		assertEquals(3, image.size());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, image.get(0x8000L));
		assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB }, image.get(0xC010L));
		assertArrayEquals(new byte[] { 0x55 }, image.get(0x900000L));
	}

	@Test
	public void refusesABadLineNamingItsNumber() throws IOException {
		for (String bad : new String[] { "S20600C010AABBC5", "S2070C010AABBC4", "X1078000010203046E" }) {
			try {
				SRecordFile.read(file("S1078000010203046E\n" + bad + "\n"));
				fail(bad);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("line 2 of "));
			}
		}
	}

	@Test
	public void writesRecordsThatReadBack() throws IOException {
		TreeMap<Long, byte[]> image = new TreeMap<Long, byte[]>();
		image.put(0x00FC0000L, new byte[40]);
		image.put(0x01000000L, new byte[] { (byte) 0xFF, 0x12 });
		String path = file("");
		SRecordFile.write(path, image);
		Map<Long, byte[]> read = SRecordFile.read(path);
		assertEquals(image.keySet(), read.keySet());
		for (long address : image.keySet())
			assertArrayEquals(image.get(address), read.get(address));
		// The end record has count 5 and address 0, so its checksum is ~5 & 0xFF = 0xFA.
		assertTrue(Files.readString(new File(path).toPath()).endsWith("S70500000000FA\n"));
	}
}
