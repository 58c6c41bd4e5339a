package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AttrValuesContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * <p>
 * ImportDocument is a container class that will be used to hold document information during the copy/import process. It
 * will hold the information about the document and the files
 * </p>
 *
 */
public class ImportDocument extends ImportObject {

    private static final long serialVersionUID = 7876472295622776158L;

    private String _folder;
    /**
     * Null until setDocumentSettings supplies a file spec.
     */
    private String _filespec = null;
    private String _thumbnailFilespec;
    private DocVersion _docVersion;
    private Document _document;
    private String _category;
    private HashMap<String, String> _documentAttributes;
    /**
     * The attribute values with the document references among them, as the document reference
     * step of the import restores them.
     */
    private ImportAttributeValueWrapper _attributeValues;
    private List<Characteristic> _characteristics = new ArrayList<Characteristic>();
    private ProjectDocBOM _docBOMSettings;
    private String _approvalSetupXML;
    /** This is typically the internal ID of the document on the old system. It's not required to be available. */
    private String _sourceDocumentID;

    /**
     * ImportDocument constructor
     */

    public ImportDocument() {
        // Document, version, attribute map and BOM start as empty objects; folder, category,
        // approval setup, thumbnail and source ID start as null.
        _folder = null;
        _docVersion = new DocVersion();
        _document = new Document();
        _documentAttributes = new HashMap<String, String>();
        _docBOMSettings = new ProjectDocBOM();
        _approvalSetupXML = null;
        _sourceDocumentID = null;
    }

    /**
     * Sets the information about the document and the files
     * @param folder the folder
     * @param docVersion holds information about the DocVersion, eg. its format.
     * @param document object hold thinformation about the imported document
     * @param category the document category
     * @param documentAttributes a hash map with the attributes assigned to the document
     * @param bomSetting document BOM settings
     * @param approvalSetup XML describing the approval setup
     * @param fileSpec file specification
     * @param thumbnailFilespec file specification to the thumbnail of that document
     * @param sourceDocumentID This will typically be the document's internal ID on the old system. May be null.
     */
    public void setDocumentSettings(String folder,
                                    DocVersion docVersion,
                                    Document document,
                                    String category,
                                    HashMap<String, String> documentAttributes,
                                    ProjectDocBOM bomSetting,
                                    String approvalSetup,
                                    String fileSpec,
                                    String thumbnailFilespec,
                                    String sourceDocumentID) {

        // Every field is overwritten, including with null, so values set earlier do not survive.
        _folder = folder;
        _docVersion = docVersion;
        _document = document;
        _category = category;
        _documentAttributes = documentAttributes;
        _filespec = fileSpec;
        _thumbnailFilespec = thumbnailFilespec;
        _docBOMSettings = bomSetting;
        _approvalSetupXML = approvalSetup;
        _sourceDocumentID = sourceDocumentID;
    }

    /**
     * Gets the document destination folder
     *
     * @return the document destination folder
     */
    public String getFolder() {
        return _folder;
    }

    /**
     * Gets a Doc version object
     *
     * @return a DocVersion object
     */
    public DocVersion getDocVersion() {
        return _docVersion;
    }

    /**
     * Gets the document object
     *
     * @return the document
     */
    public Document getDocument() {
        return _document;
    }

    /**
     * Returns the attribute values, document references included, when the import carries them
     *
     * @return the attribute values
     */
    public Optional<ImportAttributeValueWrapper> getAttributes() {
        return Optional.ofNullable(_attributeValues);
    }

    public List<Characteristic> getCharacteristics() {
        return _characteristics;
    }

    /**
     * Returns the BOM settings for the document
     *
     * @return a ProjectDocBOM object
     */
    public ProjectDocBOM getBOMSettings() {
        return _docBOMSettings;
    }

    /**
     * Gets the approval setup XML
     *
     * @return a string representation of the approval setup XML
     */
    public String getApprovalSetupXML() {
        return _approvalSetupXML;
    }

    /**
     * Returns the original document's ID found in the migration package.
     *
     * @return The original internal document ID.
     */
    public String getDocumentIDOnSourceSystem() {
        return this._sourceDocumentID;
    }

    /**
     * Returns the file specification with the path to the file
     *
     * @return a string with the real file path
     */
    public String getFileSpec() {
        return _filespec;
    }

    /**
     * Returns a thumbnail file spec, if available.
     *
     * @return the thumbnail file spec, or an empty Optional if not set
     */
    public Optional<String> getThumbnailFileSpec() {
        // return thumbnail file spec, if set
        return Optional.ofNullable(_thumbnailFilespec);
    }

    /**
     * This method converts the attributes strings to an internal ID based attributes
     *
     * @return an AttrValuesContainer object, containing the attribute values
     */
    public AttrValuesContainer getAttributesContainer(Hashtable<String, Category> catHash,
                                                      Hashtable<String, Attribute> attrHashByName,
                                                      Hashtable<String, Attribute> attrHashByID,
                                                      Vector<String> docRefAttributes) {
        Category category;
        Attribute attribute;
        AttrValuesContainer attContainer = new AttrValuesContainer();

        // Set the category ID

        if (_category != null) {
            // catHash is keyed by the category string as stored. An unknown category leaves
            // categoryId unset.
            category = catHash.get(_category);
            if (category != null) {
                attContainer.putProperty("categoryId", category.getObjectID());
            }
        }

        // Set the attribute values
        if (_documentAttributes != null) {
            // HashMap iteration order is unspecified, so values reach the container in no fixed
            // order.
            Iterator<String> keys = _documentAttributes.keySet().iterator();
            while (keys.hasNext()) {
                String attName = keys.next();
                String attVal = _documentAttributes.get(attName);
                // Find the attribute object in the attribute hash map
                attribute = attrHashByName.get(attName);
                // Names missing from attrHashByName are skipped without any report.
                if (attribute != null && !(attribute.isDocReferenceType())) {
                    BaseAttrValue baseAttrValue = new BaseAttrValue();
                    // The attribute ID is resolved through attrHashByID, so both maps must
                    // describe the same attributes.
                    baseAttrValue.setAttributeID(attribute.getObjectID(), attrHashByID);
                    baseAttrValue.setStringValue(attVal);
                    // Values are keyed by attribute object ID; a later value for the same ID
                    // replaces an earlier one.
                    attContainer.setAttrValue(attribute.getObjectID(), baseAttrValue);
                } else if (attribute != null && attribute.isDocReferenceType()) {
                    // Document-reference attributes get no value here. Their names are added to
                    // the caller's docRefAttributes instead.
                    docRefAttributes.add(attribute.getName());
                }
            }
        }
        return attContainer;
    }
}
