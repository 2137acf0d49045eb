/*
 * Runs each customization-set operation end to end: a folder repository named by the mds.store
 * property in a JUnit temp folder, CSADFMigratorUtil called with CSADFMigratorImpl's class name,
 * then a poll of the status store until a final status arrives. Export, import, backup and
 * restore, apps mode, failures and crafted archive entries each get a test. The checks then look
 * inside the resulting jars and folders. The status store and system properties are JVM-wide, so
 * each test takes a fresh id and the properties are cleared after it.
 */
package oracle.adfinternal.customizationset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSADFMigratorTest {

    private static final String IMPL = CSADFMigratorImpl.class.getName();
    /**
     * The status store keeps entries for the life of the JVM, so each test takes the next id (100,
     * 101, …). Without this, an earlier test's final status for the same id would satisfy a later
     * await at once.
     */
    private static int nextId = 100;

    @TempDir
    Path dir;

    @AfterEach
    void clearProperties() {
        // Cleared after each test so that a test that never calls repository() sees no MDS store;
        // the second case of failuresEndErrored depends on that.
        System.clearProperty("mds.store");
        System.clearProperty("oracle.fusion.appsMode");
    }

    /** Waits, as the example does, until the status is recorded and no longer IN_PROGRESS. */
    private static String await(int id, String statusKey) throws InterruptedException {
        // A 30 second limit turns an operation that never records a final status into a failed
        // assertion instead of a hung test.
        long deadline = System.currentTimeMillis() + 30000;
        String status;
        // Null means the operation has not recorded this key yet. The map is fetched again on each
        // pass because getCustomizationSetStatus returns a copy, not a live view.
        while ((status = CSMigratorUtil.getCustomizationSetStatus(id).get(statusKey)) == null
               || "IN_PROGRESS".equals(status)) {
            assertTrue(System.currentTimeMillis() < deadline, "no final " + statusKey);
            Thread.sleep(20);
        }
        return status;
    }

    /**
     * Seeds three documents. views/a.xml is a plain one, and pageDefs/xPageDef.xml is the one the
     * exclude list is expected to drop. app/pageDefs/x.xml is named like it but sits one folder
     * deeper. Pointing mds.store at the folder makes it the application's repository.
     */
    private Path repository(String name) throws Exception {
        Path store = dir.resolve(name);
        write(store.resolve("views/a.xml"), "<a v=\"1\"/>");
        write(store.resolve("app/pageDefs/x.xml"), "kept");
        write(store.resolve("pageDefs/xPageDef.xml"), "excluded");
        System.setProperty("mds.store", store.toString());
        return store;
    }

    private static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches an entry by its exact name, so folder prefixes count.
     */
    private static boolean holds(File jar, String entry) throws Exception {
        try (ZipFile zip = new ZipFile(jar)) {
            return zip.getEntry(entry) != null;
        }
    }

    /**
     * The location is <dir>/cs; the module archives and the outer ADF_<id>.jar are then looked for
     * under cs/ADF.
     */
    private String export(int id) throws Exception {
        CSADFMigratorUtil.exportCustomizationSet(id, dir.resolve("cs").toString(), null, IMPL);
        return await(id, "exportStatus");
    }

    @Test
    void exportBundlesTheModuleArchivesLessTheExcludedDocuments() throws Exception {
        int id = nextId++;
        repository("app");
        assertEquals("SUCCESS", export(id));
        File adf = dir.resolve("cs/ADF").toFile();
        File outer = new File(adf, "ADF_" + id + ".jar");
        assertTrue(holds(outer, "CS_ADF_MDS_" + id + ".jar"));
        assertTrue(holds(outer, "CS_ADF_JEDI_" + id + ".jar"));
        File mds = new File(adf, "CS_ADF_MDS_" + id + ".jar");
        assertTrue(holds(mds, "views/a.xml"));
        assertFalse(holds(mds, "pageDefs/xPageDef.xml"));
        // a pattern must match the whole name: /pageDefs/* leaves /app/pageDefs/x.xml in
        assertTrue(holds(mds, "app/pageDefs/x.xml"));
    }

    @Test
    void importCopiesTheSetIntoAnEmptyRepository() throws Exception {
        int id = nextId++;
        repository("app");
        assertEquals("SUCCESS", export(id));
        // Switches mds.store to a folder that does not exist yet; the folder repository creates
        // parent folders as it writes, so the import fills it from nothing.
        Path target = dir.resolve("target");
        System.setProperty("mds.store", target.toString());
        CSADFMigratorUtil.importCustomizationSet(id, dir.resolve("cs").toString(), null, IMPL);
        assertEquals("SUCCESS", await(id, "importStatus"));
        assertEquals("<a v=\"1\"/>", new String(Files.readAllBytes(target.resolve("views/a.xml")), StandardCharsets.UTF_8));
        // Absent because the document was already left out of the archive at export time.
        assertFalse(Files.exists(target.resolve("pageDefs/xPageDef.xml")));
    }

    @Test
    void restoreBringsBackTheBackup() throws Exception {
        int id = nextId++;
        Path store = repository("app");
        String loc = dir.resolve("cs").toString();
        // No export runs first here, so the ADF folder under the location is made by hand before
        // the backup.
        new File(loc, "ADF").mkdirs();
        CSADFMigratorUtil.prepareBackupForImport(id, loc, null, IMPL);
        // A finished backup reports BACKUP_DONE under importStatus, not SUCCESS.
        assertEquals("BACKUP_DONE", await(id, "importStatus"));
        // Changing the document after the backup is what lets the restore be seen: only a restore
        // from the backup brings back the original content.
        write(store.resolve("views/a.xml"), "changed");
        CSADFMigratorUtil.restoreCustomizationSet(id, loc, null, IMPL);
        assertEquals("SUCCESS", await(id, "restoreStatus"));
        assertEquals("<a v=\"1\"/>", new String(Files.readAllBytes(store.resolve("views/a.xml")), StandardCharsets.UTF_8));
    }

    @Test
    void appsModeAddsTheApplcoreArchive() throws Exception {
        int id = nextId++;
        repository("app");
        // With apps mode on, the Applcore migrator's CS_ADF_APPLCORE_<id>.jar is expected among
        // the outer archive's entries.
        System.setProperty("oracle.fusion.appsMode", "true");
        assertEquals("SUCCESS", export(id));
        assertTrue(holds(dir.resolve("cs/ADF/ADF_" + id + ".jar").toFile(), "CS_ADF_APPLCORE_" + id + ".jar"));
    }

    @Test
    void bundleNamesTheMigration() {
        ResourceBundle bundle =
            ResourceBundle.getBundle("oracle.adfinternal.customizationset.mds.resBundle.CSMdsResourceBundle");
        assertEquals("ADF Customization Migration", bundle.getString("DISPLAY_NAME"));
    }

    @Test
    void failuresEndErrored() throws Exception {
        // no ADF_<id>.jar to import
        int id = nextId++;
        repository("app");
        // The location "none" has no ADF_<id>.jar, so the import has nothing to open.
        CSADFMigratorUtil.importCustomizationSet(id, dir.resolve("none").toString(), null, IMPL);
        assertEquals("ERRORED", await(id, "importStatus"));

        // no MDS repository: the export stops before JEDI
        id = nextId++;
        // With no store property, getMDSRepository throws, the MDS step records ERRORED, and no
        // JEDI archive may follow.
        System.clearProperty("mds.store");
        assertEquals("ERRORED", export(id));
        assertFalse(new File(dir.resolve("cs/ADF").toFile(), "CS_ADF_JEDI_" + id + ".jar").exists());

        // the outer archive can't be written: a folder stands at its path
        id = nextId++;
        repository("app");
        // A folder at the outer archive's path makes opening it for writing fail.
        dir.resolve("cs/ADF/ADF_" + id + ".jar").toFile().mkdirs();
        assertEquals("ERRORED", export(id));
    }

    @Test
    void outerArchiveEntriesStayInTheFolder() throws Exception {
        int id = nextId++;
        File adf = dir.resolve("cs/ADF").toFile();
        adf.mkdirs();
        // An entry named ../x would, taken relative to cs/ADF, resolve to cs/x.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(adf, "ADF_" + id + ".jar")))) {
            zip.putNextEntry(new ZipEntry("../x"));
            zip.write(1);
        }
        repository("app");
        CSADFMigratorUtil.importCustomizationSet(id, dir.resolve("cs").toString(), null, IMPL);
        // Only completion is required here, not a particular status. The real check is that
        // nothing was written outside the ADF folder.
        assertNotNull(await(id, "importStatus"));
        assertFalse(dir.resolve("cs/x").toFile().exists());
    }

    @Test
    void noMigratorIsReachedForAnEmptyOrMissingClassOrAnAbortMode() throws Exception {
        int id = nextId++;
        String loc = dir.resolve("none").toString();
        // An empty class name, a class that does not exist and the abort mode each must stop
        // before any migrator runs.
        CSADFMigratorUtil.exportCustomizationSet(id, loc, null, "");
        CSADFMigratorUtil.exportCustomizationSet(id, loc, null, "oracle.adfinternal.customizationset.NoSuchMigrator");
        new CSADFMigratorUtil().abortExportCustomizationSet(id, loc, null, IMPL);
        // CSADFMigratorImpl's export makes <loc>/ADF before it starts its thread
        assertFalse(new File(loc, "ADF").exists());
        // Checked directly rather than through await: no status is ever recorded, so await would
        // only fail at its deadline.
        assertNull(CSMigratorUtil.getCustomizationSetStatus(id).get("exportStatus"));
    }
}
