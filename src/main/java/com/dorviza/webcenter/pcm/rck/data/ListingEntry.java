/*
 * A list item that takes the same block children as a root container and renders with the tag
 * "li". It can also flatten its text into one list of styled pieces, taken in child order from its
 * paragraphs and from styled text fragments placed directly inside it.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

public class ListingEntry extends RichContentRootContainer{

	@Override
	public String getXhtmlTag() {
		return "li";
	}

	public List<StyledTextFragmentPiece> getTextFragmentPieces(){
		List<StyledTextFragmentPiece> allPieces = new ArrayList<>();
		
		List<? extends RichContent> children = getChildren();
		if(children != null){
			for (int i = 0; i < children.size(); i++) {
				RichContent child = children.get(i);
				
				
				// A paragraph with no fragment adds nothing. Children other than paragraphs and
				// styled fragments, such as nested listings or tables, add no pieces.
				if(child instanceof Paragraph){
					Paragraph paragraph = (Paragraph)child;
					StyledTextFragment piece = paragraph.getTextFragment();					
					if(piece != null){
						allPieces.addAll(piece.getTextFragmentPieces());
					}
				}else if(child instanceof StyledTextFragment){
					StyledTextFragment piece = (StyledTextFragment)child;
					allPieces.addAll(piece.getTextFragmentPieces());
				}
	
			}	
		}
		
		return allPieces;
	}
}
