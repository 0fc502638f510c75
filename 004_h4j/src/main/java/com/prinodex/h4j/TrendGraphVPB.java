/*
 * Trend graph that plots data slot 1 of each trend buffer on its own grid, in the Vent colour.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

public class TrendGraphVPB extends TrendGraphStandardData {
    TrendGraphVPB(Mdi parent, TrendData td) {
        super(parent, td, 1);
        myGrid = new Grid(4, 0, 25, 41, 13, "Vpb", Morph.Vent.color());
    }
}
