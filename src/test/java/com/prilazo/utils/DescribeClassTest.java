/*
 * Runs the class-describing tool in a separate JVM on this test's class path and checks what it
 * prints and its exit code. run waits for the process to end before returning, so exitValue and
 * the full output are ready when the test reads them.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class DescribeClassTest {
    private Process run(String... args) throws Exception {
        // The four leading slots hold the java binary, -cp, the class path and the tool's class,
        // and the arguments follow them.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "com.prilazo.utils.DescribeClass";
        System.arraycopy(args, 0, command, 4, args.length);
        // Standard error is merged into the output, so whatever the tool writes to either stream
        // is read from one.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.waitFor();
        return p;
    }

    @Test
    void printsClassPackageAndPublicMethods() throws Exception {
        // The argument keeps its .class suffix, and the output is expected to start with a blank
        // line, the class name and the package. Greeter shows that a class in the default package
        // works too.
        Process p = run("com.prilazo.utils.StringUtils.class");
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.exitValue());
        assertTrue(out.startsWith("\ncom.prilazo.utils.StringUtils\ncom.prilazo.utils\n"), out);
        assertTrue(out.contains("public static String[] split( String, String )\n"));
        assertTrue(out.contains("public static String join( int[], String, boolean, String )\n"));
        out = new String(run("Greeter").getInputStream().readAllBytes());
        assertTrue(out.contains("public String greet( String, int )\n"), out);
    }

    @Test
    void withoutArgumentPrintsUsageAndExitsOne() throws Exception {
        Process p = run();
        assertEquals(1, p.exitValue());
        assertTrue(new String(p.getInputStream().readAllBytes()).startsWith("Usage: java com.prilazo.utils.DescribeClass <class>"));
    }
}
