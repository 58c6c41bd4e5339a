/*
 * Collects all appended text into one StyledTextFragment and hands any other content up to its
 * parent. Each new fragment loses its leading whitespace, and the merged text loses a trailing
 * line break or trailing whitespace. Both are remembered in two flags, so the next append can
 * decide whether to put back a newline, a single space, or nothing. XHTML output wraps the text in
 * "p" unless the paragraph sits inside a ListingEntry, and writes "br" for an empty paragraph.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class Paragraph extends RichContentContainer<StyledTextFragment>{

	private StyledTextFragment textFragment;
	
	/**
	 * Set when the last append trimmed trailing whitespace from the merged text. The next append
	 * reads it to put back one space.
	 */
	private boolean hadTrailingWhiteSpace = false;
	/**
	 * Set when the last append trimmed a trailing line break. It takes priority over the
	 * whitespace flag on the next append and also controls an extra "br" in XHTML.
	 */
	private boolean hadTrailingNewline = false;
	
	
	public StyledTextFragment getTextFragment() {
		return textFragment;
	}

	@Override
	public void append(RichContent child) {
		if(child instanceof SimpleTextFragment){
			// Plain fragments are wrapped first, so both kinds of text go through the same styled
			// merge below.
			child = new StyledTextFragment((SimpleTextFragment) child);
		}
		
		if(child instanceof StyledTextFragment){
			StyledTextFragment newTextFragment = (StyledTextFragment)child;
			
			boolean newHadLeadingWhiteSpace = false;
			if(newTextFragment.isFirstCharWhiteSpace()){
				newTextFragment.trimLeadingWhiteSpace();
				newHadLeadingWhiteSpace = true;
			}
			
			
			if(textFragment == null){
				textFragment = newTextFragment;
				textFragment.setParent(this);
			}else{
				// If a line break was trimmed last time, a '\n' joins the old and new text.
				// Otherwise one space joins them if either side had whitespace trimmed. For
				// example, "a " followed by "b" gives "a b", and "a" followed by "b" gives "ab".
				if(hadTrailingNewline){
					textFragment.append('\n');
				}else if(hadTrailingWhiteSpace || newHadLeadingWhiteSpace){
					textFragment.append(' ');
				}
				
				textFragment.combine(newTextFragment);
			}
			


			// Both flags are reset on every append, so they describe only the end of the latest
			// merged text. The line break is checked before whitespace.
			hadTrailingNewline = false;
			hadTrailingWhiteSpace = false;
			if(textFragment.hasTrailingLineBreak()){
				textFragment.trimTralingLineBreak();
				
				hadTrailingNewline = true;
				hadTrailingWhiteSpace = false;
			}else if(textFragment.isLastCharWhiteSpace()){
				textFragment.trimTralingWhiteSpace();
				
				hadTrailingNewline = false;
				hadTrailingWhiteSpace = true;
				
			}
			
		}else{
			getParent().append(child);
		}
	}

	@Override
	public List<StyledTextFragment> getChildren() {
		List<StyledTextFragment> texts = new ArrayList<>();
		
		if(textFragment != null){
			texts.add(textFragment);
		}else{
			// With no text yet, an empty fragment is returned, so container renderers always see
			// exactly one child.
			texts.add(new StyledTextFragment());
		}
		
		
		return texts;
	}

	@Override
	public String getXhtmlTag() {
		return "p";
	}

	@Override
	public String toXhtml(XhtmlExportProfile profile, int lvl){
		StringBuilder str = new StringBuilder();
		
		// The fragment's parent is set to this paragraph on the first append, so this usually
		// resolves to the paragraph itself. Its parent then decides whether the "p" tags are
		// written.
		RichContentContainer<? extends RichContent> richContent = textFragment != null ? textFragment.getParent() : null;
		
		if(profile.isPrettyPrint()){
			str.append("\n");
			str.append(XhtmlUtil.prettyIndent(profile, lvl));
		}
		
		if(richContent == null || !(richContent.getParent() instanceof ListingEntry)){
			str.append("<");
			str.append(getXhtmlTag());
			str.append(">");
		}
	
		
		if(textFragment != null && textFragment.size() > 0){
			str.append(textFragment.toXhtml(profile, lvl));
			
			// An extra "br" is written only when a trimmed line break is pending and the fragment
			// still reports a trailing break.
			if(hadTrailingNewline && textFragment.hasTrailingLineBreak()){
				str.append("<br/>");
			}
		}else{
			// An empty paragraph becomes "<p><br/></p>", or just "<br/>" inside a list entry.
			str.append("<br/>");
		}

		
		if(richContent == null || (!(richContent.getParent() instanceof ListingEntry))){
			str.append("</");
			str.append(getXhtmlTag());
			str.append(">");
		}
		
		return str.toString();
		
		
	}
	
}
