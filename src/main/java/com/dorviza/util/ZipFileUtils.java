package com.dorviza.util;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory into a temporary file and hands the zip out as a stream. The zip stays until
 * delete is called. Closing only closes the streams handed out so far.
 */
public class ZipFileUtils implements AutoCloseable {

    private final TempFileUtils tempFiles;
    private final Charset entryNameCharset;
    private final List<InputStream> openStreams = new ArrayList<>();
    private File zipFile;

    /**
     * @param encoding the charset of the entry names
     */
    public ZipFileUtils(TempFileUtils tempFiles, String encoding) {
        this.tempFiles = tempFiles;
        this.entryNameCharset = Charset.forName(encoding);
    }

    /**
     * Zip files go to the system's temporary directory and entry names are UTF-8.
     */
    public ZipFileUtils(AppContext ctx) {
        this(new TempFileUtils(System.getProperty("java.io.tmpdir"), System.getProperty("java.io.tmpdir")), StandardCharsets.UTF_8.name());
    }

    /**
     * Zips all files under the directory, subdirectories included, with names relative to it.
     */
    public void zipDir(String dirName) throws IOException {
        Path dir = Path.of(dirName);
        try (Stream<Path> files = Files.walk(dir)) {
            zip(dir, files.filter(Files::isRegularFile).sorted().toList());
        }
    }

    /**
     * Zips the files directly in the directory; its subdirectories are left out.
     */
    public void zipWithoutSubDir(File dir) throws IOException {
        try (Stream<Path> files = Files.list(dir.toPath())) {
            zip(dir.toPath(), files.filter(Files::isRegularFile).sorted().toList());
        }
    }

    private void zip(Path dir, List<Path> files) throws IOException {
        File target = tempFiles.createTempFile("zip", ".zip", true);
        try (OutputStream out = Files.newOutputStream(target.toPath());
                ZipOutputStream zip = new ZipOutputStream(out, entryNameCharset)) {
            for (Path file : files) {
                String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
                try (InputStream in = Files.newInputStream(file)) {
                    ArchiveUtils.addEntry(name, in, zip);
                }
            }
        }
        zipFile = target;
    }

    /**
     * A new stream on the zip last written.
     */
    public InputStream getInputStream() throws FileNotFoundException {
        if (zipFile == null) {
            throw new FileNotFoundException("nothing zipped yet");
        }
        InputStream in = new FileInputStream(zipFile);
        openStreams.add(in);
        return in;
    }

    /**
     * Deletes the zip files written, after closing the streams handed out when closeStreams is
     * set.
     */
    public void delete(boolean closeStreams) {
        if (closeStreams) {
            close();
        }
        tempFiles.deleteAllTempFiles();
        zipFile = null;
    }

    @Override
    public void close() {
        for (InputStream in : openStreams) {
            try {
                in.close();
            } catch (IOException e) {
                // a file stream that fails to close has nothing left to release
            }
        }
        openStreams.clear();
    }
}
