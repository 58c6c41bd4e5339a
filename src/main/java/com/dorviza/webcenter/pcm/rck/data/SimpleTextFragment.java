/*
 * Stores unstyled text as a list of characters and renders it in each export format. It can be
 * built from a string or flattened from a StyledTextFragment, where whitespace runs and
 * non-character pieces become single spaces. split cuts the text at one-character delimiters and
 * maps each non-empty piece to where it starts. Idd and CHILI XML wrap the text in a "p" element
 * styled from the profile, escape each character, and write newlines as "&#xA;".
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;
import com.dorviza.webcenter.pcm.rck.parser.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class SimpleTextFragment extends RichContent implements TextFragment, Iterable<Character>{
	
	/**
	 * Visible to the whole package and changed in place by append and prepend. iterator() returns
	 * this list's own iterator.
	 */
	List<Character> characters = new ArrayList<>();
	
	public SimpleTextFragment(){
		
	}
	
	public SimpleTextFragment(String string){
		char cs[] = string.toCharArray();
		
		for(char c : cs){
			append(c);
		}
	}
	
	public SimpleTextFragment(StyledTextFragment textFragment){
		append(textFragment);
	}
	
	public void append(StyledTextFragment textFragment){
		textFragment.trim();
		
		for(StyledTextFragmentPiece piece : textFragment.getTextFragmentPieces()){
			if(piece instanceof StyledCharacter){
				StyledCharacter sChar = (StyledCharacter)piece;
				char c = sChar.getCharacter();
				
				// Whitespace is kept only when the last stored character is not whitespace, and an
				// empty fragment counts as whitespace. So the pieces ' ', 'a', ' ', ' ', 'b' give
				// "a b": the leading space is dropped and the double space collapses to one.
				if(StyledCharacter.isWhiteSpace(c)){
					if(!isLastCharWhiteSpace()){
						append(c);
					}
				}else{
					append(c);
				}
				
			}else{
				// A piece that is not a character, such as an inline tag, stands for one space
				// under the same collapsing rule.
				if(!isLastCharWhiteSpace()){
					append(' ');
				}
			}
		}
	}
	

	public void prepend(char c){
		characters.add(0,c);
	}
	
	public void append(char c){
		characters.add(c);
	}
	
	public boolean isLastCharWhiteSpace(){
		if(characters.size() > 0){
			Character lastChar = characters.get(characters.size()-1);
			return StyledCharacter.isWhiteSpace(lastChar);
		}

		// An empty fragment counts as whitespace, which stops append(StyledTextFragment) from
		// starting the text with a space.
		return true;
	}
	
	public int size(){
		return characters.size();
	}

	@Override
	public LinkedHashMap<SimpleTextFragment, Integer> split(List<String> newDelimiterList) {
		LinkedHashMap<SimpleTextFragment, Integer> fragments = new LinkedHashMap<>();
		
		SimpleTextFragment currentTextFragment = new SimpleTextFragment();
		
		int start = 0;
		for(int i = 0; i < characters.size(); i++){
			char character = characters.get(i);
			// Each character is compared as a one-character string, so a delimiter entry longer
			// than one character never matches.
			if(newDelimiterList.contains("" + character)){
				if(currentTextFragment.size() > 0){
					fragments.put(currentTextFragment, start);
				}
				start = i;
				// For example, "ab,cd" split on "," gives "ab" at 0 and "cd" at 3. Consecutive
				// delimiters add no empty entry, and start always points just past the last
				// delimiter seen.
				start++;//HERE WE SKIP THE DELIMITER thus index is combined with the delim before the next textfragment  
				currentTextFragment = new SimpleTextFragment();							
			}else{
				currentTextFragment.append(character);
			}	
		}
		
		// The map keeps insertion order, which is the order of the text. Keys use Object identity,
		// because neither this class nor RichContent overrides equals. The last piece is added
		// only if it is not empty.
		if(!fragments.keySet().contains(currentTextFragment)&& currentTextFragment.size() > 0){
			fragments.put(currentTextFragment, start);
		}
		
		return fragments;
	}

	
	@Override
	public String toXhtml(XhtmlExportProfile profile, int lvl) {
		// Only the escaped text is returned, with no tag around it.
		return XhtmlUtil.escapeXhtml(toString());
	}
	
	@Override
	public String toSimpleText(SimpleTextExportProfile profile) {
		return toString();
	}
	
	@Override
	public String getXhtmlTag() {
		// Has no element of its own; its XHTML is bare escaped text.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toIddXml(IddXmlExportProfile profile){
		StringBuilder str = new StringBuilder();
		
		String pStyleAttr = "pstyle";
		// When the profile asks for the Adobe namespace, the attribute is written as "aid:pstyle"
		// instead of "pstyle".
		if(profile.useAdobeNs()){
			pStyleAttr = "aid:pstyle";
		}
		
		str.append("<p " + pStyleAttr + "=\"" + profile.getParagraphStyleName(this) + "\">");
		
		
		for(char c : characters){
		
			// A newline is written as the character reference &#xA; so it is kept inside the XML
			// text; every other character is escaped one at a time.
			if(c == '\n'){
				str.append("&#xA;");
			}else{
				str.append(XmlUtil.escapeXml(c));
			}
		}
		
		str.append("</p>\n");
		
		return str.toString();
	}
	
	@Override
	public String toCHILIXml(CHILIXmlExportProfile profile) {
		StringBuilder str = new StringBuilder();
		
		String pstyle = profile.getParagraphStyleName(this);
		
		// A null or empty style name gives a plain "<p>" with no attribute.
		if(pstyle == null || pstyle.isEmpty()){
			str.append("<p>");
		}else{
			str.append("<p " + pstyle + "=\"" + pstyle + "\">");	
		}
		
		
		
		for(char c : characters){
		
			if(c == '\n'){
				str.append("&#xA;");
			}else{
				str.append(XmlUtil.escapeXml(c));
			}
		}
		
		str.append("</p>\n");
		
		return str.toString();
	}

	@Override
	public XSSFRichTextString toXSSFRichTextString(XSSFRichTextProfile profile) {
		XSSFRichTextString string = new XSSFRichTextString();
		
		for(char c : characters){
			string.append(c + "");
		}
		return string;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		
		for(char c : characters){
			str.append(c);
		}
		
		return str.toString();
	}

	@Override
	public Iterator<Character> iterator() {
		return characters.iterator();
	}

}
