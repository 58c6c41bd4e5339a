/*
 * Holds a list, ordered or unordered, whose direct children are all ListingEntry items. Any other
 * content appended to it is passed on to its parent. XHTML output comes from the inherited
 * container rendering with an "ol" or "ul" tag. Plain text puts a bullet from the profile before
 * each entry. Spreadsheet rich text puts "n. " or a bullet character before each entry and copies
 * the entry's font runs.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class Listing extends RichContentContainer<ListingEntry> {

	private List<ListingEntry> children = new ArrayList<>();
	
	private boolean ordered;
	
	
	public Listing(boolean ordered) {
		super();
		this.ordered = ordered;
	}

	public boolean isOrdered() {
		return ordered;
	}

	@Override
	public void append(RichContent child) {
		// Content that is not an entry goes to getParent(), so the parent must be set before such
		// content arrives, or this call fails with a NullPointerException.
		if(child instanceof ListingEntry){
			child.setParent(this);
			children.add((ListingEntry) child);
		}else{
			getParent().append(child);
		}
	}

	@Override
	public String getXhtmlTag() {
		if(isOrdered()){
			return "ol";
		}else{
			return "ul";
		}
	}

	@Override
	public String toSimpleText(SimpleTextExportProfile profile) {
		StringBuilder str = new StringBuilder();
		
		List<? extends RichContent> children = getChildren();
		
		for (int i = 0; i < children.size(); i++) {
			RichContent child = children.get(i);
			
			if(isOrdered()){
				// Numbering starts at 1, so the third entry (i = 2) gets
				// getOrderedBulletPrefix(3).
				str.append(profile.getOrderedBulletPrefix(i+1));
			}else{
				str.append(profile.getUnorderedBulletPrefix());
			}
			
			str.append(child.toSimpleText(profile));
			
			// A newline goes only between entries, so two entries give "A\nB" with no newline at
			// the end.
			if(i  != children.size()-1){
				str.append("\n");
			}
		}
		
		
		return str.toString();
	}

	@Override
	public XSSFRichTextString toXSSFRichTextString(XSSFRichTextProfile profile) {
		XSSFRichTextString string = new XSSFRichTextString();
		List<? extends RichContent> children = getChildren();
		boolean isOrderd = isOrdered();
		int orderedNum = 1;
		for (int i = 0; i < children.size(); i++) {
			RichContent rContent = children.get(i);
			XSSFRichTextString partString = rContent.toXSSFRichTextString(profile);
			String simplePartString = partString.getString();
			
			
			if(isOrderd){
				// The counter advances only for ordered lists; for example, the second entry
				// starts with "2. ".
				string.append(Integer.toString(orderedNum) + ". ");
				orderedNum++;
				
			}else{
				string.append("\u2022 ");
			}
			
			
			// The prefix is appended without a font. Then each formatting run of the entry is
			// copied as a substring of the entry's plain string, using that run's font. An entry
			// with no runs contributes only its prefix.
			for (int j = 0; j < partString.numFormattingRuns(); j++) {
				int start = partString.getIndexOfFormattingRun(j);
				int runLength = partString.getLengthOfFormattingRun(j);
				int end = start + runLength;
				
				XSSFFont font = partString.getFontOfFormattingRun(j);
				
				string.append(simplePartString.substring(start, end), font);
				
			}
			
			if(i+1 != children.size()){
				string.append("\n");
			}
		}
		return string;
	}
	
	@Override
	public List<ListingEntry> getChildren() {
		return children;
	}
}
