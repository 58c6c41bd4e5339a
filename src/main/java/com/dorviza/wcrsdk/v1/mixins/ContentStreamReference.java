package com.dorviza.wcrsdk.v1.mixins;

import java.util.Optional;

/**
 * Names a content stream of a document version: its content ID and optional node name.
 */
public interface ContentStreamReference {

    String contentID();

    Optional<String> nodeName();
}
