/*
 * Adds the image output settings to the common item fields. format passes this object to the
 * formatter's image overload. Each field is a boxed type or String that stays null until set,
 * behind an Optional getter.
 */
package com.dorviza.webcenter.packshot;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;

import java.util.Optional;

/**
 * An output item rendered as an image; each image setting is empty until the item sets it.
 * Image quality is a percentage.
 */
public class PackshotItemImage extends PackshotItem {
    private static final long serialVersionUID = 1L;

    private String fileFormat;
    private Integer width;
    private Integer height;
    private Float resolution;
    private String resolutionUnit;
    private Boolean transparent;
    private Float imageQuality;

    /**
     * Because the argument's static type is PackshotItemImage, Java picks
     * format(PackshotItemImage) at compile time, so a formatter needs no instanceof checks for
     * this item kind.
     */
    @Override
    public void format(PackshotFormatter formatter) throws FileDoesNotExistException {
        formatter.format(this);
    }

    public Optional<String> getFileFormat() {
        return Optional.ofNullable(fileFormat);
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public Optional<Integer> getWidth() {
        return Optional.ofNullable(width);
    }

    /**
     * No check on the value: zero or negative sizes are stored as given, and a primitive setter
     * cannot clear it back to empty.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public Optional<Integer> getHeight() {
        return Optional.ofNullable(height);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Optional<Float> getResolution() {
        return Optional.ofNullable(resolution);
    }

    public void setResolution(float resolution) {
        this.resolution = resolution;
    }

    public Optional<String> getResolutionUnit() {
        return Optional.ofNullable(resolutionUnit);
    }

    /**
     * Accepts null, which makes getResolutionUnit empty again, like setFileFormat.
     */
    public void setResolutionUnit(String resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public Optional<Boolean> getTransparent() {
        return Optional.ofNullable(transparent);
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public Optional<Float> getImageQuality() {
        return Optional.ofNullable(imageQuality);
    }

    /**
     * No check keeps the value in a percentage range; it is stored as given.
     */
    public void setImageQuality(float imageQuality) {
        this.imageQuality = imageQuality;
    }
}
