/*
 * Feeds both record parsers the same four rows. It checks that a row range limits the points of
 * series 0, while -1, -1 keeps all rows.
 */
package com;

import static org.junit.jupiter.api.Assertions.*;

import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

class RecordTest {

    @Test
    void seriesCoverOnlyTheRequestedRows() {
        for (RecordParser parser : new RecordParser[]{new RecordLTC(), new RecordSTC()}) {
            for (int row = 0; row < 4; row++) {
                // Only the eighth field changes, taking the row number 0 to 3.
                parser.parseLine("1;2;3;4;5;6;7;" + row + ";0;0;0", 4, ';');
            }
            XYSeriesCollection all = parser.getXYSeriesCollection(-1, -1);
            assertEquals(4, all.getItemCount(0));
            XYSeriesCollection part = parser.getXYSeriesCollection(1, 3);
            assertEquals(4, part.getSeriesCount());
            // Range 1 to 3 gives two items, the first at x 1.0, so the upper bound is excluded.
            assertEquals(2, part.getItemCount(0));
            assertEquals(1.0, part.getXValue(0, 0));
            assertEquals(2.0, part.getYValue(0, 1));
        }
    }
}
