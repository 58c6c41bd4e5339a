package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import jakarta.xml.bind.JAXBException;
import org.apache.commons.io.IOUtils;

/**
 * Project-level database operations covering member role lookup, applying text-content templates,
 * and restoring a soft-deleted project.
 */
public class ProjectMgrDB extends BaseMgr
{

	/**
	 * Collects the names of the project roles and groups that apply to the user in the project.
	 * These are roles given to the user directly, groups of the user that are project members, and
	 * roles given to those groups. Rows marked deleted in any joined table are left out. DISTINCT
	 * only removes duplicates within one query; whether the same name from two queries is kept
	 * twice depends on the collection passed in. SQL errors propagate; otherwise the result is
	 * always true.
	 */
	public boolean loadRolesAndGroupsOfProjectMember(AppContext ctx, String prjId, String userId, Collection<String> rolesAndGroups)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setDistinct(true);
        formatter.addResultField("Groups.GroupName");
        formatter.setView("Groups");
        formatter.addJoin("Project_User_Members", "Project_User_Members", "Project_User_Members.Role_ID", "Groups.ID", (short)0);
        formatter.addIdWhereField(userId, "Project_User_Members.User_ID", (short)1);
        formatter.addIdWhereField(prjId, "Project_User_Members.Project_Id", (short)1);
        formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");
        formatter.addBooleanWhereField(false, "Groups.Deleted");
        String userRolesList = formatter.getStatement();

