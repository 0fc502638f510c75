/*
 * Trend graph that plots data slot 3 of each trend buffer on its own grid, in the Svent colour.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

public class TrendGraphSVPB extends TrendGraphStandardData {
    TrendGraphSVPB(Mdi parent, TrendData td) {
        super(parent, td, 3);
        myGrid = new Grid(4, 0, 25, 71, 13, "Svpb", Morph.Svent.color());
    }
}
