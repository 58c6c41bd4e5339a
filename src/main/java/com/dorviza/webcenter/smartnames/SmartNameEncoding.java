package com.dorviza.webcenter.smartnames;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Three tokens define an encoding: an opening marker, a closing marker and an escape character.
 * Plain text and smartname names are escaped so that these markers can appear in them without
 * being read as structure.
 */
public class SmartNameEncoding implements Serializable {

	public interface ModificationFunction {
		SmartName modifySmartName(SmartName smartnamepart);

		/**
		 * By default, plain text passes through unchanged. Only implementations that need to
		 * rewrite text override this.
		 */
		default String modifyText(String textpart) {
			return textpart;
		}
	}

	private static final long serialVersionUID = 7892003819928492947L;

	/**
	 * Standard encoding for smartname + ED styling. Internal representation and UI
	 * in EDB.
	 */
	public static final SmartNameEncoding STANDARD = new SmartNameEncoding("\u007b", "}", '\u0021', false);

	/**
	 * Format used for autonaming. E.g. pagenumber content properties, index
	 * editor,... <br>
	 * These should not change historically.
	 */
	public static final SmartNameEncoding AUTONAMING = new SmartNameEncoding("\u005b", "]", '\u00A7', false);

	/**
	 * Format used by the workflow editor. <br>
	 * These should not change historically.
	 */
	public static final SmartNameEncoding WORKFLOWEDITOR = new SmartNameEncoding("\u003c", "/>", '\u00A7', true);

	/**
	 * Format used for copy pasting smartnames from one document to another.
	 */
	/**
	 * Format of the smart names in text content and saved searches: {name:argument}.
	 */
	public static final SmartNameEncoding SAVEDSEARCH = new SmartNameEncoding("\u007b", "}", '\\', false);

	public static final SmartNameEncoding UNIVERSALCOPYPASTEENCODING = new SmartNameEncoding("\u005b", "]", '\\',
			false);

	private String startOfSmartName;
	private String endOfSmartName;
	private char escapeChar;
	/**
	 * If true, the escapechar before special characters is not required, and any
	 * other character is accepted even if not known.
	 */
	private boolean fuzzyEncoding;

	private static Set<String> ALLOWED_SELF_CLOSING_TAGS = Set.of("br", "img");
	/**
	 * Only the token before the first space is compared, case-insensitively, so "IMG src=x"
	 * matches "img". A leading space gives index 0, so the whole string is compared.
	 */
	private static Predicate<String> IS_ALLOWED_SELF_CLOSING_TAG = input -> {
		String current = input;
		int i = input.indexOf(' ');
		if ( i > 0 ) {
			current = current.substring(0, i);
		}
		return ALLOWED_SELF_CLOSING_TAGS.contains(current.toLowerCase());
	};

	private List<Character> charactersToEscape;

	// Object that needs escaping:
	// - The full smartname
	// - The plain text part
	// The escape character is also needed to have a smartname containing <> for
	// instance!

	private SmartNameEncoding(String startOfSmartName, String endOfSmartName, char escapeChar, boolean fuzzyEncoding) {
		this.startOfSmartName = startOfSmartName;
		this.endOfSmartName = endOfSmartName;
		this.escapeChar = escapeChar;
		this.fuzzyEncoding = fuzzyEncoding;

		// First escape the escape character, then escape the specialcharacters to make
		// sure each characters should be escaped are only added once to the list.
		this.charactersToEscape = new ArrayList<>();
		Set<Character> charactersToEscapeSet = new HashSet<Character>();
		String allCharacters = "" + this.escapeChar + this.startOfSmartName + this.endOfSmartName;
		for (int i = 0; i < allCharacters.length(); i++) {
			char c = allCharacters.charAt(i);
			if (!charactersToEscapeSet.contains(c)) {
				charactersToEscapeSet.add(c);
				charactersToEscape.add(c);
			}
		}
		// Escape character first, then the first characters of the start and end markers.
		this.charactersToEscape = new ArrayList<Character>();
		// Only the first character of each marker is escaped, with the escape character listed
		// first. Escaping runs through this list in order, so escape characters inserted by later
		// entries are not escaped twice.
		this.charactersToEscape.add(escapeChar);
		this.charactersToEscape.add(startOfSmartName.charAt(0));
		this.charactersToEscape.add(endOfSmartName.charAt(0));

		// It is not expected that these asserts fail, but just to make sure the
		// implementation does what is expected.
		if (!(startOfSmartName.indexOf(escapeChar) == -1 && endOfSmartName.indexOf(escapeChar) == -1))
			throw new RuntimeException(
					"Something is wrong in the implementation of the SmartNameEncoding. Assert failed.");

	}

	/**
	 * In fuzzy mode, plain text is returned as is.
	 */
	public String escapeString(String plainText) {
		if ( this.fuzzyEncoding ) {
			return plainText;
		}
		return this.escapeStringInternal(plainText);
	}

	/**
	 * Example: with escape '\' and end marker "]", "a]b" becomes "a\]b".
	 */
	private String escapeStringInternal(String plainText) {
		for (int i = 0; i < charactersToEscape.size(); i++) {
			plainText = plainText.replace("" + charactersToEscape.get(i), "" + this.escapeChar + charactersToEscape.get(i));
		}
		return plainText;
	}

