/*
 * Builds a ViewableComponent from the document-reference attributes of one document version.
 * loadAttributes reads that version's attribute values. The private getViewableComponent turns
 * each reference-type attribute into a ViewableComponentDocumentReference whose versions are added
 * in ascending reference order. It can also attach each reference's properties, and it resolves
 * finishing-profile IDs to the latest version. Both public methods run it inside
 * EjbSetup.withContext: getViewableComponent includes the properties, while isViewableComponent
 * skips them and only asks the result whether it is viewable.
 */
package com.dorviza.webcenter.component;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name="ComponentMgr")
@LocalBean
@Remote(ComponentMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ComponentMgrBean implements ComponentMgr {

	private static final Logger _logger = LogMgr.getLogger(ComponentMgrBean.class);

	@EJB
	private DocumentMgrTMBean	documentMgrTM;

	/**
	 * Returns null, not an empty component, when no reference attribute yields at least one
	 * version, so callers must check for null.
	 */
	private ViewableComponent getViewableComponent(AppContext ctx, String docVerId, boolean includeMetaData) throws SQLException, Exception {
		ViewableComponent component = new ViewableComponent();

		Vector<DocVerAttrValue> attrValues = loadAttributes(ctx, docVerId);

		attrValues.forEach(value -> {
			if (value.isDocRefValueType()) {
				ViewableComponentDocumentReference docRef = new ViewableComponentDocumentReference();
				docRef.setName(value.getAttribute().getName());

				List<DocumentReferenceAttributeView> docReferences = value.getDocReferences();
				if (docReferences != null) {
					// Sorts the attribute's own list in place, so the later loop adds versions by
					// order; orders 2, 1, 3 are added as 1, 2, 3. Integer.compare avoids the
					// overflow a subtraction could give.
					Collections.sort(docReferences, new Comparator<DocumentReferenceAttributeView>() {
						@Override
						public int compare(DocumentReferenceAttributeView a, DocumentReferenceAttributeView b) {
							return Integer.compare(a.getOrder(), b.getOrder());			
						}
					});

					docReferences.forEach((docRefAttributeView) -> {
						ViewableComponentDocVersion docVersion = new ViewableComponentDocVersion(
								docRefAttributeView.getDocVersionID(),
								docRefAttributeView.getDocumentName(),
								docRefAttributeView.getDocTypeId());

						if (includeMetaData){
							// collect the reference properties; finishing profile IDs are resolved to their latest version
							Properties props = new Properties();
							Vector<DocumentRefAttrProperty> referenceProps = docRefAttributeView.getDocRefProperties();
							if (referenceProps != null){
								referenceProps.forEach((referenceProp) -> {
									String val = referenceProp.getValueAsString();
									if ("CAD_FINISHING_PROFILE".equals(referenceProp.getAttribute().getName())) {
										// Only values in ID format are looked up. If the latest
										// version is not loaded or the query throws, the original
										// value is kept and the loop goes on with the next
										// property.
										if (IdGenerator.isIDFormat(val)) {
											try {
												DocumentDB docdb = new DocumentDB();
												DocVersion latestDocVer = new DocVersion();
												docdb.loadLatestVersionByVersionId(ctx, val, latestDocVer);
												if (latestDocVer.isLoaded()) {
													val = latestDocVer.getObjectID();
												}
											} catch (SQLException e) {
												_logger.log(Level.WARNING,
														"While getting latest version of Finishing Profile", e);
											}
										}
									}
										
									// Keyed by attribute name, so a second property with the same
									// name overwrites the first.
									props.setProperty(referenceProp.getAttribute().getName(), val);
	
								});
							}
							docRef.addDocVersionWithProperties(docVersion, props);
						}else{
							docRef.addDocVersion(docVersion);
						}
					});
				}

				// An attribute whose reference list is null or empty adds nothing to the
				// component.
				if (!docRef.getDocVersions().isEmpty()) {
					component.addDocRef(value.getAttribute(), docRef);
				}
			}
		});

		if (!component.getDocumentReferences().isEmpty()) {
			return component;
		}
		return null;
	}

	@Override
	public ViewableComponent getViewableComponent(String docVerId) {
		return EjbSetup.withContext(ctx -> {
			return getViewableComponent(ctx, docVerId, true);
		});
	}

	@Override
	public boolean isViewableComponent(String docVerId) {
		return EjbSetup.withContext(ctx -> {
			// Passing false skips the property collection and its per-reference database lookups,
			// since only viewability is needed here.
			ViewableComponent component = getViewableComponent(ctx, docVerId, false);
			return component != null && component.isViewable();
		});
	}

	private Vector<DocVerAttrValue> loadAttributes(AppContext ctx, String docVerId) throws SQLException, Exception {
		try {
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			List<String> idList = new ArrayList<>();
			idList.add(docVerId);

			Hashtable<String, Vector<DocVerAttrValue>> attributeValues = new Hashtable<>();
			docVerAttrMgrDB.loadDocVersionAttributesByCategoryAndIds(ctx, idList, attributeValues);

			// The loader fills a map keyed by version ID; when this ID has no entry, the empty
			// vector below is returned.
			if (attributeValues.containsKey(docVerId)) {
				return attributeValues.get(docVerId);
			}
		} catch (Exception e) {
			// Log the exception and fall back to an empty vector
			_logger.log(Level.WARNING, "While loading attributes of document version " + docVerId, e);
		}
		// Any exception above is logged and also ends here, so a load failure looks the same as
		// having no attributes and leads to a null component.
		return new Vector<>();
	}

}
