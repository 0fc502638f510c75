/*
 * Trend graph that plots data slot 4 of each trend buffer on its own grid, in the Svent colour.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

public class TrendGraphSVT extends TrendGraphStandardData {
    TrendGraphSVT(Mdi parent, TrendData td) {
        super(parent, td, 4);
        myGrid = new Grid(4, 0, 10, 86, 13, "Svt", Morph.Svent.color());
    }
}
