/*
 * Carries the copy options as plain fields with defaults: empty strings, a null due date, a zero
 * offset and false flags. Unlike the other records here, it does not extend BaseObject and its
 * setters mark nothing modified. Nothing in it checks that the fixed due date and the
 * attribute-with-offset form are used one at a time.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * How to copy a task of a project: the task to copy from, the new task's name, description,
 * owner and due date (a date, or an attribute and an offset), and whether its attributes,
 * documents and relations come along.
 */
public class CopyTask implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _FromProjectID = "";
   protected String _FromTaskID = "";
   protected String _FromTaskTypeID = "";
   protected String _NewTaskName = "";
   protected String _NewTaskDesc = "";
   protected String _NewOwnerId = "";
   /**
    * Read through isNewOwnerGroup but written through setNewOwnerIsGroup; JavaBeans introspection
    * pairs accessors by name, so it sees these as two separate properties.
    */
   protected boolean _NewOwnerGroup = false;
   /**
    * Null means no fixed due date has been set.
    */
   protected Timestamp _DueDate = null;
   protected String _DueDateAttributeId = "";
   /**
    * Defaults to 0, just as the attribute id defaults to empty, so an untouched CopyTask carries
    * neither form of due date.
    */
   protected long _DueDateOffset = 0;
   /**
    * All three copy flags start false, and each stays off until its setter is given true.
    */
   protected boolean _CopyAttributes = false;
   protected boolean _CopyDocs = false;
   protected boolean _CopyRelations = false;

   public String getFromProjectID()
   {
      return _FromProjectID;
   }

   public void setFromProjectID(String value)
   {
      _FromProjectID = value;
   }

   public String getFromTaskID()
   {
      return _FromTaskID;
   }

   public void setFromTaskID(String value)
   {
      _FromTaskID = value;
   }

   public String getFromTaskTypeID()
   {
      return _FromTaskTypeID;
   }

   public void setFromTaskTypeID(String value)
   {
      _FromTaskTypeID = value;
   }

   public String getNewTaskName()
   {
      return _NewTaskName;
   }

   public void setNewTaskName(String value)
   {
      _NewTaskName = value;
   }

   public String getNewTaskDesc()
   {
      return _NewTaskDesc;
   }

   public void setNewTaskDesc(String value)
   {
      _NewTaskDesc = value;
   }

   public String getNewOwnerId()
   {
      return _NewOwnerId;
   }

   public void setNewOwnerId(String value)
   {
      _NewOwnerId = value;
   }

   public boolean isNewOwnerGroup()
   {
      return _NewOwnerGroup;
   }

   public void setNewOwnerIsGroup(boolean value)
   {
      _NewOwnerGroup = value;
   }

   public Timestamp getDueDate()
   {
      return _DueDate;
   }

   public void setDueDate(Timestamp value)
   {
      _DueDate = value;
   }

   public String getDueDateAttributeId()
   {
      return _DueDateAttributeId;
   }

   public void setDueDateAttributeId(String value)
   {
      _DueDateAttributeId = value;
   }

   public long getDueDateOffset()
   {
      return _DueDateOffset;
   }

   public void setDueDateOffset(long value)
   {
      _DueDateOffset = value;
   }

   public boolean isCopyAttributes()
   {
      return _CopyAttributes;
   }

   public void setCopyAttributes(boolean value)
   {
      _CopyAttributes = value;
   }

   public boolean isCopyDocs()
   {
      return _CopyDocs;
   }

   public void setCopyDocs(boolean value)
   {
      _CopyDocs = value;
   }

   public boolean isCopyRelations()
   {
      return _CopyRelations;
   }

   public void setCopyRelations(boolean value)
   {
      _CopyRelations = value;
   }
}
