package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;

/**
 * A document of a project as the project document lists show it.
 */
public class ProjectDocView extends BaseObject
{
	private static final long serialVersionUID = 1L;

	protected Project _Project = null;
	protected Document _Doc = null;

	public Project getProject() {
		return _Project;
	}
	public void setProject(Project project) {
		_Project = project;
	}
	public Document getDoc() {
		return _Doc;
	}
	public void setDoc(Document doc) {
		_Doc = doc;
	}
}
