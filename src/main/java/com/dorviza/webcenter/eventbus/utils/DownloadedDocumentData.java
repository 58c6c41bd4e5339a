/*
 * Holds a document name, its downloaded DocVersion and the projects it belongs to, and can regroup
 * a list of these by project.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadedDocumentData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private DocVersion docVersion;
	
	private String documentName;
	
	private List<Project> projects;
	
	public DownloadedDocumentData(String documentName, DocVersion docVersion, List<Project> projects)
	{
		this.documentName = documentName;
		this.docVersion = docVersion;
		this.projects = projects;
	}
	
	public DocVersion getDocVersion()
	{
		return this.docVersion;
	}
	
	public List<Project> getProjects()
	{
		return this.projects;
	}
	
	public String getDocumentName()
	{
		return this.documentName;
	}
	
	/**
	 * Regroups the input as project object ID to document name to DocVersion, creating each inner
	 * map the first time a project appears. If two entries give one project the same document
	 * name, the later entry's version wins.
	 */
	public static Map<String, Map<String, DocVersion>> convertToProjectBasedMap(List<DownloadedDocumentData> input)
	{
		Map<String, Map<String, DocVersion>> result = new HashMap<>();
		
		for(DownloadedDocumentData data : input)
		{
			for(Project project : data.getProjects())
			{
				if(!result.containsKey(project.getObjectID()))
				{
					result.put(project.getObjectID(), new HashMap<>());
				}

				result.get(project.getObjectID()).put(data.getDocumentName(), data.getDocVersion());
			}
		}
		
		return result;
	}
}
