/*
 * Exposes VDP operations on an artwork version. Lookups go through withInjection, which builds a
 * Guice injector per call from the EJB context, security and caller identity, then applies a
 * function to a fresh VDPLoader. Empty Optional results are turned into null. The three link
 * methods share linkDocRef: it loads the artwork's attributes, edits the document references of
 * one named attribute, persists that attribute and publishes a DocumentAttributesChangedEvent.
 * That event carries the attribute lists from before and after the edit.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.vdp.VDPDBModule;
import com.dorviza.webcenter.vdp.VDPDocumentVersionInfo;
import com.dorviza.webcenter.vdp.VDPGraphOptions;
import com.dorviza.webcenter.vdp.VDPLoader;
import com.dorviza.webcenter.vdp.VDPUploadInfo;
import com.dorviza.webcenter.vdp.VDPUtils;
import com.dorviza.webcenter.vdp.dto.IsOutdatedRequest;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Guice;
import com.google.inject.Injector;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

@Stateless(name = "VDPTM")
@LocalBean
@Remote(VDPTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class VDPTMBean implements VDPTM
{
	public static final String ARTWORK_DOES_NOT_CONTAIN_ATTRIBUTE_ERROR = "The artwork document does not contain the attribute '%s'";
	/**
	 * These DB helpers are created once per bean instance and reused by every call that instance
	 * serves.
	 */
	private DocumentDB documentDb = new DocumentDB();
	private DocVerAttrMgrDB docversionAttributeDb = new DocVerAttrMgrDB();

	@EJB
	private EventBusBean eventBus;

	@Override
	public String loadArtworkGraph(String contextUserIdentity, String projectID, String artworkVersionID, VDPGraphOptions options) {
		// A built graph is serialized with GSONProvider.graphJson, and null is returned when the
		// loader yields no graph.
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.buildGraph(projectID, artworkVersionID, options)
				.map(GSONProvider.graphJson::toJson)
				.orElse(null)
		);
	}

	@Override
	public String findDocumentVersionByName(String contextUserIdentity, String projectID, String artworkVersionID, String name) throws Exception {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.findDocumentVersionByName(projectID, artworkVersionID, name)
				.orElse(null)
		);
	}

	@Override
	public VDPDocumentVersionInfo findDocumentInfoByNameInProject(String contextUserIdentity, String projectID, String documentName) {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.findDocumentVersionByNameInProject(projectID, documentName)
				.orElse(null)
		);
	}

	@Override
	public boolean isOutdated(String contextUserIdentity, IsOutdatedRequest isOutdatedRequest) {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.isOutdated(isOutdatedRequest));
	}

	@Override
	public VDPUploadInfo getUploadInfo(String contextUserIdentity, String artworkVersionID, String projectID) {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.getUploadInfo(artworkVersionID, projectID)
				.orElse(null)
		);
	}


	@Override
	public VDPDocumentVersionInfo findDocumentInfoByName(String contextUserIdentity, String projectID, String artworkVersionID, String name) {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.findDocumentInfoByName(projectID, artworkVersionID, name)
				.orElse(null)
		);
	}

	@Override
	public String findFontLibraryDocumentVersionId(String contextUserIdentity, String projectID, String artworkVersionID) throws Exception {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.findFontLibraryDocumentVersionId(projectID, artworkVersionID)
				.orElse(null)
		);
	}

	@Override
	public DocumentReferenceAttributeView findDatasetAttribute(String contextUserIdentity, String artworkVersionID) {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.getDataSetAttribute(artworkVersionID)
				.orElse(null)
		);
	}

	@Override
	public DocumentReferenceAttributeView findPreflightReportAttribute(String contextUserIdentity, String artworkVersionID) {
		return withInjection(VDPLoader.class, contextUserIdentity, (loader) -> loader.getPreflightReportAttribute(artworkVersionID)
				.orElse(null)
		);
	}

	/**
	 * addEntry picks how an existing reference is reused, and throwExceptionOnAttrMissing picks
	 * between throwing and returning false when the artwork lacks the attribute. The method
	 * returns true only when it has written the attribute and submitted the event. Every false
	 * path leaves storage untouched.
	 */
	private boolean linkDocRef(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion targetVersion, String attrName, Predicate<Attribute> attrChecker, boolean addEntry, boolean throwExceptionOnAttrMissing) {
		if (artworkVersion == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "artwork version not specified");
		}
		if (targetVersion == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "target version not specified");
		}
		// The operator is resolved before the context opens and is used only as the actor of the
		// change event.
		Operator operator = AccessControlMgr.getInstance().getOperator(contextUserIdentity);
		return EjbSetup.<Boolean>withContext((ctx) -> {
			Attribute docRefAttr = AttributeDB.findAttributeByName(attrName);
			if(!attrChecker.test(docRefAttr)){
				return false;
			}
			// newDataSetAttr is taken from this list, so the edits below change the list's
			// content. That is why the copies are made first, giving the event a before state.
			List<DocVerAttrValue> newAttributes = getAttributes(ctx, artworkVersion);
			// unmodified copies of the loaded attributes
			List<DocVerAttrValue> originalAttributes = newAttributes.stream()
					.map(da -> {
						DocVerAttrValue newVal = new DocVerAttrValue();
						newVal.copy(da);
						return newVal;
					}).collect(Collectors.toList());
			// Matching uses the attribute definition's object ID against each value's attribute
			// ID, and the first match wins.
			DocVerAttrValue newDataSetAttr = getAttributeIfPresent(newAttributes, docRefAttr);
			if (newDataSetAttr == null) {
				if(throwExceptionOnAttrMissing) {
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format(ARTWORK_DOES_NOT_CONTAIN_ATTRIBUTE_ERROR, docRefAttr.getName()));
				}
				// no reference attribute on the artwork
				return false;
			}

			List<DocumentReferenceAttributeView> docrefs = newDataSetAttr.getDocReferences();
			// A null reference list is treated as empty, so the new reference is added through
			// addDocReference.
			if(docrefs == null){
				docrefs = new ArrayList<>();
			}
			List<DocumentReferenceAttributeView> forSameDocument = docrefs.stream()
					.filter((d) -> targetVersion.getDocumentID().equals(d.getDocumentId()))
					.collect(Collectors.toList());
			List<DocumentReferenceAttributeView> forSameVersion = forSameDocument.stream()
					.filter((d) -> targetVersion.getObjectID().equals(d.getDocVersionID()))
					.collect(Collectors.toList());
			// If the target version is already referenced, nothing is written and no event is
			// sent.
			if(CollectionUtils.checkForValue(forSameVersion)) {
				// no changes
				return false;
			}
			DocumentReferenceAttributeView referenceToUpdate = null;
			// With addEntry false, any existing reference is retargeted: for [D1v1, D2v1] and
			// target D3v2, D1v1 becomes D3v2. With addEntry true, the last reference to the same
			// document is retargeted: for [A v1, B v1, A v2] and target A v3, the third entry
			// becomes A v3. Otherwise, including when the list is empty, a new reference is
			// appended.
			if(!addEntry && CollectionUtils.checkForValue(docrefs)) {
				// replace first
				referenceToUpdate = docrefs.get(0);
			} else if(CollectionUtils.checkForValue(forSameDocument)) {
				// replace last with same document
				referenceToUpdate = forSameDocument.get(forSameDocument.size() - 1);
			}
			if(referenceToUpdate != null) {
				// override the reference
				referenceToUpdate.setDocumentId(targetVersion.getDocumentID());
				referenceToUpdate.setDocVersionID(targetVersion.getObjectID());
			} else {
				// create a new reference
				int currentLastOrder = docrefs.stream()
						.mapToInt(DocumentReferenceAttribute::getOrder)
						.max().orElse(-1);
				// The target document is loaded for its name. If it cannot be found, the whole
				// link fails with an error naming attrName.
				Document dataSetDocument = getDocument(ctx, targetVersion, () -> attrName);
				DocumentReferenceAttributeView linkedAttributeValue = createDatasetAttributeValue(dataSetDocument, targetVersion, newDataSetAttr, currentLastOrder + 1);
				newDataSetAttr.addDocReference(linkedAttributeValue);
			}
			// The full attribute value, with its updated reference list, is written in one insert.
			docversionAttributeDb.insert(ctx, newDataSetAttr);
			Document artworkDocument = getDocument(ctx, artworkVersion, () -> "artwork");
			// Listeners receive the copies from before the edit and the edited list, for the
			// artwork document and version.
			eventBus.submitEvent(new DocumentAttributesChangedEvent(ctx, operator, projectID, artworkDocument, artworkVersion.getObjectID(), originalAttributes, newAttributes));
			return true;
		});
	}

	@Override
	public boolean linkDataset(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion dataSet) {
		// Here the checker throws instead of returning false, so a wrongly defined dataset
		// attribute is reported as an error. Passing true as throwExceptionOnAttrMissing makes a
		// missing attribute an error as well.
		return linkDocRef(contextUserIdentity, projectID, artworkVersion, dataSet, "VDP_DATASET_REFERENCE", (attr) -> {
			if (!VDPUtils.isVDPDatasetReferenceAttribute(attr)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No valid vdp dataset reference attribute defined on the system");
			}
			return true;
		}, false, true);
	}

	@Override
	public boolean linkPreflightReport(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion preflightReport) {
		return linkDocRef(contextUserIdentity, projectID, artworkVersion, preflightReport, "VDP_PREFLIGHT_REPORT", (attr) -> {
			if (!VDPUtils.isVDPPreflightReportAttribute(attr)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No valid vdp preflight report reference attribute defined on the system");
			}
			return true;
		}, false, true);
	}

	@Override
	public boolean linkAssetIfPossible(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion asset) {
		// The plain predicate and false for throwExceptionOnAttrMissing make both a bad attribute
		// definition and a missing attribute return false quietly. Passing true for addEntry keeps
		// other asset references and retargets only one for the same document.
		return linkDocRef(contextUserIdentity, projectID, artworkVersion, asset, "VDP_ASSETS", VDPUtils::isVDPAssetsAttribute, true, false);
	}

	private List<DocVerAttrValue> getAttributes(AppContext ctx, DocVersion artworkVersion) {
		try {
			// Values are loaded by document, version and the version's attribute category. SQL and
			// execution failures are rethrown as WebCenterRemoteException.
			List<DocVerAttrValue> attributeList = docversionAttributeDb.loadAttributesByCategory(ctx, artworkVersion.getDocumentID(), artworkVersion.getObjectID(), artworkVersion.getAttributeCategoryID());
			return attributeList;
		} catch (SQLException | ExecutionException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to retrieve the document attribute declaration", e);
		}
	}

	private DocVerAttrValue getAttributeIfPresent(Collection<DocVerAttrValue> attributeDefinitions, Attribute targetAttribute) {
		// A null or empty collection yields null, just as no match does.
		if (CollectionUtils.checkForValue(attributeDefinitions)) {
			return attributeDefinitions.stream()
					.filter((v) -> targetAttribute.getObjectID().equals(v.getAttributeID()))
					.findFirst()
					.orElse(null);
		}
		return null;
	}

	/**
	 * typeSupplier is called only to build an error message, so on success no label string is
	 * made.
	 */
	private Document getDocument(AppContext ctx, DocVersion docVersion, Supplier<String> typeSupplier) {
		Document document = new Document();
		try {
			documentDb.load(ctx, docVersion.getDocumentID(), document);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, String.format("Failed to load the %s document", typeSupplier.get()), e);
		}
		// A load that finds no row is turned into an INVALIDPARAMETER error rather than returning
		// an empty Document.
		if(!document.isLoaded()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("Failed to find the %s document", typeSupplier.get()));
		}
		return document;
	}

	private DocumentReferenceAttributeView createDatasetAttributeValue(Document datasetDocument, DocVersion datasetVersion, DocVerAttrValue datasetAttribute, int order) {
		DocumentReferenceAttributeView linkedAttributeValue = new DocumentReferenceAttributeView();
		// The reference points at the version's object ID and the caller's order, and names the
		// owning attribute value and its value type.
		linkedAttributeValue.setProperties(datasetVersion.getObjectID(), order, null, datasetAttribute.getObjectID(), datasetAttribute.getAttrValueType());
		linkedAttributeValue.setBasicDocProperties(datasetDocument.getName(), datasetVersion.getDocumentID(), datasetVersion.getVersionCounter(), datasetVersion.getDocTypeID());
		return linkedAttributeValue;
	}

	/**
	 * A new injector and instance are built for each call, so no loader state carries over between
	 * calls. Only failures while building the instance are wrapped as "Failed to create context";
	 * exceptions from fn propagate as thrown.
	 */
	private <R, T> R withInjection(Class<T> injectedClass, String contextUserIdentity, Function<T, R> fn) {
		return EjbSetup.withContext((ctx, security) -> {
			T inst;
			try {
				Injector injector = Guice.createInjector(new VDPDBModule(ctx, security, contextUserIdentity));
				inst = injector.getInstance((injectedClass));
			} catch (Exception e) {
				throw new Exception("Failed to create context", e);
			}
			return fn.apply(inst);
		});
	}

}
