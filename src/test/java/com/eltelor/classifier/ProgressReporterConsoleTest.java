/*
 * Redirects System.out to a buffer, drives a ProgressReporterConsole, and compares the printed
 * text with and without a beginTask call.
 */
package com.eltelor.classifier;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ProgressReporterConsoleTest {
    private static String run(boolean begin) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush pushes each line into the buffer, and finally restores System.out even if the
        // reporter throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            ProgressReporterConsole pr = new ProgressReporterConsole();
            if (begin) {
                pr.beginTask("Classification", 100);
            }
            pr.worked(20);
            pr.worked(5);
        } finally {
            System.setOut(old);
        }
        // Line endings are normalized so the expected strings hold on any platform.
        return (bytes.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void reportsPercentAfterBeginAndRawCountWithout() {
        // worked adds up. With a total of 100, 20 and then 5 print as 20.0 and 25.0 percent, and
        // without beginTask the raw sums 20 and 25 print.
        assertEquals("Beginning Task Classification\nprogess to date 20.0 percent\nprogess to date 25.0 percent\n", run(true));
        assertEquals("progess to date 20\nprogess to date 25\n", run(false));
    }
}
