/*
 * Shared saving rules for Project and its subtypes. onObjectIDChange moves ID fields and child
 * records to a project's new ID. The single-argument update and insert throw
 * UnsupportedOperationException unless an implementation overrides them.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;

import java.util.List;
import java.util.Vector;

/**
 * Interface to make sure any object of type Project, can be stored
 *
 * @param <T> The project type
 */
public interface IGenericProjectSaver<T extends Project> extends IEntitySaver<T> {

	/**
	 * The four template and source ID fields go through ImportUtils.updateIdField with the source
	 * reference, whereas group members and permissions are set to newId unconditionally.
	 */
	default void onObjectIDChange(EntityReference sourceReference, String newId, T data) {
		ImportUtils.updateIdField(sourceReference, newId, data::getTemplateConfigID, data::setTemplateConfigID);
		ImportUtils.updateIdField(sourceReference, newId, data::getSrcTemplateID, data::setSrcTemplateID);
		ImportUtils.updateIdField(sourceReference, newId, data::getSrcProjectID, data::setSrcProjectID);
		ImportUtils.updateIdField(sourceReference, newId, data::getDocTemplateLibraryID, data::setDocLibTemplateID);

		Vector<ProjectGroupMember> groupMembers = data.getGroupMemberList();
		// Either list may be null, in which case it is skipped.
		if (groupMembers != null) {
			groupMembers.forEach(mbr -> mbr.setProjectID(newId));
		}
		List<ProjectGroupPermission> permissions = data.getGroupPermissions();
		if (permissions != null) {
			permissions.forEach(prm -> prm.setProjectID(newId));
		}
		data.getFolderList();
	}

	@Override
	default T update(T data, ImportData<T> existing) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	default T insert(T data) throws Exception {
		throw new UnsupportedOperationException();
	}
}
