/*
 * Reads XLIFF with a StAX pull reader in one loop over events, keeping the trans-unit being read
 * in a local variable from its start tag to its end tag. The first element must be xliff, and each
 * file element sets the languages. Each source or target element is turned back into XML text by
 * readInnerXml, and each note is unmarshalled by JAXB from the same reader. A unit joins the
 * result only at its end tag, and only if it has an id.
 */
package com.dorviza.xliff;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.dorviza.xliff.exception.InvalidXliffFileException;
import com.dorviza.xliff.exception.XliffInvalidParameterException;
import com.dorviza.xliff.strict.Note;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

/**
 * Reads an XLIFF 1.2 document into an XliffData: the languages of its file element and its
 * trans-units. Source and target come back as the XML fragment they hold; notes are read with JAXB.
 */
public class XliffParser {

	public XliffData parse(InputStream inputStream)
			throws XliffInvalidParameterException, XMLStreamException, JAXBException, InvalidXliffFileException {
		if (inputStream == null) {
			throw new XliffInvalidParameterException("No XLIFF input given");
		}
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// DTD support and external entities are switched off, so the reader neither loads outside
		// resources nor expands declared entities.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader = factory.createXMLStreamReader(inputStream);
		Unmarshaller unmarshaller = JAXBContext.newInstance(Note.class).createUnmarshaller();
		XliffData xliffData = new XliffData();
		TranslationUnit unit = null;
		boolean rootSeen = false;
		// The first next() steps past the start of the document, so the loop begins at the first
		// event after it.
		int event = reader.next();
		while (true) {
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				// Only the first start element is checked, and only by its local name.
				if (!rootSeen) {
					if (!"xliff".equals(name)) {
						throw new InvalidXliffFileException("The root element is " + name + ", not xliff");
					}
					rootSeen = true;
				} else if ("file".equals(name)) {
					// Every file element overwrites the languages, so with several files the last
					// file's languages remain and the units of all files go into one list.
					xliffData.setSourceLanguage(reader.getAttributeValue(null, "source-language"));
					xliffData.setTargetLanguage(reader.getAttributeValue(null, "target-language"));
				} else if ("trans-unit".equals(name)) {
					unit = new TranslationUnit();
					unit.setId(reader.getAttributeValue(null, "id"));
					unit.setTranslate(reader.getAttributeValue(null, "translate"));
					unit.setMaxwidth(reader.getAttributeValue(null, "maxwidth"));
				} else if (unit != null && "source".equals(name)) {
					// readInnerXml consumes the events up to the source's own end tag, so the loop
					// never sees the elements nested in it. A second source element in the same
					// unit adds a second part.
					unit.getSourceStatement().add(readInnerXml(reader));
				} else if (unit != null && "target".equals(name)) {
					unit.getTargetStatement().add(readInnerXml(reader));
				} else if (unit != null && "note".equals(name)) {
					// JAXB leaves the reader on the event after the note's end.
					unit.getNotes().add(unmarshaller.unmarshal(reader, Note.class).getValue());
					// The current event is used as it stands, and continue skips the next() at the
					// bottom; calling next() here would skip the event that follows the note.
					event = reader.getEventType();
					continue;
				}
			} else if (event == XMLStreamConstants.END_ELEMENT && "trans-unit".equals(reader.getLocalName()) && unit != null) {
				// A unit with no id aborts the whole parse, so no partial result is returned.
				// Source, target or note elements met outside a trans-unit are ignored because
				// unit is null.
				if (unit.getId() == null) {
					throw new InvalidXliffFileException("A trans-unit has no id");
				}
				xliffData.getTranslationUnitList().add(unit);
				unit = null;
			}
			if (!reader.hasNext()) {
				break;
			}
			event = reader.next();
		}
		reader.close();
		// Reached only when the input held no start element at all.
		if (!rootSeen) {
			throw new InvalidXliffFileException("The XLIFF file has no root element");
		}
		return xliffData;
	}

	/* Reads up to the end of the current element and returns what it holds as XML text. */
	private String readInnerXml(XMLStreamReader reader) throws XMLStreamException {
		StringBuilder xml = new StringBuilder();
		// Counts the elements opened inside the one being read, so an end tag met at depth 0
		// belongs to that element itself.
		int depth = 0;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
				// Only local names are written, so prefixes and namespace declarations in the
				// fragment are dropped.
				xml.append('<').append(reader.getLocalName());
				for (int i = 0; i < reader.getAttributeCount(); i++) {
					xml.append(' ').append(reader.getAttributeLocalName(i)).append("=\"")
							.append(GenerateXliff.escape(reader.getAttributeValue(i))).append('"');
				}
				xml.append('>');
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				if (depth == 0) {
					// Stops with the reader on the element's own end tag, which the main loop's
					// next() then steps past.
					break;
				}
				depth--;
				xml.append("</").append(reader.getLocalName()).append('>');
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
					|| event == XMLStreamConstants.SPACE) {
				// The reader hands back unescaped text, so it is escaped again: text a < b is
				// written as a &lt; b. Comments and processing instructions are dropped, since
				// other event types are ignored.
				xml.append(GenerateXliff.escape(reader.getText()));
			}
		}
		return xml.toString();
	}
}
