/*
 * Compares two XML documents event by event and reports whether they match. isEqual(byte[],
 * byte[]) parses both inputs with a StAX factory into SimpleXmlStreamParser instances.
 * compare(parser, parser) pulls one event from each in lockstep and hands each pair to
 * compare(event, event), which dispatches by event class to the start or end element checks. Every
 * difference is raised as XmlDifferenceException, wrapped with both parsers' paths, and isEqual
 * logs it at FINE and returns false. Subclasses register custom text handlers through the
 * protected add methods before comparing.
 */
package com.dorviza.webcenter.configuration.comparison;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.xml.EndElementEvent;
import com.dorviza.webcenter.configuration.xml.ParseEvent;
import com.dorviza.webcenter.configuration.xml.SimpleXmlStreamParser;
import com.dorviza.webcenter.configuration.xml.StartElementEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class XmlComparator {

	protected static Logger logger = LogMgr.getLogger(XmlComparator.class);

	/**
	 * Created on the first isEqual(byte[], byte[]) call that has two non-empty inputs, then reused
	 * by later calls on this comparator.
	 */
	private XMLInputFactory inputFactory;

	/**
	 * Fallback text check for end elements; Objects.equals treats two null texts as equal.
	 * Subclasses may replace it.
	 */
	protected BiPredicate<String, String> equalText = Objects::equals;
	/**
	 * Keyed by end element tag; an entry here takes precedence over any path handler for the same
	 * tag.
	 */
	private Map<String, BiPredicate<String, String>> customTextHandlers;
	/**
	 * Looked up by the end element's tag, not by a full path; the handler's own predicate then
	 * decides whether the current source stack qualifies.
	 */
	private Map<String, TextComparisonHandler> customPathHandlers;

	/**
	 * Pairs a text equality predicate with a predicate over the source parser's stack, so one tag
	 * can be compared differently depending on where it occurs.
	 */
	private static class TextComparisonHandler {

		private final BiPredicate<String, String> predicate;
		private final Predicate<LinkedList<String>> pathAccept;

		public TextComparisonHandler(BiPredicate<String, String> textEquals, Predicate<LinkedList<String>> pathAccept) {
			this.predicate = textEquals;
			this.pathAccept = pathAccept;
		}

		public boolean equals(String sourceText, String targetText) {
			// The arguments are passed to the predicate in source, target order.
			return predicate.test(sourceText, targetText);
		}

		public boolean acceptPath(LinkedList<String> path) {
			return pathAccept.test(path);
		}
	}

	protected XmlDifferenceException structureMismatch(SimpleXmlStreamParser sourceParse,
			SimpleXmlStreamParser targetParse) {
		return new XmlDifferenceException(String.format("Structure mismatch, Path: %s - %s", sourceParse.getPath(), targetParse.getPath()));
	}

	protected XmlDifferenceException textMismatch(String sourceText, String targetText, String tag) {
		return new XmlDifferenceException(String.format("Text mismatch '%s' - '%s' on tag %s", sourceText, targetText, tag));
	}

	/**
	 * The map is created on first use; registering the same tag again replaces the earlier
	 * handler.
	 */
	protected void addCustomTextHandler(String tag, BiPredicate<String, String> handler) {
		if (customTextHandlers == null) {
			customTextHandlers = new HashMap<>();
		}
		customTextHandlers.put(tag, handler);
	}

	/**
	 * The handler only applies when acceptParentPath returns true for the source parser's
	 * non-empty stack at the end element.
	 */
	protected void addCustomPathHandler(String path, Predicate<LinkedList<String>> acceptParentPath, BiPredicate<String, String> handler) {
		if (customPathHandlers == null) {
			customPathHandlers = new HashMap<>();
		}
		customPathHandlers.put(path, new TextComparisonHandler(handler, acceptParentPath));
	}

	/**
	 * Checks run in this order: both null counts as equal, one null or different event classes is
	 * a structure mismatch. Events of the same class that are neither start nor end elements pass
	 * without further checks.
	 */
	protected void compare(ParseEvent source, ParseEvent target, SimpleXmlStreamParser sourceParse, SimpleXmlStreamParser targetParse) {
		if (source == null) {
			if (target != null) {
				throw structureMismatch(sourceParse, targetParse);
			}
			return; // source and target are nil
		}
		if (target == null) {
			throw structureMismatch(sourceParse, targetParse);
		}
		if (source.getClass() != target.getClass()) {
			throw structureMismatch(sourceParse, targetParse);
		}
		if (source instanceof EndElementEvent) {
			compareEndElement((EndElementEvent) source, (EndElementEvent) target, sourceParse);
			return;
		}
		if (source instanceof StartElementEvent) {
			compareStartElement((StartElementEvent) source, (StartElementEvent) target);
		}
	}

	/**
	 * Attributes are compared with the equals of whatever getAttributes returns, so both tag and
	 * attribute set must match.
	 */
	protected void compareStartElement(StartElementEvent source, StartElementEvent target) {
		// compare the tag
		if (!source.getTag().equals(target.getTag())) {
			throw new XmlDifferenceException(String.format("Start Tag mismatch, '%s' versus '%s'", source.getTag(), target.getTag()));
		}
		// compare the attributes
		if (!source.getAttributes().equals(target.getAttributes())) {
			throw new XmlDifferenceException("Attribute mismatch");
		}
	}

	/**
	 * Text is checked by the first of three rules that applies: a per-tag handler, then a path
	 * handler whose predicate accepts the stack, then equalText.
	 */
	protected void compareEndElement(EndElementEvent source, EndElementEvent target, SimpleXmlStreamParser sourceParse) {
		// compare the tag
		if (!source.getTag().equals(target.getTag())) {
			throw new XmlDifferenceException(String.format("End Tag mismatch, '%s' versus '%s'", source.getTag(), target.getTag()));
		}
		// compare the text
		if (customTextHandlers != null && customTextHandlers.containsKey(source.getTag())) {
			if (!customTextHandlers.get(source.getTag()).test(source.getText(), target.getText())) {
				throw textMismatch(source.getText(), target.getText(), source.getTag());
			}
			return; // nothing more to check
		}
		if (customPathHandlers != null) {
			TextComparisonHandler pathHandler = customPathHandlers.get(source.getTag());
			// With an empty source stack the path handler is skipped and the text falls through to
			// equalText.
			if (pathHandler != null && !sourceParse.getStack().isEmpty() && pathHandler.acceptPath(sourceParse.getStack())) {
				if (!pathHandler.equals(source.getText(), target.getText())) {
					throw textMismatch(source.getText(), target.getText(), source.getTag());
				}
				return;
			}
		}
		if (!equalText.test(source.getText(), target.getText())) {
			throw textMismatch(source.getText(), target.getText(), source.getTag());
		}
	}

	/**
	 * If source runs out first, leftover target events are a structure mismatch; if target runs
	 * out first while source still has events, the mismatch is thrown before reading further.
	 */
	public void compare(SimpleXmlStreamParser sourceParse, SimpleXmlStreamParser targetParse) throws XmlDifferenceException, XMLStreamException {
		while (sourceParse.hasNext()) {
			ParseEvent sourceEvent = sourceParse.nextEvent();
			if (!targetParse.hasNext()) {
				throw structureMismatch(sourceParse, targetParse);
			}
			ParseEvent targetEvent = targetParse.nextEvent();
			try {
				compare(sourceEvent, targetEvent, sourceParse, targetParse);
			} catch (XmlDifferenceException e) {
				// Wrapping adds both current paths while keeping the specific mismatch message as
				// the cause.
				throw new XmlDifferenceException(String.format("Path: %s - %s", sourceParse.getPath(), targetParse.getPath()), e);
			}
		}
		if (targetParse.hasNext()) {
			throw structureMismatch(sourceParse, targetParse);
		}
	}

	/**
	 * Only content differences become false; XMLStreamException from malformed input still
	 * propagates.
	 */
	public boolean isEqual(SimpleXmlStreamParser sourceParse, SimpleXmlStreamParser targetParse) throws XMLStreamException {
		try {
			compare(sourceParse, targetParse);
			return true;
		} catch (XmlDifferenceException ex) {
			logger.log(Level.FINE, "Xml mismatch", ex); //$NON-NLS-1$
			return false;
		}
	}

	public boolean isEqual(String xml1, String xml2) {
		// Null strings become null arrays, which the byte overload treats according to
		// StringUtils.checkForValue.
		return isEqual(xml1 == null ? null : xml1.getBytes(StandardCharsets.UTF_8), xml2 == null ? null : xml2.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Two empty inputs are equal and one empty input is unequal, so parsing happens only when both
	 * have content. Parse and stream failures are rethrown as WebCenterRemoteException.
	 */
	public boolean isEqual(byte[] sourceXml, byte[] targetXml) {
		boolean sourceEmpty = !StringUtils.checkForValue(sourceXml);
		boolean targetEmpty = !StringUtils.checkForValue(targetXml);
		if (sourceEmpty) {
			// an empty source only equals an empty target
			return targetEmpty;
		} else if (targetEmpty) {
			return false;
		}
		try (ByteArrayInputStream sourceStream = new ByteArrayInputStream(sourceXml);
				ByteArrayInputStream targetStream = new ByteArrayInputStream(targetXml)) {
			if (inputFactory == null) {
				inputFactory = SecureXmlProcessingFactoryProvider.createStaxInputFactoryInstance();
			}
			SimpleXmlStreamParser sourceParse = new SimpleXmlStreamParser(inputFactory.createXMLEventReader(sourceStream));
			SimpleXmlStreamParser targetParse = new SimpleXmlStreamParser(inputFactory.createXMLEventReader(targetStream));
			return isEqual(sourceParse, targetParse);
		} catch (IOException | XMLStreamException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failure to parse xml content", e);
		}
	}
}
