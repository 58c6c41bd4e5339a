/*
 * Serializable value holder for a VDP resource URL, a font filename, an upload info object and a
 * flag for whether the current user may edit the dataset. The font filename and upload info are
 * returned as Optionals, and equality and hashing cover all four fields.
 */
package com.dorviza.webcenter.vdp;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

public class VDPInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    private String resources;
    private String fonts;
    private boolean currentUserCanEditDataset;
    private VDPUploadInfo uploadInfo;

    /**
     * Returns an empty Optional until a font filename is set, and again after it is set to null.
     */
    public Optional<String> getFontFilename() {
        return Optional.ofNullable(fonts);
    }

    public String getResourceURL() {
        return resources;
    }

    /**
     * The parameter name differs from the field, but the value lands in the resources field that
     * getResourceURL returns.
     */
    public void setResourceURL(String images) {
        this.resources = images;
    }

    public void setFontFilename(String fonts) {
        this.fonts = fonts;
    }

	/**
	 * @return the currentUserCanEditDataset
	 */
	public boolean isCurrentUserCanEditDataset() {
		return currentUserCanEditDataset;
	}

	/**
	 * @param currentUserCanEditDataset the currentUserCanEditDataset to set
	 */
	public void setCurrentUserCanEditDataset(boolean currentUserCanEditDataset) {
		this.currentUserCanEditDataset = currentUserCanEditDataset;
	}

    public Optional<VDPUploadInfo> getUploadInfo() {
        return Optional.ofNullable(uploadInfo);
    }

    public void setUploadInfo(VDPUploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fonts, resources, currentUserCanEditDataset, uploadInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance never equals a plain VDPInfo, even
        // with identical fields, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        VDPInfo other = (VDPInfo) obj;
        return Objects.equals(fonts, other.fonts) && Objects.equals(resources, other.resources) && Objects.equals(currentUserCanEditDataset, other.currentUserCanEditDataset) && Objects.equals(uploadInfo, other.uploadInfo);
    }


}
