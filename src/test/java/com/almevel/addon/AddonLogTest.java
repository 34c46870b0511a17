/*
 * Checks the add-on's log through AddonLog's static calls against two files in the tmp folder
 * under the app's data dir. Lines go to the first file only while logging is enabled. A first file
 * at 10000 lines spills into the second, and a second that reaches 10000 lines takes the first
 * file's place. open re-enables logging before each test and locates both files. fill and lines
 * write and count whole lines directly, so a test can set a file right at a limit.
 */
package com.almevel.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonLogTest
{
    private File first;
    private File second;

    @Before
    public void open()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Logging is switched on here for every test, so a test that turns it off does not leave
        // the next one disabled.
        AddonLog.initialize(context, true);
        // Same path that AddonRun.log reads, so both see the same file.
        File dir = new File(context.getApplicationInfo().dataDir, "tmp");
        first = new File(dir, "java_addon_1.txt");
        second = new File(dir, "java_addon_2.txt");
    }

    private static void fill(File file, int lines) throws Exception
    {
        // Overwrites the file with the given count of "old" lines, putting it at any size without
        // logging that many lines.
        Files.write(file.toPath(), String.join("", Collections.nCopies(lines, "old\n")).getBytes());
    }

    private static int lines(File file) throws Exception
    {
        // readAllLines drops the final line break, so a file of n newline-ended lines counts n.
        return Files.readAllLines(file.toPath()).size();
    }

    @Test
    public void linesGoToTheFirstFileOnlyWhenEnabled() throws Exception
    {
        AddonLog.logInfo("A.java", "run", "first line");
        // Only the end of the line is checked: level, file, method name with two colons, and
        // message.
        assertTrue(new String(Files.readAllBytes(first.toPath())).endsWith(" INFO A.java::run first line\n"));
        AddonLog.initialize(RuntimeEnvironment.getApplication(), false);
        AddonLog.logError("A.java", "run", "second line");
        // Once disabled, even an error line is not written; the count stays at 1.
        assertEquals(1, lines(first));
        // No data dir: nothing is written.
        AddonLog.initialize(null, true);
        AddonLog.logError("A.java", "run", "third line");
        assertEquals(1, lines(first));
    }

    @Test
    public void aFullFirstFileSpillsIntoTheSecondWhichRotatesBack() throws Exception
    {
        // 10000 lines make the first file full, so the next line goes to the second while the
        // first keeps its 10000.
        fill(first, 10000);
        AddonLog.logDebug("A.java", "run", "into the second");
        assertEquals(10000, lines(first));
        assertEquals(1, lines(second));
        // 9999 old lines plus the warning make 10000, so the second file is moved over the first
        // and no longer exists under its own name; the first then holds 10000 lines ending with
        // the warning.
        fill(second, 9999);
        AddonLog.logWarning("A.java", "run", "ten thousandth");
        assertFalse(second.exists());
        assertEquals(10000, lines(first));
        assertTrue(Files.readAllLines(first.toPath()).get(9999).endsWith("ten thousandth"));
    }

    @Test
    public void extractLogsCopiesAndClearLogDeletesBothFiles() throws Exception
    {
        fill(first, 3);
        fill(second, 2);
        File copies = Files.createTempDirectory("logs").toFile();
        // extractLogs copies both files into the given folder under their own names.
        AddonLog.extractLogs(copies.getPath());
        assertEquals(3, lines(new File(copies, "java_addon_1.txt")));
        assertEquals(2, lines(new File(copies, "java_addon_2.txt")));
        // clearLog deletes both files rather than emptying them.
        AddonLog.clearLog();
        assertFalse(first.exists());
        assertFalse(second.exists());
    }
}
