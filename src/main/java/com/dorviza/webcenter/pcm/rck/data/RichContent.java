/*
 * Base of the rich-content tree. Each node knows the container it belongs to and may carry
 * outputclasses and ruletags strings. Each concrete node must render itself as Idd XML, XHTML,
 * plain text, CHILI XML and Apache POI spreadsheet rich text. toString renders XHTML with a
 * default profile at level 0.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;

import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public abstract class RichContent {

	/**
	 * Set by a container's append when the node is added, and null for a root. Container code that
	 * passes content upward needs this set.
	 */
	private RichContentContainer<? extends RichContent> parent;
	
	private String outputclasses;

	private String ruletags;
	
	public RichContent(){
		
	}
	
	public RichContentContainer<? extends RichContent> getParent() {
		return parent;
	}
	
	public void setParent(RichContentContainer<? extends RichContent> parent) {
		this.parent = parent;
	}
	
	
	public String getOutputclasses() {
		return outputclasses;
	}

	public void setOutputclasses(String outputclasses) {
		this.outputclasses = outputclasses;
	}

	public String getRuletags() {
		return ruletags;
	}

	public void setRuletags(String ruletags) {
		this.ruletags = ruletags;
	}

	public abstract String toIddXml(IddXmlExportProfile profile);
	
	/**
	 * lvl is the nesting depth used for pretty-print indentation. Containers pass lvl + 1 to their
	 * children.
	 */
	public abstract String toXhtml(XhtmlExportProfile profile, int lvl); 
	
	public abstract String toSimpleText(SimpleTextExportProfile profile);
	
	public abstract String toCHILIXml(CHILIXmlExportProfile profile);
	
	public abstract String getXhtmlTag();
	
	public abstract XSSFRichTextString toXSSFRichTextString(XSSFRichTextProfile profile);

	@Override
	public String toString() {
		return toXhtml(new XhtmlExportProfile(), 0);
	}
	
}
