/*
 * Holds what is known about one Fonto document: its version ID, the parents that reference it,
 * extra parents, annotation IDs, language, segment flag, project and document type. Public reads
 * go through unmodifiable views, while subclasses reach the live lists through the protected
 * getters; getJSONState turns the state into a JSON object.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontoDocumentInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    protected String docversionid = null;
    protected List<MutableFontoParent> parents = new ArrayList<>();
    protected List<MutableFontoParent> extraParents = new ArrayList<>();
	protected List<String> annotationIds = new ArrayList<>();
	protected String language = null;
	protected boolean isSegment = false;
	protected String projectId = null;
	protected StructuredContentMgr.DocumentTypeEnum docType = null;
    
	public FontoDocumentInfo(String docversionid, List<MutableFontoParent> parents)
	{
		this.docversionid = docversionid;
		// Copies the elements rather than keeping the caller's list; a null list leaves parents
		// empty.
		if(parents != null)
			this.parents.addAll(parents);
	}
	
	public String getDocVersionId()
	{
		return this.docversionid;
	}

	public List<FontoParent> getParents()
	{
		return Collections.unmodifiableList(parents);
	}

	public List<FontoParent> getExtraParents()
	{
		return Collections.unmodifiableList(extraParents);
	}

	protected List<MutableFontoParent>getMutableParents()
	{
		return parents;
	}

	protected List<MutableFontoParent>getMutableExtraParents()
	{
		return extraParents;
	}

    
	public List<String> getAnnotationIds()
	{
		return Collections.unmodifiableList(annotationIds);
	}

	public String getLanguage()
	{
		return language;
	}

	public boolean isSegment()
	{
		return isSegment;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public boolean isDitaMap()
	{
		// False while docType is still null, as well as for any type other than DITAMAP.
		return docType == StructuredContentMgr.DocumentTypeEnum.DITAMAP;
	}

	public JSONObject getJSONState()
	{
		JSONObject document = new JSONObject();
		document.put("docVersionId", getDocVersionId());

		JSONArray parents = new JSONArray();
		getParents().forEach(parent -> {
			JSONObject parentJSON = new JSONObject();
			// Each parent becomes a one-key object mapping its document ID to its reference index,
			// e.g. {"abc": 2}; a missing index is written as JSONObject.NULL, because putting a
			// Java null would drop the key.
			parentJSON.put(parent.getFontoDocumentId(), parent.getReferenceIndex() == null ? JSONObject.NULL : parent.getReferenceIndex());
			parents.put(parentJSON);
		});
		document.put("parents", parents);

		// The extraParents array is only written when there is at least one extra parent.
		if (getExtraParents() != null && !getExtraParents().isEmpty())
		{
			JSONArray extraParentsJSON = new JSONArray();
			getExtraParents().forEach((extraParent) -> {
				JSONObject parentJSON = new JSONObject();
				parentJSON.put(extraParent.getFontoDocumentId(), extraParent.getReferenceIndex() == null ? JSONObject.NULL : extraParent.getReferenceIndex());
				extraParentsJSON.put(parentJSON);
			});
			document.put("extraParents", extraParentsJSON);

			if (StringUtils.checkForValue(language))
			{
				document.put("language", language);
			}

			if (isSegment)
			{
				document.put("isSegment", isSegment);
			}
		}

		return document;
	}
}
