/*
 * Builds filters, keyed by attribute ID, from attribute values, either for a project alone or for
 * a document version together with its project. Each calculation makes two passes. The first pass
 * collects the attribute IDs defined by the reference category of every non-empty doc-reference
 * attribute, and sets the other non-empty attributes aside. The second pass keeps only the
 * set-aside attributes whose ID was collected and turns each one's value into an attribute name
 * paired with a list of values. For a document version, the version's own attributes win, and
 * project attributes only fill IDs the version did not supply. The remote entry points check the
 * user, then delegate to the Local variants, which validate ID formats before loading anything.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

@Stateless(name = "RefPropFilterTM")
@LocalBean
@Remote(RefPropFilterTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RefPropFilterTMBean implements RefPropFilterTM{
    private static final Logger _logger = LogMgr.getLogger(RefPropFilterTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @EJB
    private DocumentMgrTMBean documentMgrTMBean = null;

    @EJB
    private ProjectTMBean projectTMBean = null;

    @EJB
    private CategoryTMBean categoryTMBean = null;

    /**
     * Runs after injection; any failure while setting up the environment is rethrown as an
     * application-context initialisation error.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            // setup the environment
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    @Override
    public Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProj(String userIdentity, String projectID) throws WebCenterRemoteException {
        // check if user is valid and active
        UserIdUtils.userIdCheck(userIdentity);
        return calcRefPropFiltersWithProjLocal(projectID);
    }

    @Override
    public Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProjLocal(String projectID) throws WebCenterRemoteException {

        if (!IdGenerator.isIDFormat(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
        }
        // Each entry maps an attribute ID to a pair of the attribute's name and its split values.
        Map<String, Pair<String, List<String>>> refPropFilters = new HashMap<String, Pair<String, List<String>>>();

        Set<String> availRefPropIds = new HashSet<>();
        List<ProjectAttribute> basicAttrbutes= new ArrayList<>();

        List<ProjectAttribute> prjtAttributeList = projectTMBean.loadAttributeByCategoryLocal(projectID, null);
        for(ProjectAttribute attribute: prjtAttributeList) {
            // Empty attributes add neither reference IDs nor filter values.
            if (attribute.isEmptyValue(true)) continue;

            // A doc-reference attribute never becomes a filter itself; it only adds the IDs of its
            // reference category's attributes to the set that basic attributes must match.
            if (attribute.isDocRefValueType()) {
                List<Attribute> refAttrs = categoryTMBean.loadAttributeListLocal(attribute.getAttribute().getReferenceCategoryID());
                for (Attribute refAttr : refAttrs) {
                    availRefPropIds.add(refAttr.getObjectID());
                }
            }
            else {
                basicAttrbutes.add(attribute);
            }
        }

        // This runs only after the first loop has finished, because a basic attribute listed
        // before the doc-reference attribute naming it would otherwise be missed.
        for(ProjectAttribute attribute : basicAttrbutes){
            if(!availRefPropIds.contains(attribute.getAttributeID())) continue;

            // The values are joined with " | " so that updateRefPropFilters can split them again
            // on a pipe with whitespace on each side.
            String attrValue = attribute.getValueAsString(true," | ");
            updateRefPropFilters(refPropFilters, attribute.getAttribute().getName(), attribute.getAttributeID(), attrValue);
        }

        return refPropFilters;
    }


    @Override
    public Map<String, Pair<String, List<String>>> calcRefPropFilter(String userIdentity, String projectID, String docVersionID) throws WebCenterRemoteException {
        // check if user is valid and active
        UserIdUtils.userIdCheck(userIdentity);
        return calcRefPropFilterLocal(projectID, docVersionID);
    }

    @Override
    public Map<String, Pair<String, List<String>>>  calcRefPropFilterLocal(String projectID, String docVersionID) throws WebCenterRemoteException {
        if (!IdGenerator.isIDFormat(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
        }

        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
        }

        Map<String, Pair<String, List<String>>> refPropFilters = new HashMap<String, Pair<String, List<String>>>();
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);

        List<DocVerAttrValue> basicAttrbutes= new ArrayList<>();
        Set<String> availRefPropIds = new HashSet<>();

        List<DocVerAttrValue> docVerAttrValues = documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(),
                docVersion.getObjectID());

        for(DocVerAttrValue docVerAttrValue: docVerAttrValues) {

            if (docVerAttrValue.isEmptyValue(true)) continue;

            if (docVerAttrValue.isDocRefValueType()) {
                List<Attribute> refAttrs = categoryTMBean.loadAttributeListLocal(docVerAttrValue.getAttribute().getReferenceCategoryID());
                for (Attribute attribute : refAttrs) {
                    availRefPropIds.add(attribute.getObjectID());
                }
            }
            else {
                basicAttrbutes.add(docVerAttrValue);
            }
        }

        // Records every ID filled from the version, even one whose value turns out blank, so that
        // the project pass below skips it.
        Set<String> docRefPropAttrIDs = new HashSet<>();
        for(DocVerAttrValue attribute : basicAttrbutes){

            if(!availRefPropIds.contains(attribute.getAttributeID())) continue;

            docRefPropAttrIDs.add(attribute.getAttributeID());

            String attrValue = attribute.getValueAsString(true," | ");
            updateRefPropFilters(refPropFilters, attribute.getAttribute().getName(), attribute.getAttributeID(), attrValue);
        }

        // Only non-reference project attributes are used here, matched against the reference IDs
        // collected from the version's own attributes.
        List<ProjectAttribute> prjtAttributeList = projectTMBean.loadAttributeByCategoryLocal(projectID, null);
        for(ProjectAttribute attribute: prjtAttributeList) {
            if (attribute.isEmptyValue(true)) continue;

            if (!attribute.isDocRefValueType()) {
                if(!availRefPropIds.contains(attribute.getAttributeID())) continue;
                // Skipping IDs the version already supplied keeps the version's value, because a
                // later put for the same ID would replace it.
                if(docRefPropAttrIDs.contains(attribute.getAttributeID())) continue;

                String attrValue = attribute.getValueAsString(true," | ");
                updateRefPropFilters(refPropFilters, attribute.getAttribute().getName(), attribute.getAttributeID(), attrValue);
            }
        }

        return refPropFilters;
    }

    private void updateRefPropFilters(Map<String, Pair<String, List<String>>> refPropFilters, final String attrName, final String attrID, final String attrValue) {
        // A blank value adds nothing, so that ID stays absent from the result.
        if(StringUtils.checkForValue(attrValue)) {
            // Splits on a whitespace character, a pipe and another whitespace character: "red |
            // blue" gives [red, blue], while "a|b" stays one value; Arrays.asList returns a
            // fixed-size list.
            List<String> values = Arrays.asList(attrValue.split("\\s\\|\\s"));
            Pair<String, List<String>> pair = new Pair<String, List<String>>(attrName, values);
            // Replaces any earlier entry for the same ID.
            refPropFilters.put(attrID, pair);
        }
    }
}
