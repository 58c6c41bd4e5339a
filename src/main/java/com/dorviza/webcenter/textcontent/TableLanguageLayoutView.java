/*
 * Holds one language's layout for a table, bound to XML with language and type attributes and a
 * layout markup string, and keeps a set of the data-id values of hidden cells taken from that
 * markup. The set is rebuilt each time the config is assigned, through setLayoutConfig or by JAXB
 * via afterUnmarshal, and isElementHidden answers lookups against it. A cell counts as hidden when
 * its td has class HiddenCol or its parent row has class HiddenRow.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlRootElement(name = "layoutview")
public class TableLanguageLayoutView implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 3685127304859802699L;

	@XmlAttribute(name = "language")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String language;
	
	@XmlAttribute(name = "type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String type;
	
	@XmlElement(name = "")
	private String layoutConfig;

    /**
     * Derived cache, not bound to XML; it has to be rebuilt whenever layoutConfig changes, or
     * lookups see stale results.
     */
    private Set<String> hiddenElementIDs = new HashSet<>();

	public String getLanguage() {
		return this.language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLayoutConfig() {
		return this.layoutConfig;
	}

	public void setLayoutConfig(String layoutConfig) {
		this.layoutConfig = layoutConfig;
        setHiddenElements();
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

    public boolean isElementHidden(String elementID) {
	    return hiddenElementIDs.contains(elementID);
    }

    /**
     * JAXB writes the annotated field directly instead of calling setLayoutConfig, so this
     * callback rebuilds the hidden set after unmarshalling.
     */
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        setHiddenElements();
    }

    private void setHiddenElements() {
        // A fresh set, so IDs from an earlier config don't survive a change.
        this.hiddenElementIDs = new HashSet<>();
        // A view made for a language alone (TableContent.addLanguageInfo) has no config: no cell
        // is hidden.
        if (this.layoutConfig == null) {
            return;
        }
        // Turns escaped markup such as &lt;td&gt; into real tags before Jsoup parses it.
        String xmlString = StringEscapeUtils.unescapeXml(this.layoutConfig);
        Document layoutDocument = Jsoup.parse(xmlString);
        Elements elements = layoutDocument.getElementsByTag("td");
        for (Element element : elements) {
            if (element.hasClass("HiddenCol")) {
                this.hiddenElementIDs.add(element.attr("data-id"));
            } else if (element.parent().hasClass("HiddenRow")) {
                this.hiddenElementIDs.add(element.attr("data-id"));
            }
        }
    }

    @Override
    public TableLanguageLayoutView clone() throws CloneNotSupportedException {
        TableLanguageLayoutView tableLanguageLayoutView = (TableLanguageLayoutView) super.clone();
        // super.clone copies fields shallowly, so the copy gets its own set instead of sharing
        // this one.
        tableLanguageLayoutView.hiddenElementIDs = new HashSet<>(this.hiddenElementIDs);
        return tableLanguageLayoutView;
    }
}
