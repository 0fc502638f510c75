/*
 * Trend panel whose arrhythmia set carries RR, HR and ST graphs. Its filterType returns Arrhythmia
 * in place of STLevel, and leaves every other type to TrendPanel.
 */
package com.prinodex.h4j;

//---------------------------------
/** A view of the data as trends. */
public class EnhancedTrendPanel extends TrendPanel
//---------------------------------
{
//---------------------------------
  /** Creates trend panel with data. */
  public EnhancedTrendPanel(Mdi parent, TrendBar bar, TrendData td)
  {
    super(parent, bar, td);
  }

//---------------------------------
  @Override
  protected TrendWindow.Type filterType(TrendWindow.Type t)
  {
    // STLevel comes back as Arrhythmia, whose set below includes the ST graphs; every other type
    // goes through the base filter unchanged.
    if (t == TrendWindow.Type.STLevel) return TrendWindow.Type.Arrhythmia;
    else return super.filterType(t);
  }

  //---------------------------------
  protected TrendGraphBase[] getArrythmiaGraphs(Mdi parent, TrendData td)
  {
    // With _hasOxiData set, the result is four graphs: RR, HR, and ST for indices 0 and 1.
    // Otherwise the ST graph for index 2 is added as a fifth.
    if (_hasOxiData)
    {
      var graphs = new TrendGraphBase[4];
      graphs[0] = new TrendGraphRR(parent, td);
      graphs[1] = new TrendGraphHR(parent, td);
      graphs[2] = new TrendGraphST(parent, td, 0);
      graphs[3] = new TrendGraphST(parent, td, 1);
      return graphs;
    }
    var graphs = new TrendGraphBase[5];
    graphs[0] = new TrendGraphRR(parent, td);
    graphs[1] = new TrendGraphHR(parent, td);
    graphs[2] = new TrendGraphST(parent, td, 0);
    graphs[3] = new TrendGraphST(parent, td, 1);
    graphs[4] = new TrendGraphST(parent, td, 2);
    return graphs;
  }

  //---------------------------------
//---------------------------------
  protected TrendGraphBase[] getIscGraphs(Mdi parent, TrendData td)
  {
    // Every call throws, so the Isc set must never be requested from this panel.
    throw new IllegalStateException();
  }
//---------------------------------
//---------------------------------
}
