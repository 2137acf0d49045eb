/*
 * Runs one customization-set migration (export, import, backup-before-import or restore) for a
 * single customization id on a daemon thread, with a fresh ADF context for that thread. run()
 * picks the operation from the Mode string. Each operation sets the set's status to IN_PROGRESS,
 * then calls the MDS migrator, then, when the oracle.fusion.appsMode system property is "true",
 * the Applcore and OPSS migrators through CSADFMigratorUtil, and finally the JEDI helper. After
 * each step, checkStatus reads the stored status and turns an ERRORED entry into an exception. The
 * public operations catch every Throwable and end by writing ERRORED, or SUCCESS or BACKUP_DONE,
 * to the status store.
 */
package oracle.adfinternal.customizationset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.adf.businesseditor.model.csm.CustomizationSetMigrationHelper;
import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.mds.CSMdsMigrator;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;

/**
 * Serves both as a CSMigrator, whose operations run synchronously on the caller's thread, and as a
 * Thread, whose run() performs the one operation chosen in the constructor once start() is called.
 */
public class CSADFMigratorThread extends Thread implements CSMigrator {

    /**
     * Customization id handed unchanged to every migrator call and used to build the archive
     * names, for example 42 gives ADF_42.jar and CS_ADF_JEDI_42.jar.
     */
    private Number CustomizationId;
    /**
     * Directory that holds the customization-set archives; every file read or written by this
     * class is resolved under it.
     */
    private String CustomizationSetLoc;
    /**
     * Selection criteria passed as they are to the MDS, Applcore and OPSS migrators; this class
     * never reads or changes it.
     */
    private Map<String, Object[]> CriteriaMap;
    /**
     * Chooses the operation in run(): one of "Export", "Import", "Restore" or "BackupForImport",
     * matched case-sensitively; any other value, including null, makes run() do nothing but set up
     * and restore the context.
     */
    private String Mode;

