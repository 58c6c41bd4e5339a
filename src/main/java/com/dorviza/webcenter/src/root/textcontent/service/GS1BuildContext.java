/*
 * Holds the state shared across one GS1 detail build. The state is the user, the language map, the
 * include-empty flag, one list of GS1 details per element kind, one instance sequence per kind,
 * and two availability flags. The constructor starts every list empty and both flags false.
 * Getters hand out the live lists, so build steps append to them directly. Setters replace a list
 * or value outright, with no checks.
 */
package com.dorviza.webcenter.src.root.textcontent.service;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.GraphicElementGS1Detail;
import com.dorviza.webcenter.textcontent.TableContentGS1Detail;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;

import java.util.ArrayList;
import java.util.List;

/***
 * This context class holds the data collected while building the GS1 details.
 * This class is mutable.
 */
public class GS1BuildContext {

    /**
     * Set by the constructor and replaceable later; no null check is made.
     */
    private String userID;

    /**
     * The map reference passed in is stored as is, so changes to it are visible both here and to
     * the caller.
     */
    private MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap;

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean includeEmptyElement;
    /**
     * All the various lists of GS1 details
     */
    private List<DynElemRefAttribute> allTextContentGS1List;
    /**
     * Table GS1 details; like the other lists, it starts empty and is filled through its getter.
     */
    private List<TableContentGS1Detail> allTableGS1List;
    /**
     * Graphic GS1 details; starts empty.
     */
    private List<GraphicElementGS1Detail> allGraphicGS1List;
    /**
     * Barcode GS1 details; starts empty.
     */
    private List<BarcodeElementGS1Detail> allBarcodeGS1List;

    /***
     * Sequence of text instances
     */
    private List<Pair<String, DynElemRefAttribute>> allTextInstanceSequence;

    /**
     * Table instances as (String, DynElemRefAttribute) pairs, kept in insertion order.
     */
    private List<Pair<String, DynElemRefAttribute>> allTableInstanceSequence;

    /**
     * Image instances as pairs, kept in insertion order.
     */
    private List<Pair<String, DynElemRefAttribute>> allImageInstanceSequence;

    /**
     * Symbol instances as pairs, kept in insertion order.
     */
    private List<Pair<String, DynElemRefAttribute>> allSymbolInstanceSequence;

    /**
     * Barcode instances as pairs, kept in insertion order.
     */
    private List<Pair<String, DynElemRefAttribute>> allBarCodeInstanceSequence;

    /**
     * False until a build step calls setReferencedContentAvailable.
     */
    private boolean isReferencedContentAvailable;

    /**
     * False until a build step calls setContentMappingResolvedValuesAvailable.
     */
    private boolean isContentMappingResolvedValuesAvailable;

