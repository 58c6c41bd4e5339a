package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.List;

public class MutableFontoDocumentInfo extends FontoDocumentInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	
	public MutableFontoDocumentInfo(String docversionid, List<MutableFontoParent> parents)
	{
		super(docversionid, parents);
	}

	@Override
    public List<MutableFontoParent>getMutableParents()
    {
    	return super.getMutableParents();
	}
	
	@Override
    public List<MutableFontoParent>getMutableExtraParents()
    {
    	return super.getMutableExtraParents();
	}
	
	@Override
	public List<String> getAnnotationIds()
	{
		// Returns the live list instead of the superclass's read-only view, so callers can add to
		// it.
		return annotationIds;
	}
	
	public void setDocversionId(String docversionid)
	{
		this.docversionid = docversionid;
	}
	
	public void addParent(MutableFontoParent parent)
	{
		// Skips a null parent, one with a blank id, and one equal to a parent already present.
		if(parent != null && StringUtils.checkForValue(parent.getFontoDocumentId()) && !this.parents.contains(parent))
			this.parents.add(parent);
	}

    /**
     * Replace parents with {@code parents}
     * @param parents new parents
     */
    public void setParents(List<MutableFontoParent> parents)
	{
		// The list is kept by reference, so later changes by the caller show through; unlike
		// setAnnotationIds, null is not filtered.
		this.parents = parents;
	}

    /**
     * Replace extra parents with {@code extraParents}
     * @param extraParents new extra parents
     */
    public void setExtraParents(List<MutableFontoParent> extraParents)
    {
    	this.extraParents = extraParents;
    }
    
	/**
	 * Set list of annotation IDs; a {@code null} list is ignored
	 * @param annotIds annotation IDs
	 * @see #getAnnotationIds()
	 */
	public void setAnnotationIds(List<String> annotIds)
	{
		if (annotIds != null)
			this.annotationIds = annotIds;
	}

	/**
	 * Adds annotation 'ID' if it is in 'IDFormat' and not yet present.
	 * @param annotId annotation 'ID'
	 */
	public void addAnnotationId(String annotId)
	{
		// Values not in ID format are dropped without notice; the duplicate check is a linear
		// scan.
		if (IdGenerator.isIDFormat(annotId) && !this.annotationIds.contains(annotId))
		{
			this.annotationIds.add(annotId);
		}
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public void setSegment(boolean isSegment)
	{
		this.isSegment = isSegment;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	/** Takes the map or topic type of the document from the file name of its version. */
	public void setDocType(DocVersion docVersion)
	{
		this.docType = StructuredContentMgr.getTypeFromExtension(docVersion.getOrigFileName());
	}

}
