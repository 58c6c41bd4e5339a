package com.dorviza.webcenter.packshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A structural design with the artworks printed on its parts, and metadata for the renderer (such
 * as "angleOffset").
 */
public class PackshotAssembly implements Serializable {
    private static final long serialVersionUID = 1L;

    private PackshotStructure structure;
    private Map<String, String> metadata = new HashMap<>();
    private final List<PackshotArtwork> artworks = new ArrayList<>();

    public PackshotStructure getStructure() {
        return structure;
    }

    public void setStructure(PackshotStructure structure) {
        this.structure = structure;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public List<PackshotArtwork> getArtworks() {
        return artworks;
    }

    public void addArtwork(PackshotArtwork artwork) {
        artworks.add(artwork);
    }

    /**
     * The artwork printed on the given side of the given printable part, or null.
     */
    public PackshotArtwork getPackshotOfPrintArea(String printablePart, boolean back) {
        for (PackshotArtwork artwork : artworks) {
            if (artwork.getPrintablePart().filter(printablePart::equals).isPresent()
                    && artwork.getBack().filter(isBack -> isBack == back).isPresent()) {
                return artwork;
            }
        }
        return null;
    }
}
