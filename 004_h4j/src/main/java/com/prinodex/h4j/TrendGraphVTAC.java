/*
 * Trend graph that plots data slot 2 of each trend buffer on its own grid, in the Vent colour.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

public class TrendGraphVTAC extends TrendGraphStandardData {
    TrendGraphVTAC(Mdi parent, TrendData td) {
        super(parent, td, 2);
        myGrid = new Grid(4, 0, 10, 56, 13, "Vtac", Morph.Vent.color());
    }
}
