package com.prinodex.h4j;

public class ProTrendPanel extends EnhancedPlusTrendPanel
{ public ProTrendPanel(Mdi parent, TrendBar qpar, TrendData _td)
  { super(parent, qpar, _td);
  }
}
