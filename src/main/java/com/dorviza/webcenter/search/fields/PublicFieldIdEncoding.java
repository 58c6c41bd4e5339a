/*
 * Parses public field ids into lists of parts, either one id at a time or from a comma-separated
 * list. Each id is a series of dot-separated parts, and any part may be bracketed.
 * splitSinglePublicFieldId scans the text once. It lowercases unbracketed parts and keeps only a-z
 * and underscores, while bracketed parts are kept as written apart from backslash escapes. It
 * stops at the first comma outside brackets and returns the rest.
 * splitCommaSeparatedPublicFieldIds feeds that rest back in until none is left, and
 * splitSinglePublicFieldIdOnly rejects any rest. Malformed input throws WebCenterRemoteException
 * tagged as an illegal argument.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;

public class PublicFieldIdEncoding {
	/**
	 * One parsed id: fullid is the id text before any top-level comma, and parts holds its decoded
	 * segments.
	 */
	public static class ParsedPublicSearchId {
		public final String fullid;
		public final List<String> parts;

		private ParsedPublicSearchId(String fullid, List<String> parts) {
			this.fullid = fullid;
			this.parts = parts;
		}
	}

	/**
	 * Leading spaces are stripped before each id. Null input gives an empty list, "a, B" gives ids
	 * with parts [a] and [b], and a trailing comma adds a last id whose only part is empty.
	 */
	public static List<ParsedPublicSearchId> splitCommaSeparatedPublicFieldIds(String publicfieldidsliststr) {
		List<ParsedPublicSearchId> publicfieldidslist = new ArrayList<ParsedPublicSearchId>();
		while (publicfieldidsliststr != null) {
			publicfieldidsliststr = publicfieldidsliststr.replaceFirst("^ *", "");
			Pair<ParsedPublicSearchId, String> splitted = splitSinglePublicFieldId(publicfieldidsliststr);
			publicfieldidslist.add(splitted.getLeft());
			publicfieldidsliststr = splitted.getRight();
		}
		return publicfieldidslist;
	}

	/**
	 * Splits the first id of the given string into its dot separated parts; parts between square braces are
	 * kept literally (with backslash escapes). The right side of the result holds the rest after a comma, or null.
	 */
	public static Pair<ParsedPublicSearchId, String> splitSinglePublicFieldId(String publicid) {
		List<String> publicidsplit = new ArrayList<String>();
		StringBuilder idPart = new StringBuilder();
		int opensquarebracescount = 0;
		boolean afterSquareBraces = false;
		String fullid = publicid;
		String moreInfo = null;

		// Example: Foo.[a\]b].bar,rest gives parts [foo, a]b, bar], fullid Foo.[a\]b].bar and rest
		// "rest".
		for (int i = 0; i < publicid.length(); i++) {
			char c = publicid.charAt(i);
			// Right after a closing ']' only '.', '[' or ',' may follow. The dot is consumed here;
			// the other two fall through as separators with an empty part, which adds nothing.
			if (afterSquareBraces) {
				if (c == '[' || c == ',') {
					afterSquareBraces = false;
				} else if (c == '.') {
					afterSquareBraces = false;
					continue;
				} else {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
							"Missing dot \".\" after closing square brace \"]\".");
				}
			}
			if (opensquarebracescount == 1 && c == ']'
					|| opensquarebracescount == 0 && (c == '.' || c == '[' || c == ',')) {
				if (opensquarebracescount == 1) {
					publicidsplit.add(idPart.toString());
				} else if (idPart.length() > 0) {
					publicidsplit.add(idPart.toString().toLowerCase().replaceAll("[^a-z_]", ""));
				}
				idPart.delete(0, idPart.length());
				if (c == '[') {
					opensquarebracescount = 1;
				} else if (c == ']') {
					opensquarebracescount = 0;
					afterSquareBraces = true;
				} else if (c == ',') {
					moreInfo = publicid.substring(i+1);
					fullid = publicid.substring(0, i);
					break;
				}
			} else if (opensquarebracescount == 1 && c == '\\') {
				if (i + 1 >= publicid.length()) {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
							"Cannot end with an escape character (in " + publicid + ")");
				}
				idPart.append(publicid.charAt(i + 1));
				i++;
			} else {
				if (opensquarebracescount == 0 && c == ']') {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
							"Found closing ] character without matching open character. (in " + publicid + ")");
				} else if (opensquarebracescount >= 1 && c == '[') {
					opensquarebracescount++;
				} else if (opensquarebracescount > 1 && c == ']') {
					opensquarebracescount--;
				}
				idPart.append(c);
			}
		}
		// This is skipped after a trailing ']' or a comma, because that part was already added.
		// The final unbracketed part is lowercased and filtered like the earlier ones.
		if (!afterSquareBraces && moreInfo == null) {
			if (opensquarebracescount > 0) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
						"Missing ] at end (in " + publicid + ")");
			}
			publicidsplit.add(idPart.toString().toLowerCase().replaceAll("[^a-z_]", ""));
		}
		return new Pair<ParsedPublicSearchId, String>(new ParsedPublicSearchId(fullid, publicidsplit), moreInfo);
	}

	public static ParsedPublicSearchId splitSinglePublicFieldIdOnly(String publicid) {
		Pair<ParsedPublicSearchId, String> splitSinglePublicFieldId = splitSinglePublicFieldId(publicid);
		if (splitSinglePublicFieldId.getRight() != null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, 
					"Unexpected comma after: \"" + splitSinglePublicFieldId.getLeft().fullid + "\" in \"" + publicid + "\"");
		}
		return splitSinglePublicFieldId.getLeft();
	}

	/**
	 * Backslashes are doubled first so that the backslashes added before [ and ] are not doubled
	 * again. Wrapping the result in brackets parses back to the input.
	 */
	public static String escapeStringBetweenBraces(String from) {
		return from.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]");
	}
}
