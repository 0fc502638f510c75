/*
 * Checks how the path-string constructor turns option text into location overrides and scale. None
 * of the tests opens the file or renders anything. Each case reads getXLocation, getYLocation and
 * getImageScale directly. Without an override, the location methods return their argument and the
 * scale is 1.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.Assert;

import org.junit.Test;

public class CmdImageTest {
    static Logger logger = Logger.getLogger(CmdImageTest.class.getName());

	@Test
	public void testBasic() {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'testBasic'");

		// With no options, the location methods pass 3 and 4 through unchanged, so the 57 and 83
		// given to the constructor play no part here.
		CmdObjectBase image = new CmdImage((short) 57, (short) 83, "c:/temp/foo");
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(4f), Float.valueOf(image.getYLocation(4.0f)));
	}

	@Test
	public void testProperties() {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'testProperties'");

		// Options are comma-separated key=value pairs. Here x and y replace the passed-in
		// location, and scale is returned as given.
		CmdObjectBase image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?scale=3,x=100,y=200");
		
		Assert.assertEquals(Float.valueOf(100f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(200f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getImageScale()));
		
		// A dpi option alone, with no scale option, yields 0.24 for dpi=300.
		image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?dpi=300,x=100,y=200");
		
		Assert.assertEquals(Float.valueOf(0.24f), Float.valueOf(image.getImageScale()));
	}
	
	@Test
	public void testPropertiesParsing() {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'testPropertiesParsing'");

        // Spaces around keys, around '=' and after values must not change the parsed result.
        CmdObjectBase image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?  scale =3,   x=   100,y     =   200   ");
		
		Assert.assertEquals(Float.valueOf(100f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(200f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getImageScale()));
		
		image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?dpi=300,x=100,y=200");
		
		Assert.assertEquals(Float.valueOf(0.24f), Float.valueOf(image.getImageScale()));
	}
	
	@Test
	public void testErrorsInProperties() {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'testErrorsInProperties'");

        // A bare trailing '?' produces no options, so all three values stay at their defaults.
        CmdObjectBase image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?");
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(4f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(1), Float.valueOf(image.getImageScale()));
		
		// An empty value for scale falls back to the default of 1 rather than failing.
		image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?scale=");
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(4f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(1), Float.valueOf(image.getImageScale()));
		
		// A trailing comma is ignored and scale=3 still applies.
		image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?scale=3,");
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(4f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(3), Float.valueOf(image.getImageScale()));
			
		// An empty x value is skipped, while the following scale entry is still read.
		image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?x=,scale=3,");
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(4f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(3), Float.valueOf(image.getImageScale()));

		// The same holds for an empty y value at the end of the list.
		image = new CmdImage((short) 57, (short) 83, "c:/temp/foo?x=,scale=3,y=");
		
		Assert.assertEquals(Float.valueOf(3f), Float.valueOf(image.getXLocation(3.0f)));
		Assert.assertEquals(Float.valueOf(4f), Float.valueOf(image.getYLocation(4.0f)));
		
		Assert.assertEquals(Float.valueOf(3), Float.valueOf(image.getImageScale()));
	}
}
