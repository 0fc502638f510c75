/*
 * Turns a plot name into a concrete plot command object. findType compares the name
 * case-insensitively against each PlotType constant's name and then against its alternate
 * spellings. create then switches on the type it finds. Only Lorenz builds an object (a
 * CmdLorenzPlot), and ThreeD reaches the throwing default branch. dump logs the plot through
 * S.debug, using the type that the concrete subclass reports.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CmdPlot extends CmdObjectBase {
  static Logger logger = Logger.getLogger(CmdPlot.class.getName());
  
  public static enum PlotType { 
    Lorenz, ThreeD("3d");
   
    static Logger logger = Logger.getLogger(PlotType.class.getName());
    List<String> alternates;
    
    /**
     * An empty varargs array gets an empty list, so findType can loop over alternates without a
     * null check.
     */
    PlotType(String... alternates) {
      if (alternates.length > 0) {
        this.alternates = Arrays.asList(alternates);
      } else {
        this.alternates = Collections.emptyList();
      }
    }
    /**
     * For example, "3D" does not match the name "ThreeD" but does match the alternate "3d". A name
     * that matches nothing throws IllegalArgumentException, and a null s throws
     * NullPointerException at equalsIgnoreCase.
     */
    static PlotType findType(String s) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'findType'");
      }
      for (PlotType t : PlotType.values()) {
        if (s.equalsIgnoreCase(t.name())) {
          return t;
        } else {
          for (String alt : t.alternates) {
            if (s.equalsIgnoreCase(alt)) {
              return t;
            }
          }
        }
      }
      throw new IllegalArgumentException("Name '" + s + "' is not a known type");
    }
  };

  public CmdPlot(short x, short y, Properties props) {
    super(x, y, props);
  }
  
  public static CmdObjectBase create(short x, short y, String s, Properties props) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'create'");
    }
    
    PlotType type = PlotType.findType(s);
    // Every type other than Lorenz falls through to default and throws.
    switch (type) {
    case Lorenz: 
      return new CmdLorenzPlot(x, y, props);
    default: throw new IllegalArgumentException("Internal error:  unreachable location reached.");
    }
  }

  @Override
  void dump(CommandReader c0) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'dump'");
    }
    S.debug(this + " plot " + getPlotType() + " at " + _x + ", " + _y);
  }

  public abstract PlotType getPlotType();
}
