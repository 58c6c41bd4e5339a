/*
 * Turns a parsed field-settings document into lookup tables for ROMDFieldInformationCache. read
 * walks every field element under the root and records three things: the attribute values for each
 * setting name, the field ids in first-seen order, and each field's display configuration. read
 * must run before the getters, which otherwise return null. The getters return the handler's own
 * collections.
 */
package com.dorviza.webcenter.search12.romd;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.src.util.XMLDomParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parse the ROMD configuration
 */
public class ROMDSettingsXMLHandler {

    /**
     * Name of the ROMD search Elements
     */
    public static final String ROMD_ELEMENTS_TAG = "searchromdconfig";

    /**
     * Name of a ROMD field element
     */
    public static final String FIELD_ELEMENT = "field";

    /**
     * Name of the id attribute
     */
    public static final String ID_ATTRIBUTE = "id";

    /**
     * Maps each setting name to a map from field id to attribute value. read creates an inner map
     * for every setting name, so the outer lookup never misses.
     */
    private Map<ROMDSettingNames, Map<String, String>> romdFieldInformation = null;

    private List<String> romdFieldIds = null;
    private Set<String> romdFieldIdsFound = null;

    private Map<String, ValueData> romdFieldDisplayConfiguration = null;

    /**
     * Builds the field information from the document.
     *
     * @param doc
     *            the ROMD XML document to read
     */
    public void read(Document doc) {
        XMLDomParser parseutil = new XMLDomParser();

        // initialize the field information data structures
        this.romdFieldInformation = new HashMap<>();

        for (ROMDSettingNames name : ROMDSettingNames.values()) {
            romdFieldInformation.put(name, new HashMap<String, String>());
        }

        romdFieldIds = new ArrayList<>();
        romdFieldIdsFound = new HashSet<>();
        romdFieldDisplayConfiguration = new HashMap<>();
        // end initialize

        Element root = doc.getDocumentElement();
        final List<Node> fields = parseutil.getNodesByName(root, FIELD_ELEMENT);

        for (Node fieldnode : fields) {
            Element field = (Element) fieldnode;
            String fieldId = field.getAttribute(ID_ATTRIBUTE);

            // A repeated field id keeps its first position in the order. Its attributes merge into
            // the earlier ones, with later values replacing earlier ones, and its display
            // configuration replaces the earlier one.
            if (!romdFieldIdsFound.contains(fieldId)) {

                romdFieldIdsFound.add(fieldId);
                romdFieldIds.add(fieldId);
            }

            // read what is present for one field
            for (ROMDSettingNames name : ROMDSettingNames.values()) {
                // hasAttribute keeps absent settings absent. DOM getAttribute would return an
                // empty string for them, and getInfo's null checks depend on absence.
                if (field.hasAttribute(name.getXmlAttributeName())) {
                    String infoValue = field.getAttribute(name.getXmlAttributeName());
                    romdFieldInformation.get(name).put(fieldId, infoValue);
                }
            }

            List<Node> displayconfignodes = parseutil.getNodesByName(fieldnode, "displayconfig");
            // Every field gets a ValueData, empty when there is no displayconfig child. Only the
            // first displayconfig child is read.
            ValueData data = new ValueData();
            if (displayconfignodes.size() > 0) {
                Element displayconfignode = (Element) displayconfignodes.get(0);
                ValueDataUtils.fromXML(data, displayconfignode);
            }
            romdFieldDisplayConfiguration.put(fieldId, data);
        }
    }

    /**
     * @return the actual data
     */
    public Map<ROMDSettingNames, Map<String, String>> getRomdFieldInfo() {
        return romdFieldInformation;
    }

    public List<String> getFieldIdsInOrder() {
        return romdFieldIds;
    }

    public Map<String, ValueData> getRomdFieldsDisplayConfiguration() {
        return romdFieldDisplayConfiguration;
    }
}
