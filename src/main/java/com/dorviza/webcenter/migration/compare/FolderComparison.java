/*
 * Compares two folders, recording name, description, document count and LAN config differences
 * under the keys in fields. Thumbnails are compared by hash: getThumbnailHash follows the folder's
 * outgoing file-pointer link in the entity graph. A thumbnail difference is recorded with
 * placeholder text rather than the binary content. Project ID differences are ignored, and
 * handling of sub-lists is inherited from ConfigWithSubListsComparison.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.FolderComparator;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Folder;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class FolderComparison extends ConfigWithSubListsComparison<Folder> implements FolderComparator {
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
            "NAME",
            "DESCRIPTION",
            "THUMBNAIL",
            "TOTAL_DOCS",
            "LAN_CONFIG"
    });

    public FolderComparison(Folder source, Folder target) {
        super(source, target);
    }

    @Override
    public String getThumbnailHash(Folder source) {
        return outgoing(source, source, EntityTypes.filePointer)
                .findFirst()
                .map(FilePointer::getFileHash)
                .orElse(null);
    }

    @Override
    public void handleNameDifference(Folder obj1, Folder obj2) {
        addDifference("NAME", obj1.getName(), obj2.getName());
    }

    @Override
    public void handleDescriptionDifference(Folder obj1, Folder obj2) {
        addDifference("DESCRIPTION", obj1.getDescription(), obj2.getDescription());
    }

    /**
     * Project ID differences are deliberately dropped, so two folders that differ only in project
     * are reported as equal here.
     */
    @Override
    public void handleProjIDDifference(Folder obj1, Folder obj2) {
        // nop as we ignore these differences
    }

    @Override
    public void handleThumbnailDifference(Folder obj1, Folder obj2) {
        // Thumbnail bytes are not copied into the collection; both sides carry the same
        // placeholder text.
        addDifference("THUMBNAIL", "BINARY_DATA", "BINARY_DATA");
    }

    @Override
    public void handleTotalDocsDifference(Folder obj1, Folder obj2) {
        addDifference("TOTAL_DOCS", obj1.getTotalDocs(), obj2.getTotalDocs());
    }

    @Override
    public void handleLANConfigDifference(Folder obj1, Folder obj2) {
        addDifference("LAN_CONFIG", obj1.getLanConfig(), obj2.getLanConfig());
    }
}
