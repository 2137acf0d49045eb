/*
 * Loads a customization-set migrator class by name and runs one of its operations. Each public
 * method fixes an operation name and passes it with the caller's arguments to
 * invokeCustomizationSet, which loads the class through the current thread's context class loader,
 * creates an instance, and lets callModeMethod pick the CSMigrator method matching that name.
 * Every failure along the way is caught and logged as severe, so although the methods declare
 * checked exceptions, none of them reaches the caller. When the class is CSADFMigratorImpl, the
 * call returns as soon as that class has started its worker thread.
 */
package oracle.adfinternal.customizationset.util;

import java.util.Map;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;

public class CSADFMigratorUtil {

    /**
     * The migrator class is given by its fully qualified name, for example
     * "oracle.adfinternal.customizationset.CSADFMigratorImpl", and mode must be one of the names
     * callModeMethod checks.
     */
    private static void invokeCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, 
                                               Map<String, Object[]> criteriaMap, String mode, String migratorClass)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        try {
            // A null or empty class name is logged, and the call returns without loading anything.
            if (migratorClass == null || migratorClass.isEmpty()) {
                        CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), 
                                                             "invokeCustomizationSet", "Migrator Class not found.");
                return;
            }
            
            //Initialize the class loader
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "invokeCustomizationSet", "Init class loader");
            // The context class loader, not this class's own loader, decides which classes are
            // visible, so the lookup follows whatever loader the calling thread carries.
            ClassLoader cLoader = Thread.currentThread().getContextClassLoader();

            //Load the migrator class
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "invokeCustomizationSet", "Check if the class is loaded");
            Class csMigratorClass = cLoader.loadClass(migratorClass);

            if (csMigratorClass == null) { //not loaded fatal error
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), 
                                                     "invokeCustomizationSet", "Migrator Class not loaded.");
            }

            //Convert the loaded class to a migrator
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "invokeCustomizationSet", "Cast to CS migrator");
            // newInstance needs an accessible no-argument constructor; a class that does not
            // implement CSMigrator fails the cast with ClassCastException, which the catch below
            // logs like any other error.
            CSMigrator csMigratorImpl = (CSMigrator)csMigratorClass.newInstance();

            //Call the correct mode
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "invokeCustomizationSet", "Call the  method");
            callModeMethod(csMigratorImpl, pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                           mode);

        } catch (Throwable e) {
            // Catching Throwable also swallows errors thrown by the migrator's own method, so
            // ClassNotFoundException and the other declared exceptions never leave this method.
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), 
                                                 "invokeCustomizationSet", 
                                                 e.getLocalizedMessage());
        }


    }

    /**
     * Dispatches on exact, case-sensitive names: "Export", "Import", "Restore" and
     * "BackupForImport"; a mode such as "export" goes to the final branch.
     */
    private static void callModeMethod(CSMigrator csMigratorImpl, Number pCustomizationId, 
                                       String pCustomizationSetLoc, 
                                       Map<String, Object[]> criteriaMap, String mode) {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                               "callModeMethod", "Call the  method");
        // The literal is the receiver of equals, so a null mode reaches the final branch without
        // throwing.
        if ("Export".equals(mode)) {
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "callModeMethod", "Calling Export...");
            csMigratorImpl.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, 
                                                  criteriaMap);
        } else if ("Import".equals(mode)) {
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "callModeMethod", "Calling Import...");
            csMigratorImpl.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, 
                                                  criteriaMap);
        } else if ("Restore".equals(mode)) {
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "callModeMethod", "Calling Restore...");
            csMigratorImpl.restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, 
                                                   criteriaMap);
        } else if ("BackupForImport".equals(mode)) {
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "callModeMethod", "Calling prepareForImport...");
            csMigratorImpl.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, 
                                                   criteriaMap);
        } else {
            // Any other mode, including the abort names passed below, ends here with only a severe
            // log and no call on the migrator.
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), 
                                                 "callModeMethod", "No valid operation passed !");
        }
    }

    /**
     * The caller supplies the migrator class name; the call returns once the migrator's export
     * method returns.
     */
    public static void exportCustomizationSet(Number pCustomizationId, 
                                              String pCustomizationSetLoc, 
                                              Map<String, Object[]> criteriaMap, 
                                              String migratorClass) throws ClassNotFoundException, 
                                         InstantiationException, 
                                         IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "exportCustomizationSet", "Calling Export...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                               "Export", 
                               migratorClass);
    }

    /**
     * Same path as export with the "Import" name; with CSADFMigratorImpl the import itself runs on
     * that class's own thread.
     */
    public static void importCustomizationSet(Number pCustomizationId, 
                                              String pCustomizationSetLoc, 
                                              Map<String, Object[]> criteriaMap, 
                                              String migratorClass) throws ClassNotFoundException, 
                                         InstantiationException, 
                                         IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "importCustomizationSet", "Calling Import...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                               "Import", 
                               migratorClass);
    }

    /**
     * Runs the migrator's prepareBackupForImport through the "BackupForImport" branch.
     */
    public static void prepareBackupForImport(Number pCustomizationId, 
                                              String pCustomizationSetLoc, 
                                              Map<String, Object[]> criteriaMap, 
                                              String migratorClass) throws ClassNotFoundException, 
                                         InstantiationException, 
                                         IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "prepareBackupForImport", "Calling Prepare for Import...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                               "BackupForImport", 
                               migratorClass);
    }
    
    /**
     * Runs the migrator's restoreCustomizationSet through the "Restore" branch.
     */
    public static void restoreCustomizationSet(Number pCustomizationId, 
                                               String pCustomizationSetLoc, 
                                               Map<String, Object[]> criteriaMap, 
                                               String migratorClass) throws ClassNotFoundException, 
                                          InstantiationException, 
                                          IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "restoreCustomizationSet", "Calling Restore...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                               "Restore", 
                               migratorClass);
    }

    /**
     * Unlike the entry points above, these two are instance methods, so a caller needs a
     * CSADFMigratorUtil object; "Abort_Export" has no branch in callModeMethod, so no method of
     * the loaded migrator runs.
     */
    public void abortExportCustomizationSet(Number pCustomizationId, 
                                            String pCustomizationSetLoc, 
                                            Map<String, Object[]> criteriaMap, 
                                            String migratorClass) throws ClassNotFoundException, 
                                       InstantiationException, 
                                       IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "invokeCustomizationSet", "Calling Restore...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                               "Abort_Export", 
                               migratorClass);
    }

    /**
     * Passes "Abort_Import", which callModeMethod likewise does not dispatch, so only its severe
     * log follows the loading and instantiation.
     */
    public void abortImportCustomizationSet(Number pCustomizationId, 
                                            String pCustomizationSetLoc, 
                                            Map<String, Object[]> criteriaMap, 
                                            String migratorClass) throws ClassNotFoundException, 
                                       InstantiationException, 
                                       IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "invokeCustomizationSet", "Calling Abort...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, 
                               "Abort_Import", 
                               migratorClass);
    }
}
