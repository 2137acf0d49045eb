/*
 * The start: does the host framework's part for one operation. It prints the migration's name and
 * description, has CSADFMigratorUtil load CSADFMigratorImpl by name and run the operation, waits
 * while the operation's status is not yet recorded or IN_PROGRESS, and prints the status map.
 *
 * java -cp target/classes -Dmds.store=<folder> MigrateCustomizationSet <Export|Import|BackupForImport|Restore> <id> <location>
 */
import java.util.Map;
import java.util.ResourceBundle;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;

public class MigrateCustomizationSet
{
    private static final String MIGRATOR_CLASS = "oracle.adfinternal.customizationset.CSADFMigratorImpl";

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: MigrateCustomizationSet <Export|Import|BackupForImport|Restore> <id> <location>");
            System.exit(2);
        }
        String mode = args[0];
        Long id = Long.valueOf(args[1]);
        String location = args[2];
        ResourceBundle bundle =
            ResourceBundle.getBundle("oracle.adfinternal.customizationset.mds.resBundle.CSMdsResourceBundle");
        System.out.println(bundle.getString("DISPLAY_NAME"));
        System.out.println(bundle.getString("DESCRIPTION"));

        String statusKey;
        if ("Export".equals(mode)) {
            statusKey = "exportStatus";
            CSADFMigratorUtil.exportCustomizationSet(id, location, null, MIGRATOR_CLASS);
        } else if ("Import".equals(mode)) {
            statusKey = "importStatus";
            CSADFMigratorUtil.importCustomizationSet(id, location, null, MIGRATOR_CLASS);
        } else if ("BackupForImport".equals(mode)) {
            statusKey = "importStatus";
            CSADFMigratorUtil.prepareBackupForImport(id, location, null, MIGRATOR_CLASS);
        } else if ("Restore".equals(mode)) {
            statusKey = "restoreStatus";
            CSADFMigratorUtil.restoreCustomizationSet(id, location, null, MIGRATOR_CLASS);
        } else {
            System.err.println("unknown operation: " + mode);
            System.exit(2);
            return;
        }

        Map<String, String> status = CSMigratorUtil.getCustomizationSetStatus(id);
        while (status.get(statusKey) == null || "IN_PROGRESS".equals(status.get(statusKey))) {
            Thread.sleep(100);
            status = CSMigratorUtil.getCustomizationSetStatus(id);
        }
        System.out.println(status);
    }
}
