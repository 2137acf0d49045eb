/*
 * Plain stand-in for the host's JEDI customization-set helper: it moves no JEDI metadata. Export
 * and backup write an empty archive at the path given; import and restore open the archive at the
 * path and fail when it is missing or unreadable.
 */
package oracle.adf.businesseditor.model.csm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class CustomizationSetMigrationHelper
{
    public void exportMetadata(String archivePath) throws IOException {
        new ZipOutputStream(new FileOutputStream(archivePath)).close();
    }

    public void backupMetadata(String archivePath) throws IOException {
        exportMetadata(archivePath);
    }

    public void importMetadata(String archivePath) throws IOException {
        new ZipFile(archivePath).close();
    }

    public void restoreMetadata(String archivePath) throws IOException {
        importMetadata(archivePath);
    }
}
