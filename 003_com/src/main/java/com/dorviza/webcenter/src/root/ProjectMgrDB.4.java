package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;

/**
 * RDO class (objectMgrDB) for project-related functions.<br>
 * manager methods for this class are responsible for database transactions
 * regarding projects In addition to responding to requests from the associated
 * processes
 */
public class ProjectMgrDB extends BaseMgr
{
    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    /**
     * Checks in a new version of an existing document. It loads the document and its latest
     * version, validates, inserts the version, updates the document and releases its checkout,
     * then adds perspectives. Returns the new version's object ID. Throws IllegalArgumentException
     * when docID fails the ID format check, before anything is loaded.
     */
    public String checkinDoc(AppContext ctx, Operator operator, DocumentUploadWrapper uploadType, String docID, String comment,
        boolean autocheckout, boolean raiseRevision, @Nullable AttrValuesContainer attributes,
        Pattern smartInheritWhiteListPattern)
            throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception
    {
        if (!IdGenerator.isIDFormat(docID))
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null or blank.");
        } else
        {
            PerspectiveFileGenerator perspFileGenerator = null;
            try
            {
                Document document = getDocumentIfUserCanCheckout(ctx, operator, docID, autocheckout);
                DocVersion latestDocumentversion = getLatestDocVersion(ctx, docID);

                // ArtiosCAD documents get their thumbnail url reset
                if (DocTypeIdUtils.isArtiosCADDocument(latestDocumentversion.getDocTypeID()))
                {
                    document.setEncodedThumbnailUrl("");
                }

                // Without a target doc type on the upload, the new version keeps the doc type of
                // the latest version.
                String docTypeID = uploadType.getTargetDocTypeID().orElse(latestDocumentversion.getDocTypeID());

                Map<String, RemoteFile> perspectives = uploadType.getPerspectives();

                // Init the html template docversion id attribute on a new check in
                if (attributes != null)
                {
                    attributes.putProperty("textcontent_template_docversionId", null);
                }

                // Validation runs before any version is created or the document is updated, so if
                // it throws, this method has written no new version or document change. It sees
                // the attributes after the template docversion id has been set to null.
                handlePCMValidation(ctx, docTypeID, perspectives, attributes, smartInheritWhiteListPattern);

                // The new version number is one past the document's last version index, for
                // example 4 gives 5. The sum is narrowed to short, so an index of 32767 would wrap
                // to -32768.
                short versionCounter = (short) (document.getLastVersionIndex() + 1);

                String attributeCategoryId = latestDocumentversion.getAttributeCategoryID();

                DocVersion newDocVersion = createAndInsertDocumentVersion(ctx, operator, uploadType, document,
                        versionCounter, docTypeID, raiseRevision, comment, attributeCategoryId);


                updateDocumentAfterVersionCreation(ctx, uploadType, document, latestDocumentversion, newDocVersion);

                // see if special versions need to be created. Non-File based versions (like preview)
                // do not preserve the file, so create is done AFTER this call.
                DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(newDocVersion.getDocTypeID());
                if (plugin != null)
                {
                    // The generator gets the same perspectives map instance that
                    // addOtherPerspectives receives below, so it runs first and works on the
                    // version and document already saved above.
                    perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, document, newDocVersion, null);
                    perspFileGenerator.setPerspectiveMapRef(perspectives);
                    perspFileGenerator.generateDefaultPerspectives(latestDocumentversion);
                }

                addOtherPerspectives(ctx, newDocVersion, perspectives);

                return newDocVersion.getObjectID();
            } catch (Exception e)
            {
                // The exception is logged here and rethrown unchanged, so callers still see the
                // original type.
                _logger.log(Level.SEVERE, "ProjectMgrDB::checkinDoc", e);
                throw e;
            } finally
            {
                if (perspFileGenerator != null)
                {
                    // This runs whether the check-in succeeded or failed, but only if a plugin was
                    // found and the generator was built.
                    perspFileGenerator.cleanWorkingEnv();
                }
            }
        }
    }

    private void updateDocumentAfterVersionCreation(AppContext ctx, DocumentUploadWrapper uploadType, Document document,
                                                    DocVersion oldDocVersion, DocVersion newDocVersion)
                throws SQLException, Exception
    {
        // Update the Document properties
        String oldDocTypeID = oldDocVersion.getDocTypeID();
        String newDocTypeID = newDocVersion.getDocTypeID();
        String newDocumentName = document.getName();

        // When the doc type changes away from PDF, the document name
        // takes the extension of the new source file
        if (!Objects.equals(oldDocTypeID, newDocTypeID) && Objects.equals(oldDocTypeID, "00001_0000000021"))
        {
            String oldExtension = FilenameUtils.getExtension(newDocumentName);

            String newExtension = FilenameUtils.getExtension(newDocVersion.getOrigFileName());

            if (   StringUtils.checkForValue(newExtension)
                   && !newExtension.equalsIgnoreCase(oldExtension))
            {
                // Example: a document named "box.pdf" whose new source file is "box_v2.ai" becomes
                // "box.ai". A name with no extension, such as "box", becomes "box.ai". Extensions
                // that differ only in case leave the name unchanged.
                newDocumentName = FilenameUtils.removeExtension(newDocumentName) + "." + newExtension;
            }
        }
        // The document name is set on every check-in, even when it did not change.
        document.setName(newDocumentName);

        document.setLastRevision(newDocVersion.getRevision());
        document.setVersionIndex(newDocVersion.getVersionCounter());

        // Reset the document lastVersionIndex Propery
        document.setLastVersionIndex(newDocVersion.getVersionCounter());
        document.setCheckedOwnerID(null);

        // The thumbnail is replaced only when the upload carries a "thumbnail" perspective.
        // Otherwise the previous thumbnail file is kept.
        if (uploadType.getPerspectives().containsKey("thumbnail"))
        {
            document.setThumbnailFile(uploadType.getPerspectives().get("thumbnail"));
        }
        DocumentDB documentDB = new DocumentDB();
        documentDB.update(ctx, document);
        // The checkout is released only after the update has been written. The owner field was
        // already cleared above, so the saved row and the checkout state agree.
        documentDB.undoCheckout(ctx, document.getObjectID());
    }

    private Document getDocumentIfUserCanCheckout(AppContext ctx, Operator operator, String docID, boolean autocheckout)
            throws SQLException, ObjectDoesNotExistException
    {
        Document document = new Document();
        new DocumentDB().load(ctx, docID, document);
        // A document that cannot be loaded stops the check-in with ObjectDoesNotExistException.
        if (!document.isLoaded())
        {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
            throw ex;
        }
        // The owner is assigned only when nobody holds the document, and only on this in-memory
        // object. Nothing is written here.
        if (autocheckout && document.getCheckedOwnerID().equals(""))
        {
            document.setCheckedOwnerID(operator.getUserID());
        }
        return document;
    }

    private DocVersion getLatestDocVersion(AppContext ctx, String docID) throws SQLException, ObjectDoesNotExistException
    {
        DocVersion latestVersion = new DocVersion();
        // A document with no loadable latest version is treated the same as a missing document.
        if (!new DocumentDB().loadLatestVersion(ctx, docID, latestVersion))
        {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
            throw ex;
        }
        return latestVersion;
    }

    /**
     * Maintain the Project_Characteristics table with the characteristics of the
     * specified project. The list of characteristics consists of a list of
     * characteristic identifiers of all characteristics belonging to that
     * project. This function will diff the list stored in the database to
     * update the table by performing the required inserts/deletes.
     */

    public void saveProjectCharacteristics(AppContext ctx, String projectID, Vector<String> characteristicIdList)
            throws SQLException, Exception
    {
        // Retrieve the existing list of project characteristics from the
        // database
        ProjectDB projectdb = new ProjectDB();
        Vector<Characteristic> projectCharList = new Vector<Characteristic>();
        projectdb.loadCharacteristics(ctx, projectID, projectCharList, true);

        // Build a table of the input list

        Hashtable<String, Characteristic> inputCharacteristicsTable = new Hashtable<String, Characteristic>();

        Vector<Characteristic> characteristicList = new Vector<Characteristic>();
        // Only the object ID is filled in on these characteristics. That is enough, because the
        // diff and the insert read nothing else.
        convertCharacteristicIDs(characteristicList, characteristicIdList);
        buildCharacteristicTable(inputCharacteristicsTable, characteristicList);

        // Construct a hashtable of the database list (allows for quick
        // comparison)
        Hashtable<String, Characteristic> loadCharacteristicsTable = new Hashtable<String, Characteristic>();
        // Both tables are keyed by characteristic object ID. An ID given twice in the input
        // collapses to one entry and is inserted once.
        buildCharacteristicTable(loadCharacteristicsTable, projectCharList);

        // Loop through the existing characteristics and see if they still exist
        Vector<Characteristic> removeCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en = loadCharacteristicsTable.keys();
        while (en.hasMoreElements())
        {
            String key = en.nextElement();
            Characteristic thisChar = loadCharacteristicsTable.get(key);
            if (!inputCharacteristicsTable.containsKey(key))
            {
                removeCharacteristicsList.addElement(thisChar);
            }
        }

        // Delete the required items (if there are any)
        deleteProjectCharacteristics(ctx, projectID, removeCharacteristicsList);

        // Loop through the input list and see if all entries exist
        Vector<Characteristic> addCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en1 = inputCharacteristicsTable.keys();
        while (en1.hasMoreElements())
        {
            String key = en1.nextElement();
            Characteristic thisChar = inputCharacteristicsTable.get(key);
            if (!loadCharacteristicsTable.containsKey(key))
            {
                addCharacteristicsList.addElement(thisChar);
            }
        }

        // Insert the required items
        addProjectCharacteristics(ctx, projectID, addCharacteristicsList);
    }

    /**
     * Create a list of ProjectCharacterstic objects and for each one insert a
     * record into the Project_Characteristics table using the specified
     * ProjectID and the list of Characteristic objects stored in
     * characteristicList.
     */

    public void addProjectCharacteristics(AppContext ctx, String projectID, Vector<Characteristic> characteristicList)
            throws SQLException, Exception
    {

        ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();

        for (int i = 0; i < characteristicList.size(); i++)
        {
            Characteristic characteristic = characteristicList.elementAt(i);
            ProjectCharacteristic projectChar = new ProjectCharacteristic();
            projectChar.setCharacteristicID(characteristic.getObjectID());
            projectChar.setProjectID(projectID);

            // Generate a new ID for the project characteristic record
            String id = ctx.getIdGenerator().getNextProjectCharacteristicID(ctx.getSiteID());
            projCharDB.insert(ctx, id, projectChar);
        }
    }

    /**
     * For each Characteristic object stored in characteristicList, mark the
     * corresponding record of the Project_Characteristics table as deleted
     * using the specified ProjectID.
     */

    public void deleteProjectCharacteristics(AppContext ctx, String projectID,
            Vector<Characteristic> characteristicList) throws SQLException, Exception
    {

        ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();

        for (int i = 0; i < characteristicList.size(); i++)
        {
            Characteristic characteristic = characteristicList.elementAt(i);
            Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
            foriegnKeyTable.put("Project_Id", projectID);
            foriegnKeyTable.put("Char_Id", characteristic.getObjectID());

            // Records are marked as deleted by the pair Project_Id and Char_Id rather than
            // removed.
            projCharDB.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Characteristics", null, false);
        }
    }

    /**
     * Take a list of characteristics and convert them to a table indexed by
     * characteristic ID
     * 
     * @param buildTable
     *            The buildTable to populate.
     * @param list
     *            The list of Characteristic objects
     */

    private void buildCharacteristicTable(Hashtable<String, Characteristic> buildTable, Vector<Characteristic> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            Characteristic characteristic = list.elementAt(i);
            // A later entry with the same object ID replaces the earlier one. Hashtable rejects
            // null keys, so a characteristic without an object ID throws NullPointerException.
            buildTable.put(characteristic.getObjectID(), characteristic);
        }
    }

    private void convertCharacteristicIDs(Vector<Characteristic> charList, Vector<String> listID)
    {
        for (int i = 0; i < listID.size(); i++)
        {
            String charId = listID.elementAt(i);
            Characteristic characteristic = new Characteristic();
            characteristic.setObjectID(charId);
            charList.addElement(characteristic);
        }
    }

    /**
     * Marks the project user members of each given user in the project as
     * deleted.
     * 
     * @return Vector<String>
     *         The userId list that got successfully uninvited from given Project
     */
    public Vector<String> uninviteUsersFromProject(AppContext ctx, String projectId, Vector<String> userIdList)
            throws SQLException, Exception
    {
        ProjectUserMemberDB projUserMemberDB = new ProjectUserMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (int i = 0; i < userIdList.size(); i++)
        {
            String userId = userIdList.get(i);
            // A user is reported only if at least one membership row was found and marked deleted.
            // Users with no membership are left out of the result.
            if (uninviteUserFromProjectImpl(ctx, projUserMemberDB, projectId, userId))
            {
                resultList.add(userId);
            }
        }
        return resultList;
    }

    /**
     * Marks the project user members of the user in the project as deleted.
     * 
     * @return true if at least one member was deleted
     */
    public boolean uninviteUserFromProject(AppContext ctx, String projectId, String userId)
            throws SQLException, Exception
    {
        return uninviteUserFromProjectImpl(ctx, null, projectId, userId);
    }

    private boolean uninviteUserFromProjectImpl(AppContext ctx, ProjectUserMemberDB projUserMemberDB, String projectId, String userId)
            throws SQLException, Exception
    {
        boolean result = false;

        // Callers passing null get a fresh instance. The list variant passes one shared instance
        // for all users.
        if (projUserMemberDB == null)
        {
            projUserMemberDB = new ProjectUserMemberDB();
        }
        // The user may have several membership rows in the project, and every one returned here is
        // marked deleted.
        Vector<ProjectUserMember> memberList = projUserMemberDB.findProjectUserMembersOfUser(ctx, userId, projectId, true);

        for (ProjectUserMember member : memberList)
        {
            projUserMemberDB.markAsDeleted(ctx, member.getObjectID());
            result = true;
        }

        return result;
    }

    /**
     * Deletes List of ProjectUserMembers with projectUserMemberIDs from the
     * project userMember list
     * 
     * @return Vector<String>
     */
    public Vector<String> uninviteProjUserMemberListFromProject(AppContext ctx, Vector<String> projUserMemberIDs)
            throws SQLException, Exception
    {
        ProjectUserMemberDB projUserMemberDB = new ProjectUserMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (String memberID : projUserMemberIDs)
        {
            // The return value of markAsDeleted is not checked, so the result always repeats the
            // input IDs in order. If a call throws, the IDs before it stay marked and the
            // exception propagates.
            projUserMemberDB.markAsDeleted(ctx, memberID);
            resultList.add(memberID);
        }

        return resultList;
    }

    /**
     * Marks the project group members of each given group in the project as
     * deleted.
     * 
     * @return Vector<String>
     *         List of group Ids that got successfully uninvited from Project
     */
    public Vector<String> uninviteGroupsFromProject(AppContext ctx, String projectId, Vector<String> groupIdList)
            throws SQLException, Exception
    {
        ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (int i = 0; i < groupIdList.size(); i++)
        {
            String groupId = groupIdList.get(i);
            // A group is reported only if at least one membership row was found and marked
            // deleted.
            if (uninviteGroupFromProjectImpl(ctx, projGroupMemberDB, projectId, groupId))
            {
                resultList.add(groupId);
            }
        }
        return resultList;
    }

    /**
     * Marks the project group members of the group in the project as deleted.
     * 
     * @return true if at least one member was deleted
     */
    public boolean uninviteGroupFromProject(AppContext ctx, String projectId, String groupId)
            throws SQLException, Exception
    {
        return uninviteGroupFromProjectImpl(ctx, null, projectId, groupId);
    }

    private boolean uninviteGroupFromProjectImpl(AppContext ctx, ProjectGroupMemberDB projGroupMemberDB, String projectId, String groupId)
            throws SQLException, Exception
    {
        boolean result = false;

        if (projGroupMemberDB == null)
        {
            projGroupMemberDB = new ProjectGroupMemberDB();
        }
        // Every membership row of the group in the project that is returned here is marked
        // deleted.
        Vector<ProjectGroupMember> memberList = projGroupMemberDB.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);

        for (ProjectGroupMember member : memberList)
        {
            projGroupMemberDB.markAsDeleted(ctx, member.getObjectID());
            result = true;
        }

        return result;
    }

    /**
     * Deletes List of ProjectGroupMembers with projectGroupMemberIDs from the
     * project groupMember list
     * 
     * @return Vector<String>
     */
    public Vector<String> uninviteProjGroupMemberListFromProject(AppContext ctx, Vector<String> projGroupMemberIDs)
            throws SQLException, Exception
    {
        ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (String memberID : projGroupMemberIDs)
        {
            // Every given ID is echoed in the result. A failing call stops the loop with the
            // earlier IDs already marked.
            projGroupMemberDB.markAsDeleted(ctx, memberID);
            resultList.add(memberID);
        }

        return resultList;
    }

    /**
     * Get the array of Project objects for every project that contains a
     * specific document.
     * 
     * @param ctx
     *            context
     * @param docId
     *            the document ID Value
     * @param resultsProjectList
     *            output list that will be populated with Project objects that
     *            contain the document.
     * @param includeTemplates
     *            if true the returned list will contain template projects too.
     * @throws SQLException
     *             for database errors.
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docId, List<Project> resultsProjectList, boolean includeTemplates)
            throws SQLException, IllegalArgumentException
    {
        if (null == ctx)
        {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if (null == docId)
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
        }

        // The ID is trimmed before the length check and the trimmed value is used in the query. It
        // must be exactly 16 characters.
        docId = docId.trim();

        if (16 != docId.length())
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");
        }
        if (null == resultsProjectList)
        {
            throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");
        }

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try
        {
            // Build and execute the SQL statement to retrieve the projects
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context and is cleared first, so conditions from an
            // earlier query are not carried into this one.
            formatter.clear();
            formatter.setView("ProjectDocProjectQ");

            formatter.addIdWhereField(docId, "pd_Doc_Id", (short) 1);

            // need only non deleted records
            if (!includeTemplates)
            {
                // Template projects are excluded only when includeTemplates is false. Deleted
                // links and deleted projects are always excluded.
                formatter.addBooleanWhereField(false, "P_IsTemplate");
            }
            formatter.addBooleanWhereField(false, "pd_Deleted");
            formatter.addBooleanWhereField(false, "P_Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // populate the result list
            ProjectDB pdb = new ProjectDB();

            Project project = null;

            // The caller's list is cleared only after the query has executed. If the query throws,
            // the list keeps its earlier contents.
            resultsProjectList.clear();

            while (rs.next())
            {
                project = new Project();
                pdb.loadDataFromView(rs, project);
                project.successfulUpdate();
                resultsProjectList.add(project);
            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocument", ex.getMessage());
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    // Close failures are swallowed so they do not hide the result or the original
                    // exception.
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
    }

    /**
     * Get the array of Project objects for every non-template project that
     * contains a specific document.
     * 
     * @param ctx
     *            context
     * @param docId
     *            the document ID Value
     * @param resultsProjectList
     *            output vector that will be populated with Project objects that
     *            contain the document
     * @throws SQLException
     *             for database errors
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docId, Vector<Project> resultsProjectList)
            throws SQLException, IllegalArgumentException, Exception
    {
        // Always excludes template projects.
        loadProjectsUsingDocument(ctx, docId, resultsProjectList, false);
    }

    /**
     * Get the array of Project objects for every project template that contains a
     * specific document.
     * 
     * @param ctx
     *            context
     * @param docId
     *            the document ID Value
     * @param resultsProjectList
     *            output vector that will be populated with Project objects that
     *            contain the document
     * @param filterList
     *            vector of filter conditions (not applied)
     * @return true for successful completion
     * @throws SQLException
     *             for database errors
     */
    public boolean loadTemplatesUsingDocument(AppContext ctx, String docId, Vector<Project> resultsProjectList, Vector<Criteria> filterList)
            throws SQLException, IllegalArgumentException, Exception
    {

        if (null == ctx)
        {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if (null == docId)
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
        }

        docId = docId.trim();

        // Same rule as above: the trimmed ID must be 16 characters, and the trimmed value is
        // queried.
        if (16 != docId.length())
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");
        }
        if (null == resultsProjectList)
        {
            throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");
        }

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            // Build and execute the SQL statement to retrieve the templates
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("ProjectDocProjectQ");

            formatter.addIdWhereField(docId, "pd_Doc_Id", (short) 1);

            // need only non deleted template records
            formatter.addBooleanWhereField(true, "P_IsTemplate");
            formatter.addBooleanWhereField(false, "pd_Deleted");
            formatter.addBooleanWhereField(false, "P_Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // populate the result list
            ProjectDB pdb = new ProjectDB();

            Project project = null;

            // The list is emptied only after the query has executed.
            resultsProjectList.removeAllElements();

            while (rs.next())
            {
                project = new Project();
                pdb.loadDataFromView(rs, project);
                project.successfulUpdate();
                resultsProjectList.addElement(project);
            }
            // This method either returns true or throws. Every caught exception is logged with the
            // SQL text and rethrown.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex);
            throw ex;

        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex);
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
        return retval;
    }

    /**
     * Lists the IDs of all projects that use the given document, which is
     * referenced by ID, and returns them in a Vector. Each project ID is
     * listed only once.
     * 
     * @param ctx
     * @param docId
     * @param projectIDList
     * @return boolean
     * @throws SQLException
     * @throws Exception
     */
    public boolean loadIDsOfProjectsUsingDocument(AppContext ctx, String docId, Vector<String> projectIDList)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        HashSet<String> hs = new HashSet<String>();
        try
        {
            // Build and execute the SQL statement to retrieve the project IDs
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Docs");
            formatter.addResultField("Project_Id");
            // The document ID is passed without the null or length checks done in
            // loadProjectsUsingDocument.
            formatter.addIdWhereField(docId, "Doc_Id", (short) 1);

            // no deleted records
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            String projectID = "";

            // The list is cleared only after the query has executed. It returns true or throws.
            projectIDList.removeAllElements();

            // obtain project ID field
            while (rs.next())
            {
                projectID = JdbcUtility.getString(rs, "Project_Id");
                // A project can link the document more than once. The set keeps the first
                // occurrence, so rows P1, P2, P1 give [P1, P2].
                if (!hs.contains(projectID))
                {
                    hs.add(projectID);
                    projectIDList.addElement(projectID);
                }
            }
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex);
            throw ex;

        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex);
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
        return retval;
    }

    /**
     * Lists the IDs of all projects that reference the given document version,
     * which is referenced by ID, and returns them in a Vector. Each project ID
     * is listed only once.
     * 
     * @param ctx
     * @param docVersionId
     * @param projectList
     * @return boolean
     * @throws SQLException
     * @throws Exception
     */
    public boolean loadIDsOfProjectsUsingDocVersion(AppContext ctx, String docVersionId, Vector<String> projectList)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        HashSet<String> hs = new HashSet<String>();
        try
        {
            // Build and execute the SQL statement to retrieve the project IDs
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Docs");
            formatter.addResultField("Project_Id");
            // Unlike the method above, this filters on the version ID, so only links to this exact
            // version count.
            formatter.addIdWhereField(docVersionId, "Version_Id", (short) 1);

            // no deleted records
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            String projectID = "";
            projectList.removeAllElements();
            // obtain project ID field
            while (rs.next())
            {
                projectID = JdbcUtility.getString(rs, "Project_Id");
                // Duplicates are dropped in first-seen order. Rows P1, P1, P2 give [P1, P2].
                if (!hs.contains(projectID))
                {
                    hs.add(projectID);
                    projectList.addElement(projectID);
                }
            }
            // Every failure is rethrown, so a normal return is always true.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex);
            throw ex;

        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex);
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
        return retval;
    }
}
