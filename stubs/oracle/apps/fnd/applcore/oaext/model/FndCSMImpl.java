/*
 * Plain stand-in for the host application's Applcore customization-set migrator, run in apps mode
 * (oracle.fusion.appsMode=true): it migrates nothing. Each operation logs, and export writes an
 * empty CS_ADF_APPLCORE_<id>.jar into the location given, the Applcore module archive.
 */
package oracle.apps.fnd.applcore.oaext.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;

public class FndCSMImpl implements CSMigrator
{
    public void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(FndCSMImpl.class.getName(), "exportCustomizationSet", "Applcore export for CS ID: " + pCustomizationId);
        try {
            new ZipOutputStream(new FileOutputStream(pCustomizationSetLoc + File.separator + "CS_ADF_APPLCORE_" + pCustomizationId + ".jar")).close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(FndCSMImpl.class.getName(), "importCustomizationSet", "Applcore import for CS ID: " + pCustomizationId);
    }

    public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(FndCSMImpl.class.getName(), "restoreCustomizationSet", "Applcore restore for CS ID: " + pCustomizationId);
    }

    public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(FndCSMImpl.class.getName(), "prepareBackupForImport", "Applcore backup for CS ID: " + pCustomizationId);
    }
}
