/*
 * Checks that parseColor matches color names in any case, maps green and orange to their own
 * shades and reads "#rrggbb" hex.
 */
package com.prinodex.jview;

import java.awt.Color;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Parse #FFCCDD etc.
 */
public class FontElementTest {
	@Test
	public void testParseColor() {
		Assert.assertEquals(FontElement.parseColor("red"), Color.red);
		Assert.assertEquals(FontElement.parseColor("Red"), Color.red);
		Assert.assertEquals(FontElement.parseColor("RED"), Color.red);
		Assert.assertEquals(FontElement.parseColor("black"), Color.black);
		Assert.assertEquals(FontElement.parseColor("blue"), Color.blue);
		// Green expects 0x33CC33 rather than Color.green, matching the table in FontElement.
		Assert.assertEquals(FontElement.parseColor("green"), new Color(0x33CC33));
		Assert.assertEquals(FontElement.parseColor("orange"), new Color(0xFF9933));

		Assert.assertEquals(FontElement.parseColor("#112233"), new Color(0x112233));
	}
}
