/*
 * Adds no behavior; the constructor passes parent, bar and data straight to the base class.
 */
package com.prinodex.h4j;

public class ProTrendPanel extends EnhancedPlusTrendPanel
{ public ProTrendPanel(Mdi parent, TrendBar bar, TrendData td)
  { super(parent, bar, td);
  }
}
