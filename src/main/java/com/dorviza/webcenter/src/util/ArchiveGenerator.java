/*
 * Creates a uniquely named temporary zip, streams each perspective file into it while building the
 * meta.xml text in memory, and writes that text as the last entry. If setArchiveDir was called
 * before generate, it chooses the folder; otherwise createTempFile uses the system temporary
 * folder.
 */
package com.dorviza.webcenter.src.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a DocArchive into a zip file in the archive directory: each perspective's file as an
 * entry "key_filename", and a meta.xml that DocArchiveXmlHandler reads back.
 */
public class ArchiveGenerator {

    public static final String META_ENTRY = "meta.xml";

    private File _archiveDir = null;

    public void setArchiveDir(File dir) {
        _archiveDir = dir;
    }

    public void setArchiveDir(String dir) {
        _archiveDir = dir == null ? null : new File(dir);
    }

    /**
     * Writes the archive and returns its path. A URL data document (setIsFromUrl) is named in
     * meta.xml only; every other perspective must be a readable file.
     */
    public String generate(DocArchive archive) throws IOException {
        // Creating the folder first lets createTempFile succeed when the configured folder does
        // not exist yet.
        if (_archiveDir != null) {
            Files.createDirectories(_archiveDir.toPath());
        }
        File zip = File.createTempFile("docarchive", ".zip", _archiveDir);
        StringBuilder meta = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        XmlWriter xml = new XmlWriter(meta);
        xml.startTag(DocArchiveXmlHandler.ARCHIVE_TAG)
                .attribute(DocArchiveXmlHandler.DATADOCNAME_ATTR, archive.getDataDocName())
                .attribute(DocArchiveXmlHandler.ORIGINALDISKNAME_ATTR, archive.getOriginalDiskName())
                .attribute(DocArchiveXmlHandler.FROMURL_ATTR, String.valueOf(archive.isFromUrl()));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> perspective : archive.getPerspectives().entrySet()) {
                // For the URL data document, the entry attribute keeps the perspective's own
                // value, since no file is read or stored for it.
                String entry = perspective.getValue();
                if (!(archive.isFromUrl() && DocArchive.DATADOC.equals(perspective.getKey()))) {
                    File file = new File(perspective.getValue());
                    // The key prefix keeps entries apart when two perspectives have files of the
                    // same name. For example, key k with path /x/a.png gives the entry k_a.png.
                    entry = perspective.getKey() + "_" + file.getName();
                    out.putNextEntry(new ZipEntry(entry));
                    Files.copy(file.toPath(), out);
                    out.closeEntry();
                }
                xml.startTag(DocArchiveXmlHandler.PERSPECTIVE_TAG)
                        .attribute(DocArchiveXmlHandler.TYPE_ATTR, perspective.getKey())
                        .attribute(DocArchiveXmlHandler.ENTRY_ATTR, entry)
                        .endTag(DocArchiveXmlHandler.PERSPECTIVE_TAG);
            }
            // The archive tag is closed only after the loop, so meta.xml names every perspective
            // that was processed.
            xml.endTag(DocArchiveXmlHandler.ARCHIVE_TAG);
            out.putNextEntry(new ZipEntry(META_ENTRY));
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException | RuntimeException e) {
            // try-with-resources has already closed the stream here, so the partial zip can be
            // deleted before the error is rethrown, leaving no file behind.
            zip.delete();
            throw e;
        }
        return zip.getAbsolutePath();
    }
}
