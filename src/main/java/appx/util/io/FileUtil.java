package appx.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copy, recursive delete, name splitting and a check for files still being written.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Tells whether file is still being written: its size or modification time changes within
     * waitMillis.
     */
    public static boolean isSerializing(File file, long waitMillis) throws InterruptedException {
	long length = file.length();
	long modified = file.lastModified();
	Thread.sleep(waitMillis);
	return length != file.length() || modified != file.lastModified();
    }

    /**
     * Deletes a file, or a directory with all its content.
     */
    public static void delete(File file) throws FileDeleteException {
	File[] children = file.listFiles();
	if (children != null) {
	    for (File child : children)
		delete(child);
	}
	if (!file.delete() && file.exists())
	    throw new FileDeleteException("could not delete " + file.getAbsolutePath());
    }

    /**
     * Copies source to target through a buffer of bufferSize bytes. An existing target is
     * replaced only when overwrite is set.
     */
    public static void copyFile(File source, File target, int bufferSize, boolean overwrite)
	    throws IOException {
	if (target.exists() && !overwrite)
	    throw new IOException("target file exists: " + target.getAbsolutePath());
	byte[] buffer = new byte[bufferSize];
	try (InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(target)) {
	    int n;
	    while ((n = in.read(buffer)) != -1)
		out.write(buffer, 0, n);
	}
    }

    /**
     * Splits a file name at its last dot into base name and extension, e.g. "a.tar.gz" gives
     * {"a.tar", ".gz"} with withDot, {"a.tar", "gz"} without. A name without a dot gives an empty
     * extension.
     */
    public static String[] getNameBaseAndExtension(String name, boolean withDot) {
	int dot = name.lastIndexOf('.');
	if (dot < 0)
	    return new String[] { name, "" };
	return new String[] { name.substring(0, dot), name.substring(withDot ? dot : dot + 1) };
    }
}
