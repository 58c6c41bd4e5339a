/*
 * Top-level container that accepts block content: paragraphs, listings, tables, images and
 * headers, each taking this container as its parent. A loose StyledTextFragment is first wrapped
 * in a new Paragraph. Nested containers of other kinds, and any content that matches none of the
 * branches, are dropped without error.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

public abstract class RichContentRootContainer extends RichContentContainer<RichContent> {

	private List<RichContent> children = new ArrayList<>();
	
	
	
	public RichContentRootContainer() {
		super();
	}
	
	
	@Override
	public void append(RichContent child) {
		if(child instanceof Paragraph){
			child.setParent(this);
			children.add(child);
		}else if(child instanceof Listing){
			child.setParent(this);
			children.add(child);
		}else if(child instanceof Table){
			child.setParent(this);
			children.add(child);
		}else if(child instanceof Image){
			child.setParent(this);
			children.add(child);
		}else if(child instanceof Header){
			child.setParent(this);
			children.add(child);
		}else if(child instanceof StyledTextFragment){
			// The wrapper gets its text before its parent is set. Paragraph.append sends only
			// non-text content to its parent, so the text path does not need the parent yet.
			Paragraph para = new Paragraph();
			para.append(child);
			para.setParent(this);
			
			children.add(para);
		}else if(child instanceof RichContentContainer<?>){
			//we can't append these...
		}
	}

	@Override
	public List<RichContent> getChildren() {
		return children;
	}
	
}
