package com.dorviza.webcenter.document;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.Optional;

/**
 * The name a document gets from autonaming, with the autonaming settings that gave it, if any.
 */
public class DocumentAutonamingReturnValue {
    private final String currentName;
    private final DocumentAutonamingSettings autonamingSettings;

    public DocumentAutonamingReturnValue(Pair<String, DocumentAutonamingSettings> resolvedName) {
        this.currentName = resolvedName.getLeft();
        this.autonamingSettings = resolvedName.getRight();
    }

    public String getCurrentName() {
        return currentName;
    }

    public Optional<DocumentAutonamingSettings> getAutonamingSettings() {
        return Optional.ofNullable(autonamingSettings);
    }
}
