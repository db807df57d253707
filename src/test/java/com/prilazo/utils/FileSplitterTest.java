/*
 * Checks that FileSplitter reads a file into a grid of cells addressed by row and column. The
 * source can be an Excel sheet, delimited text with an optional string qualifier, or fixed-width
 * lines. numRows and maxCols give the grid's size. Cells past a row's end read as null for text
 * files but as empty for Excel.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSplitterTest {
    @TempDir
    Path dir;

    @Test
    void excelSheetCellsByRowAndColumn() throws Exception {
        File xls = dir.resolve("book.xls").toFile();
        // The workbook is written with the jxl library and its second sheet holds the data. Index
        // 1 selects that sheet, while the one-argument constructor reads sheet 0.
        WritableWorkbook book = Workbook.createWorkbook(xls);
        book.createSheet("first", 0).addCell(new Label(0, 0, "ignored"));
        WritableSheet sheet = book.createSheet("second", 1);
        sheet.addCell(new Label(0, 0, "name"));
        sheet.addCell(new Label(2, 0, "city"));
        sheet.addCell(new jxl.write.Number(1, 1, 42));
        book.write();
        book.close();

        FileSplitter split = new FileSplitter(xls.getPath(), 1);
        assertEquals(2, split.numRows);
        assertEquals(3, split.maxCols);
        assertEquals("name", split.getCell(0, 0));
        assertEquals("city", split.getCell(0, 2));
        assertEquals("42", split.getCell(1, 1));
        // Cells the sheet never set, but inside its width, read as empty strings.
        assertEquals("", split.getCell(1, 0));
        assertEquals("", split.getCell(1, 2));
        assertEquals("ignored", new FileSplitter(xls.getPath()).getCell(0, 0));
    }

    @Test
    void delimitedTextWithStringQualifier() throws Exception {
        // The cell " name" reads as "name". A doubled qualifier inside a quoted cell gives one
        // quote, and a delimiter inside quotes stays part of the cell.
        Path csv = Files.writeString(dir.resolve("data.csv"),
                "id , name,note\n1,\"Smith,John\",\"say \"\"hi\"\"\"\n2,plain\n");
        FileSplitter split = new FileSplitter(csv.toString(), ",", "\"");
        assertEquals(3, split.numRows);
        assertEquals(3, split.maxCols);
        assertEquals("name", split.getCell(0, 1));
        assertEquals("Smith,John", split.getCell(1, 1));
        assertEquals("say \"hi\"", split.getCell(1, 2));
        assertEquals("plain", split.getCell(2, 1));
        // Row 2 has only two cells, so its third reads as null, as does any row past the end.
        // maxCols is the width of the widest row.
        assertNull(split.getCell(2, 2));
        assertNull(split.getCell(5, 0));

        Path piped = Files.writeString(dir.resolve("data.txt"), "a|'b|c'|d\n");
        split = new FileSplitter(piped.toString(), "|", "'");
        assertEquals("b|c", split.getCell(0, 1));
        assertEquals("d", split.getCell(0, 2));
        // With no qualifier, the quote is plain text and the quoted delimiter splits the cell,
        // giving four columns.
        split = new FileSplitter(piped.toString(), "|", null);
        assertEquals("'b", split.getCell(0, 1));
        assertEquals(4, split.maxCols);

        // an empty quoted cell, and an unterminated one at the end of the line
        Path open = Files.writeString(dir.resolve("open.csv"), "\"\",x,\"abc\n");
        // An empty quoted cell reads as empty, and a quote left open at the end of the line still
        // yields the text after it.
        split = new FileSplitter(open.toString(), ",", "\"");
        assertEquals("", split.getCell(0, 0));
        assertEquals("x", split.getCell(0, 1));
        assertEquals("abc", split.getCell(0, 2));
    }

    @Test
    void fixedWidthsAndMissingFiles() throws Exception {
        Path fixed = Files.writeString(dir.resolve("fixed.txt"), "001Ann  London\n002Bob\n");
        // Widths 3, 5 and 6 cut each line into fields, and the padding inside a field is trimmed.
        FileSplitter split = new FileSplitter(fixed.toString(), new int[] {3, 5, 6});
        assertEquals(2, split.numRows);
        assertEquals(3, split.maxCols);
        assertEquals("Ann", split.getCell(0, 1));
        assertEquals("London", split.getCell(0, 2));
        assertEquals("002", split.getCell(1, 0));
        // The second line ends inside its second field, and that cell reads as null.
        assertNull(split.getCell(1, 1));

        String missing = dir + "/missing.csv";
        // Each of the three constructors throws FileNotFoundException for a path that does not
        // exist.
        assertThrows(FileNotFoundException.class, () -> new FileSplitter(missing));
        assertThrows(FileNotFoundException.class, () -> new FileSplitter(missing, ",", "\""));
        assertThrows(FileNotFoundException.class, () -> new FileSplitter(missing, new int[] {1}));
    }
}
