/*
 * Extracts zip archives and tar archives (plain, gzip or xz) read from a URL into a directory on
 * disk. Each public method opens the URL stream, wraps it in the matching decoder with UTF-8 entry
 * names, and hands it to one private loop that writes every regular-file entry under the
 * destination. Directory entries and entries whose resolved path falls outside the destination are
 * skipped. A null URL is a silent no-op.
 */
package com.tencent.code.intel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;

public class CompressUtils {


    /**
     * EMPTY selects no compression layer: it falls to the default branch in unzipTar and reads the
     * stream as a plain tar.
     */
    public enum CompressType {
        EMPTY, GZ, XZ;
    }

    /**
     * unzip
     *
     * @param zipUrl
     * @param destDir
     * @throws IOException
     */
    public static void unzip(URL zipUrl, String destDir) throws IOException {
        // A null URL returns before any stream is opened or any directory is created.
        if (zipUrl == null) {
            return;
        }
        // Closing the zip stream at the end of the try block also closes the URL stream it wraps.
        try (ZipArchiveInputStream ais = new ZipArchiveInputStream(zipUrl.openStream(), StandardCharsets.UTF_8.name())) {
            unzip(ais, destDir);
        }
    }

    /**
     * unzip tar
     *
     * @param tarUrl
     * @param destDir
     * @param compressType
     * @throws IOException
     */
    public static void unzipTar(URL tarUrl, String destDir, CompressType compressType) throws IOException {
        if (tarUrl == null) {
            return;
        }
        // The raw stream is opened outside any try-with-resources, so until it is wrapped this
        // method owns it and must close it on failure.
        InputStream in = tarUrl.openStream();
        TarArchiveInputStream ais;
        try {
            // A null compressType makes the switch throw NullPointerException, which the catch
            // below handles like any other failure: it closes the raw stream and rethrows.
            switch (compressType) {
                case GZ:
                    ais = new TarArchiveInputStream(new GzipCompressorInputStream(in), StandardCharsets.UTF_8.name());
                    break;
                case XZ:
                    ais = new TarArchiveInputStream(new XZCompressorInputStream(in), StandardCharsets.UTF_8.name());
                    break;
                default:
                    ais = new TarArchiveInputStream(in, StandardCharsets.UTF_8.name());
                    break;
            }
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
        // From here the tar stream owns the raw stream, and closing it releases both.
        try (TarArchiveInputStream stream = ais) {
            unzip(stream, destDir);
        }
    }

    /**
     * unzip by stream
     *
     * @param ais
     * @param destDir
     * @throws IOException
     */
    private static void unzip(ArchiveInputStream ais, String destDir) throws IOException {
        // The root is canonicalized once so it can be compared with each entry's canonical path,
        // which has ".." segments and symbolic links resolved.
        final File destRoot = new File(destDir).getCanonicalFile();
        ArchiveEntry ze = null;
        while ((ze = ais.getNextEntry()) != null) {
            // directory
            if (ze.isDirectory()) {
                continue;
            }

            // With destDir "/tmp/out", the entry "../etc/x" resolves canonically to "/tmp/etc/x",
            // which is not under "/tmp/out", so it is skipped. Path.startsWith compares whole name
            // elements, so "/tmp/outside" also does not count as being under "/tmp/out".
            final File outputFile = new File(destDir + "/" + ze.getName());
            // skip entries that would be written outside the destination directory
            if (!outputFile.getCanonicalFile().toPath().startsWith(destRoot.toPath())) {
                continue;
            }
            // Parent folders are created on demand because directory entries were skipped above;
            // nested files still need their folders.
            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }

            final byte[] data = new byte[1024];
            try (final FileOutputStream os = new FileOutputStream(outputFile);) {
                int read;
                // For an archive stream, read returns -1 at the end of the current entry rather
                // than at the end of the archive, so this loop copies exactly one entry. A later
                // entry with the same name truncates and overwrites the earlier file.
                while ((read = ais.read(data)) != -1) {
                    os.write(data, 0, read);
                }
                os.flush();
            }
        }
    }
}
