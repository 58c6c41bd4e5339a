/*
 * Converts list definitions between XML, JSON and the in-memory model. The XML has a columns root
 * with one column element per column and an optional query-definition inside it holding a script,
 * optional entity references and an optional query. fromXML reads these elements through XMLUtils
 * lookups and toXML writes them through XmlWriter, using the same tag constants. Empty input
 * yields an empty definition, while malformed content fails with WebCenterRemoteException,
 * InvalidParameterException or an enum lookup error. JSON goes through the shared Gson instance
 * with no extra checks.
 */
package com.dorviza.webcenter.list.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.list.definition.ColumnDefinition;
import com.dorviza.webcenter.list.definition.ListDefinition;
import com.dorviza.webcenter.list.definition.QueryDefinition;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.XmlWriter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Utilities to convert {@link ListDefinition} instances into Xml and Json.
 */
public class ListDefinitions {
    /**
     * Tag names shared by reader and writer; changing one changes both the XML accepted and the
     * XML produced.
     */
    private static final String COLUMNS = "columns";
    private static final String COLUMN = "column";
    private static final String INPUTCOL = "inputcol";
    private static final String LISTCOL = "listcol";
    private static final String UNIQUECOL = "unique_id";
    private static final String QUERY_DEFINITION = "query-definition";
    private static final String SCRIPT = "script";
    private static final String REFERENCES = "references";
    private static final String ENTITY = "entity";
    private static final String ID = "id";
    private static final String KEY = "key";
    private static final String TYPE = "type";
    private static final String QUERY = "query";

    private ListDefinitions() {
    }

    /**
     * Creates a {@link ListDefinition} from XML data.
     * <p>
     * <br/>
     * NOTE: Always returns an instance - does not check for presence of columns.
     *
     * @param xml the XML data that contains the list definition
     * @return the parsed list definition
     * @throws WebCenterRemoteException when the data cannot be parsed into a list definition
     */
    public static ListDefinition fromXML(byte[] xml) {
        // The bytes are always decoded as UTF-8, whatever encoding the XML itself declares.
        return fromXML(new String(xml, StandardCharsets.UTF_8));
    }

    /**
     * Creates a {@link ListDefinition} from XML data.
     *
     * <br/>
     * NOTE: Always returns an instance - does not check for presence of columns.
     *
     * @param xml the XML data that contains the list definition
     * @return the parsed list definition
     * @throws WebCenterRemoteException when the data cannot be parsed into a list definition
     */
    public static ListDefinition fromXML(String xml) {
        var definition = new ListDefinition();
        // When StringUtils.checkForValue rejects the input, an empty definition is returned
        // without parsing.
        if (!StringUtils.checkForValue(xml))
            return definition;
        var parser = new XMLDomParser();
        try {
            Document xmlDocument = parser.getDocument(xml, false, false);
            // Only the first columns element is read; without one, the definition is still
            // returned with no columns set.
            XMLUtils.children(xmlDocument, COLUMNS).findFirst().ifPresent((columnsXml) -> {
                List<ColumnDefinition> columns = XMLUtils.children(columnsXml, COLUMN)
                        .map(ListDefinitions::parseColumn).collect(Collectors.toList());
                definition.setColumns(columns);
                // query-definition is searched for inside columns, which is where toXML writes it.
                XMLUtils.children(columnsXml, QUERY_DEFINITION).findFirst().ifPresent((queryDefinitionXml) -> {
                    var queryDefinition = parseQueryDefinition(queryDefinitionXml);
                    definition.setQueryDefinition(queryDefinition);
                });
            });
            return definition;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // All three parser failures map to one illegal-argument error with a fixed message.
            // Errors raised while reading columns or the query definition are not caught here and
            // reach the caller unchanged.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Cannot parse list xml...");
        }
    }

    private static ColumnDefinition parseColumn(Element columnXml) {
        // listcol is required; without it the whole parse fails with an invalid-column-name error
        // that carries an empty parameter.
        String columnName = XMLUtils.textElement(columnXml, LISTCOL)
                .orElseThrow(() -> new InvalidParameterException(ListErrorTags.INVALID_LIST_COLUMN_NAME.parameterize("")));
        // inputcol falls back to listcol, so a column holding only listcol AMOUNT gets AMOUNT as
        // both name and column name.
        String name = XMLUtils.textElement(columnXml, INPUTCOL).orElse(columnName);
        // Only the exact text "1" marks a column unique; "true" or a missing element give false.
        boolean unique = XMLUtils.textElement(columnXml, UNIQUECOL).map(s -> "1".equals(s)).orElse(false);
        return new ColumnDefinition(name, columnName, unique);
    }

