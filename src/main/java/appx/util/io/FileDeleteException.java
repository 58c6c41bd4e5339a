package appx.util.io;

import java.io.IOException;

/**
 * Thrown when a file or directory could not be deleted.
 */
public class FileDeleteException extends IOException {

    private static final long serialVersionUID = 1L;

    public FileDeleteException(String message) {
	super(message);
    }
}
