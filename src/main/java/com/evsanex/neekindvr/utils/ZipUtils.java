/*
 * Writes the given files into one zip archive, each as a top-level entry named after the file
 * alone, copying their bytes through one 8 KB buffer.
 */
package com.evsanex.neekindvr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Puts the files, by their names, into one zip file. */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Only the file name is kept, so two files of the same name from different folders
                // give duplicate entry names, which ZipOutputStream rejects with an exception.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally so a failing read still releases the file handle.
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing the archive in finally releases the output file even when a file cannot be
            // read.
            out.close();
        }
    }
}
