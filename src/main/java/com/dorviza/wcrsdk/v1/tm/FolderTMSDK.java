/*
 * Creates a folder so that concurrent callers end with the same folder. After validation it tries
 * to save; if the save reports a name conflict, it loads and returns the folder with that name in
 * the same project instead.
 */
package com.dorviza.wcrsdk.v1.tm;

import com.dorviza.wcrsdk.v1.Validator;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

public class FolderTMSDK {

	@Inject
	private FolderTMBean folderTM;

	@Inject 
	private LoginContext login;

	@Inject
	private AppContext ctx;

	@Inject
	protected Validator validator;

	public Folder threadSafeCreateFolder(Folder folder) {
		// Validation runs before any save attempt, outside the wrapped call.
		validator.validateUpdateFolder(folder);
		return WebCenterRemoteException.wrap(()-> {
			try {
				return folderTM.saveFolder(ctx, login.getOperator(), folder);
			} catch(NameConflictException e) {
				// another caller created it first; return the existing folder
				return folderTM.loadByFolderNameAndProject(login.getLoginID(), folder.getName(), folder.getProjectID());
			}
		});
	}
}
