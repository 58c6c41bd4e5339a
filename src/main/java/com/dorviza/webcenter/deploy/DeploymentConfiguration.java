/*
 * Base for module deployment checks that confirm named categories, attributes, lists, templates
 * and projects exist. When an asset is missing, each helper logs a warning and returns false. All
 * helpers except the attribute check log a lookup failure and rethrow it as a
 * WebCenterRemoteException tagged UNKNOWN_EXCEPTION. Subclasses combine the helpers in
 * checkRequiredAssets.
 */
package com.dorviza.webcenter.deploy;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DeploymentConfiguration {
	private static final Logger log = LogMgr.getLogger(DeploymentConfiguration.class);
	
	/**
	 * Subclasses choose which assets to check, using the AppContext their caller passes in.
	 */
	public abstract boolean checkRequiredAssets(AppContext ctx) throws WebCenterRemoteException;
	
	protected boolean isCategoryAvailable(final AppContext ctx, final String name) {
		final CategoryDB categoryDB = new CategoryDB();
		final Category category = new Category();
		try {			
			// findByName fills the given Category, and isLoaded tells whether anything matched, so
			// a missing name gives false, not an exception.
			categoryDB.findByName(ctx, name, category);
			if(category.isLoaded()) {
				return true;
			}else {
				log.log(Level.WARNING, "Category " + name + " is not available in the system.");
				return false;
			}
		}catch(Exception e) {
			log.log(Level.WARNING, "Exception occured when loading category " + name + ".");
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured when loading category \"" + name + "\"", e);
		}
	}
	
	protected boolean isAttributeAvailable(final String name) {
		// The lookup is static and needs no context; with no try block here, any exception from
		// AttributeDB leaves unwrapped.
		final Attribute requiredAttribute  = AttributeDB.findAttributeByName(name);
		if(null == requiredAttribute) {
			log.log(Level.WARNING, "Attribute " + name + " is not available in the system.");
			return false;
		}
		return true;
	}
	
	protected boolean isListAvailable(final AppContext ctx, final String name) {
		try {
			final WcListMgrDB wcListMgrDB = new WcListMgrDB();
			final WcList wcList = wcListMgrDB.loadListByName(ctx, name);
			// A null result from loadListByName is the only sign that the list is missing.
			if(null != wcList) {
				return true;
			}else {
				log.log(Level.WARNING, "List " + name + " is not available in the system.");
				return false;
			}
		}catch(Exception e) {
			log.log(Level.WARNING, "Exception occured when loading list " + name + ".");
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured when loading list \"" + name + "\"", e);
		}
	}
	
	protected boolean isTemplateAvailable(final AppContext ctx, final String name) {
		try {
			final Project project = new Project();
			
			new ProjectDB().findByName(ctx, name, project);

			// A deleted entry counts as missing. Templates and projects share this name lookup, so
			// a live non-template project with the name fails with its own warning.
			if(!project.isLoaded() || project.isDeleted()) {
				log.log(Level.WARNING, "Template " + name + " is not available in the system.");
				return false;
			}else if(project.isTemplate()) {
				return true;
			}else {
				log.log(Level.WARNING, "Template " + name + " is expected as template and project with same name exists in the system.");
				return false;
			}
		}catch(Exception e) {
			log.log(Level.WARNING, "Exception occured when loading template " + name + ".");
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured when loading template \"" + name + "\"", e);
		}
	}
	
	protected boolean isProjectAvailable(final AppContext ctx, final String name) {
		try {
			final Project project = new Project();
			
			new ProjectDB().findByName(ctx, name, project);

			// The reverse of isTemplateAvailable: a live non-template passes, and a template with
			// that name fails.
			if(!project.isLoaded() || project.isDeleted()) {
				log.log(Level.WARNING, "Project " + name + " is not available in the system.");
				return false;
			}else if(!project.isTemplate()) {
				return true;
			}else {
				log.log(Level.WARNING, "Project " + name + " is expected as project and template with same name exists in the system.");
				return false;
			}
		}catch(Exception e) {
			log.log(Level.WARNING, "Exception occured when loading project " + name + ".");
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured when loading project \"" + name + "\"", e);
		}
	}
}
