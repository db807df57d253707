/*
 * Pins down the StringUtils helpers by example: joining and splitting, regular-expression
 * replacement and capture groups, URL decoding, HTML encoding, null defaults, title case, padding,
 * trimming to a width and the console progress bar. Each test is a table of inputs with the exact
 * output expected, so the cases also record edge behaviour such as null input and patterns that do
 * not compile.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Machine;

import org.junit.jupiter.api.Test;

class StringUtilsTest {
    @Test
    void joinAndSplit() {
        Object[] items = {"a", null, 3};
        // A null item becomes an empty field, giving "a,,3".
        assertEquals("a,,3", StringUtils.join(items, ","));
        // With the flag true, null items are dropped; with false, each is replaced by the given
        // text, as the next line shows.
        assertEquals("a,3", StringUtils.join(items, ",", true, "x"));
        assertEquals("a,x,3", StringUtils.join(items, ",", false, "x"));
        assertEquals("", StringUtils.join((Object[]) null, ","));
        assertEquals("1 - 2", StringUtils.join(new int[] {1, 2}, " - "));

        // split takes a regular expression, so the spaces around the commas are removed along with
        // the commas.
        assertArrayEquals(new String[] {"a", "b", "c"}, StringUtils.split("a, b,c", "\\s*,\\s*"));
        assertNull(StringUtils.split(null, ","));
        assertArrayEquals(new String[] {"a", "b", "c"}, StringUtils.split2("a::b::c", "::"));
        // split2 takes its separator literally, so "|" is not treated as an alternation, the dot
        // is kept, and the trailing empty piece is kept as well.
        assertArrayEquals(new String[] {"a.b", ""}, StringUtils.split2("a.b|", "|"));
        assertArrayEquals(new String[] {"abc"}, StringUtils.split2("abc", "::"));
    }

    @Test
    void regularExpressionReplacement() {
        assertEquals("x-x-c", StringUtils.replace("a-b-c", "[ab]", "x"));
        assertEquals("x-b-a", StringUtils.replaceFirst("a-b-a", "a", "x"));
        // $1 and $2 in the replacement refer to the pattern's capture groups.
        assertEquals("[2020] [07]", StringUtils.replace("2020-07", "(\\d+)-(\\d+)", "[$1] [$2]"));
        assertEquals("1a 2b", StringUtils.replace("a1 b2", "([a-z])(\\d)", "$2$1", true, false, true));
        assertNull(StringUtils.replace(null, "a", "b"));
        // A pattern that does not compile leaves the input unchanged instead of throwing.
        assertEquals("(bad", StringUtils.replace("(bad", "(", "x"));
        // With the last flag true the match ignores case, so both "A" and "a" are replaced; with
        // it false, only the exact "A" is.
        assertEquals("x-x-b", StringUtils.replace("A-a-b", "a", "x", true, true));
        assertEquals("x-a-b", StringUtils.replace("A-a-b", "A", "x", true, false));
        // getParen returns capture group 2 of the match; a group number beyond the pattern's
        // groups gives "".
        assertEquals("07", new StringUtils().getParen("2020-07-14", "(\\d+)-(\\d+)", 2));
        assertEquals("", new StringUtils().getParen("2020", "(\\d+)", 3));
    }

    @Test
    void decodingAndHtmlEncoding() {
        assertEquals("a b&c/d", StringUtils.urlDecode("a+b%26c%2Fd"));
        assertNull(StringUtils.urlDecode(null));
        // Each of <, >, ", & and é becomes a decimal character reference, and an existing
        // reference is not preserved: its & is encoded again.
        assertEquals("&#60;b&#62; &#34;caf&#233;&#34; &#38; &#233;", StringUtils.htmlEncode("<b> \"caf\u00e9\" & &#233;"));
        // Text with no markup is encoded, and each newline becomes a line holding <br/>.
        assertEquals("1 &#60; 2\n<br/>\nnext", StringUtils.smartHtmlEncode("1 < 2\nnext"));
        // Text containing tags such as <b> is left as markup, & included.
        assertEquals("<b>bold</b>\n<br/>\n& more", StringUtils.smartHtmlEncode("<b>bold</b>\n& more"));
        // <p> does not keep markup: it is encoded, and the newline stays as it is, without <br/>.
        assertEquals("&#60;p&#62;one\n&#60;p&#62;two", StringUtils.smartHtmlEncode("<p>one\n<p>two"));
        // Inside a table, the line breaks and indentation between rows and cells are removed.
        assertEquals("<table><tr><td>x</td></tr></table>", StringUtils.smartHtmlEncode("<table>\n <tr>\n <td>x</td>\n </tr>\n</table>"));
        assertEquals("", StringUtils.smartHtmlEncode(null));
    }

    @Test
    void nullHandlingCaseAndPadding() {
        assertEquals("", StringUtils.nullString(null));
        assertEquals("d", StringUtils.nullReplace(null, "d"));
        assertEquals("v", StringUtils.nullReplace("v", "d"));
        assertEquals("none", StringUtils.stringReplace(null, null, "none"));
        assertEquals("zero", StringUtils.stringReplace("0", "0", "zero"));
        assertEquals("1", StringUtils.stringReplace("1", "0", "zero"));
        assertEquals("abc_12", StringUtils.isolateSafeChars("a-b c_1/2!"));
        // A capital follows each apostrophe, each hyphen and the "Mc" prefix, and the rest of each
        // word is lowered.
        assertEquals("Mc'Donald O'Neil-Smith", StringUtils.titleCase("mc'DONALD o'neil-smith"));
        assertNull(StringUtils.titleCase(null));
        // padLeft pads with '0' and padRight with spaces by default; input already longer than the
        // width comes back whole.
        assertEquals("007", StringUtils.padLeft("7", 3));
        assertEquals("ab  ", StringUtils.padRight("ab", 4));
        assertEquals("abcdef", StringUtils.padLeft("abcdef", 3, '*'));
        assertEquals("--x", StringUtils.padLeft("x", 3, '-'));
        assertEquals("===", StringUtils.repeat(3, '='));
        assertArrayEquals(new String[] {"ac", "c"}, StringUtils.stripList(new String[] {"abc", "bbc"}, "b"));
        assertEquals(12, StringUtils.parseInt("12"));
        assertEquals(-1, StringUtils.parseInt("x"));
    }

    @Test
    void trimmingAndProgressBar() throws Exception {
        // Widths include the marker: "... " plus the last four digits makes eight characters, and
        // trimMiddle keeps two characters at each end for a total of nine.
        assertEquals("... 6789", StringUtils.trimLeft("0123456789", 8));
        assertEquals("0123 ...", StringUtils.trimRight("0123456789", 8));
        assertEquals("01 ... 89", StringUtils.trimMiddle("0123456789", 9));
        assertEquals("short", StringUtils.trimMiddle("short", 9));

        String out = Machine.stdout(() -> {
            StringUtils.showProgressBar("Copying", 1, 4);
            StringUtils.showProgressBar("Copying", 1, 4, 1);
            StringUtils.showProgressBar("Copying", 4, 4, 1);
        });
        // The label is padded to 21 characters and the bar is 50 cells wide: 1 of 4 is 12.5 cells,
        // shown as 13. The call with the extra argument 1 adds nothing, and the finished bar ends
        // the line.
        String bar = "\rCopying              " + "=".repeat(13) + " ".repeat(37) + "| 25.0%"
                + "\rCopying              " + "=".repeat(50) + "| 100.0%" + System.lineSeparator();
        assertEquals(bar, out);
    }
}
