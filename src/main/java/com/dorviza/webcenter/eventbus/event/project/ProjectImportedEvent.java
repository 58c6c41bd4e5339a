/*
 * Represents an imported project together with a MigrationChangeComment, both marked @Mandatory.
 * Before the event is accepted, performExtraDependencyChecks reads a profile default and, when it
 * is enabled, requires the comment to hold a value. Watchers receive the event through
 * onProjectImportedEvent and can read the project and comment through the getters.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Objects;

public class ProjectImportedEvent extends ProjectEvent
{
  private static final long serialVersionUID = 1L;
  
  @Mandatory
  private final Project project;
  
  @Mandatory
  private final MigrationChangeComment versionComment;
  
  public ProjectImportedEvent(AppContext context, Operator user, MigrationChangeComment comment, Project project)
  {
    // The project is dereferenced for its object ID before the fields are set, so passing a null
    // project fails here.
    super(context, user, project.getObjectID(), "00001_0000000173");
    this.project = project;
    this.versionComment = comment;
  }

  public Project getProject()
  {
    return project;
  }

  public MigrationChangeComment getComment()
  {
    return versionComment;
  }


  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onProjectImportedEvent(this);
  }
  
  /**
   * The check returns true or throws; it never returns false.
   */
  @Override
  protected boolean performExtraDependencyChecks()
  {
    try
    {
      // Objects.equals makes a missing key count as false, so only the exact string "1" turns the
      // comment requirement on.
      boolean careAboutComment = Objects.equals("1", new ProfileDefaultDB().loadKey(context, "WC_PHARMA_CONFIGURATIONVERSIONCOMMENT"));
      // The getComment result is an optional value, and an empty one is rejected only while the
      // requirement is on.
      if (careAboutComment && !versionComment.getComment().isPresent())
      {
        // The method has no throws clause, so WebCenterRemoteException is unchecked and propagates
        // to whoever runs the dependency checks.
        throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The versioncomment cannot have an empty value in the current configuration");
      }
    } 
    catch (SQLException e)
    {
      // A database failure while reading the setting is reported as the same fatal dependency
      // error, so the event is not accepted when the setting cannot be read.
      throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "Unable to load profile defaults from the DB");
    }
    return true;
  }
}
