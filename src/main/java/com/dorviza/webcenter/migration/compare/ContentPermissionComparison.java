/*
 * Compares two ContentPermission configs and records text content permission entries in one list
 * collection under "PCM_PERMISSIONS". Each entry is classified as equal, local or remote depending
 * on which side has it.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ContentPermissionComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

public class ContentPermissionComparison extends ConfigWithSubListsComparison<ContentPermission> implements ContentPermissionComparator {

    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{"PCM_PERMISSIONS"});

    /**
     * This collection receives every entry recorded by compareTextContentPermissions.
     */
    private final DifferenceCollection textContentPermissionDifferences = createListCollection("PCM_PERMISSIONS", (Collection<String>) null);


    public ContentPermissionComparison(ContentPermission source, ContentPermission target) {
        super(source, target);
    }

    @Override
    public void compareTextContentPermissions(final Optional<String> source, final Optional<String> target) {
        if(source.isPresent()) {
            if(target.isPresent()) {
                this.textContentPermissionDifferences.addEqual(source.get());
            } else {
                this.textContentPermissionDifferences.addLocal(source.get());
            }
        } else {
            if(target.isPresent()) {
                this.textContentPermissionDifferences.addRemote(target.get());
            }
        }
    }

}
