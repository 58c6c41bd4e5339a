package com.dorviza.webcenter.packshot;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;

/**
 * An output item rendered as a Collada (.zae) file.
 */
public class PackshotItemCollada extends PackshotItem {
    private static final long serialVersionUID = 1L;

    @Override
    public void format(PackshotFormatter formatter) throws FileDoesNotExistException {
        formatter.format(this);
    }
}
