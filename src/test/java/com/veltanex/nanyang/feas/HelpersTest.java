/*
 * Checks four helpers on their own under Robolectric: AES to upper-case hex and back, zip
 * extraction, relative time labels and intent logging. Each test builds its own input and reads
 * the result straight back; nothing is shared but the temporary folder.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.veltanex.nanyang.feas.tools.AES_ECB_NoPadding_Hex;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.UnZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 37: the helpers that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aesRoundTripInHexAndBlockPadding() throws Exception {
		// The key is 16 characters, the size of one AES block.
		AES_ECB_NoPadding_Hex aes = new AES_ECB_NoPadding_Hex().getInstance("0123456789abcdef");
		String secret = aes.encrypt("南阳 deal 16 bytes!");
		assertTrue(secret.matches("[0-9A-F]+"));
		// Each 16-byte cipher block becomes 32 hex digits, so every output length is a multiple of
		// 32.
		assertEquals(0, secret.length() % 32);
		assertEquals("南阳 deal 16 bytes!", aes.decrypt(secret));
		// exactly one block of text still gets a whole block of padding
		assertEquals(64, aes.encrypt("0123456789abcdef").length());
		// The same text under another key must give different hex, which shows the key is really
		// used.
		assertNotEquals(secret, new AES_ECB_NoPadding_Hex().getInstance("fedcba9876543210").encrypt("南阳 deal 16 bytes!"));
	}

	@Test
	public void unzipWritesEntriesAndSkipsClimbingOnes() throws Exception {
		File zip = tmp.newFile("a.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("sub/"));
			out.putNextEntry(new ZipEntry("sub/c.txt"));
			out.write('c');
			// No entry exists for x or x/y, so extraction itself must create those folders.
			out.putNextEntry(new ZipEntry("x/y/d.txt"));
			out.write('d');
			out.putNextEntry(new ZipEntry("hello.txt"));
			out.write("你好".getBytes(StandardCharsets.UTF_8));
			// Resolved against out/deep this name would land at out/evil.txt, one level above the
			// destination, which the assertions below check stays absent.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
		}
		// Neither folder exists yet, so unzip must create the destination before writing into it.
		File dest = new File(tmp.getRoot(), "out/deep");
		new UnZipFile(zip.getPath(), dest.getPath() + "/").unzip();
		assertEquals("你好", new String(Files.readAllBytes(new File(dest, "hello.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(tmp.getRoot(), "out/evil.txt").exists());
		assertEquals("c", new String(Files.readAllBytes(new File(dest, "sub/c.txt").toPath())));
		assertEquals("d", new String(Files.readAllBytes(new File(dest, "x/y/d.txt").toPath())));
	}

	@Test
	public void dynamicDateNamesEachRange() {
		Context c = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		assertEquals(c.getString(R.string.time_fmt_now), DateUtils.formatDynamicDate(c, now - 1000));
		// Five minutes and one second back is expected to print 5 in the minute format.
		assertEquals(String.format(c.getString(R.string.time_fmt_minute), 5), DateUtils.formatDynamicDate(c, now - 5 * minute - 1000));
		assertEquals(c.getString(R.string.time_fmt_hour_half), DateUtils.formatDynamicDate(c, now - 40 * minute));
		assertEquals(String.format(c.getString(R.string.time_fmt_hour), 3), DateUtils.formatDynamicDate(c, now - 3 * hour - minute));
		assertEquals(c.getString(R.string.time_fmt_4days), DateUtils.formatDynamicDate(c, now - 4 * day));
		// Eight days back is past every relative range and falls through to the plain date from
		// getDate.
		assertEquals(DateUtils.getDate(now - 8 * day), DateUtils.formatDynamicDate(c, now - 8 * day));
		assertTrue(DateUtils.formatDynamicDate(c, now - day - hour).length() > 0);
	}

	@Test
	public void logIntentWithNullExtra() {
		D.log("logIntent", new Intent("a").putExtra("k", (String) null));
		// Index 4 is the fifth line logged under the tag, the one for extra k; a null value prints
		// as null instead of failing.
		assertEquals("        extra data(k): null", ShadowLog.getLogsForTag("logIntent").get(4).msg);
	}
}
