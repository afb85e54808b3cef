package com.bratavio.sdk.documentvault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;

/**
 * V10: a document moved into the vault leaves its folder, is stored encrypted, and comes back
 * byte-equal when restored.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentVaultTest {
    private File base;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        base = new File(app.getFilesDir(), "dv");
        base.mkdirs();
        // The device has free space where the vault lives.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        DocumentVaultConfig config = new DocumentVaultConfig();
        config.rawKey = "vault-key-of-this-install";
        config.vaultFilePath = new File(base, "v").getAbsolutePath();
        config.shareFilePath = new File(base, "s").getAbsolutePath();
        config.restoreFilePath = new File(base, "r").getAbsolutePath();
        DocumentVaultManager.init(app, config);
    }

    @After
    public void tearDown() {
        DocumentVaultManager.shutdown();
    }

    @Test
    public void hideAndRestoreDocument() throws Exception {
        byte[] content = "Quarterly report: private figures 1234567890".getBytes(StandardCharsets.UTF_8);
        File doc = new File(base, "report.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(content);
        }

        assertEquals(0, DocumentVaultManager.importFile(doc));
        assertFalse("original removed", doc.exists());
        List<DocumentVaultFile> docs = DocumentVaultManager.getDocuments();
        assertEquals(1, docs.size());
        DocumentVaultFile hidden = docs.get(0);
        assertEquals("report.txt", hidden.getFileName());
        File vaultFile = new File(hidden.getVaultPath());
        assertTrue(vaultFile.exists());
        byte[] stored = Files.readAllBytes(vaultFile.toPath());
        assertFalse("stored encrypted", Arrays.equals(content, stored));

        assertEquals(0, DocumentVaultManager.copyDocument(hidden));
        assertEquals(0, DocumentVaultManager.getDocumentCount());
        assertFalse(vaultFile.exists());
        File[] found = findFile(new File(base, "r"), vaultFile.getName());
        assertNotNull(found);
        assertArrayEquals(content, Files.readAllBytes(found[0].toPath()));
    }

    @Test
    public void missingSourceIsRejected() throws Exception {
        try {
            DocumentVaultManager.importFile(new File(base, "absent.pdf"));
            org.junit.Assert.fail();
        } catch (com.bratavio.lib.file.StorageException expected) {
            assertEquals(0, DocumentVaultManager.getDocumentCount());
        }
    }

    private static File[] findFile(File dir, String name) {
        File[] list = dir.listFiles();
        if (list == null) return null;
        for (File f : list) {
            if (f.isDirectory()) {
                File[] r = findFile(f, name);
                if (r != null) return r;
            } else if (f.getName().equals(name)) {
                return new File[] {f};
            }
        }
        return null;
    }
}
