/*
 * Turns domain objects such as users, groups, roles, company and location pairs, dates, attribute
 * values, approval owners and rejection reasons into keyed string entries on RFDataValue and
 * RFDataCell objects. It also writes cell metadata and row "scripts" entries that configure
 * editors for cascading list values and attribute-restricted values. The helpers hold no state of
 * their own: each writes into the entry, cell or row passed in, and nests related objects through
 * addNewItemToList. Several helpers set the "overrule_editor" metadata to "singlevalue", and
 * setMultiValueDropdownEditor reads it, so that call has to come after them to see their choice.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.types.ListValuesSearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueUserAvatar;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AttributeCategoryMgrDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

/**
 * Generic base for result formatters: it supplies protected building blocks for subclasses and
 * public script helpers, and leaves the DPResultFormatter contract itself unimplemented here.
 */
public abstract class DPBaseResultFormatter <T> implements DPResultFormatter<T> {
	/**
	 * Booleans are stored as the strings "true"/"false" via concatenation, and the avatar is
	 * stored as a function value rather than a plain string, so it is resolved when the entry is
	 * rendered.
	 */
	protected void putUserInColumnEntry(User user, RFDataValue columnentry) {
		columnentry.setValue("obj_type", "user");
		columnentry.setValue("id", user.getObjectID());
		columnentry.setValue("user_lastname", user.getLastName());
		columnentry.setValue("user_firstname", user.getFirstName());
		columnentry.setValue("user_loginname", user.getName());
		columnentry.setValue("user_is_active", "" + user.isActiveUser());
		columnentry.setValue("user_is_registered", "" + user.isRegisteredUser());
		columnentry.setValue("user_email", user.getEmail());
		columnentry.setValue("value", user.getDisplayNameAndUserId());
		columnentry.setFunctionValue("user_avatar_url", FunctionValueUserAvatar.convertToStream(user.getAvatarId()));
	}

	/**
	 * The delegate is nested as a list item under "delegate" on the user's entry, and only when
	 * one is given; otherwise the entry is the plain user entry.
	 */
	protected void putUserAndDelegateInColumnEntry(User user, User delegate, RFDataValue columnentry) {
		putUserInColumnEntry(user, columnentry);
		if (delegate != null) {
			RFDataValue columnentryUser = columnentry.addNewItemToList("delegate");
			putUserInColumnEntry(delegate, columnentryUser);
		}
	}

	/**
	 * The outer entry is tagged FORWARDED_FOR, while the forwarding user, with their own optional
	 * delegate, sits in a nested "fw_by_user" item. The validity end is written as epoch
	 * milliseconds on that nested item, not on the outer entry.
	 */
	protected void putForwardInfoInColumnEntry(User forwardedByUser, User forwardedByDelegate,
			Timestamp forwardedActiveUntil, RFDataValue columnentry) {
		columnentry.setValue("approvaltype", "FORWARDED_FOR");
		RFDataValue fwcolumnentry = columnentry.addNewItemToList("fw_by_user");
		putUserAndDelegateInColumnEntry(forwardedByUser, forwardedByDelegate, fwcolumnentry);
		if (forwardedActiveUntil != null) {
			fwcolumnentry.setValue("fw_action_valid_until", "" + forwardedActiveUntil.getTime());
		}
	}

	/**
	 * A group is reported as "role" only when its role flag has been set and is true; in every
	 * other case it is reported as "group". Both "group_name" and "value" carry the group name.
	 */
	protected void putGroupInColumnEntry(Group group, RFDataValue columnentry) {
		columnentry.setValue("obj_type", group.isIsRoleSet() && group.isRole() ? "role" : "group");
		columnentry.setValue("id", group.getObjectID());
		columnentry.setValue("group_name", group.getName());
		columnentry.setValue("value", group.getName());
	}

