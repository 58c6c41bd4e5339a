/*
 * Imports user-to-group memberships from user_in_group.xml. readExportFile parses the file with
 * InitImportContentHandler, which appends one UserInGroup to importUserGroupList for each data
 * row. insertUserInGroup then adds each pair, by user name and group name, through
 * UserInGroupMgrDB. A failure for one pair is logged, and the loop continues with the next pair.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupMgrDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class UserInGroupImportMgr extends BasicImportMgr
{
    private static final Logger _logger = LogMgr.getLogger(UserInGroupImportMgr.class);

    /**
     * Row attributes holding the user name and the group name, matched case-insensitively.
     */
    private static String NAME_ATTR = "nameid";
    private static String GROUP_ATTR = "groupid";

    /**
     * Filled in document order by the handler with one copied entry per row, including rows
     * without attributes.
     */
    protected Vector<UserInGroup> importUserGroupList = new Vector<UserInGroup>();

    private UserInGroupMgrDB userGroupDB = new UserInGroupMgrDB();


    /**
     * Parse and missing-file errors are logged, not thrown; if parsing fails, no membership is
     * added.
     */
    public void readExportFile()
    {
        try
        {
            boolean addSlash = true;

            // A trailing separator on importPathName is not doubled. An empty path makes charAt
            // throw StringIndexOutOfBoundsException, which is not caught here.
            if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar)
                addSlash = false;


            String importFile = importPathName + (addSlash ? File.separator : "") + "user_in_group.xml";

            XMLParser xmlParser = new XMLParser();
            xmlParser.parse(new FileInputStream(new File(importFile)), new InitImportContentHandler(), false);

            insertUserInGroup();

        }
        catch (XMLParserException ex)
        {
            _logger.throwing("UserInGroupImportMgr", "readExportFile", ex);
        }
        catch (FileNotFoundException ex)
        {
            _logger.throwing("UserInGroupImportMgr", "readExportFile", ex);
        }

    }

    private boolean insertUserInGroup()
    {
        // Holds the outcome of the last pair: true if it was added, false if it was reported as
        // present or failed. An empty list returns false.
        boolean retval = false;

        // One Group and one User are reused for every pair. Clearing them before setting the name
        // keeps values from the previous pair out of the next call.
        Group group = new Group();

        User user = new User();

        for (int i = 0; i < importUserGroupList.size(); i++)
        {
            UserInGroup insertUserGroup = importUserGroupList.elementAt(i);

            try
            {

                String userName = insertUserGroup.getUserName();
                String groupName = insertUserGroup.getGroupName();
                // The ID is taken before the add, so one is consumed even when the pair is already
                // present or the call fails.
                String id = _ctx.getIdGenerator().getNextUserInGroupID(_ctx.getSiteID());



                group.clear();
                group.setName(groupName);

                user.clear();
                user.setName(userName);

                // Users and groups are addressed by name only; a false result is logged as an
                // existing membership.
                retval = userGroupDB.addUserIntoGroupByName(_ctx, id, user, group);

                if (retval)
                {
                    _logger.log(Level.INFO, "User " + userName + " is added into a group " + groupName);
                }
                else// user already in group, skip this user
                {

                    _logger.log(Level.INFO, "User " + userName + " is already in group " + groupName);
                    continue;
                }


            }
            catch (Exception e)
            {
                // Any exception, including one from the ID generator, is logged, and the next pair
                // is still processed.
                _logger.throwing("UserInGroupImportMgr", "insertUserInGroup", e);
                retval = false;
            }
        }
        return retval;
    }


    /**
     * SAX handler for user_in_group.xml. Rows are collected only inside an rs:data element opened
     * outside s:Schema, and no row is filtered out.
     */
    class InitImportContentHandler implements ContentHandler
    {
        private boolean inSchema = false;
        private boolean inElementType = false;
        private boolean inData = false;

        private UserInGroup userInGroup = new UserInGroup();

        public void startDocument()
        {
        }

        public void endDocument()
        {
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        {
            if (qName.equalsIgnoreCase("s:Schema"))
            {
                inSchema = true;
            }
            else
            if (qName.equalsIgnoreCase("s:ElementType") && inSchema == true)
            {
                inElementType = true;
            }
            else
            if (qName.equalsIgnoreCase("rs:data") && inSchema == false)
            {
                inData = true;
            }
            else
            if (qName.equalsIgnoreCase("z:row") && inData == true)
            {
                // The scratch entry is cleared and refilled for each row, then copied, because the
                // same instance is reused for every row.
                userInGroup.clear();

                if (atts.getLength() > 0)
                {
                    getUserDetailsFromXML(userInGroup, atts);
                }

                UserInGroup insertUserInGroup = new UserInGroup();

                insertUserInGroup.copy(userInGroup);

                importUserGroupList.addElement(insertUserInGroup);
            }

        }

        /**
         * Trimmed nameid and groupid values fill the entry and other attributes are ignored; a
         * missing attribute leaves the cleared value in place.
         */
        private void getUserDetailsFromXML(UserInGroup userInGroup, Attributes atts)
        {
            for (int i = 0; i < atts.getLength(); ++i)
            {
                String columnName = atts.getQName(i);
                String columnValue = atts.getValue(i).trim();

                if (columnName.compareToIgnoreCase(NAME_ATTR) == 0)
                {
                    userInGroup.setUserName(columnValue);
                }
                else if (columnName.compareToIgnoreCase(GROUP_ATTR) == 0)
                {
                    userInGroup.setGroupName(columnValue);
                }
            }
        }

        public void endElement(String namespaceURI, String localName, String qName)
        {
            if (qName.equalsIgnoreCase("s:Schema"))
            {
                inSchema = false;
            }
            else
            if (qName.equalsIgnoreCase("s:ElementType"))
            {
                inElementType = false;
            }
            else
            if (qName.equalsIgnoreCase("rs:data"))
            {
                inData = false;
            }
        }

        public void characters(char[] ch, int start, int length)
        {
        }

        public void startPrefixMapping(String prefix, String uri)
        {
        }

        public void endPrefixMapping(String prefix)
        {
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        {
        }

        public void processingInstruction(String target, String data)
        {
        }

        public void setDocumentLocator(Locator locator)
        {
        }

        public void skippedEntity(String name)
        {
        }
    }


}
