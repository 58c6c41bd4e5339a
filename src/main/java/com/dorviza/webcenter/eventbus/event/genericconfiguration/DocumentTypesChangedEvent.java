/*
 * Event capturing a change to document types, holding old and new system configurations and old
 * and new lists of DocTypeWrapper. The constructor sorts both lists by doc type object ID so that
 * performExtraDependencyChecks can compare them index by index and reject pairs that do not cover
 * the same doc types. Watchers receive it through onDocumentTypesChangedEvent, and it carries an
 * isImport flag, which is false through the shorter constructor.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Objects;

public class DocumentTypesChangedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final DocTypeSystemConfig oldSystemConfig;
	@Mandatory
	private final DocTypeSystemConfig newSystemConfig;
	@Mandatory
	private final List<DocTypeWrapper> oldDocTypesConfig;
	@Mandatory
	private final List<DocTypeWrapper> newDocTypesConfig;
	private boolean isImport;

	public DocumentTypesChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			 DocTypeSystemConfig oldSystemConfig, DocTypeSystemConfig newSystemConfig,
			 List<DocTypeWrapper> oldDocTypesConfig, List<DocTypeWrapper> newDocTypesConfig) {
		// Delegates with isImport set to false.
		this(context, operator, versionComment, oldSystemConfig, newSystemConfig, oldDocTypesConfig,
				newDocTypesConfig, false);
	}

	public DocumentTypesChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			 DocTypeSystemConfig oldSystemConfig, DocTypeSystemConfig newSystemConfig,
			 List<DocTypeWrapper> oldDocTypesConfig, List<DocTypeWrapper> newDocTypesConfig, boolean isImport) {
		super(context, operator, "00001_0000000172", versionComment);
		this.oldSystemConfig = oldSystemConfig;
		this.newSystemConfig = newSystemConfig;
		this.oldDocTypesConfig = oldDocTypesConfig;
		this.newDocTypesConfig = newDocTypesConfig;
		// List.sort reorders the caller's lists in place, so both lists must be non-null and
		// modifiable; an unmodifiable list throws UnsupportedOperationException. A doc type with a
		// null object ID makes the comparator throw NullPointerException.
		this.oldDocTypesConfig.sort(this::sortDocTypes);
		this.newDocTypesConfig.sort(this::sortDocTypes);
		this.isImport = isImport;
	}

	/**
	 * Orders entries by the natural compareTo order of the two doc types' object IDs; for example,
	 * IDs B then A sort to A then B.
	 */
	private int sortDocTypes(DocTypeWrapper a, DocTypeWrapper b) {
		return a.getDocType().getObjectID().compareTo(b.getDocType().getObjectID());
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		// The sizes must match first so that the index loop below cannot run past the shorter
		// list.
		if (this.oldDocTypesConfig.size() != this.newDocTypesConfig.size()) {
			throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The old and new Document Types List must be equal in size");
		}

		// Both lists were sorted in the constructor, so matching IDs at every index means the same
		// doc types appear on both sides. Old [B, A] and new [A, B] both become [A, B] and pass,
		// while new [A, C] fails at index 1.
		for (int i = 0; i < this.oldDocTypesConfig.size(); i++) {
			if (!Objects.equals(this.oldDocTypesConfig.get(i).getDocType().getObjectID(), this.newDocTypesConfig.get(i).getDocType().getObjectID())) {
				throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The old and new Document Types List must be equal in order");
			}
		}

		return super.performExtraDependencyChecks();
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	public DocTypeSystemConfig getOldSystemConfig() {
		return oldSystemConfig;
	}

	public DocTypeSystemConfig getNewSystemConfig() {
		return newSystemConfig;
	}

	public List<DocTypeWrapper> getOldDocTypesConfig() {
		return oldDocTypesConfig;
	}

	public List<DocTypeWrapper> getNewDocTypesConfig() {
		return newDocTypesConfig;
	}

	public boolean isImport() {
		return isImport;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentTypesChangedEvent(this);
	}
}
