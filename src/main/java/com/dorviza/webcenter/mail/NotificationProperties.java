/*
 * Builds and holds the absolute web links that a notification message points to, along with its
 * language, HTML flag and time zone. The constructor trims the host URL and, for a project whose
 * ID passes the format check, fills the three project links. The document links stay null until
 * initializeDocumentLinks is called with a document version ID. Every link is the host URL, a
 * slash, a page name and query parameters, and each stored link can later be replaced through its
 * update method. Subclasses supply copy() and may override the protected builders to change the
 * shape of a link.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class NotificationProperties implements Serializable
{
  /**
   * Keep this value fixed so that instances serialized earlier still deserialize; change it only
   * when the serialized form is meant to stop being compatible.
   */
  private static final long serialVersionUID = 6919338153699519216L;

  private String _language;
  private String _hostURL;
  private boolean _isHTMLFormat = false;
  /**
   * Captured once in the constructor as the JVM default time zone at that moment, and returned by
   * getTimezone().
   */
  private TimeZone tz;

  private static final String PROJECTDETAILSJSPPAGE = "projdetails.jsp";
  protected static final String MENUFILEURLPARAM = "menu_file=myfavoriteproj";
  protected static final String PROJIDURLPARAM = "projectID=";

  protected static final String DOCVERIDURLPARAM = "docVerID=";
  protected static final String DOCIDURLPARAM = "docID=";

  private static final String PROJECTTASKSPAGE = "projdetailswctasks.jsp";
  private static final String PROJECTATTRIBUTESPAGE = "projdetailsattrs.jsp";
  /**
   * Already ends with the query start and an id parameter, so initializeJavaScriptLinkVal appends
   * the script ID directly with no separator.
   */
  private static final String EDITJSRULEACTIONPAGE = "dojsactionedit.jsp?action=open_jsaction&id=";
  //
  // Project and Document Links
  //
  private boolean projectLinksSet = false;
  private String projectLink = null;
  private String projectAttributesLink = null;
  private String projectTasksLink = null;

  /**
   * Stays false until initializeDocumentLinks records the caller's flag; the flag decides which
   * page docDefaultLink points to.
   */
  private boolean isDocumentViewable = false;
  private String documentLink = null;
  private String docApprovalLink = null;
  private String docAttributesLink = null;
  private String docViewerLink = null;
  private String docDefaultLink = null;

  //
  // Task Link
  //
  protected static final String TASKEXECJSPPAGE = "wctaskexecutionpage.jsp";
  protected static final String SOURCEPAGEPARAM = "sourcePage=mytodolist.jsp";
  protected static final String TASKMENUFILEURLPARAM = "menu_file=mytodolist";
  protected static final String TASKIDURLPARAM = "curProjTaskID=";

  //
  // "Discussions" Link
  //
  protected static final String DISCUSSIONSJSPPAGE = "mydiscussions.jsp";
  protected static final String ROUTERPARAM = "_r=";


  /**
   * Strips a trailing slash from the host URL and builds the project links
   * when the project has a valid ID.
   *
   * @param hostURL
   * @param project
   */
  protected NotificationProperties( String hostURL, Project project )
  {
    // Removes one trailing slash, because every builder adds its own slash after the host: for
    // example, host H/ becomes H, and the project link then starts H/projdetails.jsp. Whatever
    // checkForValue rejects is stored exactly as given.
    if( StringUtils.checkForValue( hostURL ) && hostURL.endsWith( "/" ) )
      hostURL = hostURL.substring( 0, hostURL.length() - 1 );

    // Must be assigned before the project links are built, because the builders read it through
    // getHostURL().
    this._hostURL = hostURL;

    // With no project, or an ID that fails the format check, the three project links stay null and
    // projectLinksSet() returns false.
    if( ( project != null ) && IdGenerator.isIDFormat( project.getObjectID() ) )
    {
      // Initialize Project Links
      initializeProjectLink( project.getObjectID() );
      initializeProjectAttributesLink( project.getObjectID() );
      initializeProjectTasksLink( project.getObjectID() );

      this.projectLinksSet = true;

    }

    tz = ( new GregorianCalendar() ).getTimeZone();
  }

  /**
   * True only when the constructor built the project links; the update methods never change it.
   */
  public boolean projectLinksSet()
  {
    return projectLinksSet;
  }

  public String getProjectLink()
  {
    return projectLink;
  }

  public String getProjectAttributesLink()
  {
    return projectAttributesLink;
  }

  public  String getProjectTaskLink()
  {
    return projectTasksLink;
  }

  private void initializeProjectLink( String projectID )
  {
    // Goes through the protected builder, so a subclass override decides projectLink. This runs
    // from the constructor, so such an override runs before the subclass's own field initializers
    // and must not depend on them.
    projectLink = initializeProjectLinkVal( projectID );
  }

  // Package-Wide Access
  protected  String initializeProjectLinkVal( String projectID )
  {
    StringBuilder val = new StringBuilder();

    val.append( getHostURL() ).append( "/" ).append( PROJECTDETAILSJSPPAGE );
    val.append( "?" ).append( MENUFILEURLPARAM );
    // Example: host H and project ID P give
    // H/projdetails.jsp?menu_file=myfavoriteproj&projectID=P, with the ID appended exactly as
    // given.
    val.append( "&" ).append( PROJIDURLPARAM ).append( projectID );

    return val.toString();
  }
  // Package-Wide Access
  protected  String initializeJavaScriptLinkVal( String jsScriptId )
  {
    StringBuilder val = new StringBuilder();

    val.append( getHostURL() ).append( "/" ).append( EDITJSRULEACTIONPAGE ).append( jsScriptId );

    return val.toString();
  }

  private void initializeProjectAttributesLink( String projectID )
  {
    StringBuilder val = new StringBuilder();

    // Uses the same query as the project link but on the attributes page;
    // initializeProjectTasksLink differs only in its page name.
    val.append( getHostURL() ).append( "/" ).append( PROJECTATTRIBUTESPAGE );
    val.append( "?" ).append( MENUFILEURLPARAM );
    val.append( "&" ).append( PROJIDURLPARAM ).append( projectID );

    String projectLink = val.toString();

    projectAttributesLink = projectLink;
  }

  private void initializeProjectTasksLink( String projectID )
  {
    StringBuilder val = new StringBuilder();

    val.append( getHostURL() ).append( "/" ).append( PROJECTTASKSPAGE );
    val.append( "?" ).append( MENUFILEURLPARAM );
    val.append( "&" ).append( PROJIDURLPARAM ).append( projectID );

    String projectLink = val.toString();

    projectTasksLink = projectLink;
  }

  /**
   * Replaces the built link outright, null included, and leaves projectLinksSet() as it was.
   */
  public void updateProjectLink( String URLValue )
  {
    projectLink = URLValue;
  }

  public void updateProjectAttrsLink( String URLValue )
  {
    projectAttributesLink = URLValue;
  }

  public void updateProjectTasksLink( String URLValue )
  {
    projectTasksLink = URLValue;
  }

  //
  // Methods pertaining to document links ("doc links")
  //

  public void initializeDocumentLinks( String docVersionID, boolean viewable )
  {
    // Each call rebuilds all five document links from the current host URL. A host set through
    // setHostURL is therefore used here, while the project links keep the host passed to the
    // constructor.
    this.isDocumentViewable = viewable;
    this.documentLink = initializeDocumentLink( this._hostURL, docVersionID );

    this.docApprovalLink = initializeDocumentApprovalLink( this._hostURL, docVersionID );
    this.docAttributesLink = initializeDocumentAttributesLink( this._hostURL, docVersionID );
    this.docViewerLink = initializeDocumentViewerLink( this._hostURL, docVersionID );

    // Built as a separate string rather than copied from a field above, so a later
    // updateDocumentViewerLink or updateDocumentApprovalLink leaves the default link unchanged.
    this.docDefaultLink = initializeDocumentDefaultLink( this._hostURL, docVersionID, viewable );
  }

  // Hooking Subclasses into Task Generation
  protected  String generateTaskLink( String taskID, String projectID )
  {
    StringBuilder val = new StringBuilder();

    // Parameters arrive task first, but the query puts the project first: host H, task T and
    // project P give
    // H/wctaskexecutionpage.jsp?projectID=P&curProjTaskID=T&menu_file=mytodolist&sourcePage=mytodolist.jsp.
    val.append( getHostURL() ).append( "/" ).append( TASKEXECJSPPAGE );
    val.append( "?" ).append( PROJIDURLPARAM ).append( projectID );
    val.append( "&" ).append( TASKIDURLPARAM ).append( taskID );
    val.append( "&" ).append( TASKMENUFILEURLPARAM );
    val.append( "&" ).append( SOURCEPAGEPARAM );

    return val.toString();
  }

  //
  // Document Links
  //

  public String getDocumentLink()
  {
    return this.documentLink;
  }

  public String getDocumentApprovalLink()
  {
    return this.docApprovalLink;
  }

  public String getDocumentAttributesLink()
  {
    return this.docAttributesLink;
  }

  public String getDocumentViewerLink()
  {
    return this.docViewerLink;
  }

  public String getDocumentDefaultLink()
  {
    return this.docDefaultLink;
  }


  public void updateDocumentLink( String URLValue )
  {
    this.documentLink = URLValue;
  }

  public void updateDocumentApprovalLink( String URLValue )
  {
    this.docApprovalLink = URLValue;
  }

  public void updateDocumentAttributesLink( String URLValue )
  {
    this.docAttributesLink = URLValue;
  }

  public void updateDocumentViewerLink( String URLValue )
  {
    this.docViewerLink = URLValue;
  }

  public void updateDocumentDefaultLink( String URLValue )
  {
    this.docDefaultLink = URLValue;
  }


  //
  // Link Initializers
  //

  // get document link
  protected static String initializeDocumentLink( String hostURL, String docVersionID )
  {
    // Static and given the host explicitly, so it needs no instance; the result is the host,
    // /docdetails.jsp?menu_file=myfavoriteproj&docVerID= and then the version ID.
    StringBuilder documentLink = new StringBuilder().append( hostURL );

    documentLink.append( "/" ).append( "docdetails.jsp" ).append( "?" );
    documentLink.append( MENUFILEURLPARAM ).append( "&" );
    documentLink.append( DOCVERIDURLPARAM ).append( docVersionID );
    return documentLink.toString();
  }

  private static String initializeDocumentApprovalLink( String hostURL, String docVersionID )
  {
    StringBuilder docLink = new StringBuilder().append( hostURL );

    docLink.append( "/" ).append( "docdetailsapprovers.jsp" ).append( "?" );
    docLink.append( MENUFILEURLPARAM ).append( "&" ).append( DOCVERIDURLPARAM ).append( docVersionID );

    return docLink.toString();
  }

  private static String initializeDocumentAttributesLink( String hostURL, String docVersionID )
  {
    StringBuilder docLink = new StringBuilder().append( hostURL );

    docLink.append( "/" ).append( "docdetailsattrs.jsp" ).append( "?" );
    docLink.append( MENUFILEURLPARAM ).append( "&" ).append( DOCVERIDURLPARAM ).append( docVersionID );

    return docLink.toString();
  }

  private static String initializeDocumentViewerLink( String hostURL, String docVersionID )
  {
    StringBuilder docLink = new StringBuilder().append( hostURL );

    // Unlike the other document pages, this one carries only the docVerID parameter and no
    // menu_file.
    docLink.append( "/" ).append( "viewdocument.jsp" ).append( "?" );

    docLink.append( DOCVERIDURLPARAM ).append( docVersionID );

    return docLink.toString();
  }

  protected static String initializeDocumentDefaultLink( String hostURL, String docVersionID, boolean viewable )
  {
    String link;

    // Viewable documents default to the viewer page and all others to the approvers page; for
    // example, viewable false and version V give
    // H/docdetailsapprovers.jsp?menu_file=myfavoriteproj&docVerID=V.
    if( viewable )
      link = initializeDocumentViewerLink( hostURL, docVersionID );
    else
      link = initializeDocumentApprovalLink( hostURL, docVersionID );

    return link;
  }

  // / GETTERS, SETTERS

  public String getLanguage()
  {
    return _language;
  }
  public void setLanguage( String _language )
  {
    this._language = _language;
  }
  public String getHostURL()
  {
    return _hostURL;
  }
  public TimeZone getTimezone()
  {
    return tz;
  }
  /**
   * Stores the value as given, without the trailing-slash trim the constructor does, and does not
   * rebuild any link already made.
   */
  public void setHostURL( String _hosturl )
  {
    this._hostURL = _hosturl;
  }
  public void setIsHTMLFormat( boolean flag ) { this._isHTMLFormat = flag; }
  public boolean isHTMLFormat() {	return _isHTMLFormat; }

  /**
   * Returns false until initializeDocumentLinks sets it, so subclasses that read it earlier see a
   * non-viewable document.
   */
  protected boolean isDocumentViewable()
  {
    return isDocumentViewable;
  }

  //
  // Abstract Methods
  //


  public abstract NotificationProperties copy();

  /**
   * A field-by-field copy (the copy shares the objects the fields refer to), for subclasses that
   * implement Cloneable.
   */
  protected NotificationProperties shallowCopy()
  {
    try
    {
      return (NotificationProperties) clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Reached when the runtime class does not implement Cloneable; wrapping the checked
      // exception means callers need not declare it.
      throw new IllegalStateException(e);
    }
  }
}
