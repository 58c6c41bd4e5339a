package com.dorviza.webcenter.packshot;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;

/**
 * Writes a packshot job out; the job and each of its items call back the method of their kind.
 */
public interface PackshotFormatter {

    void format(PackshotJob job) throws FileDoesNotExistException;

    void format(PackshotItemCollada collada) throws FileDoesNotExistException;

    void format(PackshotItemImage image) throws FileDoesNotExistException;
}
