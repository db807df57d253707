/*
 * Checks PropertyFile against bundles written to disk through Bundles: typed and list reads, "::"
 * indirection to a class field, in-memory setters, the load-failure state, the DataDictionary
 * fallback, and store with a backup followed by refresh. Every test uses one bundle name, and
 * removeBundle deletes the bundle and its ".bak" copy after each test so no test sees another's
 * file.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.common.DataDictionary;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PropertyFileTest {
    private static final String BUNDLE = "com.prilazo.test.Settings";

    @AfterEach
    void removeBundle() {
        Bundles.remove(BUNDLE);
        // store leaves the previous file beside the new one with ".bak" appended, so the backup
        // has to be deleted too.
        new File(Bundles.file(BUNDLE) + ".bak").delete();
    }

    @Test
    void readsBundleOverlayIndirectionAndTypedValues() throws Exception {
        // A value of the form "::class FIELD" names a static field: "sep" points at a real one,
        // and "bad" points at a class that cannot be found.
        Bundles.write(BUNDLE, "name=plain", "count=42", "flag=yes", "list=a, b ,c", "numbers=1,2,x",
                "sep=::com.prilazo.common.DataDictionary DB_TRUE_CHAR", "bad=::no.Such FIELD");
        PropertyFile pf = new PropertyFile(BUNDLE);

        assertFalse(pf.failedToLoad);
        assertEquals("plain", pf.getString("name"));
        assertNull(pf.getString("missing"));
        assertEquals("fallback", pf.getString("missing", "fallback"));
        assertEquals("t", pf.getString("sep"));
        // An indirection that cannot be resolved comes back as its raw text, not null.
        assertEquals("::no.Such FIELD", pf.getString("bad"));
        assertEquals(42, pf.getInt("count"));
        assertEquals(-1, pf.getInt("name"));
        assertTrue(pf.getBoolean("flag"));
        assertArrayEquals(new String[] {"a", "b", "c"}, pf.getStringArray("list"));
        // Each entry that does not parse becomes -1 and keeps its position, so "x" gives the third
        // element.
        assertArrayEquals(new int[] {1, 2, -1}, pf.getIntArray("numbers"));

        // Setters change the values in memory only; nothing reaches the file until store.
        pf.setString("name", "changed");
        pf.setIntArray("numbers", new int[] {7, 8});
        assertEquals("changed", pf.getString("name"));
        assertArrayEquals(new int[] {7, 8}, pf.getIntArray("numbers"));
    }

    @Test
    void missingBundleAnswersOnlyValuesSetInMemory() throws Exception {
        PropertyFile pf = new PropertyFile(BUNDLE);
        // A missing bundle sets failedToLoad instead of throwing, and values set on the object are
        // still answered.
        assertTrue(pf.failedToLoad);
        assertNull(pf.getString("key"));
        pf.setBoolean("key", true);
        assertTrue(pf.getBoolean("key"));
        assertEquals(List.of("key"), pf.getKeys());
        pf.store(Bundles.root().getPath());
        // store writes each entry as "key = value", with spaces round the equals sign.
        assertEquals(List.of("key = true"), Files.readAllLines(Bundles.file(BUNDLE).toPath()));
    }

    @Test
    void dataDictionaryFallsBackToTheClassFields() {
        PropertyFile dd = PropertyFile.getDataDictionary();
        assertFalse(dd.failedToLoad);
        // With no bundle file the lookup falls back to DataDictionary's fields, and the same field
        // is found by its camel-case name and by its dotted lower-case name.
        assertEquals(DataDictionary.MAIL_SERVER_NAME, dd.getString("MailServerName"));
        assertEquals(DataDictionary.MAIL_SERVER_NAME, dd.getString("mail.server.name"));
        // Fields that are not strings come back through String.valueOf.
        assertEquals(String.valueOf(DataDictionary.DIRSEP), dd.getString("DIRSEP"));
        assertEquals(String.valueOf(DataDictionary.MAIL_SERVER_PORT), dd.getString("MailServerPort"));
        assertNull(dd.getString("NoSuchSetting"));
    }

    @Test
    void storeWritesTheFileWithBackupAndRefreshRereadsIt() throws Exception {
        Bundles.write(BUNDLE, "name=first", "text=x", "yes=::com.prilazo.common.DataDictionary DB_TRUE_CHAR");
        PropertyFile pf = new PropertyFile(BUNDLE);
        pf.setString("name", "second");
        pf.setString("text", "line one\nline two");
        pf.store(Bundles.root().getPath());

        File file = Bundles.file(BUNDLE);
        List<String> backup = Files.readAllLines(new File(file + ".bak").toPath());
        assertTrue(backup.contains("name=first"));
        assertEquals("second", pf.getString("name"));
        assertEquals("line one\nline two", pf.getString("text"));
        // The indirection is written back as its raw text, while getString still resolves it to
        // "t".
        assertTrue(Files.readAllLines(file.toPath()).contains("yes = ::com.prilazo.common.DataDictionary DB_TRUE_CHAR"));
        assertEquals("t", pf.getString("yes"));

        Files.write(file.toPath(), List.of("name=third"));
        // refresh replaces every value with the file as it now stands, so "text", which the
        // overwrite dropped, reads as null.
        pf.refresh();
        assertEquals("third", pf.getString("name"));
        assertNull(pf.getString("text"));
    }
}
