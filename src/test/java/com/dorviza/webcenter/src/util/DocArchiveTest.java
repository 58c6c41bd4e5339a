/*
 * Builds a DocArchive from temporary files and packs it into a zip with ArchiveGenerator. It then
 * parses the archive's metadata entry into a fresh DocArchive and fetches each file by the entry
 * name recorded there. A second test covers when an archive is needed at all: only when something
 * besides the data document is set.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An upload packs its files into a document archive (ArchiveGenerator); the server reads the
 * archive's meta.xml back (XMLParser with DocArchiveXmlHandler, as ArchiveFileUpload does) and
 * takes each perspective from the zip entry it names.
 */
class DocArchiveTest {

    @Test
    void archiveRoundTripKeepsEachPerspectiveAndTheNames(@TempDir Path dir) throws Exception {
        // The disk name holds an ampersand and the display name holds angle brackets, both of
        // which XML must escape. The round trip therefore shows that names survive escaping and
        // unescaping.
        Path data = Files.writeString(dir.resolve("box & lid.pdf"), "data");
        Path thumb = Files.writeString(dir.resolve("thumb.jpg"), "thumbnail");
        DocArchive archive = new DocArchive();
        archive.setDataDoc(data.toString(), "Box <1>.pdf");
        archive.setOriginalDiskName("box & lid.pdf");
        archive.setThumbnailDoc(thumb.toString());
        // A thumbnail is set, so the archive holds more than the data document.
        assertFalse(archive.archiveContainsOnlyDataDoc());

        ArchiveGenerator generator = new ArchiveGenerator();
        // The zip is written under dir/out, and generate returns its path.
        generator.setArchiveDir(dir.resolve("out").toFile());
        String zipPath = generator.generate(archive);

        DocArchive read = new DocArchive();
        try (ZipFile zip = new ZipFile(new File(zipPath))) {
            DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
            handler.setArchive(read);
            // Only the metadata entry is parsed. The handler fills read, whose getDataDoc and
            // perspective values are then entry names inside this same zip.
            new XMLParser().parse(zip.getInputStream(zip.getEntry(ArchiveGenerator.META_ENTRY)), handler, false);

            assertEquals("Box <1>.pdf", read.getDataDocName());
            assertEquals("box & lid.pdf", read.getOriginalDiskName());
            // Two perspectives are recorded: the data document and the thumbnail.
            assertEquals(2, read.getPerspectives().size());
            // Content is fetched by the entry name stored in the metadata, not by the original
            // file path, so a wrong name there would fail here.
            assertEquals("data", new String(zip.getInputStream(zip.getEntry(read.getDataDoc())).readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("thumbnail", new String(zip.getInputStream(zip.getEntry(read.getPerspectives().get(DocArchive.THUMBNAIL))).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void onlyTheDataDocMakesNoArchive() {
        DocArchive archive = new DocArchive();
        archive.setDataDoc("/tmp/a.pdf", "a.pdf");
        assertTrue(archive.archiveContainsOnlyDataDoc());
        // A RomdDoc counts as an extra part, so an archive is needed again.
        archive.setRomdDoc("/tmp/a.xml");
        assertFalse(archive.archiveContainsOnlyDataDoc());
        // An empty path counts as unset, just like never setting it.
        archive.setRomdDoc("");
        assertTrue(archive.archiveContainsOnlyDataDoc());
    }
}
