/*
 * Replaces System.out with a buffer while UrlMatchManager.main runs and restores it in finally,
 * even if main throws. The character at index 6 of each printed line is taken as that line's mark
 * and compared in order.
 */
package util;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UrlMatchManagerTest {
    @Test
    public void mainPrintsOorXForEachSampleBoardUrl() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UrlMatchManager.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] marks = printed.toString().lines().map(line -> line.substring(6, 7)).toArray(String[]::new);
        // n= is needed after board=; nb= is not n=, and mode=player is left out.
        assertArrayEquals(new String[] { "O", "O", "O", "O", "O", "X", "X" }, marks);
    }
}
