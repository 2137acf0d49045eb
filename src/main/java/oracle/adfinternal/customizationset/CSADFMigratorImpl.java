/*
 * Starts each customization-set operation (import, export, restore, and backup before import) on
 * its own background thread, pointed at the "ADF" subdirectory of the location given. Every entry
 * method follows the same order: extend the path, log, build a CSADFMigratorThread with an
 * operation name, attach a CSADFUncaughtExceptionHandler, start the thread and log again. The
 * methods return as soon as the thread is started, so a caller learns nothing of success or
 * failure from them. Only export creates the subdirectory.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.util.Map;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;

public class CSADFMigratorImpl implements CSMigrator
{
    
    /* (non-Javadoc)
     * @see oracle.adf.share.customizationset.CSMigrator#importCustomizationSet(java.lang.Number, java.lang.String, java.util.Map)
     */
    public void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        //ADF artifacts are kept in the ADF sub directory of the given location
        pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";

        // From here on pCustomizationSetLoc holds the ADF subdirectory; for a location "/cs/1" on
        // a Unix system the thread gets "/cs/1/ADF".
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "importCustomizationSet", "Starting import thread for CS ID: " + pCustomizationId + " ....");
        // The "Import" name is the only thing that sets this thread apart from the export, restore
        // and backup threads built below.
        Thread importThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Import");
        // The handler is attached before start so that an exception escaping the thread goes to it
        // from the thread's first instruction on, and not to the default handler.
        importThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
        // start returns at once, so the log line below records that the thread began, not that the
        // import finished; the method never joins the thread.
        importThread.start();
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "importCustomizationSet", "Started import thread for CS ID: " + pCustomizationId + " ....");

    }

    public void abortExportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        

    }

    public void abortImportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        

    }

    /* (non-Javadoc)
     * @see oracle.adf.share.customizationset.CSMigrator#exportCustomizationSet(java.lang.Number, java.lang.String, java.util.Map)
     */
    public void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        //Creating the ADF sub directory of the given location
        pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
        // mkdirs also creates any missing parent directories; its result is not read, and the
        // export thread starts whether or not the directory was made here.
        new File(pCustomizationSetLoc).mkdirs();
                
        // initiate the thread for export process
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "exportCustomizationSet", "Starting export thread  for CS ID:" + pCustomizationId + "....");
        Thread exportThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Export");
        exportThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
        exportThread.start();
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "exportCustomizationSet", "Started export thread  for CS ID: " + pCustomizationId + "....");

    }

    public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        //ADF artifacts are kept in the ADF sub directory of the given location
        pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";

        // initiate the thread for restore process
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "restoreCustomizationSet", "Starting restore thread  for CS ID: " + pCustomizationId + "...");
        // Same path and thread pattern as import, with the "Restore" name; the directory is not
        // created here.
        Thread restoreThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Restore");
        restoreThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
        restoreThread.start();
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "restoreCustomizationSet", "Started restore thread for CS ID: " + pCustomizationId + "....");
        
    }
    
    public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        //ADF artifacts are kept in the ADF sub directory of the given location
        pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";

        // initiate the thread for backup process
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "prepareBackupForImport", "Starting prepareBackupForImport thread  for CS ID: " + pCustomizationId + "...");
        // The thread carries the "BackupForImport" operation; since each call starts its own
        // thread and returns, calling this and then importCustomizationSet does not make the
        // import wait for the backup.
        Thread backupThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap, "BackupForImport");
        backupThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
        backupThread.start();
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "prepareBackupForImport", "Started prepareBackupForImport thread for CS ID: " + pCustomizationId + "....");
        
    }


    
}
