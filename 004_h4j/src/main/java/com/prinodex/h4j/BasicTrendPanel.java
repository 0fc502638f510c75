/*
 * A reduced trend panel: a request for the ST level view is switched to the arrhythmia view,
 * arrhythmia shows RR and HR graphs, and the oxygen view shows HR, with the flag set, and oxi
 * graphs.
 */
package com.prinodex.h4j;

public class BasicTrendPanel extends TrendPanel {
    public BasicTrendPanel(Mdi parent, TrendBar bar, TrendData td) {
        super(parent, bar, td);
    }

    @Override
    protected TrendWindow.Type filterType(TrendWindow.Type type) {
        if (type == TrendWindow.Type.STLevel) {
            return TrendWindow.Type.Arrhythmia;
        }
        return super.filterType(type);
    }

    @Override
    protected TrendGraphBase[] getArrythmiaGraphs(Mdi parent, TrendData td) {
        return new TrendGraphBase[]{new TrendGraphRR(parent, td), new TrendGraphHR(parent, td)};
    }

    @Override
    protected TrendGraphBase[] getOxyGraphs(Mdi parent, TrendData td) {
        return new TrendGraphBase[]{new TrendGraphHR(parent, td, true), new TrendGraphOxi(parent, td)};
    }

    @Override
    protected TrendGraphBase[] getIscGraphs(Mdi parent, TrendData td) {
        // Isc graphs are refused with IllegalStateException.
        throw new IllegalStateException();
    }
}