	/**
	 * Marks the view's role as a role before it is written, because putGroupInColumnEntry reads
	 * the role flag to choose the obj_type. This changes the role object held by the view.
	 */
	protected void putRoleAssignmentInColumnEntry(RoleAssignmentDataView roleAssignmentDataView, RFDataValue columnentry) {
		roleAssignmentDataView.getRole().setIsRole(true);
		putGroupInColumnEntry(roleAssignmentDataView.getRole(), columnentry);
	    // Each assigned user becomes a separate "assignee" list item. A null vector adds no items.
	    Vector<User> assignedUsers = roleAssignmentDataView.getAssignedUsers();
        if (assignedUsers != null) {
            for (User user : assignedUsers) {
                RFDataValue assignee = columnentry.addNewItemToList("assignee");
                putUserInColumnEntry(user, assignee);
            }
        }
	    // Group assignments are added to the same "assignee" list as users, so a reader tells them
	    // apart by obj_type.
	    Vector<RoleAssignmentDataView.GroupRoleAssignmentView> assignedGroupRoleAssignmentViews = roleAssignmentDataView.getAssignedGroupRoleAssignmentViews();
        if (assignedGroupRoleAssignmentViews != null) {
            for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : assignedGroupRoleAssignmentViews) {
                RFDataValue assignee = columnentry.addNewItemToList("assignee");
				Group group = groupRoleAssignmentView.getGroup();
				putGroupInColumnEntry(group, assignee);

				// A specific user inside the assigned group is stored as a single nested value
				// under "userassignee", not as a list item.
				User userInGroup = groupRoleAssignmentView.getUserAssignee();
				if (userInGroup != null) {
                    RFDataValue userassignee = new RFDataValue();
					assignee.setValue("userassignee", userassignee);
					putUserInColumnEntry(userInGroup, userassignee);
				}
            }
        }
    }

	/**
	 * The location fields need a location object ID, but the company fields are gated on the legal
	 * name, not the company ID.
	 */
	protected void putCompanyLocationInColumnEntry(Company company, Location location, RFDataValue columnentry) {
		if (location != null && StringUtils.checkForValue(location.getObjectID())) {
			columnentry.setValue("location_id", location.getObjectID());
			columnentry.setValue("location_name", location.getName());
		}

		if (company != null && StringUtils.checkForValue(company.getLegalName())) {
			columnentry.setValue("company_id", company.getObjectID());
			columnentry.setValue("company_name", company.getLegalName());
		}

		// Builds the combined display text from the parts that are present. For example, legal
		// name "North" with location "Hall 2" gives "North/Hall 2". A location alone gives "/Hall
		// 2", and a company alone gives "North". When neither yields text, "value" is not set.
		String value = "";
		if (company != null && company.getLegalName() != null) {
			value += company.getLegalName();
		}
		if (location != null && StringUtils.checkForValue(location.getName())) {
			value += "/" + location.getName();
		}
		if (StringUtils.checkForValue(value)) {
			columnentry.setValue("value", value);
		}
	}

	/**
	 * Stores the time as epoch milliseconds in string form; a null date leaves the entry
	 * untouched.
	 */
	protected void putDateInColumnEntry(Timestamp date, RFDataValue columnentry) {
		if (date != null) {
			columnentry.setValue("value", "" + date.getTime());
		}
	}

	/**
	 * Always returns a fresh map, but attaches it as the cell's "linkMap" metadata only when the
	 * field renders with the "documents" plugin. For any other plugin, entries added to the
	 * returned map do not reach the cell.
	 */
	protected RFDataValue initDocRefMappingInMeta(RFDataCell cell, SearchField field) {
		RFDataValue referenceMap = new RFDataValue();

		if ("documents".equals(field.getJSPluginForRenderCellUI())) {
			cell.getMetaData().setValue("linkMap", referenceMap);
		}

		return referenceMap;
	}

	/**
	 * Add an entry in the metaValues for the attribute value, possibly extended with extra
	 * info for displaying the attribute value. For document references, this are the info
	 * of the document behind the reference.
	 * @param referencedFromType         The RF-type this attribute value belongs to, covering attribute
	 * 									values due to new checkout, new upload and relationships
	 * @param referencedFromId           The objectID of RF-object this attribute value belongs to, covering attribute
	 * 									values due to new checkout, new upload and relationships
	 * @param parentItemUidIsCopy        For references and relationships: passed if this action is about copying the object and the attribute.
	 *                                   We still pass in the old referencedFromId then, but we encode a new DocVersionUID containing the 
	 *                                   (new) refLinkId
	 */
	protected void putAttributeEntries(BaseAttrValue value, RFDataCell cell, RFDataObjectTypeEnum referencedFromType, 
			String referencedFromId, String primaryProjectId, String parentItemUidIsCopy, RFDataValue metaMap) {

		// For document references, one cell value is added per reference. A null reference list
		// adds nothing.
		if (value.isDocRefValueType()) {
			Vector<DocumentReferenceAttributeView> refs = value.getDocReferences();
			if (refs != null) {
				for (DocumentReferenceAttributeView ref : refs) {
					RFDataValue columnentry = cell.addValue();
					columnentry.setValue("value", ref.getDocumentName());
					// The document, version and doc type IDs are each written only when
					// IdGenerator accepts their format, whereas "docuid" is always written as a
					// typed document ID.
					columnentry.setValue("docuid", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(ref.getDocumentId()));
					if (IdGenerator.isIDFormat(ref.getDocVersionID())) {
						columnentry.setValue("docversionid", ref.getDocVersionID());
					}
					if (IdGenerator.isIDFormat(ref.getDocumentId())) {
						columnentry.setValue("document_id", ref.getDocumentId());
					}
					if (IdGenerator.isIDFormat(ref.getDocTypeId())) {
						columnentry.setValue("doctype_id", ref.getDocTypeId());
					}

					String attributeId = value.getAttributeID();
					String refLinkId = ref.getObjectID();
					// When copying, the original link ID is replaced by the ID part of a copy UID
					// derived from the parent item UID. The row UID and the metaMap key then both
					// use that new link ID, while referencedFromId stays the old one.
					if (StringUtils.checkForValue(parentItemUidIsCopy)) {
						refLinkId = TypedIdEncoding.extractId(ItemUidUtils.createRefLinkUidPartOfCopy(parentItemUidIsCopy, ref.getObjectID()));
					}
					String rowUid = ItemUidUtils.createDocVersionUIDfromContext(ref.getDocVersionID(), referencedFromId, referencedFromType, 
							refLinkId, attributeId, primaryProjectId);
					columnentry.setValue("uid", rowUid);
					
					// Registers the row UID in metaMap under the typed REFPROPLINK ID of the link,
					// so a reference-property link can be mapped back to its row.
					String refPropLinkUid = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.REFPROPLINK, refLinkId);
					metaMap.setValue(refPropLinkUid, rowUid);
				}
			}
		} else if ("00001_0000000021".equals(value.getAttribute().getUnitTypeID())) {
			// For this unit type the original string is stored as "value". "value_hashed" is the
			// SHA-256 hex of the sanitized form, so the hash follows the sanitized text rather
			// than the raw input.
			String origValue = value.getValueAsString();
			String sanitizedvalue = HTMLSanitizer.sanitizeHTMLForRichTextAttribute(origValue);
			String hashedValue = DigestUtils.sha256Hex(sanitizedvalue);

			RFDataValue columnentry = cell.addValue();
			columnentry.setValue("value", origValue);
			columnentry.setValue("value_hashed", hashedValue);
		} else {
			// Any other attribute type contributes exactly one value, holding its string form.
			RFDataValue columnentry = cell.addValue();
			columnentry.setValue("value", value.getValueAsString());
		}
	}

	/**
	 * Adds one cell value per project; a null list adds none. "uid" is always the typed project
	 * ID, while the plain "id" is written only when it has ID format.
	 */
	protected void putRelatedProjectInfoInColumnEntry(RFDataCell cell, List<Project> projectList) {
		if (projectList != null) {
			for (Project project : projectList) {
				RFDataValue columnentry = cell.addValue();
				columnentry.setValue("uid", TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.PROJECTS, project.getObjectID()));	
				if (IdGenerator.isIDFormat(project.getObjectID())) {
					columnentry.setValue("id", project.getObjectID());
				}
				columnentry.setValue("value", project.getName());
			}
		}
	}

	/**
	 * Rejection reasons arrive as pairs of (reason, category) and must be a non-null list.
	 * Duplicates are dropped by their combined text, so the same reason under two categories
	 * yields two values.
	 */
	protected void putReasonsForRejectionInfoInColumnEntry(RFDataCell cell, List<Pair<String, String>> reasons) {
		Set<String> uniqueReasons = new HashSet<>();

		for(Pair<String, String> reasonPair : reasons) {
			String category = reasonPair.getRight();
			String reason = reasonPair.getLeft();
			// For example, reason "Blurry" with category "Print" gives "Blurry (Print)". An empty
			// category gives just "Blurry".
			String fullReason = StringUtils.checkForValue(category) ? reason + " (" + category + ")" : reason;
			// The set records the text before the emptiness check, so an empty combined reason is
			// remembered but never added as a value.
			if (uniqueReasons.add(fullReason) && StringUtils.checkForValue(fullReason)) {
				RFDataValue columnentry = cell.addValue();
				columnentry.setValue("value", fullReason);
				if (StringUtils.checkForValue(category)) {
					columnentry.setValue("category", category);
				}
				if (StringUtils.checkForValue(reason)) {
					columnentry.setValue("reason", reason);
				}
			}
		}
	}
	
	/**
	 * Writes the owner chain into nested entries. Each further owner present (group, then role) is
	 * nested under "approvalowner_aspartof" of the previous one, because columnentry is
	 * reassigned. With user, group and role all given, the user sits at the top, the group under
	 * the user, and the role under the group.
	 */
	protected void putApprovalOwner(RFDataValue columnentry, User user, Group group, Group role, RoleAssignmentDataView roleAssignmentDataView,
			int approverType, User forwardedByUser, User forwardedByDelegate, Timestamp forwardedActiveUntil,
			boolean showIfExpired) {
		if (user != null) {
			putUserInColumnEntry(user, columnentry);
			// The forwarding validity end appears on the user entry only when showIfExpired is
			// true.
			if (forwardedActiveUntil != null && (showIfExpired)) {
				columnentry.setValue("fw_action_valid_until", "" + forwardedActiveUntil.getTime());
			}
		}
		if (group != null) {
			if (user != null) {
				columnentry = columnentry.addNewItemToList("approvalowner_aspartof");
			}
			putGroupInColumnEntry(group, columnentry);
			// When a forwarded user acts within a group, the group entry gets the forward info
			// instead of an approval type.
			if (user != null && forwardedByUser != null) {
				putForwardInfoInColumnEntry(forwardedByUser, forwardedByDelegate, forwardedActiveUntil, columnentry);
			} else {
				// Approver type 1 maps to ONE_OF and 2 to ALL_OF for groups. Any other number
				// leaves an empty approval type.
				String approverAsPartOf = "";
				if (approverType == 1) {
					approverAsPartOf = "ONE_OF";
				} else if (approverType == 2) {
					approverAsPartOf = "ALL_OF";
				}
				columnentry.setValue("approvaltype", approverAsPartOf);
			}
		}
		if (role != null) {
			if (user != null || group != null) {
				columnentry = columnentry.addNewItemToList("approvalowner_aspartof");
			}
			if (roleAssignmentDataView != null) {
				putRoleAssignmentInColumnEntry(roleAssignmentDataView, columnentry);
			} else {
				putGroupInColumnEntry(role, columnentry);
			}
			// Forward info is put on the role entry only when the forwarded user acts for the role
			// alone, with no group in between.
			if (user != null && group == null && forwardedByUser != null) {
				putForwardInfoInColumnEntry(forwardedByUser, forwardedByDelegate, forwardedActiveUntil, columnentry);
			} else {
				// Role mapping differs from the group one: types 1 and 2 give ALL_OF and 3 gives
				// ONE_OF. A role with neither user nor group and type 1 becomes ONE_PER_GROUP,
				// overriding ALL_OF.
				String approverAsPartOf = "";
				if (approverType == 1 ||
					approverType == 2) {
					approverAsPartOf = "ALL_OF";
				} else if (approverType == 3) {
					approverAsPartOf = "ONE_OF";
				}
				if (user == null && group == null && approverType == 1) {
					approverAsPartOf = "ONE_PER_GROUP";
				}

				columnentry.setValue("approvaltype", approverAsPartOf);
			}
		}
		// Covers the remaining forwarded case, a user with neither group nor role. The forwarding
		// user is then nested as its own owner entry carrying the forward info.
		if (user != null && group == null && role == null && forwardedByUser != null) { //already added group or role -> not adding user in 3rd block
			columnentry = columnentry.addNewItemToList("approvalowner_aspartof");
			putUserInColumnEntry(forwardedByUser, columnentry);
			putForwardInfoInColumnEntry(forwardedByUser, forwardedByDelegate, forwardedActiveUntil, columnentry);
		}
	}

	/**
	 * Builds the "cascadingFilter" structure for one dropdown group. The edited attribute's own
	 * list column is sent as a "*" fixed filter and kept out of the mapping. Every other linked
	 * attribute maps its prefixed field ID to its list column field ID.
	 */
	private void addCascadingDynamicFilterDetails(RFDataValue dropdownCategory, CascadingListConfig cascadingListConfig, List<ColumnToAttributeLink> cascadingLinks, String prefix, String attrId, Map<String, BaseAttrValue> attrs) {
		JSONObject additionalFixedFilters = new JSONObject();
		RFDataValue cascadingConfig = new RFDataValue();
		//key: field1, value:TOUCHEDField2
		RFDataValue attributeColumnMapping = new RFDataValue();
		cascadingConfig.setValue("mapping", attributeColumnMapping);
		//key: TOUCHEDField2, value: "Canvas Print"
		RFDataValue filterValues = new RFDataValue();
		cascadingConfig.setValue("values", filterValues);
		//key: TOUCHEDField2, value: 1
		RFDataValue touchedOrder = new RFDataValue();
		cascadingConfig.setValue("touchOrder", touchedOrder);
		//key: TOUCHEDField2, value: true
		RFDataValue touchedFilled = new RFDataValue();
		cascadingConfig.setValue("touchFilled", touchedFilled);

		// Only filled attributes get a touch order, numbered in link order starting at 1. For
		// example, with links A, B and C where only A and C hold values, A gets 1 and C gets 2.
		int filterOrderOnLoad = 1; //sequence in which the filled in values are applied on load
		for (ColumnToAttributeLink attrLink: cascadingLinks) {
			String columnListFieldId = ListValuesSearchInformationProvider.getFieldIdForColumn(attrLink.getColumnName());
			String attributeFieldId = prefix + attrLink.getAttributeID();
			BaseAttrValue value = attrs.get(attrLink.getAttributeID());
			if (attrLink.getAttributeID().equals(attrId)) {
				additionalFixedFilters.put(columnListFieldId, "*");
			} else {
				attributeColumnMapping.setValue(attributeFieldId, columnListFieldId);
			}

			// Filled values are recorded even for the edited attribute itself; only the mapping
			// excludes it.
			if (value != null && !value.isEmptyValue(true)) {
				filterValues.setValue(attributeFieldId, value.getValueAsString());
				touchedOrder.setValue(attributeFieldId, Integer.valueOf(filterOrderOnLoad));
				filterOrderOnLoad++;
				touchedFilled.setValue(attributeFieldId, Boolean.valueOf(true));
			}
		}
		cascadingConfig.setValue("drivingAttributes", cascadingListConfig.getDrivingAttributes().stream().toList());
		dropdownCategory.setValue("cascadingFilter", cascadingConfig);
		// The fixed filters are stored as a JSON string, unlike the rest of the structure, which
		// stays as nested RFDataValue objects.
		dropdownCategory.setValue("additionalFilters", additionalFixedFilters.toString());
	}

	/**
	 * Add the plugin configuration to the cell to configure the cascading filter
	 */
	protected void addCascadingConfigurationInMeta(RFDataCell cell, String attrId, CascadingListConfig cascadingListConfig, Map<String, BaseAttrValue> attrs, String prefix) {
		// A null config leaves the cell untouched.
		if (cascadingListConfig != null) {
			String columnname = null;

			//Calculate columnname to pick from current column combination thanks to current attr selection
			if (cascadingListConfig.getColumnToAttrLinks().isPresent()) {
				// Takes the list column of the first link whose attribute ID equals attrId; that
				// column is what the dropdown shows and returns.
				for(ColumnToAttributeLink attrLink: cascadingListConfig.getColumnToAttrLinks().get()) {
					if(attrLink.getAttributeID().equals(attrId)) {
						columnname = attrLink.getColumnName();
						break;
					}
				}
			}

			//Dropdown category with the valid list values for the cascading selection
			cell.putMetaData("overrule_editor", "singlevalue");
			cell.putMetaData("allow_othervalues", cascadingListConfig.doAllowOtherVals() ? "1" : "0");
			// The first extra dropdown group offers the unique list entries that fit the current
			// cascading selection.
			RFDataValue newCategory = cell.getMetaData().addNewItemToList("extradropdowngroups");
			newCategory.setValue("uniqueid", "cascading_validvalues");
			newCategory.setValue("type", "listentry_" + cascadingListConfig.getListID() + "~unique");
			newCategory.setValue("columnView", ListValuesSearchInformationProvider.getFieldIdForColumn (columnname));
			newCategory.setValue("columnId", ListValuesSearchInformationProvider.getFieldIdForColumn(columnname));
			if (cascadingListConfig.getColumnToAttrLinks().isPresent()) {
				addCascadingDynamicFilterDetails(newCategory, cascadingListConfig, cascadingListConfig.getColumnToAttrLinks().get(), prefix, attrId, attrs);
			}

			// A second, collapsed group for values needing changes is added only with more than
			// one linked attribute, since with a single link no other attribute can make a value
			// mismatch. It gets the same filter details as the first group.
			if (cascadingListConfig.getColumnToAttrLinks().isPresent() && cascadingListConfig.getColumnToAttrLinks().get().size() > 1) {
				RFDataValue newCategory2 = cell.getMetaData().addNewItemToList("extradropdowngroups");
				newCategory2.setValue("uniqueid", "cascading_mismatchingvalues");
				newCategory2.setFunctionValue("label", FunctionValueTranslated.translate("ACatValuesRequiringChangesRenderFW"));
				newCategory2.setValue("categoryclass", "rf_casc_valuesrequiringchanges");
				newCategory2.setValue("defaultcollapsed", "1");
				newCategory2.setValue("type", "listentry_" + cascadingListConfig.getListID() + "~unique");
				newCategory2.setValue("columnView", ListValuesSearchInformationProvider.getFieldIdForColumn (columnname));
				newCategory2.setValue("columnId", ListValuesSearchInformationProvider.getFieldIdForColumn (columnname));

				if (cascadingListConfig.getColumnToAttrLinks().isPresent()) {
					addCascadingDynamicFilterDetails(newCategory2, cascadingListConfig, cascadingListConfig.getColumnToAttrLinks().get(), prefix, attrId, attrs);
				}
			}
		}
	}

	protected void addRestrictedByAttributeInMeta(RFDataCell cell, String restricedByAttrId) {
		//Use id for internal REST call: E_ = plain attribute, RC_ regular category, PC_ project category or combination of PC_ and E_
		addRestrictedByAttributeInMeta(cell, restricedByAttrId, "self");
	}

	/**
	 * Forces a single-value editor whose dropdown groups come from the named attribute. The owner
	 * tells the client where that attribute lives; the one-argument overload uses "self".
	 */
	protected void addRestrictedByAttributeInMeta(RFDataCell cell, String restricedByAttrId, String restrictedByAttrOwner) {
		//Use id for internal REST call: E_ = plain attribute, RC_ regular category, PC_ project category or combination of PC_ and E_
		cell.putMetaData("overrule_editor", "singlevalue");
		cell.putMetaData("dropdownGroupValuesOfOtherField", restricedByAttrId);	
		cell.putMetaData("dropdownGroupValuesOfOtherFieldType", restrictedByAttrOwner);
	}

	/**
	 * Adds cascading scripts first and then restricted-value scripts, both with "db_attr_" field
	 * IDs for the given object type.
	 */
	public void putAttributeValueRestrictionScripts(RFDataObjectTypeEnum type, RFDataRow row, List<CascadingListConfig> cascadingList, Map<String, String> restrictedByMap, Set<String> restrictedAttrToCorrect) {
		//we are adding information ('scripts') to the row to indicate which fields should be updated i.e. with which valuelist they can be connected
	    putCascadingScripts(type, row, cascadingList, "db_attr_");
		putRestrictedRemoveScripts(type, row, restrictedByMap, restrictedAttrToCorrect, "db_attr_");
	}

	/**
	 * Same as the attribute variant, but the fields are reference properties: the watched type is
	 * REFPROPLINK and the fields use the "db_refprop_" prefix.
	 */
	public void putAttributeValueRestrictionScriptsForReferenceProperties(RFDataRow row, List<CascadingListConfig> cascadingList, Map<String, String> restrictedByMap, Set<String> restrictedAttrToCorrect) {
	    putCascadingScripts(RFDataObjectTypeEnum.REFPROPLINK, row, cascadingList, "db_refprop_");
		putRestrictedRemoveScripts(RFDataObjectTypeEnum.REFPROPLINK, row, restrictedByMap, restrictedAttrToCorrect, "db_refprop_");
	}

	/**
	 * The "scripts" cell is requested from the row before the null check, so a null list still
	 * calls row.addCell.
	 */
	private void putCascadingScripts(RFDataObjectTypeEnum type, RFDataRow row, List<CascadingListConfig> cascadingList, String fieldPrefix) {
		RFDataCell cell = row.addCell("scripts");
		if (cascadingList == null) {
			return;
		}
			
		// Each cascading config becomes one "cascading" script. It watches every linked attribute
		// field of the given type and passes the list ID, the option flags as "1"/"0", the driving
		// attributes, and one "attr" entry per link pairing the field ID with its list column.
		for(CascadingListConfig cascadingConfig: cascadingList) {
			RFDataValue value = cell.addValue();
			value.setValue("type", "cascading");
	
			Optional<List<ColumnToAttributeLink>> columnToAttrLinks = cascadingConfig.getColumnToAttrLinks();
			columnToAttrLinks.ifPresent(l -> {
				for(ColumnToAttributeLink attrLink: l) {
					RFDataValue watchEntry = value.addNewItemToList("watch");
					watchEntry.setValue("watch_uidtype", type.getIdentifyingChars());
					watchEntry.setValue("watch_editfieldid", fieldPrefix + attrLink.getAttributeID());
				}
			});
		
			RFDataValue scriptargs = value.addNewItemToList("args");
			scriptargs.setValue("list", cascadingConfig.getListID());
			scriptargs.setValue("opt_allowOtherVals", cascadingConfig.doAllowOtherVals() ? "1" : "0");
			scriptargs.setValue("opt_autoSelectMatching", cascadingConfig.doAutoselectMatchingVals() ? "1" : "0");
			scriptargs.setValue("opt_correctWhenInvalid", cascadingConfig.doCorrectWhenInvalid() ? "1" : "0");
			scriptargs.setValue("drivingAttributes", cascadingConfig.getDrivingAttributes().stream().toList());
	
			columnToAttrLinks.ifPresent(l -> {
				for(ColumnToAttributeLink attrLink: l) {
					RFDataValue attrEntry = scriptargs.addNewItemToList("attr");
					attrEntry.setValue("fieldid", fieldPrefix + attrLink.getAttributeID());
					attrEntry.setValue("listcol", attrLink.getColumnName());
				}
			});
		}
	}

	/**
	 * Uses the same prefix for the restricted and the restricting field, and never targets
	 * document-reference properties.
	 */
	private void putRestrictedRemoveScripts(RFDataObjectTypeEnum type, RFDataRow row, Map<String, String> restrictedByMap, Set<String> restrictedAttrToCorrect,
											String fieldPrefix) {
		putRestrictedRemoveScripts(type, row, restrictedByMap, restrictedAttrToCorrect, fieldPrefix, fieldPrefix, false, null);
	}

	private void putRestrictedRemoveScripts(RFDataObjectTypeEnum type, RFDataRow row, Map<String, String> restrictedByMap, Set<String> restrictedAttrToCorrect,
											 String restrictedFieldPrefix, String restrictingFieldPrefix,
											 boolean updateReferencePropertiesOfDocumentReference, String documentReferenceAttributeId) {
		// As in putCascadingScripts, "scripts" is requested even when nothing is added afterwards.
		RFDataCell cell = row.addCell("scripts");
		if (restrictedAttrToCorrect != null && restrictedByMap != null) {
			// When a correction set is given, keeps only the restrictions whose restricted
			// attribute is in it, building a new map so the caller's map is not modified.
			restrictedByMap = restrictedByMap.entrySet().stream().filter(entry-> restrictedAttrToCorrect.contains(entry.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		}
		// Nothing is added when there is no map, or when a document-reference update is requested
		// without a document-reference attribute ID.
		if (restrictedByMap == null || (updateReferencePropertiesOfDocumentReference && !StringUtils.checkForValue(documentReferenceAttributeId))) {
			return;
		}
		// Keys are restricted attributes and values are the attributes restricting them. For
		// example, {"B":"A"} with prefix "db_attr_" watches "db_attr_A" and targets "db_attr_B".
		for(Map.Entry<String, String> restrictionEntry : restrictedByMap.entrySet()) {
			RFDataValue value = cell.addValue();
			value.setValue("type", "restrictvaluesbyattribute_autoupdate");

			RFDataValue watchEntry = value.addNewItemToList("watch");
			watchEntry.setValue("watch_uidtype", type.getIdentifyingChars());
			watchEntry.setValue("watch_editfieldid", restrictingFieldPrefix + restrictionEntry.getValue());

			RFDataValue scriptargs = value.addNewItemToList("args");
			scriptargs.setValue("targetFieldId", restrictedFieldPrefix + restrictionEntry.getKey());
			if (updateReferencePropertiesOfDocumentReference) {
				scriptargs.setValue("updateReferencePropertiesOfDocumentReference", documentReferenceAttributeId);
			}
		}
	}

	/**
	 * For each document-reference attribute that has restricted reference properties, builds a map
	 * from property ID to the restricting parent attribute. Attributes missing from the map are
	 * skipped. Restricted fields are reference properties ("db_refprop_"), restricting fields are
	 * attributes ("db_attr_"), and each script names the document-reference attribute to update.
	 */
	public void putRestrictedRemoveScriptsForAllDocumentReferenceAttributes(RFDataObjectTypeEnum type, RFDataRow row, List<String> documentReferenceAttributes, Map<String, List<AttributeCategoryMgrDB.ReferencePropertyRestrictedByParentAttribute>> documentReferencesWithRefPropRestrictedByAttributesInParentContextMap) {
		for (String attributeId : documentReferenceAttributes) {
			List<AttributeCategoryMgrDB.ReferencePropertyRestrictedByParentAttribute> referenceProperties = documentReferencesWithRefPropRestrictedByAttributesInParentContextMap.get(attributeId);
			if (referenceProperties != null) {
				Map<String, String> restrictedByMap = new HashMap<>();
				for (AttributeCategoryMgrDB.ReferencePropertyRestrictedByParentAttribute referencePropertyInfo : referenceProperties) {
					// If a reference property appears twice for the same attribute, the later
					// restricting attribute replaces the earlier one.
					restrictedByMap.put(referencePropertyInfo.referencePropertyId, referencePropertyInfo.restrictingAttribute);
				}
				putRestrictedRemoveScripts(type, row, restrictedByMap, null, "db_refprop_", "db_attr_", true, attributeId);
			}
		}
	}

	/**
	 * Returns true if approvals outside the viewer are not hidden ("0"), or when set to auto ("2") and the document
	 * is not viewable in the viewer and there is no task or the task is a chili-view-task.
	 */
	protected boolean canUserApproveOutsideViewer(DocVersion docVersion, DocTask docTask, String hideApprovalOutsideViewer) {
		// Any setting other than "0", "1" or "2", including null, yields false. The document
		// version is only read for setting "2".
		if ("0".equals(hideApprovalOutsideViewer)) {
			return true;
		} else if ("1".equals(hideApprovalOutsideViewer)) {
			return false;
		} else if ("2".equals(hideApprovalOutsideViewer)
			&& (!DocTypeDB.IsViewableInViewer(docVersion.getDocTypeID(), docVersion.getOrigFileName()))
				&& (docTask == null || docTask.isChiliViewTask())) {
			return true;
		}
		return false;
	}

	public void setMultiValueDropdownEditor(RFDataCell cell, String currentEditor) {
		// Overwrites a "singlevalue" override set earlier, for example by the cascading or
		// restricted-by helpers, as well as the dropdown and radio editors. In any other case the
		// metadata is left as it is.
		if ("singlevalue".equals(cell.getMetaData("overrule_editor")) || "xdropdown".equals(currentEditor) || "radiobuttongroup".equals(currentEditor)) {
			//single value and dropdown/radio button editors are switched to the multi value editor
			cell.putMetaData("overrule_editor", "multivalue");
		}
	}
}
