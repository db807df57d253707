/*
 * Checks the alternating cell shades used for table rows and columns, and the attribute text that
 * marks a chosen form option.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DisplayUtilsTest {
    @Test
    void shadesFollowRowAndColumnParity() {
        // With four shades, the row parity picks the first or second pair and the column parity
        // picks within it. Each nextRow restarts the columns, so the third cell of the second row
        // is oe again.
        DisplayUtils grid = new DisplayUtils("ee", "eo", "oe", "oo");
        grid.nextRow();
        assertEquals("ee", grid.nextCell());
        assertEquals("eo", grid.nextCell());
        grid.nextRow();
        assertEquals("oe", grid.nextCell());
        assertEquals("oo", grid.nextCell());
        assertEquals("oe", grid.nextCell());
        grid.nextRow();
        assertEquals("ee", grid.nextCell());

        DisplayUtils rows = new DisplayUtils("light", "dark");
        // With two shades only the row counts: row 0 gives light whatever the column, and row 3
        // gives dark.
        assertEquals("light", rows.getCellShade(0, 1));
        assertEquals("dark", rows.getCellShade(3, 0));
        assertEquals("dark", rows.getCellShade(3, 1));
    }

    @Test
    void selectedAttributeOnlyForEqualValues() {
        assertEquals(" checked=\"checked\"", DisplayUtils.isSelected("a", "a", "checked"));
        assertEquals("", DisplayUtils.isSelected("a", "b", "checked"));
        assertEquals("", DisplayUtils.isSelected(null, null, "checked"));
        assertEquals(" selected=\"selected\"", XDate.checkSelected(7, 7));
        // checkSelected compares values as given, so "07" and "7" do not match. isSelected gives
        // nothing for two nulls.
        assertEquals("", XDate.checkSelected("07", "7"));
    }
}
