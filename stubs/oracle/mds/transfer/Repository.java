/*
 * Stand-in for an MDS repository that TransferManager moves documents between: a folder, or a jar
 * archive when the file name ends in ".jar". Document /a/b.xml is stored as a/b.xml.
 */
package oracle.mds.transfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Repository
{
    private final String name;
    private final File location;

    public Repository(String name, File location) {
        this.name = name;
        this.location = location;
    }

    private boolean isArchive() {
        return location.getName().endsWith(".jar");
    }

    /**
     * Every document, by full name; a missing folder or archive is an error.
     */
    Map<String, byte[]> read() throws IOException {
        Map<String, byte[]> documents = new TreeMap<String, byte[]>();
        if (isArchive()) {
            ZipInputStream in = new ZipInputStream(new FileInputStream(location));
            try {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                    if (!entry.isDirectory())
                        documents.put("/" + entry.getName(), readAll(in));
            } finally {
                in.close();
            }
        } else {
            if (!location.isDirectory())
                throw new FileNotFoundException("MDS repository " + name + " has no folder " + location);
            readFolder(location, "", documents);
        }
        return documents;
    }

    private void readFolder(File folder, String prefix, Map<String, byte[]> documents) throws IOException {
        for (File file : folder.listFiles()) {
            String fullName = prefix + "/" + file.getName();
            if (file.isDirectory())
                readFolder(file, fullName, documents);
            else
                documents.put(fullName, Files.readAllBytes(file.toPath()));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * An archive is written anew with the documents; a folder gets or overwrites each document's
     * file and keeps the others.
     */
    void write(Map<String, byte[]> documents) throws IOException {
        if (isArchive()) {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(location));
            try {
                for (Map.Entry<String, byte[]> document : documents.entrySet()) {
                    out.putNextEntry(new ZipEntry(document.getKey().substring(1)));
                    out.write(document.getValue());
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
        } else {
            for (Map.Entry<String, byte[]> document : documents.entrySet()) {
                File file = new File(location, document.getKey().substring(1));
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(document.getValue());
                } finally {
                    out.close();
                }
            }
        }
    }
}
