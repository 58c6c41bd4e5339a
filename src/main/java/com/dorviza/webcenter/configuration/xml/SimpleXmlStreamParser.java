package com.dorviza.webcenter.configuration.xml;

import java.util.LinkedList;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

/**
 * This is a SAX like XML parser.
 * 
 * XML elements are returned as {@link ParseEvent}, extended with end tag functionality.
 * 
 */
public class SimpleXmlStreamParser {
	private final XMLEventReader reader;
	private ParseEvent eventObject;
	/**
	 * Collects character data between element events. It is reset at every start tag and after
	 * every end tag.
	 */
	private StringBuilder text = new StringBuilder();
	protected LinkedList<String> stack = new LinkedList<>();

	public SimpleXmlStreamParser(XMLEventReader reader) throws XMLStreamException {
		this.reader = reader;
		// Reads one event ahead, so hasNext is valid straight after construction.
		readNextEvent();
	}

	/**
	 * Returns the position in the xml.
	 * 
	 * @return The stack
	 */
	public LinkedList<String> getStack() {
		// Returns the live list, so callers see it change as parsing advances.
		return stack;
	}

	/**
	 * Returns the position in the xml as string.
	 * 
	 * @return The stack position, separate with '/'
	 */
	public String getPath() {
		StringBuilder b = new StringBuilder();
		for (String s : stack) {
			if (b.length() > 0)
				b.append('/');
			b.append(s);
		}
		return b.toString();
	}

	/**
	 * We only visit the start and end element
	 * 
	 * @param event
	 * @return true if this event should be visited
	 */
	private boolean acceptEvent(XMLEvent event) {
		switch (event.getEventType()) {
		case XMLStreamConstants.START_ELEMENT:
		case XMLStreamConstants.END_ELEMENT:
			return true;
		case XMLStreamConstants.CHARACTERS:
		case XMLStreamConstants.CDATA:
			// Side effect: character events are consumed here and only their text survives.
			String txt = event.asCharacters().getData();
			text.append(txt);
			return false;
		default:
			return false;
		}
	}

	private void readNextEvent() throws XMLStreamException {
		eventObject = null;
		// Reaching the end of input leaves eventObject null, which ends hasNext.
		while (reader.hasNext()) {
			XMLEvent newEvent = reader.nextEvent();
			if (acceptEvent(newEvent)) {
				setEvent(newEvent);
				return;
			}
		}
	}

	public boolean hasNext() {
		return eventObject != null;
	}

	/**
	 * Only two events are handled, start of element and end of element
	 * 
	 * @param event
	 */
	private void setEvent(XMLEvent event) {
		if (event == null) {
			eventObject = null;
			return;
		}
		switch (event.getEventType()) {
		case XMLStreamConstants.START_ELEMENT:
			// Only local names are kept, so namespace prefixes are dropped from tags and
			// attributes.
			String starttag = event.asStartElement().getName().getLocalPart();
			text.setLength(0);
			StartElementEvent startEvent = new StartElementEvent(starttag);
			event.asStartElement().getAttributes().forEachRemaining(a -> {
				startEvent.addAttribute(a.getName().getLocalPart(), a.getValue());
			});
			eventObject = startEvent;
			break;
		case XMLStreamConstants.END_ELEMENT:
			String endtag = event.asEndElement().getName().getLocalPart();
			// Only text after the last child survives. For example, <a>x<b>y</b>z</a> gives "y"
			// for b and "z" for a.
			eventObject = new EndElementEvent(endtag, text.toString());
			text.setLength(0);
			break;
		default:
			eventObject = null;
			return;
		}
	}

	public ParseEvent nextEvent() throws XMLStreamException {
		ParseEvent result = eventObject;
		// The stack reflects the returned event. A start tag is on it until its end event is
		// returned, and is already gone while that end event is handled.
		if (result instanceof EndElementEvent)
			stack.removeLast();
		if (result instanceof StartElementEvent)
			stack.add(((StartElementEvent) result).getTag());
		readNextEvent();
		return result;
	}
}
