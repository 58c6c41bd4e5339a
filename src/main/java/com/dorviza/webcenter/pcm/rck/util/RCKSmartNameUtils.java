/*
 * Turns rich-content markup into XHTML strings, each time parsing the input with RCKFormatter and
 * exporting with the shared profile. breakdown cuts the parsed body at delimiter strings and
 * returns each piece as its own one-paragraph body, while replace finds runs in the styled text
 * that visually match substitute snippets and swaps each run for an inline tag named by that
 * substitute's key.
 */
package com.dorviza.webcenter.pcm.rck.util;

import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.data.InlineTag;
import com.dorviza.webcenter.pcm.rck.data.Paragraph;
import com.dorviza.webcenter.pcm.rck.data.RichContent;
import com.dorviza.webcenter.pcm.rck.data.SimpleTextFragment;
import com.dorviza.webcenter.pcm.rck.data.StyledTextFragment;
import com.dorviza.webcenter.pcm.rck.data.TextFragment;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class RCKSmartNameUtils {

	/**
	 * Pretty printing is switched off for every export in the static block at the end of the
	 * class.
	 */
	public static final XhtmlExportProfile XHTML_EXPORT_PROFILE;

	/**
	 * Returns one string per fragment from splitOn, in list order; a fragment that is neither
	 * simple nor styled still adds an entry, built from a paragraph with nothing appended.
	 */
	public static List<String> breakdown(String inputRck, List<String> newDelimiterList) {
		List<String> results = new ArrayList<>();

		Body body = RCKFormatter.parse(inputRck);

		List<TextFragment> fragments = body.splitOn(newDelimiterList);

		for (TextFragment textFragment : fragments) {

			Paragraph paragraphFragment = new Paragraph();

			if (textFragment instanceof SimpleTextFragment) {
				SimpleTextFragment simpleTextFragment = (SimpleTextFragment) textFragment;
				paragraphFragment.append(simpleTextFragment);

			} else if (textFragment instanceof StyledTextFragment) {
				StyledTextFragment styledTextFragment = (StyledTextFragment) textFragment;
				paragraphFragment.append(styledTextFragment);

			}

			Body bodyFragment = new Body();
			bodyFragment.append(paragraphFragment);

			results.add(bodyFragment.toXhtml(XHTML_EXPORT_PROFILE, 0));
		}

		return results;
	}

	public static String replace(String inputRck, Map<String, String> substitutes, List<String> delimeters,
			boolean isIgnoreCase) {

		Body inputBody = RCKFormatter.parse(inputRck);

		// each entry represent an "rck-tag" key to be replaced with concatenated styled Text fragments

		Map<String, StyledTextFragment> substituteFragments = new HashMap<>();

		// A substitute is kept only if its markup parses to exactly one paragraph; any other shape
		// is left out, so its key is never tagged.
		for (Entry<String, String> substituteEntry : substitutes.entrySet()) {
			String substitute = substituteEntry.getValue();
			Body substituteBody = RCKFormatter.parse(substitute);
			List<RichContent> children = substituteBody.getChildren();
			if (children.size() == 1 && children.get(0) instanceof Paragraph) {
				String tag = substituteEntry.getKey();
				Paragraph paragraph = (Paragraph) children.get(0);
				substituteFragments.put(tag, paragraph.getTextFragment());
			}
		}

		Iterator<TextFragment> textFragmentIterator = inputBody.getTextFragmentIterator();

		while (textFragmentIterator.hasNext()) {
			TextFragment textFragment = textFragmentIterator.next();
			if (textFragment instanceof StyledTextFragment) {
				StyledTextFragment styledTextFragment = (StyledTextFragment) textFragment;
				// The integer is added to match positions below, so it acts as the part's start
				// offset within the whole fragment.
				Map<StyledTextFragment, Integer> parts = styledTextFragment.split(delimeters);

				List<Entry<StyledTextFragment,Integer>> partEntryList = new ArrayList<>(parts.entrySet());
				Collections.reverse(partEntryList); // traverse the list from back to front to avoid
												// problems with indexes
				
				for (Entry<StyledTextFragment, Integer> partEntry : partEntryList) {

					List<Triple<Integer, Integer, InlineTag>> matches = new ArrayList<>();
					for (Entry<String, StyledTextFragment> substituteEntry : substituteFragments.entrySet()) {
						StyledTextFragment part = partEntry.getKey();
						StyledTextFragment substituteFragment = substituteEntry.getValue();
						Pair<Integer, Integer> range = part.visualMatch(substituteFragment, isIgnoreCase);
						if (range != null) {
							// Example: a part at offset 10 whose visual match spans 2 to 5 gives
							// the range 12 to 15 in the styled fragment.
							int start = partEntry.getValue() + range.getLeft();
							int end = partEntry.getValue() + range.getRight();
							InlineTag tag = new InlineTag(substituteEntry.getKey());
							matches.add(Triple.of(start, end, tag));
						}
					}
					// apply the matches of this part from back to front so earlier ranges stay valid
					matches.sort((a, b) -> Integer.compare(b.getLeft(), a.getLeft()));
					// Ranges are applied to styledTextFragment, the fragment the parts were split
					// from, not to the part itself.
					for (Triple<Integer, Integer, InlineTag> match : matches) {
						styledTextFragment.replaceRange(match.getLeft(), match.getMiddle(), match.getRight());
					}

				}
			}
		}

		// Only fragments reached through inputBody's iterator were changed, and the whole body is
		// exported here.
		return inputBody.toXhtml(XHTML_EXPORT_PROFILE, 0);

	}
	
	static {
		XHTML_EXPORT_PROFILE = new XhtmlExportProfile();
		XHTML_EXPORT_PROFILE.setPrettyPrint(false);
	}

}
