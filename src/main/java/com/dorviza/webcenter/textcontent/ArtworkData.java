package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * The content data of an artwork document version, as ReferencedContentMgrTM.getArtworkData hands it
 * to compareReferencedContentToArtwork. Its callers read no member of it.
 */
public class ArtworkData implements Serializable {

    private static final long serialVersionUID = 4212977263531158457L;

}
