/*
 * Checks where the logger sends lines and in what form. With no bundle they go to standard output,
 * flags in the data dictionary bundle filter them, and a log bundle routes them to files or
 * nowhere. A second thread keeps the logger's shared date formatter busy to check that each line
 * still gets its own timestamp. Both bundles are removed after each test so that one test's
 * settings do not reach the next.
 */
package com.prilazo.logger;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.Machine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {
    private static final String LOG_BUNDLE = "com.prilazo.properties.Log";
    private static final String DD_BUNDLE = "com.prilazo.properties.DataDictionary";

    @TempDir
    Path dir;

    @AfterEach
    void removeBundles() {
        Bundles.remove(LOG_BUNDLE);
        Bundles.remove(DD_BUNDLE);
    }

    @Test
    void withoutLogBundleExceptionsGoToStdoutAndDebugOnlyWhenAsked() throws Exception {
        // With no bundle at all, exceptions are expected on standard output and debug lines are
        // not.
        String out = Machine.stdout(() -> {
            Log.logException(this, "work", new IllegalStateException("broken"));
            Log.logDebug(this, "work", "quiet detail");
        });
        assertTrue(out.contains(": EX: com.prilazo.logger.LogTest: work: java.lang.IllegalStateException: "), out);
        assertTrue(out.contains("broken"));
        assertFalse(out.contains("quiet detail"));

        // The data dictionary bundle turns debug on, turns exceptions off and sets the application
        // name, which then appears in each line right after the thread name.
        Bundles.write(DD_BUNDLE, "logDebugInfo=true", "logExceptions=false", "ApplicationName=shop");
        out = Machine.stdout(() -> {
            Log.logException(this, "work", new IllegalStateException("hidden"));
            Log.logTrace(LogTest.class, "work", "loud detail");
        });
        assertFalse(out.contains("hidden"));
        // Passing the Class object instead of an instance is expected to give the same class name
        // in the line.
        assertTrue(out.contains(": shop: TR: com.prilazo.logger.LogTest: work: loud detail"), out);
    }

    @Test
    void linesKeepTheirOwnTimestampWhileTheSharedFormatterIsInUse() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // This thread calls the shared formatter in a loop. It swallows the runtime exceptions it
        // may meet while the main thread formats, so it keeps running until done is set.
        Thread other = new Thread(() -> {
            while (!done.get()) {
                try {
                    Log.dateFormat.format(new Date(0));
                } catch (RuntimeException e) {
                }
            }
        });
        other.start();
        // Each line is checked only for the current year at its start. A timestamp spoiled by the
        // other thread's use of the formatter would fail this prefix.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        String out;
        try {
            out = Machine.stdout(() -> {
                for (int i = 0; i < 2000; i++) {
                    Log.logException(this, "work", new IllegalStateException("broken"));
                }
            });
        } finally {
            // Setting done and joining in finally stops the thread even when logging throws.
            done.set(true);
            other.join();
        }
        for (String line : out.split("\n")) {
            assertTrue(line.startsWith(year), line);
        }
    }

    @Test
    void bundleRoutesByMostSpecificEntryToFilesOrNowhere() throws Exception {
        String debugLog = dir + "/new/folder/debug.log";
        String packageLog = dir + "/package.log";
        // With scheme test, the scheme entry for this class's debug level wins over the plain
        // class entry that names stdout. Trace for this class goes to none, and the package entry
        // takes info. The debug file's folders do not exist yet, so the logger is expected to
        // create them.
        Bundles.write(LOG_BUNDLE, "log.scheme=test",
                "log.test.com.prilazo.logger.LogTest.debug=" + debugLog,
                "log.com.prilazo.logger.LogTest.debug=stdout",
                "log.test.com.prilazo.logger.LogTest.trace=none",
                "log.com.prilazo=" + packageLog);

        String out = Machine.stdout(() -> {
            Log.logDebug(this, "first", "one\ntwo");
            Log.logDebug(this, "second", "three");
            Log.log(Log.LEVEL_INFO, this, "third", "to the package");
            Log.logTrace(this, "fourth", "dropped");
        });
        // Nothing reaches standard output, so the stdout entry was passed over in favour of the
        // scheme one.
        assertEquals("", out);

        List<String> lines = Files.readAllLines(new File(debugLog).toPath());
        assertEquals(2, lines.size());
        String thread = Thread.currentThread().getName();
        // A line has 17 digits of timestamp, then the thread name, the default application name,
        // the DB code, the class and the method. The newline inside the message is written as a
        // space, so two calls give exactly two lines.
        assertTrue(lines.get(0).matches("\\d{17}: " + thread + ": prilaZo: DB: com.prilazo.logger.LogTest: first: one two"), lines.get(0));
        assertTrue(lines.get(1).endsWith(": second: three"));
        List<String> packageLines = Files.readAllLines(new File(packageLog).toPath());
        assertEquals(1, packageLines.size());
        assertTrue(packageLines.get(0).contains(": IN: com.prilazo.logger.LogTest: third: to the package"));
    }
}
