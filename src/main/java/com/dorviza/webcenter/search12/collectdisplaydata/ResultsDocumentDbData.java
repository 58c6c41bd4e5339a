package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.UserView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds the data for document results. The maps and sets start empty, while docVersionViewList,
 * approvalVersions, both submitted-approval maps and elementTypeHumanReadableMap start null.
 */
class ResultsDocumentDbData extends ResultsBaseDbData
{
	Vector<DocVersionView> docVersionViewList = null;
	/**
	 * Keyed lookup over the same views that docVersionViewList holds as a list.
	 */
	Map<String, DocVersionView> docVersionViewMap = new HashMap<String, DocVersionView>();

	Map<String, UserToDoView> userToDoList = new HashMap<String, UserToDoView>();
	Map<String, DocVersionApprovalInfo> approvalInfoMap = new HashMap<String, DocVersionApprovalInfo>();
	Set<String> docVersionsWhereUserCanChangeApprovalCycle = new HashSet<String>();
	Set<String> docVersionsWhereUserIsProjMgr = new HashSet<String>();
	Map<String, UserView> docVerAuthors = new HashMap<String, UserView>();

	//Characteristic fields
	Map<String, List<Characteristic>> documentCharacteristics = new HashMap<String, List<Characteristic>>();
	/**
	 * Unlike the neighbouring HashMaps, this Hashtable rejects null keys and values with a
	 * NullPointerException.
	 */
	Hashtable<String, Vector<DocumentCharacteristic>> sdkDocumentCharacteristics = new Hashtable<String, Vector<DocumentCharacteristic>>();

	//DocVerAttribute fields
	Map<String, List<DocVerAttrValue>> docVersionAttributes = new HashMap<String, List<DocVerAttrValue>>();

	//project Ids list
	Set<String> projectIds = new HashSet<String>();

	//ROMD data info (sdk and REST API)
	Map<String, String> romdDataSDK = new HashMap<String, String>();
	//ROMD data (Format: DocumentId --> LucenePerspectiveData)
	Map<String, LucenePerspectiveData> romdData = new HashMap<String, LucenePerspectiveData>();

	//The approvalVersion map is a map of all the approvalVersions for the returned document versions
	Map<String, Integer> approvalVersions;

	//Format:  DocVersionId --> RefObjectId --> AttrValue of the latest version of the ref object
	Map<String,Map<String,BaseAttrValue>> refPropValueMap = new HashMap<String,Map<String,BaseAttrValue>>();

	//Format: doc id --> List of approvals:      Approval Name, document version Id (latest)
	Map<String, List<Pair<String,String>>> submittedApprovalsMapDocs;
	//Format: doc version Id --> List of approvals:      Approval Name, document version Id
	Map<String, List<Pair<String,String>>> submittedApprovalsMapDocVersions;

    /**
     * Has no initializer, so it stays null until assigned.
     */
    Map<String, String> elementTypeHumanReadableMap;
}
