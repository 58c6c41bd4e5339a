/*
 * Models the icxml document as a JAXB tree rooted at the indc element: meta, a locale mapping from
 * language codes to numbers, and the copy and graphic elements. A copy element refers to its
 * locale by an int, of the kind the mapping assigns, rather than by language code. Every list is
 * created on the first call to its getter, and callers fill it through the returned list. Nested
 * static classes mirror the element nesting, and each class has an empty type name, so the classes
 * are anonymous types of their enclosing elements.
 */
package com.dorviza.webcenter.textcontent.indc;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The InDesign content file (icxml) of a document version: its meta data, the numbers of its
 * locales, and its copy and graphic elements. The text content of a copy element is already
 * icxml markup; the generators marshal it without escaping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "meta", "localemapping", "artworkContentCopyElements" })
@XmlRootElement(name = "indc")
public class Indc {

	// Written as child elements in the order meta, localemapping, artworkContentCopyElements, and
	// a null field is left out when marshalled.
	protected Meta meta;
	protected Localemapping localemapping;
	protected ArtworkContentCopyElements artworkContentCopyElements;

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta value) {
		this.meta = value;
	}

	public Localemapping getLocalemapping() {
		return localemapping;
	}

	public void setLocalemapping(Localemapping value) {
		this.localemapping = value;
	}

	public ArtworkContentCopyElements getArtworkContentCopyElements() {
		return artworkContentCopyElements;
	}

	public void setArtworkContentCopyElements(ArtworkContentCopyElements value) {
		this.artworkContentCopyElements = value;
	}

	/** The document version and the file name. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Meta {
		@XmlAttribute
		protected String docverid;
		@XmlAttribute
		protected String name;

		public String getDocverid() {
			return docverid;
		}

		public void setDocverid(String value) {
			this.docverid = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}
	}

	/** The locale number of each language code. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "locale" })
	public static class Localemapping {
		// Each entry becomes one locale child element in list order, and the list keeps duplicates
		// exactly as they were added.
		protected List<Locale> locale;

		public List<Locale> getLocale() {
			if (locale == null) {
				locale = new ArrayList<>();
			}
			return locale;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Locale {
			@XmlAttribute
			protected String langcode;
			/**
			 * This is a primitive int, so an entry whose number was never set still marshals with
			 * number="0" rather than leaving the attribute out.
			 */
			@XmlAttribute
			protected int number;

			public String getLangcode() {
				return langcode;
			}

			public void setLangcode(String value) {
				this.langcode = value;
			}

			public int getNumber() {
				return number;
			}

			public void setNumber(int value) {
				this.number = value;
			}
		}
	}

	/** The copy and graphic elements of the document. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "artworkContentCopyElement", "artworkContentGraphicElement" })
	public static class ArtworkContentCopyElements {
		// All copy elements are written before all graphic elements, as propOrder fixes, whatever
		// order the two lists were filled in.
		protected List<ArtworkContentCopyElement> artworkContentCopyElement;
		protected List<ArtworkContentGraphicElement> artworkContentGraphicElement;

		public List<ArtworkContentCopyElement> getArtworkContentCopyElement() {
			if (artworkContentCopyElement == null) {
				artworkContentCopyElement = new ArrayList<>();
			}
			return artworkContentCopyElement;
		}

		// Graphic elements have no fields, so each entry marshals as an empty element, and only
		// their count shows in the output.
		public List<ArtworkContentGraphicElement> getArtworkContentGraphicElement() {
			if (artworkContentGraphicElement == null) {
				artworkContentGraphicElement = new ArrayList<>();
			}
			return artworkContentGraphicElement;
		}

		/** A copy element: its type, instance, locale, tag and icxml text. */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "textContent" })
		public static class ArtworkContentCopyElement {
			// textContent is the only child element, and the other four fields are XML attributes
			// of the copy element.
			protected TextContent textContent;
			@XmlAttribute
			protected String elementType;
			// instanceSequence and locale are primitive ints, so unset values marshal as 0; locale
			// holds a locale number like those Localemapping assigns to language codes.
			@XmlAttribute
			protected int instanceSequence;
			@XmlAttribute
			protected int locale;
			@XmlAttribute
			protected String tag;

			public TextContent getTextContent() {
				return textContent;
			}

			public void setTextContent(TextContent value) {
				this.textContent = value;
			}

			public String getElementType() {
				return elementType;
			}

			public void setElementType(String value) {
				this.elementType = value;
			}

			public int getInstanceSequence() {
				return instanceSequence;
			}

			public void setInstanceSequence(int value) {
				this.instanceSequence = value;
			}

			public int getLocale() {
				return locale;
			}

			public void setLocale(int value) {
				this.locale = value;
			}

			public String getTag() {
				return tag;
			}

			public void setTag(String value) {
				this.tag = value;
			}

			/** The icxml markup of the text. */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "indTextContent" })
			public static class TextContent {
				// Written as one indTextContent child element inside textContent, and a null
				// string leaves that child out.
				protected String indTextContent;

				public String getIndTextContent() {
					return indTextContent;
				}

				public void setIndTextContent(String value) {
					this.indTextContent = value;
				}
			}
		}

		/** A graphic element of the document. */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class ArtworkContentGraphicElement {
		}
	}
}
