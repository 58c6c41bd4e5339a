/*
 * Serializable snapshot of where a view file lives: a relative path of IdGenerator's subdirectory,
 * the document version id, the pointer's folder if present and the file name, plus the file's URI
 * when it exists.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.File;
import java.io.Serializable;

public class ViewerReference implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String viewFileRelativePath;
	private final String viewFileURI;
	
	public ViewerReference(String docVersionId, ViewFile viewFile) {
		File viewDir = new File(IdGenerator.extractSubDir(docVersionId), docVersionId);
		if (viewFile.pointer().folder().isPresent()) {
			// Folder 3 gives "<subdir>/<docVersionId>/3/<name>".
			viewDir = new File(viewDir, viewFile.pointer().folder().get() + "");
		}
		this.viewFileRelativePath = new File(viewDir, viewFile.getFileName()).toPath().toString();
		this.viewFileURI = getViewFileURI(viewFile);

    }

    private static String getViewFileURI(ViewFile viewFile) {
	    try {
            return viewFile.getURI().toString();
        } catch (FileDoesNotExistException e) {
		    // A file that does not exist yet gets a null URI instead of failing construction.
		    return null;
        }
    }

	public String getRelativePath() {
		return viewFileRelativePath;
	}
	public String getViewFileURI() {
		return viewFileURI;
	}
}
