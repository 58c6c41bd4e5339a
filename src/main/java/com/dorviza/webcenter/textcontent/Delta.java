package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The difference of one referenced content document between a source and a target document version.
 */
public class Delta implements Serializable {

    private static final long serialVersionUID = 7829520843170398734L;

    /**
     * Direction is from source to target, as in DeltaTextElement.Type.
     */
    public enum DeltaType {
        ADDED, REMOVED, CHANGED, UNCHANGED;
    }

    /**
     * The kind of referenced content document.
     */
    public enum DataType {
        TEXT, TABLE, IMAGE, SYMBOL, BARCODE;
    }

    private String docVersionId;
    private String docRefId;
    private DeltaType type;
    private DataType dataType;
    private List<DeltaAttribute> deltaAttributes = new ArrayList<>();
    private List<DeltaAttribute> deltaRefProps = new ArrayList<>();

    public Delta(String docVersionId, String docRefId, DeltaType type, DataType dataType) {
        this.docVersionId = docVersionId;
        this.docRefId = docRefId;
        this.type = type;
        this.dataType = dataType;
    }

    public String getDocVersionId() {
        return docVersionId;
    }

    public String getDocRefId() {
        return docRefId;
    }

    public DeltaType getType() {
        return type;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * The compared attributes of the content document; the live list.
     */
    public List<DeltaAttribute> getDeltaAttributes() {
        return deltaAttributes;
    }

    /**
     * The compared properties of the document reference; the live list.
     */
    public List<DeltaAttribute> getDeltaRefProps() {
        return deltaRefProps;
    }

}
