package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Map;

/**
 * Refers to graphic elements which are linked to symbols from a library.
 *
 */
public class GraphicElementGS1Detail extends DynElemRefAttribute implements Serializable {
    private static final long serialVersionUID = 8057288550083027463L;
    
    private String symbolName;
    private String graphicLocation;
    private String sourceName;
    
    public GraphicElementGS1Detail() { }
    
    /**
     * The element type is always "DESIGN_GRAPHIC" and docName becomes sourceName. The locale stays
     * "" and the language code is not set. A null occurrences map clears the default map.
     */
    public GraphicElementGS1Detail(BigInteger instanceSequence, Map<String, String> expectedNumberOfOccurrences, String docVersionId, String documentId, String docName) {
        this.setElementType("DESIGN_GRAPHIC");
        this.setInstanceSequence(instanceSequence);
        this.setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
        this.setDocVersionID(docVersionId);
        this.setDocID(documentId);
        this.setSourceName(docName);
    }

    /**
     * As above, for the given locale.
     */
    public GraphicElementGS1Detail(BigInteger instanceSequence, String localeId, Map<String, String> expectedNumberOfOccurrences, String docVersionId, String documentId, String docName) {
        this(instanceSequence, expectedNumberOfOccurrences, docVersionId, documentId, docName);
        this.setLocaleId(localeId);
    }
    
    /**
     * The name of the symbol linked to the graphic element
     * @return The name of the symbol, as it appears in the library where it resides
     */
    public String getSymbolName() {
        return this.symbolName;
    }

    /**
     * Sets the symbol name
     * @param symbolName The name of the symbol, as it appears in the library where it resides
     */
    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    /**
     * The full path to the document containing the graphic element
     * @return The full path to the document containing the graphic element
     */
    public String getGraphicLocation() {
        return this.graphicLocation;
    }

    /**
     * Sets the graphic location
     * @param graphicLocation The full path to the document containing the graphic element
     */
    public void setGraphicLocation(String graphicLocation) {
        this.graphicLocation = graphicLocation;
    }
    
    /**
     * The locale is left out, so all locales of one instance share a key. For example, instance 3
     * gives "DESIGN_GRAPHIC_I3".
     */
    @Override
    public String key(){
        return this.elementType + this.identifier();
    }

    /**
     * The document name, excluding path information
     * @return The document name, excluding path information
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * Sets the document name
     * @param sourceName The document name, excluding path information
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
