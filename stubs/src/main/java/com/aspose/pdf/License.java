package com.aspose.pdf;

import java.io.InputStream;

/**
 * Stand-in for the commercial PDF library's licence: this build has no licensed library, so every
 * licence is refused.
 */
public class License {

    public void setLicense(InputStream licenseStream) throws Exception {
        throw new IllegalStateException("The PDF library stand-in accepts no licence");
    }
}
