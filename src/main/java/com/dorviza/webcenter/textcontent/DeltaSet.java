package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The result of comparing the referenced content of two document versions: the deltas of each
 * document reference attribute, keyed by the attribute's name.
 */
public class DeltaSet implements Serializable {

    private static final long serialVersionUID = -6315052389413905624L;

    private Map<String, List<Delta>> docRefDeltas = new LinkedHashMap<>();

    /**
     * The names of the document reference attributes, in the order they were added.
     */
    public Set<String> getDocRefNames() {
        return docRefDeltas.keySet();
    }

    /**
     * The deltas of each document reference attribute; the live map.
     */
    public Map<String, List<Delta>> getDocRefDeltas() {
        return docRefDeltas;
    }

}
