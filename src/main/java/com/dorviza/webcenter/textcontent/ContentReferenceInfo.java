package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reference in the Document object model that is used in the SmartNaming process.
 */
public class ContentReferenceInfo implements Serializable, Cloneable {
	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defines the type of a reference error
	 */
	public enum ReferenceErrorType {
		/**
		 * The kind of problem recorded on a reference with setError.
		 */
		WARNING, ERROR
	}

	// The ID of this reference
	private String id = null;
	// The Content document for this ID
	private Content content = null;
	// Error type and tag
	private ReferenceErrorType errorType = null;
	private String errorTag = null;
	// params for the errorTags
	private List<String> errorTagParams = new ArrayList<String>();
	/**
	 * Maps a language to its HTML-insertable preview text. It stays null until content has been
	 * set at least once.
	 */
	private Map<String, String> referencedTextPreviews = null;

	/**
	 * Constructor
	 */
	public ContentReferenceInfo() {
	}

	/**
	 * Get the ID for this reference
	 */
	public String getId() {
		return id;
	}

	/**
	 * Make this ID based on the given SmartName, leaving out the language argument
	 */
	public void createIdFrom(SmartName smartName) {
		// Both supported smart names need at least two String arguments. Fewer arguments throw
		// IndexOutOfBoundsException, and non-String arguments throw ClassCastException. Only the
		// first two arguments are kept, so the language is dropped and every language of one
		// reference gets the same ID.
		if (smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE
				.getName())) {
			String docRefName = smartName.getArguments()
					.get(0);
			String instanceSeq = smartName.getArguments()
					.get(1);
			SmartName noLangSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName(),
					docRefName, instanceSeq);
			id = noLangSmartName.getFullName();
		} else if (smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {
			String docRefName = smartName.getArguments().get(0);
			String docVersion = smartName.getArguments().get(1);
			SmartName noLangSmartName = new SmartName(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName(),
					docRefName, docVersion);
			id = noLangSmartName.getFullName();
		} else {
			// Any other smart name is rejected, and the ID is left unchanged.
			throw new IllegalArgumentException("This smartname is not supported to make an ID from!");
		}
	}

	/**
	 * Get the Content for this reference.
	 * 
	 * @return The Content document
	 */
	public Content getContent() {
		return content;
	}

	/**
	 * Set the Content for this reference.
	 * 
	 */
	public void setContent(Content content) {
		this.content = content;
		// Previews are rebuilt on every set. If content is null, the previous previews are kept
		// and not cleared.
		generateReferencedTextPreviews();
	}

	/**
	 * Generate the smart reference preview string based on the Content document
	 */
	public void generateReferencedTextPreviews() {
		if (this.content == null) {
			return;
		}
		// A Content that is not a TextContent ends up with an empty map, not null.
		this.referencedTextPreviews = new HashMap<String, String>();
		if (this.content instanceof TextContent) {
			TextContent textContent = (TextContent) this.content;
			for (TextContentElement element : textContent) {
				TextData data = element.getTextData();
				// Simple text is first converted to rich text and only then made HTML-insertable.
				// The conversion must therefore run on the unescaped text. If two elements share a
				// language, the later one replaces the earlier.
				String referencedText = data.getTextDataString().trim();
				if (textContent.getType() == ContentTextType.SIMPLE) {
					referencedText = ContentUtil.convertSimpleToRichText(referencedText);
				}
				referencedText = PCMRichTextFormatter.makeHTMLInsertable(referencedText);
				this.referencedTextPreviews.put(element.getLanguage(), referencedText);
			}
		}
	}

	/**
	 * Set that this is an error, with the given type and tag.
	 */
	public void setError(ReferenceErrorType errorType, String errorTag) {
		this.errorType = errorType;
		this.errorTag = errorTag;
	}

	/**
	 * Get the list of tag params.
	 */
	public List<String> getErrorTagParams() {
		return errorTagParams;
	}

	/**
	 * Set the list of tag params.
	 */
	public void setErrorTagParams(List<String> errorTagParams) {
		this.errorTagParams = errorTagParams;
	}

	/**
	 * Create a one line string representation
	 * 
	 * @return A String representation
	 */
	@Override
	public String toString() {
		// Only the ID is shown. Error state and content are left out.
		return "Id-" + id;
	}

	/**
	 * Clones the ContentReferenceInfo
	 */
	public ContentReferenceInfo clone(Content content) throws CloneNotSupportedException {
		// super.clone copies fields shallowly. The parameter list and the preview map are copied
		// below so the clone does not share them with this object.
		ContentReferenceInfo contentReferenceInfo = (ContentReferenceInfo) super.clone();
		contentReferenceInfo.setErrorTagParams(new ArrayList<String>(errorTagParams));
		if (this.referencedTextPreviews != null) {
			contentReferenceInfo.referencedTextPreviews = new HashMap<String, String>(referencedTextPreviews);
		}
		// If the given content is not null, this replaces the copied previews with ones built from
		// that content. The copied map survives only when the content is null.
		contentReferenceInfo.setContent(content);
		return contentReferenceInfo;
	}
}
