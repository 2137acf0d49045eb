/*
 * Plain stand-in for the host application's OPSS (security policy) customization-set migrator,
 * run in apps mode (oracle.fusion.appsMode=true): it migrates nothing, each operation only logs.
 */
package oracle.apps.fnd.applcore.oaext.model;

import java.util.Map;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;

public class OPSSCSMImpl implements CSMigrator
{
    public void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(OPSSCSMImpl.class.getName(), "exportCustomizationSet", "OPSS export for CS ID: " + pCustomizationId);
    }

    public void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(OPSSCSMImpl.class.getName(), "importCustomizationSet", "OPSS import for CS ID: " + pCustomizationId);
    }

    public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(OPSSCSMImpl.class.getName(), "restoreCustomizationSet", "OPSS restore for CS ID: " + pCustomizationId);
    }

    public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(OPSSCSMImpl.class.getName(), "prepareBackupForImport", "OPSS backup for CS ID: " + pCustomizationId);
    }
}