	public String unescapeString(String encodedPlainText) {
		if ( this.fuzzyEncoding ) {
			return encodedPlainText;
		}
		return this.unescapeStringInternal(encodedPlainText);
	}
	private String unescapeStringInternal(String encodedPlainText) {
		// Walks the list in reverse, mirroring the order used by escapeStringInternal.
		for (int i = charactersToEscape.size() - 1; i >= 0; i--) {
			encodedPlainText = encodedPlainText.replace("" + this.escapeChar + charactersToEscape.get(i), "" + charactersToEscape.get(i));
		}
		return encodedPlainText;
	}

	public String encodePlainText(String plainText) {
		SmartNameStringPart part = SmartNameStringPart.makePlainTextPart(plainText);
		List<SmartNameStringPart> parts = new ArrayList<SmartNameStringPart>();
		parts.add(part);
		return this.encodeSmartNameString(parts);
	}

	/**
	 * Consecutive text parts are joined before escaping. Smartname names are always escaped, even
	 * in fuzzy mode, and only plain text follows the fuzzy rule.
	 */
	public String encodeSmartNameString(List<SmartNameStringPart> partsOfString) {
		StringBuffer result = new StringBuffer();

		StringBuffer constantData = new StringBuffer();
		for (SmartNameStringPart part : partsOfString) {
			if (part.isTextPart()) {
				constantData.append(part.getAsText());
			} else {
				// push other
				result.append(this.escapeString(constantData.toString()));
				constantData = new StringBuffer();

				// append smartname
				result.append(this.startOfSmartName);
				result.append(this.escapeStringInternal(part.getAsSmartName().getFullName()));
				result.append(this.endOfSmartName);
			}
		}
		result.append(this.escapeString(constantData.toString()));

		return result.toString();
	}

	public String encodeSmartNameStringSingleSmartName(SmartName smartname) {
		StringBuffer result = new StringBuffer();
		result.append(this.startOfSmartName);
		result.append(this.escapeStringInternal(smartname.getFullName()));
		result.append(this.endOfSmartName);
		return result.toString();
	}

	/**
	 * The text before the opening marker was already flushed as its own part. It is taken back so
	 * the abandoned smartname and that text form one text part again.
	 */
	private StringBuffer revertDecodedOpenSmartName(String currentPart, List<SmartNameStringPart> result) {
	    StringBuffer newPart = new StringBuffer();
	    // revert decoded smartname
	    if (result.size() > 0 && result.get(result.size() - 1).isTextPart()) { // reading smartname revert a close name, then the part already returned is to be reuse...
	        newPart.append(result.remove(result.size() - 1).getAsText());
	    }
	    newPart.append(currentPart);
	    return newPart;
	}

