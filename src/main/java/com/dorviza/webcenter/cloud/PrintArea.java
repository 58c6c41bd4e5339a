package com.dorviza.webcenter.cloud;

import java.math.BigDecimal;

/**
 * Plain mutable holder with no validation; every field may be null, including the wrapper-typed
 * flag, orientation and offsets.
 */
public class PrintArea {

    /**
     * The printable part on the package.
     */
    private String printablePart;

    /**
     * Whether the printablePart is on the back side or front side (true: back, false: front).
     */
    private Boolean isBack;

    /**
     * The ID of the artwork.
     */
    private String artwork;

    /**
     * The ID of the finishing profile.
     */
    private String finishingProfile;

    /**
     * The 'box' in the artwork.
     */
    private String artworkBox;

    /**
     * The 'anchor' in the artwork.
     */
    private String artworkAnchor;

    /**
     * The 'anchor' in the CAD.
     */
    private String cadAnchor;

    /**
     * Value indicating the rotation of the artwork on the CAD.
     */
    private Integer cadOrientation;

    /**
     * Offset X of the artwork anchor relative to the CAD anchor.
     */
    private BigDecimal cadOffsetX;

    /**
     * Offset Y of the artwork anchor relative to the CAD anchor.
     */
    private BigDecimal cadOffsetY;

    /**
     * @return the printablePart
     */
    public String getPrintablePart() {
        return printablePart;
    }

    /**
     * @param printablePart the printablePart to set
     */
    public void setPrintablePart(String printablePart) {
        this.printablePart = printablePart;
    }

    /**
     * @return the artwork
     */
    public String getArtwork() {
        return artwork;
    }

    /**
     * @param artwork the artwork to set
     */
    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    /**
     * @return the finishingProfile
     */
    public String getFinishingProfile() {
        return finishingProfile;
    }

    /**
     * @param finishingProfile the finishingProfile to set
     */
    public void setFinishingProfile(String finishingProfile) {
        this.finishingProfile = finishingProfile;
    }

    /**
     * @return the artworkBox
     */
    public String getArtworkBox() {
        return artworkBox;
    }

    /**
     * @param artworkBox the artworkBox to set
     */
    public void setArtworkBox(String artworkBox) {
        this.artworkBox = artworkBox;
    }

    /**
     * @return the artworkAnchor
     */
    public String getArtworkAnchor() {
        return artworkAnchor;
    }

    /**
     * @param artworkAnchor the artworkAnchor to set
     */
    public void setArtworkAnchor(String artworkAnchor) {
        this.artworkAnchor = artworkAnchor;
    }

    /**
     * @return the cadAnchor
     */
    public String getCadAnchor() {
        return cadAnchor;
    }

    /**
     * @param cadAnchor the cadAnchor to set
     */
    public void setCadAnchor(String cadAnchor) {
        this.cadAnchor = cadAnchor;
    }

    /**
     * @return the isBack
     */
    public Boolean getIsBack() {
        // Null is possible and is neither back nor front; callers that unbox must handle it.
        return isBack;
    }

    /**
     * @param isBack the isBack to set
     */
    public void setIsBack(Boolean isBack) {
        // Accepts null, which leaves the side unspecified.
        this.isBack = isBack;
    }

    /**
     * @return the cadOrientation
     */
    public Integer getCadOrientation() {
        return cadOrientation;
    }

    /**
     * @param cadOrientation the cadOrientation to set
     */
    public void setCadOrientation(Integer cadOrientation) {
        // No range or allowed set of rotation values is enforced here.
        this.cadOrientation = cadOrientation;
    }

    /**
     * @return the cadOffsetX
     */
    public BigDecimal getCadOffsetX() {
        return cadOffsetX;
    }

    /**
     * @param cadOffsetX the cadOffsetX to set
     */
    public void setCadOffsetX(BigDecimal cadOffsetX) {
        // Stored as given; no scale, unit or rounding is applied.
        this.cadOffsetX = cadOffsetX;
    }

    /**
     * @return the cadOffsetY
     */
    public BigDecimal getCadOffsetY() {
        return cadOffsetY;
    }

    /**
     * @param cadOffsetY the cadOffsetY to set
     */
    public void setCadOffsetY(BigDecimal cadOffsetY) {
        // Stored as given; no scale, unit or rounding is applied.
        this.cadOffsetY = cadOffsetY;
    }

}
