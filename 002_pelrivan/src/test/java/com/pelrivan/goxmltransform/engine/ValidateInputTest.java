/*
 * Checks that a good sample of each input format passes verifyInput and a broken one is refused
 * with a message naming the format. It then runs ValidateInput's main on a good and a broken CSV
 * file, capturing standard output to show that only the broken file prints anything. Standard
 * output is put back in a finally block, so a failure can't leave later tests writing into the
 * buffer.
 */
package com.pelrivan.goxmltransform.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.GoXMLTransformManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The first line of an input checked against its format, by verifyInput and by ValidateInput's
 * main.
 */
public class ValidateInputTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each row holds a format name, an input that should pass, and one that should be refused.
     */
    private static final String[][] GOOD_AND_BROKEN = {
        { "XML", "<?xml version=\"1.0\"?>\n<a>x</a>", "<a>x</a>" },
        { "CSV", "NAME,QTY\napple,3", "NAME QTY\napple 3" },
        { "CDF", "B00120240101\nITapple 003", "B001,20240101" },
    };

    @Test
    public void goodInputPassesAndBrokenInputIsRefused() throws Exception {
        // One manager checks all three formats, so a check of one format must not affect the next.
        GoXMLTransformManager manager = new GoXMLTransformManager();
        for (int i = 0; i < GOOD_AND_BROKEN.length; i++) {
            String format = GOOD_AND_BROKEN[i][0];
            manager.verifyInput(GOOD_AND_BROKEN[i][1], format);
            try {
                manager.verifyInput(GOOD_AND_BROKEN[i][2], format);
                fail("broken " + format + " passed");
            } catch (InputException ie) {
                // The refusal message ends with a space and the format name, e.g. " CSV".
                assertTrue(ie.getMessage(), ie.getMessage().endsWith(" " + format));
            }
        }
    }

    @Test
    public void mainPrintsOnlyForBrokenInput() throws Exception {
        // The files receive the CSV row's good and broken texts.
        File good = folder.newFile("good.csv");
        File broken = folder.newFile("broken.csv");
        FileWriter writer = new FileWriter(good);
        writer.write(GOOD_AND_BROKEN[1][1]);
        writer.close();
        writer = new FileWriter(broken);
        writer.write(GOOD_AND_BROKEN[1][2]);
        writer.close();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            ValidateInput.main(new String[] { good.getPath(), "CSV" });
            ValidateInput.main(new String[] { broken.getPath(), "CSV" });
        } finally {
            System.setOut(stdout);
        }
        // Exactly one line is printed, the broken file's, using the platform line separator; the
        // good file prints nothing.
        assertEquals("Input validate error" + System.lineSeparator(), printed.toString());
    }
}
