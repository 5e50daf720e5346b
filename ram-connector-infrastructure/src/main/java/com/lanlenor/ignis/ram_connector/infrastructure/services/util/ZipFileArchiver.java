/*
 * Writes a list of files into one zip archive and reports the outcome through a success or failure
 * event rather than an exception. Files that do not exist are skipped with a warning. Each
 * existing file becomes one entry named by its bare file name, and its content is copied in
 * 1024-byte chunks.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.util;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ZipFileCreatedSuccessfullyEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ZipFileCreationFailedEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ZipFileArchiver {
    /**
     * Size of the copy buffer, in bytes, used for each file added to the archive.
     */
    private static final int READ_BUFFER_SIZE = 1024;
    private final ApplicationContext applicationContext;

    /**
     * Only IOException is turned into the failure event; any other exception propagates to the
     * caller. The success event is published only after zipFiles has closed the archive.
     */
    public void zip(final List<File> filesToZip, final File destination) {
        try {
            zipFiles(filesToZip, destination);
            applicationContext.publishEvent(new ZipFileCreatedSuccessfullyEvent(destination));
        } catch (final IOException e) {
            log.error("Error while saving zip file.", e);
            applicationContext.publishEvent(new ZipFileCreationFailedEvent(destination));
        }
    }

    private void zipFiles(List<File> filesToZip, File destination) throws IOException {
        // Creates the destination or truncates an existing one before any entry is written.
        final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(destination));
        try {
            for (final File file : filesToZip) {
                if (file.exists()) {
                    addFileToZip(file, zipOutputStream);
                } else {
                    log.warn("File %s does not exist and will not be added to the zip file.".formatted(file.getName()));
                }
            }
        } finally {
            if (zipOutputStream != null) {
                zipOutputStream.close();
            }
        }
    }

    private void addFileToZip(final File file, final ZipOutputStream zipOutputStream) throws IOException {
        // Entries use only the file name, without its directory. Two files named report.txt from
        // different folders would make putNextEntry throw a ZipException, which is an IOException,
        // and zip would then publish the failure event.
        zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
        writeFileToOutputStream(zipOutputStream, file);
        zipOutputStream.closeEntry();
    }

    private void writeFileToOutputStream(final OutputStream outputStream, final File file) throws IOException {
        try (final FileInputStream fileInputStream = new FileInputStream(file)) {
            final byte[] buffer = new byte[READ_BUFFER_SIZE];
            int length = 0;
            // FileInputStream.read returns -1 at end of file, which ends the loop. Only the bytes
            // actually read in each pass are written.
            while ((length = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
    }
}
