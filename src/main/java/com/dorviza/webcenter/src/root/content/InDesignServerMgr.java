/*
 * Collects the graphic document versions that structured-content document versions refer to, and
 * maps such graphics to their override output images. getSCReferenceImages keeps only the
 * structured-content views and passes them to getSCGraphicDocVersionViewList. That method gathers
 * the referenced version IDs into one set through the structured content bean, loads them with
 * loadDocVersionViewListByIds, and keeps the graphics through getGraphicDocVersionViewList.
 * getSCImagesOverrides takes such a list and resolves override versions in one batch. The only
 * state is the two beans given to the constructor.
 */
package com.dorviza.webcenter.src.root.content;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class InDesignServerMgr {
	private final DocumentMgrTMBean documentMgrTMBean;
	private final StructuredContentTMBean structuredContentTMBean;

	public InDesignServerMgr(DocumentMgrTMBean documentMgrTMBean, StructuredContentTMBean structuredContentTMBean) {
		this.documentMgrTMBean = documentMgrTMBean;
		this.structuredContentTMBean = structuredContentTMBean;
	}

	/**
	 * The null check covers only the case where no view is structured content, since
	 * getSCGraphicDocVersionViewList never returns null. Callers therefore always get a list,
	 * possibly empty. A ProjectDocMgrDB is created only when there is something to load.
	 */
	public List<DocVersionView> getSCReferenceImages(AppContext ctx, String userIdentity, List<DocVersionView> docVersionViewList) throws SQLException {
		List<DocVersionView> scReferenceImageViewList = null;
		List<DocVersionView> scDocVersionViewList = docVersionViewList.stream()
				.filter(docVersionView -> docVersionView.getDocVersion().isStructuredContentDocument())
				.collect(Collectors.toList());
		if (!scDocVersionViewList.isEmpty()) {
			ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
			scReferenceImageViewList = getSCGraphicDocVersionViewList(ctx, userIdentity, scDocVersionViewList, projectDocMgrDB);
		}
		return scReferenceImageViewList == null ? new ArrayList<>() : scReferenceImageViewList;
	}

	public List<DocVersionView> getSCGraphicDocVersionViewList(AppContext ctx,
															   String userIdentity, List<DocVersionView> docVerViewList,
															   ProjectDocMgrDB projectDocMgrDB) throws SQLException {
		List<DocVersionView> scGraphicDocVerViewList = new ArrayList<DocVersionView>();

		// One set is shared across all input versions, so an ID referenced by several versions is
		// loaded once.
		Set<String> scRefDocVerIdSet = new HashSet<String>();
		for (DocVersionView docVersionView : docVerViewList) {
			DocVersion docVersion = docVersionView.getDocVersion();
			// Only versions whose doc type ID equals this fixed value add references. Other views
			// in the list are skipped even when they are structured content.
			if ("00001_0000000022".equals(docVersion.getDocTypeID())) {
				structuredContentTMBean.getSCReferenceDocVerIDs(docVersion, ctx, scRefDocVerIdSet);
			}
		}

		// With no referenced IDs, the load is skipped and an empty list is returned.
		if (!scRefDocVerIdSet.isEmpty()) {
			Vector<DocVersionView> scRefDocVersions = loadDocVersionViewListByIds(ctx, userIdentity, documentMgrTMBean, projectDocMgrDB, scRefDocVerIdSet);
			scGraphicDocVerViewList.addAll(getGraphicDocVersionViewList(scRefDocVersions));
		}
		return scGraphicDocVerViewList;
	}

	/**
	 * Maps each graphic's object ID to its override version. For example, if originals A and B
	 * report output IDs X and Y but only X loads, the result is {A→X}. An original whose override
	 * fails to load is left out, not mapped to null. Non-graphic views and repeated object IDs are
	 * looked up at most once.
	 */
	public Map<String, DocVersion> getSCImagesOverrides(String userIdentity, List<DocVersionView> scReferenceImageViewList) throws SQLException {
		Map<String, DocVersion> docVersionOverrides = new HashMap<>();

		Map<String, String> originalToOverrideIds = new HashMap<>();
		for (DocVersionView docVersionView : scReferenceImageViewList) {
			DocVersion docVersion = docVersionView.getDocVersion();
			if (docVersion.isGraphicDocument() && !originalToOverrideIds.containsKey(docVersion.getObjectID())) {
				structuredContentTMBean.findOutputImageDocVersionIdLocal(docVersion).ifPresent(id ->
					originalToOverrideIds.put(docVersion.getObjectID(), id));
			}
		}

		if (!originalToOverrideIds.isEmpty()) {
			Vector<DocVersion> overrides = documentMgrTMBean.loadDocVersionList(userIdentity, new Vector<>(originalToOverrideIds.values()));
			// Collectors.toMap throws IllegalStateException on a duplicate key, so the loaded list
			// must hold each object ID once.
			Map<String, DocVersion> overridesById = overrides.stream().collect(Collectors.toMap(BaseObject::getObjectID, dv -> dv));
			originalToOverrideIds.forEach((originalId, overrideId) -> {
				DocVersion overrideDocVersion = overridesById.get(overrideId);
				if (overrideDocVersion != null) {
					docVersionOverrides.put(originalId, overrideDocVersion);
				}
			});
		}

		return docVersionOverrides;
	}

	/**
	 * With a user identity, loading goes through the bean passed as a parameter, not through the
	 * field. Without one, the project DB fills the returned vector in place using ctx.
	 */
	public Vector<DocVersionView> loadDocVersionViewListByIds(AppContext ctx,
															  String userIdentity, DocumentMgrTMBean docMgrTMBean,
															  ProjectDocMgrDB projectDocMgrDB,
															  Set<String> referencedDocVersionIds) throws SQLException {
		Vector<DocVersionView> referencedDocVersions = new Vector<DocVersionView>();
		if (userIdentity != null) {
			referencedDocVersions = docMgrTMBean.loadDocVersionViewListByIds(userIdentity,
					new Vector<String>(referencedDocVersionIds), false, false, true);
		} else {
			projectDocMgrDB.loadProjectDocVersionViewListByIds(ctx, new Vector(referencedDocVersionIds), referencedDocVersions);
		}
		return referencedDocVersions;
	}

	/**
	 * Keeps the input order and drops every view whose version is not a graphic document.
	 */
	public List<DocVersionView> getGraphicDocVersionViewList(List<DocVersionView> docVerViewList) {
		List<DocVersionView> graphicDocVerViewList = new ArrayList<DocVersionView>();
		for (DocVersionView docVersionView : docVerViewList) {
			DocVersion docVersion = docVersionView.getDocVersion();
			if (docVersion.isGraphicDocument()) {
				graphicDocVerViewList.add(docVersionView);
			}
		}
		return graphicDocVerViewList;
	}


}
