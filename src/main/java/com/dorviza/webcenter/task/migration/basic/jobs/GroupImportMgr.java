/*
 * Imports user groups from an exported XML rowset into the database. readExportFile finds
 * user_group_list.xml under the inherited import path and streams it through the inner SAX
 * handler. For each z:row whose group_flag is G, the handler appends a Group to importGroupList.
 * readExportFile then calls insertGroups, which inserts each listed group whose name GroupDB does
 * not already find, taking a new group ID from the context's generator for each insert. A parse or
 * missing-file error is logged and the insert step is skipped.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class GroupImportMgr extends BasicImportMgr {
   /**
    * Attribute names and the flag value are compared ignoring case, so a row counts as a group
    * when its trimmed group_flag is G or g.
    */
   private static String NAME_ATTR = "nameid";
   private static String GROUP_FLAG_ATTR = "group_flag";
   private static String GROUP_FLAG_VALUE = "G";
   /**
    * Filled by the parser in document order and read by insertGroups. It is never cleared, so a
    * second readExportFile on the same instance revisits earlier entries.
    */
   protected Vector importGroupList = new Vector();
   private GroupDB groupDB = new GroupDB();

   public GroupImportMgr() {
   }

   public void readExportFile() {
      try {
         boolean addSlash = true;
         // A separator is added only when the path does not already end in one, so both
         // /data/export and /data/export/ give /data/export/user_group_list.xml. An empty path
         // makes charAt(-1) throw, and neither catch below handles that.
         if (this.importPathName.charAt(this.importPathName.length() - 1) == File.separatorChar) {
            addSlash = false;
         }

         String importFile = this.importPathName + (addSlash ? File.separator : "") + "user_group_list.xml";
         XMLParser xmlParser = new XMLParser();
         // The handler appends to this instance's importGroupList, so insertGroups has to run
         // after parse returns.
         xmlParser.parse(new FileInputStream(new File(importFile)), new GroupImportMgr.ConfigurationContentHandler(), false);
         this.insertGroups();
      } catch (XMLParserException ex) {
         // On a parse or missing-file error nothing is inserted, not even groups read before the
         // error.
         LogMgr.getLogger().throwing("GroupImportMgr", "readExportFile", ex);
      } catch (FileNotFoundException ex) {
         LogMgr.getLogger().throwing("GroupImportMgr", "readExportFile", ex);
      }

   }

   /**
    * Returns the outcome for the last group only: true if it already existed or was inserted,
    * false if its lookup or insert threw. An empty list returns false.
    */
   private boolean insertGroups() {
      boolean retval = false;

      for(int i = 0; i < this.importGroupList.size(); ++i) {
         Group insertGroup = (Group)this.importGroupList.elementAt(i);

         try {
            try {
               String groupName = insertGroup.getName();
               Group existGroup = new Group();
               // Only the boolean result decides what happens, so a name match skips insertion
               // whatever the other fields hold.
               retval = this.groupDB.findGroupByName(this._ctx, groupName, existGroup);
               if (retval) {
                  LogMgr.getLogger().log(Level.INFO, "Group " + groupName + " already exists in the database ");
               } else {
                  // An ID is drawn only for groups that get inserted, scoped by the context's site
                  // ID, so groups that already exist use up no IDs.
                  String id = this._ctx.getIdGenerator().getNextGroupID(this._ctx.getSiteID());
                  this.groupDB.insert(this._ctx, id, insertGroup);
                  LogMgr.getLogger().log(Level.INFO, "Insert Group " + groupName);
                  retval = true;
               }
            } catch (SQLException ex) {
               LogMgr.getLogger().throwing("GroupImportMgr", "insertGroups", ex);
               retval = false;
            } catch (Exception e) {
               LogMgr.getLogger().throwing("GroupImportMgr", "insertGroups", e);
               retval = false;
            }
         } finally {
            ;
         }
      }

      return retval;
   }

   /**
    * Flags track the position in the rowset. rs:data counts only outside s:Schema, and z:row only
    * inside rs:data, so schema definitions are never read as groups. All row data comes from
    * attributes, which is why character content is ignored.
    */
   class ConfigurationContentHandler implements ContentHandler {
      private boolean inSchema = false;
      private boolean inElementType = false;
      private boolean inAttributeList = false;
      private boolean inData = false;
      private boolean inRow = false;
      private StringBuffer buf = new StringBuffer();
      /**
       * One scratch Group is reused for every row.
       */
      private Group group = new Group();

      public void startDocument() {
         int x = 1;
      }

      public void endDocument() {
      }

      public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
         if (qName.equalsIgnoreCase("s:Schema")) {
            this.inSchema = true;
         } else if (qName.equalsIgnoreCase("s:ElementType") && this.inSchema) {
            this.inElementType = true;
         } else if (qName.equalsIgnoreCase("s:AttributeType") && this.inElementType) {
            this.inAttributeList = true;
         } else if (qName.equalsIgnoreCase("rs:data") && !this.inSchema) {
            this.inData = true;
         } else if (qName.equalsIgnoreCase("z:row") && this.inData) {
            this.inRow = true;
            // Cleared first so that a row without nameid does not keep the previous row's name.
            this.group.clear();
            boolean isGroupRow = false;
            if (atts.getLength() > 0) {
               isGroupRow = this.getGroupDetailsFromXML(this.group, atts);
            }

            // A new Group is filled by copy so that each list entry is a separate object from the
            // reused scratch group.
            if (isGroupRow) {
               Group insGroup = new Group();
               insGroup.copy(this.group);
               GroupImportMgr.this.importGroupList.addElement(insGroup);
            }
         }

      }

      /**
       * Every attribute is read and its value trimmed. For example, nameid=" Sales " with
       * group_flag="g" sets the name to Sales and returns true, while group_flag="U" returns false
       * and the row is dropped. Attribute order does not matter, and unknown attributes are
       * ignored.
       */
      private boolean getGroupDetailsFromXML(Group group, Attributes atts) {
         boolean isGroup = false;

         for(int i = 0; i < atts.getLength(); ++i) {
            String columnName = atts.getQName(i);
            String columnValue = atts.getValue(i).trim();
            if (columnName.compareToIgnoreCase(GroupImportMgr.NAME_ATTR) == 0) {
               group.setName(columnValue);
            } else if (columnName.compareToIgnoreCase(GroupImportMgr.GROUP_FLAG_ATTR) == 0 && columnValue.compareToIgnoreCase(GroupImportMgr.GROUP_FLAG_VALUE) == 0) {
               isGroup = true;
            }
         }

         return isGroup;
      }

      /**
       * Each end tag clears only its own flag; rows are handled entirely at their start tag, so
       * nothing is collected here.
       */
      public void endElement(String namespaceURI, String localName, String qName) {
         if (qName.equalsIgnoreCase("s:Schema")) {
            this.inSchema = false;
         } else if (qName.equalsIgnoreCase("s:ElementType")) {
            this.inElementType = false;
         } else if (qName.equalsIgnoreCase("s:AttributeType")) {
            this.inAttributeList = false;
         } else if (qName.equalsIgnoreCase("rs:data")) {
            this.inData = false;
         } else if (qName.equalsIgnoreCase("z:row")) {
            this.inRow = false;
         }

      }

      public void characters(char[] ch, int start, int length) {
      }

      public void startPrefixMapping(String prefix, String uri) {
      }

      public void endPrefixMapping(String prefix) {
      }

      public void ignorableWhitespace(char[] ch, int start, int length) {
      }

      public void processingInstruction(String target, String data) {
      }

      public void setDocumentLocator(Locator locator) {
      }

      public void skippedEntity(String name) {
      }
   }
}
