/*
 * Imports users from two exported XML files into the user table. readExportFile parses
 * user_group_list.xml with InitImportUserContentHandler, which appends one User to importUserList
 * for each row flagged as a user. It then parses temp_hierarchy.xml with
 * InitImportPasswordContentHandler, which fills userPasswordTable from user name to password. Both
 * parses finish before insertUsers runs, so the password table is complete when each user is
 * looked up. insertUsers then inserts, in its own sub-transaction and with a new ID from the
 * context, each user whose name is not yet in the database.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class UserImportMgr extends BasicImportMgr
{
    /**
     * These attribute names and the flag value are compared case-insensitively against row
     * attributes, so "NameID" or "u" also match.
     */
    private static String NAME_ATTR = "nameid";
    private static String GROUP_FLAG_ATTR = "group_flag";
    private static String GROUP_FLAG_VALUE = "U";

    /**
     * Attribute names read from temp_hierarchy.xml rows: the first holds the prefixed user name,
     * the second the value stored as that user's password.
     */
    private static String TEMP_NAME_ATTR = "Temp_id";
    private static String TEMP_PASSWORD_ATTR = "Temp_style_key";

    /**
     * Filled in document order by InitImportUserContentHandler with copies of the parsed users,
     * then read by insertUsers.
     */
    protected Vector importUserList = new Vector();
    /**
     * Maps user name to password from temp_hierarchy.xml; a later row with the same name replaces
     * the earlier value. insertUsers looks names up by exact, case-sensitive match.
     */
    protected Hashtable userPasswordTable = new Hashtable();


    private UserDB userDB = new UserDB();


    /**
     * Parse and missing-file errors are logged, not thrown, and they end the import. If
     * user_group_list.xml is missing, nothing is read. If temp_hierarchy.xml is missing, the users
     * are parsed but insertUsers never runs.
     */
    public void readExportFile()
    {
        try
        {
            boolean addSlash = true;

            // A path that already ends in a separator gets no second one, so the path with and
            // without the trailing separator yields the same file name. An empty importPathName
            // makes charAt throw StringIndexOutOfBoundsException, which neither catch handles.
            if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar)
                addSlash = false;


            // For importPathName "/data/exp" on a system whose separator is '/', this gives
            // "/data/exp/user_group_list.xml"; "/data/exp/" gives the same name.
            String importFile = importPathName + (addSlash ? File.separator : "") + "user_group_list.xml";

            XMLParser xmlParser = new XMLParser();
            xmlParser.parse(new FileInputStream(new File(importFile)), new InitImportUserContentHandler(), false);

            // Reuses the same separator decision and the same parser instance for the second file.
            importFile = importPathName + (addSlash ? File.separator : "") + "temp_hierarchy.xml";

            xmlParser.parse(new FileInputStream(new File(importFile)), new InitImportPasswordContentHandler(), false);

            // Runs only after both parses succeed; its boolean result is not used here.
            insertUsers();

        }
        catch (XMLParserException ex)
        {
            LogMgr.getLogger().throwing("UserImportMgr", "readExportFile", ex);
        }
        catch (FileNotFoundException ex)
        {
            LogMgr.getLogger().throwing("UserImportMgr", "readExportFile", ex);
        }

    }

    /**
     * Insert all users that are in the importUserList
     */
    private boolean insertUsers()
    {
        // Holds the outcome of the last user handled: true if that user already existed or was
        // inserted, false if it failed. An empty list returns false.
        boolean retval = false;


        for (int i = 0; i < importUserList.size(); i++)
        {
            User insertUser = (User) importUserList.elementAt(i);
            try
            {
                SubTransaction t = null;
                // Each user is committed or rolled back through its own sub-transaction on the
                // context's connection. If obtaining it throws SQLException, the outer catch logs
                // it and the loop moves on to the next user.
                t = SubTransaction.getSubTransaction(_ctx.getConnection());
                try
                {

                    String userName = insertUser.getName();

                    User existUser = new User();

                    // Duplicates are decided by name alone; an existing user is left as it is, and
                    // the parsed row is not imported.
                    retval = userDB.findUserByName(_ctx, insertUser.getName(), existUser);

                    if (retval)// user exist, skip this user
                    {
                        LogMgr.getLogger().log(Level.INFO, "User " + userName + " already exists in the database ");
                        // continue still runs the finally block, so the sub-transaction is closed
                        // without a commit.
                        continue;
                    }
                    else
                    {

                        // Without an entry in the password table, the user keeps whatever password
                        // the parsed User already holds.
                        if (userPasswordTable.containsKey(userName))
                        {
                            String newPassword = (String) userPasswordTable.get(userName);
                            insertUser.setPassword(newPassword);
                        }


                        // A new ID is drawn per site from the context's generator just before the
                        // insert.
                        String id = _ctx.getIdGenerator().getNextUserID(_ctx.getSiteID());

                        userDB.insert(_ctx, id, insertUser);

                        // Commit happens only after the insert returns; an SQLException from
                        // either the insert or the commit reaches the rollback below.
                        t.commit();

                        LogMgr.getLogger().log(Level.INFO, "Insert User " + userName);
                        retval = true;
                    }
                }
                catch (java.sql.SQLException ex)
                {
                    try
                    {
                        // A failure of the rollback is ignored, so the original SQLException is
                        // still logged.
                        t.rollback();
                    }
                    catch (java.sql.SQLException ex1)
                    {
                    }
                    LogMgr.getLogger().throwing("UserImportMgr", "insertUsers", ex);
                    retval = false;
                }
                catch (Exception e)
                {
                    // Non-SQL failures are logged without a rollback; the finally block still
                    // closes the sub-transaction.
                    LogMgr.getLogger().throwing("UserImportMgr", "insertUsers", e);
                    retval = false;
                }
                finally
                {

                    try
                    {
                        // Close runs on every path, including skip and failure; an SQLException it
                        // throws is ignored.
                        t.close();
                    }
                    catch (java.sql.SQLException ex1)
                    {
                    }

                }
            }
            catch (java.sql.SQLException e)
            {
                // Reached when getSubTransaction itself fails; nothing was opened, so there is
                // nothing to close.
                LogMgr.getLogger().throwing("UserImportMgr", "insertUsers", e);
                retval = false;
            }

        }
        return retval;
    }


    /**
     * SAX handler for user_group_list.xml. Schema elements only set flags. Rows are read only
     * inside an rs:data element opened outside s:Schema, and each z:row becomes a User only if its
     * group flag marks it as one.
     */
    class InitImportUserContentHandler implements ContentHandler
    {
        private boolean inSchema = false;
        private boolean inElementType = false;
        private boolean inAttributeList = false;
        private boolean inData = false;
        private boolean inRow = false;

        /**
         * Scratch object that is cleared and refilled for every row; accepted rows are copied out
         * of it because it is reused.
         */
        private User user = new User();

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
                // rs:data is recognised only while no s:Schema is open, so z:row elements inside a
                // schema are never collected.
                inData = true;
            }
            else
            if (qName.equalsIgnoreCase("z:row") && inData == true)
            {
                inRow = true;
                user.clear();

                boolean isUserRow = false;

                if (atts.getLength() > 0)
                {
                    // A row with no attributes is never a user row, so it is dropped.
                    isUserRow = getUserDetailsFromXML(user, atts);
                }


                if (isUserRow)
                {
                    // Copies into a fresh User; adding the scratch object would make every list
                    // entry the same, last-read row.
                    User insUser = new User();
                    insUser.copy(user);
                    importUserList.addElement(insUser);
                }
            }

        }

        /**
         * Returns true only when group_flag equals "U", ignoring case; other attributes are
         * ignored. Example: nameid=" jdoe " with group_flag="u" sets the name and last name to
         * "jdoe" and returns true; group_flag="G" returns false, and the row is dropped.
         */
        private boolean getUserDetailsFromXML(User user, Attributes atts)
        {
            boolean isUser = false;
            for (int i = 0; i < atts.getLength(); ++i)
            {
                String columnName = atts.getQName(i);
                String columnValue = atts.getValue(i).trim();


                if (columnName.compareToIgnoreCase(NAME_ATTR) == 0)
                {
                    user.setName(columnValue);
                    user.setLastName(columnValue);
                }
                else if (columnName.compareToIgnoreCase(GROUP_FLAG_ATTR) == 0)
                {
                    if (columnValue.compareToIgnoreCase(GROUP_FLAG_VALUE) == 0)
                    {
                        isUser = true;
                    }
                }
            }

            return isUser;
        }

        public void endElement(String namespaceURI, String localName, String qName)
        {
            // Each end tag clears its flag whatever the nesting, with no check that the matching
            // start tag was recognised.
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
            }
            else
            if (qName.equalsIgnoreCase("z:row"))
            {
                inRow = false;
            }
        }

        /**
         * Row data comes only from attributes, so text content is ignored.
         */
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

    /**
     * SAX handler for temp_hierarchy.xml. It tracks sections the same way as the user handler, but
     * every z:row inside rs:data adds a name-to-password entry, with no flag filtering.
     */
    class InitImportPasswordContentHandler implements ContentHandler
    {
        private boolean inSchema = false;
        private boolean inElementType = false;
        private boolean inAttributeList = false;
        private boolean inData = false;
        private boolean inRow = false;

        private User user = new User();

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
                user.clear();

                if (atts.getLength() > 0)
                {
                    getUserDetailsFromXML(user, atts);
                }

                // Every row is stored, even one without attributes. If the name or password is
                // null, Hashtable.put throws NullPointerException, and a repeated name overwrites
                // the earlier password.
                userPasswordTable.put(user.getName(), user.getPassword());

            }

        }

        private void getUserDetailsFromXML(User user, Attributes atts)
        {

            for (int i = 0; i < atts.getLength(); ++i)
            {
                String columnName = atts.getQName(i);
                String columnValue = atts.getValue(i).trim();

                if (columnName.compareToIgnoreCase(TEMP_NAME_ATTR) == 0)
                {
                    // Removes the first "temp_" (case-sensitive, anywhere in the value) to recover
                    // the user name: "temp_jdoe" becomes "jdoe", while "Temp_jdoe" is left
                    // unchanged.
                    String name = columnValue.replaceFirst("temp_", "");

                    user.setName(name);
                    user.setLastName(name);
                }
                else if (columnName.compareToIgnoreCase(TEMP_PASSWORD_ATTR) == 0)
                {
                    user.setPassword(columnValue);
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
            if (qName.equalsIgnoreCase("s:AttributeType"))
            {
                inAttributeList = false;
            }
            else
            if (qName.equalsIgnoreCase("rs:data"))
            {
                inData = false;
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
