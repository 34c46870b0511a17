/*
 * Robolectric tests for Storage and AuthorisedSignatures. Folder lookups are checked against the
 * shadowed external storage directory and its empty-string fallback. SD card lookup is checked
 * against a volume added to the shadow StorageManager. Persisted tree permissions are checked
 * against document rows that the stub provider serves back. Each test gets the application context
 * from setUp.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.android.providers.telephony.TelephonyProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void folderCallsUseTheWritableExternalStorage()
    {
        // Expectations are built from Robolectric's shadowed directory rather than hard-coded, so
        // they match whatever path the runner picks.
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(external, Storage.getExternalStorageDirectory());
        assertEquals(external + "/Media4Display", Storage.getM4DRootFolder());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
            Storage.getExternalStoragePublicDirectoryDownload());
    }

    @Test
    public void withoutWritableExternalStorageFolderCallsAnswerEmpty() throws Exception
    {
        // The path sits inside a fresh temp folder but is never created, so external storage
        // counts as missing.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage").resolve("missing"));
        assertEquals("", Storage.getExternalStorageDirectory());
        // The empty base still gets the suffix: "" + "/Media4Display" gives "/Media4Display".
        assertEquals("/Media4Display", Storage.getM4DRootFolder());
    }

    private File insertSdCard() throws Exception
    {
        File card = Files.createTempDirectory("sdcard").toFile();
        // The temp folder becomes a mounted volume with uuid "1234-5678", which is the same prefix
        // the document ids in persistedTreesAreFoldersOnTheSdCardWhenWritable use.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("sd", card, card, "SD card",
            false, true, false, false, false, 0, UserHandle.SYSTEM, null, "1234-5678", Environment.MEDIA_MOUNTED));
        return card;
    }

    @Test
    public void sdCardIsTheMountedRemovableVolume() throws Exception
    {
        // Before any volume is added, the answer is the empty string.
        assertEquals("", Storage.getExternalSdCardStorageDirectory(context));
        File card = insertSdCard();
        assertEquals(card.getPath(), Storage.getExternalSdCardStorageDirectory(context));
    }

    @Test
    public void persistedTreesAreFoldersOnTheSdCardWhenWritable() throws Exception
    {
        File card = insertSdCard();
        String authority = "com.android.externalstorage.documents";
        // The documents provider's part: the row store answers for the tree's documents.
        Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both trees get persisted read and write permission, but only Music's row carries
        // FLAG_DIR_SUPPORTS_CREATE (Photos gets 0), so only card/Music is expected back.
        for (String folder : new String[] { "Music", "Photos" })
        {
            // The document id is the volume uuid plus a relative path, so "1234-5678:Music"
            // corresponds to the card path + "/Music".
            Uri tree = DocumentsContract.buildTreeDocumentUri(authority, "1234-5678:" + folder);
            context.getContentResolver().takePersistableUriPermission(tree, flags);
            ContentValues document = new ContentValues();
            document.put(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            document.put(Document.COLUMN_FLAGS, folder.equals("Music") ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
            // The row is stored under this document URI's path, so a later query on the same URI
            // returns it.
            context.getContentResolver().insert(DocumentsContract.buildDocumentUriUsingTree(tree, "1234-5678:" + folder), document);
        }
        assertEquals(card.getPath() + "/Music", Storage.getExternalStorageUriPermissons(context));
    }

    @Test
    public void archivePackageNameIsReadFromTheApk() throws Exception
    {
        // The resource.apk system property names a test APK whose package is expected to be
        // com.almevel.addon.
        assertEquals("com.almevel.addon", AuthorisedSignatures.getArchivePackageName(context, System.getProperty("resource.apk")));
        // The file has an .apk name but holds plain text, so it can't be parsed and the expected
        // answer is "".
        File notAnApk = File.createTempFile("not", ".apk");
        Files.write(notAnApk.toPath(), "text".getBytes());
        assertEquals("", AuthorisedSignatures.getArchivePackageName(context, notAnApk.getPath()));
    }
}
