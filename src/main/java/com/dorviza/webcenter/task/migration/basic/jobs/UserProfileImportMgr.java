/*
 * Imports selected user profile settings from user_profile.xml. InitImportContentHandler merges
 * consecutive rows with the same user name into one UserProfileMigration. It keeps only records
 * whose profile name is one of four accepted names and appends each group to importProfileList.
 * insertUserProfile then finds each group's user by name, sets that user's ID on the group and
 * saves it through UserProfileDB. Groups for unknown users are skipped, so users must exist before
 * this runs.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.root.UserProfileRecord;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.task.migration.basic.UserProfileMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class UserProfileImportMgr extends BasicImportMgr
{

    /**
     * Row attribute names, compared case-insensitively.
     */
    private static String NAME_ATTR = "nameid";
    private static String PROFILE_NAME_ATTR = "Profile_Name";
    private static String PROFILE_VALUE_ATTR = "Profile_value";

    /**
     * Holds UserProfileMigration groups in the order their runs of rows end.
     */
    protected Vector importProfileList = new Vector();

    private UserProfileDB userProfileDB = new UserProfileDB();


    /**
     * Parse and missing-file errors are logged, not thrown; on either one, insertUserProfile does
     * not run.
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


            String importFile = importPathName + (addSlash ? File.separator : "") + "user_profile.xml";

            XMLParser xmlParser = new XMLParser();
            xmlParser.parse(new FileInputStream(new File(importFile)), new InitImportContentHandler(), false);

            insertUserProfile();

        }
        catch (XMLParserException ex)
        {
            LogMgr.getLogger().throwing("UserProfileImportMgr", "readExportFile", ex);
        }
        catch (FileNotFoundException ex)
        {
            LogMgr.getLogger().throwing("UserProfileImportMgr", "readExportFile", ex);
        }

    }

    private boolean insertUserProfile()
    {
        // Holds the outcome of the last group: true if its user was found and save returned, false
        // if the user was missing or an exception occurred. An empty list returns false.
        boolean retval = false;


        for (int i = 0; i < importProfileList.size(); i++)
        {
            UserProfileMigration insertUserProfile = (UserProfileMigration) importProfileList.elementAt(i);

            try
            {



                String userName = insertUserProfile.getUserName();

                User user = new User();

                UserDB userDB = new UserDB();

                // The lookup fills user with the stored record; its object ID links the saved
                // profile to that existing user.
                retval = userDB.findUserByName(_ctx, userName, user);

                if (retval == false)// user do not exist, skip this user
                {
                    LogMgr.getLogger().log(Level.INFO, "User " + userName + " does not exist in the database");
                    continue;
                }
                else
                {
                    insertUserProfile.setUserID(user.getObjectID());
                    LogMgr.getLogger().log(Level.INFO, "Save profile for User " + userName);
                    // The whole group, with every accepted record for this user, is passed to one
                    // save call.
                    userProfileDB.save(_ctx, insertUserProfile);


                }

            }
            catch (java.sql.SQLException ex)
            {
                // SQL and other exceptions are handled the same way: logged, with the next group
                // still processed.
                LogMgr.getLogger().throwing("UserProfileImportMgr", "insertUserProfile", ex);
                retval = false;
            }
            catch (Exception e)
            {
                LogMgr.getLogger().throwing("UserProfileImportMgr", "insertUserProfile", e);
                retval = false;
            }
        }
        return retval;
    }

    /**
     * SAX handler that builds profile groups. It keeps one pending group in userProfileSave and
     * flushes it to the list when a row with a different user name arrives; the last group is
     * added when rs:data closes.
     */
    class InitImportContentHandler implements ContentHandler
    {
        private boolean inSchema = false;
        private boolean inElementType = false;
        private boolean inAttributeList = false;
        private boolean inData = false;
        private boolean inRow = false;

        /**
         * Scratch holding the current row's user name, cleared on each row.
         */
        private UserProfileMigration userProfile = new UserProfileMigration();

        /**
         * Pending group for the current run of rows that share a user name.
         */
        private UserProfileMigration userProfileSave = new UserProfileMigration();

        /**
         * Counts z:row elements seen. The first row names the pending group, and the rs:data end
         * tag uses the count to tell whether any row was read.
         */
        int index = 0;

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
            if (qName.equalsIgnoreCase("s:AttributeType") && inElementType == true)
            {
                inAttributeList = true;
            }
            else
            if (qName.equalsIgnoreCase("rs:data") && inSchema == false)
            {
                inData = true;
            }
            else
            if (qName.equalsIgnoreCase("z:row") && inData == true)
            {
                inRow = true;

                // A row without attributes keeps this empty name and is compared with the pending
                // group's name as such.
                String userName = "";

                userProfile.clear();

                // A new record is created per row, because accepted records are kept in the
                // pending group.
                UserProfileRecord profileRecord = new UserProfileRecord();

                index++;
                boolean isValidProfile = false;

                if (atts.getLength() > 0)
                {

                    isValidProfile = getUserProfileDetailsFromXML(userProfile, profileRecord, atts);

                    userName = userProfile.getUserName();
                }

                if (index == 1)
                    userProfileSave.setUserName(userName);

                // Names compare case-insensitively, so "JDoe" and "jdoe" rows fall into one group.
                // Only consecutive rows are merged: rows for A, B, A give three groups.
                boolean res = userName.compareToIgnoreCase(userProfileSave.getUserName()) == 0 ? true : false;

                if (res == true)
                {
                    if (isValidProfile)
                        userProfileSave.addProfileRecord(profileRecord);
                }
                else
                {
                    UserProfileMigration insUserProfile = new UserProfileMigration();
                    // A pending group with no accepted records is dropped rather than flushed.
                    if (userProfileSave.getProfileTable().size() > 0)
                    {
                        // Copied because userProfileSave is cleared and reused right after this.
                        insUserProfile.copy(userProfileSave);
                        importProfileList.addElement(insUserProfile);
                    }

                    userProfileSave.clear();

                    userProfileSave.setUserName(userName);

                    if (isValidProfile)
                        userProfileSave.addProfileRecord(profileRecord);
                }



            }

        }

        /**
         * Returns true unless a Profile_Name outside the accepted set is seen, so a row with no
         * Profile_Name stays valid. Profile_value is stored only while the row is still valid; if
         * the value comes before a rejected name, it is set anyway, but the record is then not
         * added.
         */
        private boolean getUserProfileDetailsFromXML(UserProfileMigration userProfile, UserProfileRecord profileRecord,
                Attributes atts)
        {
            boolean isValidProfile = true;
            for (int i = 0; i < atts.getLength(); ++i)
            {
                String columnName = atts.getQName(i);
                String columnValue = atts.getValue(i).trim();


                if (columnName.compareToIgnoreCase(NAME_ATTR) == 0)
                {
                    userProfile.setUserName(columnValue);
                    profileRecord.setUserName(columnValue);
                }
                else if (columnName.compareToIgnoreCase(PROFILE_NAME_ATTR) == 0)
                {
                    isValidProfile = analyzeProfileName(columnValue);

                    if (isValidProfile)
                        profileRecord.setProfileName(columnValue);
                }
                else if (columnName.compareToIgnoreCase(PROFILE_VALUE_ATTR) == 0)
                {
                    if (isValidProfile)
                        profileRecord.setProfileValue(columnValue);
                }
            }

            return isValidProfile;
        }

        /**
         * Accepts exactly four profile names, ignoring case; any other name makes the row's record
         * be dropped.
         */
        private boolean analyzeProfileName(String profileName)
        {
            if (profileName.compareToIgnoreCase("WC_THUMBNAIL_COLUMNS") == 0)
                return true;
            else if (profileName.compareToIgnoreCase("WC_LANGUAGE") == 0)
                return true;
            else if (profileName.compareToIgnoreCase("WC_THUMBNAIL_ROWS") == 0)
                return true;
            else if (profileName.compareToIgnoreCase("WC_UNIT") == 0)
                return true;

            return false;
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
            if (qName.equalsIgnoreCase("s:AttributeType"))
            {
                inAttributeList = false;
            }
            else
            if (qName.equalsIgnoreCase("rs:data"))
            {
                inData = false;
                // the profiles of the last user are still pending in userProfileSave
                if (index > 0 && (importProfileList.size() == 0 || userProfileSave.getProfileTable().size() > 0))
                {
                    // Adds the pending group itself, not a copy. This happens when at least one
                    // row was read and the group either holds records or no group has been flushed
                    // yet, in which case an empty group can be added.
                    importProfileList.addElement(userProfileSave);
                }
            }
            else
            if (qName.equalsIgnoreCase("z:row"))
            {
                inRow = false;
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
