/*
 * Robolectric tests for shared rules. CyptoUtils must round-trip text and reject bad input, and
 * StringUtils.friendly_time must name each age span. FileUtils must sum directory trees and format
 * sizes in 1024-based units. Every R.type.name reference in the source trees must resolve to a
 * resource with that same type and name.
 */
package com.wo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.wo.app.common.CyptoUtils;
import com.wo.app.common.FileUtils;
import com.wo.app.common.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.LongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** 各项工作依赖的规则：加解密、友好时间、文件大小、资源编号 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

	@Test
	public void cyptoRoundTripsIsUrlSafeAndRejectsUnreadableInput() throws Exception {
		String plain = "u_code=U1001-m_content=信号弱,地铁 & a+b=c?/%";
		String cipher = CyptoUtils.encrypt(plain);
		assertEquals(plain, CyptoUtils.decrypt(cipher));
		// The cipher equals its own URL encoding, so it uses only characters that URLEncoder
		// leaves unchanged.
		assertEquals(cipher, URLEncoder.encode(cipher, "UTF-8"));
		// Dropping two characters makes the input undecryptable; decrypt returns null instead of
		// throwing, as it does for non-cipher text, empty text and null.
		assertNull(CyptoUtils.decrypt(cipher.substring(2)));
		assertNull(CyptoUtils.decrypt("不是密文"));
		assertNull(CyptoUtils.decrypt(""));
		assertNull(CyptoUtils.decrypt(null));
	}

	@Test
	public void friendlyTimeNamesEachSpan() {
		TimeZone saved = TimeZone.getDefault();
		// Picks a zone where the local hour is 12: local = utc + (23 - utc) - 11. At 15:xx UTC the
		// offset is -3, giving "GMT-03:00". Subtracting minutes or hours then stays on the same
		// day, so midnight cannot shift the expected labels.
		int offset = Math.floorMod(23 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24) - 11;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long now = System.currentTimeMillis();
			long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
			LongFunction<String> ago = ms -> StringUtils.friendly_time(format.format(new Date(now - ms)));
			assertEquals("刚刚", ago.apply(0));
			assertEquals("5分钟前", ago.apply(5 * minute));
			assertEquals("3小时前", ago.apply(3 * hour));
			assertEquals("昨天", ago.apply(day));
			assertEquals("前天", ago.apply(2 * day));
			// Ten days still gets a count; eleven falls back to the plain yyyy-MM-dd date.
			assertEquals("10天前", ago.apply(10 * day));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 11 * day)), ago.apply(11 * day));
			// Text not in the expected timestamp format comes back unchanged.
			assertEquals("2013年8月1日", StringUtils.friendly_time("2013年8月1日"));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void fileSizesAddUpAndFormatInUnits() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sizes");
		new File(dir, "a/b").mkdirs();
		Files.write(new File(dir, "one").toPath(), new byte[100]);
		Files.write(new File(dir, "a/two").toPath(), new byte[2000]);
		Files.write(new File(dir, "a/b/three").toPath(), new byte[24]);
		// 100 + 2000 + 24 = 2124, counting files in nested subdirectories; a missing directory
		// counts as 0.
		assertEquals(2124, FileUtils.getDirSize(dir));
		assertEquals(0, FileUtils.getDirSize(new File(dir, "none")));
		assertEquals("1023.00B", FileUtils.formatFileSize(1023));
		assertEquals("1.50KB", FileUtils.formatFileSize(1536));
		// 5L << 19 is 2621440 bytes, or 2.5 × 1024 × 1024; likewise 1536 is 1.5 × 1024.
		assertEquals("2.50MB", FileUtils.formatFileSize(5L << 19));
		assertEquals("3.00GB", FileUtils.formatFileSize(3L << 30));
	}

	@Test
	public void everyResourceTheCodeNamesResolvesToItsOwnName() throws Exception {
		// The lookbehind skips qualified references such as android.R.id.x and identifiers that
		// merely end in R.
		Pattern reference = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		Set<String> names = new TreeSet<String>();
		for (String root : new String[] { "src/main/java", "stubs/main/java" }) {
			try (Stream<Path> files = Files.walk(Paths.get(root))) {
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					Matcher m = reference.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
					while (m.find()) {
						names.add(m.group(1) + "." + m.group(2));
					}
				}
			}
		}
		// The floor on distinct names catches a scan that found no sources, e.g. one run from
		// another working directory.
		assertTrue(names.size() > 200);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		StringBuilder wrong = new StringBuilder();
		for (String name : names) {
			String[] parts = name.split("\\.");
			// Reads the generated constant by reflection; a missing class or field makes the test
			// fail with an exception instead of adding to the list.
			int id = Class.forName("com.wo.app.R$" + parts[0]).getField(parts[1]).getInt(null);
			try {
				if (!parts[0].equals(res.getResourceTypeName(id)) || !parts[1].equals(res.getResourceEntryName(id))) {
					wrong.append(name).append(' ');
				}
			} catch (Resources.NotFoundException e) {
				wrong.append(name).append("(missing) ");
			}
		}
		// Mismatches and missing ids are collected first, so one failure lists all of them.
		assertEquals("", wrong.toString());
	}
}
