/*
 * Builds project events and decides, for each call, whether the project is in its initial phase
 * and so should get the "initial" variant. Every create method passes two lazy suppliers to
 * genericFactoryBody, and isInitialEvent picks which one runs, so only the chosen event is
 * constructed. The decision rests on state fixed at construction: the isDuringCreation flag, or an
 * AccessControlObject asked whether the given project is under construction. When neither applies,
 * the regular event is returned, and some methods supply the same event type for both cases.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.UnknownOperatorProvider;

import java.util.List;
import java.util.function.Supplier;

public class ProjectEventFactory
{
  /**
   * The aco field stays null when the Operator constructor is used, and then isInitialEvent can
   * only report an initial event through isDuringCreation.
   */
  private AccessControlObject aco;
  private Operator operator;
  /**
   * This flag is set only by the second constructor; the aco constructor leaves it false.
   */
  private boolean isDuringCreation = false;
  
  public ProjectEventFactory(AccessControlObject aco)
  {
    if(aco != null)
    {
      // The events take their operator from the access control manager's lookup for this aco.
      this.operator = AccessControlMgr.getInstance().getOperator(aco);
    }
    else
    {
      // With no aco, the factory falls back to a workflow or admin operator from
      // UnknownOperatorProvider so that events still have an operator.
      this.operator = UnknownOperatorProvider.checkAndGetWorkflowOperatorOrAdmin();
    }
    this.aco = aco;
  }
  
  /**
   * This form skips any lookup. For example, new ProjectEventFactory(op, true) makes every create
   * call return its initial variant, while (op, false) never does, because aco is null.
   */
  public ProjectEventFactory(Operator operator, boolean isDuringCreation)
  {
    this.operator = operator;
    this.isDuringCreation = isDuringCreation;
  }
  
    public Operator getOperator() {
    return operator;
  }


    /**
     * When the event is initial, InitialProjectStatusEvent is built and previousInactiveStatus is
     * ignored; otherwise the flag goes into ProjectStatusChangedEvent.
     */
    public ProjectStatusChangedEvent createProjectStatusChangedEvent(AppContext context, Project project, boolean previousInactiveStatus)
    {
      String projectID = project.getObjectID();
      // The lambdas hold context, project and flag, and genericFactoryBody calls just one of them.
      return genericFactoryBody(
          projectID,
          () -> new InitialProjectStatusEvent(context, operator, projectID, project), 
          () -> new ProjectStatusChangedEvent(context, operator, projectID, project, previousInactiveStatus));
    }

  public ProjectStatusChangedByImportEvent createProjectStatusChangedByImportEvent(AppContext context, Project project, boolean previousInactiveStatus)
  {
    String projectID = project.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new InitialProjectStatusByImportEvent(context, operator, projectID, project), 
        () -> new ProjectStatusChangedByImportEvent(context, operator, projectID, project, previousInactiveStatus));
  }
  
  /**
   * Both suppliers build the same type, so the initial check still runs but cannot change the
   * result.
   */
  public ProjectManagerChangedEvent createProjectManagerEvent(AppContext context, String projectID)
  {
    return genericFactoryBody(
        projectID,
        () -> new ProjectManagerChangedEvent(context, operator, projectID), 
        () -> new ProjectManagerChangedEvent(context, operator, projectID));
  }

  public ProjectManagerChangedByImportEvent createProjectManagerByImportEvent(AppContext context, String projectID)
  {
    return genericFactoryBody(
        projectID,
        () -> new ProjectManagerChangedByImportEvent(context, operator, projectID), 
        () -> new ProjectManagerChangedByImportEvent(context, operator, projectID));
  }
  
  /**
   * Both branches receive the old and current attribute lists unchanged; only the class differs.
   */
  public ProjectAttributeChangedEvent createProjectAttributeEvent(AppContext context, String projectID, List<ProjectAttribute> oldAttributes, List<ProjectAttribute> currentAttributes)
  {
    return genericFactoryBody(
        projectID,
        () -> new InitialProjectAttributeEvent(context, operator, projectID, oldAttributes, currentAttributes), 
        () -> new ProjectAttributeChangedEvent(context, operator, projectID, oldAttributes, currentAttributes));
  }
  
  public ProjectAttributeChangedByImportEvent createProjectAttributeByImportEvent(AppContext context, String projectID, List<ProjectAttribute> oldAttributes, List<ProjectAttribute> currentAttributes)
  {
    return genericFactoryBody(
        projectID,
        () -> new InitialProjectAttributeByImportEvent(context, operator, projectID, oldAttributes, currentAttributes), 
        () -> new ProjectAttributeChangedByImportEvent(context, operator, projectID, oldAttributes, currentAttributes));
  }
  
  /**
   * The project ID is read from the current version, so currentVersionProject must be non-null,
   * while the old version is passed on as given.
   */
  public ProjectInformationChangedEvent createProjectInformationEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new ProjectInformationChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new ProjectInformationChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject));
  }

  public ProjectInformationChangedByImportEvent createProjectInformationByImportEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new ProjectInformationChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new ProjectInformationChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject));
  }
  
  public SalesPersonChangedEvent createSalesPersonEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new SalesPersonChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new SalesPersonChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject));
  }
  
  public SalesPersonChangedByImportEvent createSalesPersonByImportEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new SalesPersonChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new SalesPersonChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject));
  }
  
  public ProjectCustomerChangedEvent createProjectCustomerEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new ProjectCustomerChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new ProjectCustomerChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject));    
  }

  public ProjectCustomerChangedByImportEvent createProjectCustomerByImportEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new ProjectCustomerChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new ProjectCustomerChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject));    
  }
  
  /**
   * For example, with aco reporting project P1 under construction, this returns
   * InitialProjectDueDateEvent for P1 and a plain ProjectDueDateChangedEvent for any project not
   * under construction.
   */
  public ProjectDueDateChangedEvent createProjectDueDateEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new InitialProjectDueDateEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new ProjectDueDateChangedEvent(context, operator, projectID, oldVersionProject, currentVersionProject));    
  }
  
  public ProjectDueDateChangedByImportEvent createProjectDueDateByImportEvent(AppContext context, Project oldVersionProject, Project currentVersionProject)
  {
    String projectID = currentVersionProject.getObjectID();
    return genericFactoryBody(
        projectID,
        () -> new InitialProjectDueDateByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject), 
        () -> new ProjectDueDateChangedByImportEvent(context, operator, projectID, oldVersionProject, currentVersionProject));    
  }
  
  /**
   * In the initial case this returns null, so callers must handle a null result while a project is
   * being created.
   */
  public ProjectModifiedEvent createProjectModifiedEvent(AppContext context, String projectID,  boolean nameChange, boolean visibilityChange)
  {
    return genericFactoryBody(
        projectID,
        () -> null,
        () -> new ProjectModifiedEvent(context, operator, projectID, nameChange, visibilityChange));
  }
  
  
  
  /**
   * The flag is checked first, so a factory built with isDuringCreation true treats every project
   * ID as initial without consulting aco.
   */
  private boolean isInitialEvent(String projectID) {

    if (isDuringCreation)
    {
      return true;
    }
    
    // Without an aco, the answer is false; otherwise aco decides for this specific project ID.
    return aco == null ? false : aco.hasProjectUnderContruction(projectID);
  }

  /**
   * The initial supplier may return a subtype of T, which lets an initial subclass be returned
   * under its parent event type.
   */
  private <T> T genericFactoryBody(String projectID, Supplier<? extends T> initialProjectEventSupplier, Supplier<T> projectEventSupplier)
  {
    if (isInitialEvent(projectID)) 
    {
      return initialProjectEventSupplier.get();
    }
    
    return projectEventSupplier.get();
  }
}
