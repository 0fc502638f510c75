/*
 * Checks that a child built from a root context keeps its own smaller yEnd (690 under the root's
 * 792), and that the root keeps the extents it was given.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class RenderContextTest {
    static Logger logger = Logger.getLogger( RenderContextTest.class.getName() );

    @Test
	public void testCascade() {
        if( logger.isLoggable( Level.FINEST ) ) {
            logger.finest( "ENTERING 'testCascade'" );
        }
		// Only extents are read in this test, so this wrapper gets no content byte and no font.
		ContentByteWrapper marker = new ContentByteWrapper(null, null, 12);
		RenderContext rc = new RenderContext(marker, 0f, 0f, 507f, 792f);
		RenderContext rc2 = new RenderContext(rc, 0f, 0f, 507f, 690f);
		Assert.assertEquals(507f, rc.getXEnd(), 0.001);
		Assert.assertEquals(792f, rc.getYEnd(), 0.001);
		Assert.assertEquals(507f, rc2.getXEnd(), 0.001);
		Assert.assertEquals(690f, rc2.getYEnd(), 0.001);
	}
}
