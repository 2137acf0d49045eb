/*
 * Stand-in for the host framework's customization-set migrator interface: the four operations
 * that CSADFMigratorUtil.callModeMethod calls on a migrator it loads by class name.
 */
package oracle.adf.share.customizationset;

import java.util.Map;

public interface CSMigrator
{
    void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);

    void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);

    void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);

    void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);
}
