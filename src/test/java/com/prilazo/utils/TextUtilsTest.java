/*
 * Checks TextUtils on sentence extraction and on bracket-tag markup: deTag strips the tags, and
 * renderTags turns them into HTML, encodes angle brackets and links bare web and mail addresses.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TextUtilsTest {
    @Test
    void firstSentences() {
        String text = "First one. Second one.\nThird one.<br>Fourth";
        assertEquals("First one.", TextUtils.getFirstSentence(text));
        // Sentences end at a full stop and are counted across the newline.
        assertEquals("First one. Second one.", TextUtils.getXSentences(text, 2));
        assertEquals("First one. Second one.\nThird one.", TextUtils.getXSentences(text, 3));
        assertEquals("No dot at all", TextUtils.getFirstSentence("No dot at all"));
        String longText = "x".repeat(200) + ". tail";
        // A long first sentence is returned whole, not cut at some length.
        assertEquals("x".repeat(200) + ".", TextUtils.getFirstSentence(longText));
    }

    @Test
    void deTagAndRenderTags() {
        assertEquals("plain and bold", TextUtils.deTag("[b]plain[/b] and [i]bold[/i]"));
        assertEquals("", TextUtils.deTag(null));
        assertNull(TextUtils.renderTags(null));

        assertEquals("<b>bold</b> <i>it</i> <u>under</u> &#60;tag&#62;",
                TextUtils.renderTags("[b]bold[/b] [i]it[/i] [u]under[/u] <tag>"));
        assertEquals("see <a href=\"http://example.com/a\" target=\"_blank\">http://example.com/a</a> now",
                TextUtils.renderTags("see http://example.com/a now"));
        assertEquals("at <a href=\"http://www.example.com\" target=\"_blank\">www.example.com</a> today",
                TextUtils.renderTags("at www.example.com today"));
        assertEquals("mail <a href=\"mailto:ann@example.com\" target=\"_blank\">ann@example.com</a> soon",
                TextUtils.renderTags("mail ann@example.com soon"));
    }
}
