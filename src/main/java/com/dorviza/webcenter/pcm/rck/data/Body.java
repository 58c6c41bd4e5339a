package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Root of a rich-content tree, rendered as XHTML, IDD XML or CHILI XML by walking its children in
 * order.
 */
public class Body extends RichContentRootContainer {

	public String toXhtml(XhtmlExportProfile profile) {
		// The body renders at level 0, so its children are indented from level 1.
		return this.toXhtml(profile, 0);
	}

	@Override
	public String toIddXml(IddXmlExportProfile profile) {
		StringBuilder str = new StringBuilder();
		// The XML declaration must come before any element, so it is written ahead of the body
		// tag.
		if (profile.includeXmlHeader()) {
			str.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		}

		// The body tag declares both Adobe namespaces (aid and aid5).
		if (profile.useAdobeNs()) {
			// Header children write aid:pstyle under this same flag, so the prefix they use is
			// declared here.
			str.append("<body xmlns:aid=\"http://ns.adobe.com/AdobeInDesign/4.0/\" xmlns:aid5=\"http://ns.adobe.com/AdobeInDesign/5.0/\">");
		} else {
			str.append("<body>");
		}

		List<? extends RichContent> children = getChildren();
		for (int i = 0; i < children.size(); ++i) {
			RichContent child = children.get(i);
			str.append(child.toIddXml(profile));
			// A newline goes only between children, never after the last, so an empty body gives
			// "<body></body>".
			if (i != children.size() - 1) {
				str.append("\n");
			}
		}
		str.append("</body>");
		return str.toString();
	}

	/**
	 * The icxml of an InDesign copy element: the body with the default export profile, without an
	 * XML header.
	 */
	public String toIddXmlContent() {
		return toIddXml(new IddXmlExportProfile());
	}

	@Override
	public String toXhtml(XhtmlExportProfile profile, int lvl) {
		StringBuilder str = new StringBuilder();

		if (profile.includeBodyTags()) {
			str.append("<body>");
		}

		// An empty body still yields one paragraph holding a line break, so the XHTML output
		// always has at least one block.
		if (!this.getChildren().isEmpty()) {
			for (RichContent rContent : this.getChildren()) {
				str.append(rContent.toXhtml(profile, (lvl + 1)));
			}
		} else {
			str.append("<p><br/></p>");
		}
		if (profile.isPrettyPrint()) {
			str.append("\n");
		}
		if (profile.includeBodyTags()) {
			str.append("</body>");
		}
		return str.toString();
	}

	@Override
	public String toCHILIXml(CHILIXmlExportProfile profile) {
		StringBuilder str = new StringBuilder();
		// CHILI output always has the body wrapper and never an XML declaration, whatever the
		// profile holds.
		str.append("<body>");
		List<? extends RichContent> children = getChildren();
		for (int i = 0; i < children.size(); ++i) {
			RichContent child = children.get(i);
			str.append(child.toCHILIXml(profile));
			if (i != children.size() - 1) {
				str.append("\n");
			}
		}
		str.append("</body>");
		return str.toString();
	}

	@Override
	public String getXhtmlTag() {
		return "body";
	}

	/**
	 * Compares this content with another {@code Body} object for characters and
	 * visual styles equality. Basically it checks, if both Bodies have same
	 * StyledTextFragmentPieces sequences.
	 *
	 * @param targetBody A {@code Body} object we are comparing with.
	 * @param isIgnoreCase If true, differences in character case are ignored.
	 *
	 * @return {@code true} if this content has same visual impact as {@code targetBody} has.
	 */
	public boolean visualEquals(Body targetBody, boolean isIgnoreCase) {
		// Only the first character of each piece's string and the piece's styling are compared. A
		// piece whose string is empty makes charAt(0) throw StringIndexOutOfBoundsException.
		List<StyledTextFragmentPiece> sourcePieces = this.getTextFragmentPieces();
		List<StyledTextFragmentPiece> targetPieces = targetBody.getTextFragmentPieces();

		// Different piece counts mean unequal without looking at any characters.
		if (sourcePieces.size() != targetPieces.size()) {
			return false;
		}

		for (int i = 0; i < sourcePieces.size(); i++) {
			StyledTextFragmentPiece sourcePiece = sourcePieces.get(i);
			StyledCharacter sourceChar = new StyledCharacter(sourcePiece.toString().charAt(0), sourcePiece.styling);

			StyledTextFragmentPiece targetPiece = targetPieces.get(i);
			StyledCharacter targetChar = new StyledCharacter(targetPiece.toString().charAt(0), targetPiece.styling);

			if (!sourceChar.visualEquals(targetChar, isIgnoreCase)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns all {@code StyledTextFragmentPiece} objects from the paragraphs, styled text fragments
	 * and listings that are direct children of this {@code Body}.
	 *
	 * @return List of all {@code StyledTextFragmentPiece} objects from all {@code StyledTextFragment}s that are children of this {@code Body}.
	 */
	public List<StyledTextFragmentPiece> getTextFragmentPieces() {
		List<StyledTextFragmentPiece> allPieces = new ArrayList<>();
		List<? extends RichContent> children = getChildren();
		// A null child list yields an empty result. Children of other types, such as Header or
		// Image, add no pieces.
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				RichContent child = children.get(i);
				if (child instanceof Paragraph) {
					Paragraph paragraph = (Paragraph) child;
					StyledTextFragment piece = paragraph.getTextFragment();
					if (piece != null) {
						allPieces.addAll(piece.getTextFragmentPieces());
					}
				} else if (child instanceof StyledTextFragment) {
					StyledTextFragment piece = (StyledTextFragment) child;
					allPieces.addAll(piece.getTextFragmentPieces());
				} else if (child instanceof Listing) {
					List<ListingEntry> listEntries = ((Listing) child).getChildren();
					for (ListingEntry listEntry: listEntries) {
						allPieces.addAll(listEntry.getTextFragmentPieces());
					}
				}
			}
		}
		return allPieces;
	}

	/**
	 * Returns the splitted list of TextFragment objects from all of it's contents
	 * @param newDelimiterList
	 *            the list of delimiters on which the splitting has to be done
	 * @return the list of splitted TextFragment as per the newDelimiterList
	 */
	public  List<TextFragment> splitOn (List<String> newDelimiterList){
		List<TextFragment> fragments = new ArrayList<>();
		// Only the keys of the map returned by split are kept, in that map's key iteration order.
		Iterator<TextFragment> textFragmentIterator = getTextFragmentIterator();
		while(textFragmentIterator.hasNext()){
			TextFragment textFragment  = textFragmentIterator.next();
			//get the splitted text fragments
			fragments.addAll(textFragment.split(newDelimiterList).keySet());
		}
		return fragments;
	}
}
