/*
 * The MDS step of each customization-set operation. Export and backup move the documents of the
 * application's MDS repository, the one the current ADFContext gives, into an archive in the
 * location: CS_ADF_MDS_<id>.jar, or CS_ADF_MDS_BKUP<id>.jar for the backup. Import and restore
 * move that archive's documents back into the application's repository. Each transfer runs with a
 * new CSMdsMigratorListener, so documents matching CSMdsListenerExcludeList are left out. A
 * failure is logged as severe and recorded as ERRORED for the operation, which the caller's status
 * check then reads; nothing is thrown.
 */
package oracle.adfinternal.customizationset.mds;

import java.io.File;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.transfer.Repository;
import oracle.mds.transfer.TransferManager;

public class CSMdsMigrator implements CSMigrator
{
    public void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        transfer(pCustomizationId, pCustomizationSetLoc, "CS_ADF_MDS_", true, "Export", "exportCustomizationSet");
    }

    public void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        transfer(pCustomizationId, pCustomizationSetLoc, "CS_ADF_MDS_", false, "Import", "importCustomizationSet");
    }

    public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        transfer(pCustomizationId, pCustomizationSetLoc, "CS_ADF_MDS_BKUP", true, "Import", "prepareBackupForImport");
    }

    public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        transfer(pCustomizationId, pCustomizationSetLoc, "CS_ADF_MDS_BKUP", false, "Restore", "restoreCustomizationSet");
    }

    /**
     * Moves the documents from the application's repository into the archive
     * <location>/<archivePrefix><id>.jar when toArchive is true, and the other way otherwise;
     * operation names the status to mark ERRORED on failure.
     */
    private void transfer(Number pCustomizationId, String pCustomizationSetLoc, String archivePrefix,
                          boolean toArchive, String operation, String methodName) {
        try {
            String archivePath = pCustomizationSetLoc + File.separator + archivePrefix + pCustomizationId + ".jar";
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), methodName, "Get the application's MDS repository");
            Repository appRepository = ADFContext.getCurrent().getMDSRepository();
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), methodName, "MDS archive: " + archivePath);
            Repository archiveRepository =
                new Repository(toArchive ? CSMdsConstants.DestMDSInstance : CSMdsConstants.SourceMDSInstance,
                               new File(archivePath));
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), methodName, "Transfer the MDS documents");
            if (toArchive)
                new TransferManager().transfer(appRepository, archiveRepository, new CSMdsMigratorListener());
            else
                new TransferManager().transfer(archiveRepository, appRepository, new CSMdsMigratorListener());
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), methodName, "MDS transfer completed");
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(), methodName, e.getLocalizedMessage());
            try {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "Errored", "Errored",
                                                            operation, false, System.currentTimeMillis(),
                                                            System.currentTimeMillis());
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(), methodName, t.getLocalizedMessage());
            }
        }
    }
}
