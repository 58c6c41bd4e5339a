/*
 * Holds where one artwork sits on an assembly, and PackshotAssembly.getPackshotOfPrintArea reads
 * it back by printable part and side. Each placement field is a boxed type or String that stays
 * null until set, and its getter wraps it in an Optional, so an unset value can be told apart from
 * false or zero.
 */
package com.dorviza.webcenter.packshot;

import java.io.Serializable;
import java.util.Optional;

/**
 * A graphic document version placed on a printable part of the structural design; each placement
 * value is empty until the document reference sets it.
 */
public class PackshotArtwork implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The only field returned as stored rather than in an Optional, so getDocVersionId gives null
     * until it is set.
     */
    private String docVersionId;
    private String finishingProfile;
    private String printablePart;
    /**
     * PackshotAssembly.getPackshotOfPrintArea needs both this and printablePart to be set, so an
     * artwork with no side never matches that lookup.
     */
    private Boolean back;
    private String alignment;
    private String artworkAnchor;
    private Float offsetX;
    private Float offsetY;
    private Integer orientation;
    private String artworkBox;

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    /** The finishing profile document version. */
    public Optional<String> getFinishingProfile() {
        return Optional.ofNullable(finishingProfile);
    }

    /**
     * String setters accept null, which makes the matching getter empty again.
     */
    public void setFinishingProfile(String finishingProfile) {
        this.finishingProfile = finishingProfile;
    }

    public Optional<String> getPrintablePart() {
        return Optional.ofNullable(printablePart);
    }

    public void setPrintablePart(String printablePart) {
        this.printablePart = printablePart;
    }

    /** Whether the artwork is on the back side of its part. */
    public Optional<Boolean> getBack() {
        return Optional.ofNullable(back);
    }

    /**
     * Takes a primitive, so once a side is set it cannot be cleared back to empty.
     */
    public void setBack(boolean back) {
        this.back = back;
    }

    public Optional<String> getAlignment() {
        return Optional.ofNullable(alignment);
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public Optional<String> getArtworkAnchor() {
        return Optional.ofNullable(artworkAnchor);
    }

    public void setArtworkAnchor(String artworkAnchor) {
        this.artworkAnchor = artworkAnchor;
    }

    public Optional<Float> getOffsetX() {
        return Optional.ofNullable(offsetX);
    }

    /**
     * No range checks here: any float, including negative values, is stored as given, and it
     * cannot be cleared once set.
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public Optional<Float> getOffsetY() {
        return Optional.ofNullable(offsetY);
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public Optional<Integer> getOrientation() {
        return Optional.ofNullable(orientation);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Optional<String> getArtworkBox() {
        return Optional.ofNullable(artworkBox);
    }

    public void setArtworkBox(String artworkBox) {
        this.artworkBox = artworkBox;
    }
}
