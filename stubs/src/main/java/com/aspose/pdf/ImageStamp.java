package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the commercial PDF library's image stamp (see Document): the image bytes and their size in points. */
public class ImageStamp extends Stamp {

    private final byte[] image;
    private double width;
    private double height;

    public ImageStamp(InputStream imageStream) throws IOException {
        this.image = imageStream.readAllBytes();
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
