/*
 * Generic base for nodes that hold children of type T. Subclasses decide what append accepts and
 * where getChildren gets its list, and this class builds every output format by joining the
 * children's renderings. Idd XML, plain text and CHILI XML separate children with "\n". XHTML
 * wraps the children in the container's tag, with optional pretty-print indentation. Spreadsheet
 * output rebuilds one rich string run by run. The text-fragment iterator walks the tree depth
 * first and yields TextFragment leaves, stepping into nested containers.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public abstract class RichContentContainer<T extends RichContent> extends RichContent implements Iterable<T>{
	
	public RichContentContainer(){
	
	}
	
	/**
	 * Implementations either keep the child and set its parent, or pass it on to their own parent.
	 */
	public abstract void append(RichContent child);
	
	public abstract List<T> getChildren();
	
	@SuppressWarnings("unchecked")
	public List<T> getChildrenOfType(List<Class<? extends RichContent>> classes){
		List<T> filtered = new ArrayList<>();
		
		for(RichContent rContent : getChildren()){
			
			for(Class<? extends RichContent> filterClass : classes){
				if(filterClass.isInstance(rContent)){
					filtered.add((T) rContent);
					break;
				}
			}
			
		}
		
		return filtered;
	}
	
	@Override
	public String toIddXml(IddXmlExportProfile profile){
		StringBuilder str = new StringBuilder();
		
		List<? extends RichContent> children = getChildren();
		
		
		for (int i = 0; i < children.size(); i++) {
			RichContent child = children.get(i);
			
			str.append(child.toIddXml(profile));
			
			// The separator goes only between children: three children give "a\nb\nc", one child
			// gives no newline, and no children give an empty string.
			if(i  != children.size()-1){
				str.append("\n");
			}
		}
		
		return str.toString();
	}
	
	@Override
	public String toXhtml(XhtmlExportProfile profile, int lvl){
		StringBuilder str = new StringBuilder();
		
		// With pretty print on, the opening and closing tags each start on a new line indented for
		// lvl. Children are rendered at lvl + 1, so they are indented one step deeper.
		if(profile.isPrettyPrint()){
			str.append("\n");
			str.append(XhtmlUtil.prettyIndent(profile, lvl));
		}
		
		str.append("<");
		str.append(getXhtmlTag());
		str.append(">");
		
		for(RichContent rContent : getChildren()){
			str.append(rContent.toXhtml(profile, lvl+1));
		}
		
		if(profile.isPrettyPrint()){
			str.append("\n");
			str.append(XhtmlUtil.prettyIndent(profile, lvl));
		}
		
		str.append("</");
		str.append(getXhtmlTag());
		str.append(">");
		
		return str.toString();
		
	}
	
	@Override
	public String toSimpleText(SimpleTextExportProfile profile){
		StringBuilder str = new StringBuilder();
		
		List<? extends RichContent> children = getChildren();
		
		
		for (int i = 0; i < children.size(); i++) {
			RichContent child = children.get(i);
			
			str.append(child.toSimpleText(profile));
			
			if(i  != children.size()-1){
				str.append("\n");
			}
		}
		
		return str.toString();
	}
	
	@Override
	public String toCHILIXml(CHILIXmlExportProfile profile){
		StringBuilder str = new StringBuilder();
		
		List<? extends RichContent> children = getChildren();
		
		
		for (int i = 0; i < children.size(); i++) {
			RichContent child = children.get(i);
			
			str.append(child.toCHILIXml(profile));
			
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
		for (int i = 0; i < children.size(); i++) {
			RichContent rContent = children.get(i);
			XSSFRichTextString partString = rContent.toXSSFRichTextString(profile);
			String simplePartString = partString.getString();
			// Each run is copied as the substring from start to start + length of the child's
			// plain string, with that run's font. For example, a run at index 4 with length 3
			// copies characters 4 to 6.
			for (int j = 0; j < partString.numFormattingRuns(); j++) {
				int start = partString.getIndexOfFormattingRun(j);
				int runLength = partString.getLengthOfFormattingRun(j);
				int end = start + runLength;
				
				XSSFFont font = partString.getFontOfFormattingRun(j);
				
				string.append(simplePartString.substring(start, end), font);
				
			}
			
			// A newline goes between children only, not after the last one.
			if(i+1 != children.size()){
				string.append("\n");
			}
		}
		
		
		return string;
	}

	@Override
	public Iterator<T> iterator() {
		return getChildren().iterator();
	}
	
	/**
	 * Lazy depth-first iterator. The field initialisers of the anonymous class run in the order
	 * written, so children is filled before getNextFragment() loads the first look-ahead. Moving
	 * nextTextFragment above children would make that first call read a null list. The child list
	 * is read once, when the iterator is created.
	 */
	public Iterator<TextFragment> getTextFragmentIterator(){
	
		return new Iterator<TextFragment>(){

			// Position in children. While a nested iterator is active, this stays on that
			// container and moves past it only when the nested iterator runs out.
			int childIndex = 0;
			List<T> children = getChildren();

			Iterator<TextFragment> textFragmentsInChildIterator = null;
			
			
			// Look-ahead value: the fragment the next call to next() will return, or null once the
			// walk is done.
			TextFragment nextTextFragment = getNextFragment(); 
			

			public TextFragment getNextFragment() {
				nextTextFragment = null;

				boolean tryNextChild = false;
				
				//IF WE HAVE A CHILD CHILDITERATOR
				if(textFragmentsInChildIterator != null){
					
					//IF CHILDITERATOR HAS MORE FRAGMENTS THEN GET THOSE
					if(textFragmentsInChildIterator.hasNext()){
						nextTextFragment = textFragmentsInChildIterator.next();
					}else{
						//WE NEED TO TRY TO FIND THE TEXTFRAGMENTS OF THE NEXT CHILD
						textFragmentsInChildIterator = null;
						tryNextChild = true;
						childIndex++;
					}
				}else{
					tryNextChild = true;
				}
				
				if(tryNextChild){
					//TRY TO FIND THE NEXT TEXTFRAGMENT...
					while(childIndex < children.size()){
						T child = children.get(childIndex);
			
						// A leaf fragment is taken at once by moving past it. A container stays at
						// childIndex while its iterator still supplies fragments.
						if(child instanceof TextFragment){
							nextTextFragment = (TextFragment) child;
							childIndex++;
							break;
						}else if(child instanceof RichContentContainer<?>){
							@SuppressWarnings("unchecked")
							RichContentContainer<RichContent> richContentContainer = (RichContentContainer<RichContent>) child; 
							textFragmentsInChildIterator = richContentContainer.getTextFragmentIterator();
							
							// A nested container with no fragments drops through to childIndex++,
							// and the scan moves on to the next sibling.
							if(textFragmentsInChildIterator.hasNext()){
								nextTextFragment = textFragmentsInChildIterator.next();
								break;
							}
						}
						childIndex++;
					}
				}

				
				return nextTextFragment;
			}
			
			
			@Override
			public boolean hasNext() {				
				return nextTextFragment != null;
			}

			
			@Override
			public TextFragment next() {
				// Returns the look-ahead and loads the next one. Once the walk is finished it
				// returns null instead of throwing NoSuchElementException.
				TextFragment toBeReturned = nextTextFragment;
				
				nextTextFragment = getNextFragment();
				
				return toBeReturned;
			}
		};
	}
	
}