    public static ListDefinition fromJSON(String definition) {
        // Unlike fromXML, this does no validation, and Gson returns null for empty input.
        return GSONProvider.gson.fromJson(definition, ListDefinition.class);
    }

    public static String toJSON(ListDefinition definition) {
        return GSONProvider.gson.toJson(definition);
    }

    public static String toXML(ListDefinition definition) {
        // Collects the output of the XmlWriter overload below into a fresh builder and returns the
        // columns element as text.
        var b = new StringBuilder();
        XmlWriter writer = new XmlWriter(b);
        toXML(definition, writer);
        return b.toString();
    }

    private static QueryDefinition parseQueryDefinition(Element definitionXML) {
        QueryDefinition definition = new QueryDefinition();
        // script is mandatory, while references and query are optional.
        String script = XMLUtils.textElement(definitionXML, SCRIPT)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                "QueryDefinition declares no script"));
        definition.setScript(script);

        // Only the first references element is read; each entity inside it becomes a reference, in
        // document order.
        XMLUtils.children(definitionXML, REFERENCES).findFirst().ifPresent((refXml) -> {
            XMLUtils.children(refXml, ENTITY).forEach((entityXml) -> {
                EntityReference ref = parseReference(entityXml);
                definition.addReference(ref);
            });
        });

        XMLUtils.textElement(definitionXML, QUERY).ifPresent(definition::setQuery);

        return definition;
    }

    private static EntityReference parseReference(Element referenceXML) {
        String key = XMLUtils.textElement(referenceXML, KEY)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "Reference without key"));
        String id = XMLUtils.textElement(referenceXML, ID)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "Reference without id"));
        String type = XMLUtils.textElement(referenceXML, TYPE)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "Reference without type"));
        // type must equal an EntityType constant name exactly, otherwise valueOf throws
        // IllegalArgumentException, which nothing here converts.
        return new EntityReference(key, EntityType.valueOf(type), id);
    }

    public static void toXML(ListDefinition definition, XmlWriter writer) {
        writer.startTag(COLUMNS);
        for (var colDef : definition.getColumns()) {
            writer.startTag(COLUMN);
            // Writes inputcol before listcol; the reader finds elements by name, so it does not
            // depend on this order.
            writer.text(INPUTCOL, colDef.getName());
            writer.text(LISTCOL, colDef.getColumnName());
            if (colDef.isUnique()) {
                // unique_id is written only for unique columns, and a missing element parses back
                // as not unique.
                writer.text(UNIQUECOL, true);
            }
            writer.endTag(COLUMN);
        }

        // The query definition goes inside columns, before the closing tag, matching where fromXML
        // looks for it.
        definition.getQueryDefinition().ifPresent((qd) -> toXML(qd, writer));

        writer.endTag(COLUMNS);
    }

    private static void toXML(QueryDefinition qd, XmlWriter writer) {
        writer.startTag(QUERY_DEFINITION);
        writer.text(SCRIPT, qd.getScript());

        // No empty references wrapper is written; fromXML treats a missing wrapper as no
        // references.
        if (!qd.getReferences().isEmpty()) {
            writer.startTag(REFERENCES);
            for (var ref : qd.getReferences()) {
                toXML(ref, writer);
            }
            writer.endTag(REFERENCES);
        }

        qd.getQuery().ifPresent((q) -> writer.text(QUERY, q));

        writer.endTag(QUERY_DEFINITION);
    }

    private static void toXML(EntityReference reference, XmlWriter writer) {
        writer.startTag(ENTITY);
        writer.text(ID, reference.getId());
        writer.text(KEY, reference.getKey());
        // Writes the enum's toString, which parseReference reads back with valueOf, so the two
        // must match for a round trip.
        writer.text(TYPE, reference.getType().toString());
        writer.endTag(ENTITY);
    }

}
