/*
 * Holds a BOM entry together with its document's checkout view, its folder and its push-through
 * configuration, so one object carries what a page needs for each entry. It is a plain holder:
 * each setter stores the reference it is given, nothing is loaded or checked here, and a part that
 * is never set stays null.
 */
package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;

import java.io.Serializable;

/**
 * A BOM entry with its document version (checkout view, permissions, approval and tasks) and the
 * folder and push-through configuration the document sits in.
 */
public class ProjectDocBOMView implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The entry itself; the other three fields describe the document it points to.
	 */
	private ProjectDocBOM _ProjectDocBOM;
	private DocVersionCheckoutView _DocVersionCheckoutView;
	private Folder _Folder;
	private PushThroughconfig _PushThroughConfig;

	public ProjectDocBOM getProjectDocBOM() { return _ProjectDocBOM; }
	public void setProjectDocBOM(ProjectDocBOM projectDocBOM) { _ProjectDocBOM = projectDocBOM; }

	public DocVersionCheckoutView getDocVersionCheckoutView() { return _DocVersionCheckoutView; }
	public void setDocVersionCheckoutView(DocVersionCheckoutView view) { _DocVersionCheckoutView = view; }

	public Folder getFolder() { return _Folder; }
	public void setFolder(Folder folder) { _Folder = folder; }

	public PushThroughconfig getPushThroughConfig() { return _PushThroughConfig; }
	public void setPushThroughConfig(PushThroughconfig config) { _PushThroughConfig = config; }
}
