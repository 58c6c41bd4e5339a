/*
 * Collects a workspace's assets, attributes and InDesign language entries and renders them in two
 * forms: a JSON object through asJSONObject, and an XML file named filemapping.xml through JAXB.
 * Callers fill the three lists by adding or setting entries and then call either output method.
 * Each nested type supplies its own JSON form, while the XML form comes from the field
 * annotations. The lists start empty, and both outputs read whatever they hold at call time.
 */
package com.dorviza.webcenter.src.root.indesign.workspace;

import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@XmlRootElement(name = "FileMapping")
@XmlAccessorType(XmlAccessType.FIELD)
public class FileMapping {

    public static enum WorkspaceDocType {
        GRAPHIC_LINK, GRAPHIC, FONT, ARTWORK, OTHER, SCRIPT, BARCODE
    }

    /**
     * Each list is marshalled as a run of repeated elements directly under FileMapping, with no
     * wrapper element; an empty list writes nothing.
     */
    @XmlElement(name = "Attribute")
    private List<FileMappingAttribute> attributes = new ArrayList<>();

    @XmlElement(name = "IndesignLanguage")
    private List<FileMappingIndesignLanguage> indesignLanguages = new ArrayList<>();

    @XmlElement(name = "Asset")
    private List<FileMappingAsset> assets = new ArrayList<>();

    /**
     * JAXB needs a no-argument constructor; this one is not public, so outside this package only
     * subclasses can create instances.
     */
    protected FileMapping() {
    }

    /**
     * The given list is stored as is, so later changes by the caller show up here; a fixed-size or
     * unmodifiable list would make addAsset and addAssets throw.
     */
    public void setAssets(List<FileMappingAsset> assets) {
        this.assets = assets;
    }

    public void addAsset(FileMappingAsset asset) {
        this.assets.add(asset);
    }

    public void addAssets(List<FileMappingAsset> assets) {
        this.assets.addAll(assets);
    }

    public void setAttributes(List<FileMappingAttribute> attributes) {
        this.attributes = attributes;
    }

    public void addAttribute(FileMappingAttribute attribute) {
        this.attributes.add(attribute);
    }

    public void setIndesignLanguages(List<FileMappingIndesignLanguage> indesignLanguages) {
        this.indesignLanguages = indesignLanguages;
    }

    public void addIndesignLanguage(FileMappingIndesignLanguage indesignLanguage) {
        this.indesignLanguages.add(indesignLanguage);
    }

    /**
     * The arrays keep insertion order; assets lose their project and order fields here, because
     * the nested asJSONObject writes only the name, type, path and document ids.
     */
    public JSONObject asJSONObject() {
        var object = new JSONObject();
        var assetsJSON = new JSONArray();
        for (FileMappingAsset asset : assets) {
            assetsJSON.put(asset.asJSONObject());
        }
        var attributesJSON = new JSONArray();
        for (FileMappingAttribute attribute : attributes) {
            attributesJSON.put(attribute.asJSONObject());
        }
        var indesignLanguagesJSON = new JSONArray();
        for (FileMappingIndesignLanguage indesignLanguage : indesignLanguages) {
            indesignLanguagesJSON.put(indesignLanguage.asJSONObject());
        }
        object.put("assets", assetsJSON);
        object.put("attributes", attributesJSON);
        object.put("indesignLanguages", indesignLanguagesJSON);
        return object;
    }

    public InDesignWorkspaceByteDoc asInDesignWorkspaceByteDoc() {
        var output = new ByteArrayOutputStream();
        try {
            // A new JAXBContext is built on every call; formatted output adds line breaks and
            // indentation to the XML.
            var jaxbContext = JAXBContext.newInstance(FileMapping.class);
            var jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            jaxbMarshaller.marshal(this, output);
        } catch (JAXBException e) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
        // Example: an asset built with only type, name and path gives an Asset element with Name,
        // Type and FilePath children; null fields such as DocId are not written.
        return new InDesignWorkspaceByteDoc("filemapping.xml", output.toByteArray());
    }

    @XmlRootElement(name = "Asset")
    public static class FileMappingAsset {
        @XmlElement(name = "Name")
        private String name;

        @XmlElement(name = "Type")
        private WorkspaceDocType type;

        @XmlElement(name = "FilePath")
        private String filePath;

        @XmlElement(name = "DocVerId")
        private String docVersionId;

        @XmlElement(name = "DocId")
        private String docId;

        @XmlElement(name = "ProjectId")
        private String projectId;

        @XmlElement(name = "ProjectName")
        private String projectName;

        @XmlElement(name = "OrderId")
        private Integer orderId;

        protected FileMappingAsset() {
        }

        /**
         * Leaves orderId null, so getOrderId returns null and no OrderId element is written.
         */
        public FileMappingAsset(WorkspaceDocType type, String name, String filePath, String docVersionId, String docId,
                String projectId, String projectName) {
            this.type = type;
            this.name = name;
            this.filePath = filePath;
            this.docVersionId = docVersionId;
            this.docId = docId;
            this.projectId = projectId;
            this.projectName = projectName;
        }

        /**
         * Leaves the document and project fields null; the int orderId is boxed into the Integer
         * field.
         */
        public FileMappingAsset(WorkspaceDocType type, String name, String filePath, int orderId) {
            this.type = type;
            this.name = name;
            this.filePath = filePath;
            this.orderId = orderId;
        }

        public Integer getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        private JSONObject asJSONObject() {
            var json = new JSONObject();
            json.put("name", this.name);
            // type must be set, or name() throws a NullPointerException; org.json removes a key
            // whose value is null, so an asset without a docId simply lacks that key.
            json.put("type", this.type.name());
            json.put("filePath", this.filePath);
            json.put("docVersionId", this.docVersionId);
            json.put("docId", this.docId);
            return json;
        }
    }

    @XmlRootElement(name = "Attribute")
    public static class FileMappingAttribute {
        @XmlElement(name = "Name")
        private String name;

        @XmlElement(name = "Value")
        private String value;

        protected FileMappingAttribute() {
        }

        public FileMappingAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        private JSONObject asJSONObject() {
            var json = new JSONObject();
            // The attribute name becomes the JSON key, so name "lang" with value "en" gives
            // {"lang":"en"}; a null name makes org.json throw.
            json.put(this.name, this.value);
            return json;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "IndesignLanguage")
    public static class FileMappingIndesignLanguage {
        @XmlElement(name = "Name")
        private String name;

        @XmlElement(name = "Value")
        private String value;

        protected FileMappingIndesignLanguage() {
        }

        public FileMappingIndesignLanguage(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Same shape as the attribute form: one single-key object per entry, and a null value
         * produces an empty object.
         */
        private JSONObject asJSONObject() {
            var json = new JSONObject();
            json.put(this.name, this.value);
            return json;
        }
    }
}
