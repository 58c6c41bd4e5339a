/*
 * Renders submitted approvals as XML rows for an approval stamp and offers thin loaders for the
 * data such a stamp needs. getApprovalXML calls getApprovalRowXML once per DTO. Each call resolves
 * the approver, delegate, groups, location and company through the injected beans and writes one
 * approval_details_row. Location and company lookups are cached in maps that live for one call and
 * are shared by its rows. Every lookup passes the current login ID.
 */
package com.dorviza.webcenter.approval;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyTMBean;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationTMBean;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.LoginContext;
import com.dorviza.webcenter.src.util.XmlWriter;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Stateless(name = "ApprovalStampTM")
@LocalBean
@Remote(ApprovalStampTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ApprovalStampTMBean implements ApprovalStampTM {
   @Inject
   private DocumentMgrTMBean docBean;
   @Inject
   private ProjectTMBean projectBean;
   @Inject
   private LoginContext login;
   @Inject
   private ApprovalBean approval;
   @Inject
   private ComplexApprovalTMBean complexApproval;
   @Inject
   private UserTMBean userBean;
   @Inject
   private LocationTMBean locationBean;
   @Inject
   private CompanyTMBean companyBean;
   @Inject
   private GroupTMBean groupBean;


   /**
    * Supplies the ", First" part of a registered user's name, or nothing when the first name has
    * no value, giving "Last, First (name)" or "Last (name)".
    */
   private static String getUserFirstName(User user) {
      return StringUtils.checkForValue(user.getFirstName()) ? ", " + user.getFirstName() : "";
   }

   @WCRUser
   public String getApprovalXML(List<ApprovalDTO> approvals, boolean showCompanyInSeperateColumn, boolean isLandscapeLayout,
         boolean hasDelegateApproval,
         Map<String, String> languageStrings) {
      // The writer appends into this builder, so its text is the whole result; an empty list
      // yields an empty string.
      final StringBuilder builder = new StringBuilder();
      final XmlWriter writer = new XmlWriter(builder);
      // These caches are filled by getUserInformation, so a location or company that appears in
      // several rows is loaded once per call.
      Map<String, Location> locations = new HashMap<>();
      Map<String, Company> companies = new HashMap<>();
      approvals.forEach(approvalDTO -> getApprovalRowXML(writer, approvalDTO, locations, companies, showCompanyInSeperateColumn,
            isLandscapeLayout, hasDelegateApproval,
            languageStrings));
      return builder.toString();
   }

   /**
    * Joins up to three group names with " / ", skipping values without content and dropping the
    * second and third when they equal originalApproval. For example, "QA", "QA", "Ops" as
    * original, original group and one-of-group gives "QA / Ops". originalApproval must be non-null
    * once a later name has a value, because equals is called on it.
    */
   private static String getApprovalGroupString(String approvalOneOfGroup, String originalApproval, String originalApprovalGroup) {
      String returnVal = "";
      if (StringUtils.checkForValue(originalApproval)) {
         returnVal += originalApproval;
      }
      if (StringUtils.checkForValue(originalApprovalGroup) && !originalApproval.equals(originalApprovalGroup)) {
         if (returnVal.length() > 0) {
            returnVal += " / ";
         }
         returnVal += originalApprovalGroup;
      }
      if (StringUtils.checkForValue(approvalOneOfGroup) && !originalApproval.equals(approvalOneOfGroup)) {
         if (returnVal.length() > 0) {
            returnVal += " / ";
         }
         returnVal += approvalOneOfGroup;
      }
      return returnVal;
   }

   /**
    * Every column is an approval_detail text element, so the order of columns in a row is the
    * order of these calls.
    */
   private static void writeApprovalRowColumn(String text, XmlWriter writer) {
      writer.text("approval_detail", text);
   }

   /**
    * A key missing from languageStrings is returned as itself and also stored in that map, so the
    * map must be modifiable.
    */
   private String getLanguageString(String key, Map<String, String> languageStrings) {
      return languageStrings.computeIfAbsent(key, k -> k);
   }

   /**
    * Columns are written in this order: stage counter, approver (one or two columns), combined
    * group names, company if shown separately, date, status with stage name, comment.
    */
   private void getApprovalRowXML(XmlWriter writer, ApprovalDTO submittedApproval, Map<String, Location> locations, Map<String, Company> companies,
         boolean showCompanyInSeperateColumn, boolean isLandscapeLayout, boolean hasDelegateApproval,
         Map<String, String> languageStrings) {

      final String userID = submittedApproval.approval().getUserID();
      final String groupID = submittedApproval.approval().getGroupID();
      final String delegateID = submittedApproval.approval().getDelegateID();
      /*
       * User can be
       *      approver
       *        - original approver user
       *        - normal group approver
       *        - Part of one of the groups
       *      delegator
       */
      final UserInfo info = getUserInformation(userID, locations, companies, showCompanyInSeperateColumn);
      /* Get the approver group */
      String groupName = "";
      // A null or empty group ID leaves the name blank; any other value is looked up directly,
      // without the isIDFormat check used for the two identities below.
      if (null != groupID && groupID.length() > 0) {
         Group group = groupBean.findById(login.getLoginID(), groupID);
         groupName = group.getName();
      }
      String originalApprover = "";
      // Each identity counts only when IdGenerator.isIDFormat accepts it; otherwise its name stays
      // empty and getApprovalGroupString skips it.
      if (IdGenerator.isIDFormat(submittedApproval.approval().getApprovalIdentity())) {
         Group group = groupBean.findById(login.getLoginID(), submittedApproval.approval().getApprovalIdentity());
         originalApprover = group.getName();
      }
      String originalApproverGroup = "";
      if (IdGenerator.isIDFormat(submittedApproval.approval().getApprovalIdentityGroup())) {
         Group group = groupBean.findById(login.getLoginID(), submittedApproval.approval().getApprovalIdentityGroup());
         originalApproverGroup = group.getName();
      }

      final String approverRoleGroup = getApprovalGroupString(groupName, originalApprover, originalApproverGroup);

      writer.startTag("approval_details_row");
      writeApprovalRowColumn(Integer.toString(submittedApproval.approval().getStageCounter()), writer);
      /* If it was approved by a delegate (a user has used the delegation) */
      if (IdGenerator.isIDFormat(delegateID)) {

         // The delegate is resolved through the same per-call caches as the user.
         UserInfo delegateInfo = getUserInformation(delegateID, locations, companies, showCompanyInSeperateColumn);
         // Landscape gives the delegate and the user their own columns, delegate first; portrait
         // stacks them in one cell as delegate, PDFSTAMP_ASDELEGATOR label and user, separated by
         // a space and a newline.
         if (isLandscapeLayout) {
            writeApprovalRowColumn(delegateInfo.userFullName(), writer);
            writeApprovalRowColumn(info.userFullName(), writer);
         } else {
            String approver = delegateInfo.userFullName()
                  + " \n"
                  + getLanguageString("PDFSTAMP_ASDELEGATOR", languageStrings)
                  + " \n"
                  + info.userFullName();
            writeApprovalRowColumn(approver, writer);
         }
      } else {
         /* Not approved on behalf of another */
         if (isLandscapeLayout) {
            writeApprovalRowColumn(info.userFullName(), writer);
            /* On 3rd column, output nothing, no delegate */
            if (hasDelegateApproval) {
               // When the table has a delegate column, a row without a delegate writes an empty
               // cell so it has as many columns as the landscape delegate rows.
               writeApprovalRowColumn("", writer);
            }

         } else {
            writeApprovalRowColumn(info.userFullName(), writer);
         }
      }
      writeApprovalRowColumn(approverRoleGroup, writer);
      // When false, getUserInformation has already appended the company text to the user name.
      if (showCompanyInSeperateColumn) {
         writeApprovalRowColumn(info.companyName(), writer);
      }
      writeApprovalRowColumn(submittedApproval.approvedDateString(), writer);

      // The status label gets the stage name appended: label L and stage "Review" give "L
      // (Review)" with two spaces; a null or empty stage name leaves the label alone.
      String appStatup = getApprovalStateForApprovalStamp(submittedApproval.approval().getApprovalStatus(), languageStrings);
      if (null != submittedApproval.approval().getStageName() && submittedApproval.approval().getStageName().length() > 0) {
         appStatup += "  (" + submittedApproval.approval().getStageName() + ")";
      }
      writeApprovalRowColumn(appStatup, writer);
      writeApprovalRowColumn(submittedApproval.approval().getApprovalComment(), writer);

      writer.endTag("approval_details_row");

   }

   /**
    * Maps a status ID to a label key, comparing without regard to case. "00001_0000000002" and any
    * unlisted ID give PDFSTAMP_DRAFT, the four IDs in the first test give APPROVAL_APPROVED, and
    * the two in the third test give APPROVAL_REJECTED. approvalStatus must not be null, since
    * equalsIgnoreCase is called on it.
    */
   private String getApprovalStateForApprovalStamp(String approvalStatus, Map<String, String> languageStrings) {
      boolean approved = false;
      if (approvalStatus.equalsIgnoreCase("00001_0000000005") || approvalStatus.equalsIgnoreCase("00001_0000000007")
            || approvalStatus.equalsIgnoreCase("00001_0000000003") || approvalStatus.equalsIgnoreCase("00001_0000000006")) {
         approved = true;
      }
      if (approvalStatus.equalsIgnoreCase("00001_0000000002")) {
         return getLanguageString("PDFSTAMP_DRAFT", languageStrings);
      } else if (approved) {
         return getLanguageString("APPROVAL_APPROVED", languageStrings);
      } else if (approvalStatus.equalsIgnoreCase("00001_0000000004") || approvalStatus.equalsIgnoreCase("00001_0000000001")) {
         return getLanguageString("APPROVAL_REJECTED", languageStrings);
      } else {
         return getLanguageString("PDFSTAMP_DRAFT", languageStrings);
      }
   }

   /**
    * Registered users are shown as last name, optional first name and name in parentheses; other
    * users by e-mail address alone.
    */
   private UserInfo getUserInformation(final String userID, Map<String, Location> locations, Map<String, Company> companies,
         boolean showCompanyInSeperateColumn) {
      User user = userBean.findById(login.getLoginID(), userID);
      String userFullName = user.isRegisteredUser() ? user.getLastName() + getUserFirstName(user) + " (" + user.getName() + ")"
            : user.getEmail();

      String companyName = "";
      String locationID = user.getLocationID();
      Location location = null;
      // The caches are checked with containsKey, so a lookup that returned null is cached too and
      // not repeated; a null location adds no company text.
      if (null != locationID && locationID.length() > 0) {
         if (locations.containsKey(locationID)) {
            location = locations.get(locationID);
         } else {
            location = locationBean.findById(login.getLoginID(), locationID);
            locations.put(locationID, location);
         }
         if (null != location) {
            // get company name here
            String companyID = location.getCompanyId();
            Company company;
            if (companies.containsKey(companyID)) {
               company = companies.get(companyID);
            } else {
               company = companyBean.findById(login.getLoginID(), companyID);
               companies.put(companyID, company);
            }
            // Legal name L and location name N give "L (N)".
            companyName = company.getLegalName() + " (" + location.getName() + ")";
            if (!showCompanyInSeperateColumn) {
               // Without a separate company column, the company text follows the name after a
               // comma, a newline and a space.
               userFullName += ",\n " + companyName;
            }
         }
      }
      return new UserInfo(userFullName, companyName);
   }

   /**
    * Carries the display name and company text back to the row writer; companyName is empty when
    * the user has no usable location.
    */
   private record UserInfo(String userFullName, String companyName) {}

   /**
    * Passes only the login ID and the version ID, with null for the three middle arguments.
    */
   @WCRUser
   public ComplexApprovalRule loadVersionApprovalRule(ObjectID version) {
      return complexApproval.loadApprovalSetup(login.getLoginID(), null, null, null, version.id());
   }

   /**
    * This loader and the ones after it pass the raw id from the ObjectID, together with the
    * caller's login ID, straight to the injected bean.
    */
   @WCRUser
   public List<AttributeValueView> loadProjectAttributes(ObjectID project, Collection<String> attrIDs) {
      return projectBean.loadAttributeByAttributeIDs(login.getLoginID(), project.id(), attrIDs);
   }

   @WCRUser
   public List<AttributeValueView> loadVersionAttributes(ObjectID version, Collection<String> attrIDs) {
      return docBean.loadAttributeByAttributeIDs(login.getLoginID(), version.id(), attrIDs);
   }

   @WCRUser
   public List<PageListUserApproval> loadApprovalHistoryForVersion(ObjectID projectID, DocVersion version) {
      return approval.loadDocVersionsApprovalHistory(login.getLoginID(), projectID.id(), version.getDocumentID(), version.getObjectID());
   }

   @WCRUser
   public DocVersionApprovalInfo findApprovalInfoByVersion(ObjectID version) {
      return approval.findDocVersionApprovalInfoByDocVersionId(login.getLoginID(), version.id());
   }

   @WCRUser
   public Document findDocument(ObjectID documentID) {
      return docBean.findById(login.getLoginID(), documentID.id());
   }

   @WCRUser
   public DocVersion findDocumentVersion(ObjectID id) {
      return docBean.findDocVersionById(login.getLoginID(), id.id());
   }

   /**
    * Starts from the document's projects. A TEMPLATES admin also gets every template of the
    * document, while an admin with only LISTS gets just the templates named ListManager, ignoring
    * case. The list from getDocumentProjectList is extended in place, so it must be modifiable.
    */
   @WCRUser
   public List<Project> getAllProjects(ObjectID docVersionID) {
      DocVersion docVersion = findDocumentVersion(docVersionID);

      final List<Project> projects = docBean.getDocumentProjectList(login.getLoginID(), docVersion.getDocumentID());

      final boolean templateRights = login.getAco().isAdminForRights(FlexibleAdminRight.TEMPLATES);
      if (templateRights || login.getAco().isAdminForRights(FlexibleAdminRight.LISTS)) {
         List<Project> templates = docBean.getDocumentTemplateList(login.getLoginID(), docVersion.getDocumentID());
         if (templateRights) {
            projects.addAll(templates);
         } else {
            for (Project template : templates) {
               if ("ListManager".equalsIgnoreCase(template.getName())) {
                  projects.add(template);
               }
            }
         }
      }

      return projects;
   }
}
