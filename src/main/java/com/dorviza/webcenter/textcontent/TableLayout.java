/*
 * Binds an XML layout element to a list of per-language layout views, creating the list on first
 * use and copying it on clone. With access type NONE, JAXB reads and writes only the annotated
 * list, each entry as a layoutview element.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlRootElement(name = "layout")
public class TableLayout implements Serializable, Cloneable {

    private static final long serialVersionUID = -8011970432371459150L;

	@XmlElement(name = "layoutview")
	protected List<TableLanguageLayoutView> layoutViews;

    public List<TableLanguageLayoutView> getLayoutViews() {
        // Creating the list on first access lets addLayoutView and removeLayoutView work even
        // after setLayoutViews(null).
        if (layoutViews == null) {
            layoutViews = new ArrayList<TableLanguageLayoutView>();
        }
        return layoutViews;
    }
    
    public void setLayoutViews(List<TableLanguageLayoutView> layoutViews) {
    	this.layoutViews = layoutViews; 
    }

    public void addLayoutView(TableLanguageLayoutView layoutView) {
        getLayoutViews().add(layoutView);
    }
    
    public void removeLayoutView(TableLanguageLayoutView layoutView) {
        getLayoutViews().remove(layoutView);
    }

    /**
     * The copy has its own list of layout views; the entries themselves are shared.
     */
    @Override
    public TableLayout clone() {
        try {
            TableLayout clone = (TableLayout) super.clone();
            if (layoutViews != null) {
                clone.layoutViews = new ArrayList<>(layoutViews);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; the wrapping lets clone avoid
            // declaring a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