    /**
     * Only stores the arguments; no work starts until start() calls run(), so the operation and
     * its inputs are fixed before the thread starts.
     */
    public CSADFMigratorThread(Number pCustomizationId,
                               String pCustomizationSetLoc,
                               Map<String, Object[]> pCriteriaMap,
                               String pMode) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                               "CSADFMigratorThread",
                               "Thread constructor for: " +
                               pCustomizationId);
        this.CustomizationId = pCustomizationId;
        this.CustomizationSetLoc = pCustomizationSetLoc;
        this.CriteriaMap = pCriteriaMap;
        this.Mode = pMode;
        // Must be set before start(), which the constructor guarantees; as a daemon thread, it
        // does not keep the JVM alive, so a migration still running at shutdown is cut off.
        this.setDaemon(true);
    }

    /**
     * Entry point when the thread is started; the interface methods can also be called directly,
     * and then they use the caller's ADF context instead of the one set up here.
     */
    @Override
    public void run() {
        ADFContext oldContext = null;
        try {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "run", "Store the old ADF Context");
            // Remembers the context only when one is bound to this thread; a newly started thread
            // usually has none, and then the finally block leaves the new context in place.
            oldContext =
                    ADFContext.hasCurrent() ? ADFContext.getCurrent() : null;
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "run", "Initialize the current Context");
            // Binds a new ADF context to this thread before any MDS or JEDI call, so the migrators
            // do not rely on a context inherited from elsewhere.
            ADFContext.initADFContext(null, null, null, null);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "run", "Thread running in mode: " + Mode);
            // The four checks are independent, but Mode holds one value, so at most one operation
            // runs.
            if ("Export".equals(Mode)) {
                exportCustomizationSet(CustomizationId, CustomizationSetLoc,
                                       CriteriaMap);
            }
            if ("Import".equals(Mode)) {
                importCustomizationSet(CustomizationId, CustomizationSetLoc,
                                       CriteriaMap);
            }
            if ("Restore".equals(Mode)) {
                restoreCustomizationSet(CustomizationId, CustomizationSetLoc,
                                        CriteriaMap);
            }
            if ("BackupForImport".equals(Mode)) {
                backupForImportCustomizationSet(CustomizationId, CustomizationSetLoc,
                                                CriteriaMap);
            }
        } catch (Exception e) {
            // The operation methods catch Throwable themselves, so only failures outside them
            // reach this block, such as context setup or logging; these are logged and rethrown
            // unchecked, which ends the thread through its uncaught-exception handler.
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                 "run", e.getLocalizedMessage());
            throw new RuntimeException(e);
        } finally {
            // Puts back the context that was current before run(), and it does so on failure too,
            // because this is a finally block.
            if (oldContext != null) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "run", "Reset to initial context");
                ADFContext.resetADFContext(oldContext);
            }
        }
    }

    /**
     * Unpacks ADF_<id>.jar into the customization-set directory so that the module archives inside
     * it (for example CS_ADF_JEDI_<id>.jar) lie beside it for the import steps. Directory entries
     * are not created themselves; folders appear only as parents of extracted files.
     */
    private void extractOuterZip(Number pCustomizationId,
                                 String pCustomizationSetLoc) throws IOException {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                               "extractOuterZip", "Extracting outer zip..");
        // For location /cs and id 42, this is /cs/ADF_42.jar; a missing file makes the ZipFile
        // constructor throw an IOException, which importCustomizationSet turns into ERRORED.
        String zipFileStr = pCustomizationSetLoc + File.separator + "ADF_" +
            pCustomizationId + ".jar";
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                               "extractOuterZip", "Zip file : " + zipFileStr);
        // Must stay open until every entry stream has been read; it is closed only after the loop.
        ZipFile zipFile = new ZipFile(zipFileStr);
        // entries outside this directory are not extracted
        String destDirCanonical = new File(pCustomizationSetLoc).getCanonicalPath();
        //iterating through the entries in the zip file
        Enumeration en = zipFile.entries();
        // declaring entry variable outside while loop, so that it will be used in loop later.
        ZipEntry entry = null;
        // declaring fileName variable outside of while loop, same reason as entry.
        String fileName = null;
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                               "extractOuterZip", "Unzipping....");
        while (en.hasMoreElements()) {
            entry = (ZipEntry)en.nextElement();
            fileName = entry.getName();
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "extractOuterZip", "File: " + fileName);
            // Resolves the entry name against the target directory; a name with ".." or an
            // absolute part may lead outside it, which the next check catches.
            File destFilePath =
                new File(pCustomizationSetLoc, fileName);
            // Adding the separator makes the check a true containment test: with target /cs, the
            // entry "../x" becomes /x and "../cs2/y" becomes /cs2/y, and neither starts with
            // "/cs/". Both are skipped, so nothing is written outside the directory.
            if (!destFilePath.getCanonicalPath().startsWith(destDirCanonical +
                                                            File.separator)) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "extractOuterZip",
                                       "Skipping entry outside the target directory: " +
                                       fileName);
                continue;
            }
            // create the directory of this destFilePath does not exist.
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "extractOuterZip",
                                   "Create directory if required");
            // Runs before the directory test. An entry "a/b/c.txt" creates /cs/a/b, while a
            // directory entry "a/b/" creates only /cs/a, because its File path /cs/a/b has /cs/a
            // as its parent.
            destFilePath.getParentFile().mkdirs();
            // Directory entries carry no data; the folders needed by files are already made by the
            // mkdirs call above.
            if (entry.isDirectory()) {
                // if the entry is directory, leave it. Our aim is to recreate all the files under the zip file here.
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "extractOuterZip",
                                       "if the entry is directory, leave it.");
                continue;
            } else {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "extractOuterZip",
                                       "Get the InputStream for current entry of the zip file");
                // Each file entry gets its own input stream, opened from the still-open zip file.
                BufferedInputStream bis =
                    new BufferedInputStream(zipFile.getInputStream(entry));
                int b;
                // buffer size to read the contents.
                byte[] buffer = new byte[1024];
                // get the output stream of the file.
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "extractOuterZip",
                                       "Get the InputStream for current entry of the zip file");
                fos = new FileOutputStream(destFilePath);
                // writing bytes in to byte output stream
                bos = new BufferedOutputStream(fos, 1024);
                // Copies in chunks of up to 1024 bytes until read returns -1, writing only the b
                // bytes actually read. A 2500-byte entry is written as 1024, 1024 and 452 bytes.
                // An existing file with the same name is overwritten.
                while ((b = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, b);
                }
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "extractOuterZip",
                                       "Flush the output stream and close it.");
                // Flushing before close makes sure the last buffered chunk reaches the file before
                // the next entry is processed.
                bos.flush();
                bos.close();
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "extractOuterZip",
                                       "Close the input stream.");
                bis.close();
            }
        }
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                               "extractOuterZip",
                               "Unzip completed...closing zip connection");
        // Closing releases the archive; after this, the extracted module jars are ready for the
        // MDS, Applcore and JEDI import calls.
        zipFile.close();
    }

    /**
     * Takes a backup of the current state before an import. The steps are the MDS backup, then
     * Applcore and OPSS when apps mode is on, then JEDI writing CS_ADF_JEDI_BKUP<id>.jar, with a
     * status check after each. It never throws: failures are logged and recorded as ERRORED, and
     * success is recorded as BACKUP_DONE.
     */
    public void backupForImportCustomizationSet(Number pCustomizationId,
                                                String pCustomizationSetLoc,
                                                Map<String, Object[]> criteriaMap) {
        boolean success = false;
        try {
            // update the customization status as in progress
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "backupForImportCustomizationSet",
                                   "Update the status as progress for: " +
                                   pCustomizationId);
            // Marks the set as IN_PROGRESS under the "Import" operation before any module runs, so
            // a reader of the status sees the backup started even if a later step hangs.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                        "ADF", "IN_PROGRESS",
                                                        "Backup in Progress",
                                                        "Backup in Progress",
                                                        "Import", false,
                                                        System.currentTimeMillis(),
                                                        System.currentTimeMillis());
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "backupForImportCustomizationSet",
                                   "Calling : mdsMigrator.backupForImportCustomizationSet ");
            CSMdsMigrator mdsMigrator = new CSMdsMigrator();
            // Called on a fresh CSMdsMigrator; any exception skips the remaining steps and goes to
            // the catch block.
            mdsMigrator.prepareBackupForImport(pCustomizationId,
                                               pCustomizationSetLoc,
                                               criteriaMap);
            // Reads "importStatus" for this id; an ERRORED value, or no status map at all, throws
            // and stops the backup before the Applcore, OPSS and JEDI steps run.
            checkStatus(pCustomizationId, "importStatus",
                        "ADF: MDS Backup For Import");
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "backupForImportCustomizationSet",
                                   "Called : mdsMigrator.backupForImportCustomizationSet: Import ");
            //call applcore backup for import APIs here
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "backupForImportCustomizationSet",
                                   "Calling : Applcore import migration APIs ");
            // A missing property gives null, which equalsIgnoreCase treats as not equal, so
            // outside apps mode only the MDS and JEDI steps run; "TRUE" or "True" also turn the
            // mode on.
            String appsMode = System.getProperty("oracle.fusion.appsMode");
            // Applcore and OPSS run in this fixed order, each followed by its own status check, so
            // an Applcore failure stops the OPSS step from running.
            if ("true".equalsIgnoreCase(appsMode)) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "backupForImportCustomizationSet",
                                       "Starting applcore migration");
                String migratorClass =
                    "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
                // The migrator is named by its fully qualified class name and handed to
                // CSADFMigratorUtil, so this class has no compile-time link to the Applcore
                // classes.
                CSADFMigratorUtil.prepareBackupForImport(pCustomizationId,
                                   pCustomizationSetLoc, criteriaMap,
                                   migratorClass);
                checkStatus(pCustomizationId, "importStatus",
                            "ADF: Applcore Backup For Import");
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "backupForImportCustomizationSet",
                                       "Finished applcore migration");
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "backupForImportCustomizationSet",
                                       "Starting OPSS migration");
                // Same utility call, now aimed at the OPSS migrator class; the id, location and
                // criteria are unchanged.
                migratorClass =
                        "oracle.apps.fnd.applcore.oaext.model.OPSSCSMImpl";
                CSADFMigratorUtil.prepareBackupForImport(pCustomizationId,
                                                         pCustomizationSetLoc,
                                                         criteriaMap,
                                                         migratorClass);
                checkStatus(pCustomizationId, "importStatus",
                            "ADF: OPSS Backup For Import");
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "backupForImportCustomizationSet",
                                       "Finished OPSS migration");
            }
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "backupForImportCustomizationSet",
                                   "Calling : JEDI  import migration APIs ");
            // For location /cs and id 42 this is /cs/CS_ADF_JEDI_BKUP42.jar, with no underscore
            // before the id. restoreCustomizationSet builds exactly the same name, so both must
            // change together.
            String jediArchiveBkupFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_BKUP" +
                pCustomizationId + ".jar";
            CustomizationSetMigrationHelper jediMigrator =
                new CustomizationSetMigrationHelper();
            // Writes the JEDI metadata backup to the path above; this is the archive that a later
            // restore reads.
            jediMigrator.backupMetadata(jediArchiveBkupFilePath);
            checkStatus(pCustomizationId, "importStatus",
                        "ADF: JEDI Backup For Import");
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "backupForImportCustomizationSet",
                                   "Finished : JEDI  import migration APIs ");

            // Reached only when every step and check passed; the finally block reads this flag to
            // choose between BACKUP_DONE and ERRORED.
            success = true;
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                 "backupForImportCustomizationSet",
                                                 e.getLocalizedMessage());
        } finally {
            //Set the status for the import as BACKUP_DONE or ERRORED
            try {
                // The final status is written in every case, including after an Error, because the
                // catch above takes Throwable.
                if (!success) {
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                                "ADF",
                                                                "ERRORED",
                                                                "Errored",
                                                                "Errored",
                                                                "Import",
                                                                false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "backupForImportCustomizationSet",
                                           "Update the status as : ERRORED");
                } else {
                    // BACKUP_DONE, not SUCCESS, marks the end of a backup, which tells it apart
                    // from a finished import.
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                                "ADF",
                                                                "BACKUP_DONE",
                                                                "ADF customization set is successfully imported",
                                                                "Successfully imported",
                                                                "Import",
                                                                false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "backupForImportCustomizationSet",
                                           "Update the status as : BACKUP_DONE");
                }
            } catch (Throwable t) {
                // A failure to write the final status is only logged, so the method never throws
                // and the stored status may stay IN_PROGRESS.
                CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),
                                                     "backupForImportCustomizationSet",
                                                     t.getLocalizedMessage());
            }
        }
    }

    /**
     * Checks the status for each migration operation
     * @param pCustomizationId
     * @param statusMode
     * @param moduleInfo
     * @throws Exception
     */
    private void checkStatus(Number pCustomizationId, String statusMode,
                             String moduleInfo) throws Exception {
        // The default only matters for readability: every path below either reads the map or
        // throws.
        String status = "ERRORED";
        Map<String, String> statusMap =
            CSMigratorUtil.getCustomizationSetStatus(pCustomizationId);
        // A null or empty map means no status could be read for the id, and that is treated as a
        // failure too.
        if (statusMap != null && !statusMap.isEmpty()) {
            status = statusMap.get(statusMode);
            // Only the exact value ERRORED fails the check. If the map has no entry for
            // statusMode, get returns null and the check passes; for example,
            // {exportStatus=ERRORED} checked with "importStatus" does not throw.
            if ("ERRORED".equals(status))
                throw new Exception(moduleInfo + " Operation has been marked as Error. Please see logs for details.");
        } else
            throw new Exception(moduleInfo +
                                " Cannot obtain the operation status for the customization ID: " +
                                pCustomizationId + " from MDS");
    }

    /**
     * Imports a customization set from ADF_<id>.jar in the given directory. It unpacks the outer
     * archive, then runs MDS import, Applcore and OPSS import in apps mode, and JEDI import from
     * CS_ADF_JEDI_<id>.jar, checking "importStatus" after each step. Like the other operations, it
     * catches everything and ends with SUCCESS or ERRORED.
     */
    @Override
    public void importCustomizationSet(Number pCustomizationId,
                                       String pCustomizationSetLoc,
                                       Map<String, Object[]> criteriaMap) {
        boolean success = false;
        try {
            // update the customization status as in progress
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Update the status as progress for: " +
                                   pCustomizationId);
            // The status is written before extraction, so a missing or broken outer archive still
            // moves the set from IN_PROGRESS to ERRORED.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                        "ADF", "IN_PROGRESS",
                                                        "To be confirmed",
                                                        "To be confirmed",
                                                        "Import", false,
                                                        System.currentTimeMillis(),
                                                        System.currentTimeMillis());
            //extract the outer zip
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Extract the outer zip");
            // Must come first: the MDS, Applcore and JEDI steps read the module jars that this
            // extraction places in pCustomizationSetLoc.
            extractOuterZip(pCustomizationId, pCustomizationSetLoc);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Outer zip extraction completed.");
            //call mds import API here
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Calling : mdsMigrator.importCustomizationSet ");
            CSMdsMigrator mdsMigrator = new CSMdsMigrator();
            // The MDS import receives the directory, not a file name, and works on the files
            // unpacked just above.
            mdsMigrator.importCustomizationSet(pCustomizationId,
                                               pCustomizationSetLoc,
                                               criteriaMap);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Called : mdsMigrator.importCustomizationSet: Import ");
            // An ERRORED importStatus after the MDS import stops the method before any Applcore,
            // OPSS or JEDI change is made.
            checkStatus(pCustomizationId, "importStatus", "ADF: MDS Import");
            //Call the Applcore import APIs here
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Calling : Applcore import migration APIs ");
            // Read again for each operation, so the property value at call time decides whether
            // the Applcore and OPSS steps run.
            String appsMode = System.getProperty("oracle.fusion.appsMode");
            if ("true".equalsIgnoreCase(appsMode)) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "importCustomizationSet",
                                       "Starting applcore migration");
                String migratorClass =
                    "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
                // Applcore import first; the status check that follows the log line must pass
                // before OPSS is tried.
                CSADFMigratorUtil.importCustomizationSet(pCustomizationId,
                                                         pCustomizationSetLoc,
                                                         criteriaMap,
                                                         migratorClass);
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "importCustomizationSet",
                                       "Finished applcore migration");
                checkStatus(pCustomizationId, "importStatus",
                            "ADF: Applcore Import");
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "importCustomizationSet",
                                       "Starting OPSS migration");
                migratorClass =
                        "oracle.apps.fnd.applcore.oaext.model.OPSSCSMImpl";
                CSADFMigratorUtil.importCustomizationSet(pCustomizationId,
                                                         pCustomizationSetLoc,
                                                         criteriaMap,
                                                         migratorClass);
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "importCustomizationSet",
                                       "Finished OPSS migration");
                checkStatus(pCustomizationId, "importStatus",
                            "ADF: OPSS Import");
            }
            //Call the JEDI implementation of import 
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Calling : JEDI  import migration APIs ");
            // Must match the entry name that createOuterADFZip puts into the outer archive,
            // CS_ADF_JEDI_<id>.jar, so that the unpacked file is found here.
            String jediArchiveFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_" +
                pCustomizationId + ".jar";
            String jediArchiveBkupFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_BKUP" +
                pCustomizationId + ".jar";
            CustomizationSetMigrationHelper jediMigrator =
                new CustomizationSetMigrationHelper();
            // JEDI import is the last module step and reads the archive unpacked from the outer
            // jar.
            jediMigrator.importMetadata(jediArchiveFilePath);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "importCustomizationSet",
                                   "Finished : JEDI  import migration APIs ");
            // A final importStatus check after JEDI; an ERRORED value here still turns the whole
            // import into ERRORED.
            checkStatus(pCustomizationId, "importStatus", "ADF: MDS Import");
            // Set only after every step and check succeeded; any exception before this line leaves
            // it false.
            success = true;
        } catch (Throwable e) {
            // Every Throwable, including IOException from extraction and the exceptions from
            // checkStatus, ends up here and is logged, not rethrown.
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                 "generateCSMDSObject",
                                                 e.getLocalizedMessage());
        } finally {
            //Set the status for the import as SUCCESS or ERRORED
            try {
                // Chooses the final status from the flag, so a failure at any step, even after
                // some modules have already imported, is recorded as ERRORED for the whole set.
                if (!success) {
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                                "ADF",
                                                                "ERRORED",
                                                                "Errored",
                                                                "Errored",
                                                                "Import",
                                                                false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "importCustomizationSet",
                                           "Update the status as : ERRORED");
                } else {
                    // SUCCESS is written only after all module imports and all status checks have
                    // passed.
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                                "ADF",
                                                                "SUCCESS",
                                                                "ADF customization set is successfully imported",
                                                                "Successfully imported",
                                                                "Import",
                                                                false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "importCustomizationSet",
                                           "Update the status as : SUCCESS");
                }
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),
                                                     "importCustomizationSet",
                                                     t.getLocalizedMessage());
            }
        }
    }

    /**
     * Bundles the module archives written by the export steps into ADF_<id>.jar in the same
     * directory, the file that extractOuterZip later unpacks. Any of the three module jars that is
     * missing is left out, so the outer archive holds only what exists.
     */
    private void createOuterADFZip(Number pCustomizationId,
                                   String pCustomizationSetLoc) throws Exception {
        int length = -1;
        // declare streams outside of try block so that we can close them, even if exception occurs.
        FileOutputStream fout = null;
        ZipOutputStream zout = null;
        FileInputStream fin = null;
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                               "createOuterADFZip", "Creating the ADF outer zip.");
        try {
            // For location /cs and id 42 this is /cs/ADF_42.jar, the same name that
            // extractOuterZip opens.
            String zipFileStr =
                pCustomizationSetLoc + File.separator + "ADF_" + pCustomizationId +
                ".jar";
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "createOuterADFZip",
                                   "Creating ZIP: " + zipFileStr);
            // List containing the name of the files from the customization set
            // which needs to be archived
            List<String> fileNameList = new ArrayList<String>();
            // The entry names are the bare file names, so extraction places them straight into the
            // target directory, where the import steps look for them.
            fileNameList.add("CS_ADF_MDS_" + pCustomizationId + ".jar");
            fileNameList.add("CS_ADF_JEDI_" + pCustomizationId + ".jar");
            fileNameList.add("CS_ADF_APPLCORE_" + pCustomizationId + ".jar");
            // open stream to write to zip.
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "createOuterADFZip",
                                   "Create the outer zip file output stream");
            // Creates or truncates the outer archive before any module file is checked.
            fout = new FileOutputStream(zipFileStr);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "createOuterADFZip",
                                   "Create the zip output stream");
            // All entries are written through this one stream; closing it in the finally block
            // finishes the archive.
            zout = new ZipOutputStream(fout);
            // buffer to be used for reading.
            byte[] buffer = new byte[1024];
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "createOuterADFZip",
                                   "Iterate through the module jars try");
            // Entries are added in list order: MDS, JEDI, then Applcore.
            for (String sourceFile : fileNameList) {
                File srcFile =
                    new File(pCustomizationSetLoc + File.separator + sourceFile);
                // Module jars are only present for modules that ran, and the Applcore jar only in
                // apps mode, so a missing file is skipped rather than treated as an error.
                if (!srcFile.exists())
                    continue;
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "createOuterADFZip",
                                       "Create the file input stream for the module jar");
                fin = new FileInputStream(pCustomizationSetLoc +
                                          File.separator + sourceFile);
                // Each entry must be opened before its bytes are written and closed before the
                // next one is opened.
                zout.putNextEntry(new ZipEntry(sourceFile));
                length = -1;
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "createOuterADFZip", "Write to zip");
                // Copies the module file in chunks of up to 1024 bytes; the loop ends when read
                // returns -1 at end of file.
                while ((length = fin.read(buffer)) > 0) {
                    zout.write(buffer, 0, length);
                }
                if (zout != null) {
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "createOuterADFZip",
                                           "Close Zip Entry");
                    // Ends the current entry so the next putNextEntry can start a new one.
                    zout.closeEntry();
                }
                if (fin != null) {
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "createOuterADFZip",
                                           "Close File Input");
                    fin.close();
                }
            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                 "generateCSMDSObject",
                                                 e.getLocalizedMessage());
            throw e;
        } finally {

            // Closing the zip stream writes the archive's central directory; without it, the jar
            // cannot be read. A failure in the copy loop, logged above, still reaches the caller,
            // so the export ends ERRORED.
            if (fin != null) {
                fin.close();
            }
            if (zout != null) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "createOuterADFZip", "Close Zip output");
                zout.close();
            }
            if (fout != null) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "createOuterADFZip",
                                       "Close File Output");
                fout.close();
            }
        }
    }

    /**
     * Exports a customization set: MDS export, Applcore and OPSS in apps mode, and JEDI export to
     * CS_ADF_JEDI_<id>.jar, checking "exportStatus" after each step, then bundles the module jars
     * into ADF_<id>.jar. It catches everything and records SUCCESS or ERRORED.
     */
    @Override
    public void exportCustomizationSet(Number pCustomizationId,
                                       String pCustomizationSetLoc,
                                       Map<String, Object[]> criteriaMap) {
        boolean success = false;
        try {
            // update the customization status as in progress
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Set status to: IN_PROGRESS");
            // Marks the "Export" operation IN_PROGRESS before any module writes to the directory.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                        "ADF", "IN_PROGRESS",
                                                        "To be confirmed",
                                                        "To be confirmed",
                                                        "Export",
                                                        false,
                                                        System.currentTimeMillis(),
                                                        System.currentTimeMillis());
            //call mds export API here
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Calling  mdsMigrator.exportCustomizationSet");
            CSMdsMigrator mdsMigrator = new CSMdsMigrator();
            // The MDS export writes into pCustomizationSetLoc; its output is one of the module
            // jars picked up later by createOuterADFZip.
            mdsMigrator.exportCustomizationSet(pCustomizationId,
                                               pCustomizationSetLoc,
                                               criteriaMap);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Finished  mdsMigrator.exportCustomizationSet");
            // Uses "exportStatus", not "importStatus"; an ERRORED value stops the export before
            // Applcore, OPSS, JEDI or the outer archive.
            checkStatus(pCustomizationId, "exportStatus", "ADF: MDS Export");
            //Call the Applcore export APIs here
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Calling : Applcore export migration APIs ");
            // Same apps-mode switch as in import: only the exact string "true", in any letter
            // case, runs the two extra migrators.
            String appsMode = System.getProperty("oracle.fusion.appsMode");
            if ("true".equalsIgnoreCase(appsMode)) {
                String migratorClass =
                    "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "exportCustomizationSet",
                                       "Calling : FNDCSMImpl export migration APIs ");
                // Applcore export runs first and must pass its status check before the OPSS export
                // is called.
                CSADFMigratorUtil.exportCustomizationSet(pCustomizationId,
                                                         pCustomizationSetLoc,
                                                         criteriaMap,
                                                         migratorClass);
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "exportCustomizationSet",
                                       "Finished : FNDCSMImpl export migration APIs ");
                checkStatus(pCustomizationId, "exportStatus", "ADF: Applcore Export");
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "exportCustomizationSet",
                                       "Calling : OPSS export migration APIs ");
                migratorClass =
                        "oracle.apps.fnd.applcore.oaext.model.OPSSCSMImpl";
                CSADFMigratorUtil.exportCustomizationSet(pCustomizationId,
                                                         pCustomizationSetLoc,
                                                         criteriaMap,
                                                         migratorClass);
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "exportCustomizationSet",
                                       "Finished : OPSS export migration APIs ");
                checkStatus(pCustomizationId, "exportStatus", "ADF: OPSS Export");
            }
            //Call the JEDI implementation of export
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Calling : JEDI  export migration APIs ");
            // The same CS_ADF_JEDI_<id>.jar name that createOuterADFZip lists and that
            // importCustomizationSet reads after unpacking.
            String jediArchiveFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_" +
                pCustomizationId + ".jar";
            CustomizationSetMigrationHelper jediMigrator =
                new CustomizationSetMigrationHelper();
            // Writes the JEDI metadata into the archive path above, inside the customization-set
            // directory.
            jediMigrator.exportMetadata(jediArchiveFilePath);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Finished : JEDI  export migration APIs ");
            checkStatus(pCustomizationId, "exportStatus", "ADF: JEDI Export");
            // Comes last because the outer archive can only contain module jars that already
            // exist; calling it earlier would leave out later modules.
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "exportCustomizationSet",
                                   "Create the Outer zip.");
            //create the outer zip file ADF_<CID>.jar from the module jars
            createOuterADFZip(pCustomizationId, pCustomizationSetLoc);
            // Reached only when all exports, all checks and the outer archive step returned
            // normally.
            success = true;
        } catch (Throwable e) {
            // Failures from the modules, from the status checks and from writing the outer archive
            // are all logged here; the method itself never throws.
            CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),
                                                 "exportCustomizationSet",
                                                 e.getLocalizedMessage());
        } finally {
            //Set the status for the export as SUCCESS or ERRORED
            try {
                // ERRORED covers the whole export, even when some module jars were already written
                // to the directory.
                if (!success) {
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                                "ADF", "ERRORED",
                                                                "Errored",
                                                                "Errored",
                                                                "Export",
                                                                false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "exportCustomizationSet",
                                           "Update the status as : ERRORED");
                } else {
                    // SUCCESS is recorded only after the outer ADF_<id>.jar was built.
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                                "ADF", "SUCCESS",
                                                                "Successfully created",
                                                                "Successfully created",
                                                                "Export",
                                                                false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                           "exportCustomizationSet",
                                           "Update the status as : SUCCESS");
                }
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                     "importCustomizationSet",
                                                     t.getLocalizedMessage());
            }
        }
    }

    /**
     * Restores the state saved by backupForImportCustomizationSet: MDS restore, Applcore and OPSS
     * restore in apps mode, then JEDI restore from CS_ADF_JEDI_BKUP<id>.jar, checking
     * "restoreStatus" after each step and recording SUCCESS or ERRORED at the end.
     */
    @Override
    public void restoreCustomizationSet(Number pCustomizationId,
                                        String pCustomizationSetLoc,
                                        Map<String, Object[]> criteriaMap) {
        boolean success = false;
        try {
            // update the customization status as progress 
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "restoreCustomizationSet",
                                   "Update status: IN_PROGRESS");
            // The status is recorded under the "Restore" operation, and its checks read the
            // separate "restoreStatus" entry.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                        "ADF", "IN_PROGRESS",
                                                        "To be confirmed",
                                                        "To be confirmed",
                                                        "Restore",
                                                        false,
                                                        System.currentTimeMillis(),
                                                        System.currentTimeMillis());
            // call mds restore API here
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "restoreCustomizationSet",
                                   "Calling  mdsMigrator.restoreCustomizationSet");
            CSMdsMigrator mdsMigrator = new CSMdsMigrator();
            // The MDS restore reads from the same directory in which the backup placed its files.
            mdsMigrator.restoreCustomizationSet(pCustomizationId,
                                                pCustomizationSetLoc,
                                                criteriaMap);
            // An ERRORED restoreStatus stops the restore before any Applcore, OPSS or JEDI state
            // is changed.
            checkStatus(pCustomizationId, "restoreStatus",
                        "ADF: MDS Restore");
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "restoreCustomizationSet",
                                   "Finished  mdsMigrator.restoreCustomizationSet");
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "restoreCustomizationSet",
                                   "Calling : Applcore restore migration APIs ");
            String appsMode = System.getProperty("oracle.fusion.appsMode");
            // Applcore and OPSS restores run only in apps mode, in the same order as during
            // backup.
            if ("true".equalsIgnoreCase(appsMode)) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "restoreCustomizationSet",
                                       "Calling : FNDCSMImpl restore");
                String migratorClass =
                    "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
                CSADFMigratorUtil.restoreCustomizationSet(pCustomizationId,
                                                          pCustomizationSetLoc,
                                                          criteriaMap,
                                                          migratorClass);
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "restoreCustomizationSet",
                                       "Finished : FNDCSMImpl restore");
                checkStatus(pCustomizationId, "restoreStatus",
                            "ADF: Applcore Restore");
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "restoreCustomizationSet",
                                       "Calling : OPSS restore");
                migratorClass =
                        "oracle.apps.fnd.applcore.oaext.model.OPSSCSMImpl";
                CSADFMigratorUtil.restoreCustomizationSet(pCustomizationId,
                                                          pCustomizationSetLoc,
                                                          criteriaMap,
                                                          migratorClass);
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                       "restoreCustomizationSet",
                                       "Finished : OPSS restore");
                checkStatus(pCustomizationId, "restoreStatus",
                        "ADF: OPSS Restore");
            }
            // call the JEDI restore APIs
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "restoreCustomizationSet",
                                   "Calling : JEDI  restore migration APIs ");
            // Must be the same name as in backupForImportCustomizationSet, for example
            // /cs/CS_ADF_JEDI_BKUP42.jar; if no backup was written for this id, the JEDI restore
            // has nothing to read.
            String jediArchiveBkupFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_BKUP" +
                pCustomizationId + ".jar";
            CustomizationSetMigrationHelper jediMigrator =
                new CustomizationSetMigrationHelper();
            // The last module step; it restores the JEDI metadata from the backup archive.
            jediMigrator.restoreMetadata(jediArchiveBkupFilePath);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                   "restoreCustomizationSet",
                                   "Finished : JEDI  restore migration APIs ");
            checkStatus(pCustomizationId, "restoreStatus", "ADF: JEDI Restore");
            // Set only when every restore step and check passed, and read by the finally block.
            success = true;
       } catch (Throwable e) {
           CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                "restoreCustomizationSet",
                                                e.getLocalizedMessage());
       } finally {
           try {
               // The final status is chosen from the flag; both branches are wrapped in the catch
               // below, so a status-write failure is only logged.
               if (!success) {
                   CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                          "restoreCustomizationSet",
                                          "Update status to: ERRORED");
                   CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                               "ADF",
                                                               "ERRORED",
                                                               "Errored",
                                                               "Errored",
                                                               "Restore",
                                                               false,
                                                               System.currentTimeMillis(),
                                                               System.currentTimeMillis());
               } else {
                   CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),
                                          "restoreCustomizationSet",
                                          "Update status to: SUCCESS");
                   // SUCCESS means all module restores passed their restoreStatus checks.
                   CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId,
                                                               "ADF",
                                                               "SUCCESS",
                                                               "Successfully Restored",
                                                               "Successfully Restored",
                                                               "Restore",
                                                               false,
                                                               System.currentTimeMillis(),
                                                               System.currentTimeMillis());
               }

           } catch (Throwable t) {
               CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(),
                                                    "restoreCustomizationSet",
                                                    t.getLocalizedMessage());
           }
        }
    }

    public void abortExportCustomizationSet(Number pCustomizationId,
                                            String pCustomizationSetLoc,
                                            Map<String, Object[]> criteriaMap) {
    }

    public void abortImportCustomizationSet(Number pCustomizationId,
                                            String pCustomizationSetLoc,
                                            Map<String, Object[]> criteriaMap) {
    }

    /**
     * Runs the backup synchronously on the calling thread with the caller's ADF context; unlike
     * run(), it neither sets up a fresh context nor restores an old one.
     */
    @Override
    public void prepareBackupForImport(Number pCustomizationId,
                                       String pCustomizationSetLoc,
                                       Map<String, Object[]> criteriaMap) {
        backupForImportCustomizationSet(pCustomizationId,
                                        pCustomizationSetLoc,
                                        criteriaMap);
    }
}