	/**
	 * While startIndexSmartNameOpen is -1, part collects plain text. Otherwise it collects the
	 * name of the smartname opened at that index. Empty text parts are never added, so empty input
	 * gives an empty list. Strict mode throws on malformed input. Fuzzy mode turns every failed
	 * smartname back into text.
	 */
	public List<SmartNameStringPart> decodeSmartNameString(String stringWithSmartNames) {
		List<SmartNameStringPart> result = new ArrayList<SmartNameStringPart>();

		int startIndexSmartNameOpen = -1;
		StringBuffer part = new StringBuffer();
		for (int i = 0; i < stringWithSmartNames.length(); i++) {
			// Escape char?
			char c = stringWithSmartNames.charAt(i);
			if (c == this.escapeChar) {
				// In fuzzy mode, an escape character outside a smartname is kept literally.
				if (this.fuzzyEncoding && startIndexSmartNameOpen == -1) {
				    part.append(c);
				} else if (i + 1 < stringWithSmartNames.length()) {
					// Illegal escapecharacters?
					char escapedChar = stringWithSmartNames.charAt(i + 1);
					// When the else branches of this block run in fuzzy mode, a smartname is
					// always open, so startIndexSmartNameOpen is a valid substring start.
					if (!this.charactersToEscape.contains(escapedChar)) {
						if (!this.fuzzyEncoding) {
							throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_ILLEGAL_ESCAPE_CHARACTER);
						}
						// revert decoded smartname
						part = this.revertDecodedOpenSmartName(stringWithSmartNames.substring(startIndexSmartNameOpen, i), result);
						// and continue processing the illegal escape char
						part.append(c);
						startIndexSmartNameOpen = -1;
					} else {
						part.append(escapedChar);
						i++; // increase i with 1
					}
				} else { // last char is escape char without's value...
				    if ( !this.fuzzyEncoding ) {
				        throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_ILLEGAL_ESCAPE_CHARACTER);
				    }
				    // revert decoded smartname
				    part = this.revertDecodedOpenSmartName(stringWithSmartNames.substring(startIndexSmartNameOpen, i), result);
				    part.append(c);
				    startIndexSmartNameOpen = -1;
				}
			} else if ( (i + this.startOfSmartName.length() <= stringWithSmartNames.length()) && this.startOfSmartName.equals(stringWithSmartNames.substring(i, i + this.startOfSmartName.length())) ) {
				// In fuzzy mode, a second opening marker abandons the first smartname as text.
				if ( this.fuzzyEncoding && startIndexSmartNameOpen >= 0 ) {
				    // revert decoded smartname
				    part = this.revertDecodedOpenSmartName(stringWithSmartNames.substring(startIndexSmartNameOpen, i), result);
				    startIndexSmartNameOpen = -1; // just in case this is not clear...
				}
				// Start of smartname (not clear which smartname type)
				if (startIndexSmartNameOpen >= 0) {
					throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_SMARTNAME_ALREADY_OPEN);
				}
				if (part.length() > 0) {
					result.add(SmartNameStringPart.makePlainTextPart(part.toString()));
				}
				part = new StringBuffer();
				startIndexSmartNameOpen = i;
				i += this.startOfSmartName.length() - 1; // i will be incremented with 1 more again
			} else if ( (i + this.endOfSmartName.length() <= stringWithSmartNames.length()) && this.endOfSmartName.equals(stringWithSmartNames.substring(i, i + this.endOfSmartName.length())) ) {
				if (startIndexSmartNameOpen == -1) {
				    if ( !this.fuzzyEncoding ) {
				        throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_SMARTNAME_NOT_OPEN);
				    }
				    part.append(c);
				} else {
					SmartName closedSmartName = null;
					try {
						String str = part.toString(); // break down to check if it is an "allowed self closing tag"?
						// Self-closing tags such as "br" are kept as text, not parsed as
						// smartnames.
						if ( this.fuzzyEncoding && IS_ALLOWED_SELF_CLOSING_TAG.test(str) ) {
						    // revert decoded smartname && prepare for the next
			                part = this.revertDecodedOpenSmartName(stringWithSmartNames.substring(startIndexSmartNameOpen, i), result);
			                // and continue processing trailing '>' char
			                part.append(c);
			                startIndexSmartNameOpen = -1;
			                // i is not advanced past the closing marker. Its remaining characters
			                // are read as ordinary input on the next iterations.
			                continue;
						}
						// An invalid name throws WebCenterRemoteException. Fuzzy mode catches it
						// and keeps the raw characters as text.
						closedSmartName = new SmartName(str); // this might throw a syntax exception (fix it where needed)
					} catch( WebCenterRemoteException e ) {
                        if ( this.fuzzyEncoding ) {
                            // revert decoded smartname && prepare for the next
                            part = this.revertDecodedOpenSmartName(stringWithSmartNames.substring(startIndexSmartNameOpen, i), result);
                            // and continue processing trailing '>' char
                            part.append(c);
                            startIndexSmartNameOpen = -1;
                            continue;
                        }
                        throw e; // reraise
					}
					result.add(SmartNameStringPart.makeSmartNamePart(closedSmartName));
					part = new StringBuffer();
					startIndexSmartNameOpen = -1;
					i += this.endOfSmartName.length() - 1; // i will be incremented with 1 more again
				}
			} else {
				part.append(c);
			}
		}

		// A smartname still open at the end of input becomes text up to the end of the string.
		if ( this.fuzzyEncoding && startIndexSmartNameOpen >= 0 ) {
            // revert decoded smartname
            part = this.revertDecodedOpenSmartName(stringWithSmartNames.substring(startIndexSmartNameOpen), result);
            startIndexSmartNameOpen = -1; // just in case this is not clear...
        }

		if (startIndexSmartNameOpen >= 0) {
			throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_SMARTNAME_NEVER_CLOSED);
		}
		if (part.length() > 0) {
			result.add(SmartNameStringPart.makePlainTextPart(part.toString()));
		}

		return result;
	}

	/**
	 * This can throw in strict mode, because the whole string is decoded.
	 */
	public boolean containsSmartName(String strToSearchIn) {
		List<SmartNameStringPart> parts = this.decodeSmartNameString(strToSearchIn);
		for (SmartNameStringPart part : parts) {
			if (part.isSmartNamePart()) {
				return true;
			}
		}
		return false;
	}

	public String modifySmartNameEncodedString(String value, ModificationFunction modificationFunction) {
		// Fuzzy encoding leaves decoded text unescaped when re-encoding, so it is rejected here.
		if ( this.fuzzyEncoding ) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
		}
		List<SmartNameStringPart> splitInput = this.decodeSmartNameString(value);
		for (int i = 0; i < splitInput.size(); i++) {
			SmartNameStringPart part = splitInput.get(i);
			if (part.isSmartNamePart()) {
				SmartName smartnamepart = part.getAsSmartName();
				smartnamepart = modificationFunction.modifySmartName(smartnamepart);
				splitInput.set(i, SmartNameStringPart.makeSmartNamePart(smartnamepart));
			} else {
				String textpart = part.getAsText();
				textpart = modificationFunction.modifyText(textpart);
				splitInput.set(i, SmartNameStringPart.makePlainTextPart(textpart));
			}
		}
		return encodeSmartNameString(splitInput);
	}
}