    /**
     * Creates a separate ArrayList for each list, so two contexts never share a collection.
     */
    public GS1BuildContext(
            final String userID,
            final MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap,
            final boolean includeEmptyElement
    ) {
        this.userID = userID;
        this.languageMap = languageMap;
        this.includeEmptyElement = includeEmptyElement;
        this.allTextContentGS1List = new ArrayList<>();
        this.allTableGS1List = new ArrayList<>();
        this.allGraphicGS1List = new ArrayList<>();
        this.allBarcodeGS1List = new ArrayList<>();
        this.allTextInstanceSequence = new ArrayList<>();
        this.allTableInstanceSequence = new ArrayList<>();
        this.allImageInstanceSequence = new ArrayList<>();
        this.allSymbolInstanceSequence = new ArrayList<>();
        this.allBarCodeInstanceSequence = new ArrayList<>();
        this.isReferencedContentAvailable = false;
        this.isContentMappingResolvedValuesAvailable = false;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public MultiKeyedDualHashBidiMap<String, TextContentLanguage> getLanguageMap() {
        return languageMap;
    }

    public void setLanguageMap(MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap) {
        this.languageMap = languageMap;
    }

    public boolean isIncludeEmptyElement() {
        return includeEmptyElement;
    }

    public void setIncludeEmptyElement(boolean includeEmptyElement) {
        this.includeEmptyElement = includeEmptyElement;
    }

    /**
     * Returns the live list, not a copy; additions made by callers go straight into the context.
     */
    public List<DynElemRefAttribute> getAllTextContentGS1List() {
        return allTextContentGS1List;
    }

    /**
     * Replaces the list reference, so lists already handed out no longer belong to the context.
     * Passing null makes the getter return null instead of an empty list.
     */
    public void setAllTextContentGS1List(List<DynElemRefAttribute> allTextContentGS1List) {
        this.allTextContentGS1List = allTextContentGS1List;
    }

    public List<TableContentGS1Detail> getAllTableGS1List() {
        return allTableGS1List;
    }

    /**
     * Replaces the reference without copying it and accepts null.
     */
    public void setAllTableGS1List(List<TableContentGS1Detail> allTableGS1List) {
        this.allTableGS1List = allTableGS1List;
    }

    public List<GraphicElementGS1Detail> getAllGraphicGS1List() {
        return allGraphicGS1List;
    }

    /**
     * Replaces the reference without copying it and accepts null.
     */
    public void setAllGraphicGS1List(List<GraphicElementGS1Detail> allGraphicGS1List) {
        this.allGraphicGS1List = allGraphicGS1List;
    }

    public List<BarcodeElementGS1Detail> getAllBarcodeGS1List() {
        return allBarcodeGS1List;
    }

    /**
     * Replaces the reference without copying it and accepts null.
     */
    public void setAllBarcodeGS1List(List<BarcodeElementGS1Detail> allBarcodeGS1List) {
        this.allBarcodeGS1List = allBarcodeGS1List;
    }

    public boolean isReferencedContentAvailable() {
        return isReferencedContentAvailable;
    }

    public void setReferencedContentAvailable(boolean referencedContentAvailable) {
        isReferencedContentAvailable = referencedContentAvailable;
    }

    public boolean isContentMappingResolvedValuesAvailable() {
        return isContentMappingResolvedValuesAvailable;
    }

    public void setContentMappingResolvedValuesAvailable(boolean contentMappingResolvedValuesAvailable) {
        isContentMappingResolvedValuesAvailable = contentMappingResolvedValuesAvailable;
    }

    /**
     * Returns the live sequence; appending to it changes the context's order directly.
     */
    public List<Pair<String, DynElemRefAttribute>> getAllTextInstanceSequence() {
        return allTextInstanceSequence;
    }

    /**
     * Replaces the sequence reference without copying it; a null argument is stored as is.
     */
    public void setAllTextInstanceSequence(List<Pair<String, DynElemRefAttribute>> allTextInstanceSequence) {
        this.allTextInstanceSequence = allTextInstanceSequence;
    }

    public List<Pair<String, DynElemRefAttribute>> getAllTableInstanceSequence() {
        return allTableInstanceSequence;
    }

    public void setAllTableInstanceSequence(List<Pair<String, DynElemRefAttribute>> allTableInstanceSequence) {
        this.allTableInstanceSequence = allTableInstanceSequence;
    }

    public List<Pair<String, DynElemRefAttribute>> getAllImageInstanceSequence() {
        return allImageInstanceSequence;
    }

    public void setAllImageInstanceSequence(List<Pair<String, DynElemRefAttribute>> allImageInstanceSequence) {
        this.allImageInstanceSequence = allImageInstanceSequence;
    }

    public List<Pair<String, DynElemRefAttribute>> getAllSymbolInstanceSequence() {
        return allSymbolInstanceSequence;
    }

    public void setAllSymbolInstanceSequence(List<Pair<String, DynElemRefAttribute>> allSymbolInstanceSequence) {
        this.allSymbolInstanceSequence = allSymbolInstanceSequence;
    }

    public List<Pair<String, DynElemRefAttribute>> getAllBarCodeInstanceSequence() {
        return allBarCodeInstanceSequence;
    }

    public void setAllBarCodeInstanceSequence(List<Pair<String, DynElemRefAttribute>> allBarCodeInstanceSequence) {
        this.allBarCodeInstanceSequence = allBarCodeInstanceSequence;
    }

}
