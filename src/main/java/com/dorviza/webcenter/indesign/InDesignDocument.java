package com.dorviza.webcenter.indesign;

import com.amazonaws.util.StringInputStream;
import com.dorviza.util.ColorUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.json.JSONArray;
import org.json.JSONObject;

@XmlRootElement(name = "document")
@XmlAccessorType(XmlAccessType.FIELD)
public class InDesignDocument implements Serializable {

	private static final long serialVersionUID = 6965704530247708570L;

	private static final Logger log = LogMgr.getLogger(InDesignDocument.class);

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "author")
	private String author;

	@XmlElement(name = "creator")
	private String creator;

	@XmlElement(name = "creationDate")
	private long created;

	@XmlElementWrapper(name = "layers")
	@XmlElement(name = "layer")
	private List<InDesignDocumentLayer> layers = new ArrayList<InDesignDocumentLayer>();

	@XmlElementWrapper(name = "pages")
	@XmlElement(name = "page")
	private List<InDesignDocumentPage> pages = new ArrayList<InDesignDocumentPage>();

	@XmlElementWrapper(name = "colors")
	@XmlElement(name = "color")
	private List<InDesignDocumentColor> colors = new ArrayList<InDesignDocumentColor>();

	@XmlElementWrapper(name = "inks")
	@XmlElement(name = "ink")
	private List<InDesignDocumentInk> inks = new ArrayList<InDesignDocumentInk>();

	/**
	 * Derived state, not read or written as XML: it starts empty and is replaced only by
	 * calculateSeparations, so it must be recomputed after the inks or colors change.
	 */
	@XmlTransient
	private List<InDesignDocumentSeparation> separations = new ArrayList<InDesignDocumentSeparation>();

	/**
	 * Kept as raw text; when marshalled, JAXB escapes it as the character content of the structure
	 * element rather than nesting it as XML.
	 */
	@XmlElement(name = "structure")
	private String structureXml;

	@XmlElementWrapper(name = "placeholders")
	@XmlElement(name = "placeholder")
	private List<InDesignPlaceholder> placeholders = new ArrayList<InDesignPlaceholder>();

	/**
	 * Each Locale is written with its name and value as attributes of a locale element.
	 */
	@XmlElementWrapper(name = "locales")
	@XmlElement(name = "locale")
	private List<Locale> locales = new ArrayList<>();

	/** The barcode elements of the structure, as a JSON array (one object per element). */
	@XmlElement(name = "barcodeProps")
	private String barcodeProps;

	public List<InDesignDocumentSeparation> getSeparations() {
		return separations;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<InDesignDocumentLayer> getLayers() {
		return layers;
	}

	public void setLayers(List<InDesignDocumentLayer> layers) {
		this.layers = layers;
	}

	/**
	 * The argument is a position in the pages list, not the page's own index field, and a position
	 * outside the list throws IndexOutOfBoundsException.
	 */
	public InDesignDocumentPage getPage(int i) {
		return pages.get(i);
	}

	public List<InDesignDocumentPage> getPages() {
		return pages;
	}

	public void setPages(List<InDesignDocumentPage> pages) {
		this.pages = pages;
	}

	public List<InDesignDocumentColor> getColors() {
		return colors;
	}

	public void setColors(List<InDesignDocumentColor> colors) {
		this.colors = colors;
	}

	public List<InDesignDocumentInk> getInks() {
		return inks;
	}

	public void setInks(List<InDesignDocumentInk> inks) {
		this.inks = inks;
	}

	public List<InDesignPlaceholder> getPlaceholders() {
		return placeholders;
	}

	public void setPlaceholders(List<InDesignPlaceholder> placeholders) {
		this.placeholders = placeholders;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public String getStructureXmlString() {
		return structureXml;
	}

	public void setStructureXmlString(String structureXml) {
		this.structureXml = structureXml;
	}

	/** The structure XML as UTF-8 bytes; empty when the document has no structure. */
	public byte[] getStructureByteArray() {
		return structureXml == null ? new byte[0] : structureXml.getBytes(StandardCharsets.UTF_8);
	}

	/** A null list clears the barcode properties. */
	public void setBarcodeProps(List<Map<String, JSONObject>> barcodeElements) {
		// org.json turns each map in the list into one object of the array, so two maps are stored
		// as text of the form [{...},{...}] and an empty list is stored as [].
		this.barcodeProps = barcodeElements == null ? null : new JSONArray(barcodeElements).toString();
	}

	/**
	 * Finds the InDesignDocumentColor whose name is the same as the String
	 * parameter.
	 *
	 * @param name
	 *            - The name of the color in the document.
	 * @return The InDesignDocumentColor whose name is the same as the String
	 *         parameter.
	 */
	public InDesignDocumentColor getColorForName(String name) {

		// The document's own colors are searched first, so a document color named "Process Cyan"
		// wins over the built-in constant of that name.
		for (final InDesignDocumentColor color : colors) {
			if (color.getName().equals(name)) {
				return color;

			}

		}

		// The four process names resolve to shared static constants when the document does not
		// define them. Because every document gets the same instance, a setter called on one of
		// them changes it everywhere.
		if (name.equals("Process Cyan")) {
			return InDesignDocumentColor.PROCESS_CYAN;
		} else if (name.equals("Process Magenta")) {
			return InDesignDocumentColor.PROCESS_MAGENTA;
		} else if (name.equals("Process Yellow")) {
			return InDesignDocumentColor.PROCESS_YELLOW;
		} else if (name.equals("Process Black")) {
			return InDesignDocumentColor.PROCESS_BLACK;
		}
		// Any other name that matches no document color gives null, and calculateSeparations then
		// uses black for that ink.
		return null;
	}

	/**
	 * Finds the InDesignDocumentInk whose name is the same as the String
	 * parameter.
	 *
	 * @param name
	 *            - The name of the ink in the document.
	 * @return The InDesignDocumentInk whose name is the same as the String
	 *         parameter.
	 */
	public InDesignDocumentInk getInkForName(String name) {
		// The first ink in list order with an equal name is returned, so a duplicate name later in
		// the list is never found; no match gives null.
		for (final InDesignDocumentInk ink : inks) {
			if (ink.getName().equals(name)) {
				return ink;
			}

		}
		return null;
	}

	/**
	 * Calulates the representation of the Document Separations based off of the
	 * Document's Colors and Inks. Separations are a list of colors that will
	 * actually be printed. This method determines the approximate rgb values
	 * for those inks.
	 */
	public void calculateSeparations() {

		// Keyed by ink name, so several inks whose aliases end at the same ink yield only one
		// separation for it.
		final Map<String, InDesignDocumentInk> separationInkMap = new HashMap<String, InDesignDocumentInk>();

		for (final InDesignDocumentInk ink : inks) {

			// An ink with no alias name is its own separation.
			if (!StringUtils.checkForValue(ink.getAliasInkName())) {
				separationInkMap.put(ink.getName(), ink);
			} else {

				InDesignDocumentInk targetInk = null;

				InDesignDocumentInk currentInk = ink;
				// Records each alias name already followed. For inks A (alias B), B (alias C) and
				// C (no alias), starting at A it looks up B and records "B", moves to B, looks up
				// C and records "C", then stops with C as the target because C has no alias.
				final List<String> checkedAliases = new ArrayList<String>();
				// follow the alias chain to its last ink, stopping on alias cycles
				while (targetInk == null && !checkedAliases.contains(currentInk.getAliasInkName())) {
					final InDesignDocumentInk nextInk = getInkForName(currentInk.getAliasInkName());
					checkedAliases.add(currentInk.getAliasInkName());

					// The alias names no ink in the list, so the chain ends at the ink that holds
					// that alias, and that ink becomes the separation.
					if (nextInk == null) {
						targetInk = currentInk;
					} else {

						if (!StringUtils.checkForValue(nextInk.getAliasInkName())) {
							targetInk = nextInk;
						} else {
							currentInk = nextInk;
						}
					}

				}

				// The target stays null only when the loop stopped on an alias it had already
				// followed. For A (alias B) and B (alias A) it records "B", then "A", then meets
				// "B" again, so this ink adds no separation.
				if (targetInk != null) {
					separationInkMap.put(targetInk.getName(), targetInk);

				}
			}

		}

		// The list is rebuilt on each call, and its order follows HashMap iteration, not the order
		// of the inks.
		separations = new ArrayList<InDesignDocumentSeparation>();
		for (final InDesignDocumentInk ink : separationInkMap.values()) {
			// Black is used when neither the document colors nor the built-in process colors match
			// the ink name.
			int[] rgb = { 0, 0, 0 };

			// getColorForName also supplies the four built-in process colors, so an ink named
			// "Process Cyan" gets the CMYK 100,0,0,0 conversion even when the document defines no
			// such color.
			final InDesignDocumentColor color = getColorForName(ink.getName());
			if (color != null) {
				rgb = color.toRgbValue();
			}

			boolean isOpaque = false;
			// Only OPAQUE counts as opaque; NORMAL, OPAQUE_IGNORE, TRANSPARENT and a null type all
			// give false.
			if (InDesignDocumentInk.InDesignInkType.OPAQUE == ink.getInkType()) {
				isOpaque = true;
			}

			separations.add(new InDesignDocumentSeparation(ink.getName(), rgb, ink.getFrequency(), ink.getAngle(), ink.isProcessInk(),
					isOpaque));
		}

	}

	/**
	 *
	 * Method for setting placeholders from a content mapping.
	 *
	 * @param mappedContentMap
	 *            - The content mapping, keyed by placeholder name.
	 */

	public void setMappedContent(
			Map<String, InDesignPlaceholder> mappedContentMap) {
		// The document's own list is edited in place, so the placeholder objects it holds are
		// changed rather than replaced.
		List<InDesignPlaceholder> placeHoldersList = this.getPlaceholders();

		// A null map leaves every placeholder unchanged.
		if (mappedContentMap != null) {
			for (InDesignPlaceholder placeholder : placeHoldersList) {
				String placeholderName = placeholder.getName();
				// Only placeholders whose name is a key are updated, and the others keep their
				// values. The mapped document (id, name, version), attribute name and barcode
				// properties are copied; attributeId and boxes stay as they were.
				if (mappedContentMap.containsKey(placeholderName)) {
					InDesignPlaceholder documentDetails = mappedContentMap
							.get(placeholderName);
					placeholder.setDocVersionId(documentDetails
							.getDocVersionId());
					placeholder.setDocumentName(documentDetails
							.getDocumentName());
					placeholder.setAttributeName(documentDetails
							.getAttributeName());
					// Fields without getters are assigned directly, which the enclosing class may
					// do with private fields of its nested class.
					placeholder.docId = documentDetails.docId;
					placeholder.barcodeProps = documentDetails.barcodeProps;
				}

			}
		}

	}

	/**
	 *
	 * @param localeMap
	 *            - The locale mapping.
	 */

	public void setLocales(Map<String, String> localeMap) {
		// A null map keeps the current locales; any other map, even an empty one, replaces the
		// whole list.
		if (localeMap != null) {
			// Each entry becomes one Locale in the map's iteration order, so the entry en=English
			// gives a Locale with name en and value English.
			this.locales = localeMap
					.entrySet()
					.stream()
					.map(entry -> {
						Locale locale = new Locale();
						locale.setName(entry.getKey());
						locale.setValue(entry.getValue());
						return locale;
					}).collect(Collectors.toList());
		}
	}

	public String getXmlString() {
		try {
			// A new context is built on every call, which covers this class and the nested types
			// its fields reach.
			final JAXBContext jaxbContext = JAXBContext.newInstance(InDesignDocument.class);
			final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(jakarta.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true); // pretty print

			final StringWriter output = new StringWriter();
			// Only annotated or field-mapped data is written; separations are marked transient and
			// never appear in the output.
			jaxbMarshaller.marshal(this, output);

			return output.toString();
		} catch (final JAXBException e) {
			log.log(Level.SEVERE, e.getMessage());
			// Callers get null rather than an exception when marshalling fails, and only the
			// message is logged.
			return null;
		}

	}

	public static InDesignDocument fromXml(InputStream is) {
		try {
			// The stream is decoded as UTF-8. Any
			// failure, including malformed XML, is logged and returns null rather than throwing.
			final InDesignDocument document = SecureXmlProcessingFactoryProvider.unmarshallSource(
				InDesignDocument.class, new InputStreamReader(is, StandardCharsets.UTF_8));
			// Separations are not part of the XML, so they are derived from the unmarshalled inks
			// and colors before the document is returned.
			document.calculateSeparations();
			return document;
		} catch (final Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			return null;
		}

	}

	public static InDesignDocument fromXml(String xmlString) {
		try {
			// Wraps the text in a stream and delegates; the stream overload already logs and
			// returns null on a parse failure, and this catch covers an error in building the
			// stream itself.
			return fromXml(new StringInputStream(xmlString));
		} catch (final Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			return null;
		}
	}

	@XmlRootElement(name = "layer")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InDesignDocumentLayer implements Serializable {

		private static final long serialVersionUID = -2272732242897667552L;

		@XmlElement(name = "name")
		private String name;

		@XmlElement(name = "locked")
		private boolean locked;

		@XmlElement(name = "printable")
		private boolean printable;

		@XmlElement(name = "visible")
		private boolean visible;

		public InDesignDocumentLayer() {
		}

		/**
		 * The isPrinteable argument is stored in the printable field, which is written as the
		 * printable element.
		 */
		public InDesignDocumentLayer(String name, boolean locked, boolean isPrinteable, boolean visible) {
			super();
			this.name = name;
			this.locked = locked;
			printable = isPrinteable;
			this.visible = visible;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isLocked() {
			return locked;
		}

		public void setLocked(boolean locked) {
			this.locked = locked;
		}

		public boolean isPrinteable() {
			return printable;
		}

		public void setPrinteable(boolean isPrinteable) {
			printable = isPrinteable;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

	}

	@XmlRootElement(name = "page")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InDesignDocumentPage implements Serializable {

		private static final long serialVersionUID = -8831888385618498750L;

		/**
		 * Written as the page's index element and independent of the page's position in the
		 * document's pages list.
		 */
		@XmlElement(name = "index")
		private int index;

		@XmlElement(name = "width")
		private double mmWidth;

		@XmlElement(name = "height")
		private double mmHeight;

		public InDesignDocumentPage() {
		}

		public InDesignDocumentPage(int index, double mmWidth, double mmHeight) {
			super();
			this.index = index;
			this.mmWidth = mmWidth;
			this.mmHeight = mmHeight;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public double getMmWidth() {
			return mmWidth;
		}

		public void setMmWidth(double mmWidth) {
			this.mmWidth = mmWidth;
		}

		public double getMmHeight() {
			return mmHeight;
		}

		public void setMmHeight(double mmHeight) {
			this.mmHeight = mmHeight;
		}

	}

	@XmlRootElement(name = "ink")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InDesignDocumentInk implements Serializable {

		private static final long serialVersionUID = 8571299278287596217L;

		public static enum InDesignInkType {
			NORMAL,
			OPAQUE,
			OPAQUE_IGNORE,
			TRANSPARENT
		}

		@XmlElement(name = "name")
		private String name;

		@XmlElement(name = "aliasInkName")
		private String aliasInkName;

		@XmlElement(name = "type")
		private InDesignInkType inkType;

		@XmlElement(name = "isPrintInk")
		private boolean isPrintInk;

		@XmlElement(name = "isProcessInk")
		private boolean isProcessInk;

		@XmlElement(name = "trapOrder")
		private int trapOrder;

		@XmlElement(name = "solidity")
		private double solidity;

		@XmlElement(name = "neutralDensity")
		private double neutralDensity;

		@XmlElement(name = "frequency")
		private int frequency;

		@XmlElement(name = "angle")
		private int angle;

		public InDesignDocumentInk() {
		}

		/**
		 * This constructor leaves aliasInkName null and frequency and angle at 0, and those values
		 * are carried into any separation built from the ink.
		 */
		public InDesignDocumentInk(String name, InDesignInkType inkType, boolean isPrintInk, boolean isProcessInk, int trapOrder,
				double solidity, double neutralDensity) {
			super();
			this.name = name;
			this.inkType = inkType;
			this.isPrintInk = isPrintInk;
			this.isProcessInk = isProcessInk;
			this.trapOrder = trapOrder;
			this.solidity = solidity;
			this.neutralDensity = neutralDensity;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAliasInkName() {
			return aliasInkName;
		}

		public void setAliasInkName(String aliasInkName) {
			this.aliasInkName = aliasInkName;
		}

		public InDesignInkType getInkType() {
			return inkType;
		}

		public void setInkType(InDesignInkType inkType) {
			this.inkType = inkType;
		}

		public boolean isPrintInk() {
			return isPrintInk;
		}

		public void setPrintInk(boolean isPrintInk) {
			this.isPrintInk = isPrintInk;
		}

		public boolean isProcessInk() {
			return isProcessInk;
		}

		public void setProcessInk(boolean isProcessInk) {
			this.isProcessInk = isProcessInk;
		}

		public int getTrapOrder() {
			return trapOrder;
		}

		public void setTrapOrder(int trapOrder) {
			this.trapOrder = trapOrder;
		}

		public double getSolidity() {
			return solidity;
		}

		public void setSolidity(double solidity) {
			this.solidity = solidity;
		}

		public double getNeutralDensity() {
			return neutralDensity;
		}

		public void setNeutralDensity(double neutralDensity) {
			this.neutralDensity = neutralDensity;
		}

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getAngle() {
			return angle;
		}

		public void setAngle(int angle) {
			this.angle = angle;
		}

	}

	@XmlRootElement(name = "color")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InDesignDocumentColor implements Serializable {

		private static final long serialVersionUID = -3890108013371620422L;

		public static enum InDesignColorModel {
			MIXEDINKMODEL,
			PROCESS,
			REGISTRATION,
			SPOT
		}

		public static enum InDesignColorSpace {
			CMYK,
					HSB,
					LAB,
					MIXEDINK,
					RGB
		}

		/**
		 * Each value lists the c,m,y,k parts in that order, which is the order toRgbValue reads
		 * them in for a CMYK color.
		 */
		public static final InDesignDocumentColor PROCESS_CYAN = new InDesignDocumentColor("Process Cyan", InDesignColorModel.PROCESS,
				InDesignColorSpace.CMYK, "100,0,0,0");
		public static final InDesignDocumentColor PROCESS_MAGENTA = new InDesignDocumentColor("Process Magenta", InDesignColorModel.PROCESS,
				InDesignColorSpace.CMYK, "0,100,0,0");
		public static final InDesignDocumentColor PROCESS_YELLOW = new InDesignDocumentColor("Process Yellow", InDesignColorModel.PROCESS,
				InDesignColorSpace.CMYK, "0,0,100,0");
		public static final InDesignDocumentColor PROCESS_BLACK = new InDesignDocumentColor("Process Black", InDesignColorModel.PROCESS,
				InDesignColorSpace.CMYK, "0,0,0,100");

		@XmlElement(name = "name")
		private String name;

		@XmlElement(name = "model")
		private InDesignColorModel model;

		@XmlElement(name = "space")
		private InDesignColorSpace space;

		@XmlElement(name = "value")
		private String value;

		public InDesignDocumentColor() {
		}

		public InDesignDocumentColor(String name, InDesignColorModel model, InDesignColorSpace space, String value) {
			super();
			this.name = name;
			this.model = model;
			this.space = space;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public InDesignColorModel getModel() {
			return model;
		}

		public void setModel(InDesignColorModel model) {
			this.model = model;
		}

		public InDesignColorSpace getSpace() {
			return space;
		}

		public void setSpace(InDesignColorSpace space) {
			this.space = space;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * converts the InDesign color into a rgb number. Useful for image
		 * manipulations and html conversion
		 *
		 * @return An RGB value of the InDesign color.
		 */
		public int[] toRgbValue() {
			try {
				// The value is split on commas and each part is parsed as a float. A null value or
				// a non-numeric part throws, and the catch below turns that into black.
				final String[] parts = this.value.split(",");
				final float[] parsed = new float[parts.length];
				for (int i = 0; i < parts.length; i++) {
					parsed[i] = Float.parseFloat(parts[i]);
				}
				// RGB parts are rounded to the nearest int, so "12.6,0,255" gives 13, 0, 255; a
				// fourth part, if present, is ignored.
				if (space == InDesignDocumentColor.InDesignColorSpace.RGB) {
					final int r = Math.round(parsed[0]);
					final int g = Math.round(parsed[1]);
					final int b = Math.round(parsed[2]);
					return new int[] { r, g, b };

				} else if (space == InDesignDocumentColor.InDesignColorSpace.CMYK) {
					// CMYK needs at least four parts, and a shorter value throws
					// ArrayIndexOutOfBoundsException, which is caught and gives black.
					final float c = parsed[0];
					final float m = parsed[1];
					final float y = parsed[2];
					final float k = parsed[3];
					return ColorUtils.CMYKtoRGB(c, m, y, k);
				} else if (space == InDesignDocumentColor.InDesignColorSpace.HSB) {

					final float h = parsed[0];
					final float s = parsed[1];
					final float b = parsed[2];
					return ColorUtils.HSVtoRGB(h, s, b);

				} else if (space == InDesignDocumentColor.InDesignColorSpace.LAB) {

					final float l = parsed[0];
					final float a = parsed[1];
					final float b = parsed[2];
					return ColorUtils.LABtoRGB(l, a, b);

				} else {
					// MIXEDINK and a null space reach this branch; they are logged as a warning
					// and treated as black rather than as an error.
					log.log(Level.WARNING, "Could not convert this color '" + name + "' with color space '" + space + "' to rgb.");
					return new int[] { 0, 0, 0 };
				}

			} catch (final Exception e) {
				// Any parse or conversion failure yields black, so callers always get a
				// three-element array.
				log.log(Level.SEVERE, e.getMessage());
				return new int[] { 0, 0, 0 };
			}
		}

		/**
		 * converts the value into a single packed int.
		 *
		 * @return An RGB value of the InDesign color.
		 */
		public int toRgbValueInt() {
			final int[] rgb = toRgbValue();
			// Packs the three parts as 0xRRGGBB; for example {255, 128, 0} gives 65536*255 +
			// 256*128 + 0 = 16744448, which is 0xFF8000.
			return 65536 * rgb[0] + 256 * rgb[1] + rgb[2];

		}

	}

	@XmlRootElement(name = "color")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InDesignDocumentSeparation implements Serializable {

		private static final long serialVersionUID = -6004587779735152526L;

		/**
		 * These fields have no annotations, so with field access JAXB would map each one to an
		 * element named after the field.
		 */
		private String name;

		private int[] rgb;

		private boolean isOpaque;

		private boolean isProcess;

		private int frequency;

		private int angle;

		public InDesignDocumentSeparation() {

		}

		public InDesignDocumentSeparation(String name, int[] rgb, int frequency, int angle, boolean isProcess, boolean isOpaque) {
			this.name = name;
			this.frequency = frequency;
			this.angle = angle;
			this.isProcess = isProcess;
			this.rgb = rgb;
			this.isOpaque = isOpaque;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int[] getRgb() {
			return rgb;
		}

		public void setRgb(int[] rgb) {
			this.rgb = rgb;
		}

		public boolean isOpaque() {
			return isOpaque;
		}

		public void setOpaque(boolean isOpaque) {
			this.isOpaque = isOpaque;
		}

		/**
		 * The process flag is checked first, then the upper-cased name. "Pantone 185 C" gives
		 * "pantone", while "PANTONE185" gives "designer" because the test needs the space after
		 * the word.
		 */
		public String getType() {
			if (isProcess)
				return "process";
			else if (name.toUpperCase().startsWith("PANTONE ")) {
				return "pantone";
			} else {
				return "designer";
			}
		}

		/**
		 * Uses the same tests in the same order as getType, so a process ink gives "process", a
		 * name starting with "PANTONE " gives "unknown" and any other name gives "none".
		 */
		public String getBook() {

			if (isProcess) {
				return "process";
			} else if (name.toUpperCase().startsWith("PANTONE ")) {
				return "unknown";
			} else {
				return "none";
			}
		}

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getAngle() {
			return angle;
		}

		public void setAngle(int angle) {
			this.angle = angle;
		}

		public boolean isProcess() {
			return isProcess;
		}

		public void setProcess(boolean isProcess) {
			this.isProcess = isProcess;
		}

	}

	@XmlRootElement(name = "placeholder")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InDesignPlaceholder implements Serializable {

		private static final long serialVersionUID = -8831888384318498750L;

		/**
		 * The name is an attribute of the placeholder element, and setMappedContent uses it as the
		 * lookup key.
		 */
		@XmlAttribute(name = "name")
		private String name;

		@XmlElement(name = "documentName")
		private String documentName;

		@XmlElement(name = "docVersionId")
		private String docVersionId;

		@XmlElement(name = "attributeId")
		private String attributeId;

		@XmlElement(name = "attributeName")
		private String attributeName;

		@XmlElement(name = "docId")
		private String docId;

		/** The value the user typed over the placeholder's content, if any. */
		@XmlElement(name = "overrideValue")
		private String overrideValue;

		/** The barcode properties of the placeholder's content, as JSON text. */
		@XmlElement(name = "barcodeProps")
		private String barcodeProps;

		@XmlElementWrapper(name = "boxes")
		@XmlElement(name = "box")
		private List<Box> boxes = new ArrayList<Box>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDocumentName() {
			return documentName;
		}

		public void setDocumentName(String documentName) {
			this.documentName = documentName;
		}

		public String getDocVersionId() {
			return docVersionId;
		}

		public void setDocVersionId(String docVersionId) {
			this.docVersionId = docVersionId;
		}

		public String getAttributeId() {
			return attributeId;
		}

		public void setAttributeId(String attributeId) {
			this.attributeId = attributeId;
		}

		public String getAttributeName() {
			return attributeName;
		}

		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}

		public void setDocId(String docId) {
			this.docId = docId;
		}

		public String getOverrideValue() {
			return overrideValue;
		}

		public void setOverrideValue(String overrideValue) {
			this.overrideValue = overrideValue;
		}

		public void setBarcodeProps(JSONObject barcodeProps) {
			this.barcodeProps = barcodeProps == null ? null : barcodeProps.toString();
		}

		public List<Box> getBoxes() {
			return boxes;
		}

		public void setBoxes(List<Box> boxes) {
			this.boxes = boxes;
		}

		/**
		 * Only the name, document fields, attribute fields and boxes are included; docId,
		 * overrideValue and barcodeProps are not part of this JSON.
		 */
		public JsonObject toJson() {
			final JsonObject json = new JsonObject();
			// Gson stores a null String as a JSON null, so an unset field still appears as a key.
			json.addProperty("name", name);
			json.addProperty("documentName", documentName);
			json.addProperty("docVersionId", docVersionId);
			json.addProperty("attributeId", attributeId);
			json.addProperty("attributeName", attributeName);

			final JsonArray boxesArray = new JsonArray();

			for (final Box box : boxes) {
				boxesArray.add(box.toJson());
			}

			json.add("boxes", boxesArray);

			return json;
		}

	}

	@XmlRootElement(name = "locale")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Locale implements Serializable {

		private static final long serialVersionUID = -8831888384318498778L;

		/**
		 * Both fields are XML attributes, so each locale is written as an empty element with name
		 * and value attributes.
		 */
		@XmlAttribute(name = "name")
		private String name;

		@XmlAttribute(name = "value")
		private String value;

		public Locale() {

		}

		public Locale(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public JsonObject toJson() {
			final JsonObject json = new JsonObject();
			json.addProperty("name", this.name);
			json.addProperty("value", this.value);
			return json;
		}
	}

	@XmlRootElement(name = "box")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Box implements Serializable {

		private static final long serialVersionUID = -8831888384318768757L;

		/**
		 * With field access and no annotations, each of these fields is written as a child element
		 * named after the field, such as x1 and pageIndex.
		 */
		private double x1;

		private double y1;

		private double height;

		private double width;

		private int angle;

		private int pageIndex;

		private int textFrameId;

		public Box() {

		}

		public Box(double x1, double y1, double height, double width, int angle, int pageIndex, int textFrameId) {

			this.x1 = x1;
			this.y1 = y1;
			this.height = height;
			this.width = width;
			this.angle = angle;
			this.pageIndex = pageIndex;
			this.textFrameId = textFrameId;
		}

		public double getX1() {
			return x1;
		}

		public void setX1(double x1) {
			this.x1 = x1;
		}

		public double getY1() {
			return y1;
		}

		public void setY1(double y1) {
			this.y1 = y1;
		}

		public double getHeight() {
			return height;
		}

		public void setHeight(double height) {
			this.height = height;
		}

		public double getWidth() {
			return width;
		}

		public void setWidth(double width) {
			this.width = width;
		}

		public int getAngle() {
			return angle;
		}

		public void setAngle(int angle) {
			this.angle = angle;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public int getTextFrameId() {
			return textFrameId;
		}

		public void setTextFrameId(int textFrameId) {
			this.textFrameId = textFrameId;
		}

		/**
		 * Every field is written, and the primitive fields default to 0, so a box built with the
		 * no-argument constructor yields all zeros.
		 */
		public JsonObject toJson() {
			final JsonObject json = new JsonObject();
			json.addProperty("x1", x1);
			json.addProperty("y1", y1);
			json.addProperty("height", height);
			json.addProperty("width", width);
			json.addProperty("angle", angle);
			json.addProperty("pageIndex", pageIndex);
			json.addProperty("textFrameId", textFrameId);

			return json;

		}
	}

}
