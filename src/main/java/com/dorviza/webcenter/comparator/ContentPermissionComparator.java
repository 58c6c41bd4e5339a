package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.textcontent.TextContentPermission;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Compares the text content permissions of two content permission configurations. Each permission
 * is written as its text (permission, role, language), so two permissions pair only when all
 * three are equal.
 */
public interface ContentPermissionComparator extends ConfigurationComparator<ContentPermission> {

    @Override
    default void compare(ContentPermission obj1, ContentPermission obj2) {
        CollectionUtils.compareCollections(permissionTexts(obj1), permissionTexts(obj2), Function.identity(),
                this::compareTextContentPermissions);
    }

    private static List<String> permissionTexts(ContentPermission permission) {
        return permission.getTCP() == null ? Collections.emptyList()
                : permission.getTCP().stream().map(TextContentPermission::toString).collect(Collectors.toList());
    }

    void compareTextContentPermissions(Optional<String> obj1, Optional<String> obj2);
}