        // The formatter is shared through ctx and holds the previous query. Each statement is read
        // into a string before clear() wipes the builder for the next one.
        formatter.clear();
        formatter.setDistinct(true);
        formatter.addResultField("Groups.GroupName");
        formatter.setView("Project_Group_Members");
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short)0);
        formatter.addJoin("Groups", "Groups", "Project_Group_Members.Group_ID", "Groups.ID", (short)0);
        formatter.addIdWhereField(userId, "Users_In_Group.User_Id", (short)1);
        formatter.addIdWhereField(prjId, "Project_Group_Members.Project_Id", (short)1);
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        formatter.addBooleanWhereField(false, "Groups.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        String userGroupsList = formatter.getStatement();

        formatter.clear();
        formatter.setDistinct(true);
        formatter.addResultField("Groups.GroupName");
        formatter.setView("Project_Group_Members");
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short)0);
        // Same joins as the query above except that Groups is joined on Role_ID rather than
        // Group_ID, so this yields the roles given to the user's groups, not the group names.
        formatter.addJoin("Groups", "Groups", "Project_Group_Members.Role_ID", "Groups.ID", (short)0);
        formatter.addIdWhereField(userId, "Users_In_Group.User_Id", (short)1);
        formatter.addIdWhereField(prjId, "Project_Group_Members.Project_Id", (short)1);
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        formatter.addBooleanWhereField(false, "Groups.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        String userGroupsRolesList = formatter.getStatement();

        // Roles of user
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rset = stmt.executeQuery(userRolesList))
        {
            while (rset.next()) {
                String role = JdbcUtility.getString(rset, "GroupName");
                rolesAndGroups.add(role);
            }
        }

        // User is member of a group which has rights
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rset = stmt.executeQuery(userGroupsList))
        {
            while (rset.next()) {
                String role = JdbcUtility.getString(rset, "GroupName");
                rolesAndGroups.add(role);
            }
        }

        // User is member of a group which has a role
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rset = stmt.executeQuery(userGroupsRolesList))
        {
            while (rset.next()) {
                String role = JdbcUtility.getString(rset, "GroupName");
                rolesAndGroups.add(role);
            }
        }

		return true;
	}

	/**
	 * Merges the template content into the source content and overwrites the source file with the
	 * result. The template file is only read. File and IO errors propagate, while a JAXBException
	 * is logged and swallowed.
	 */
	private void applyContentTemplate(
			RemoteFile sourcefilePath,
			RemoteFile templatefilePath,
			AppContext ctx,
			Pattern smartInheritWhiteListPattern)
					throws FileDoesNotExistException, IOException
	{
		// apply the template to the content and write the result back to the source file

		try (InputStream inStreamSourec = sourcefilePath.openInputStream();
		     InputStream inStreamTemplate = templatefilePath.openInputStream())
		{
			ContentWrapper sourceTextContentWrapper = new ContentWrapper(inStreamSourec);
			Content textContent = sourceTextContentWrapper.getContent();

			ContentWrapper templateTextContentWrapper = new ContentWrapper(inStreamTemplate);
			Content templateContent = templateTextContentWrapper.getContent();

			// This changes textContent in place, and that object is what gets written back.
			ContentUtil.applyContentTemplate(templateContent, textContent, null, smartInheritWhiteListPattern);


			ContentWrapper wrapper = new ContentWrapper(textContent);
			// The merged content is marshalled into memory before the source file is opened for
			// writing. A JAXBException therefore leaves the source file untouched instead of
			// truncated.
			ByteArrayOutputStream baos = wrapper.marshallContentObj();

			try (OutputStream outstream = sourcefilePath.openOutputStream())
			{
				IOUtils.write(baos.toByteArray(), outstream);
			}
		} catch (JAXBException ex)
		{
		    _logger.logp(Level.SEVERE, "ProjectMgrDB", "applyContentTemplate", ex.getMessage());
		}
	}

	/**
	 * Does nothing if the template id is null, if the template version does not load, or if it has
	 * no file. In those cases docfile is left unchanged.
	 */
	private void copyContentPropertiesFromTemplate(
							AppContext ctx,
							String /*docVersionId*/ textContentTemplateDocVersionId,
							RemoteFile docfile,
							Pattern smartInheritWhiteListPattern)
							throws FileDoesNotExistException, SQLException, IOException
	{
		if (null != textContentTemplateDocVersionId) {
			DocVersion templateDocVersion = new DocVersion();

			DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
			docVersionMgrDB.load(ctx, textContentTemplateDocVersionId, templateDocVersion);

			if (templateDocVersion.isLoaded())
			{
				// get the template file
				RemoteFile templateFile= ctx.fileAPI().getDocVersionFile(templateDocVersion);
				if (null != templateFile)
				{
					applyContentTemplate(docfile, templateFile, ctx, smartInheritWhiteListPattern);
				}
			}
		}
	}

	/**
	 * Clears the deleted flag on every row tied to the project, passing the same timestamp to each
	 * call. Children that are reached only through a join come before the table they join through,
	 * e.g. task discussions before PROJECT_WCTASKS and Doc_Version before Documents and
	 * Project_Docs. Names are reset only after all rows are restored.
	 */
	public void restoreProject(AppContext ctx, String prjId, Timestamp timestamp) throws SQLException, Exception
    {
        // project attributes
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Attributes", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Characteristics", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Folder", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Members", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Permissions", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_History", "Project_id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WORKFLOW", "PROJECT_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "DOCTYPE_AUTONAMING", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Statuses_List", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "WC_Reports_Output_Setup", "Project_ID", prjId, timestamp);
        // This table is keyed by Template_Id, so the project id is matched against that column.
        BaseObjectDB.unmarkAsDeleted(ctx, "Template_Config_Setup", "Template_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Members", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Permissions", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "project_wc_event", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Checklist", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Documents", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Specifications", "Project_Id", prjId, timestamp);
		// discussions
		BaseObjectDB.unmarkAsDeleted(ctx,
				"Discussion_Thread",
				"PROJECT_WCTASKS", "ID", "Task_ID", "Project_ID",
				prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread",
				"Discussion_Thread_ID", "ID", "PROJECT_WCTASKS",
				"PROJECT_WCTASKS.ID", "Task_ID",
				"PROJECT_WCTASKS.Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"PROJECT_WCTASKS", "PROJECT_WCTASKS.ID",
				"Task_ID", "PROJECT_WCTASKS.Project_ID",
				prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread",
				"Discussion_Thread_ID", "ID",
				"PROJECT_WCTASKS", "PROJECT_WCTASKS.ID",
				"Task_ID", "PROJECT_WCTASKS.Project_ID",
				prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"PROJECT_WCTASKS", "PROJECT_WCTASKS.ID",
				"Task_ID", "PROJECT_WCTASKS.Project_ID",
				prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WCTASKS", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Version", "Documents", "Doc_Id", "ID", "Project_Docs", "Documents.ID",  "Project_Docs.Doc_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Documents", "Project_Docs", "Doc_Id", "ID", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Docs", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Attributes", "Doc_Version", "Version_Id", "ID", "Project_Docs", "Doc_Version.Doc_Id",  "Project_Docs.Doc_Id", "Project_Id", prjId, timestamp);
        // DocRef_Attributes rows are reached three ways: through project attributes, document
        // attributes and task specifications.
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_Attributes", "ID", "Proj_Attr_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Doc_Attributes",        "Doc_Attr_Id", "ID", "Project_Docs",       "Doc_Attributes.Version_Id",     "Project_Docs.Version_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_WCTask_Specifications", "ID", "Task_Attr_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Doc_Bom", "Project_Id", prjId, timestamp);
		// discussions
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_Docs", "Doc_Id",
				"Document_ID", "Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread",
				"Discussion_Thread_ID", "ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread",
				"Discussion_Thread_ID","ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Rule",               "Project_ID",                       prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Stage",              "Approval_Rule",      "ID",         "Approval_Rule_ID", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Stage_Approvers",             "Approval_Stage",     "Stage_ID",   "ID", "Approval_Rule",    "Approval_Rule.ID",       "Approval_Stage.Approval_Rule_ID",   "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Identity", "Submitted_Approval_Status", "ID", "Submitted_Approval_Status_ID", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "docVersion_approval_info",    "Project_ID",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Master",             "Project_Id",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Status",   "Project_Id",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "annotation_comment",          "Project_ID",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "User_ToDo_List",              "Project_ID",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Creation_Roles_Setup", "Project_Id",                                  prjId, timestamp);
        // Relations are restored in both directions, where the project is the child and where it
        // is the parent.
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations",            "Child_Project_Id",                            prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations",            "Parent_Project_Id",                           prjId, timestamp);
		// discussions
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread",
				"ID", "Discussion_Thread_ID", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread",
				"ID", "Discussion_Thread_ID", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread", "ID",
				"Discussion_Thread_ID", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings",
				"Discussion_Thread", "ID", "Discussion_Thread_ID",
				"Project_ID", prjId, timestamp);
        // at last set project name as not deleted
        Project project = new Project();
        ProjectDB projDB = new ProjectDB();
        projDB.load(ctx, prjId, project);
        project.setDeleted(false);
        // The project row still has its stored name at this point, so the check below compares
        // against other projects.
        String prjName = NameGenerator.getUndeletedName(project.getName());
        String newPrjName = prjName;
        int i = 0;
        // Picks the first free name. For example, if "Foo" is taken, it tries "Foo ( Restored 1
        // )", then "Foo ( Restored 2 )", and so on. The loop only ends when findByName reports no
        // match.
        while (projDB.findByName(ctx, newPrjName, new Project()))
        {
            i++;
            newPrjName = prjName + " ( Restored " + i + " )";
        }
        project.setName(newPrjName);
        projDB.update(ctx, project);
        // folders
        FolderMgrDB folderMgr = new FolderMgrDB();
        FolderDB folderDB = new FolderDB();
        Vector<Folder> folderList = new Vector<Folder>();
        folderMgr.loadList(ctx, prjId, folderList);

        // Unlike the project name, folder, document and task names are reset without any
        // uniqueness check.
        for (Folder folder : folderList)
        {
            folder.setName(NameGenerator.getUndeletedName(folder.getName()));
            folderDB.update(ctx, folder);
        }
        // project documents
        ProjectDocMgrDB projDocMgr = new ProjectDocMgrDB();
        DocumentDB documentDB = new DocumentDB();
        // One Document instance is reused for every entry, and each load call refills it before
        // the update.
        Document document = new Document();
        Vector<ProjectDoc> list = new Vector<ProjectDoc>();
        projDocMgr.loadByProjectId(ctx, prjId, list);

        for (ProjectDoc projDoc : list)
        {
            documentDB.load(ctx, projDoc.getDocumentID(), document);
            document.setName(NameGenerator.getUndeletedName(document.getName()));
            documentDB.update(ctx, document);
        }
        // tasks
        ProjectWcTaskDB wcTaskDB = new ProjectWcTaskDB();
        Vector<ProjectWcTask> tasks = wcTaskDB.findTasksByProject(ctx, prjId);

        // A null result from findTasksByProject is treated as a project with no tasks.
        if (tasks != null)
        {
            for (ProjectWcTask task : tasks)
            {
                task.setName(NameGenerator.getUndeletedName(task.getName()));
                wcTaskDB.update(ctx, task);
            }
        }
    }

	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

}
