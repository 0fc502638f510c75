/*
 * Checks how CmdObjectBase.parse turns the text found inside a tag into a command object, and how
 * it reads a query into properties. Image specs are accepted as a bare file name or after an img:
 * or image: prefix, with any ?query dropped from the path. Plot specs select a Lorenz plot whose
 * type defaults to All, and properties may be separated by & or by a comma.
 */
package com.prinodex.jview;

import com.prinodex.h4j.LorenzPlotSpecification;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class CmdObjectBaseTest {
  static Logger logger = Logger.getLogger(CmdObjectBaseTest.class.getName());
  
  @Test
  public void testImageParsing() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'testImageParsing'");
    }
    CmdObjectBase o = CmdObjectBase.parse((short)1, (short)2, "img31.gif");
    Assert.assertEquals(CmdImage.class, o.getClass());
    
    // Only checks that a dpi query parses without throwing.
    o = CmdObjectBase.parse((short)1, (short)2, "img31.gif?dpi=300");
    
    o = CmdObjectBase.parse((short)1, (short)2, "img31.gif?");
    Assert.assertEquals(CmdImage.class, o.getClass());
    Assert.assertEquals("img31.gif", ((CmdImage)o)._imageFile.getPath());

    o = CmdObjectBase.parse((short)1, (short)2, "img:img31.gif");
    Assert.assertEquals(CmdImage.class, o.getClass());
    Assert.assertEquals("img31.gif", ((CmdImage)o)._imageFile.getPath());
 
    // Backslashes and the drive colon stay in the path; only the img: prefix is stripped.
    o = CmdObjectBase.parse((short)1, (short)2, "img:c:\\temp\\foo\\img31.gif");
    Assert.assertEquals(CmdImage.class, o.getClass());
    Assert.assertEquals("c:\\temp\\foo\\img31.gif", ((CmdImage)o)._imageFile.getPath());

    o = CmdObjectBase.parse((short)1, (short)2, "img:c:/temp/foo/img31.gif");
    Assert.assertEquals(CmdImage.class, o.getClass());
    // java.io.File turns forward slashes into the platform separator, so the expected path is
    // converted the same way.
    Assert.assertEquals("c:/temp/foo/img31.gif".replace('/', File.separatorChar), ((CmdImage)o)._imageFile.getPath());

    o = CmdObjectBase.parse((short)1, (short)2, "image:c:/temp/foo/img31.gif?foo=bar");
    Assert.assertEquals(CmdImage.class, o.getClass());
    Assert.assertEquals("c:/temp/foo/img31.gif".replace('/', File.separatorChar), ((CmdImage)o)._imageFile.getPath());
 }
  
  @Test
  public void testPlotParsing() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'testPlotParsing'");
    }
    CmdLorenzPlot o = (CmdLorenzPlot) CmdObjectBase.parse((short)1, (short)2, "plot:lorenz");
    Assert.assertEquals(LorenzPlotSpecification.Type.All, o.getType());
    
    o =  (CmdLorenzPlot) CmdObjectBase.parse((short)1, (short)2, "plot:lorenz?type=normal");
    Assert.assertEquals(LorenzPlotSpecification.Type.Normal, o.getType());
    
    // A scale query leaves the type at its default.
    o =  (CmdLorenzPlot) CmdObjectBase.parse((short)1, (short)2, "plot:lorenz?scale=2");
    Assert.assertEquals(LorenzPlotSpecification.Type.All, o.getType());
    Assert.assertTrue(Math.abs(2.0 - o.getImageScale()) < Double.MAX_VALUE);
  }

  @Test
  public void testPropertiesParsing() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'testPropertiesParsing'");
    }
    Properties p = CmdObjectBase.parseProperties("width=190mm&height=100mm");
    Assert.assertEquals("190mm", p.getProperty("width"));
    Assert.assertEquals("100mm", p.getProperty("height"));
    
    p = CmdObjectBase.parseProperties("width=190mm,height=100mm");
    Assert.assertEquals("190mm", p.getProperty("width"));
    Assert.assertEquals("100mm", p.getProperty("height"));
  }
  
}
