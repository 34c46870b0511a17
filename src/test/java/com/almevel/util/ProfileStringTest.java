/*
 * Checks Storage's native INI-file calls, loaded from the library path named by the
 * profile.library property. Written keys land under their sections in first-written order. Writing
 * a key that exists rewrites just that line. A missing file, section or key gives the caller's
 * default. Writes answer 1 on success and 0 when the file can't be written.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileStringTest
{
    @BeforeClass
    public static void load()
    {
        // The build compiles src/main/jni into this library; its callers load it.
        System.load(System.getProperty("profile.library"));
    }

    @Test
    public void writtenKeysAreReadBack() throws Exception
    {
        // The file does not exist yet; the first write creates it.
        String file = new File(Files.createTempDirectory("profile").toFile(), "app.ini").getPath();
        assertEquals(1, Storage.MyWritePrivateProfileString("network", "host", "example.org", file));
        assertEquals(1, Storage.MyWritePrivateProfileString("user", "name", "ann", file));
        // A new key in an existing section goes at that section's end, ahead of the later [user]
        // section.
        assertEquals(1, Storage.MyWritePrivateProfileString("network", "port", "80", file));
        assertEquals("example.org", Storage.MyGetPrivateProfileString("network", "host", "none", file));
        // A created file uses a single \n after each line.
        assertEquals("[network]\nhost=example.org\nport=80\n[user]\nname=ann\n", new String(Files.readAllBytes(new File(file).toPath())));
    }

    @Test
    public void aValueIsReplacedInPlace() throws Exception
    {
        File file = File.createTempFile("profile", ".ini");
        // CRLF lines, a comment, spaces around key and value, and capitalised section and key
        // names.
        Files.write(file.toPath(), "; settings\r\n[Network]\r\n  Host = old.example \r\nport=80\r\n\r\n[user]\r\nname=ann\r\n".getBytes());
        // Section and key match regardless of case, and the spaces around the value are trimmed.
        assertEquals("old.example", Storage.MyGetPrivateProfileString("network", "host", "none", file.getPath()));
        // Only the matched line is rewritten, as lowercase key=value ended by \n; every other line
        // keeps its text and its CRLF.
        assertEquals(1, Storage.MyWritePrivateProfileString("network", "host", "new.example", file.getPath()));
        assertEquals("; settings\r\n[Network]\r\nhost=new.example\nport=80\r\n\r\n[user]\r\nname=ann\r\n",
            new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void missingFileSectionOrKeyGivesTheDefault() throws Exception
    {
        File file = File.createTempFile("profile", ".ini");
        // The last line has no line break.
        Files.write(file.toPath(), "[user]\nname=ann".getBytes());
        assertEquals("none", Storage.MyGetPrivateProfileString("user", "name", "none", file.getPath() + ".missing"));
        assertEquals("none", Storage.MyGetPrivateProfileString("network", "name", "none", file.getPath()));
        assertEquals("none", Storage.MyGetPrivateProfileString("user", "mail", "none", file.getPath()));
        // The new key goes at the end of the section, and a line break first ends the unterminated
        // last line.
        assertEquals(1, Storage.MyWritePrivateProfileString("user", "mail", "ann@example.org", file.getPath()));
        assertEquals("[user]\nname=ann\nmail=ann@example.org\n", new String(Files.readAllBytes(file.toPath())));
        // A folder that does not exist makes the write answer 0.
        assertEquals(0, Storage.MyWritePrivateProfileString("user", "name", "bob", "/no/such/folder/app.ini"));
    }
}
