package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.batchdownload.Factory;
import com.zalralor.models.DataRow;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Small helpers: version comparison, plist rows, age and email checks, and batch transaction ids.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void newerVersionIsFoundPartByPart() {
		// compareVersion(a, b) is true only when b is newer. Parts compare as numbers, so 6.10
		// beats 6.9. A missing part is older, so 6.23.1 beats 6.23. An empty b is never newer.
		assertTrue(Versions.compareVersion("6.23.45", "6.23.46"));
		assertTrue(Versions.compareVersion("6.9", "6.10"));
		assertTrue(Versions.compareVersion("6.23", "6.23.1"));
		assertFalse(Versions.compareVersion("6.23.45", "6.23.45"));
		assertFalse(Versions.compareVersion("7.0", "6.99.99"));
		assertFalse(Versions.compareVersion("6.23.45", ""));
	}

	@Test
	public void plistRowKeepsStringsColoursAndChildrenOnly() throws Exception {
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>name</key><string>A</string><key>count</key><integer>3</integer>"
				+ "<key>on</key><true/><key>tint</key><dict><key>red</key><string>0</string><key>green</key>"
				+ "<string>0</string><key>blue</key><string>255</string><key>alpha</key><string>255</string></dict>"
				+ "<key>child</key><dict><key>x</key><string>1</string></dict></dict></plist>";
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
		DataRow row = NSUtils.parseDictComplete(dict, Collections.<String>emptyList());
		assertEquals("A", row.getValue("name"));
		// Only strings, colour dictionaries and child dictionaries keep a value. An integer or a
		// boolean reads "".
		assertEquals("", row.getValue("count"));
		assertEquals("", row.getValue("on"));
		// Red, green, blue and alpha make one ARGB int, stored as decimal text. For 0, 0, 255, 255
		// that is 0xFF0000FF, i.e. -16776961.
		assertEquals(String.valueOf(0xFF0000FF), row.getValue("tint"));
		assertEquals("1", row.getChild("child").getValue("x"));
		// A colour dictionary becomes a value, never a child row.
		assertNull(row.getChild("tint"));
	}

	@Test
	public void plistColourWithoutAlphaIsOpaque() throws Exception {
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>tint</key><dict>"
				+ "<key>red</key><string>255</string><key>green</key><string>0</string><key>blue</key><string>0</string></dict></dict></plist>";
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
		// Without alpha the colour is opaque. Red 255 gives 0xFFFF0000, i.e. -65536.
		assertEquals(String.valueOf(0xFFFF0000), NSUtils.parseDictComplete(dict, Collections.<String>emptyList()).getValue("tint"));
	}

	@Test
	public void ageGateCountsFromTheBirthday() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
		// Turning 13 today passes, and a birthday tomorrow fails. The month is Calendar's
		// zero-based month.
		assertTrue(Validator.validateAge(13, d, m, y - 13));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse(Validator.validateAge(13, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR) - 13));
		assertTrue(Validator.validateEmailAddress("fan@example.com"));
		// An address whose domain has no suffix fails.
		assertFalse(Validator.validateEmailAddress("fan@example"));
	}

	@Test
	public void batchTransactionsAreNumberedFromZeroPerLevel() {
		// The id counter is static and shared by all transactions, so it is reset before counting.
		Factory.resetIdGenerator();
		assertEquals(0, Factory.newTransaction("http://a", "News").getId());
		// Both overloads, by section name and by Type, draw from the same counter.
		assertEquals(1, Factory.newTransaction("http://b", com.zalralor.batchdownload.Type.Image).getId());
		Factory.resetIdGenerator();
		assertEquals(0, Factory.newTransaction("http://c", "News").getId());
	}
}
