/*
 * Supplies the graph sets that a trend panel shows, and passes the parent window and trend data
 * from TrendPanel into every graph. The arrhythmia set is always six graphs. The Isc set has four
 * or five graphs, depending on the inherited _hasOxiData flag. The Oxy set pairs heart rate with
 * the oxi graph.
 */
package com.prinodex.h4j;

//---------------------------------
/** A view of the data as trends. */
public class EnhancedPlusTrendPanel extends TrendPanel
//---------------------------------
{
//---------------------------------
  /** Creates trend panel with data. */
  public EnhancedPlusTrendPanel(Mdi parent, TrendBar bar, TrendData td)
  {
    super(parent, bar, td);
  }
//---------------------------------
  protected TrendGraphBase[] getArrythmiaGraphs(Mdi parent, TrendData td)
  {
    return new TrendGraphBase[] {new TrendGraphRR(parent, td), new TrendGraphHR(parent, td), new TrendGraphVPB(parent, td), new TrendGraphVTAC(parent, td), new TrendGraphSVPB(parent, td), new TrendGraphSVT(parent, td)};
  }
//---------------------------------
  protected TrendGraphBase[] getIscGraphs(Mdi parent, TrendData td)
  {
    // With oxi data, the set stops after the ST graphs for indices 0 and 1; without it, an ST
    // graph for index 2 is added as a fifth.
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
  protected TrendGraphBase[] getOxyGraphs(Mdi parent, TrendData td)
  {
    return new TrendGraphBase[] {new TrendGraphHR(parent, td), new TrendGraphOxi(parent, td)};
  }
//---------------------------------
}
