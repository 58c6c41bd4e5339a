-- The database schema on H2 2.x, the stand-in for SQL Server: the tables of 008_db's Q*Table
-- classes with their keys, seed rows, indices and foreign keys, the stored functions the code
-- calls, and the views rendered by 009's createViewStatement() for SQL Server. Run once into a
-- new database whose URL carries ;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE; the
-- application connects with ;SCHEMA=webcenter added, so that Users and webcenter.Users both resolve.
-- Left out of the SQL Server form: INCLUDE columns of indices (H2 has none) and the three delayed
-- (deferred) foreign keys, which H2 cannot defer. Views use BITAND where SQL Server writes &, and
-- their common table expressions stand inline as derived tables (H2 2.2.224 keeps a view's CTEs
-- as views of their own and then fails to reopen the database). The seed rows of Users leave out
-- the NOT NULL Pwrd_Last_Modified, which has no default: it gets CURRENT_TIMESTAMP.

CREATE SCHEMA webcenter;
SET SCHEMA webcenter;

-- The two SQL Server catalog views that the view wcrTablesQ reads, over H2's INFORMATION_SCHEMA.
CREATE SCHEMA dbo;
CREATE VIEW dbo.sysobjects AS
SELECT CAST(TABLE_NAME AS VARCHAR_IGNORECASE) AS name,
       CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'U' WHEN 'VIEW' THEN 'V' END AS xtype,
       CAST(TABLE_SCHEMA AS VARCHAR_IGNORECASE) AS uid
FROM INFORMATION_SCHEMA.TABLES;
CREATE SCHEMA sys;
CREATE VIEW sys.Schemas AS
SELECT CAST(SCHEMA_NAME AS VARCHAR_IGNORECASE) AS schema_id, CAST(SCHEMA_NAME AS VARCHAR_IGNORECASE) AS name
FROM INFORMATION_SCHEMA.SCHEMATA;

-- Tables
CREATE TABLE approval_type (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Type_Name nvarchar(20) NOT NULL,
  Label_Tag nvarchar(20) NOT NULL,
  Approval_Level smallint NOT NULL,
  Display_Order smallint NOT NULL,
  Icon nvarchar(20) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Board_Folder (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  folderName nvarchar(255) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Categories (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  CategoryName nvarchar(40) NOT NULL,
  Description nvarchar(250),
  CategoryXML varbinary(max),
  CategoryXMLDirty smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Characteristics (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  CharName nvarchar(256) NOT NULL,
  FullPath nvarchar(256) DEFAULT '0' NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Characteristics_Map (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Code nvarchar(20),
  FullPath nvarchar(256) NOT NULL,
  Location_Id varchar(16),
  Characteristic_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Chili_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Environment nvarchar(200) NOT NULL,
  User_Login nvarchar(200) NOT NULL,
  User_Passwd nvarchar(256) NOT NULL,
  Name nvarchar(256),
  Url nvarchar(256),
  ChiliShare nvarchar(256),
  UseSideBySide smallint DEFAULT 0,
  SyncTrimText smallint DEFAULT 0,
  LegacyPreview smallint DEFAULT 0,
  SaveLoadNewVersion smallint DEFAULT 1,
  UseRestApi smallint DEFAULT 0,
  CloudChiliServer smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Companies (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  CompanyName nvarchar(120) NOT NULL,
  LegalName nvarchar(120) NOT NULL,
  Validated smallint DEFAULT 0 NOT NULL,
  Menu_ID varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Company_Show_Simplified_GUI (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Company_ID varchar(16),
  Show_Simplified_GUI smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Content_Mapping (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Type nvarchar(255) NOT NULL,
  GeneratorDefinition varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Content_Permission (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256) NOT NULL,
  TCP varbinary(max),
  PRIMARY KEY (Id)
);
CREATE TABLE Conversions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  From_Tag nvarchar(16) NOT NULL,
  To_Tag nvarchar(16) NOT NULL,
  Factor float DEFAULT 0.0,
  PRIMARY KEY (Id)
);
CREATE TABLE DAMConnections (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256) NOT NULL,
  Url nvarchar(512) NOT NULL,
  Provider nvarchar(256) NOT NULL,
  Data varbinary(max),
  PRIMARY KEY (Id)
);
CREATE TABLE Dashboard_Scripts (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256) NOT NULL,
  Description nvarchar(256),
  Context nvarchar(200) NOT NULL,
  Type nvarchar(200) NOT NULL,
  Script varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE dbcnv (
  Name nvarchar(36) NOT NULL,
  Date1 datetime,
  PRIMARY KEY (Name)
);
CREATE TABLE design_Characteristics (
  Code nvarchar(20) NOT NULL,
  Description nvarchar(256),
  FullPath nvarchar(256) NOT NULL,
  PRIMARY KEY (FullPath)
);
CREATE TABLE Dictionary_Suggestions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Word nvarchar(50) NOT NULL,
  Language nvarchar(50) NOT NULL,
  Created_Date datetime NOT NULL,
  Suggestion_Comment nvarchar(512),
  Creator_ID varchar(16) NOT NULL,
  Status smallint NOT NULL,
  Type smallint NOT NULL,
  Suggestion_Context nvarchar(256),
  Context_Type nvarchar(50),
  Approver_ID varchar(16),
  Approval_comment nvarchar(512),
  Approval_Language nvarchar(512),
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Types (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Type_Name nvarchar(256) NOT NULL,
  Label_Tag nvarchar(256) NOT NULL,
  Upload_XSL nvarchar(256) NOT NULL,
  CheckIn_XSL nvarchar(256) NOT NULL,
  AdvSearch_JSP nvarchar(256),
  SearchData_XSL nvarchar(256) NOT NULL,
  Details_Menu nvarchar(256) NOT NULL,
  View_JSP nvarchar(256),
  UploadNameTag nvarchar(256) NOT NULL,
  Upload_Hint nvarchar(8),
  CanRecreateThumbnail smallint DEFAULT 0 NOT NULL,
  SearchGen_XSL nvarchar(256),
  Display_order smallint NOT NULL,
  Enabled smallint DEFAULT 1 NOT NULL,
  View_Open_New_Window smallint DEFAULT 0 NOT NULL,
  Upload_JSP nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE DocTask_Regeneration_Requests (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Creator_ID varchar(16) NOT NULL,
  Name nvarchar(200) NOT NULL,
  Saved_Search varchar(16),
  Status nvarchar(16) NOT NULL,
  DocumentCount int NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Download_Formats (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  FormatName nvarchar(200) NOT NULL,
  ShortName nvarchar(100) NOT NULL,
  Doc_Type_ID varchar(16) NOT NULL,
  Enabled smallint DEFAULT 0 NOT NULL,
  Caching smallint DEFAULT 1,
  Preset_ID varchar(16),
  Extensions nvarchar(200),
  PRIMARY KEY (Id)
);
CREATE TABLE Download_Presets (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Preset_Name nvarchar(200) NOT NULL,
  Graphic smallint DEFAULT 0 NOT NULL,
  Image smallint DEFAULT 0 NOT NULL,
  Other smallint DEFAULT 0 NOT NULL,
  Scale smallint DEFAULT 0 NOT NULL,
  Factor smallint DEFAULT 0 NOT NULL,
  Graphic_Extensions nvarchar(200),
  Image_Extensions nvarchar(200),
  Other_Extensions nvarchar(200),
  Output_Format varchar(16),
  Dimension varchar(16),
  Unit varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE ExternalAPI (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(50) NOT NULL,
  Description nvarchar(256) NOT NULL,
  Baseurl nvarchar(256),
  Authentication_Method nvarchar(50),
  Timeout int DEFAULT 30 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE ExternalAPI_Configuration (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  API_ID varchar(16) NOT NULL,
  Type nvarchar(50),
  Name nvarchar(50),
  Value nvarchar(1024),
  Is_Secret smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE ExternalWeb_Configurations (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256),
  Url nvarchar(512) NOT NULL,
  Type smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Failed_Login_Records (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Login_Time datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Name nvarchar(500),
  SSOI_Id varchar(16),
  Login_Method nvarchar(50) NOT NULL,
  Fail_Cause nvarchar(50) NOT NULL,
  IP_Address nvarchar(50) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE File_Accessor (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Accessor_Type smallint DEFAULT 0 NOT NULL,
  Config nvarchar(max) NOT NULL,
  Name nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE File_Accessor_Migration (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Source_ID varchar(16) NOT NULL,
  Paused smallint DEFAULT 0 NOT NULL,
  Completed smallint DEFAULT 0 NOT NULL,
  Cleaned smallint DEFAULT 0 NOT NULL,
  Error nvarchar(max),
  PRIMARY KEY (Id)
);
CREATE TABLE File_Accessor_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Accessor_ID varchar(16) NOT NULL,
  Asset_Type smallint NOT NULL,
  Active smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Flute (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  fluteCode varchar(16) NOT NULL,
  fluteheight float NOT NULL,
  flutePitch float,
  takeupFactor float,
  PRIMARY KEY (Id)
);
CREATE TABLE Groups (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  GroupName nvarchar(256) NOT NULL,
  Vis_Type smallint,
  IsRole smallint DEFAULT 0 NOT NULL,
  Group_Email_Address nvarchar(128),
  Group_Email_Language nvarchar(10),
  Notify_Group smallint DEFAULT 0 NOT NULL,
  Viewer_Workspace varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Group_Flexible_Admin_Right (
  Group_ID varchar(16) NOT NULL,
  Flexible_Admin_Right nvarchar(128) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Group_ID, Flexible_Admin_Right)
);
CREATE TABLE Homepage_sections (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(100) NOT NULL,
  Label_tag nvarchar(100),
  URL nvarchar(max) NOT NULL,
  Scope smallint DEFAULT 0,
  License_type smallint DEFAULT 0 NOT NULL,
  Is_default smallint DEFAULT 0 NOT NULL,
  Default_order smallint DEFAULT 999,
  PRIMARY KEY (Id)
);
CREATE TABLE Homepage_section_roles (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  HP_Section_ID varchar(16) NOT NULL,
  Role_group_ID varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Icon (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  FP_ID varchar(16) NOT NULL,
  File_Name nvarchar(256) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE index_transaction_log (
  Typed_Id nvarchar(20) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Typed_Id)
);
CREATE TABLE JavaScript_Script (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256) NOT NULL,
  Description nvarchar(256),
  Script varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE JMS_USERS (
  USERID nvarchar(32) NOT NULL,
  PASSWD nvarchar(32) NOT NULL,
  CLIENTID nvarchar(128),
  BLOCKED smallint DEFAULT 0 NOT NULL,
  UPSTREAM smallint DEFAULT 0 NOT NULL,
  DOWNSTREAM smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (USERID)
);
CREATE TABLE Locations (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  LocationName nvarchar(120) NOT NULL,
  Company_ID varchar(16) NOT NULL,
  Addr1 nvarchar(250),
  Addr2 nvarchar(250),
  City nvarchar(50),
  LocationState nvarchar(40),
  Zip nvarchar(20),
  Country nvarchar(50),
  Phone nvarchar(50),
  Fax nvarchar(50),
  LocationShortName nvarchar(50),
  PRIMARY KEY (Id)
);
CREATE TABLE Medium (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  boardid varchar(16) NOT NULL,
  fluteid varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Menus (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Menu_Name nvarchar(256) NOT NULL,
  Menu_Description nvarchar(512),
  Menu_XML varbinary(max),
  PRIMARY KEY (Id)
);
CREATE TABLE Named_Configuration (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256) NOT NULL,
  Description nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE Named_Configuration_Item (
  Deleted smallint DEFAULT 0 NOT NULL,
  Named_Config_ID varchar(16) NOT NULL,
  Item_ID varchar(16) NOT NULL,
  Item_Type smallint NOT NULL,
  Item_Feature smallint DEFAULT 0,
  PRIMARY KEY (Named_Config_ID, Item_ID, Item_Type)
);
CREATE TABLE OneRow_table (
  OneColumn nvarchar(1)
);
CREATE TABLE Password_Settings (
  DefaultName nvarchar(60) NOT NULL,
  Value nvarchar(250) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (DefaultName)
);
CREATE TABLE Perspective_Types (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256),
  Description nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE Profile_Defaults (
  DefaultName nvarchar(60) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Value nvarchar(250),
  PRIMARY KEY (DefaultName)
);
CREATE TABLE Profile_Default_Blob (
  DefaultName nvarchar(60) NOT NULL,
  Value nvarchar(max) NOT NULL,
  Value_Format nvarchar(10) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (DefaultName)
);
CREATE TABLE Project_Statuses (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Status_Name nvarchar(255) NOT NULL,
  Translation_Tag nvarchar(100) NOT NULL,
  Icon_URL nvarchar(256),
  Display_Order smallint DEFAULT 0 NOT NULL,
  isActiveFlag smallint DEFAULT 0 NOT NULL,
  Color_RGB nvarchar(7),
  Icon_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Push_Through_Folders (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256),
  DestinationUNC nvarchar(256),
  RenameTo nvarchar(256) NOT NULL,
  Type smallint DEFAULT 0,
  Active smallint DEFAULT 1,
  Status smallint DEFAULT 1,
  workflow_connection smallint DEFAULT 0 NOT NULL,
  Synchronization_Type smallint DEFAULT 1 NOT NULL,
  Doc_Archive_LocationUNC nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE QATools (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256) NOT NULL,
  Url nvarchar(512) NOT NULL,
  Provider nvarchar(256) NOT NULL,
  Data nvarchar(max),
  ReportSuffix nvarchar(256) DEFAULT '_report' NOT NULL,
  ReportFolderType smallint DEFAULT 0 NOT NULL,
  ReportFolder nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE Registration_Options (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(200) NOT NULL,
  Doc_Type_Id varchar(16),
  Extensions nvarchar(1024),
  Metadata nvarchar(1024) NOT NULL,
  Priority smallint NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Role_Definitions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DefName nvarchar(50) NOT NULL,
  Description nvarchar(256),
  Company_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Role_Task_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Id int NOT NULL,
  Role_Id varchar(16) NOT NULL,
  V smallint DEFAULT 0 NOT NULL,
  A smallint DEFAULT 0 NOT NULL,
  U smallint DEFAULT 0 NOT NULL,
  D smallint DEFAULT 0 NOT NULL,
  CH smallint DEFAULT 0 NOT NULL,
  DL smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Role_To_Role_Assign_Right (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Assigner_RoleId varchar(16) NOT NULL,
  Assignee_RoleId varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE RuleEngine_Rules (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  RuleName nvarchar(256) NOT NULL,
  RuleDescription nvarchar(256),
  RuleData varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE RuleEngine_RulesCollection (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Rule_ID varchar(16) NOT NULL,
  Collection_ID varchar(16) NOT NULL,
  Rule_Order smallint DEFAULT 0 NOT NULL,
  Enabled smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Share_Secure_Link (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Created_By nvarchar(60) NOT NULL,
  Email nvarchar(256) NOT NULL,
  Link_Expiration datetime NOT NULL,
  Verification_Code varchar(16),
  Code_Expiration datetime,
  PRIMARY KEY (Id)
);
CREATE TABLE Sites (
  Id int NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  SiteName nvarchar(50) NOT NULL,
  Description nvarchar(256),
  LastCompanyIndex int DEFAULT 0,
  LastCharacteristicIndex int DEFAULT 0,
  LastUserIndex int DEFAULT 0,
  LastGroupIndex int DEFAULT 0,
  LastUsersInGroupIndex int DEFAULT 0,
  LastProfileIndex int DEFAULT 0,
  LastRSetIndex int DEFAULT 0,
  LastRSetValueIndex int DEFAULT 0,
  LastCategoryIndex int DEFAULT 0,
  LastAttrCatMapIndex int DEFAULT 0,
  LastProjectIndex int DEFAULT 0,
  LastFolderIndex int DEFAULT 0,
  LastDocumentIndex int DEFAULT 0,
  LastDocVerIndex int DEFAULT 0,
  LastProjDocIndex int DEFAULT 0,
  LastFavoritesIndex int DEFAULT 0,
  LastProjUserIndex int DEFAULT 0,
  LastProjGrpIndex int DEFAULT 0,
  LastRoleDefIndex int DEFAULT 0,
  LastTaskPermIndex int DEFAULT 0,
  LastUserRoleIndex int DEFAULT 0,
  LastGroupRoleIndex int DEFAULT 0,
  LastProjUserPermIndex int DEFAULT 0,
  LastProjGroupPermIndex int DEFAULT 0,
  LastFolderUserPermIndex int DEFAULT 0,
  LastFolderGroupPermIndex int DEFAULT 0,
  LastProjCharIndex int DEFAULT 0,
  LastProjAttrIndex int DEFAULT 0,
  LastDesignCharIndex int DEFAULT 0,
  LastDocAttrIndex int DEFAULT 0,
  LastDesignDetIndex int DEFAULT 0,
  LastUserfieldIndex int DEFAULT 0,
  LastDocTypeIndex int DEFAULT 0,
  LastCompanyTypeIndex int DEFAULT 0,
  LastLocationIndex int DEFAULT 0,
  LastAttributeIndex int DEFAULT 0,
  LastAttributeUnitIndex int DEFAULT 0,
  LastConversionIndex int DEFAULT 0,
  LastPerspectiveIndex int DEFAULT 0,
  LastDownloadFormatIndex int DEFAULT 0 NOT NULL,
  LastDownloadUserPermIndex int DEFAULT 0 NOT NULL,
  LastDownloadGroupPermIndex int DEFAULT 0 NOT NULL,
  LastSavedSearchIndex int DEFAULT 0 NOT NULL,
  LastProjTaskUserPermIndex int DEFAULT 0 NOT NULL,
  LastProjTaskGroupPermIndex int DEFAULT 0 NOT NULL,
  LastProjectTaskIndex int DEFAULT 0 NOT NULL,
  LastProjectDocTaskIndex int DEFAULT 0 NOT NULL,
  LastProjTaskParamIndex int DEFAULT 0 NOT NULL,
  LastApprovalTypeIndex int DEFAULT 0 NOT NULL,
  LastApprovalStatusIndex int DEFAULT 0 NOT NULL,
  LastApprovalCommentIndex int DEFAULT 0 NOT NULL,
  Last_Doc_Approver_Index int DEFAULT 0 NOT NULL,
  Last_Doc_Approval_Rule_Index int DEFAULT 0 NOT NULL,
  Last_Project_Approver_Index int DEFAULT 0 NOT NULL,
  Last_Proj_Aprl_Rule_Index int DEFAULT 0 NOT NULL,
  LastDocApprovalInfoIndex int DEFAULT 0 NOT NULL,
  LastDocVerAppInfoIndex int DEFAULT 0 NOT NULL,
  LastProjThreadIndex int DEFAULT 0 NOT NULL,
  LastProjThreadMesgIndex int DEFAULT 0 NOT NULL,
  LastDocThreadIndex int DEFAULT 0 NOT NULL,
  LastDocThreadMesgIndex int DEFAULT 0 NOT NULL,
  LastDocTaskIndex int DEFAULT 0 NOT NULL,
  LastDocVerAnnotationIndex int DEFAULT 0 NOT NULL,
  LastUserTodoIndex int DEFAULT 0 NOT NULL,
  LastWcTaskTypeIndex int DEFAULT 0 NOT NULL,
  LastWcTaskTypeSpecIndex int DEFAULT 0 NOT NULL,
  LastWcTaskTypeStatusIndex int DEFAULT 0 NOT NULL,
  LastWcStatusIndex int DEFAULT 0 NOT NULL,
  LastEventIndex int DEFAULT 0 NOT NULL,
  LastProjEventHistIndex int DEFAULT 0 NOT NULL,
  LastDocEventIndex int DEFAULT 0 NOT NULL,
  LastProjWcTaskIndex int DEFAULT 0 NOT NULL,
  LastProjWcTaskDocIndex int DEFAULT 0 NOT NULL,
  LastProjWcTaskSpecIndex int DEFAULT 0 NOT NULL,
  LastWcTaskTypeCheckIndex int DEFAULT 0 NOT NULL,
  LastWcTaskCheckIndex int DEFAULT 0 NOT NULL,
  LastProjWcTaskThreadIndex int DEFAULT 0 NOT NULL,
  LastProjWcTaskThreadMesgIndex int DEFAULT 0 NOT NULL,
  LastProjHistoryIndex int DEFAULT 0 NOT NULL,
  LastWcReportIndex int DEFAULT 0 NOT NULL,
  LastMgrCompanyVisIndex int DEFAULT 0 NOT NULL,
  LastMgrGroupVisIndex int DEFAULT 0 NOT NULL,
  LastPushThroughFolderIndex int DEFAULT 0 NOT NULL,
  LastPLDocumentIndex int DEFAULT 0 NOT NULL,
  LastPLDocVersionIndex int DEFAULT 0 NOT NULL,
  LastPLUserApprovalIndex int DEFAULT 0 NOT NULL,
  LastPLUserApprovalSTPIndex int DEFAULT -1 NOT NULL,
  LastPLPageApprovalIndex int DEFAULT 0 NOT NULL,
  LastInnerGroupsInGroupIndex int DEFAULT 0 NOT NULL,
  LastWcTasksRelationsIndex int DEFAULT 0 NOT NULL,
  LastProjectStatusesIndex int DEFAULT 0 NOT NULL,
  LastUserMgmntHistoryIndex int DEFAULT 0 NOT NULL,
  LastCAppRuleIndex int DEFAULT 0 NOT NULL,
  LastCAppStageIndex int DEFAULT 0 NOT NULL,
  LastCStageApproverIndex int DEFAULT 0 NOT NULL,
  LastCAppMasterIndex int DEFAULT 0 NOT NULL,
  LastMenuIndex int DEFAULT 0 NOT NULL,
  LastHPSectionIndex int DEFAULT 0 NOT NULL,
  LastHPSectionRoleGroupIndex int DEFAULT 0 NOT NULL,
  LastDefaultHPSectionSetupIndex int DEFAULT 0 NOT NULL,
  LastCompanyHPSectionSetupIndex int DEFAULT 0 NOT NULL,
  LastCompHPSimpleGUIIndex int DEFAULT 0 NOT NULL,
  LastUserHPSectionSetupIndex int DEFAULT 0 NOT NULL,
  LastHPSectionUserPrefsIndex int DEFAULT 0 NOT NULL,
  LastProjectWFConIndex int DEFAULT 0 NOT NULL,
  LastDocTypeAutoNamingIndex int DEFAULT 0 NOT NULL,
  LastPerspTypeIndex int DEFAULT 0 NOT NULL,
  LastDocStoreIndex int DEFAULT 0 NOT NULL,
  LastDocVerStoreIndex int DEFAULT 0 NOT NULL,
  LastDocSubVerStoreIndex int DEFAULT 0 NOT NULL,
  LastDocSubVerAttrIndex int DEFAULT 0 NOT NULL,
  LastDocSubCharIndex int DEFAULT 0 NOT NULL,
  LastFluteIndex int DEFAULT 0 NOT NULL,
  LastMediumIndex int DEFAULT 0 NOT NULL,
  LastBoardIndex int DEFAULT 0 NOT NULL,
  LastBoardFolderIndex int DEFAULT 0 NOT NULL,
  LastHierBoardIndex int DEFAULT 0 NOT NULL,
  LastBoardLocationVisIndex int DEFAULT 0 NOT NULL,
  LastDocCharIndex int DEFAULT 0 NOT NULL,
  LastProjDocBomIndex int DEFAULT 0 NOT NULL,
  LastProjFolderThumbIndex int DEFAULT 0 NOT NULL,
  LastUserfieldAttributeMapIndex int DEFAULT 0 NOT NULL,
  LastCharacteristicMapIndex int DEFAULT 0 NOT NULL,
  LastPredefinedRSetMapIndex int DEFAULT 0 NOT NULL,
  LastCustomProjStatusIndex int DEFAULT 0 NOT NULL,
  LastProjStatusesListIndex int DEFAULT 0 NOT NULL,
  LastWcReportOutputSetupIndex int DEFAULT 0 NOT NULL,
  LastProjCreationRoleSetupIndex int DEFAULT 0 NOT NULL,
  LastWaitTriggerIndex int DEFAULT 0 NOT NULL,
  LastWcReportGroupPermIndex int DEFAULT 0 NOT NULL,
  LastExternalWebConfigIndex int DEFAULT 0 NOT NULL,
  LastWcListIndex int DEFAULT 0 NOT NULL,
  LastTemplateConfigSetupIndex int DEFAULT 0 NOT NULL,
  LastSsoInstanceConfigIndex int DEFAULT 0 NOT NULL,
  LastSsoUserConfigIndex int DEFAULT 0 NOT NULL,
  LastRoleToRoleAssignRightIndex int DEFAULT 0 NOT NULL,
  LastSessionTrackerIndex int DEFAULT 0 NOT NULL,
  LastFailedLoginRecordIndex int DEFAULT 0 NOT NULL,
  LastDocRefAttrIndex int DEFAULT 0 NOT NULL,
  LastDocRefAttrPropIndex int DEFAULT 0 NOT NULL,
  LastSSVisibilityIndex int DEFAULT 0 NOT NULL,
  LastCartIndex int DEFAULT 0 NOT NULL,
  LastCartItemIndex int DEFAULT 0 NOT NULL,
  LastProjectRelationsIndex int DEFAULT 0 NOT NULL,
  LastDAMConnectionIndex int DEFAULT 0 NOT NULL,
  LastRuleEngineRulesIndex int DEFAULT 0 NOT NULL,
  LastRERulesCollectionIndex int DEFAULT 0 NOT NULL,
  LastRECollectionID int DEFAULT 0 NOT NULL,
  LastDocumentDAMLink int DEFAULT 0 NOT NULL,
  LastJavaScriptIndex int DEFAULT 0 NOT NULL,
  LastDiscussionThreadIndex int DEFAULT 0 NOT NULL,
  LastDiscussionMessageIndex int DEFAULT 0 NOT NULL,
  LastRETriggersID int DEFAULT 0 NOT NULL,
  LastDelegationIndex int DEFAULT 0 NOT NULL,
  LastDiscussionParticipantIndex int DEFAULT 0 NOT NULL,
  LastDelegationRestrictionIndex int DEFAULT 0 NOT NULL,
  LastDiscussionSettingsIndex int DEFAULT 0 NOT NULL,
  LastDiscussionMentionIndex int DEFAULT 0 NOT NULL,
  LastPasswordHistoryIndex int DEFAULT 0 NOT NULL,
  LastDashboardIndex int DEFAULT 0 NOT NULL,
  LastDashboardUSIndex int DEFAULT 0 NOT NULL,
  LastGroupMgmntHistoryIndex int DEFAULT 0 NOT NULL,
  LastDocVersionContentHashIndex int DEFAULT 0 NOT NULL,
  LastWorkspaceIndex int DEFAULT 0 NOT NULL,
  LastSystemHistoryIndex int DEFAULT 0 NOT NULL,
  LastForwardedActionIndex int DEFAULT 0 NOT NULL,
  LastCascadingListIndex int DEFAULT 0 NOT NULL,
  LastCascadingColumnIndex int DEFAULT 0 NOT NULL,
  LastQAToolIndex int DEFAULT 0 NOT NULL,
  CHILISetupIndex int DEFAULT 0 NOT NULL,
  LastFileAccessorIndex int DEFAULT 10 NOT NULL,
  LastFilePointerIndex int DEFAULT 0 NOT NULL,
  LastAccessorSetupIndex int DEFAULT 0 NOT NULL,
  LastSCAnnotationIndex int DEFAULT 0 NOT NULL,
  LastSCAnnotationVersionIndex int DEFAULT 0 NOT NULL,
  LastAccessorMigrationIndex int DEFAULT 0 NOT NULL,
  LastThemeIndex int DEFAULT 0 NOT NULL,
  LastAvatarIndex int DEFAULT 1 NOT NULL,
  LastIconIndex int DEFAULT 0 NOT NULL,
  LastNamedConfigurationIndex int DEFAULT 0 NOT NULL,
  LastExternalAPIIndex int DEFAULT 0 NOT NULL,
  LastExternalAPI_ConfigurationIndex int DEFAULT 0 NOT NULL,
  LastViewFileLocationIndex int DEFAULT 0 NOT NULL,
  LastContentPermissionIndex int DEFAULT 0 NOT NULL,
  LastUsageTrackingDataIndex int DEFAULT 0 NOT NULL,
  LastShareSecureLinkIndex int DEFAULT 0 NOT NULL,
  LastPerspectiveStatusIndex int DEFAULT 0 NOT NULL,
  LastDownloadPresetsIndex int DEFAULT 0 NOT NULL,
  LastShareSecureLinkDocumentsIndex int DEFAULT 0 NOT NULL,
  LastNotificationCenterEventIndex int DEFAULT 0 NOT NULL,
  LastDictionarySuggestionsIndex int DEFAULT 0 NOT NULL,
  LastCategoryDashboardsIndex int DEFAULT 0 NOT NULL,
  LastContentMappingIndex int DEFAULT 0 NOT NULL,
  LastDocVersionDownloadTrackerIndex int DEFAULT 0 NOT NULL,
  LastDashboardScriptIndex int DEFAULT 0 NOT NULL,
  LastS2ApplicationsIndex int DEFAULT 0 NOT NULL,
  LastRegistrationOptionIndex int DEFAULT 0 NOT NULL,
  LastDocTaskRegenReqIndex int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE sso_instance_config (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  typeclass nvarchar(256) NOT NULL,
  name nvarchar(256) NOT NULL,
  priority int DEFAULT 0 NOT NULL,
  enabled smallint DEFAULT 0 NOT NULL,
  listed smallint DEFAULT 0 NOT NULL,
  bypass smallint DEFAULT 0 NOT NULL,
  config varbinary(max),
  ALLOW smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE S2Applications (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Application_Id nvarchar(128) NOT NULL,
  URL nvarchar(512) NOT NULL,
  Extensions nvarchar(256),
  Translation_Key nvarchar(128),
  Icon nvarchar(128),
  PRIMARY KEY (Id)
);
CREATE TABLE Tasks (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Name nvarchar(256) NOT NULL,
  Label_Tag nvarchar(256) NOT NULL,
  Launch_JSP nvarchar(256),
  Details_JSP nvarchar(256),
  Task_EXE nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE Task_Status (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Status_Name nvarchar(256) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Themes (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Configuration varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Ticket_Parameters (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Id varchar(16) NOT NULL,
  Param_Name nvarchar(256) NOT NULL,
  Param_Label_Tag nvarchar(256) NOT NULL,
  Param_Type smallint DEFAULT 1 NOT NULL CHECK (Param_Type IN (1, 2, 3, 4)),
  PRIMARY KEY (Id)
);
CREATE TABLE Usage_Tracking_Data (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Event_Data nvarchar(800) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Users (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  UserName nvarchar(500) NOT NULL,
  Pwrd nvarchar(256),
  Location_Id varchar(16),
  LastName nvarchar(50) NOT NULL,
  FirstName nvarchar(50),
  Email nvarchar(128),
  User_key nvarchar(128) NOT NULL,
  guaranteed_access smallint DEFAULT 0 NOT NULL,
  Pwrd_Last_Modified datetime NOT NULL,
  Pwrd_Forced_Expired smallint DEFAULT 0 NOT NULL,
  PhoneNumber nvarchar(50),
  MobileNumber nvarchar(50),
  UserFunction nvarchar(255),
  task_type_creator smallint DEFAULT 0 NOT NULL,
  LDAP_user smallint DEFAULT 0 NOT NULL,
  User_Creator smallint DEFAULT 0 NOT NULL,
  Owner_ID varchar(16),
  Hash_Version int DEFAULT 0 NOT NULL,
  N_Consecutive_Failed_Logins int DEFAULT -1 NOT NULL,
  Cons_Fail_Logins_Blocked_Date datetime,
  MaxSessions int DEFAULT -1 NOT NULL,
  Active_Until datetime,
  AutoDeacAfterActivation int DEFAULT 0,
  Registered_User smallint DEFAULT 0 NOT NULL,
  Avatar_Filename nvarchar(256),
  Avatar_ID varchar(16),
  Support_User smallint DEFAULT 0 NOT NULL,
  Timezone_Id nvarchar(40),
  Creation_Date datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (Id)
);
CREATE TABLE Users_in_Group (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Id varchar(16) NOT NULL,
  Group_Id varchar(16) NOT NULL,
  Group_Manager int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE User_Homepage_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_ID varchar(16),
  Homepage_Section_ID varchar(16),
  Section_Order smallint,
  Layout_Column smallint,
  PRIMARY KEY (Id)
);
CREATE TABLE User_Profile (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Profile_Name nvarchar(60) NOT NULL,
  User_Id varchar(16) NOT NULL,
  Value nvarchar(250) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE User_Roles (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Id varchar(16) NOT NULL,
  Role_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Viewer_Workspaces (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256),
  Config varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE VS_COLLABORATION (
  id int NOT NULL,
  createdDate datetime,
  imageId nvarchar(255),
  modifiedDate datetime,
  usersId int,
  PRIMARY KEY (id)
);
CREATE TABLE VS_IMAGEVIEW (
  id int NOT NULL,
  imageId nvarchar(255),
  usersId int,
  value nvarchar(max),
  PRIMARY KEY (id)
);
CREATE TABLE VS_KEYS (
  id int NOT NULL,
  keyValue int,
  PRIMARY KEY (id)
);
CREATE TABLE VS_SETTINGSCHAR (
  id int NOT NULL,
  settingsId int,
  usersId int,
  value nvarchar(max),
  PRIMARY KEY (id)
);
CREATE TABLE VS_SETTINGSINT (
  id int NOT NULL,
  settingsId int,
  usersId int,
  value int,
  PRIMARY KEY (id)
);
CREATE TABLE VS_USERS (
  id int NOT NULL,
  address nvarchar(255),
  description nvarchar(255),
  host nvarchar(255),
  name nvarchar(255),
  PRIMARY KEY (id)
);
CREATE TABLE WC_Events (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Event_name nvarchar(400) NOT NULL,
  Event_Language_Str nvarchar(256) NOT NULL,
  Display_Lang_Str nvarchar(256) NOT NULL,
  Event_Type smallint DEFAULT 0 NOT NULL,
  Fire_History_Event smallint DEFAULT 0 NOT NULL,
  Fire_Mail_Event smallint DEFAULT 0 NOT NULL,
  NotifyAt int DEFAULT -1 NOT NULL,
  Display_Order int DEFAULT 0 NOT NULL,
  SyncToWF smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WC_Reports (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Report_Name nvarchar(400) NOT NULL,
  Report_description nvarchar(800),
  Jsp_Page_Name nvarchar(800) NOT NULL,
  Creator_id varchar(16) NOT NULL,
  Format smallint DEFAULT 0 NOT NULL,
  Definition varbinary(max),
  Type smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WC_Reports_Group_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Report_ID varchar(16) NOT NULL,
  Group_ID varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WC_Statuses (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Status_Name nvarchar(255) NOT NULL,
  Icon_URL nvarchar(256),
  Display_Order smallint DEFAULT 0 NOT NULL,
  Translation_Tag nvarchar(100),
  Status_Type smallint DEFAULT 1 NOT NULL,
  Icon_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE wf_waittriggers (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Workflow_ID nvarchar(36) NOT NULL,
  Trigger_ID nvarchar(36) NOT NULL,
  Wait_Until datetime NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE wf_wfexttokendata (
  TokenID nvarchar(20) NOT NULL,
  WFID nvarchar(36) NOT NULL,
  Typ nvarchar(1),
  TkData nvarchar(max)
);
CREATE TABLE wf_wfinstances (
  ID nvarchar(36) NOT NULL,
  SubmitType nvarchar(8) NOT NULL,
  Paused nvarchar(1),
  CreationDate datetime,
  XMLDoc varbinary(max)
);
CREATE TABLE wf_wftokens (
  ID nvarchar(20) NOT NULL,
  WFID nvarchar(36) NOT NULL,
  PlaceID nvarchar(128) NOT NULL,
  State nvarchar(1) NOT NULL,
  Tag nvarchar(100),
  Mark nvarchar(64),
  Flags int,
  ParentID nvarchar(20),
  CloneID nvarchar(20),
  TkDataProd nvarchar(12),
  TkData nvarchar(max)
);
CREATE TABLE wf_wftriggers (
  ExtTriggerID nvarchar(36) NOT NULL,
  TokenID nvarchar(20) NOT NULL,
  WFID nvarchar(36) NOT NULL,
  Armed nvarchar(1) NOT NULL
);
CREATE TABLE Attrib_units (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Attrib_Unit_Name nvarchar(50) NOT NULL,
  Imp_Id varchar(16),
  Met_Id varchar(16),
  Type smallint DEFAULT 0 CHECK (Type IN (0, 1, 2, 3, 4, 5, 6)),
  PRIMARY KEY (Id)
);
CREATE TABLE Avatar (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_ID varchar(16) NOT NULL,
  FP_ID varchar(16) NOT NULL,
  File_Name nvarchar(256) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Board (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  boardCode nvarchar(255) NOT NULL,
  description nvarchar(255) NOT NULL,
  boardCaliper float,
  boardFlute varchar(16),
  validated smallint DEFAULT 0 NOT NULL,
  testCode nvarchar(6),
  testValue float,
  insideLoss float,
  outsideGain float,
  roundingValue float,
  liner1 nvarchar(7),
  medium1 nvarchar(7),
  liner2 nvarchar(7),
  medium2 nvarchar(7),
  liner3 nvarchar(7),
  basisWeight float,
  basisCost float,
  L1 varchar(16),
  M1 varchar(16),
  L2 varchar(16),
  M2 varchar(16),
  L3A varchar(16),
  L3B varchar(16),
  M3 varchar(16),
  L4 varchar(16),
  M4 varchar(16),
  L5 varchar(16),
  transparency float,
  outsideDiffuseColor int,
  outsideAmbientColor int,
  outsideSpecularColor int,
  insideDiffuseColor int,
  insideAmbientColor int,
  insideSpecularColor int,
  outsideTextureimage nvarchar(255),
  outsideTextureHeight float,
  outsideTextureWidth int DEFAULT 0,
  insideTextureimage nvarchar(255),
  insideTextureHeight float,
  insideTextureWidth int DEFAULT 0,
  fluteTextureimage nvarchar(255),
  fluteTexturewidth int DEFAULT 0,
  fluteTextureOption int DEFAULT 0,
  adhesiveWeight float,
  adhesiveCost float,
  PRIMARY KEY (Id)
);
CREATE TABLE board_location_def_vis (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Board_ID varchar(16) NOT NULL,
  Location_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Cart (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_ID varchar(16) NOT NULL,
  Name nvarchar(700),
  PRIMARY KEY (Id)
);
CREATE TABLE Company_Homepage_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Company_ID varchar(16),
  Homepage_Section_ID varchar(16),
  Section_Order smallint,
  Layout_Column smallint,
  PRIMARY KEY (Id)
);
CREATE TABLE Dashboards (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Configuration varbinary(max) NOT NULL,
  User_ID varchar(16),
  Company_ID varchar(16),
  Name nvarchar(200),
  Context nvarchar(200),
  Tasktype_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Default_Homepage_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Homepage_Section_ID varchar(16),
  Default_Order smallint,
  Layout_Column smallint,
  PRIMARY KEY (Id)
);
CREATE TABLE Delegations (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Id varchar(16) NOT NULL,
  Delegate_Id varchar(16) NOT NULL,
  Start_Date int NOT NULL,
  End_Date int,
  Description nvarchar(256),
  Notify_Delegate smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Delegation_Restrictions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Delegator_Id varchar(16) NOT NULL,
  Delegate_Id varchar(16) NOT NULL,
  Delegate_Type smallint NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Documents (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocName nvarchar(256) NOT NULL,
  Description nvarchar(256),
  Checked_Owner_Id varchar(16),
  Checked_TS datetime,
  Thumbnail_Url nvarchar(256),
  Last_Version_Index smallint DEFAULT 1,
  isUrl smallint DEFAULT 0 NOT NULL,
  URLName nvarchar(256),
  last_Revision smallint DEFAULT 0,
  Thumbnail_FP_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Document_Storage (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Perspective_type_id varchar(16) NOT NULL,
  File_Blob varbinary(max),
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Version (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Encoded_Name nvarchar(256) NOT NULL,
  Comments nvarchar(256),
  Category_Id varchar(16),
  Author_Id varchar(16) NOT NULL,
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Romd nvarchar(256),
  Version_counter smallint NOT NULL,
  upload_doc_type_id varchar(16) NOT NULL,
  orig_file_name nvarchar(256),
  sourceid nvarchar(64),
  PDF_proofing smallint DEFAULT 0 NOT NULL,
  File_Size float DEFAULT 0.0,
  App_Status_ID varchar(16),
  App_Cycle smallint DEFAULT -1,
  Revision smallint DEFAULT 0,
  View3D smallint DEFAULT 0 NOT NULL,
  Delegate_Id varchar(16),
  Doc_Data_FP_ID varchar(16),
  ROMD_Data_FP_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Version_Cloud_Content_Stream (
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Version_ID varchar(16) NOT NULL,
  File_Pointer_ID varchar(16) NOT NULL,
  Node_Name nvarchar(256),
  Content_ID nvarchar(256) NOT NULL,
  Content_Version int DEFAULT 0 NOT NULL
);
CREATE TABLE Doc_Version_Download_Tracker (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Version_Id varchar(16) NOT NULL,
  Document_Id varchar(16) NOT NULL,
  Download_Count int DEFAULT 0 NOT NULL,
  First_Download_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE DocVersionContentHash (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Hash int NOT NULL,
  Content_Type nvarchar(30) NOT NULL,
  Doc_Version_Id varchar(16) NOT NULL,
  Created datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE doc_characteristics (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Char_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE doc_subversion_char (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Version_Id varchar(16) NOT NULL,
  Owner_id varchar(16) NOT NULL,
  Char_id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Subversion_Storage (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_version_id varchar(16) NOT NULL,
  Perspective_type_id varchar(16) NOT NULL,
  Owner_id varchar(16) NOT NULL,
  Name nvarchar(256),
  Description nvarchar(256),
  Category_id varchar(16),
  File_Blob varbinary(max),
  File_Size float DEFAULT 0.0,
  PRIMARY KEY (Id)
);
CREATE TABLE doc_tasks (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Version_Id varchar(16) NOT NULL,
  Statis_id varchar(16) NOT NULL,
  Message nvarchar(800),
  View_type smallint DEFAULT 0 NOT NULL,
  Started_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Finished_Date datetime,
  Log_File nvarchar(256),
  annotation smallint DEFAULT 0,
  cloud_data nvarchar(800),
  retry smallint DEFAULT 0 NOT NULL,
  indesign_data nvarchar(800),
  Regen_Request_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE doc_threads (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Title nvarchar(256) NOT NULL,
  Author_Id varchar(16) NOT NULL,
  Total_Messages int DEFAULT 0 NOT NULL,
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Last_Updated_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Thread_Messages (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Thread_Id varchar(16) NOT NULL,
  Reply_Id varchar(16),
  Message nvarchar(800) NOT NULL,
  Quoted_Message nvarchar(800),
  Author_Id varchar(16) NOT NULL,
  Posted_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Version_Storage (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_version_id varchar(16) NOT NULL,
  Perspective_type_id varchar(16) NOT NULL,
  File_Blob varbinary(max),
  File_Size float DEFAULT 0.0,
  PRIMARY KEY (Id)
);
CREATE TABLE Download_Group_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Format_Id varchar(16) NOT NULL,
  Group_Id varchar(16) NOT NULL,
  Granted smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Download_User_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Format_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  Granted smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE File_Pointer (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Location_ref nvarchar(256) NOT NULL,
  Accessor_ID varchar(16) NOT NULL,
  Name nvarchar(256) NOT NULL,
  Asset_Type smallint DEFAULT 0,
  File_Hash nvarchar(64) DEFAULT '0',
  File_Size float DEFAULT -1.0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Group_Management_History (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Group_id varchar(16) NOT NULL,
  Event_id varchar(16) NOT NULL,
  Operator_id varchar(16) NOT NULL,
  Delegator_id varchar(16),
  Event_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Old_Value nvarchar(256),
  New_Value nvarchar(256),
  User_id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Group_Roles (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Group_Id varchar(16) NOT NULL,
  Role_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Hierarchical_Boards (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  boardid varchar(16),
  folderid varchar(16),
  board_folder_key nvarchar(255) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Homepage_section_preferences (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  HP_Section_ID varchar(16) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Preferences nvarchar(1000),
  Expand smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE managers_company_visibility (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_ID varchar(16) NOT NULL,
  Location_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE managers_group_visibility (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_ID varchar(16) NOT NULL,
  Group_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Notification_Center_Event (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Event_ID varchar(16) NOT NULL,
  Recipient_User_ID varchar(16) NOT NULL,
  Message nvarchar(max) NOT NULL,
  Created_Date datetime NOT NULL,
  Last_Read datetime,
  Last_Displayed datetime,
  PRIMARY KEY (Id)
);
CREATE TABLE PageList_Document_Properties (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(256),
  Doc_Id varchar(16) NOT NULL,
  NrPages int DEFAULT 0 NOT NULL,
  Binding smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE PageList_DocVersion_Properties (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocVersion_Id varchar(16) NOT NULL,
  IndexInPageList int DEFAULT 0 NOT NULL,
  VersionNrPages int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE PageList_Page_Properties (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocVersion_Id varchar(16) NOT NULL,
  Approval_Status varchar(16) NOT NULL,
  PageName nvarchar(256) NOT NULL,
  VersionPageIndex int DEFAULT 0 NOT NULL,
  SourceID nvarchar(128),
  SheetName nvarchar(128),
  SheetSide nvarchar(128),
  Blank smallint DEFAULT 0,
  annotation int DEFAULT -1 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE PageList_User_Approval (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocVersion_Id varchar(16) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Group_ID varchar(16),
  Approver_ID varchar(16) NOT NULL,
  VersionPageIndex int DEFAULT 0 NOT NULL,
  Approval_Status varchar(16) NOT NULL,
  Approval_Comment nvarchar(512),
  APP_Object_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Password_History (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Id varchar(16) NOT NULL,
  Hash_Version int DEFAULT 0 NOT NULL,
  Hash_Salt nvarchar(128) NOT NULL,
  Hash_Value nvarchar(256) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Perspectives (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PerspectiveName nvarchar(500) NOT NULL,
  FileName nvarchar(256) NOT NULL,
  Version_id varchar(16) NOT NULL,
  FP_ID varchar(16),
  First_Downloaded datetime,
  PRIMARY KEY (Id)
);
CREATE TABLE Perspective_Status (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Perspective_Name nvarchar(100) NOT NULL,
  Doc_Version_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  Status_Id varchar(16) NOT NULL,
  Message nvarchar(800),
  Started_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Finished_Date datetime,
  Cloud_Data nvarchar(800),
  PRIMARY KEY (Id)
);
CREATE TABLE PREDEFINED_USERFIELDS (
  Id varchar(16) NOT NULL,
  PredefinedName nvarchar(40) NOT NULL,
  AllowManual smallint DEFAULT 0 NOT NULL,
  Unit_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE PREDEFINED_USERFIELD_Values (
  Id varchar(16) NOT NULL,
  Predefined_id varchar(16) NOT NULL,
  Value nvarchar(256),
  PRIMARY KEY (Id, Predefined_id)
);
CREATE TABLE Project_History (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_id varchar(16),
  Event_id varchar(16) NOT NULL,
  Operator_id varchar(16) NOT NULL,
  Event_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Old_Value nvarchar(256),
  New_Value nvarchar(256),
  Extra_Info nvarchar(256),
  Delegator_Id varchar(16),
  DocVersion_ID varchar(16),
  Task_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Reference_Doc_Version (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Primary_Doc_Id varchar(16) NOT NULL,
  Primary_Doc_Version_id varchar(16) NOT NULL,
  Reference_Doc_Version_id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Restricted_Sets (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  RSetName nvarchar(40) NOT NULL,
  AllowManual smallint DEFAULT 0 NOT NULL,
  Unit_Type_id varchar(16) NOT NULL,
  RightToLeft smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Restricted_Set_Values (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  RSet_Id varchar(16) NOT NULL,
  Value nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE Saved_Searches (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Id varchar(16) NOT NULL,
  Name nvarchar(120) NOT NULL,
  Type nvarchar(32) NOT NULL,
  XMLCriteria nvarchar(max),
  scope_type int DEFAULT 1 NOT NULL,
  Smart_Name_Context smallint DEFAULT 0 NOT NULL,
  Title nvarchar(240),
  Conditional_Formatting smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Saved_Search_Visibility (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Saved_Search_ID varchar(16) NOT NULL,
  Group_ID varchar(16),
  Company_ID varchar(16),
  Location_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE SC_Annotation (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Created_In_DocVer_ID varchar(16) NOT NULL,
  Author_ID varchar(16) NOT NULL,
  Status smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE SC_Annotation_Version (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Annotation_ID varchar(16) NOT NULL,
  DocVersion_ID varchar(16) NOT NULL,
  JSON_data varbinary(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Session_Trackers (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Login_Time datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Logout_Time datetime,
  User_Id varchar(16),
  SSOI_Id varchar(16),
  Login_Method nvarchar(50) NOT NULL,
  Logout_Method nvarchar(50),
  IP_Adress nvarchar(50) NOT NULL,
  Editor_Lic_Used int NOT NULL,
  Pow_Lic_Used int NOT NULL,
  Conc_Lic_Used int NOT NULL,
  SDK_sessions int DEFAULT 0 NOT NULL,
  AdminPM_Users int DEFAULT 0 NOT NULL,
  Regular_Users int DEFAULT 0 NOT NULL,
  From_Id varchar(16),
  ProjectCreator_Users int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Share_Secure_Link_Documents (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Share_Id varchar(16) NOT NULL,
  Doc_Version_Id varchar(16) NOT NULL,
  Download_Url nvarchar(max) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE sso_user_config (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  sso_id varchar(16) NOT NULL,
  user_id varchar(16) NOT NULL,
  reverse_lookup nvarchar(1024),
  config varbinary(max),
  ALLOW smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Submitted_Approval_Status (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocVersion_Id varchar(16) NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Approval_Status varchar(16) NOT NULL,
  Approval_Comment nvarchar(512),
  CopiedFrom nvarchar(50),
  Stage_ID varchar(16),
  Stage_Name nvarchar(50) DEFAULT '',
  Stage_Counter smallint DEFAULT 1,
  Submitted_Date datetime DEFAULT CURRENT_TIMESTAMP,
  ReasonsForRejection nvarchar(max),
  PRIMARY KEY (Id)
);
CREATE TABLE System_History (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Event_ID varchar(16) NOT NULL,
  Object_ID varchar(16),
  Operator_ID varchar(16) NOT NULL,
  Delegator_ID varchar(16),
  Details nvarchar(max),
  Version_Comment nvarchar(max),
  PRIMARY KEY (Id)
);
CREATE TABLE Userfields (
  Id int NOT NULL,
  UserfieldName nvarchar(50) NOT NULL,
  Description nvarchar(256),
  Unit_Id varchar(16) NOT NULL,
  Predefined_id varchar(16),
  FieldDefExp nvarchar(256),
  Standard smallint DEFAULT 1,
  Doc_Type_Id varchar(16) NOT NULL,
  PRIMARY KEY (Doc_Type_Id, Id)
);
CREATE TABLE User_Mail_Event_Ignore (
  UserID varchar(16) NOT NULL,
  Event nvarchar(16) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP DEFAULT ON NULL NOT NULL,
  PRIMARY KEY (UserID, Event)
);
CREATE TABLE User_Management_History (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Event_user_id varchar(16) NOT NULL,
  Event_id varchar(16) NOT NULL,
  Operator_id varchar(16) NOT NULL,
  Event_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Old_Value nvarchar(256),
  New_Value nvarchar(256),
  Delegator_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE View_Location (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Version_ID varchar(16) NOT NULL,
  Accessor_ID varchar(16) NOT NULL,
  Location_Ref nvarchar(256) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WCTask_Type_Status (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Type_ID varchar(16) NOT NULL,
  Status_ID varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WC_Lists (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(50) NOT NULL,
  Description nvarchar(256),
  Input_Type smallint DEFAULT 0 NOT NULL,
  Source_Document_ID varchar(16),
  Log_File_Document_ID varchar(16),
  Data_Location nvarchar(50),
  Flush_Data smallint DEFAULT 0 NOT NULL,
  PW_Req_On_Delete smallint DEFAULT 0 NOT NULL,
  WCR_Database_Table nvarchar(50) NOT NULL,
  Column_Info_XML varbinary(max) NOT NULL,
  Creator_ID varchar(16) NOT NULL,
  Last_Doc_Version varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Attributes (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  AttributeName nvarchar(128) NOT NULL,
  Description nvarchar(250),
  Unit_Type_id varchar(16) NOT NULL,
  RSet_Id varchar(16),
  Attr_Type smallint DEFAULT 0 NOT NULL,
  defExp nvarchar(255),
  Doc_Reference_Mode smallint CHECK (Doc_Reference_Mode IN (0, 1, 2)),
  Reference_Category_Id varchar(16),
  languageTag nvarchar(250),
  RightToLeft smallint DEFAULT 0 NOT NULL,
  Add_To_BOM smallint DEFAULT 0 NOT NULL,
  Add_To_BOM_Editable smallint DEFAULT 0 NOT NULL,
  Show_Count smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE CategoryDashboards (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Category_ID varchar(16) NOT NULL,
  Dashboard_ID varchar(16) NOT NULL,
  Type nvarchar(40),
  PRIMARY KEY (Id)
);
CREATE TABLE Dashboard_User_Settings (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Settings varbinary(max) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Dashboard_ID varchar(16),
  Saved_Search_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Document_DAM_Link (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Ver_Id varchar(16) NOT NULL,
  Dam_Id varchar(16) NOT NULL,
  External_Document_Id nvarchar(256) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Attributes (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Version_Id varchar(16) NOT NULL,
  Attr_Id varchar(16) NOT NULL,
  Attr_Value nvarchar(max),
  Attr_Value_XML varbinary(max),
  Uses_XML_Value smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_subversion_Attributes (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Version_Id varchar(16) NOT NULL,
  Owner_id varchar(16) NOT NULL,
  Attr_Id varchar(16) NOT NULL,
  Attr_Value nvarchar(max),
  Attr_Value_XML varbinary(max),
  Uses_XML_Value smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE List_Cascading (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(255) NOT NULL,
  Description nvarchar(255),
  List_ID varchar(16) NOT NULL,
  Correct_Entries smallint DEFAULT 0 NOT NULL,
  Other_Values smallint DEFAULT 0 NOT NULL,
  Autoselect_Matching smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE List_Cascading_Columns (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Cascading_ID varchar(16) NOT NULL,
  DB_Column nvarchar(128) NOT NULL,
  Attribute_ID varchar(16) NOT NULL,
  Multiple_Values smallint DEFAULT 0 NOT NULL,
  Display_Order smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE PREDEFINED_RSET_MAP (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Predefined_Id varchar(16) NOT NULL,
  Location_Id varchar(16),
  RSet_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Projects (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  ProjectName nvarchar(700) NOT NULL,
  Manager_Id varchar(16) NOT NULL,
  Description nvarchar(700),
  Thumbnail_Url nvarchar(256),
  IsTemplate smallint DEFAULT 0 NOT NULL,
  Customer_Id varchar(16),
  Location_Id varchar(16),
  Salesperson_Id varchar(16),
  Modified_date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Category_Id varchar(16),
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Status smallint DEFAULT 1 NOT NULL,
  Due_Date datetime,
  Group_PM smallint DEFAULT 0 NOT NULL,
  Status_id varchar(16),
  Project_Creation_Form nvarchar(16) DEFAULT '1111111111' NOT NULL,
  AutoName_Prefix nvarchar(150),
  AutoName_Suffix nvarchar(150),
  AutoName_Counter_Length smallint DEFAULT 0,
  AutoName_Option smallint DEFAULT 2,
  Src_Project_ID varchar(16),
  DOC_LIB_TEMPLATE_ID varchar(16),
  Doc_Lib_Template_Type smallint DEFAULT 0,
  TemplateConfigID varchar(16),
  RuleSet_Collection_ID varchar(16),
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  Src_Template_Id varchar(16),
  DocRendering_Setup_XML varbinary(max),
  Creator_Id varchar(16),
  Creator_Delegate_Id varchar(16),
  Thumbnail_FP_ID varchar(16),
  Project_Priority smallint,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Wc_Event (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_id varchar(16) NOT NULL,
  Event_id varchar(16) NOT NULL,
  Fire_History_Event smallint DEFAULT 0 NOT NULL,
  Fire_Mail_Event smallint DEFAULT 0 NOT NULL,
  NotifyAt int DEFAULT -1 NOT NULL,
  Folder_id varchar(16),
  SyncToWF smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE RuleEngine_Triggers (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Rule_Id varchar(16) NOT NULL,
  Timestamp datetime,
  PRIMARY KEY (Id)
);
CREATE TABLE Template_Config_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Template_Id varchar(16) NOT NULL,
  DocCreation_Setup_XML varbinary(max),
  landing_page_JSON varbinary(max),
  lock_project_status smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Userfield_Attribute_Map (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Userfield_Id varchar(16) NOT NULL,
  Doc_Type_Id varchar(16) NOT NULL,
  Location_Id varchar(16),
  Attribute_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WCTask_type (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Type_Name nvarchar(250) NOT NULL,
  Description nvarchar(800),
  Creator_ID varchar(16),
  Approximate_Length smallint DEFAULT 0,
  Approximate_Time smallint DEFAULT 0,
  Finish_if_Compeleted smallint DEFAULT 0,
  Properties int DEFAULT 0 NOT NULL,
  def_doc_attr_cat_id varchar(16),
  documents_prefs int DEFAULT 0 NOT NULL,
  discussions_prefs int DEFAULT 0 NOT NULL,
  Workflow_XML varbinary(max),
  Icon_URL nvarchar(256),
  Layout_XML varbinary(max),
  def_doc_folder_name nvarchar(50),
  DocCreation_Setup_XML varbinary(max),
  Layout_XML_Dirty smallint DEFAULT 0 NOT NULL,
  Restrict_Assignees smallint DEFAULT 0 NOT NULL,
  DocRendering_Setup_XML varbinary(max),
  Empty_Spec_Clean_ProjAttr smallint DEFAULT 0 NOT NULL,
  Main_Assignee_ID varchar(16),
  Automatically_Deleted smallint DEFAULT 0 NOT NULL,
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  DueDate_Editable smallint DEFAULT 1 NOT NULL,
  Passwd_Req_On_Completion smallint DEFAULT 0 NOT NULL,
  Discussion_Context int DEFAULT 0 NOT NULL,
  Show_Document_Discussions smallint DEFAULT 0 NOT NULL,
  Workflow_Signature nvarchar(1024),
  Dashboard_ID varchar(16),
  Deep_Validation smallint DEFAULT 0 NOT NULL,
  Icon_ID varchar(16),
  Creation_Dashboard_ID varchar(16),
  Execution_Dashboard_ID varchar(16),
  Notify_Creator smallint DEFAULT 0 NOT NULL,
  Execution_Dashboard_Opens_Viewer smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WCTask_Type_Checklist (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Type_ID varchar(16) NOT NULL,
  Item_Name nvarchar(255) NOT NULL,
  Display_Order smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE WCTask_Type_Specification_Map (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Type_ID varchar(16) NOT NULL,
  Attr_ID varchar(16) NOT NULL,
  Is_Required smallint DEFAULT 0,
  Display_Order int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE annotation_comment (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Version_ID varchar(16) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Annotation_File nvarchar(256),
  Annotation_Text nvarchar(1024),
  Version_Page_Index int DEFAULT -1 NOT NULL,
  Delegate_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Approval_Master (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocVersion_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Group_ID varchar(16),
  Project_ID varchar(16),
  PMIsMaster smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE approval_rules (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Document_ID varchar(16) NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Notify_AppCycleStarted smallint DEFAULT 0,
  Notify_AppCycleFinished smallint DEFAULT 0,
  Notify_UserRejection smallint DEFAULT 0,
  Notify_UserStateChange smallint DEFAULT 0,
  Notify_UserApproval smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE approval_status (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Document_ID varchar(16) NOT NULL,
  Document_Version_ID varchar(16) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Approval_Status varchar(16) NOT NULL,
  Annotation_File nvarchar(256),
  On_Behalf_Of varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE approver_list (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Document_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Project_ID varchar(16) NOT NULL,
  Group_ID varchar(16),
  Group_User_Flag smallint DEFAULT 0 CHECK (Group_User_Flag IN (0, 1, 2)),
  PRIMARY KEY (Id)
);
CREATE TABLE Attribute_Category_Map (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Category_Id varchar(16) NOT NULL,
  Attr_Id varchar(16) NOT NULL,
  display_order smallint DEFAULT 0 NOT NULL,
  isRequired int,
  Ref_Prop_Restricted_Attr_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Cart_Item (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Cart_ID varchar(16) NOT NULL,
  Project_ID varchar(16),
  Doc_Version_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Doctype_AutoNaming (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16),
  DocType_ID varchar(16) NOT NULL,
  Prefix nvarchar(150),
  Suffix nvarchar(150),
  Counter_Length int DEFAULT 0,
  Autoname_Option int DEFAULT 2,
  Scope smallint DEFAULT 0 NOT NULL,
  Category_Id varchar(16),
  Category_Option int DEFAULT 2,
  StartTask_New_Option int DEFAULT 2 NOT NULL,
  StartTask_New_TaskTypeID varchar(16),
  StartTask_Version_Option int DEFAULT 2 NOT NULL,
  StartTask_Version_TaskTypeID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE doc_approval_info (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Doc_ID varchar(16) NOT NULL,
  Required smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE doc_approval_required (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Doc_ID varchar(16) NOT NULL,
  Required smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Doc_Wc_Event (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_id varchar(16) NOT NULL,
  Project_id varchar(16) NOT NULL,
  Event_id varchar(16) NOT NULL,
  Fire_History_Event smallint DEFAULT 0 NOT NULL,
  Fire_Mail_Event smallint DEFAULT 0 NOT NULL,
  NotifyAt int DEFAULT -1 NOT NULL,
  docversion_id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Favorite_Projects (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  Added_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Folder_Group_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Group_Member_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Folder_Id varchar(16) NOT NULL,
  Group_Id varchar(16) NOT NULL,
  V smallint DEFAULT 0 NOT NULL,
  A smallint DEFAULT 0 NOT NULL,
  U smallint DEFAULT 0 NOT NULL,
  D smallint DEFAULT 0 NOT NULL,
  CH smallint DEFAULT 0 NOT NULL,
  DL smallint DEFAULT 0 NOT NULL,
  CA smallint DEFAULT 0 NOT NULL,
  SA smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Folder_User_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Member_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Folder_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  V smallint DEFAULT 0 NOT NULL,
  A smallint DEFAULT 0 NOT NULL,
  U smallint DEFAULT 0 NOT NULL,
  D smallint DEFAULT 0 NOT NULL,
  CH smallint DEFAULT 0 NOT NULL,
  DL smallint DEFAULT 0 NOT NULL,
  CA smallint DEFAULT 0 NOT NULL,
  SA smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE project_approval_rules (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Notify_AppCycleStarted smallint DEFAULT 0,
  Notify_AppCycleFinished smallint DEFAULT 0,
  Notify_UserRejection smallint DEFAULT 0,
  Notify_UserStateChange smallint DEFAULT 0,
  Notify_UserApproval smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE project_approver_list (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Group_ID varchar(16),
  Group_User_Flag smallint DEFAULT 0 CHECK (Group_User_Flag IN (0, 1, 2)),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Attributes (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Attr_Id varchar(16) NOT NULL,
  Attr_Value nvarchar(max),
  Attr_Value_XML varbinary(max),
  Uses_XML_Value smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Characteristics (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Char_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Creation_Roles_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Role_Id varchar(16) NOT NULL,
  Show smallint DEFAULT 0 NOT NULL,
  Required smallint DEFAULT 0 NOT NULL,
  AllowMultiple smallint DEFAULT 0 NOT NULL,
  Default_Assignee nvarchar(500),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Doc_Bom (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Doc_id varchar(16) NOT NULL,
  FractionalCount float,
  DocOrder int DEFAULT 0,
  Revision smallint DEFAULT 0,
  Details varbinary(max),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Folder (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  FolderName nvarchar(50) NOT NULL,
  Description nvarchar(256),
  Thumbnail_Url nvarchar(256),
  Push_Though_Folder varchar(16),
  Thumbnail_FP_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Group_Members (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Group_Id varchar(16) NOT NULL,
  Role_ID varchar(16),
  Assignee_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Group_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Group_Member_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Group_Id varchar(16) NOT NULL,
  V smallint DEFAULT 0 NOT NULL,
  A smallint DEFAULT 0 NOT NULL,
  U smallint DEFAULT 0 NOT NULL,
  D smallint DEFAULT 0 NOT NULL,
  CH smallint DEFAULT 0 NOT NULL,
  DL smallint DEFAULT 0 NOT NULL,
  T smallint DEFAULT 0 NOT NULL,
  CA smallint DEFAULT 0 NOT NULL,
  CB smallint DEFAULT 0 NOT NULL,
  SA smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Relations (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Parent_Project_Id varchar(16) NOT NULL,
  Child_Project_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Statuses_List (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Status_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Tasks (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Task_ID varchar(16) NOT NULL,
  Launched_User_ID varchar(16) NOT NULL,
  Started_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Finished_Date datetime,
  Status_ID varchar(16) NOT NULL,
  Status_Message nvarchar(800),
  Ticket_Encoded_Name nvarchar(256),
  Result_Doc_Version_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Task_Docs (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Task_ID varchar(16) NOT NULL,
  Doc_Id varchar(16) NOT NULL,
  Version_Id varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Task_Group_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Group_Member_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Group_Id varchar(16) NOT NULL,
  Step smallint DEFAULT 0 NOT NULL,
  TemplateStep smallint DEFAULT 0 NOT NULL,
  FTP smallint DEFAULT 0 NOT NULL,
  Deliverable smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Task_Params (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Task_Param_Id varchar(16) NOT NULL,
  Project_Task_ID varchar(16) NOT NULL,
  Doc_Id varchar(16),
  Version_Id varchar(16),
  Grid_Order smallint,
  Param_Value nvarchar(2000),
  Param_Value_Two nvarchar(256),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Task_User_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Member_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  Step smallint DEFAULT 0 NOT NULL,
  TemplateStep smallint DEFAULT 0 NOT NULL,
  FTP smallint DEFAULT 0 NOT NULL,
  Deliverable smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Threads (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Title nvarchar(256) NOT NULL,
  Author_Id varchar(16) NOT NULL,
  Total_Messages int DEFAULT 0 NOT NULL,
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Last_Updated_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Thread_Messages (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Thread_Id varchar(16) NOT NULL,
  Reply_Id varchar(16),
  Message nvarchar(800) NOT NULL,
  Quoted_Message nvarchar(800),
  Author_Id varchar(16) NOT NULL,
  Posted_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE PROJECT_WCTasks (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Task_type_ID varchar(16) NOT NULL,
  Task_Name nvarchar(250) NOT NULL,
  Task_Description nvarchar(800),
  Task_Status_ID varchar(16) NOT NULL,
  Task_Owner_ID varchar(16),
  Task_Creator_ID varchar(16) NOT NULL,
  Due_Date datetime NOT NULL,
  Started_Date datetime,
  Estimated_DAte datetime,
  Completed_DAte datetime,
  prev_owner_id varchar(16),
  created_date datetime NOT NULL,
  OverDue_Notification_Sent smallint DEFAULT 0 NOT NULL,
  Group_Owner smallint DEFAULT 0 NOT NULL,
  Previous_Owner_Group smallint DEFAULT 0 NOT NULL,
  Start_Task_Condition smallint DEFAULT 0 NOT NULL,
  Allow_Manual_Start smallint DEFAULT 0 NOT NULL,
  New_Project_Status_ID varchar(16),
  Lead_Time int DEFAULT -1 NOT NULL,
  Link_Predecessors_Docs smallint DEFAULT 0 NOT NULL,
  Workflow_XML varbinary(max),
  Wf_Report_XML varbinary(max),
  Master_ID varchar(16),
  OverDue_Notification_Sent_At datetime,
  Main_Assignee_ID varchar(16),
  ISWF smallint DEFAULT 0 NOT NULL,
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  Delegate_Id varchar(16),
  Creator_Delegate_Id varchar(16),
  Signed_Task smallint DEFAULT 0 NOT NULL,
  Workflow_Signature nvarchar(1024),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_WCTasks_WFData (
  Id varchar(16) NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Workflow_XML varbinary(max),
  Wf_Report_XML varbinary(max),
  Workflow_FP_ID varchar(16),
  Report_FP_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_User_Members (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  Role_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_WCTask_Checklist (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Task_ID varchar(16) NOT NULL,
  Checklist_ID varchar(16) NOT NULL,
  Is_Checked smallint DEFAULT 0 NOT NULL,
  Check_User_ID varchar(16),
  Check_Date datetime,
  Check_Delegate_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Project_WCTask_Documents (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  task_Id varchar(16) NOT NULL,
  doc_version_ID varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_WCTask_Specifications (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Task_ID varchar(16) NOT NULL,
  Attr_ID varchar(16) NOT NULL,
  Attr_Value nvarchar(max),
  Attr_Value_XML varbinary(max),
  Uses_XML_Value smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE project_wctask_Threads (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Task_Id varchar(16) NOT NULL,
  Title nvarchar(256) NOT NULL,
  Author_Id varchar(16) NOT NULL,
  Total_Messages int DEFAULT 0 NOT NULL,
  Created_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Last_Updated_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE project_wctask_thread_messages (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Task_Id varchar(16) NOT NULL,
  Thread_Id varchar(16) NOT NULL,
  Reply_Id varchar(16),
  Message nvarchar(800) NOT NULL,
  Quoted_Message nvarchar(800),
  Author_Id varchar(16) NOT NULL,
  Posted_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE PROJECT_WORKFLOW (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  Workflow_ID varchar(16) NOT NULL,
  Tasktype_ID varchar(16),
  Copy_Doc_Option smallint DEFAULT 0,
  Allow_Manual_Sync smallint DEFAULT 0,
  Template_Name nvarchar(150),
  order_id nvarchar(150),
  suborder_id nvarchar(150),
  On_Proj_Status_Change smallint DEFAULT 1 NOT NULL,
  Doc_Folder_ID varchar(16),
  SplitCompanyLocationID smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE proj_folder_thumbnail_storage (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Folder_id varchar(16),
  isProject smallint DEFAULT 0 NOT NULL,
  Thumbnail_Url nvarchar(256) NOT NULL,
  File_Blob varbinary(max),
  PRIMARY KEY (Id)
);
CREATE TABLE WcTasks_Relations (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  WcTask_Id varchar(16) NOT NULL,
  Predecessor_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE WC_Reports_Output_Setup (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Name nvarchar(120) NOT NULL,
  Type smallint DEFAULT 0 NOT NULL,
  Report_ID varchar(16) NOT NULL,
  File_Name nvarchar(256) NOT NULL,
  Format smallint DEFAULT 0 NOT NULL,
  Project_ID varchar(16),
  Folder_ID varchar(16),
  Params_Xml varbinary(max),
  Language nvarchar(2),
  Folder_Name nvarchar(50),
  Make_Viewable smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE approval_comment (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Status_ID varchar(16) NOT NULL,
  ApprovalComment nvarchar(512),
  Comment_TS datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  posted_comment_status_ID varchar(16) NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Approval_Rule (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16),
  Folder_ID varchar(16),
  Document_ID varchar(16),
  UponNewVersion smallint DEFAULT 0,
  DueDateType smallint DEFAULT 0,
  DueDate datetime,
  LeadTime int DEFAULT 0,
  STAGEMASTERTYPE smallint DEFAULT 0 CHECK (STAGEMASTERTYPE IN (0, 1, 2, 3)),
  STAGEMASTERGROUPID varchar(16),
  STAGEMASTERUSERID varchar(16),
  DocVersion_ID varchar(16),
  NotificationType smallint DEFAULT 0,
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Approval_Stage (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Approval_Rule_ID varchar(16) NOT NULL,
  Stage_Name nvarchar(50),
  Stage_Counter smallint DEFAULT 1,
  Due_Date datetime,
  LEAD_TIME int DEFAULT 0,
  Cond_Approval_Allowed smallint DEFAULT 0 NOT NULL,
  Upon_Rejection smallint DEFAULT 0,
  Require_Review_State smallint DEFAULT 0 CHECK (Require_Review_State IN (0, 1, 2)),
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  Inherit_Previous_Approvals smallint DEFAULT 0 NOT NULL,
  Fwd_Approval_Link_Allowed smallint DEFAULT 0,
  Keep_Fwd_App_Upon_New_Version smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Discussion_Thread (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Last_Message_Timestamp datetime,
  Last_Message_Id varchar(16),
  Project_ID varchar(16),
  Document_ID varchar(16),
  Task_ID varchar(16),
  Owner_User_ID varchar(16) NOT NULL,
  Subject nvarchar(256),
  Owner_Delegate_ID varchar(16),
  Read_Only smallint DEFAULT 0 NOT NULL,
  Resolved smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Discussion_User_Settings (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Discussion_Thread_ID varchar(16) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Watching smallint DEFAULT 0 NOT NULL,
  Last_Read datetime,
  PRIMARY KEY (Id)
);
CREATE TABLE DocRef_Attributes (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Ref_Order smallint DEFAULT 0 NOT NULL,
  DocRef_Version_Id varchar(16) NOT NULL,
  Doc_Attr_Id varchar(16),
  Proj_Attr_Id varchar(16),
  Task_Attr_Id varchar(16),
  Sub_Version_Attr_Id varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE docVersion_approval_info (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_ID varchar(16) NOT NULL,
  DocVer_ID varchar(16) NOT NULL,
  ApprovalState varchar(16),
  ApprovalCycleState smallint DEFAULT 0,
  Approval_Due_Date datetime,
  OverDue_Notification_Sent smallint DEFAULT 0 NOT NULL,
  doc_id varchar(16),
  version_counter int DEFAULT 0 NOT NULL,
  author_id varchar(16),
  Stage_ID varchar(16),
  Stage_Name nvarchar(50),
  Stage_Counter smallint DEFAULT 1,
  Is_Current_Stage smallint DEFAULT 1,
  Cond_Approval_Allowed smallint DEFAULT 1,
  CopiedFrom nvarchar(50),
  StartedDate datetime,
  StartedUserID varchar(16),
  OverDue_Notification_Sent_At datetime,
  DueDate_Attribute_ID varchar(16),
  DueDate_Offset int DEFAULT 0 NOT NULL,
  StartedDelegateID varchar(16),
  Workflow_Task_ID varchar(16),
  NewVersionPinStatus int DEFAULT 0 NOT NULL,
  Fwd_Approval_Link_Allowed smallint DEFAULT 0,
  Keep_Fwd_App_Upon_New_Version smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_Docs (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Project_Id varchar(16) NOT NULL,
  Folder_Id varchar(16),
  Doc_Id varchar(16) NOT NULL,
  Version_Id varchar(16) NOT NULL,
  Template_Link smallint DEFAULT 0,
  PushThroughStatus smallint DEFAULT 0,
  PRIMARY KEY (Id)
);
CREATE TABLE Project_User_Permissions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  User_Member_Id varchar(16) NOT NULL,
  Project_Id varchar(16) NOT NULL,
  User_Id varchar(16) NOT NULL,
  V smallint DEFAULT 0 NOT NULL,
  A smallint DEFAULT 0 NOT NULL,
  U smallint DEFAULT 0 NOT NULL,
  D smallint DEFAULT 0 NOT NULL,
  CH smallint DEFAULT 0 NOT NULL,
  DL smallint DEFAULT 0 NOT NULL,
  T smallint DEFAULT 0 NOT NULL,
  CA smallint DEFAULT 0 NOT NULL,
  CB smallint DEFAULT 0 NOT NULL,
  SA smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Stage_Approvers (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Stage_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Group_ID varchar(16),
  Approver_Type smallint DEFAULT 0 CHECK (Approver_Type IN (0, 1, 2, 3)),
  Original_Approver_ID varchar(16),
  Original_Approver_Group_ID varchar(16),
  Original_Approver_Type smallint DEFAULT 0 NOT NULL,
  Active smallint DEFAULT 1 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Discussion_Message (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Discussion_Thread_ID varchar(16) NOT NULL,
  Author_User_ID varchar(16) NOT NULL,
  Message_Content varbinary(max) NOT NULL,
  Posted_Date datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Reply_Message_ID varchar(16),
  Author_Delegate_ID varchar(16),
  Message_Type varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Discussion_Participant (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Discussion_Thread_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Group_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE DocRefAttr_Properties (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  DocRefAttrID varchar(16) NOT NULL,
  Attr_ID varchar(16) NOT NULL,
  Attr_Value nvarchar(max),
  Attr_Value_XML varbinary(max),
  Uses_XML_Value smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Forwarded_Actions (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Forwarded_To_ID varchar(16) NOT NULL,
  Forwarded_By_ID varchar(16) NOT NULL,
  Forwarded_By_Delegate_ID varchar(16),
  Org_Forwarded_Action_ID varchar(16),
  Version_ID varchar(16) NOT NULL,
  Stage_Approver_ID varchar(16),
  Comments nvarchar(max),
  Active_Until datetime,
  Active smallint DEFAULT 0 NOT NULL,
  PRIMARY KEY (Id)
);
CREATE TABLE Submitted_Approval_Identity (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Submitted_Approval_Status_ID varchar(16) NOT NULL,
  User_ID varchar(16) NOT NULL,
  Group_ID varchar(16),
  Version_Page_Index smallint DEFAULT -1,
  Delegate_Id varchar(16),
  Signed_Approval smallint DEFAULT 0 NOT NULL,
  Approver_Id varchar(16),
  Approver_Group_Id varchar(16),
  Forwarded_Approver_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE User_ToDo_List (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Doc_Version_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Project_ID varchar(16) NOT NULL,
  Approved_date datetime,
  Is_Approval_Made smallint DEFAULT 0 NOT NULL,
  Group_ID varchar(16),
  Approver_Id varchar(16),
  Approver_Group_Id varchar(16),
  Forwarded_Approver_ID varchar(16),
  Stage_Approver_ID varchar(16),
  PRIMARY KEY (Id)
);
CREATE TABLE Discussion_Mention (
  Id varchar(16) NOT NULL,
  Deleted smallint DEFAULT 0 NOT NULL,
  Last_Modified datetime DEFAULT CURRENT_TIMESTAMP NOT NULL,
  Discussion_Message_ID varchar(16) NOT NULL,
  Discussion_Thread_ID varchar(16) NOT NULL,
  User_ID varchar(16),
  Group_ID varchar(16),
  Project_ID varchar(16),
  Document_ID varchar(16),
  PRIMARY KEY (Id)
);

-- Seed rows
INSERT INTO Categories (Id, CategoryName, Description) VALUES ('00001_0000000001', 'DEFAULT DESIGN CATEGORY', 'Default category for designs. Do not delete!');
INSERT INTO Categories (Id, CategoryName, Description) VALUES ('00001_0000000002', 'DEFAULT MANUFACTURING CATEGORY', 'Default category for manufacturing. Do not delete!');
INSERT INTO Categories (Id, CategoryName, Description) VALUES ('00001_0000000003', 'DEFAULT A3D CATEGORY', 'Default category for a3d. Do not delete!');
INSERT INTO Categories (Id, CategoryName, Description) VALUES ('00001_0000000004', 'DEFAULT CANVAS CATEGORY', 'Default category for acd. Do not delete!');
INSERT INTO Categories (Id, CategoryName, Description) VALUES ('00001_0000000005', 'CANVAS REFERENCE CATEGORY', 'Property category for CANVAS PARTS REFS attribute. Do not delete!');
INSERT INTO Categories (Id, CategoryName, Description) VALUES ('00001_0000000006', 'DEFAULT ASSEMBLY CATEGORY', 'Default category for Assembly documents. Do not delete!');
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000001', 'blank', 'blank', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000002', 'mm', 'in', 0.03937007874016);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000003', 'mm', 'mm', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000004', 'cm2', 'cm2', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000005', 'cm2', 'in2', 0.15500031000062);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000006', 'cm3', 'cm3', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000007', 'cm3', 'in3', 0.06102374409473);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000008', 'gr', 'gr', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000009', 'gr', 'lbs', 0.0022046226);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000010', 'cm', 'in', 0.39370078740157);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000011', 'mm', 'cm', 0.1);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000012', 'm', 'in', 39.3700787401575);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000013', 'm', 'm', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000014', 'mm2', 'in2', 0.00155000310001);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000015', 'mm2', 'mm2', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000016', 'm2', 'ft2', 10.7639104167097);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000017', 'm2', 'm2', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000018', 'dm3', 'in3', 61.0237440947323);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000019', 'dm3', 'dm3', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000020', 'm3', 'ft3', 35.3146667214886);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000021', 'm3', 'm3', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000022', 'kg', 'lbs', 2.2046226);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000023', 'kg', 'kg', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000024', 'pixels_per_mm', 'pixels_per_mm', 1.0);
INSERT INTO Conversions (Id, From_Tag, To_Tag, Factor) VALUES ('00001_0000000025', 'pixels_per_mm', 'pixels_per_in', 25.4);
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000001', 0, 'ArtiosCAD Design', 'ARTIOSCAD_DESIGN', '1', 'checkingeneric.xsl', 'dessearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSARTIOSCADDESIGN', 'doctypedesign2dview.jsp', 'ARTIOSCAD_UPLOAD', 'ARD', 1, '', 2, 1, 0, 'projdetailsdocsadddocartios.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000002', 0, 'ArtiosCAD Manufacturing', 'ARTIOSCAD_MFG', '1', 'checkingeneric.xsl', 'mfgsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSARTIOSCADMFG', 'doctypemfgview.jsp', 'ARTIOSCAD_UPLOAD', 'MFG', 0, '', 3, 1, 0, 'projdetailsdocsadddocartios.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000003', 0, 'ArtiosCAD 3D', 'ARTIOSCAD_3D', '1', 'checkingeneric.xsl', '3dsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSARTIOSCADA3D', 'doctypea3dview.jsp', 'ARTIOSCAD_UPLOAD', 'A3D', 0, '', 4, 1, 1, 'projdetailsdocsadddocartios.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000004', 0, 'Graphics and Images', 'GRAPHICS', '2', 'checkingraphics.xsl', 'graphicsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSGRAPHICS', 'doctypeotherview.jsp', 'GRAPHICS_UPLOAD', '', 0, 'graphicsearchdata.xsl', 6, 1, 1, 'projdetailsdocsaddgraphic.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000005', 0, 'Other', 'OTHER', '3', 'checkingeneric.xsl', 'genericsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSOTHER', 'doctypeotherview.jsp', 'OTHER_UPLOAD', '', 0, '', 1, 1, 1, 'projdetailsdocsaddother.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000006', 0, 'Graphic Step And Repeat', 'GRAPHIC_STEP_REPEAT', '2', 'checkingraphics.xsl', 'graphicsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSGRAPHICS', 'doctypeotherview.jsp', 'GRAPHICSSR_UPLOAD', '', 0, 'graphicsearchdata.xsl', 7, 1, 1, 'projdetailsdocsaddgraphic.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000007', 0, 'Digital Film', 'DIGITAL_FILM', '4', 'checkingraphics.xsl', 'graphicimagesearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSGRAPHICS', 'doctypeotherview.jsp', 'GRAPHICSDF_UPLOAD', '', 0, 'digfilmsearchdata.xsl', 8, 1, 1, 'projdetailsdocsadddigfilm.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000008', 0, 'Cape', 'CAPE', '5', 'checkincape.xsl', 'capesearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSCAPE', 'doctypecapeview.jsp', 'CAPE_UPLOAD', '', 0, 'capesearchdata.xsl', 5, 1, 1, 'projdetailsdocsaddcape.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000009', 0, 'Desktop Graphics', 'GRAPHIC_DESKTOP', '2', 'checkingraphics.xsl', 'graphicsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSGRAPHICS', 'doctypeotherview.jsp', 'GRAPHICS_UPLOAD', '', 0, 'graphicsearchdata.xsl', 9, 1, 1, 'projdetailsdocsaddgraphic.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000011', 1, 'Scope Graphics', 'GRAPHIC_SCOPE', '2', 'checkingraphics.xsl', 'graphicsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSGRAPHICS', 'doctypeotherview.jsp', 'GRAPHICS_UPLOAD', '', 0, 'graphicsearchdata.xsl', 10, 1, 1, 'projdetailsdocsaddgraphic.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000012', 0, 'Image Graphics', 'GRAPHIC_IMAGE', '2', 'checkingraphics.xsl', 'graphicimagesearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSGRAPHICS', 'doctypeotherview.jsp', 'GRAPHICS_UPLOAD', '', 0, 'graphicsearchdata.xsl', 11, 1, 1, 'projdetailsdocsaddgraphic.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000013', 0, 'Unknown Graphics', 'GRAPHIC_UNKNOWN', '2', 'checkingraphics.xsl', '', 'UNKNOWN_XSL', 'DOCDETAILSUNKNOWNGRAPHIC', 'doctypeotherview.jsp', 'GRAPHICS_UPLOAD', '', 0, 'graphicsearchdata.xsl', 12, 1, 1, 'projdetailsdocsaddgraphic.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000014', 0, 'Page List', 'PAGE_LIST', '6', 'checkinpagelist.xsl', 'pagelistsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSPAGELIST', 'doctypeotherview.jsp', 'PAGELIST_UPLOAD', '', 0, 'pagelistsearchdata.xsl', 14, 1, 1, 'projdetailsdocsaddpagelist.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000016', 0, 'ZIPPED_COLLADA', 'ZIPPED_COLLADA', '8', 'checkingeneric.xsl', 'colladasearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSZIPPEDCOLLADA', 'doctypecolladaview.jsp', 'ZIPPED_COLLADA_UPLOAD', '', 0, 'colladasearchdata.xsl', 17, 1, 1, 'projdetailsdocsaddcollada.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000017', 0, 'Collada', 'COLLADA', '8', 'checkingeneric.xsl', 'colladasearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSCOLLADA', 'doctypecolladaview.jsp', 'COLLADA_UPLOAD', '', 0, 'colladasearchdata.xsl', 18, 1, 1, 'projdetailsdocsaddcollada.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000018', 0, 'CHILI Package', 'CHILIPACK', '9', 'checkingeneric.xsl', 'chilipacksearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSCHILIPACK', 'doctypechilipackview.jsp', 'CHILIPACK_UPLOAD', 'ZIP', 0, 'chilipacksearchdata.xsl', 19, 0, 0, 'projdetailsdocsaddchilipack.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000019', 0, 'Text Content', 'TEXT_CONTENT', '3', 'checkingeneric.xsl', 'textsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSTEXT', 'doctypetextview.jsp', 'TEXT_CONTENT_UPLOAD', 'WCC', 0, 'textsearchdata.xsl', 20, 1, 0, 'projdetailsdocsaddtext.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000020', 0, 'ArtiosCAD Canvas', 'ARTIOSCAD_CANVAS', '1', 'checkingeneric.xsl', 'canvassearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSARTIOSCADCANVAS', 'doctypecanvasview.jsp', 'ARTIOSCAD_UPLOAD', 'ACD', 0, '', 4, 1, 0, 'projdetailsdocsadddocartios.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000021', 0, 'Component', 'COMPONENT', '10', 'checkingeneric.xsl', 'componentsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSCOMPONENT', 'doctypecomponentview.jsp', 'COMPONENT_UPLOAD', '', 0, '', 21, 1, 0, 'projdetailsdocsaddcomponent.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000022', 0, 'StructuredContent', 'STRUCTURED_CONTENT', '11', 'checkingeneric.xsl', 'structuredcontentsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSSTRUCTUREDCONTENT', 'doctypestructuredcontentview.jsp', 'STRUCTURED_CONTENT_UPLOAD', '', 0, '', 22, 1, 0, 'projdetailsdocsaddstructuredcontent.jsp');
INSERT INTO Doc_Types (Id, Deleted, Type_Name, Label_Tag, Upload_XSL, CheckIn_XSL, AdvSearch_JSP, SearchData_XSL, Details_Menu, View_JSP, UploadNameTag, Upload_Hint, CanRecreateThumbnail, SearchGen_XSL, Display_order, Enabled, View_Open_New_Window, Upload_JSP) VALUES ('00001_0000000023', 0, 'InDesign', 'INDESIGN', '3', 'checkingeneric.xsl', 'genericsearch.jsp', 'UNKNOWN_XSL', 'DOCDETAILSOTHER', 'doctypeotherview.jsp', 'OTHER_UPLOAD', NULL, 0, NULL, 23, 1, 0, 'projdetailsdocsaddother.jsp');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('wc_Language', 'en');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('wc_Unit', 'metric');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('wc_Thumbnail_rows', '5');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('wc_Thumbnail_columns', '3');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('wc_SiteID', '00001');
-- The site defaults UserProfile.addDefaultValues gives every user profile (it refuses an empty one):
-- delegation off ("0", Delegation disabled) and no delegator mails ("0", as DelegationTMBean stores
-- it), the project lists sorted by name (ProjectDB.SortingOptions), tasks and approvals by due date
-- (the to-do sorting codes), the results per page of SearchConfiguration, the grid styles
-- SearchResultsPage reads, the start page DPUserResultFormatter.StartPage.HOMEPAGE, the option
-- constants of ProfileDefault, a viewer style outside the restricted ones (WorkspaceMgrBean).
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DEFAULT_DELEGATION_TYPE', '0');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DELEGATION_DELEGATOR_MAILS', '0');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_THUMBNAIL_PROJECT_ROWS', '5');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_THUMBNAIL_PROJECT_COLUMNS', '3');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_LIST_LAYOUT_ROWS', '25');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_SHOWTHUMBNAIL', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_CLEAR_CART_ON_LOGOUT', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_SHOWGRID', 'thumbabove');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_SHOWPROJECTGRID', 'thumbabove');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DOC_SHOW_GRID', 'list');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_PROJECT_LIST_ROWS', '25');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DOC_LIST_ROWS', '25');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DOC_GRID_ROWS', '5');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DOC_GRID_COLS', '3');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DOC_CARD_CARDS', '25');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_HOMEPAGE', 'homepage.jsp');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_FAV_PROJECT_SORTING', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_I_AM_IN_PROJECT_SORTING', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_TEMPLATE_MGMNT_SORTING', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_PROJECT_MGMNT_SORTING', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_TASKS_DUE_SORTING', '5');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_DOCS_TO_APPROVE_SORTING', '5');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_SHOW_NON_STARTED_TASKS', '1');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_USE_ADV_SEARCH_CHARS', '0');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_VIEWER_TYPE', 'Web');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_VIEWER_APPLET', 'SignedSandboxed');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_VIEWER_STYLE', 'Default');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_VIEWER_ANNOTATION_COLOR', '#ff0000');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_VIEWER_VIEW_QUALITY', 'BestPerformance');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_COLLADA_VIEWER_TYPE', 'Web');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_WORKFLOW_EDITOR_TYPE', 'Web');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_ACAD_OPEN_TYPE', 'None');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_MULTIDOC_UPLOAD_PAGE_MODE', 'Web');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_SHOW_DELEGATED_WORK_UPON_LOGIN', '');
INSERT INTO Project_Statuses (Id, Status_Name, Translation_Tag, Display_Order, isActiveFlag, Color_RGB, Icon_URL) VALUES ('00001_0000000001', 'Active', 'PS_ACTIVE', 2, 1, '#2e2eff', 'In-progress_blue.png');
INSERT INTO Project_Statuses (Id, Status_Name, Translation_Tag, Display_Order, isActiveFlag, Color_RGB, Icon_URL) VALUES ('00001_0000000002', 'Non-active', 'PS_NONACTIVE', 1, 0, '#d3d3d3', 'Waiting_grey.png');
INSERT INTO Project_Statuses (Id, Status_Name, Translation_Tag, Display_Order, isActiveFlag, Color_RGB, Icon_URL) VALUES ('00001_0000000003', 'Completed', 'PS_COMPLETED', 99, 2, '#056e05', 'Completed_green.png');
INSERT INTO Project_Statuses (Id, Status_Name, Translation_Tag, Display_Order, isActiveFlag, Color_RGB, Icon_URL) VALUES ('00001_0000000005', 'On Hold', 'PS_ONHOLD', 100, 0, '#f79d00', 'Waiting_blue.png');
INSERT INTO Project_Statuses (Id, Status_Name, Translation_Tag, Display_Order, isActiveFlag, Color_RGB, Icon_URL) VALUES ('00001_0000000006', 'Canceled', 'PS_CANCELLED', 101, 0, '#ff3000', 'Canceled_pink.png');
INSERT INTO Project_Statuses (Id, Status_Name, Translation_Tag, Display_Order, isActiveFlag, Color_RGB, Icon_URL) VALUES ('00001_0000000007', 'Archived', 'PS_ARCHIVED', 102, 3, '#d3d3d3', 'Archived_grey.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000001', 'Rejected', 'APPROVAL_REJECTED', 4, 1, 'rejected.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000002', 'Pending', 'APPROVAL_PENDING', 0, 2, 'pending.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000003', 'Approved', 'APPROVAL_APPROVED', 2, 3, 'approved.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000004', 'Forced Rejected', 'APPROVAL_FORCED_REJ', 5, 4, 'forced-rejected.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000005', 'Forced Approved', 'APPROVAL_FORCED_APP', 5, 5, 'forced-approved.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000006', 'Approved Comments', 'APPROVAL_APPR_COMM', 3, 6, 'approved-comm.png');
INSERT INTO approval_type (Id, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) VALUES ('00001_0000000007', 'Forced App Comments', 'APPROVAL_FORCED_COMM', 5, 7, 'forced-app-comm.png');
INSERT INTO Sites (Id, SiteName, LastCategoryIndex, LastConversionIndex, LastDocTypeIndex, LastAttributeUnitIndex, LastProjectStatusesIndex, LastUserIndex, LastEventIndex, LastApprovalTypeIndex, LastFileAccessorIndex, LastSsoInstanceConfigIndex) VALUES (1, 'WebCenter', 6, 25, 23, 23, 7, 4, 272, 7, 12, 3);
-- The events the code names (WcEvent.EventIDs and its names, enums.Events, mail NotificationTypes, the
-- event bus events and the history writers): history on for all, mail on for the mail notification
-- events (to the people involved). The language strings are keys of the web pages' language files.
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000001', 'Project Status Changed', 'EVENT_PROJECT_STATUS_CHANGED', 'EVENT_PROJECT_STATUS_CHANGED', 2, 1, 1, 0, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000002', 'Task Status Changed', 'EVENT_TASK_STATUS_CHANGED', 'EVENT_TASK_STATUS_CHANGED', 3, 1, 1, 0, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000003', 'Task Assignee Changed', 'EVENT_TASK_ASSIGNEE_CHANGED', 'EVENT_TASK_ASSIGNEE_CHANGED', 3, 1, 1, 0, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000004', 'Task Due Date Changed', 'EVENT_TASK_DUE_DATE_CHANGED', 'EVENT_TASK_DUE_DATE_CHANGED', 3, 1, 1, 0, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000005', 'Project Attribute Changed', 'EVENT_PROJECT_ATTRIBUTE_CHANGED', 'EVENT_PROJECT_ATTRIBUTE_CHANGED', 2, 1, 1, 0, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000006', 'Document Upload', 'EVENT_DOCUMENT_UPLOAD', 'EVENT_DOCUMENT_UPLOAD', 2, 1, 1, 0, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000007', 'Document Version Upload', 'EVENT_DOCUMENT_VERSION_UPLOAD', 'EVENT_DOCUMENT_VERSION_UPLOAD', 2, 1, 1, 0, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000008', 'Approval Status Submitted', 'EVENT_APPROVAL_STATUS_SUBMITTED', 'EVENT_APPROVAL_STATUS_SUBMITTED', 1, 1, 1, 0, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000009', 'Approval Cycle Finished', 'EVENT_APPROVAL_CYCLE_FINISHED', 'EVENT_APPROVAL_CYCLE_FINISHED', 1, 1, 1, 0, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000010', 'Approval Cycle Started', 'EVENT_APPROVAL_CYCLE_STARTED', 'EVENT_APPROVAL_CYCLE_STARTED', 1, 1, 1, 0, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000011', 'Project Member Invited', 'EVENT_PROJECT_MEMBER_INVITED', 'EVENT_PROJECT_MEMBER_INVITED', 2, 1, 1, 0, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000012', 'Task Created', 'EVENT_TASK_CREATED', 'EVENT_TASK_CREATED', 3, 1, 1, 0, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000013', 'Approval User Rejection', 'EVENT_APPROVAL_USER_REJECTION', 'EVENT_APPROVAL_USER_REJECTION', 1, 1, 1, 0, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000014', 'Task Deleted', 'EVENT_TASK_DELETED', 'EVENT_TASK_DELETED', 3, 1, 1, 0, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000015', 'Task Predecessor Changed', 'EVENT_TASK_PREDECESSOR_CHANGED', 'EVENT_TASK_PREDECESSOR_CHANGED', 3, 1, 1, 0, 6);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000016', 'User Created', 'EVENT_USER_CREATED', 'EVENT_USER_CREATED', 4, 1, 0, -1, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000017', 'User Deleted', 'EVENT_USER_DELETED', 'EVENT_USER_DELETED', 4, 1, 0, -1, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000018', 'User Login Changed', 'EVENT_USER_LOGIN_CHANGED', 'EVENT_USER_LOGIN_CHANGED', 4, 1, 0, -1, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000019', 'User Name Changed', 'EVENT_USER_NAME_CHANGED', 'EVENT_USER_NAME_CHANGED', 4, 1, 0, -1, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000020', 'User Email Changed', 'EVENT_USER_EMAIL_CHANGED', 'EVENT_USER_EMAIL_CHANGED', 4, 1, 0, -1, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000021', 'User Deactived', 'EVENT_USER_DEACTIVED', 'EVENT_USER_DEACTIVED', 4, 1, 0, -1, 6);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000022', 'User Activated', 'EVENT_USER_ACTIVATED', 'EVENT_USER_ACTIVATED', 4, 1, 0, -1, 7);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000023', 'User Connected LDAP', 'EVENT_USER_CONNECTED_LDAP', 'EVENT_USER_CONNECTED_LDAP', 4, 1, 0, -1, 8);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000024', 'User Disconnected LDAP', 'EVENT_USER_DISCONNECTED_LDAP', 'EVENT_USER_DISCONNECTED_LDAP', 4, 1, 0, -1, 9);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000025', 'Document Deleted', 'EVENT_DOCUMENT_DELETED', 'EVENT_DOCUMENT_DELETED', 2, 1, 1, 0, 6);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000026', 'Project Due Date Changed', 'EVENT_PROJECT_DUE_DATE_CHANGED', 'EVENT_PROJECT_DUE_DATE_CHANGED', 2, 1, 1, 0, 7);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000027', 'Project Info Changed', 'EVENT_PROJECT_INFO_CHANGED', 'EVENT_PROJECT_INFO_CHANGED', 2, 1, 1, 0, 8);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000028', 'Project Security Changed', 'EVENT_PROJECT_SECURITY_CHANGED', 'EVENT_PROJECT_SECURITY_CHANGED', 2, 1, 1, 0, 9);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000029', 'Document Info Changed', 'EVENT_DOCUMENT_INFO_CHANGED', 'EVENT_DOCUMENT_INFO_CHANGED', 2, 1, 1, 0, 10);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000030', 'Document Attribute Changed', 'EVENT_DOCUMENT_ATTRIBUTE_CHANGED', 'EVENT_DOCUMENT_ATTRIBUTE_CHANGED', 2, 1, 1, 0, 11);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000031', 'Task Specification Changed', 'EVENT_TASK_SPECIFICATION_CHANGED', 'EVENT_TASK_SPECIFICATION_CHANGED', 3, 1, 1, 0, 7);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000032', 'Task Info Changed', 'EVENT_TASK_INFO_CHANGED', 'EVENT_TASK_INFO_CHANGED', 3, 1, 1, 0, 8);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000033', 'Task Started', 'EVENT_TASK_STARTED', 'EVENT_TASK_STARTED', 3, 1, 1, 0, 9);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000034', 'Task Completed', 'EVENT_TASK_COMPLETED', 'EVENT_TASK_COMPLETED', 3, 1, 1, 0, 10);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000035', 'Approval Stage Finished', 'EVENT_APPROVAL_STAGE_FINISHED', 'EVENT_APPROVAL_STAGE_FINISHED', 1, 1, 1, 0, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000036', 'BOM Changed', 'EVENT_BOM_CHANGED', 'EVENT_BOM_CHANGED', 2, 1, 1, 0, 12);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000037', 'Workflow Canceled', 'EVENT_WORKFLOW_CANCELED', 'EVENT_WORKFLOW_CANCELED', 3, 1, 1, 0, 11);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000038', 'User Reset Password', 'EVENT_USER_RESET_PASSWORD', 'EVENT_USER_RESET_PASSWORD', 4, 1, 1, 0, 10);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000039', 'Project Created', 'EVENT_PROJECT_CREATED', 'EVENT_PROJECT_CREATED', 2, 1, 0, -1, 13);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000040', 'Configured SSO Instance', 'EVENT_CONFIGURED_SSO_INSTANCE', 'EVENT_CONFIGURED_SSO_INSTANCE', 2, 1, 0, -1, 14);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000041', 'Changed settings of SSO Authentication', 'EVENT_CHANGED_SETTINGS_OF_SSO_AUTHENTICATION', 'EVENT_CHANGED_SETTINGS_OF_SSO_AUTHENTICATION', 2, 1, 0, -1, 15);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000042', 'Added new SSO Instance', 'EVENT_ADDED_NEW_SSO_INSTANCE', 'EVENT_ADDED_NEW_SSO_INSTANCE', 2, 1, 0, -1, 16);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000043', 'Deleted SSO Instance', 'EVENT_DELETED_SSO_INSTANCE', 'EVENT_DELETED_SSO_INSTANCE', 2, 1, 0, -1, 17);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000044', 'Allowed Access to SSO Instance', 'EVENT_ALLOWED_ACCESS_TO_SSO_INSTANCE', 'EVENT_ALLOWED_ACCESS_TO_SSO_INSTANCE', 4, 1, 0, -1, 11);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000045', 'Denied Access to SSO Instance', 'EVENT_DENIED_ACCESS_TO_SSO_INSTANCE', 'EVENT_DENIED_ACCESS_TO_SSO_INSTANCE', 4, 1, 0, -1, 12);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000046', 'User Configuration changed of SSO Instance', 'EVENT_USER_CONFIGURATION_CHANGED_OF_SSO_INSTANCE', 'EVENT_USER_CONFIGURATION_CHANGED_OF_SSO_INSTANCE', 4, 1, 0, -1, 13);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000047', 'Set Default Access to SSO Instance', 'EVENT_SET_DEFAULT_ACCESS_TO_SSO_INSTANCE', 'EVENT_SET_DEFAULT_ACCESS_TO_SSO_INSTANCE', 4, 1, 0, -1, 14);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000048', 'Link Changed', 'EVENT_LINK_CHANGED', 'EVENT_LINK_CHANGED', 2, 1, 1, 0, 18);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000049', 'Rule Completed', 'EVENT_RULE_COMPLETED', 'EVENT_RULE_COMPLETED', 2, 1, 1, 0, 19);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000050', 'Rule Failed', 'EVENT_RULE_FAILED', 'EVENT_RULE_FAILED', 2, 1, 1, 0, 20);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000051', 'Executed JavaScript', 'EVENT_EXECUTED_JAVASCRIPT', 'EVENT_EXECUTED_JAVASCRIPT', 2, 1, 1, 0, 21);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000052', 'Approval Due Date Changed', 'EVENT_APPROVAL_DUE_DATE_CHANGED', 'EVENT_APPROVAL_DUE_DATE_CHANGED', 1, 1, 1, 0, 6);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000053', 'Delegation Setup Changed', 'EVENT_DELEGATION_SETUP_CHANGED', 'EVENT_DELEGATION_SETUP_CHANGED', 4, 1, 1, 0, 15);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000054', 'Discussion Started', 'EVENT_DISCUSSION_STARTED', 'EVENT_DISCUSSION_STARTED', 7, 1, 1, 0, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000055', 'Discussion Modified', 'EVENT_DISCUSSION_MODIFIED', 'EVENT_DISCUSSION_MODIFIED', 7, 1, 1, 0, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000056', 'Discussion Deleted', 'EVENT_DISCUSSION_DELETED', 'EVENT_DISCUSSION_DELETED', 7, 1, 1, 0, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000057', 'Discussion Message Posted', 'EVENT_DISCUSSION_MESSAGE_POSTED', 'EVENT_DISCUSSION_MESSAGE_POSTED', 7, 1, 1, 0, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000058', 'Discussion Message Modified', 'EVENT_DISCUSSION_MESSAGE_MODIFIED', 'EVENT_DISCUSSION_MESSAGE_MODIFIED', 2, 1, 0, -1, 22);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000059', 'Discussion Message Deleted', 'EVENT_DISCUSSION_MESSAGE_DELETED', 'EVENT_DISCUSSION_MESSAGE_DELETED', 7, 1, 1, 0, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000060', 'Discussion User Mention Added', 'EVENT_DISCUSSION_USER_MENTION_ADDED', 'EVENT_DISCUSSION_USER_MENTION_ADDED', 7, 1, 1, 0, 6);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000061', 'Project Folder Modified', 'EVENT_PROJECT_FOLDER_MODIFIED', 'EVENT_PROJECT_FOLDER_MODIFIED', 2, 1, 1, 0, 23);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000062', 'Project Member Removed', 'EVENT_PROJECT_MEMBER_REMOVED', 'EVENT_PROJECT_MEMBER_REMOVED', 2, 1, 1, 0, 24);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000063', 'Document Downloaded', 'EVENT_DOCUMENT_DOWNLOADED', 'EVENT_DOCUMENT_DOWNLOADED', 2, 1, 1, 0, 25);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000064', 'Approval stopped', 'EVENT_APPROVAL_STOPPED', 'EVENT_APPROVAL_STOPPED', 1, 1, 1, 0, 7);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000065', 'Approval setup changed', 'EVENT_APPROVAL_SETUP_CHANGED', 'EVENT_APPROVAL_SETUP_CHANGED', 1, 1, 1, 0, 8);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000066', 'Task Document changed', 'EVENT_TASK_DOCUMENT_CHANGED', 'EVENT_TASK_DOCUMENT_CHANGED', 3, 1, 1, 0, 12);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000067', 'Task Checklist changed', 'EVENT_TASK_CHECKLIST_CHANGED', 'EVENT_TASK_CHECKLIST_CHANGED', 3, 1, 1, 0, 13);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000068', 'Group/Role created', 'EVENT_GROUP_ROLE_CREATED', 'EVENT_GROUP_ROLE_CREATED', 8, 1, 0, -1, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000069', 'Group/Role Information changed', 'EVENT_GROUP_ROLE_INFORMATION_CHANGED', 'EVENT_GROUP_ROLE_INFORMATION_CHANGED', 8, 1, 0, -1, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000070', 'User added to Group', 'EVENT_USER_ADDED_TO_GROUP', 'EVENT_USER_ADDED_TO_GROUP', 6, 1, 0, -1, 1);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000071', 'Group User Member Removed', 'EVENT_GROUP_USER_MEMBER_REMOVED', 'EVENT_GROUP_USER_MEMBER_REMOVED', 6, 1, 0, -1, 2);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000072', 'Group/Role visibility list changed', 'EVENT_GROUP_ROLE_VISIBILITY_LIST_CHANGED', 'EVENT_GROUP_ROLE_VISIBILITY_LIST_CHANGED', 6, 1, 0, -1, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000073', 'Group converted to Role', 'EVENT_GROUP_CONVERTED_TO_ROLE', 'EVENT_GROUP_CONVERTED_TO_ROLE', 8, 1, 0, -1, 3);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000074', 'Group Manager changed', 'EVENT_GROUP_MANAGER_CHANGED', 'EVENT_GROUP_MANAGER_CHANGED', 6, 1, 0, -1, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000075', 'Group/Role deleted', 'EVENT_GROUP_ROLE_DELETED', 'EVENT_GROUP_ROLE_DELETED', 8, 1, 0, -1, 4);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000076', 'text scraper finished with sucess', 'EVENT_TEXT_SCRAPER_FINISHED_WITH_SUCESS', 'EVENT_TEXT_SCRAPER_FINISHED_WITH_SUCESS', 2, 1, 0, -1, 26);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000077', 'JDF ticket Processed (for view files)', 'EVENT_JDF_TICKET_PROCESSED_FOR_VIEW_FILES', 'EVENT_JDF_TICKET_PROCESSED_FOR_VIEW_FILES', 2, 1, 0, -1, 27);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000078', 'Task Type General Info Changed', 'EVENT_TASK_TYPE_GENERAL_INFO_CHANGED', 'EVENT_TASK_TYPE_GENERAL_INFO_CHANGED', 6, 1, 0, -1, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000079', 'Task Type Specification Changed', 'EVENT_TASK_TYPE_SPECIFICATION_CHANGED', 'EVENT_TASK_TYPE_SPECIFICATION_CHANGED', 6, 1, 0, -1, 6);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000080', 'Task Type Checklist Changed', 'EVENT_TASK_TYPE_CHECKLIST_CHANGED', 'EVENT_TASK_TYPE_CHECKLIST_CHANGED', 6, 1, 0, -1, 7);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000081', 'Task Type Status Changed', 'EVENT_TASK_TYPE_STATUS_CHANGED', 'EVENT_TASK_TYPE_STATUS_CHANGED', 6, 1, 0, -1, 8);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000082', 'Task Type Documents Changed', 'EVENT_TASK_TYPE_DOCUMENTS_CHANGED', 'EVENT_TASK_TYPE_DOCUMENTS_CHANGED', 6, 1, 0, -1, 9);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000083', 'Task Type Document Creation Changed', 'EVENT_TASK_TYPE_DOCUMENT_CREATION_CHANGED', 'EVENT_TASK_TYPE_DOCUMENT_CREATION_CHANGED', 6, 1, 0, -1, 10);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000084', 'Task Type Document Rendering Changed', 'EVENT_TASK_TYPE_DOCUMENT_RENDERING_CHANGED', 'EVENT_TASK_TYPE_DOCUMENT_RENDERING_CHANGED', 6, 1, 0, -1, 11);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000085', 'Task Type Discussions Changed', 'EVENT_TASK_TYPE_DISCUSSIONS_CHANGED', 'EVENT_TASK_TYPE_DISCUSSIONS_CHANGED', 6, 1, 0, -1, 12);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000086', 'Task Type Workflow Changed', 'EVENT_TASK_TYPE_WORKFLOW_CHANGED', 'EVENT_TASK_TYPE_WORKFLOW_CHANGED', 6, 1, 0, -1, 13);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000087', 'Task Type Created', 'EVENT_TASK_TYPE_CREATED', 'EVENT_TASK_TYPE_CREATED', 6, 1, 0, -1, 14);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000088', 'Task Type Deleted', 'EVENT_TASK_TYPE_DELETED', 'EVENT_TASK_TYPE_DELETED', 6, 1, 0, -1, 15);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000089', 'Attribute Category Changed', 'EVENT_ATTRIBUTE_CATEGORY_CHANGED', 'EVENT_ATTRIBUTE_CATEGORY_CHANGED', 6, 1, 0, -1, 16);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000090', 'Attribute Category Created', 'EVENT_ATTRIBUTE_CATEGORY_CREATED', 'EVENT_ATTRIBUTE_CATEGORY_CREATED', 6, 1, 0, -1, 17);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000091', 'Attribute Category Deleted', 'EVENT_ATTRIBUTE_CATEGORY_DELETED', 'EVENT_ATTRIBUTE_CATEGORY_DELETED', 6, 1, 0, -1, 18);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000092', 'Global Saved Search Changed', 'EVENT_GLOBAL_SAVED_SEARCH_CHANGED', 'EVENT_GLOBAL_SAVED_SEARCH_CHANGED', 6, 1, 0, -1, 19);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000093', 'Global Saved Search Created', 'EVENT_GLOBAL_SAVED_SEARCH_CREATED', 'EVENT_GLOBAL_SAVED_SEARCH_CREATED', 6, 1, 0, -1, 20);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000094', 'Global Saved Search Deleted', 'EVENT_GLOBAL_SAVED_SEARCH_DELETED', 'EVENT_GLOBAL_SAVED_SEARCH_DELETED', 6, 1, 0, -1, 21);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000095', 'Password Settings Changed', 'EVENT_PASSWORD_SETTINGS_CHANGED', 'EVENT_PASSWORD_SETTINGS_CHANGED', 6, 1, 0, -1, 22);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000096', 'Passwords Force Expired', 'EVENT_PASSWORDS_FORCE_EXPIRED', 'EVENT_PASSWORDS_FORCE_EXPIRED', 6, 1, 0, -1, 23);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000097', 'Security Settings Changed', 'EVENT_SECURITY_SETTINGS_CHANGED', 'EVENT_SECURITY_SETTINGS_CHANGED', 6, 1, 0, -1, 24);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000098', 'General Preferences Changed', 'EVENT_GENERAL_PREFERENCES_CHANGED', 'EVENT_GENERAL_PREFERENCES_CHANGED', 6, 1, 0, -1, 25);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000099', 'Notifications Setup Changed', 'EVENT_NOTIFICATIONS_SETUP_CHANGED', 'EVENT_NOTIFICATIONS_SETUP_CHANGED', 6, 1, 0, -1, 26);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000100', 'Attribute Changed', 'EVENT_ATTRIBUTE_CHANGED', 'EVENT_ATTRIBUTE_CHANGED', 6, 1, 0, -1, 27);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000101', 'Attribute Created', 'EVENT_ATTRIBUTE_CREATED', 'EVENT_ATTRIBUTE_CREATED', 6, 1, 0, -1, 28);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000102', 'Attribute Deleted', 'EVENT_ATTRIBUTE_DELETED', 'EVENT_ATTRIBUTE_DELETED', 6, 1, 0, -1, 29);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000103', 'Restricted Set Created', 'EVENT_RESTRICTED_SET_CREATED', 'EVENT_RESTRICTED_SET_CREATED', 6, 1, 0, -1, 30);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000104', 'Restricted Set Changed', 'EVENT_RESTRICTED_SET_CHANGED', 'EVENT_RESTRICTED_SET_CHANGED', 6, 1, 0, -1, 31);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000105', 'Restricted Set Deleted', 'EVENT_RESTRICTED_SET_DELETED', 'EVENT_RESTRICTED_SET_DELETED', 6, 1, 0, -1, 32);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000106', 'Specification Changed', 'EVENT_SPECIFICATION_CHANGED', 'EVENT_SPECIFICATION_CHANGED', 6, 1, 0, -1, 33);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000107', 'Specification Created', 'EVENT_SPECIFICATION_CREATED', 'EVENT_SPECIFICATION_CREATED', 6, 1, 0, -1, 34);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000108', 'Specification Deleted', 'EVENT_SPECIFICATION_DELETED', 'EVENT_SPECIFICATION_DELETED', 6, 1, 0, -1, 35);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000109', 'Company Info Changed', 'EVENT_COMPANY_INFO_CHANGED', 'EVENT_COMPANY_INFO_CHANGED', 6, 1, 0, -1, 36);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000110', 'Company My Work Setup Changed', 'EVENT_COMPANY_MY_WORK_SETUP_CHANGED', 'EVENT_COMPANY_MY_WORK_SETUP_CHANGED', 6, 1, 0, -1, 37);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000111', 'Companies Merged', 'EVENT_COMPANIES_MERGED', 'EVENT_COMPANIES_MERGED', 6, 1, 0, -1, 38);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000112', 'Company Created', 'EVENT_COMPANY_CREATED', 'EVENT_COMPANY_CREATED', 6, 1, 0, -1, 39);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000113', 'Company Deleted', 'EVENT_COMPANY_DELETED', 'EVENT_COMPANY_DELETED', 6, 1, 0, -1, 40);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000114', 'Location Info Changed', 'EVENT_LOCATION_INFO_CHANGED', 'EVENT_LOCATION_INFO_CHANGED', 6, 1, 0, -1, 41);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000115', 'Locations Merged', 'EVENT_LOCATIONS_MERGED', 'EVENT_LOCATIONS_MERGED', 6, 1, 0, -1, 42);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000116', 'Location Created', 'EVENT_LOCATION_CREATED', 'EVENT_LOCATION_CREATED', 6, 1, 0, -1, 43);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000117', 'Location Deleted', 'EVENT_LOCATION_DELETED', 'EVENT_LOCATION_DELETED', 6, 1, 0, -1, 44);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000118', 'Customization', 'EVENT_CUSTOMIZATION', 'EVENT_CUSTOMIZATION', 6, 1, 0, -1, 45);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000119', 'Project Notifications Changed', 'EVENT_PROJECT_NOTIFICATIONS_CHANGED', 'EVENT_PROJECT_NOTIFICATIONS_CHANGED', 2, 1, 0, -1, 28);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000120', 'Dashboard Changed', 'EVENT_DASHBOARD_CHANGED', 'EVENT_DASHBOARD_CHANGED', 6, 1, 0, -1, 46);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000121', 'Dashboard Created', 'EVENT_DASHBOARD_CREATED', 'EVENT_DASHBOARD_CREATED', 6, 1, 0, -1, 47);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000122', 'Dashboard Deleted', 'EVENT_DASHBOARD_DELETED', 'EVENT_DASHBOARD_DELETED', 6, 1, 0, -1, 48);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000123', 'Java Script Rule Changed', 'EVENT_JAVA_SCRIPT_RULE_CHANGED', 'EVENT_JAVA_SCRIPT_RULE_CHANGED', 6, 1, 0, -1, 49);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000124', 'Java Script Rule Created', 'EVENT_JAVA_SCRIPT_RULE_CREATED', 'EVENT_JAVA_SCRIPT_RULE_CREATED', 6, 1, 0, -1, 50);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000125', 'Java Script Rule Deleted', 'EVENT_JAVA_SCRIPT_RULE_DELETED', 'EVENT_JAVA_SCRIPT_RULE_DELETED', 6, 1, 0, -1, 51);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000126', 'Menu Changed', 'EVENT_MENU_CHANGED', 'EVENT_MENU_CHANGED', 6, 1, 0, -1, 52);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000127', 'Menu Created', 'EVENT_MENU_CREATED', 'EVENT_MENU_CREATED', 6, 1, 0, -1, 53);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000128', 'Menu Deleted', 'EVENT_MENU_DELETED', 'EVENT_MENU_DELETED', 6, 1, 0, -1, 54);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000129', 'Report Created', 'EVENT_REPORT_CREATED', 'EVENT_REPORT_CREATED', 6, 1, 0, -1, 55);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000130', 'Report Changed', 'EVENT_REPORT_CHANGED', 'EVENT_REPORT_CHANGED', 6, 1, 0, -1, 56);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000131', 'Report Deleted', 'EVENT_REPORT_DELETED', 'EVENT_REPORT_DELETED', 6, 1, 0, -1, 57);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000132', 'Characteristic Changed', 'EVENT_CHARACTERISTIC_CHANGED', 'EVENT_CHARACTERISTIC_CHANGED', 6, 1, 0, -1, 58);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000133', 'Characteristic Created', 'EVENT_CHARACTERISTIC_CREATED', 'EVENT_CHARACTERISTIC_CREATED', 6, 1, 0, -1, 59);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000134', 'Characteristic Deleted', 'EVENT_CHARACTERISTIC_DELETED', 'EVENT_CHARACTERISTIC_DELETED', 6, 1, 0, -1, 60);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000135', 'Project Status Changed (135)', 'EVENT_PROJECT_STATUS_CHANGED_135', 'EVENT_PROJECT_STATUS_CHANGED_135', 6, 1, 0, -1, 61);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000136', 'Project Status Created', 'EVENT_PROJECT_STATUS_CREATED', 'EVENT_PROJECT_STATUS_CREATED', 6, 1, 0, -1, 62);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000137', 'Project Status Deleted', 'EVENT_PROJECT_STATUS_DELETED', 'EVENT_PROJECT_STATUS_DELETED', 6, 1, 0, -1, 63);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000138', 'Task Status Changed (138)', 'EVENT_TASK_STATUS_CHANGED_138', 'EVENT_TASK_STATUS_CHANGED_138', 6, 1, 0, -1, 64);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000139', 'Task Status Created', 'EVENT_TASK_STATUS_CREATED', 'EVENT_TASK_STATUS_CREATED', 6, 1, 0, -1, 65);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000140', 'Task Status Deleted', 'EVENT_TASK_STATUS_DELETED', 'EVENT_TASK_STATUS_DELETED', 6, 1, 0, -1, 66);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000141', 'Document Version View Link Shared', 'EVENT_DOCUMENT_VERSION_VIEW_LINK_SHARED', 'EVENT_DOCUMENT_VERSION_VIEW_LINK_SHARED', 2, 1, 1, 0, 29);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000142', 'Document Version View Link Revoked', 'EVENT_DOCUMENT_VERSION_VIEW_LINK_REVOKED', 'EVENT_DOCUMENT_VERSION_VIEW_LINK_REVOKED', 2, 1, 1, 0, 30);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000143', 'Document Approval Forwarded', 'EVENT_DOCUMENT_APPROVAL_FORWARDED', 'EVENT_DOCUMENT_APPROVAL_FORWARDED', 1, 1, 1, 0, 9);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000144', 'Document Approval Revoked', 'EVENT_DOCUMENT_APPROVAL_REVOKED', 'EVENT_DOCUMENT_APPROVAL_REVOKED', 1, 1, 1, 0, 10);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000145', 'My Work Section Changed', 'EVENT_MY_WORK_SECTION_CHANGED', 'EVENT_MY_WORK_SECTION_CHANGED', 6, 1, 0, -1, 67);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000146', 'My Work Section Created', 'EVENT_MY_WORK_SECTION_CREATED', 'EVENT_MY_WORK_SECTION_CREATED', 6, 1, 0, -1, 68);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000147', 'My Work Section Deleted', 'EVENT_MY_WORK_SECTION_DELETED', 'EVENT_MY_WORK_SECTION_DELETED', 6, 1, 0, -1, 69);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000148', 'Email Environment Setup Changed', 'EVENT_EMAIL_ENVIRONMENT_SETUP_CHANGED', 'EVENT_EMAIL_ENVIRONMENT_SETUP_CHANGED', 6, 1, 0, -1, 70);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000149', 'Search Crawler Setup Changed', 'EVENT_SEARCH_CRAWLER_SETUP_CHANGED', 'EVENT_SEARCH_CRAWLER_SETUP_CHANGED', 6, 1, 0, -1, 71);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000150', 'Search Crawler Started', 'EVENT_SEARCH_CRAWLER_STARTED', 'EVENT_SEARCH_CRAWLER_STARTED', 6, 1, 0, -1, 72);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000151', 'External Web Connection Changed', 'EVENT_EXTERNAL_WEB_CONNECTION_CHANGED', 'EVENT_EXTERNAL_WEB_CONNECTION_CHANGED', 6, 1, 0, -1, 73);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000152', 'External Web Connection Created', 'EVENT_EXTERNAL_WEB_CONNECTION_CREATED', 'EVENT_EXTERNAL_WEB_CONNECTION_CREATED', 6, 1, 0, -1, 74);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000153', 'External Web Connection Deleted', 'EVENT_EXTERNAL_WEB_CONNECTION_DELETED', 'EVENT_EXTERNAL_WEB_CONNECTION_DELETED', 6, 1, 0, -1, 75);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000154', 'Workflow Connection Changed', 'EVENT_WORKFLOW_CONNECTION_CHANGED', 'EVENT_WORKFLOW_CONNECTION_CHANGED', 6, 1, 0, -1, 76);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000155', 'Workflow Connection Created', 'EVENT_WORKFLOW_CONNECTION_CREATED', 'EVENT_WORKFLOW_CONNECTION_CREATED', 6, 1, 0, -1, 77);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000156', 'Workflow Connection Deleted', 'EVENT_WORKFLOW_CONNECTION_DELETED', 'EVENT_WORKFLOW_CONNECTION_DELETED', 6, 1, 0, -1, 78);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000157', 'Asset Management Connection Changed', 'EVENT_ASSET_MANAGEMENT_CONNECTION_CHANGED', 'EVENT_ASSET_MANAGEMENT_CONNECTION_CHANGED', 6, 1, 0, -1, 79);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000158', 'Asset Management Connection Created', 'EVENT_ASSET_MANAGEMENT_CONNECTION_CREATED', 'EVENT_ASSET_MANAGEMENT_CONNECTION_CREATED', 6, 1, 0, -1, 80);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000159', 'Asset Management Connection Deleted', 'EVENT_ASSET_MANAGEMENT_CONNECTION_DELETED', 'EVENT_ASSET_MANAGEMENT_CONNECTION_DELETED', 6, 1, 0, -1, 81);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000160', 'Push Through Config Changed', 'EVENT_PUSH_THROUGH_CONFIG_CHANGED', 'EVENT_PUSH_THROUGH_CONFIG_CHANGED', 6, 1, 0, -1, 82);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000161', 'Push Through Config Created', 'EVENT_PUSH_THROUGH_CONFIG_CREATED', 'EVENT_PUSH_THROUGH_CONFIG_CREATED', 6, 1, 0, -1, 83);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000162', 'Push Through Config Deleted', 'EVENT_PUSH_THROUGH_CONFIG_DELETED', 'EVENT_PUSH_THROUGH_CONFIG_DELETED', 6, 1, 0, -1, 84);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000163', 'Tunnel Client Changed', 'EVENT_TUNNEL_CLIENT_CHANGED', 'EVENT_TUNNEL_CLIENT_CHANGED', 6, 1, 0, -1, 85);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000164', 'Tunnel Client Created', 'EVENT_TUNNEL_CLIENT_CREATED', 'EVENT_TUNNEL_CLIENT_CREATED', 6, 1, 0, -1, 86);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000165', 'Tunnel Client Deleted', 'EVENT_TUNNEL_CLIENT_DELETED', 'EVENT_TUNNEL_CLIENT_DELETED', 6, 1, 0, -1, 87);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000166', 'Saved Search Result Template Uploaded', 'EVENT_SAVED_SEARCH_RESULT_TEMPLATE_UPLOADED', 'EVENT_SAVED_SEARCH_RESULT_TEMPLATE_UPLOADED', 6, 1, 0, -1, 88);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000167', 'WFEngine Started', 'EVENT_WFENGINE_STARTED', 'EVENT_WFENGINE_STARTED', 6, 1, 0, -1, 89);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000168', 'Cleanup Tool Started', 'EVENT_CLEANUP_TOOL_STARTED', 'EVENT_CLEANUP_TOOL_STARTED', 6, 1, 0, -1, 90);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000169', 'SSOInstance Changed', 'EVENT_SSOINSTANCE_CHANGED', 'EVENT_SSOINSTANCE_CHANGED', 6, 1, 0, -1, 91);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000170', 'SSOInstance Created', 'EVENT_SSOINSTANCE_CREATED', 'EVENT_SSOINSTANCE_CREATED', 6, 1, 0, -1, 92);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000171', 'SSOInstance Deleted', 'EVENT_SSOINSTANCE_DELETED', 'EVENT_SSOINSTANCE_DELETED', 6, 1, 0, -1, 93);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000172', 'Document Type Settings Changed', 'EVENT_DOCUMENT_TYPE_SETTINGS_CHANGED', 'EVENT_DOCUMENT_TYPE_SETTINGS_CHANGED', 6, 1, 0, -1, 94);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000173', 'Project imported', 'EVENT_PROJECT_IMPORTED', 'EVENT_PROJECT_IMPORTED', 2, 1, 0, -1, 31);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000174', 'Project restored', 'EVENT_PROJECT_RESTORED', 'EVENT_PROJECT_RESTORED', 2, 1, 0, -1, 32);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000175', 'Project created (175)', 'EVENT_PROJECT_CREATED_175', 'EVENT_PROJECT_CREATED_175', 2, 1, 0, -1, 33);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000176', 'Project deleted', 'EVENT_PROJECT_DELETED', 'EVENT_PROJECT_DELETED', 2, 1, 0, -1, 34);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000177', 'QATool Changed', 'EVENT_QATOOL_CHANGED', 'EVENT_QATOOL_CHANGED', 6, 1, 0, -1, 95);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000178', 'QATool Created', 'EVENT_QATOOL_CREATED', 'EVENT_QATOOL_CREATED', 6, 1, 0, -1, 96);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000179', 'QATool Deleted', 'EVENT_QATOOL_DELETED', 'EVENT_QATOOL_DELETED', 6, 1, 0, -1, 97);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000180', 'List Config Changed', 'EVENT_LIST_CONFIG_CHANGED', 'EVENT_LIST_CONFIG_CHANGED', 6, 1, 0, -1, 98);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000181', 'List Config Created', 'EVENT_LIST_CONFIG_CREATED', 'EVENT_LIST_CONFIG_CREATED', 6, 1, 0, -1, 99);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000182', 'List Config Deleted', 'EVENT_LIST_CONFIG_DELETED', 'EVENT_LIST_CONFIG_DELETED', 6, 1, 0, -1, 100);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000183', 'User Type Changed', 'EVENT_USER_TYPE_CHANGED', 'EVENT_USER_TYPE_CHANGED', 4, 1, 0, -1, 16);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000184', 'Structured Content Config Changed', 'EVENT_STRUCTURED_CONTENT_CONFIG_CHANGED', 'EVENT_STRUCTURED_CONTENT_CONFIG_CHANGED', 6, 1, 0, -1, 101);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000185', 'Accessor Changed', 'EVENT_ACCESSOR_CHANGED', 'EVENT_ACCESSOR_CHANGED', 6, 1, 0, -1, 102);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000186', 'Accessor Created', 'EVENT_ACCESSOR_CREATED', 'EVENT_ACCESSOR_CREATED', 6, 1, 0, -1, 103);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000187', 'Accessor Deleted', 'EVENT_ACCESSOR_DELETED', 'EVENT_ACCESSOR_DELETED', 6, 1, 0, -1, 104);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000188', 'Accessor Configuration Changed', 'EVENT_ACCESSOR_CONFIGURATION_CHANGED', 'EVENT_ACCESSOR_CONFIGURATION_CHANGED', 6, 1, 0, -1, 105);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000189', 'Accessor Migration Added', 'EVENT_ACCESSOR_MIGRATION_ADDED', 'EVENT_ACCESSOR_MIGRATION_ADDED', 6, 1, 0, -1, 106);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000190', 'Accessor Migrations Cleared', 'EVENT_ACCESSOR_MIGRATIONS_CLEARED', 'EVENT_ACCESSOR_MIGRATIONS_CLEARED', 6, 1, 0, -1, 107);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000191', 'Accessor Migration State Changed', 'EVENT_ACCESSOR_MIGRATION_STATE_CHANGED', 'EVENT_ACCESSOR_MIGRATION_STATE_CHANGED', 6, 1, 0, -1, 108);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000192', 'Old Accessor Migrations Cleaned Up', 'EVENT_OLD_ACCESSOR_MIGRATIONS_CLEANED_UP', 'EVENT_OLD_ACCESSOR_MIGRATIONS_CLEANED_UP', 6, 1, 0, -1, 109);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000193', 'PCMConfig Changed', 'EVENT_PCMCONFIG_CHANGED', 'EVENT_PCMCONFIG_CHANGED', 6, 1, 0, -1, 110);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000194', 'Structured Content Annotation Changed', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_CHANGED', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_CHANGED', 2, 1, 0, -1, 35);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000195', 'Structured Content Annotation Added', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_ADDED', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_ADDED', 2, 1, 0, -1, 36);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000196', 'Structured Content Annotation Deleted', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_DELETED', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_DELETED', 2, 1, 0, -1, 37);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000197', 'Structured Content Annotation Resolved', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_RESOLVED', 'EVENT_STRUCTURED_CONTENT_ANNOTATION_RESOLVED', 2, 1, 0, -1, 38);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000198', 'Personal Saved Search Changed', 'EVENT_PERSONAL_SAVED_SEARCH_CHANGED', 'EVENT_PERSONAL_SAVED_SEARCH_CHANGED', 6, 1, 0, -1, 111);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000199', 'Personal Saved Search Created', 'EVENT_PERSONAL_SAVED_SEARCH_CREATED', 'EVENT_PERSONAL_SAVED_SEARCH_CREATED', 6, 1, 0, -1, 112);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000200', 'Personal Saved Search Deleted', 'EVENT_PERSONAL_SAVED_SEARCH_DELETED', 'EVENT_PERSONAL_SAVED_SEARCH_DELETED', 6, 1, 0, -1, 113);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000201', 'External APIChanged', 'EVENT_EXTERNAL_APICHANGED', 'EVENT_EXTERNAL_APICHANGED', 6, 1, 0, -1, 114);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000202', 'External APICreated', 'EVENT_EXTERNAL_APICREATED', 'EVENT_EXTERNAL_APICREATED', 6, 1, 0, -1, 115);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000203', 'External APIDeleted', 'EVENT_EXTERNAL_APIDELETED', 'EVENT_EXTERNAL_APIDELETED', 6, 1, 0, -1, 116);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000204', 'Named Configuration Changed', 'EVENT_NAMED_CONFIGURATION_CHANGED', 'EVENT_NAMED_CONFIGURATION_CHANGED', 6, 1, 0, -1, 117);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000205', 'Named Configuration Created', 'EVENT_NAMED_CONFIGURATION_CREATED', 'EVENT_NAMED_CONFIGURATION_CREATED', 6, 1, 0, -1, 118);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000206', 'Named Configuration Deleted', 'EVENT_NAMED_CONFIGURATION_DELETED', 'EVENT_NAMED_CONFIGURATION_DELETED', 6, 1, 0, -1, 119);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000207', 'View Cache Cleared', 'EVENT_VIEW_CACHE_CLEARED', 'EVENT_VIEW_CACHE_CLEARED', 6, 1, 0, -1, 120);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000208', 'Structured Content Document Version Accepted', 'EVENT_STRUCTURED_CONTENT_DOCUMENT_VERSION_ACCEPTED', 'EVENT_STRUCTURED_CONTENT_DOCUMENT_VERSION_ACCEPTED', 2, 1, 0, -1, 39);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000209', 'Search Index Backup Started', 'EVENT_SEARCH_INDEX_BACKUP_STARTED', 'EVENT_SEARCH_INDEX_BACKUP_STARTED', 6, 1, 0, -1, 121);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000210', 'Group Flexible Admin Right Changed', 'EVENT_GROUP_FLEXIBLE_ADMIN_RIGHT_CHANGED', 'EVENT_GROUP_FLEXIBLE_ADMIN_RIGHT_CHANGED', 8, 1, 0, -1, 5);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000211', 'Structured Content Revert Copy Local', 'EVENT_STRUCTURED_CONTENT_REVERT_COPY_LOCAL', 'EVENT_STRUCTURED_CONTENT_REVERT_COPY_LOCAL', 2, 1, 0, -1, 40);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000212', 'Perspective Created', 'EVENT_PERSPECTIVE_CREATED', 'EVENT_PERSPECTIVE_CREATED', 2, 1, 0, -1, 41);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000213', 'Discussion Thread Resolved', 'EVENT_DISCUSSION_THREAD_RESOLVED', 'EVENT_DISCUSSION_THREAD_RESOLVED', 7, 1, 0, -1, 7);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000214', 'Discussion Thread Un Resolved', 'EVENT_DISCUSSION_THREAD_UN_RESOLVED', 'EVENT_DISCUSSION_THREAD_UN_RESOLVED', 7, 1, 0, -1, 8);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000215', 'Verification Code Sent', 'EVENT_VERIFICATION_CODE_SENT', 'EVENT_VERIFICATION_CODE_SENT', 2, 1, 0, -1, 42);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000217', 'Shared Secure Link Disabled', 'EVENT_SHARED_SECURE_LINK_DISABLED', 'EVENT_SHARED_SECURE_LINK_DISABLED', 2, 1, 0, -1, 43);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000218', 'List Created', 'EVENT_LIST_CREATED', 'EVENT_LIST_CREATED', 6, 1, 0, -1, 122);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000219', 'List Deleted', 'EVENT_LIST_DELETED', 'EVENT_LIST_DELETED', 6, 1, 0, -1, 123);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000220', 'List Data Deleted', 'EVENT_LIST_DATA_DELETED', 'EVENT_LIST_DATA_DELETED', 6, 1, 0, -1, 124);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000221', 'Task Type Dashboards Changed', 'EVENT_TASK_TYPE_DASHBOARDS_CHANGED', 'EVENT_TASK_TYPE_DASHBOARDS_CHANGED', 6, 1, 0, -1, 125);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000226', 'CHILIConfiguration Created', 'EVENT_CHILICONFIGURATION_CREATED', 'EVENT_CHILICONFIGURATION_CREATED', 6, 1, 0, -1, 126);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000227', 'CHILIConfiguration Deleted', 'EVENT_CHILICONFIGURATION_DELETED', 'EVENT_CHILICONFIGURATION_DELETED', 6, 1, 0, -1, 127);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000228', 'CHILIConfiguration Changed', 'EVENT_CHILICONFIGURATION_CHANGED', 'EVENT_CHILICONFIGURATION_CHANGED', 6, 1, 0, -1, 128);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000229', 'Dictionary Created', 'EVENT_DICTIONARY_CREATED', 'EVENT_DICTIONARY_CREATED', 6, 1, 0, -1, 129);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000230', 'Dictionary Deleted', 'EVENT_DICTIONARY_DELETED', 'EVENT_DICTIONARY_DELETED', 6, 1, 0, -1, 130);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000231', 'Dictionary Word Added', 'EVENT_DICTIONARY_WORD_ADDED', 'EVENT_DICTIONARY_WORD_ADDED', 6, 1, 0, -1, 131);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000232', 'Dictionary Word Deleted', 'EVENT_DICTIONARY_WORD_DELETED', 'EVENT_DICTIONARY_WORD_DELETED', 6, 1, 0, -1, 132);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000234', 'Dictionary Word Rejected', 'EVENT_DICTIONARY_WORD_REJECTED', 'EVENT_DICTIONARY_WORD_REJECTED', 6, 1, 0, -1, 133);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000235', 'Dictionary Word Requested', 'EVENT_DICTIONARY_WORD_REQUESTED', 'EVENT_DICTIONARY_WORD_REQUESTED', 6, 1, 0, -1, 134);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000236', 'List Changed', 'EVENT_LIST_CHANGED', 'EVENT_LIST_CHANGED', 6, 1, 0, -1, 135);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000237', 'Dictionary Request Cancelled', 'EVENT_DICTIONARY_REQUEST_CANCELLED', 'EVENT_DICTIONARY_REQUEST_CANCELLED', 6, 1, 0, -1, 136);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000238', 'Perspective Downloaded', 'EVENT_PERSPECTIVE_DOWNLOADED', 'EVENT_PERSPECTIVE_DOWNLOADED', 2, 1, 0, -1, 44);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000241', 'Tasks Plugin Preferences Changed', 'EVENT_TASKS_PLUGIN_PREFERENCES_CHANGED', 'EVENT_TASKS_PLUGIN_PREFERENCES_CHANGED', 6, 1, 0, -1, 137);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000245', 'User Function Changed', 'EVENT_USER_FUNCTION_CHANGED', 'EVENT_USER_FUNCTION_CHANGED', 4, 1, 0, -1, 17);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000246', 'Perspective Failure', 'EVENT_PERSPECTIVE_FAILURE', 'EVENT_PERSPECTIVE_FAILURE', 2, 1, 0, -1, 45);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000247', 'Approval Stamp Settings Changed', 'EVENT_APPROVAL_STAMP_SETTINGS_CHANGED', 'EVENT_APPROVAL_STAMP_SETTINGS_CHANGED', 6, 1, 0, -1, 138);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000248', 'Proof Report Settings Changed', 'EVENT_PROOF_REPORT_SETTINGS_CHANGED', 'EVENT_PROOF_REPORT_SETTINGS_CHANGED', 6, 1, 0, -1, 139);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000249', 'Dashboard Script Changed', 'EVENT_DASHBOARD_SCRIPT_CHANGED', 'EVENT_DASHBOARD_SCRIPT_CHANGED', 6, 1, 0, -1, 140);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000250', 'Dashboard Script Created', 'EVENT_DASHBOARD_SCRIPT_CREATED', 'EVENT_DASHBOARD_SCRIPT_CREATED', 6, 1, 0, -1, 141);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000251', 'Dashboard Script Deleted', 'EVENT_DASHBOARD_SCRIPT_DELETED', 'EVENT_DASHBOARD_SCRIPT_DELETED', 6, 1, 0, -1, 142);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000252', 'Quality Inspection User Review Added', 'EVENT_QUALITY_INSPECTION_USER_REVIEW_ADDED', 'EVENT_QUALITY_INSPECTION_USER_REVIEW_ADDED', 2, 1, 0, -1, 46);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000253', 'Quality Inspection User Review Changed', 'EVENT_QUALITY_INSPECTION_USER_REVIEW_CHANGED', 'EVENT_QUALITY_INSPECTION_USER_REVIEW_CHANGED', 2, 1, 0, -1, 47);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000254', 'Quality Inspection User Review Deleted', 'EVENT_QUALITY_INSPECTION_USER_REVIEW_DELETED', 'EVENT_QUALITY_INSPECTION_USER_REVIEW_DELETED', 2, 1, 0, -1, 48);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000255', 'User Password Unblocked', 'EVENT_USER_PASSWORD_UNBLOCKED', 'EVENT_USER_PASSWORD_UNBLOCKED', 4, 1, 0, -1, 18);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000256', 'User Password Blocked', 'EVENT_USER_PASSWORD_BLOCKED', 'EVENT_USER_PASSWORD_BLOCKED', 4, 1, 0, -1, 19);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000257', 'Download Format', 'EVENT_DOWNLOAD_FORMAT', 'EVENT_DOWNLOAD_FORMAT', 6, 1, 0, -1, 143);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000258', 'Registration Option Changed', 'EVENT_REGISTRATION_OPTION_CHANGED', 'EVENT_REGISTRATION_OPTION_CHANGED', 2, 1, 0, -1, 49);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000259', 'Registration Option Created', 'EVENT_REGISTRATION_OPTION_CREATED', 'EVENT_REGISTRATION_OPTION_CREATED', 2, 1, 0, -1, 50);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000260', 'Registration Option Deleted', 'EVENT_REGISTRATION_OPTION_DELETED', 'EVENT_REGISTRATION_OPTION_DELETED', 2, 1, 0, -1, 51);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000261', 'Login Tracking Cleanup Started', 'EVENT_LOGIN_TRACKING_CLEANUP_STARTED', 'EVENT_LOGIN_TRACKING_CLEANUP_STARTED', 6, 1, 0, -1, 144);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000262', 'User Timezone Changed', 'EVENT_USER_TIMEZONE_CHANGED', 'EVENT_USER_TIMEZONE_CHANGED', 4, 1, 0, -1, 20);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000263', 'Content Mapping Created', 'EVENT_CONTENT_MAPPING_CREATED', 'EVENT_CONTENT_MAPPING_CREATED', 6, 1, 0, -1, 145);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000264', 'Content Mapping Changed', 'EVENT_CONTENT_MAPPING_CHANGED', 'EVENT_CONTENT_MAPPING_CHANGED', 6, 1, 0, -1, 146);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000265', 'Content Mapping Deleted', 'EVENT_CONTENT_MAPPING_DELETED', 'EVENT_CONTENT_MAPPING_DELETED', 6, 1, 0, -1, 147);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000266', 'Project History Archived', 'EVENT_PROJECT_HISTORY_ARCHIVED', 'EVENT_PROJECT_HISTORY_ARCHIVED', 2, 1, 0, -1, 52);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000267', 'Login Tracking Automated Cleanup Minimum Age Days Changed', 'EVENT_LOGIN_TRACKING_AUTOMATED_CLEANUP_MINIMUM_AGE_DAYS_CHANGED', 'EVENT_LOGIN_TRACKING_AUTOMATED_CLEANUP_MINIMUM_AGE_DAYS_CHANGED', 6, 1, 0, -1, 148);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000268', 'Doc Task Regen Request Created', 'EVENT_DOC_TASK_REGEN_REQUEST_CREATED', 'EVENT_DOC_TASK_REGEN_REQUEST_CREATED', 6, 1, 0, -1, 149);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000269', 'Wild Fly Log Level', 'EVENT_WILD_FLY_LOG_LEVEL', 'EVENT_WILD_FLY_LOG_LEVEL', 6, 1, 0, -1, 150);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000270', 'Search Index Restore Started', 'EVENT_SEARCH_INDEX_RESTORE_STARTED', 'EVENT_SEARCH_INDEX_RESTORE_STARTED', 6, 1, 0, -1, 151);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000271', 'Doc Task Regen Request Canceled', 'EVENT_DOC_TASK_REGEN_REQUEST_CANCELED', 'EVENT_DOC_TASK_REGEN_REQUEST_CANCELED', 6, 1, 0, -1, 152);
INSERT INTO WC_Events (Id, Event_name, Event_Language_Str, Display_Lang_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, NotifyAt, Display_Order) VALUES ('00001_0000000272', 'Doc Task Regen Request Status Changed', 'EVENT_DOC_TASK_REGEN_REQUEST_STATUS_CHANGED', 'EVENT_DOC_TASK_REGEN_REQUEST_STATUS_CHANGED', 6, 1, 0, -1, 153);
INSERT INTO Users (Id, UserName, LastName, User_key, guaranteed_access, N_Consecutive_Failed_Logins, Pwrd_Last_Modified) VALUES ('00001_0000000001', 'ADMIN', 'ADMIN', '958FB31F252801FA9B7AD484A7DB4DDBD0AD1E3A79F69D18343', 0, 0, CURRENT_TIMESTAMP);
INSERT INTO Users (Id, UserName, LastName, User_key, guaranteed_access, N_Consecutive_Failed_Logins, Pwrd_Last_Modified) VALUES ('00001_0000000002', 'CADX', 'CADX', '958FBC1F252B02FA9B75D484A7DB4DDBD0AD1E3D78F69D183430', 0, 9999, CURRENT_TIMESTAMP);
INSERT INTO Users (Id, UserName, LastName, User_key, guaranteed_access, N_Consecutive_Failed_Logins, Pwrd_Last_Modified) VALUES ('00001_0000000003', 'CLEANUP', 'CLEANUP', '958FBD1F252A03FA9B74D484A7DB4DDBD0AD1E3C7BF69D183539', 0, 9999, CURRENT_TIMESTAMP);
INSERT INTO Users (Id, UserName, LastName, User_key, guaranteed_access, N_Consecutive_Failed_Logins, Pwrd_Last_Modified) VALUES ('00001_0000000004', 'WORKFLOW', 'WORKFLOW', '958EB41F252504FA987DD484A7DB4DDBD0AD1E3F7DF69D183538', 0, 9999, CURRENT_TIMESTAMP);
-- ADMIN and the built-in service users are registered users, as the code makes users; only the
-- e-mail-only users of UserTMBean.loadCreateUnregisteredUser are not.
UPDATE Users SET Registered_User = 1;
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_COMPLEX_PASSWORDS_REQUIRED', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_MAX_PASSWORD_AGE_DAYS', '-1');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_APPROVAL_PASSWORD_REQUIRED', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_ALLOW_ALTERNATIVE_PASSWORD', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_PASSWORD_MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED', 'false');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_PASSWORD_MAX_CONSECUTIVE_FAILED_LOGINS', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_MIN_PASSWORD_LENGTH', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_MIN_UNIQUE_PASSWORDS', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_USERNAME_RETYPE_REQUIRED', '0');
INSERT INTO Password_Settings (DefaultName, Value) VALUES ('WC_SIGNATURE_AUTO_COMPLETE_ENABLED', '0');
INSERT INTO Role_Definitions (Id, DefName) VALUES ('00001_0000000001', 'Administrator');
INSERT INTO Role_Definitions (Id, DefName) VALUES ('00001_0000000002', 'Project Manager');
INSERT INTO Role_Definitions (Id, DefName) VALUES ('00001_0000000003', 'Project Creator');
INSERT INTO User_Roles (Id, User_Id, Role_Id) VALUES ('00001_0000000001', '00001_0000000001', '00001_0000000001');
-- an administrator is also a project manager (UserDB.loadUserPermissions); the session's manager flag comes from this role
INSERT INTO User_Roles (Id, User_Id, Role_Id) VALUES ('00001_0000000002', '00001_0000000001', '00001_0000000002');
INSERT INTO Menus (Id, Menu_Name) VALUES ('00001_0000000001', 'Default menu');
INSERT INTO Menus (Id, Menu_Name) VALUES ('00001_0000000002', 'Administrator menu');
INSERT INTO Profile_Defaults (DefaultName, Value) VALUES ('WC_MENU_CONFIG', '00001_0000000001');
-- The administrators group: the fixed id the code gives it (GroupRolePermissionChecker,
-- SavedSearchVisibility), the name GroupDB reserves, the administrator role is_Admin_Group counts.
INSERT INTO Groups (Id, GroupName) VALUES ('00001_0000000001', 'ADMINS');
INSERT INTO Group_Roles (Id, Group_Id, Role_Id) VALUES ('00001_0000000001', '00001_0000000001', '00001_0000000001');
UPDATE Sites SET LastRoleDefIndex = 3, LastUserRoleIndex = 2, LastMenuIndex = 2, LastGroupIndex = 1, LastGroupRoleIndex = 1 WHERE Id = 1;
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000001', 'Text', '00001_0000000001', '00001_0000000001', 0);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000002', 'Integer', '00001_0000000001', '00001_0000000001', 1);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000003', 'Float', '00001_0000000001', '00001_0000000001', 2);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000004', 'Distance', '00001_0000000002', '00001_0000000003', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000005', 'Area', '00001_0000000005', '00001_0000000004', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000006', 'Volume', '00001_0000000007', '00001_0000000006', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000007', 'Weight', '00001_0000000009', '00001_0000000008', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000008', 'Distance1', '00001_0000000012', '00001_0000000013', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000009', 'Area1', '00001_0000000014', '00001_0000000015', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000010', 'Area2', '00001_0000000016', '00001_0000000017', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000011', 'Volume1', '00001_0000000018', '00001_0000000019', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000012', 'Volume2', '00001_0000000020', '00001_0000000021', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000013', 'Weight1', '00001_0000000022', '00001_0000000023', 3);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000020', 'DateTime', '00001_0000000001', '00001_0000000001', 4);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000021', 'RichText', '00001_0000000001', '00001_0000000001', 5);
INSERT INTO Attrib_units (Id, Attrib_Unit_Name, Imp_Id, Met_Id, Type) VALUES ('00001_0000000022', 'DocumentReference', '00001_0000000001', '00001_0000000001', 6);
-- The built-in external API definition of the WebCenter SDK (ExternalAPIDefinition.WEBCENTER_SDK:
-- its fixed id, default base url and authentication); new definitions are numbered after it.
INSERT INTO ExternalAPI (Id, Name, Description, Baseurl, Authentication_Method) VALUES ('00001_0000000001', 'WebCenter SDK', 'WebCenter SDK', 'https://localhost', 'NONE');
UPDATE Sites SET LastExternalAPIIndex = 1 WHERE Id = 1;
-- The statuses the code gives a document version's view task (Doc_Tasks.Statis_id): the view
-- task running (ViewerTMBean, CHILIBean, PageListTMBean), its views made (AppXBean,
-- AnnotationWriterTMBean), failed (ViewerTMBean, AppXBean), its views deleted (DocVersionViewMgr).
INSERT INTO Task_Status (Id, Status_Name) VALUES ('00001_0000000002', 'Running');
INSERT INTO Task_Status (Id, Status_Name) VALUES ('00001_0000000003', 'Completed');
INSERT INTO Task_Status (Id, Status_Name) VALUES ('00001_0000000005', 'Failed');
INSERT INTO Task_Status (Id, Status_Name) VALUES ('00001_0000000006', 'Views Deleted');

-- Indices
CREATE UNIQUE INDEX approvalTypeNameIndex ON approval_type (Type_Name);
CREATE INDEX boardfolderNameindex ON Board_Folder (folderName);
CREATE UNIQUE INDEX categoryname ON Categories (CategoryName);
CREATE INDEX characteristicname ON Characteristics (CharName);
CREATE INDEX characteristicpath ON Characteristics (FullPath);
CREATE UNIQUE INDEX companyname ON Companies (CompanyName);
CREATE UNIQUE INDEX UQ__Content___737584F69085FE4B ON Content_Permission (Name);
CREATE UNIQUE INDEX damconnectionnameindex ON DAMConnections (Name);
CREATE UNIQUE INDEX dashboardscriptsnameindex ON Dashboard_Scripts (Name);
CREATE UNIQUE INDEX codename ON design_Characteristics (Code);
CREATE UNIQUE INDEX doctypename ON Doc_Types (Type_Name);
CREATE UNIQUE INDEX DownloadFormatsname ON Download_Formats (FormatName, Doc_Type_ID);
CREATE UNIQUE INDEX externalwebconfignameindex ON ExternalWeb_Configurations (Name);
CREATE UNIQUE INDEX FluteCodeindex ON Flute (fluteCode);
CREATE UNIQUE INDEX groupnamewithtype ON Groups (GroupName, IsRole);
CREATE UNIQUE INDEX U_ICO_FILENAME ON Icon (File_Name);
CREATE UNIQUE INDEX UQ__JavaScri__737584F69F6FC440 ON JavaScript_Script (Name);
CREATE UNIQUE INDEX locationcompany ON Locations (LocationName, Company_ID);
CREATE UNIQUE INDEX Mediumindex ON Medium (boardid, fluteid);
CREATE UNIQUE INDEX U_NAMED_CONFIG_NAME ON Named_Configuration (Name);
CREATE UNIQUE INDEX onerowindex ON OneRow_table (OneColumn);
CREATE UNIQUE INDEX persptypeindex ON Perspective_Types (Name);
CREATE UNIQUE INDEX ui_PushThroughFolderName ON Push_Through_Folders (Name, workflow_connection);
CREATE UNIQUE INDEX qatoolnameindex ON QATools (Name);
CREATE UNIQUE INDEX defname ON Role_Definitions (DefName, Company_Id);
CREATE UNIQUE INDEX Role_to_Role_Assign ON Role_To_Role_Assign_Right (Assigner_RoleId, Assignee_RoleId);
CREATE INDEX RE_RulesCollection_Index ON RuleEngine_RulesCollection (Collection_ID);
CREATE UNIQUE INDEX TaskName ON Tasks (Task_Name);
CREATE UNIQUE INDEX TaskStatusName ON Task_Status (Status_Name);
CREATE UNIQUE INDEX TicketParamsIndex ON Ticket_Parameters (Task_Id, Param_Name);
CREATE UNIQUE INDEX username ON Users (UserName);
CREATE INDEX IX_DELETEDMAXSESSIONSID ON Users (Deleted, MaxSessions, Id);
CREATE INDEX idx_Users_Names_Index ON Users (LastName, FirstName, UserName);
CREATE INDEX index_102_19_00 ON Users (Deleted, guaranteed_access);
CREATE INDEX index_102_00_00 ON Users_in_Group (Group_Id);
CREATE INDEX usersingroupdeletedindex ON Users_in_Group (Deleted);
CREATE INDEX index_102_00_01 ON Users_in_Group (Deleted, Group_Id);
CREATE UNIQUE INDEX ui_userid_21_11 ON Users_in_Group (User_Id, Group_Id);
CREATE UNIQUE INDEX profileuserid ON User_Profile (User_Id, Profile_Name);
CREATE UNIQUE INDEX ui_userrole_21_11 ON User_Roles (User_Id, Role_Id);
CREATE INDEX userrolesdeletedindex ON User_Roles (Deleted);
CREATE UNIQUE INDEX WCEVENTS_ORDER_UK ON WC_Events (Event_Type, Display_Order);
CREATE UNIQUE INDEX eventindex ON WC_Events (Event_name);
CREATE UNIQUE INDEX wcreportindex ON WC_Reports (Report_Name);
CREATE UNIQUE INDEX wcreportsgrouppermcheckindex ON WC_Reports_Group_Permissions (Report_ID, Group_ID);
CREATE UNIQUE INDEX wcstatusindex ON WC_Statuses (Status_Name);
CREATE UNIQUE INDEX wf_wfexttokendata_i1 ON wf_wfexttokendata (TokenID);
CREATE UNIQUE INDEX wf_wfexttokendata_i2 ON wf_wfexttokendata (WFID, TokenID);
CREATE UNIQUE INDEX wf_wfinstances_i1 ON wf_wfinstances (ID);
CREATE UNIQUE INDEX wf_wftokens_i1 ON wf_wftokens (ID);
CREATE UNIQUE INDEX wf_wftokens_i2 ON wf_wftokens (WFID, State, ID);
CREATE UNIQUE INDEX wf_wftokens_i3 ON wf_wftokens (WFID, PlaceID, ID);
CREATE UNIQUE INDEX wf_wftokens_i4 ON wf_wftokens (WFID, ID);
CREATE UNIQUE INDEX wf_wftokens_i5 ON wf_wftokens (Mark, WFID, ID);
CREATE INDEX wf_wftriggers_i3 ON wf_wftriggers (WFID, ExtTriggerID);
CREATE INDEX wf_wftriggers_i2 ON wf_wftriggers (TokenID, Armed, ExtTriggerID);
CREATE UNIQUE INDEX wf_wftriggers_i1 ON wf_wftriggers (ExtTriggerID, TokenID);
CREATE UNIQUE INDEX attribunitname ON Attrib_units (Attrib_Unit_Name);
CREATE INDEX boarddescriptionindex ON Board (description);
CREATE UNIQUE INDEX BoardCodeDescindex ON Board (boardCode, description);
CREATE INDEX boardcodeindex ON Board (boardCode);
CREATE UNIQUE INDEX boardlocationvisibilityindex ON board_location_def_vis (Board_ID, Location_ID);
CREATE UNIQUE INDEX CART_USER_ID_NAME_INDEX ON Cart (User_ID, Name);
CREATE INDEX IX_DASHBOARDUSERID ON Dashboards (User_ID);
CREATE INDEX IX_DASHBOARDCOMPANYID ON Dashboards (Company_ID);
CREATE INDEX docname ON Documents (DocName);
CREATE INDEX docsdeletedindex ON Documents (Deleted);
CREATE INDEX index_102_17_00 ON Documents (Deleted, Checked_Owner_Id);
CREATE UNIQUE INDEX docstoragedocindex ON Document_Storage (Doc_Id, Perspective_type_id);
CREATE INDEX docversiondeletedindex ON Doc_Version (Deleted);
CREATE INDEX docversion_docid_index ON Doc_Version (Doc_Id);
CREATE INDEX IX_DELETED_DOC_VERSIONS ON Doc_Version (Deleted);
CREATE INDEX index_102_23_00 ON Doc_Version (upload_doc_type_id);
CREATE UNIQUE INDEX UK_DOC_VERSION_CLOUD_CONTENT_STREAM ON Doc_Version_Cloud_Content_Stream (Doc_Version_ID, Node_Name, Content_ID, Content_Version);
CREATE UNIQUE INDEX UQ__Doc_Vers__209C3C3CD13E2EDA ON Doc_Version_Download_Tracker (Doc_Version_Id);
CREATE UNIQUE INDEX DocCharindex ON doc_characteristics (Doc_Id, Char_Id);
CREATE UNIQUE INDEX DocSubCharIndex ON doc_subversion_char (Version_Id, Owner_id, Char_id);
CREATE UNIQUE INDEX DocSubversionindex ON Doc_Subversion_Storage (Doc_version_id, Perspective_type_id, Owner_id);
CREATE UNIQUE INDEX doctasksindex ON doc_tasks (Doc_Version_Id, View_type);
CREATE INDEX docthread_index ON doc_threads (Doc_Id);
CREATE INDEX docthreadupdatedindex ON doc_threads (Last_Updated_Date);
CREATE INDEX docthread_docid_index ON Doc_Thread_Messages (Doc_Id);
CREATE UNIQUE INDEX docverstoragedocindex ON Doc_Version_Storage (Doc_version_id, Perspective_type_id);
CREATE UNIQUE INDEX downloadGroupperm ON Download_Group_Permissions (Format_Id, Group_Id);
CREATE UNIQUE INDEX downloaduserperm ON Download_User_Permissions (Format_Id, User_Id);
CREATE UNIQUE INDEX UNIQ_FILES_LOC_ACC ON File_Pointer (Location_ref, Accessor_ID);
CREATE UNIQUE INDEX grouprole ON Group_Roles (Group_Id, Role_Id);
CREATE INDEX hierboardkeyindex ON Hierarchical_Boards (board_folder_key);
CREATE INDEX managerscompanyvisibility ON managers_company_visibility (User_ID, Location_ID);
CREATE INDEX managersgroupvisibility ON managers_group_visibility (User_ID, Group_ID);
CREATE INDEX idx_notificationcenterevent_userid ON Notification_Center_Event (Recipient_User_ID);
CREATE UNIQUE INDEX pagelistdocpropertiesindex ON PageList_Document_Properties (Doc_Id);
CREATE UNIQUE INDEX pagelistdocversionpropertiesindex ON PageList_DocVersion_Properties (DocVersion_Id);
CREATE UNIQUE INDEX pagelistpagepropertiesindex ON PageList_Page_Properties (DocVersion_Id, VersionPageIndex);
CREATE UNIQUE INDEX perspectivename ON Perspectives (Version_id, PerspectiveName);
CREATE INDEX projhistoryoperatorindex ON Project_History (Operator_id);
CREATE INDEX projhistoryindex ON Project_History (Project_id);
CREATE INDEX projhistorytaskindex ON Project_History (Task_ID);
CREATE INDEX projhistorydocumentindex ON Project_History (DocVersion_ID);
CREATE UNIQUE INDEX refdocversionindex ON Reference_Doc_Version (Reference_Doc_Version_id, Primary_Doc_Version_id);
CREATE UNIQUE INDEX rsetname ON Restricted_Sets (RSetName, Unit_Type_id);
CREATE UNIQUE INDEX uniqueUserNames ON Saved_Searches (User_Id, Name);
CREATE UNIQUE INDEX SSVIS_SS_GRP_COM_LOC_UI ON Saved_Search_Visibility (Saved_Search_ID, Group_ID, Company_ID, Location_ID);
CREATE INDEX idx_Share_Secure_Link_Documents_Share_Id ON Share_Secure_Link_Documents (Share_Id);
CREATE INDEX SSOU_REVERSE_LOOKUP ON sso_user_config (sso_id, reverse_lookup);
CREATE INDEX SSOU_SSOI_AND_USR ON sso_user_config (sso_id, user_id);
CREATE INDEX IX_141_SUBMITTEDAPPROVALST1_6 ON Submitted_Approval_Status (CopiedFrom, DocVersion_Id, Doc_Id, Project_Id, Approval_Status, Id);
CREATE INDEX index_102_12_00 ON Submitted_Approval_Status (Doc_Id);
CREATE INDEX IX_141_SUBMITTEDAPPROVALST2_6 ON Submitted_Approval_Status (Id, CopiedFrom, DocVersion_Id, Doc_Id, Project_Id, Approval_Status);
CREATE INDEX index_102_12_01 ON Submitted_Approval_Status (CopiedFrom);
CREATE INDEX submittedstatus_version_index ON Submitted_Approval_Status (DocVersion_Id, Stage_ID);
CREATE INDEX userfieldname ON Userfields (UserfieldName);
CREATE INDEX usermgmnthistoryindex2 ON User_Management_History (Operator_id);
CREATE INDEX usermgmnthistoryindex1 ON User_Management_History (Event_user_id);
CREATE INDEX idx_viewlocation_docver ON View_Location (Doc_Version_ID);
CREATE UNIQUE INDEX wctasktypestatusindex ON WCTask_Type_Status (Task_Type_ID, Status_ID);
CREATE UNIQUE INDEX wclistindex ON WC_Lists (Name);
CREATE UNIQUE INDEX attributename ON Attributes (AttributeName);
CREATE UNIQUE INDEX idx_DocDAMLink_DocVerID_DAMID ON Document_DAM_Link (Doc_Ver_Id, Dam_Id);
CREATE INDEX index_102_03_01 ON Doc_Attributes (Deleted, Doc_Id, Version_Id);
CREATE INDEX docattrversion_index ON Doc_Attributes (Version_Id);
CREATE UNIQUE INDEX docattr ON Doc_Attributes (Doc_Id, Version_Id, Attr_Id);
CREATE INDEX index_102_03_00 ON Doc_Attributes (Deleted, Version_Id);
CREATE UNIQUE INDEX DocSubAttrindex ON Doc_subversion_Attributes (Version_Id, Attr_Id, Owner_id);
CREATE UNIQUE INDEX uq_listcascadingname ON List_Cascading (Name);
CREATE INDEX IX_141_PROJECTS1_1 ON Projects (Status_id);
CREATE UNIQUE INDEX projectname ON Projects (ProjectName);
CREATE INDEX project_istempl_index ON Projects (IsTemplate);
CREATE INDEX project_manager_index ON Projects (Manager_Id, Group_PM);
CREATE INDEX index_102_18_00 ON Projects (Deleted, Manager_Id, IsTemplate, Group_PM, Status_id);
CREATE INDEX index_102_18_01 ON Projects (Group_PM);
CREATE INDEX IX_141_PROJECTS2_4_1 ON Projects (IsTemplate, Id, Deleted, Status_id);
CREATE INDEX index_102_22_00 ON Project_Wc_Event (Deleted, Project_id, Event_id);
CREATE UNIQUE INDEX projeventindex ON Project_Wc_Event (Project_id, Folder_id, Event_id);
CREATE INDEX RE_Triggers_ProjectRule_Index ON RuleEngine_Triggers (Project_Id, Rule_Id);
CREATE INDEX Template_Config_Setup_index ON Template_Config_Setup (Template_Id);
CREATE UNIQUE INDEX wctasktypeindex ON WCTask_type (Type_Name);
CREATE UNIQUE INDEX wctasktypecheckindex ON WCTask_Type_Checklist (Task_Type_ID, Item_Name);
CREATE UNIQUE INDEX wctasktypespecindex ON WCTask_Type_Specification_Map (Task_Type_ID, Attr_ID);
CREATE INDEX docVerAnnotationIndex ON annotation_comment (Doc_Version_ID, Project_ID, User_ID);
CREATE INDEX appmaster_userid_index ON Approval_Master (User_ID);
CREATE INDEX appmaster_groupid_index ON Approval_Master (Group_ID);
CREATE INDEX appmaster_versionid_index ON Approval_Master (DocVersion_ID);
CREATE INDEX index_102_07_00 ON Approval_Master (PMIsMaster);
CREATE INDEX index_102_07_02 ON Approval_Master (User_ID, Group_ID, PMIsMaster);
CREATE INDEX index_102_07_01 ON Approval_Master (Project_ID, PMIsMaster);
CREATE UNIQUE INDEX docApprovalRulesIndex ON approval_rules (Project_ID, Document_ID);
CREATE UNIQUE INDEX docVerApprovalStatusIndex ON approval_status (Project_ID, Document_Version_ID, User_ID, On_Behalf_Of);
CREATE INDEX approverlist ON approver_list (Project_ID, Document_ID, User_ID);
CREATE INDEX IX_ATTCATMAP_DELETEDATTRID ON Attribute_Category_Map (Deleted, Attr_Id);
CREATE INDEX CART_ITEM_CART_DOCVER_ID_INDEX ON Cart_Item (Cart_ID, Doc_Version_ID);
CREATE INDEX CART_ITEM_CART_PROJ_ID_INDEX ON Cart_Item (Cart_ID, Project_ID);
CREATE INDEX DoctypeAutoName_CatId_Indx ON Doctype_AutoNaming (Category_Id);
CREATE INDEX DoctypeAutoName_VerTaskId_Indx ON Doctype_AutoNaming (StartTask_Version_TaskTypeID);
CREATE INDEX DocTypeAutoNamingIndex ON Doctype_AutoNaming (Project_ID, DocType_ID);
CREATE INDEX DoctypeAutoName_NewTaskId_Indx ON Doctype_AutoNaming (StartTask_New_TaskTypeID);
CREATE UNIQUE INDEX docApprovalInfo ON doc_approval_info (Project_ID, Doc_ID);
CREATE UNIQUE INDEX docApprovalInfoRequired ON doc_approval_required (Project_ID, Doc_ID);
CREATE UNIQUE INDEX doceventindex ON Doc_Wc_Event (docversion_id, Doc_id, Project_id, Event_id);
CREATE UNIQUE INDEX projectid ON Favorite_Projects (Project_Id, User_Id);
CREATE INDEX fproject_userid_index ON Favorite_Projects (User_Id);
CREATE INDEX index_102_15_00 ON Favorite_Projects (Deleted, User_Id);
CREATE INDEX index_102_05_01b ON Folder_Group_Permissions (Project_Id, Group_Id);
CREATE UNIQUE INDEX ui_FolderGroupMemberPerm_21_11 ON Folder_Group_Permissions (Folder_Id, Group_Id, Group_Member_Id);
CREATE INDEX index_102_05_00 ON Folder_Group_Permissions (Group_Member_Id);
CREATE UNIQUE INDEX ui_FolderUserMemberPerm_21_11 ON Folder_User_Permissions (Folder_Id, User_Id, User_Member_Id);
CREATE INDEX index_102_04_00 ON Folder_User_Permissions (User_Member_Id);
CREATE INDEX index_102_04_01b ON Folder_User_Permissions (Project_Id, User_Id);
CREATE INDEX projectapproverlist ON project_approver_list (Project_ID, User_ID);
CREATE INDEX projattributesdeletedidindex ON Project_Attributes (Deleted, Project_Id);
CREATE UNIQUE INDEX projattr ON Project_Attributes (Project_Id, Attr_Id);
CREATE INDEX projcharsdeletedindex ON Project_Characteristics (Deleted);
CREATE UNIQUE INDEX projchar ON Project_Characteristics (Project_Id, Char_Id);
CREATE INDEX Project_Creation_Roles_Setup_index ON Project_Creation_Roles_Setup (Project_Id);
CREATE INDEX ProjDocBomIndex ON Project_Doc_Bom (Project_Id, Doc_id);
CREATE INDEX IX_141_PROJECTDOCBOM1_1 ON Project_Doc_Bom (Doc_id);
CREATE INDEX projfolder_projectid_index ON Project_Folder (Project_Id);
CREATE UNIQUE INDEX foldername ON Project_Folder (FolderName, Project_Id);
CREATE INDEX IX_141_PROJECTGROUPMEMBERS2_3 ON Project_Group_Members (Assignee_ID, Role_ID, Deleted);
CREATE INDEX IX_141_PROJECTGROUPMEMBERS1_4 ON Project_Group_Members (Group_Id, Assignee_ID, Role_ID, Deleted);
CREATE INDEX IX_141_PROJECTGROUPMEMBERS3_5 ON Project_Group_Members (Assignee_ID, Deleted, Id, Project_Id, Role_ID);
CREATE INDEX pgroupm_groupid_index ON Project_Group_Members (Group_Id);
CREATE INDEX projgroupmembersdeletedindex ON Project_Group_Members (Deleted);
CREATE UNIQUE INDEX ui_ProjGroupMembersWRole_21_11 ON Project_Group_Members (Project_Id, Group_Id, Role_ID);
CREATE INDEX IX_GROUPS ON Project_Group_Members (Group_Id);
CREATE INDEX nui_ProjGroupMemberPerm ON Project_Group_Permissions (Group_Member_Id);
CREATE UNIQUE INDEX ui_ProjGroupMemberPerm_21_11 ON Project_Group_Permissions (Project_Id, Group_Id, Group_Member_Id);
CREATE UNIQUE INDEX ProjectRelations_Parent_Index ON Project_Relations (Parent_Project_Id, Child_Project_Id);
CREATE UNIQUE INDEX ProjectRelations_Child_Index ON Project_Relations (Child_Project_Id, Parent_Project_Id);
CREATE UNIQUE INDEX Project_Statuses_List_index ON Project_Statuses_List (Status_Id, Project_Id);
CREATE INDEX IX_Proj_Statuses_List_ProjId ON Project_Statuses_List (Project_Id);
CREATE UNIQUE INDEX Grouptaskperm ON Project_Task_Group_Permissions (Project_Id, Group_Id);
CREATE INDEX index_102_14_00 ON Project_Task_User_Permissions (User_Member_Id);
CREATE UNIQUE INDEX usertaskperm ON Project_Task_User_Permissions (Project_Id, User_Id);
CREATE INDEX projthr_project_index ON Project_Threads (Project_Id);
CREATE INDEX projthread_project_index ON Project_Thread_Messages (Project_Id);
CREATE INDEX IX_141_PROJECTUSERMEMBERS1_5 ON Project_User_Members (User_Id, Id, Project_Id, Role_ID, Deleted);
CREATE INDEX idx_proj_user_role_21_11 ON Project_User_Members (Deleted, Project_Id);
CREATE INDEX index_102_10_01 ON Project_User_Members (Deleted, User_Id);
CREATE INDEX index_102_10_02 ON Project_User_Members (Project_Id);
CREATE INDEX projectusermembersdeletedindex ON Project_User_Members (Deleted);
CREATE INDEX projusermember_index ON Project_User_Members (User_Id);
CREATE UNIQUE INDEX ui_ProjUserMembersWRole ON Project_User_Members (Project_Id, User_Id, Role_ID);
CREATE UNIQUE INDEX projwctaskcheckindex ON Project_WCTask_Checklist (Project_ID, Task_ID, Checklist_ID);
CREATE INDEX projwctaskdocsdeletedindex ON Project_WCTask_Documents (Deleted);
CREATE INDEX index_102_21_00 ON Project_WCTask_Documents (Deleted, Project_Id, task_Id);
CREATE UNIQUE INDEX projwctaskdocversionindex ON Project_WCTask_Documents (Project_Id, task_Id, doc_version_ID);
CREATE INDEX projtask_version_index ON Project_WCTask_Documents (doc_version_ID);
CREATE INDEX projwctaskspecdeletedindex ON Project_WCTask_Specifications (Deleted);
CREATE UNIQUE INDEX projwctaskspecindex ON Project_WCTask_Specifications (Project_ID, Task_ID, Attr_ID);
CREATE INDEX projwctaskspec_tid_aid_idx ON Project_WCTask_Specifications (Task_ID, Attr_ID);
CREATE INDEX projtask_project_index ON project_wctask_Threads (Project_Id, Task_Id);
CREATE INDEX projtaskthread_project_index ON project_wctask_thread_messages (Project_Id, Task_Id);
CREATE INDEX index_102_16_00 ON project_wctask_thread_messages (Deleted, Task_Id, Thread_Id);
CREATE INDEX projwfconnectionindex ON PROJECT_WORKFLOW (Project_ID);
CREATE INDEX ProjFolderThumbIndex ON proj_folder_thumbnail_storage (Project_Id, Folder_id, isProject);
CREATE INDEX index_102_08_01 ON WcTasks_Relations (Deleted, WcTask_Id);
CREATE INDEX index_102_08_00 ON WcTasks_Relations (Deleted, Predecessor_Id);
CREATE UNIQUE INDEX wcreportsoutputsetupcheckindex ON WC_Reports_Output_Setup (Report_ID, Name);
CREATE INDEX index_102_01_01 ON Approval_Rule (Deleted, Folder_ID, Document_ID, DocVersion_ID);
CREATE INDEX apprule_version_index ON Approval_Rule (DocVersion_ID);
CREATE INDEX apprule_projfoldocversion_index ON Approval_Rule (Project_ID, Folder_ID, Document_ID, DocVersion_ID);
CREATE INDEX index_102_01_00 ON Approval_Rule (Deleted, Document_ID, DocVersion_ID);
CREATE INDEX App_Rule_DueDate_Attr_Index ON Approval_Rule (Project_ID, DueDate_Attribute_ID);
CREATE INDEX appstage_ruleid_index ON Approval_Stage (Approval_Rule_ID);
CREATE INDEX App_Stage_DueDate_Attr_Index ON Approval_Stage (DueDate_Attribute_ID);
CREATE INDEX IX_THREAD_LIST_DOC_CONTEXT ON Discussion_Thread (Deleted, Document_ID);
CREATE INDEX DUS_UserIDWatchingIdx ON Discussion_User_Settings (Deleted, Watching, User_ID, Discussion_Thread_ID);
CREATE INDEX DocRefAtt_DocVersion_index ON DocRef_Attributes (DocRef_Version_Id);
CREATE INDEX DocRefAtt_Doc_index ON DocRef_Attributes (Doc_Attr_Id);
CREATE INDEX DocRefAtt_Task_index ON DocRef_Attributes (Task_Attr_Id);
CREATE INDEX DocRefAtt_Proj_index ON DocRef_Attributes (Proj_Attr_Id);
CREATE INDEX DocRefAtt_SubVersion_index ON DocRef_Attributes (Sub_Version_Attr_Id);
CREATE INDEX appinfo_iscurrentstage_index ON docVersion_approval_info (Is_Current_Stage);
CREATE INDEX index_102_11_00 ON docVersion_approval_info (Deleted, ApprovalCycleState);
CREATE INDEX index_102_11_01 ON docVersion_approval_info (Stage_ID);
CREATE INDEX DVAI_DueDate_Attr_Index ON docVersion_approval_info (Project_ID, DocVer_ID, DueDate_Attribute_ID);
CREATE INDEX IX_141_DOCVERSIONAPPROVAL1_3_9 ON docVersion_approval_info (Project_ID, ApprovalCycleState, Deleted);
CREATE INDEX index_102_11_02 ON docVersion_approval_info (doc_id);
CREATE INDEX docverapprovalindex ON docVersion_approval_info (DocVer_ID);
CREATE INDEX idx_projectdocs_project ON Project_Docs (Project_Id, Version_Id);
CREATE UNIQUE INDEX projdocs ON Project_Docs (Doc_Id, Project_Id);
CREATE INDEX projectdocversion_index ON Project_Docs (Version_Id);
CREATE INDEX index_102_13_00 ON Project_Docs (Deleted, Project_Id, Folder_Id);
CREATE INDEX projectdocsdeletedindex ON Project_Docs (Deleted);
CREATE INDEX projdocs2 ON Project_Docs (Project_Id, Doc_Id, Deleted);
CREATE INDEX projdocsdelfolderindex ON Project_Docs (Deleted, Folder_Id);
CREATE INDEX nui_ProjUserMemberPerm ON Project_User_Permissions (User_Member_Id);
CREATE UNIQUE INDEX ui_ProjUserMemberPerm_21_11 ON Project_User_Permissions (Project_Id, User_Id, User_Member_Id);
CREATE INDEX index_102_20_00 ON Stage_Approvers (Deleted, User_ID);
CREATE INDEX approvers_stage_index ON Stage_Approvers (Stage_ID);
CREATE INDEX IX_LASTTHREADMESSAGE ON Discussion_Message (Deleted, Discussion_Thread_ID, Posted_Date, Id);
CREATE INDEX IX_LASTTHREADMESSAGE_2 ON Discussion_Message (Discussion_Thread_ID);
CREATE INDEX DP_ThreadIDDeleted_Index ON Discussion_Participant (Discussion_Thread_ID, Deleted);
CREATE UNIQUE INDEX uq_discussionparticipant ON Discussion_Participant (Discussion_Thread_ID, User_ID, Group_ID);
CREATE INDEX IX_DOCREFATTRPROP_DELETEDDOCREFATTRID ON DocRefAttr_Properties (Deleted, DocRefAttrID);
CREATE UNIQUE INDEX DocRefAttrPropAttr_index ON DocRefAttr_Properties (DocRefAttrID, Attr_ID);
CREATE UNIQUE INDEX idx_Forwarded_Action_Index ON Forwarded_Actions (Forwarded_By_ID, Forwarded_To_ID, Version_ID, Stage_Approver_ID);
CREATE INDEX index_102_09_01 ON Submitted_Approval_Identity (User_ID, Group_ID, Last_Modified);
CREATE INDEX index_102_09_00 ON Submitted_Approval_Identity (User_ID, Last_Modified, Group_ID);
CREATE INDEX submittedapp_status_index ON Submitted_Approval_Identity (Submitted_Approval_Status_ID);
CREATE INDEX submittedapp_user_index ON Submitted_Approval_Identity (User_ID);
CREATE INDEX index_102_02_02 ON User_ToDo_List (Deleted, User_ID, Is_Approval_Made, Group_ID);
CREATE INDEX index_102_02_03 ON User_ToDo_List (Doc_Version_ID);
CREATE INDEX index_102_02_00 ON User_ToDo_List (Deleted, Doc_Version_ID);
CREATE INDEX index_102_02_01 ON User_ToDo_List (Deleted, Is_Approval_Made, Group_ID);
CREATE INDEX todo_user_index ON User_ToDo_List (User_ID, Group_ID);
CREATE UNIQUE INDEX todo_index ON User_ToDo_List (Project_ID, Doc_Version_ID, User_ID, Group_ID, Approver_Id, Approver_Group_Id, Forwarded_Approver_ID);
CREATE INDEX index_102_02_04 ON User_ToDo_List (Deleted, Group_ID);
CREATE INDEX todo_project_index ON User_ToDo_List (Project_ID);
CREATE INDEX index_102_02_05 ON User_ToDo_List (Deleted, Project_ID, Group_ID);

-- Foreign keys
ALTER TABLE Characteristics_Map ADD FOREIGN KEY (Characteristic_Id) REFERENCES Characteristics (Id);
ALTER TABLE Company_Show_Simplified_GUI ADD FOREIGN KEY (Company_ID) REFERENCES Companies (Id);
ALTER TABLE Download_Formats ADD FOREIGN KEY (Doc_Type_ID) REFERENCES Doc_Types (Id);
ALTER TABLE ExternalAPI_Configuration ADD FOREIGN KEY (API_ID) REFERENCES ExternalAPI (Id);
ALTER TABLE File_Accessor_Migration ADD FOREIGN KEY (Source_ID) REFERENCES File_Accessor (Id);
ALTER TABLE File_Accessor_Setup ADD FOREIGN KEY (Accessor_ID) REFERENCES File_Accessor (Id);
ALTER TABLE Group_Flexible_Admin_Right ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Homepage_section_roles ADD FOREIGN KEY (HP_Section_ID) REFERENCES Homepage_sections (Id);
ALTER TABLE Homepage_section_roles ADD FOREIGN KEY (Role_group_ID) REFERENCES Groups (Id);
ALTER TABLE Locations ADD FOREIGN KEY (Company_ID) REFERENCES Companies (Id);
ALTER TABLE Medium ADD FOREIGN KEY (fluteid) REFERENCES Flute (Id);
ALTER TABLE Named_Configuration_Item ADD FOREIGN KEY (Named_Config_ID) REFERENCES Named_Configuration (Id);
ALTER TABLE Project_Statuses ADD FOREIGN KEY (Icon_ID) REFERENCES Icon (Id);
ALTER TABLE Registration_Options ADD FOREIGN KEY (Doc_Type_Id) REFERENCES Doc_Types (Id);
ALTER TABLE Role_Task_Permissions ADD FOREIGN KEY (Role_Id) REFERENCES Role_Definitions (Id);
ALTER TABLE Role_To_Role_Assign_Right ADD FOREIGN KEY (Assigner_RoleId) REFERENCES Groups (Id);
ALTER TABLE Role_To_Role_Assign_Right ADD FOREIGN KEY (Assignee_RoleId) REFERENCES Groups (Id);
ALTER TABLE RuleEngine_RulesCollection ADD FOREIGN KEY (Rule_ID) REFERENCES RuleEngine_Rules (Id);
ALTER TABLE Ticket_Parameters ADD FOREIGN KEY (Task_Id) REFERENCES Tasks (Id);
ALTER TABLE Users ADD FOREIGN KEY (Location_Id) REFERENCES Locations (Id);
ALTER TABLE Users ADD FOREIGN KEY (Owner_ID) REFERENCES Users (Id);
ALTER TABLE Users_in_Group ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Users_in_Group ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE User_Homepage_Setup ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE User_Homepage_Setup ADD FOREIGN KEY (Homepage_Section_ID) REFERENCES Homepage_sections (Id);
ALTER TABLE User_Profile ADD FOREIGN KEY (Profile_Name) REFERENCES Profile_Defaults (DefaultName);
ALTER TABLE User_Profile ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE User_Roles ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE User_Roles ADD FOREIGN KEY (Role_Id) REFERENCES Role_Definitions (Id);
ALTER TABLE WC_Reports ADD FOREIGN KEY (Creator_id) REFERENCES Users (Id);
ALTER TABLE WC_Reports_Group_Permissions ADD FOREIGN KEY (Report_ID) REFERENCES WC_Reports (Id);
ALTER TABLE WC_Reports_Group_Permissions ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE WC_Statuses ADD FOREIGN KEY (Icon_ID) REFERENCES Icon (Id);
ALTER TABLE Attrib_units ADD FOREIGN KEY (Imp_Id) REFERENCES Conversions (Id);
ALTER TABLE Attrib_units ADD FOREIGN KEY (Met_Id) REFERENCES Conversions (Id);
ALTER TABLE Avatar ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Board ADD FOREIGN KEY (L1) REFERENCES Board (Id);
ALTER TABLE Board ADD FOREIGN KEY (M1) REFERENCES Medium (Id);
ALTER TABLE Board ADD FOREIGN KEY (L2) REFERENCES Board (Id);
ALTER TABLE Board ADD FOREIGN KEY (M2) REFERENCES Medium (Id);
ALTER TABLE Board ADD FOREIGN KEY (L3A) REFERENCES Board (Id);
ALTER TABLE Board ADD FOREIGN KEY (L3B) REFERENCES Board (Id);
ALTER TABLE Board ADD FOREIGN KEY (M3) REFERENCES Medium (Id);
ALTER TABLE Board ADD FOREIGN KEY (L4) REFERENCES Board (Id);
ALTER TABLE Board ADD FOREIGN KEY (M4) REFERENCES Medium (Id);
ALTER TABLE Board ADD FOREIGN KEY (L5) REFERENCES Board (Id);
ALTER TABLE board_location_def_vis ADD FOREIGN KEY (Board_ID) REFERENCES Board (Id);
ALTER TABLE board_location_def_vis ADD FOREIGN KEY (Location_ID) REFERENCES Locations (Id);
ALTER TABLE Cart ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Company_Homepage_Setup ADD FOREIGN KEY (Company_ID) REFERENCES Companies (Id);
ALTER TABLE Company_Homepage_Setup ADD FOREIGN KEY (Homepage_Section_ID) REFERENCES Homepage_sections (Id);
ALTER TABLE Dashboards ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Dashboards ADD FOREIGN KEY (Company_ID) REFERENCES Companies (Id);
ALTER TABLE Default_Homepage_Setup ADD FOREIGN KEY (Homepage_Section_ID) REFERENCES Homepage_sections (Id);
ALTER TABLE Delegations ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Delegations ADD FOREIGN KEY (Delegate_Id) REFERENCES Users (Id);
ALTER TABLE Delegation_Restrictions ADD FOREIGN KEY (Delegator_Id) REFERENCES Users (Id);
ALTER TABLE Documents ADD FOREIGN KEY (Checked_Owner_Id) REFERENCES Users (Id);
ALTER TABLE Document_Storage ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Document_Storage ADD FOREIGN KEY (Perspective_type_id) REFERENCES Perspective_Types (Id);
ALTER TABLE Doc_Version ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Doc_Version ADD FOREIGN KEY (Category_Id) REFERENCES Categories (Id);
ALTER TABLE Doc_Version ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE Doc_Version ADD FOREIGN KEY (upload_doc_type_id) REFERENCES Doc_Types (Id);
ALTER TABLE Doc_Version ADD FOREIGN KEY (Delegate_Id) REFERENCES Users (Id);
ALTER TABLE Doc_Version_Cloud_Content_Stream ADD FOREIGN KEY (Doc_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Doc_Version_Download_Tracker ADD FOREIGN KEY (Doc_Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE DocVersionContentHash ADD FOREIGN KEY (Doc_Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE doc_characteristics ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE doc_characteristics ADD FOREIGN KEY (Char_Id) REFERENCES Characteristics (Id);
ALTER TABLE doc_subversion_char ADD FOREIGN KEY (Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE doc_subversion_char ADD FOREIGN KEY (Char_id) REFERENCES Characteristics (Id);
ALTER TABLE Doc_Subversion_Storage ADD FOREIGN KEY (Doc_version_id) REFERENCES Doc_Version (Id);
ALTER TABLE Doc_Subversion_Storage ADD FOREIGN KEY (Perspective_type_id) REFERENCES Perspective_Types (Id);
ALTER TABLE Doc_Subversion_Storage ADD FOREIGN KEY (Owner_id) REFERENCES Users (Id);
ALTER TABLE Doc_Subversion_Storage ADD FOREIGN KEY (Category_id) REFERENCES Categories (Id);
ALTER TABLE doc_tasks ADD FOREIGN KEY (Doc_Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE doc_tasks ADD FOREIGN KEY (Statis_id) REFERENCES Task_Status (Id);
ALTER TABLE doc_tasks ADD FOREIGN KEY (Regen_Request_Id) REFERENCES DocTask_Regeneration_Requests (Id) ON DELETE CASCADE;
ALTER TABLE doc_threads ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE doc_threads ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE Doc_Thread_Messages ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Doc_Thread_Messages ADD FOREIGN KEY (Thread_Id) REFERENCES doc_threads (Id);
ALTER TABLE Doc_Thread_Messages ADD FOREIGN KEY (Reply_Id) REFERENCES Doc_Thread_Messages (Id);
ALTER TABLE Doc_Thread_Messages ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE Doc_Version_Storage ADD FOREIGN KEY (Doc_version_id) REFERENCES Doc_Version (Id);
ALTER TABLE Doc_Version_Storage ADD FOREIGN KEY (Perspective_type_id) REFERENCES Perspective_Types (Id);
ALTER TABLE Download_Group_Permissions ADD FOREIGN KEY (Format_Id) REFERENCES Download_Formats (Id);
ALTER TABLE Download_Group_Permissions ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE Download_User_Permissions ADD FOREIGN KEY (Format_Id) REFERENCES Download_Formats (Id);
ALTER TABLE Download_User_Permissions ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE File_Pointer ADD FOREIGN KEY (Accessor_ID) REFERENCES File_Accessor (Id);
ALTER TABLE Group_Management_History ADD FOREIGN KEY (Group_id) REFERENCES Groups (Id);
ALTER TABLE Group_Management_History ADD FOREIGN KEY (Event_id) REFERENCES WC_Events (Id);
ALTER TABLE Group_Management_History ADD FOREIGN KEY (Operator_id) REFERENCES Users (Id);
ALTER TABLE Group_Management_History ADD FOREIGN KEY (Delegator_id) REFERENCES Users (Id);
ALTER TABLE Group_Management_History ADD FOREIGN KEY (User_id) REFERENCES Users (Id);
ALTER TABLE Group_Roles ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE Group_Roles ADD FOREIGN KEY (Role_Id) REFERENCES Role_Definitions (Id);
ALTER TABLE Hierarchical_Boards ADD FOREIGN KEY (boardid) REFERENCES Board (Id);
ALTER TABLE Hierarchical_Boards ADD FOREIGN KEY (folderid) REFERENCES Board_Folder (Id);
ALTER TABLE Homepage_section_preferences ADD FOREIGN KEY (HP_Section_ID) REFERENCES Homepage_sections (Id);
ALTER TABLE Homepage_section_preferences ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE managers_company_visibility ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE managers_company_visibility ADD FOREIGN KEY (Location_ID) REFERENCES Locations (Id);
ALTER TABLE managers_group_visibility ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE managers_group_visibility ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Notification_Center_Event ADD FOREIGN KEY (Event_ID) REFERENCES WC_Events (Id);
ALTER TABLE Notification_Center_Event ADD FOREIGN KEY (Recipient_User_ID) REFERENCES Users (Id);
ALTER TABLE PageList_Document_Properties ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE PageList_DocVersion_Properties ADD FOREIGN KEY (DocVersion_Id) REFERENCES Doc_Version (Id);
ALTER TABLE PageList_Page_Properties ADD FOREIGN KEY (DocVersion_Id) REFERENCES Doc_Version (Id);
ALTER TABLE PageList_User_Approval ADD FOREIGN KEY (DocVersion_Id) REFERENCES Doc_Version (Id);
ALTER TABLE PageList_User_Approval ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Password_History ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Perspectives ADD FOREIGN KEY (Version_id) REFERENCES Doc_Version (Id);
ALTER TABLE Perspective_Status ADD FOREIGN KEY (Doc_Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE PREDEFINED_USERFIELDS ADD FOREIGN KEY (Unit_Id) REFERENCES Attrib_units (Id);
ALTER TABLE PREDEFINED_USERFIELD_Values ADD FOREIGN KEY (Predefined_id) REFERENCES PREDEFINED_USERFIELDS (Id);
ALTER TABLE Project_History ADD FOREIGN KEY (Event_id) REFERENCES WC_Events (Id);
ALTER TABLE Project_History ADD FOREIGN KEY (Operator_id) REFERENCES Users (Id);
ALTER TABLE Project_History ADD FOREIGN KEY (Delegator_Id) REFERENCES Users (Id);
ALTER TABLE Reference_Doc_Version ADD FOREIGN KEY (Primary_Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Reference_Doc_Version ADD FOREIGN KEY (Primary_Doc_Version_id) REFERENCES Doc_Version (Id);
ALTER TABLE Reference_Doc_Version ADD FOREIGN KEY (Reference_Doc_Version_id) REFERENCES Doc_Version (Id);
ALTER TABLE Restricted_Sets ADD FOREIGN KEY (Unit_Type_id) REFERENCES Attrib_units (Id);
ALTER TABLE Restricted_Set_Values ADD FOREIGN KEY (RSet_Id) REFERENCES Restricted_Sets (Id);
ALTER TABLE Saved_Searches ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Saved_Search_Visibility ADD FOREIGN KEY (Saved_Search_ID) REFERENCES Saved_Searches (Id);
ALTER TABLE Saved_Search_Visibility ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Saved_Search_Visibility ADD FOREIGN KEY (Company_ID) REFERENCES Companies (Id);
ALTER TABLE Saved_Search_Visibility ADD FOREIGN KEY (Location_ID) REFERENCES Locations (Id);
ALTER TABLE SC_Annotation ADD FOREIGN KEY (Created_In_DocVer_ID) REFERENCES Doc_Version (Id);
ALTER TABLE SC_Annotation ADD FOREIGN KEY (Author_ID) REFERENCES Users (Id);
ALTER TABLE SC_Annotation_Version ADD FOREIGN KEY (Annotation_ID) REFERENCES SC_Annotation (Id);
ALTER TABLE SC_Annotation_Version ADD FOREIGN KEY (DocVersion_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Session_Trackers ADD FOREIGN KEY (From_Id) REFERENCES Users (Id);
ALTER TABLE Share_Secure_Link_Documents ADD FOREIGN KEY (Share_Id) REFERENCES Share_Secure_Link (Id);
ALTER TABLE Share_Secure_Link_Documents ADD FOREIGN KEY (Doc_Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE sso_user_config ADD FOREIGN KEY (sso_id) REFERENCES sso_instance_config (Id);
ALTER TABLE sso_user_config ADD FOREIGN KEY (user_id) REFERENCES Users (Id);
ALTER TABLE Submitted_Approval_Status ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Submitted_Approval_Status ADD FOREIGN KEY (Approval_Status) REFERENCES approval_type (Id);
ALTER TABLE System_History ADD FOREIGN KEY (Event_ID) REFERENCES WC_Events (Id);
ALTER TABLE System_History ADD FOREIGN KEY (Operator_ID) REFERENCES Users (Id);
ALTER TABLE Userfields ADD FOREIGN KEY (Unit_Id) REFERENCES Attrib_units (Id);
ALTER TABLE Userfields ADD FOREIGN KEY (Predefined_id) REFERENCES PREDEFINED_USERFIELDS (Id);
ALTER TABLE User_Mail_Event_Ignore ADD FOREIGN KEY (UserID) REFERENCES Users (Id);
ALTER TABLE User_Management_History ADD FOREIGN KEY (Event_id) REFERENCES WC_Events (Id);
ALTER TABLE User_Management_History ADD FOREIGN KEY (Delegator_Id) REFERENCES Users (Id);
ALTER TABLE View_Location ADD FOREIGN KEY (Doc_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE View_Location ADD FOREIGN KEY (Accessor_ID) REFERENCES File_Accessor (Id);
ALTER TABLE WCTask_Type_Status ADD FOREIGN KEY (Status_ID) REFERENCES WC_Statuses (Id);
ALTER TABLE WC_Lists ADD FOREIGN KEY (Source_Document_ID) REFERENCES Documents (Id);
ALTER TABLE WC_Lists ADD FOREIGN KEY (Log_File_Document_ID) REFERENCES Documents (Id);
ALTER TABLE WC_Lists ADD FOREIGN KEY (Creator_ID) REFERENCES Users (Id);
ALTER TABLE WC_Lists ADD FOREIGN KEY (Last_Doc_Version) REFERENCES Doc_Version (Id);
ALTER TABLE Attributes ADD FOREIGN KEY (Unit_Type_id) REFERENCES Attrib_units (Id);
ALTER TABLE Attributes ADD FOREIGN KEY (RSet_Id) REFERENCES Restricted_Sets (Id);
ALTER TABLE Attributes ADD FOREIGN KEY (Reference_Category_Id) REFERENCES Categories (Id);
ALTER TABLE CategoryDashboards ADD FOREIGN KEY (Category_ID) REFERENCES Categories (Id);
ALTER TABLE CategoryDashboards ADD FOREIGN KEY (Dashboard_ID) REFERENCES Dashboards (Id);
ALTER TABLE Dashboard_User_Settings ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Dashboard_User_Settings ADD FOREIGN KEY (Dashboard_ID) REFERENCES Dashboards (Id);
ALTER TABLE Dashboard_User_Settings ADD FOREIGN KEY (Saved_Search_ID) REFERENCES Saved_Searches (Id);
ALTER TABLE Document_DAM_Link ADD FOREIGN KEY (Doc_Ver_Id) REFERENCES Doc_Version (Id);
ALTER TABLE Document_DAM_Link ADD FOREIGN KEY (Dam_Id) REFERENCES DAMConnections (Id);
ALTER TABLE Doc_Attributes ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Doc_Attributes ADD FOREIGN KEY (Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE Doc_Attributes ADD FOREIGN KEY (Attr_Id) REFERENCES Attributes (Id);
ALTER TABLE Doc_subversion_Attributes ADD FOREIGN KEY (Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE Doc_subversion_Attributes ADD FOREIGN KEY (Owner_id) REFERENCES Users (Id);
ALTER TABLE Doc_subversion_Attributes ADD FOREIGN KEY (Attr_Id) REFERENCES Attributes (Id);
ALTER TABLE List_Cascading ADD FOREIGN KEY (List_ID) REFERENCES WC_Lists (Id);
ALTER TABLE List_Cascading_Columns ADD FOREIGN KEY (Cascading_ID) REFERENCES List_Cascading (Id);
ALTER TABLE List_Cascading_Columns ADD FOREIGN KEY (Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE PREDEFINED_RSET_MAP ADD FOREIGN KEY (RSet_Id) REFERENCES Restricted_Sets (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Customer_Id) REFERENCES Companies (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Location_Id) REFERENCES Locations (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Salesperson_Id) REFERENCES Users (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Category_Id) REFERENCES Categories (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Status_id) REFERENCES Project_Statuses (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Src_Project_ID) REFERENCES Projects (Id);
ALTER TABLE Projects ADD FOREIGN KEY (DOC_LIB_TEMPLATE_ID) REFERENCES Projects (Id);
ALTER TABLE Projects ADD FOREIGN KEY (TemplateConfigID) REFERENCES Projects (Id);
ALTER TABLE Projects ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE Projects ADD FOREIGN KEY (Src_Template_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Wc_Event ADD FOREIGN KEY (Project_id) REFERENCES Projects (Id);
ALTER TABLE Project_Wc_Event ADD FOREIGN KEY (Event_id) REFERENCES WC_Events (Id);
ALTER TABLE RuleEngine_Triggers ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE RuleEngine_Triggers ADD FOREIGN KEY (Rule_Id) REFERENCES RuleEngine_Rules (Id);
ALTER TABLE Template_Config_Setup ADD FOREIGN KEY (Template_Id) REFERENCES Projects (Id);
ALTER TABLE Userfield_Attribute_Map ADD FOREIGN KEY (Doc_Type_Id) REFERENCES Doc_Types (Id);
ALTER TABLE Userfield_Attribute_Map ADD FOREIGN KEY (Attribute_Id) REFERENCES Attributes (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (Creator_ID) REFERENCES Users (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (Main_Assignee_ID) REFERENCES Groups (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (Dashboard_ID) REFERENCES Dashboards (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (Icon_ID) REFERENCES Icon (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (Creation_Dashboard_ID) REFERENCES Dashboards (Id);
ALTER TABLE WCTask_type ADD FOREIGN KEY (Execution_Dashboard_ID) REFERENCES Dashboards (Id);
ALTER TABLE WCTask_Type_Checklist ADD FOREIGN KEY (Task_Type_ID) REFERENCES WCTask_type (Id);
ALTER TABLE WCTask_Type_Specification_Map ADD FOREIGN KEY (Task_Type_ID) REFERENCES WCTask_type (Id);
ALTER TABLE annotation_comment ADD FOREIGN KEY (Doc_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE annotation_comment ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE annotation_comment ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE annotation_comment ADD FOREIGN KEY (Delegate_Id) REFERENCES Users (Id);
ALTER TABLE Approval_Master ADD FOREIGN KEY (DocVersion_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Approval_Master ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Approval_Master ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Approval_Master ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE approval_rules ADD FOREIGN KEY (Document_ID) REFERENCES Documents (Id);
ALTER TABLE approval_rules ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE approval_status ADD FOREIGN KEY (Document_ID) REFERENCES Documents (Id);
ALTER TABLE approval_status ADD FOREIGN KEY (Document_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE approval_status ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE approval_status ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE approval_status ADD FOREIGN KEY (Approval_Status) REFERENCES approval_type (Id);
ALTER TABLE approval_status ADD FOREIGN KEY (On_Behalf_Of) REFERENCES Groups (Id);
ALTER TABLE approver_list ADD FOREIGN KEY (Document_ID) REFERENCES Documents (Id);
ALTER TABLE approver_list ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE approver_list ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE approver_list ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Attribute_Category_Map ADD FOREIGN KEY (Category_Id) REFERENCES Categories (Id);
ALTER TABLE Attribute_Category_Map ADD FOREIGN KEY (Attr_Id) REFERENCES Attributes (Id);
ALTER TABLE Attribute_Category_Map ADD FOREIGN KEY (Ref_Prop_Restricted_Attr_Id) REFERENCES Attributes (Id);
ALTER TABLE Cart_Item ADD FOREIGN KEY (Cart_ID) REFERENCES Cart (Id);
ALTER TABLE Cart_Item ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Cart_Item ADD FOREIGN KEY (Doc_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Doctype_AutoNaming ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Doctype_AutoNaming ADD FOREIGN KEY (DocType_ID) REFERENCES Doc_Types (Id);
ALTER TABLE Doctype_AutoNaming ADD FOREIGN KEY (Category_Id) REFERENCES Categories (Id);
ALTER TABLE doc_approval_info ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE doc_approval_info ADD FOREIGN KEY (Doc_ID) REFERENCES Documents (Id);
ALTER TABLE doc_approval_required ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE doc_approval_required ADD FOREIGN KEY (Doc_ID) REFERENCES Documents (Id);
ALTER TABLE Doc_Wc_Event ADD FOREIGN KEY (Project_id) REFERENCES Projects (Id);
ALTER TABLE Favorite_Projects ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Favorite_Projects ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Folder_Group_Permissions ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Folder_Group_Permissions ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE Folder_User_Permissions ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Folder_User_Permissions ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE project_approval_rules ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE project_approver_list ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE project_approver_list ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE project_approver_list ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Project_Attributes ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Attributes ADD FOREIGN KEY (Attr_Id) REFERENCES Attributes (Id);
ALTER TABLE Project_Characteristics ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Characteristics ADD FOREIGN KEY (Char_Id) REFERENCES Characteristics (Id);
ALTER TABLE Project_Creation_Roles_Setup ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Creation_Roles_Setup ADD FOREIGN KEY (Role_Id) REFERENCES Groups (Id);
ALTER TABLE Project_Doc_Bom ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Doc_Bom ADD FOREIGN KEY (Doc_id) REFERENCES Documents (Id);
ALTER TABLE Project_Folder ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Group_Members ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Group_Members ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE Project_Group_Members ADD FOREIGN KEY (Role_ID) REFERENCES Groups (Id);
ALTER TABLE Project_Group_Members ADD FOREIGN KEY (Assignee_ID) REFERENCES Users (Id);
ALTER TABLE Project_Group_Permissions ADD FOREIGN KEY (Group_Member_Id) REFERENCES Project_Group_Members (Id);
ALTER TABLE Project_Group_Permissions ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Group_Permissions ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE Project_Relations ADD FOREIGN KEY (Parent_Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Relations ADD FOREIGN KEY (Child_Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Statuses_List ADD FOREIGN KEY (Status_Id) REFERENCES Project_Statuses (Id);
ALTER TABLE Project_Statuses_List ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Statuses_List ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE Project_Tasks ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Project_Tasks ADD FOREIGN KEY (Task_ID) REFERENCES Tasks (Id);
ALTER TABLE Project_Tasks ADD FOREIGN KEY (Launched_User_ID) REFERENCES Users (Id);
ALTER TABLE Project_Tasks ADD FOREIGN KEY (Status_ID) REFERENCES Task_Status (Id);
ALTER TABLE Project_Tasks ADD FOREIGN KEY (Result_Doc_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Project_Task_Docs ADD FOREIGN KEY (Project_Task_ID) REFERENCES Project_Tasks (Id);
ALTER TABLE Project_Task_Docs ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Project_Task_Docs ADD FOREIGN KEY (Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE Project_Task_Group_Permissions ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Task_Group_Permissions ADD FOREIGN KEY (Group_Id) REFERENCES Groups (Id);
ALTER TABLE Project_Task_Params ADD FOREIGN KEY (Task_Param_Id) REFERENCES Ticket_Parameters (Id);
ALTER TABLE Project_Task_Params ADD FOREIGN KEY (Project_Task_ID) REFERENCES Project_Tasks (Id);
ALTER TABLE Project_Task_Params ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Project_Task_Params ADD FOREIGN KEY (Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE Project_Task_User_Permissions ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Task_User_Permissions ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Project_Threads ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Threads ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE Project_Thread_Messages ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Thread_Messages ADD FOREIGN KEY (Thread_Id) REFERENCES Project_Threads (Id);
ALTER TABLE Project_Thread_Messages ADD FOREIGN KEY (Reply_Id) REFERENCES Project_Thread_Messages (Id);
ALTER TABLE Project_Thread_Messages ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Task_type_ID) REFERENCES WCTask_type (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Task_Status_ID) REFERENCES WC_Statuses (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Task_Creator_ID) REFERENCES Users (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (New_Project_Status_ID) REFERENCES Project_Statuses (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Master_ID) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Main_Assignee_ID) REFERENCES Groups (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Delegate_Id) REFERENCES Users (Id);
ALTER TABLE PROJECT_WCTasks ADD FOREIGN KEY (Creator_Delegate_Id) REFERENCES Users (Id);
ALTER TABLE Project_WCTasks_WFData ADD FOREIGN KEY (Id) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE Project_User_Members ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_User_Members ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Project_User_Members ADD FOREIGN KEY (Role_ID) REFERENCES Groups (Id);
ALTER TABLE Project_WCTask_Checklist ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Project_WCTask_Checklist ADD FOREIGN KEY (Task_ID) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE Project_WCTask_Checklist ADD FOREIGN KEY (Checklist_ID) REFERENCES WCTask_Type_Checklist (Id);
ALTER TABLE Project_WCTask_Checklist ADD FOREIGN KEY (Check_User_ID) REFERENCES Users (Id);
ALTER TABLE Project_WCTask_Checklist ADD FOREIGN KEY (Check_Delegate_ID) REFERENCES Users (Id);
ALTER TABLE Project_WCTask_Documents ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_WCTask_Documents ADD FOREIGN KEY (task_Id) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE Project_WCTask_Documents ADD FOREIGN KEY (doc_version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Project_WCTask_Specifications ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Project_WCTask_Specifications ADD FOREIGN KEY (Task_ID) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE Project_WCTask_Specifications ADD FOREIGN KEY (Attr_ID) REFERENCES Attributes (Id);
ALTER TABLE project_wctask_Threads ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE project_wctask_Threads ADD FOREIGN KEY (Task_Id) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE project_wctask_Threads ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE project_wctask_thread_messages ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE project_wctask_thread_messages ADD FOREIGN KEY (Task_Id) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE project_wctask_thread_messages ADD FOREIGN KEY (Thread_Id) REFERENCES project_wctask_Threads (Id);
ALTER TABLE project_wctask_thread_messages ADD FOREIGN KEY (Reply_Id) REFERENCES project_wctask_thread_messages (Id);
ALTER TABLE project_wctask_thread_messages ADD FOREIGN KEY (Author_Id) REFERENCES Users (Id);
ALTER TABLE PROJECT_WORKFLOW ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE PROJECT_WORKFLOW ADD FOREIGN KEY (Workflow_ID) REFERENCES Push_Through_Folders (Id);
ALTER TABLE PROJECT_WORKFLOW ADD FOREIGN KEY (Tasktype_ID) REFERENCES WCTask_type (Id);
ALTER TABLE PROJECT_WORKFLOW ADD FOREIGN KEY (Doc_Folder_ID) REFERENCES Project_Folder (Id);
ALTER TABLE proj_folder_thumbnail_storage ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE proj_folder_thumbnail_storage ADD FOREIGN KEY (Folder_id) REFERENCES Project_Folder (Id);
ALTER TABLE WcTasks_Relations ADD FOREIGN KEY (WcTask_Id) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE WC_Reports_Output_Setup ADD FOREIGN KEY (Report_ID) REFERENCES WC_Reports (Id);
ALTER TABLE WC_Reports_Output_Setup ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE WC_Reports_Output_Setup ADD FOREIGN KEY (Folder_ID) REFERENCES Project_Folder (Id);
ALTER TABLE approval_comment ADD FOREIGN KEY (Status_ID) REFERENCES approval_status (Id);
ALTER TABLE approval_comment ADD FOREIGN KEY (posted_comment_status_ID) REFERENCES approval_type (Id);
ALTER TABLE Approval_Rule ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Approval_Rule ADD FOREIGN KEY (Folder_ID) REFERENCES Project_Folder (Id);
ALTER TABLE Approval_Rule ADD FOREIGN KEY (Document_ID) REFERENCES Documents (Id);
ALTER TABLE Approval_Rule ADD FOREIGN KEY (STAGEMASTERGROUPID) REFERENCES Groups (Id);
ALTER TABLE Approval_Rule ADD FOREIGN KEY (STAGEMASTERUSERID) REFERENCES Users (Id);
ALTER TABLE Approval_Rule ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE Approval_Stage ADD FOREIGN KEY (Approval_Rule_ID) REFERENCES Approval_Rule (Id);
ALTER TABLE Approval_Stage ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE Discussion_Thread ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Discussion_Thread ADD FOREIGN KEY (Document_ID) REFERENCES Documents (Id);
ALTER TABLE Discussion_Thread ADD FOREIGN KEY (Task_ID) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE Discussion_Thread ADD FOREIGN KEY (Owner_User_ID) REFERENCES Users (Id);
ALTER TABLE Discussion_Thread ADD FOREIGN KEY (Owner_Delegate_ID) REFERENCES Users (Id);
ALTER TABLE Discussion_User_Settings ADD FOREIGN KEY (Discussion_Thread_ID) REFERENCES Discussion_Thread (Id);
ALTER TABLE Discussion_User_Settings ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE DocRef_Attributes ADD FOREIGN KEY (DocRef_Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE DocRef_Attributes ADD FOREIGN KEY (Doc_Attr_Id) REFERENCES Doc_Attributes (Id);
ALTER TABLE DocRef_Attributes ADD FOREIGN KEY (Proj_Attr_Id) REFERENCES Project_Attributes (Id);
ALTER TABLE DocRef_Attributes ADD FOREIGN KEY (Task_Attr_Id) REFERENCES Project_WCTask_Specifications (Id);
ALTER TABLE DocRef_Attributes ADD FOREIGN KEY (Sub_Version_Attr_Id) REFERENCES Doc_subversion_Attributes (Id);
ALTER TABLE docVersion_approval_info ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE docVersion_approval_info ADD FOREIGN KEY (DocVer_ID) REFERENCES Doc_Version (Id);
ALTER TABLE docVersion_approval_info ADD FOREIGN KEY (ApprovalState) REFERENCES approval_type (Id);
ALTER TABLE docVersion_approval_info ADD FOREIGN KEY (DueDate_Attribute_ID) REFERENCES Attributes (Id);
ALTER TABLE docVersion_approval_info ADD FOREIGN KEY (StartedDelegateID) REFERENCES Users (Id);
ALTER TABLE docVersion_approval_info ADD FOREIGN KEY (Workflow_Task_ID) REFERENCES PROJECT_WCTasks (Id);
ALTER TABLE Project_Docs ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_Docs ADD FOREIGN KEY (Folder_Id) REFERENCES Project_Folder (Id);
ALTER TABLE Project_Docs ADD FOREIGN KEY (Doc_Id) REFERENCES Documents (Id);
ALTER TABLE Project_Docs ADD FOREIGN KEY (Version_Id) REFERENCES Doc_Version (Id);
ALTER TABLE Project_User_Permissions ADD FOREIGN KEY (User_Member_Id) REFERENCES Project_User_Members (Id);
ALTER TABLE Project_User_Permissions ADD FOREIGN KEY (Project_Id) REFERENCES Projects (Id);
ALTER TABLE Project_User_Permissions ADD FOREIGN KEY (User_Id) REFERENCES Users (Id);
ALTER TABLE Stage_Approvers ADD FOREIGN KEY (Stage_ID) REFERENCES Approval_Stage (Id);
ALTER TABLE Stage_Approvers ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Stage_Approvers ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Stage_Approvers ADD FOREIGN KEY (Original_Approver_ID) REFERENCES Groups (Id);
ALTER TABLE Stage_Approvers ADD FOREIGN KEY (Original_Approver_Group_ID) REFERENCES Groups (Id);
ALTER TABLE Discussion_Message ADD FOREIGN KEY (Discussion_Thread_ID) REFERENCES Discussion_Thread (Id);
ALTER TABLE Discussion_Message ADD FOREIGN KEY (Author_User_ID) REFERENCES Users (Id);
ALTER TABLE Discussion_Message ADD FOREIGN KEY (Reply_Message_ID) REFERENCES Discussion_Message (Id);
ALTER TABLE Discussion_Message ADD FOREIGN KEY (Author_Delegate_ID) REFERENCES Users (Id);
ALTER TABLE Discussion_Participant ADD FOREIGN KEY (Discussion_Thread_ID) REFERENCES Discussion_Thread (Id);
ALTER TABLE Discussion_Participant ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Discussion_Participant ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE DocRefAttr_Properties ADD FOREIGN KEY (DocRefAttrID) REFERENCES DocRef_Attributes (Id);
ALTER TABLE DocRefAttr_Properties ADD FOREIGN KEY (Attr_ID) REFERENCES Attributes (Id);
ALTER TABLE Forwarded_Actions ADD FOREIGN KEY (Forwarded_To_ID) REFERENCES Users (Id);
ALTER TABLE Forwarded_Actions ADD FOREIGN KEY (Forwarded_By_ID) REFERENCES Users (Id);
ALTER TABLE Forwarded_Actions ADD FOREIGN KEY (Forwarded_By_Delegate_ID) REFERENCES Users (Id);
ALTER TABLE Forwarded_Actions ADD FOREIGN KEY (Org_Forwarded_Action_ID) REFERENCES Forwarded_Actions (Id);
ALTER TABLE Forwarded_Actions ADD FOREIGN KEY (Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE Forwarded_Actions ADD FOREIGN KEY (Stage_Approver_ID) REFERENCES Stage_Approvers (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (Submitted_Approval_Status_ID) REFERENCES Submitted_Approval_Status (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (Delegate_Id) REFERENCES Users (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (Approver_Id) REFERENCES Groups (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (Approver_Group_Id) REFERENCES Groups (Id);
ALTER TABLE Submitted_Approval_Identity ADD FOREIGN KEY (Forwarded_Approver_ID) REFERENCES Forwarded_Actions (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Doc_Version_ID) REFERENCES Doc_Version (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Approver_Id) REFERENCES Groups (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Approver_Group_Id) REFERENCES Groups (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Forwarded_Approver_ID) REFERENCES Forwarded_Actions (Id);
ALTER TABLE User_ToDo_List ADD FOREIGN KEY (Stage_Approver_ID) REFERENCES Stage_Approvers (Id);
ALTER TABLE Discussion_Mention ADD FOREIGN KEY (Discussion_Message_ID) REFERENCES Discussion_Message (Id);
ALTER TABLE Discussion_Mention ADD FOREIGN KEY (Discussion_Thread_ID) REFERENCES Discussion_Thread (Id);
ALTER TABLE Discussion_Mention ADD FOREIGN KEY (User_ID) REFERENCES Users (Id);
ALTER TABLE Discussion_Mention ADD FOREIGN KEY (Group_ID) REFERENCES Groups (Id);
ALTER TABLE Discussion_Mention ADD FOREIGN KEY (Project_ID) REFERENCES Projects (Id);
ALTER TABLE Discussion_Mention ADD FOREIGN KEY (Document_ID) REFERENCES Documents (Id);

-- Stored functions the code calls, as H2 Java aliases written from their callers: the JDBC calls
-- in UserDB, GroupDB, GroupMgrDB, ProjectDB, DocumentDB, ProjectWcTaskMgrDB and ProjectWcTaskMgr,
-- the UserDB/CompanyMgrDB filters on webcenter.is_user_active, ProjectDB's paging on
-- webcenter.get_doc_name_in_project, and the views below. Role ids: 00001_0000000001 administrator,
-- 00001_0000000002 project manager. Booleans come back as 0/1 integers.

CREATE ALIAS webcenter.is_Admin AS $$
int isAdmin(java.sql.Connection c, String userId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select (select count(*) from webcenter.User_Roles where User_Id = ? and Role_Id = ? and Deleted = 0)"
            + " + (select count(*) from webcenter.Users_in_Group uig join webcenter.Group_Roles gr on gr.Group_Id = uig.Group_Id"
            + " where uig.User_Id = ? and gr.Role_Id = ? and uig.Deleted = 0 and gr.Deleted = 0)")) {
        s.setString(1, userId);
        s.setString(2, "00001_0000000001");
        s.setString(3, userId);
        s.setString(4, "00001_0000000001");
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
$$;

CREATE ALIAS webcenter.is_project_Mgr AS $$
int isProjectMgr(java.sql.Connection c, String userId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select (select count(*) from webcenter.User_Roles where User_Id = ? and Role_Id = ? and Deleted = 0)"
            + " + (select count(*) from webcenter.Users_in_Group uig join webcenter.Group_Roles gr on gr.Group_Id = uig.Group_Id"
            + " where uig.User_Id = ? and gr.Role_Id = ? and uig.Deleted = 0 and gr.Deleted = 0)")) {
        s.setString(1, userId);
        s.setString(2, "00001_0000000002");
        s.setString(3, userId);
        s.setString(4, "00001_0000000002");
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
$$;

CREATE ALIAS webcenter.is_Admin_Group AS $$
int isAdminGroup(java.sql.Connection c, String groupId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select count(*) from webcenter.Group_Roles where Group_Id = ? and Role_Id = ? and Deleted = 0")) {
        s.setString(1, groupId);
        s.setString(2, "00001_0000000001");
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
$$;

CREATE ALIAS webcenter.is_task_type_creator AS $$
int isTaskTypeCreator(java.sql.Connection c, String userId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select count(*) from webcenter.Users where Id = ? and task_type_creator = 1 and Deleted = 0")) {
        s.setString(1, userId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
$$;

CREATE ALIAS webcenter.is_user_creator AS $$
int isUserCreator(java.sql.Connection c, String userId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select count(*) from webcenter.Users where Id = ? and User_Creator = 1 and Deleted = 0")) {
        s.setString(1, userId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
$$;

-- The project's manager, or with Group_PM = 1 a project manager in the managing group.
CREATE ALIAS webcenter.user_is_PM_of_project AS $$
int userIsPMOfProject(java.sql.Connection c, String userId, String projectId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select count(*) from webcenter.Projects p where p.Id = ? and p.Deleted = 0 and"
            + " ((p.Group_PM = 0 and p.Manager_Id = ?) or (p.Group_PM = 1 and webcenter.is_project_Mgr(?) > 0 and exists"
            + " (select 1 from webcenter.Users_in_Group uig where uig.Group_Id = p.Manager_Id and uig.User_Id = ? and uig.Deleted = 0)))")) {
        s.setString(1, projectId);
        s.setString(2, userId);
        s.setString(3, userId);
        s.setString(4, userId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
$$;

-- 1 when the group has no member.
CREATE ALIAS webcenter.is_group_empty AS $$
int isGroupEmpty(java.sql.Connection c, String groupId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select count(*) from webcenter.Users_in_Group where Group_Id = ? and Deleted = 0")) {
        s.setString(1, groupId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            rs.next();
            return rs.getInt(1) == 0 ? 1 : 0;
        }
    }
}
$$;

-- Active while Active_Until is unset or still ahead.
CREATE ALIAS webcenter.is_user_active AS $$
int isUserActive(java.sql.Timestamp activeUntil) {
    return activeUntil == null || activeUntil.getTime() > System.currentTimeMillis() ? 1 : 0;
}
$$;

-- Approved, forced approved, approved with comments, forced approved with comments.
CREATE ALIAS webcenter.is_approval_status_approved AS $$
int isApprovalStatusApproved(String statusId) {
    return java.util.Set.of("00001_0000000003", "00001_0000000005", "00001_0000000006", "00001_0000000007").contains(statusId) ? 1 : 0;
}
$$;

-- The highest number that follows the prefix (LIKE-escaped with backslashes by ProjectDB) in a
-- project name, 0 when there is none.
CREATE ALIAS webcenter.get_highest_projectname AS $$
long getHighestProjectName(java.sql.Connection c, String prefix) throws java.sql.SQLException {
    String plain = prefix.replaceAll("\\\\(.)", "$1");
    long max = 0;
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select ProjectName from webcenter.Projects where ProjectName like ? escape '\\'")) {
        s.setString(1, prefix + "%");
        try (java.sql.ResultSet rs = s.executeQuery()) {
            while (rs.next()) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{1,18})").matcher(rs.getString(1).substring(plain.length()));
                if (m.find()) {
                    max = Math.max(max, Long.parseLong(m.group(1)));
                }
            }
        }
    }
    return max;
}
$$;

-- As get_highest_projectname for document names; a suffix (upper case extension) limits it to
-- names ending so, a project id to the documents of that project.
CREATE ALIAS webcenter.get_highest_documentname AS $$
long getHighestDocumentName(java.sql.Connection c, String prefix, String suffix, String projectId) throws java.sql.SQLException {
    String plain = prefix.replaceAll("\\\\(.)", "$1");
    boolean inProject = projectId != null && !projectId.isEmpty();
    long max = 0;
    try (java.sql.PreparedStatement s = c.prepareStatement(inProject
            ? "select d.DocName from webcenter.Documents d join webcenter.Project_Docs pd on pd.Doc_Id = d.Id"
              + " where d.DocName like ? escape '\\' and d.Deleted = 0 and pd.Deleted = 0 and pd.Project_Id = ?"
            : "select DocName from webcenter.Documents where DocName like ? escape '\\' and Deleted = 0")) {
        s.setString(1, prefix + "%");
        if (inProject) {
            s.setString(2, projectId);
        }
        try (java.sql.ResultSet rs = s.executeQuery()) {
            while (rs.next()) {
                String name = rs.getString(1);
                if (suffix != null && !suffix.isEmpty() && !name.toUpperCase().endsWith(suffix)) {
                    continue;
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{1,18})").matcher(name.substring(plain.length()));
                if (m.find()) {
                    max = Math.max(max, Long.parseLong(m.group(1)));
                }
            }
        }
    }
    return max;
}
$$;

-- The next free number for a task named prefix + number in the project.
CREATE ALIAS webcenter.figureOutTaskName AS $$
long figureOutTaskName(java.sql.Connection c, String projectId, String prefix) throws java.sql.SQLException {
    long max = 0;
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select Task_Name from webcenter.PROJECT_WCTasks where Project_ID = ? and Deleted = 0")) {
        s.setString(1, projectId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            while (rs.next()) {
                String name = rs.getString(1);
                if (name.length() > prefix.length() && name.regionMatches(true, 0, prefix, 0, prefix.length())
                        && name.substring(prefix.length()).matches("\\d{1,18}")) {
                    max = Math.max(max, Long.parseLong(name.substring(prefix.length())));
                }
            }
        }
    }
    return max + 1;
}
$$;

-- 1 when the task is reached by following Master_ID upwards from the intended master.
CREATE ALIAS webcenter.CHECK_CYCLIC_DEPENDENCY_WFTASK AS $$
int checkCyclicDependency(java.sql.Connection c, String taskId, String masterId) throws java.sql.SQLException {
    java.util.Set<String> seen = new java.util.HashSet<>();
    try (java.sql.PreparedStatement s = c.prepareStatement("select Master_ID from webcenter.PROJECT_WCTasks where Id = ?")) {
        for (String cur = masterId; cur != null && seen.add(cur); ) {
            if (cur.equals(taskId)) {
                return 1;
            }
            s.setString(1, cur);
            try (java.sql.ResultSet rs = s.executeQuery()) {
                cur = rs.next() ? rs.getString(1) : null;
            }
        }
    }
    return 0;
}
$$;

-- All doc versions whose attributes reference the version, directly or through others, as a
-- comma separated list (null when none).
CREATE ALIAS webcenter.FIND_REFERENCING_DOCUMENTS AS $$
String findReferencingDocuments(java.sql.Connection c, String versionId) throws java.sql.SQLException {
    java.util.Set<String> found = new java.util.LinkedHashSet<>();
    java.util.Deque<String> todo = new java.util.ArrayDeque<>(java.util.List.of(versionId));
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select distinct da.Version_Id from webcenter.DocRef_Attributes dra join webcenter.Doc_Attributes da on da.Id = dra.Doc_Attr_Id"
            + " where dra.DocRef_Version_Id = ? and dra.Deleted = 0 and da.Deleted = 0")) {
        while (!todo.isEmpty()) {
            s.setString(1, todo.pop());
            try (java.sql.ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    String id = rs.getString(1);
                    if (!id.equals(versionId) && found.add(id)) {
                        todo.push(id);
                    }
                }
            }
        }
    }
    return found.isEmpty() ? null : String.join(",", found);
}
$$;

-- All doc versions the version's attributes reference, directly or through others.
CREATE ALIAS webcenter.FIND_REFERENCED_DOCUMENTS AS $$
String findReferencedDocuments(java.sql.Connection c, String versionId) throws java.sql.SQLException {
    java.util.Set<String> found = new java.util.LinkedHashSet<>();
    java.util.Deque<String> todo = new java.util.ArrayDeque<>(java.util.List.of(versionId));
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select distinct dra.DocRef_Version_Id from webcenter.Doc_Attributes da join webcenter.DocRef_Attributes dra on dra.Doc_Attr_Id = da.Id"
            + " join webcenter.Doc_Version dv on dv.Id = dra.DocRef_Version_Id"
            + " where da.Version_Id = ? and da.Deleted = 0 and dra.Deleted = 0 and dv.Deleted = 0")) {
        while (!todo.isEmpty()) {
            s.setString(1, todo.pop());
            try (java.sql.ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    String id = rs.getString(1);
                    if (!id.equals(versionId) && found.add(id)) {
                        todo.push(id);
                    }
                }
            }
        }
    }
    return found.isEmpty() ? null : String.join(",", found);
}
$$;

-- Name lookups: one value by id, null when there is no row.
CREATE ALIAS webcenter.get_doc_name_in_project AS $$
String getDocNameInProject(java.sql.Connection c, String projectDocId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select d.DocName from webcenter.Project_Docs pd join webcenter.Documents d on d.Id = pd.Doc_Id where pd.Id = ?")) {
        s.setString(1, projectDocId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

CREATE ALIAS webcenter.get_doc_name_by_version AS $$
String getDocNameByVersion(java.sql.Connection c, String versionId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement(
            "select d.DocName from webcenter.Doc_Version v join webcenter.Documents d on d.Id = v.Doc_Id where v.Id = ?")) {
        s.setString(1, versionId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

CREATE ALIAS webcenter.get_group_name AS $$
String getGroupName(java.sql.Connection c, String groupId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement("select GroupName from webcenter.Groups where Id = ?")) {
        s.setString(1, groupId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

CREATE ALIAS webcenter.get_PROJECT_WCTASK_name AS $$
String getProjectWcTaskName(java.sql.Connection c, String taskId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement("select Task_Name from webcenter.PROJECT_WCTasks where Id = ?")) {
        s.setString(1, taskId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

CREATE ALIAS webcenter.get_WCStatus_name AS $$
String getWCStatusName(java.sql.Connection c, String statusId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement("select Status_Name from webcenter.WC_Statuses where Id = ?")) {
        s.setString(1, statusId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

-- First name and last name, the first name left out when empty.
CREATE ALIAS webcenter.get_user_fullname AS $$
String getUserFullname(java.sql.Connection c, String userId) throws java.sql.SQLException {
    try (java.sql.PreparedStatement s = c.prepareStatement("select FirstName, LastName from webcenter.Users where Id = ?")) {
        s.setString(1, userId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            String first = rs.getString(1);
            return first == null || first.isBlank() ? rs.getString(2) : first + " " + rs.getString(2);
        }
    }
}
$$;

-- The quoted text of a message: its own quote, else the message it replies to.
CREATE ALIAS webcenter.get_quoted_message AS $$
String getQuotedMessage(java.sql.Connection c, String replyId, String quoted) throws java.sql.SQLException {
    if (quoted != null || replyId == null) {
        return quoted;
    }
    try (java.sql.PreparedStatement s = c.prepareStatement("select Message from webcenter.Project_Thread_Messages where Id = ?")) {
        s.setString(1, replyId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

CREATE ALIAS webcenter.get_quoted_message_doc AS $$
String getQuotedMessageDoc(java.sql.Connection c, String replyId, String quoted) throws java.sql.SQLException {
    if (quoted != null || replyId == null) {
        return quoted;
    }
    try (java.sql.PreparedStatement s = c.prepareStatement("select Message from webcenter.Doc_Thread_Messages where Id = ?")) {
        s.setString(1, replyId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

CREATE ALIAS webcenter.get_quoted_message_task AS $$
String getQuotedMessageTask(java.sql.Connection c, String replyId, String quoted) throws java.sql.SQLException {
    if (quoted != null || replyId == null) {
        return quoted;
    }
    try (java.sql.PreparedStatement s = c.prepareStatement("select Message from webcenter.project_wctask_thread_messages where Id = ?")) {
        s.setString(1, replyId);
        try (java.sql.ResultSet rs = s.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
$$;

-- Days from start to end without Saturdays and Sundays, fractions of a day included.
CREATE ALIAS webcenter.get_business_days AS $$
Double getBusinessDays(java.sql.Timestamp start, java.sql.Timestamp end) {
    if (start == null || end == null) {
        return null;
    }
    java.time.LocalDateTime from = start.toLocalDateTime(), to = end.toLocalDateTime();
    double sign = 1;
    if (to.isBefore(from)) {
        java.time.LocalDateTime t = from; from = to; to = t; sign = -1;
    }
    double seconds = 0;
    while (from.isBefore(to)) {
        java.time.LocalDateTime next = from.toLocalDate().plusDays(1).atStartOfDay();
        if (next.isAfter(to)) {
            next = to;
        }
        java.time.DayOfWeek d = from.getDayOfWeek();
        if (d != java.time.DayOfWeek.SATURDAY && d != java.time.DayOfWeek.SUNDAY) {
            seconds += java.time.Duration.between(from, next).toMillis() / 1000.0;
        }
        from = next;
    }
    return sign * seconds / 86400.0;
}
$$;

-- Views, in dependency order

-- ADMIN_PROJECT_LIST_Q
create view AdminProjectListQ
as
(select Users.Id as U_ID, Users.UserName as U_USERNAME, Users.LastName as U_LASTNAME, Users.FirstName as U_FIRSTNAME, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_ID, null as G_GROUPNAME, Projects.Id as P_ID, Projects.Last_Modified as P_LAST_MODIFIED, Projects.ProjectName as P_PROJECTNAME, Projects.Manager_Id as P_MANAGER_ID, Projects.Description as P_DESCRIPTION, Projects.Thumbnail_Url as P_THUMBNAIL_URL, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_ISTEMPLATE, Projects.Modified_date as P_MODIFIED_DATE, Projects.Created_Date as P_CREATED_DATE, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_STATUS_ID, Projects.Due_Date as P_DUE_DATE, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_GROUP_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Category_Id as P_Category_Id, Projects.Project_Priority as P_Project_Priority from Projects Projects join Users Users on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Users.Deleted = 0 and (Projects.Group_PM = 0 or Projects.Group_PM is null)) union all (select null as U_ID, null as U_USERNAME, null as U_LASTNAME, null as U_FIRSTNAME, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_ID, Groups.GroupName as G_GROUPNAME, Projects.Id as P_ID, Projects.Last_Modified as P_LAST_MODIFIED, Projects.ProjectName as P_PROJECTNAME, Projects.Manager_Id as P_MANAGER_ID, Projects.Description as P_DESCRIPTION, Projects.Thumbnail_Url as P_THUMBNAIL_URL, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_ISTEMPLATE, Projects.Modified_date as P_MODIFIED_DATE, Projects.Created_Date as P_CREATED_DATE, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_STATUS_ID, Projects.Due_Date as P_DUE_DATE, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_GROUP_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Category_Id as P_Category_Id, Projects.Project_Priority as P_Project_Priority from Projects Projects join Groups Groups on Projects.Manager_Id = Groups.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 1 and Projects.Deleted = 0 and Groups.Deleted = 0);

-- ADMIN_USERS
create view ADMIN_USERS
as
(select User_Roles.User_Id as U_Id from User_Roles User_Roles where User_Roles.Role_Id = '00001_0000000001' and User_Roles.Deleted = 0) union (select uig.User_Id as U_Id from Users_in_Group uig join Group_Roles gp on uig.Group_Id = gp.Group_Id where gp.Role_Id = '00001_0000000001' and gp.Deleted = 0 and uig.Deleted = 0);

-- ALL_PROJECT_MEMBER_IDS_Q
create view all_project_memberIDsQ
as
(select distinct Users_in_Group.User_Id as U_Id, Project_Group_Members.Project_Id as P_id, 'G' as invited_directly from Users_in_Group Users_in_Group join Project_Group_Members Project_Group_Members on Project_Group_Members.Group_Id = Users_in_Group.Group_Id where Users_in_Group.Deleted = 0 and Project_Group_Members.Deleted = 0 and not exists (select Project_User_Members.User_Id from Project_User_Members Project_User_Members where Project_User_Members.User_Id = Users_in_Group.User_Id and Project_User_Members.Project_Id = Project_Group_Members.Project_Id and Project_User_Members.Deleted = 0)) union (select Project_User_Members.User_Id as U_Id, Project_User_Members.Project_Id as P_id, 'U' as invited_directly from Project_User_Members Project_User_Members where Project_User_Members.Deleted = 0);

-- APPROVAL_MASTER_RESOLVE_PMQ
create view Approval_Master_resolvePMQ
as
select am.Id as ID, am.Deleted as Deleted, am.Last_Modified as Last_Modified, am.DocVersion_ID as DocVersion_ID, (case when (am.PMIsMaster = 1 and p.Group_PM = 1) then null when (am.PMIsMaster = 1 and p.Group_PM = 0) then p.Manager_Id else am.User_ID end) as User_ID, (case when (am.PMIsMaster = 1 and p.Group_PM = 1) then p.Manager_Id when (am.PMIsMaster = 1 and p.Group_PM = 0) then null else am.Group_ID end) as Group_ID, am.Project_ID as Project_Id, am.PMIsMaster as PMIsMaster from Approval_Master am left join Projects p on am.Project_ID = p.Id;

-- APPROVAL_RULE_STAGE
create view Approval_Rule_Stage
as
select Approval_Rule.Id as id, Approval_Rule.Deleted as deleted, Approval_Rule.Project_ID as project_id, Approval_Rule.Folder_ID as folder_id, Approval_Rule.Document_ID as document_id, Approval_Stage.Id as stage_id, Approval_Stage.Stage_Name as stage_name from Approval_Rule Approval_Rule join Approval_Stage Approval_Stage on Approval_Rule.Id = Approval_Stage.Approval_Rule_ID;

-- APPROVAL_RULE_STAGE_Q
create view Approval_Rule_StageQ
as
select Approval_Rule.Id as id, Approval_Rule.Deleted as deleted, Approval_Rule.Project_ID as project_id, Approval_Rule.Folder_ID as folder_id, Approval_Rule.Document_ID as document_id, Approval_Rule.DocVersion_ID as DocVersion_Id, Approval_Rule.UponNewVersion as UponNewVersion, Approval_Stage.Approval_Rule_ID as Approval_Rule_ID, Approval_Stage.Id as stage_id, Approval_Stage.Deleted as stage_deleted, Approval_Stage.Stage_Name as Stage_Name, Approval_Stage.Stage_Counter as Stage_Counter, Approval_Stage.Due_Date as Due_Date, Approval_Stage.LEAD_TIME as Lead_Time, Approval_Stage.Cond_Approval_Allowed as Cond_Approval_Allowed, Approval_Stage.Fwd_Approval_Link_Allowed as Fwd_Approval_Link_Allowed, Approval_Stage.Keep_Fwd_App_Upon_New_Version as Keep_Fwd_App_Upon_New_Version, Approval_Stage.Upon_Rejection as Upon_Rejection, Approval_Stage.Require_Review_State as Require_Review_State, Approval_Stage.Inherit_Previous_Approvals as Inherit_Previous_Approvals, Approval_Stage.DueDate_Attribute_ID as DueDate_Attribute_ID, Approval_Stage.DueDate_Offset as DueDate_Offset from Approval_Rule Approval_Rule join Approval_Stage Approval_Stage on Approval_Rule.Id = Approval_Stage.Approval_Rule_ID;

-- APPROVAL_TO_DO_LIST_Q
create view Approval_ToDoListQ
as
(select Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_File_Name, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, approver_list.User_ID as U_Id, approver_list.Project_ID as P_Id, Projects.ProjectName as P_ProjectName, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date from Doc_Version Doc_Version join approver_list approver_list on approver_list.Document_ID = Doc_Version.Doc_Id join docVersion_approval_info docVersion_approval_info on docVersion_approval_info.DocVer_ID = Doc_Version.Id join Documents Documents on Documents.Id = Doc_Version.Doc_Id and Documents.Last_Version_Index = Doc_Version.Version_counter join Projects Projects on Projects.Id = approver_list.Project_ID and Projects.Deleted = 0 where approver_list.Deleted = 0 and Doc_Version.Deleted = 0 and Documents.Deleted = 0 and docVersion_approval_info.ApprovalCycleState = 1 and (docVersion_approval_info.ApprovalState in ('00001_0000000002', '00001_0000000003')) and not exists (select 'x' from approval_status approval_status where Doc_Version.Id = approval_status.Document_Version_ID and approver_list.User_ID = approval_status.User_ID and approver_list.Project_ID = approval_status.Project_ID and approval_status.Deleted = 0)) union (select Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_File_Name, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, approver_list.User_ID as U_Id, approver_list.Project_ID as P_Id, Projects.ProjectName as P_ProjectName, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date from Doc_Version Doc_Version join approver_list approver_list on approver_list.Document_ID = Doc_Version.Doc_Id join docVersion_approval_info docVersion_approval_info on docVersion_approval_info.DocVer_ID = Doc_Version.Id join Documents Documents on Documents.Id = Doc_Version.Doc_Id and Documents.Last_Version_Index = Doc_Version.Version_counter join Projects Projects on Projects.Id = approver_list.Project_ID and Projects.Deleted = 0 where approver_list.Deleted = 0 and Doc_Version.Deleted = 0 and Documents.Deleted = 0 and docVersion_approval_info.ApprovalCycleState = 1 and (docVersion_approval_info.ApprovalState in ('00001_0000000002', '00001_0000000003')) and exists (select 'x' from approval_status approval_status where Doc_Version.Id = approval_status.Document_Version_ID and approver_list.User_ID = approval_status.User_ID and approver_list.Project_ID = approval_status.Project_ID and approval_status.Deleted = 0 and approval_status.Approval_Status = '00001_0000000002'));

-- APP_RULE_STAGE_APPROVERS_Q
create view App_Rule_Stage_ApproversQ
as
select Approval_Rule.Id as id, Approval_Rule.Deleted as DELETED, Approval_Rule.Project_ID as project_id, Approval_Rule.Folder_ID as folder_id, Approval_Rule.Document_ID as document_id, Approval_Rule.DocVersion_ID as docversion_id, Approval_Rule.UponNewVersion as UponNewVersion, Approval_Stage.Approval_Rule_ID as Approval_Rule_ID, Approval_Stage.Id as stage_id, Approval_Stage.Stage_Name as stage_name, Approval_Stage.Stage_Counter as Stage_Counter, Approval_Stage.Due_Date as Due_Date, Approval_Stage.LEAD_TIME as Lead_Time, Approval_Stage.Cond_Approval_Allowed as Cond_Approval_Allowed, Approval_Stage.Fwd_Approval_Link_Allowed as Fwd_Approval_Link_Allowed, Approval_Stage.Keep_Fwd_App_Upon_New_Version as Keep_Fwd_App_Upon_New_Version, Approval_Stage.Upon_Rejection as Upon_Rejection, Approval_Stage.Require_Review_State as Require_Review_State, Approval_Stage.Inherit_Previous_Approvals as Inherit_Previous_Approvals, Approval_Stage.DueDate_Attribute_ID as DueDate_Attribute_ID, Approval_Stage.DueDate_Offset as DueDate_Offset, Stage_Approvers.Id as SA_ID, Stage_Approvers.User_ID as User_ID, Stage_Approvers.Group_ID as Group_ID, Stage_Approvers.Approver_Type as approver_type, Stage_Approvers.Original_Approver_ID as Original_Approver_ID, Stage_Approvers.Original_Approver_Group_ID as Original_Approver_Group_ID, Stage_Approvers.Original_Approver_Type as Original_Approver_Type, Stage_Approvers.Active as Active from Approval_Rule Approval_Rule join Approval_Stage Approval_Stage on Approval_Rule.Id = Approval_Stage.Approval_Rule_ID join Stage_Approvers Stage_Approvers on Stage_Approvers.Stage_ID = Approval_Stage.Id where Approval_Rule.Deleted = 0 and Stage_Approvers.Deleted = 0 and Approval_Stage.Deleted = 0;

-- ATTRIBUTE_UNITS_CONVERSIONS_Q
create view attributeUnits_ConversionsQ
as
(select Attrib_units.Id as AU_ID, Attrib_units.Deleted as AU_Deleted, Attrib_units.Last_Modified as AU_last_modified, Attrib_units.Attrib_Unit_Name as AU_Name, Attrib_units.Imp_Id as AU_Imp_Id, Attrib_units.Met_Id as AU_Met_Id, Attrib_units.Type as AU_Type, Conversions.Id as CONV_ID, Conversions.Deleted as CONV_Deleted, Conversions.Last_Modified as CONV_last_modified, Conversions.From_Tag as CONV_From_Tag, Conversions.To_Tag as CONV_To_Tag, Conversions.Factor as CONV_Factor from Attrib_units Attrib_units left join Conversions Conversions on Attrib_units.Imp_Id = Conversions.Id) union (select Attrib_units.Id as AU_ID, Attrib_units.Deleted as AU_Deleted, Attrib_units.Last_Modified as AU_last_modified, Attrib_units.Attrib_Unit_Name as AU_Name, Attrib_units.Imp_Id as AU_Imp_Id, Attrib_units.Met_Id as AU_Met_Id, Attrib_units.Type as AU_Type, Conversions.Id as CONV_ID, Conversions.Deleted as CONV_Deleted, Conversions.Last_Modified as CONV_last_modified, Conversions.From_Tag as CONV_From_Tag, Conversions.To_Tag as CONV_To_Tag, Conversions.Factor as CONV_Factor from Attrib_units Attrib_units left join Conversions Conversions on Attrib_units.Met_Id = Conversions.Id);

-- BOM_DELIVERABLES_SUMMARY_Q
create view Bom_Deliverables_SummaryQ
as
select Project_Doc_Bom.Project_Id as P_Project_Id, coalesce(approval_type.Id, ' ') as A_Id, coalesce(approval_type.Type_Name, 'NO_APP_CYCLE') as A_Type_Name, (case Doc_Version.App_Cycle when 0 then 'stopped-approval.png' when -1 then 'setup-approval-cycle.png' else approval_type.Icon end) as A_Icon, coalesce(approval_type.Display_Order, 999) as A_Display_Order, (case Doc_Version.App_Cycle when 0 then 'APPROVAL_PAUSED' else coalesce(approval_type.Label_Tag, 'NO_APP_CYCLE') end) as A_Label_Tag, Doc_Version.App_Cycle as A_App_Cycle, count(*) as A_Count from Project_Doc_Bom Project_Doc_Bom left join Project_Docs Project_Docs on Project_Doc_Bom.Doc_id = Project_Docs.Doc_Id and Project_Doc_Bom.Project_Id = Project_Docs.Project_Id left join Doc_Version Doc_Version on Project_Docs.Version_Id = Doc_Version.Id left join approval_type approval_type on Doc_Version.App_Status_ID = approval_type.Id where Project_Doc_Bom.Deleted = 0 group by Project_Doc_Bom.Project_Id, approval_type.Id, approval_type.Type_Name, approval_type.Icon, approval_type.Display_Order, approval_type.Label_Tag, Doc_Version.App_Cycle;

-- CART_CART_ITEMS_VIEW_Q
create view Cart_CartItems_ViewQ
as
select Cart.Id as C_Id, Cart.Deleted as C_Deleted, Cart.Last_Modified as C_Last_Modified, Cart.Name as C_Name, Cart.User_ID as C_User_ID, Cart_Item.Id as CI_Id, Cart_Item.Deleted as CI_Deleted, Cart_Item.Last_Modified as CI_Last_Modified, Cart_Item.Cart_ID as CI_Cart_ID, Cart_Item.Project_ID as CI_Project_ID, Cart_Item.Doc_Version_ID as CI_Doc_Version_ID from Cart Cart left join Cart_Item Cart_Item on Cart.Id = Cart_Item.Cart_ID where Cart.Deleted = 0 and Cart_Item.Deleted = 0;

-- CATEGORY_ATTRIBUTES_Q
create view category_AttributesQ
as
select Attribute_Category_Map.Id as ATTRCAT_Id, Attribute_Category_Map.Deleted as ATTRCAT_Deleted, Attribute_Category_Map.Last_Modified as ATTRCAT_Last_Modified, Attribute_Category_Map.Category_Id as ATTRCAT_Category_Id, Attribute_Category_Map.Attr_Id as ATTRCAT_Attr_Id, Attribute_Category_Map.display_order as ATTRCAT_ORDER_FIELD, Attribute_Category_Map.Ref_Prop_Restricted_Attr_Id as ATTRCAT_Ref_Prop_Restricted_Attr_Id, Attributes.Id as ATTR_Id, Attributes.Deleted as ATTR_Deleted, Attributes.Last_Modified as ATTR_Last_Modified, Attributes.AttributeName as ATTR_AttributeName, Attributes.Description as ATTR_Description, Attributes.Unit_Type_id as ATTR_Unit_Type_id, Attributes.RSet_Id as ATTR_RSet_Id, Attributes.Attr_Type as ATTR_Type, Attributes.defExp as ATTR_defExp, Attributes.languageTag as ATTR_languageTag, Attributes.RightToLeft as ATTR_RightToLeft, Attributes.Add_To_BOM as ATTR_AddToBOM, Attributes.Add_To_BOM_Editable as ATTR_AddToBOM_Editable, Attributes.Show_Count as ATTR_ShowCount, Attributes.Reference_Category_Id as ATTR_RefCategory_Id, Attributes.Doc_Reference_Mode as ATTR_DocRefMode, Categories.Id as CAT_ID, Categories.Deleted as CAT_Deleted, Categories.Last_Modified as CAT_last_modified, Categories.CategoryName as CAT_CategoryName, Categories.Description as CAT_Description, Categories.CategoryXML as CAT_CategoryXML from Categories Categories left join Attribute_Category_Map Attribute_Category_Map on Attribute_Category_Map.Category_Id = Categories.Id left join Attributes Attributes on Attribute_Category_Map.Attr_Id = Attributes.Id;

-- CHECKED_OUT_DOCUMENTS_Q
create view CheckedOutDocumentsQ
as
select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, delegate.Id as DEL_Id, delegate.UserName as DEL_UserName, delegate.FirstName as DEL_FirstName, delegate.LastName as DEL_LastName, delegate.Email as DEL_Email, delegate.Active_Until as DEL_Active_Until, delegate.Registered_User as DEL_Registered_User, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Doc_Version.upload_doc_type_id as V_doc_type_id, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName, Documents.last_Revision as D_last_revision, Doc_Version.Id as V_Id, Project_Docs.Project_Id as pd_Project_Id, Projects.ProjectName as P_ProjectName from Documents Documents join Users Users on Documents.Checked_Owner_Id = Users.Id join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id and Documents.Last_Version_Index = Doc_Version.Version_counter join Project_Docs Project_Docs on Doc_Version.Id = Project_Docs.Version_Id join Projects Projects on Projects.Id = Project_Docs.Project_Id left join Users delegate on Doc_Version.Delegate_Id = delegate.Id where Documents.Deleted = 0 and Users.Deleted = 0 and Doc_Version.Deleted = 0 and Project_Docs.Deleted = 0 and Projects.Deleted = 0;

-- CHILI_SETUP_FOR_DOC_VERSION
create view CHILI_SETUP_FOR_DOCVERSION
as
select Chili_Setup.Id as SETUP_ID, Doc_Attributes.Version_Id as DOCVERSION_ID from Doc_Attributes Doc_Attributes join Attributes Attributes on Attributes.Id = Doc_Attributes.Attr_Id and Attributes.Deleted = 0 and Doc_Attributes.Deleted = 0 and Attributes.AttributeName = 'CHILI_SETUP' join Chili_Setup Chili_Setup on Doc_Attributes.Attr_Value = Chili_Setup.Name and Chili_Setup.Deleted = 0;

-- COMPANY_HOMEPAGE_SETUP_Q
create view Company_Homepage_SetupQ
as
select Company_Homepage_Setup.Id as CHPSS_ID, Company_Homepage_Setup.Section_Order as CHPSS_Section_Order, Company_Homepage_Setup.Layout_Column as CHPSS_Layout_Column, Homepage_sections.Id as HPS_Id, Homepage_sections.Name as HPS_Name, Homepage_sections.Label_tag as HPS_Label_Tag, Homepage_sections.URL as HPS_URL, Homepage_sections.Scope as HPS_Scope, Homepage_sections.License_type as HPS_License_Type, Homepage_sections.Is_default as HPS_Is_Default, Homepage_sections.Default_order as HPS_Default_Order, Companies.Id as C_Id from Company_Homepage_Setup Company_Homepage_Setup join Homepage_sections Homepage_sections on Company_Homepage_Setup.Homepage_Section_ID = Homepage_sections.Id join Companies Companies on Company_Homepage_Setup.Company_ID = Companies.Id where Company_Homepage_Setup.Deleted = 0 and Homepage_sections.Deleted = 0 and Companies.Deleted = 0;

-- COMPANY_LIST_WITH_LOCATIONS_Q
create view company_list_with_locationsQ
as
select Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID, Menus.Id as M_Id, Menus.Deleted as M_Deleted, Menus.Last_Modified as M_Last_Modified, Menus.Menu_Name as M_Menu_Name, Menus.Menu_Description as M_Menu_Description, Locations.Id as L_Id, Locations.Deleted as L_Deleted, Locations.Last_Modified as L_Last_Modified, Locations.LocationName as L_LocationName, Locations.LocationShortName as L_LocationShortName, Locations.Company_ID as L_Company_ID, Locations.Addr1 as L_Addr1, Locations.Addr2 as L_Addr2, Locations.City as L_City, Locations.LocationState as L_LocationState, Locations.Zip as L_Zip, Locations.Country as L_Country, Locations.Phone as L_Phone, Locations.Fax as L_Fax from Companies Companies left join Locations Locations on Companies.Id = Locations.Company_ID and Locations.Deleted = 0 left join Menus Menus on Companies.Menu_ID = Menus.Id and Menus.Deleted = 0 where Companies.Deleted = 0;

-- COMPANY_USER_Q
create view company_userQ
as
select Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID, Locations.Id as L_Id, Locations.Deleted as L_Deleted, Locations.Last_Modified as L_Last_Modified, Locations.LocationName as L_LocationName, Locations.LocationShortName as L_LocationShortName, Locations.Addr1 as L_Addr1, Locations.Addr2 as L_Addr2, Locations.City as L_City, Locations.LocationState as L_LocationState, Locations.Zip as L_Zip, Locations.Country as L_Country, Locations.Phone as L_Phone, Locations.Fax as L_Fax, Locations.Company_ID as L_Company_Id, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.LDAP_user as U_LDAP_User, Users.task_type_creator as U_Task_Type_Creator, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.User_Creator as U_User_Creator, Users.Owner_ID as U_Owner_Id, Users.N_Consecutive_Failed_Logins as U_N_Consecutive_Failed_Logins, Users.Cons_Fail_Logins_Blocked_Date as U_Cons_Fail_Logins_Block_Date, Users.MaxSessions as U_MaxSessions, Users.Support_User as U_Support_User, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, owner.Id as O_Id, owner.Deleted as O_Deleted, owner.UserName as O_UserName, owner.LastName as O_LastName, owner.FirstName as O_FirstName, owner.Active_Until as O_Active_Until, owner.Registered_User as O_Registered_User from Users Users left join Locations Locations on Users.Location_Id = Locations.Id left join Companies Companies on Companies.Id = Locations.Company_ID left join Users owner on Users.Owner_ID = owner.Id where Users.Deleted = 0;

-- DEFAULT_HOMEPAGE_SETUP_Q
create view Default_Homepage_SetupQ
as
select Default_Homepage_Setup.Id as DHPSS_ID, Default_Homepage_Setup.Default_Order as DHPSS_Default_Order, Default_Homepage_Setup.Layout_Column as DHPSS_Layout_Column, Homepage_sections.Id as HPS_Id, Homepage_sections.Name as HPS_Name, Homepage_sections.Label_tag as HPS_Label_Tag, Homepage_sections.URL as HPS_URL, Homepage_sections.Scope as HPS_Scope, Homepage_sections.License_type as HPS_License_Type, Homepage_sections.Is_default as HPS_Is_Default, Homepage_sections.Default_order as HPS_Default_Order from Default_Homepage_Setup Default_Homepage_Setup join Homepage_sections Homepage_sections on Default_Homepage_Setup.Homepage_Section_ID = Homepage_sections.Id where Default_Homepage_Setup.Deleted = 0 and Homepage_sections.Deleted = 0;

-- DELETED_PROJECT_LIST_Q
create view DeletedProjectListQ
as
(select Users.Id as U_ID, Users.UserName as U_USERNAME, Users.LastName as U_LASTNAME, Users.FirstName as U_FIRSTNAME, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_ID, null as G_GROUPNAME, Projects.Id as P_ID, Projects.Last_Modified as P_LAST_MODIFIED, Projects.ProjectName as P_PROJECTNAME, Projects.Manager_Id as P_MANAGER_ID, Projects.Description as P_DESCRIPTION, Projects.Thumbnail_Url as P_THUMBNAIL_URL, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_ISTEMPLATE, Projects.Modified_date as P_MODIFIED_DATE, Projects.Created_Date as P_CREATED_DATE, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_STATUS_ID, Projects.Due_Date as P_DUE_DATE, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_GROUP_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Category_Id as P_Category_Id, Projects.Project_Priority as P_Project_Priority from Projects Projects join Users Users on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 1 and Users.Deleted = 0 and (Projects.Group_PM = 0 or Projects.Group_PM is null)) union all (select null as U_ID, null as U_USERNAME, null as U_LASTNAME, null as U_FIRSTNAME, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_ID, Groups.GroupName as G_GROUPNAME, Projects.Id as P_ID, Projects.Last_Modified as P_LAST_MODIFIED, Projects.ProjectName as P_PROJECTNAME, Projects.Manager_Id as P_MANAGER_ID, Projects.Description as P_DESCRIPTION, Projects.Thumbnail_Url as P_THUMBNAIL_URL, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_ISTEMPLATE, Projects.Modified_date as P_MODIFIED_DATE, Projects.Created_Date as P_CREATED_DATE, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_STATUS_ID, Projects.Due_Date as P_DUE_DATE, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_GROUP_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Category_Id as P_Category_Id, Projects.Project_Priority as P_Project_Priority from Projects Projects join Groups Groups on Projects.Manager_Id = Groups.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 1 and Projects.Deleted = 1 and Groups.Deleted = 0);

-- DISCUSSION_LAST_MESSAGE_Q
create view Discussion_Last_MessageQ
as
select DM.Id as DM_ID, DM.Last_Modified as DM_Last_Modified, DM.Discussion_Thread_ID as DM_Discussion_Thread_ID, DM.Author_User_ID as DM_Author_User_ID, DM.Author_Delegate_ID as DM_Author_Delegate_ID, DM.Message_Content as DM_Message_Content, DM.Posted_Date as DM_Posted_Date, DM.Message_Type as DM_Message_Type, AU.UserName as AU_Username, AU.FirstName as AU_First_Name, AU.LastName as AU_Last_Name, AU.Email as AU_Email, AU.Active_Until as AU_Active_Until, AU.Registered_User as AU_Registered_User, ADU.UserName as ADU_Username, ADU.FirstName as ADU_First_Name, ADU.LastName as ADU_Last_Name, ADU.Email as ADU_Email, ADU.Active_Until as ADU_Active_Until, ADU.Registered_User as ADU_Registered_User from Discussion_Thread DT join Discussion_Message DM on DT.Id = DM.Discussion_Thread_ID and DM.Deleted = 0 left join Discussion_Message DM2 on DT.Id = DM2.Discussion_Thread_ID and DM2.Deleted = 0 and (DM.Posted_Date < DM2.Posted_Date or DM.Posted_Date = DM2.Posted_Date and DM.Id < DM2.Id and DM.Deleted = 0 and DM2.Deleted = 0) join Users AU on DM.Author_User_ID = AU.Id left join Users ADU on DM.Author_Delegate_ID = ADU.Id where DM2.Id is null and DT.Deleted = 0;

-- DISCUSSION_LAST_MSG_PRE_CALC_Q
create view Discussion_Last_Msg_PreCalcQ
as
select DM.Id as DM_ID, DM.Last_Modified as DM_Last_Modified, DM.Discussion_Thread_ID as DM_Discussion_Thread_ID, DM.Author_User_ID as DM_Author_User_ID, DM.Author_Delegate_ID as DM_Author_Delegate_ID, DM.Message_Content as DM_Message_Content, DM.Posted_Date as DM_Posted_Date, DM.Message_Type as DM_Message_Type, AU.UserName as AU_Username, AU.FirstName as AU_First_Name, AU.LastName as AU_Last_Name, AU.Email as AU_Email, AU.Active_Until as AU_Active_Until, AU.Registered_User as AU_Registered_User, ADU.UserName as ADU_Username, ADU.FirstName as ADU_First_Name, ADU.LastName as ADU_Last_Name, ADU.Email as ADU_Email, ADU.Active_Until as ADU_Active_Until, ADU.Registered_User as ADU_Registered_User from Discussion_Thread DT join Discussion_Message DM on DT.Id = DM.Discussion_Thread_ID and DM.Deleted = 0 and DM.Id = DT.Last_Message_Id and DT.Deleted = 0 join Users AU on DM.Author_User_ID = AU.Id left join Users ADU on DM.Author_Delegate_ID = ADU.Id;

-- DISCUSSION_MENTION_LIST_Q
create view Discussion_Mention_ListQ
as
select DM.Id as DM_ID, DM.Last_Modified as DM_Last_Modified, DM.Discussion_Thread_ID as DM_Discussion_Thread_ID, DM.Discussion_Message_ID as DM_Discussion_Message_ID, DM.User_ID as DM_User_ID, DM.Group_ID as DM_Group_ID, DM.Project_ID as DM_Project_ID, DM.Document_ID as DM_Document_ID, U.UserName as U_USERNAME, U.FirstName as U_FirstName, U.LastName as U_LastName, U.Email as U_Email, U.Active_Until as U_Active_Until, U.Deleted as U_Deleted, U.Registered_User as U_Registered_User, U.Avatar_Filename as U_Avatar_Filename, U.Avatar_ID as U_Avatar_ID, U.Timezone_Id as U_Timezone_Id, U.Creation_Date as U_Creation_Date, G.GroupName as G_GroupName, G.IsRole as G_IsRole, G.Deleted as G_Deleted, P.ProjectName as P_ProjectName, P.Deleted as P_Deleted, D.DocName as D_DocName, D.Deleted as D_Deleted from Discussion_Mention DM left join Users U on U.Id = DM.User_ID left join Groups G on G.Id = DM.Group_ID left join Documents D on D.Id = DM.Document_ID left join Projects P on P.Id = DM.Project_ID where DM.Deleted = 0;

-- DISCUSSION_MESSAGE_LIST_Q
create view Discussion_Message_ListQ
as
select DM.Id as DM_ID, DM.Last_Modified as DM_Last_Modified, DM.Discussion_Thread_ID as DM_Discussion_Thread_ID, DM.Author_User_ID as DM_Author_User_ID, DM.Author_Delegate_ID as DM_Author_Delegate_ID, DM.Message_Content as DM_Message_Content, DM.Posted_Date as DM_Posted_Date, DM.Message_Type as DM_Message_Type, AU.UserName as AU_Username, AU.FirstName as AU_First_Name, AU.LastName as AU_Last_Name, AU.Email as AU_Email, AU.Active_Until as AU_Active_Until, AU.Registered_User as AU_Registered_User, ADU.UserName as ADU_Username, ADU.FirstName as ADU_First_Name, ADU.LastName as ADU_Last_Name, ADU.Email as ADU_Email, ADU.Active_Until as ADU_Active_Until, ADU.Registered_User as ADU_Registered_User from Discussion_Message DM join Users AU on DM.Author_User_ID = AU.Id left join Users ADU on DM.Author_Delegate_ID = ADU.Id where DM.Deleted = 0;

-- DISCUSSION_PARTICIPANT_Q
create view Discussion_ParticipantQ
as
select DP.Id as DP_ID, DP.Last_Modified as DP_Last_Modified, DP.Discussion_Thread_ID as DP_Discussion_Thread_ID, DP.User_ID as DP_User_ID, DP.Group_ID as DP_Group_ID, U.UserName as U_UserName, U.FirstName as U_First_Name, U.LastName as U_Last_Name, U.Email as U_Email, U.Active_Until as U_Active_Until, U.Registered_User as U_Registered_User, U.Avatar_Filename as U_Avatar_Filename, U.Avatar_ID as U_Avatar_ID, U.Timezone_Id as U_Timezone_Id, U.Creation_Date as U_Creation_Date, G.GroupName as G_GroupName, coalesce(G.IsRole, 0) as G_IsRole from Discussion_Participant DP left join Users U on DP.User_ID = U.Id left join Groups G on DP.Group_ID = G.Id where DP.Deleted = 0;

-- DISCUSSION_THREAD_LIST_Q
create view Discussion_Thread_ListQ
as
select DT.Id as DT_Id, DT.Last_Modified as DT_Last_Modified, DT.Last_Message_Timestamp as DT_Last_Message_Timestamp, DT.Last_Message_Id as DT_Last_Message_Id, DT.Project_ID as DT_Project_ID, DT.Document_ID as DT_Document_ID, DT.Task_ID as DT_Task_ID, DT.Owner_User_ID as DT_Owner_User_ID, DT.Owner_Delegate_ID as DT_Owner_Delegate_ID, DT.Subject as DT_Subject, DT.Read_Only as DT_Read_Only, DT.Resolved as DT_Resolved, coalesce(PP.Id, DP.Id, TP.Id) as P_Id, coalesce(PP.ProjectName, DP.ProjectName, TP.ProjectName) as P_ProjectName, coalesce(PP.Thumbnail_Url, DP.Thumbnail_Url, TP.Thumbnail_Url) as P_Thumbnail_Url, D.DocName as D_DocName, D.Thumbnail_Url as D_Thumbnail_Url, DV.upload_doc_type_id as D_upload_doc_type_id, T.Task_Name as T_Task_Name, TT.Icon_URL as T_Icon_URL, (case when TT.Workflow_XML is null then 0 else 1 end) as T_Task_Is_Workflow, OU.UserName as OU_UserName, OU.FirstName as OU_FirstName, OU.LastName as OU_LastName, OU.Email as OU_Email, OU.Active_Until as OU_Active_Until, OU.Registered_User as OU_Registered_User, ODU.UserName as ODU_UserName, ODU.FirstName as ODU_FirstName, ODU.LastName as ODU_LastName, ODU.Email as ODU_Email, ODU.Active_Until as ODU_Active_Until, ODU.Registered_User as ODU_Registered_User, PP.Id as PP_Id, DP.Id as DP_Id, TP.Id as TP_Id from Discussion_Thread DT left join Users OU on DT.Owner_User_ID = OU.Id left join Users ODU on DT.Owner_Delegate_ID = ODU.Id left join Projects PP on DT.Project_ID = PP.Id left join PROJECT_WCTasks T on DT.Task_ID = T.Id left join WCTask_type TT on T.Task_type_ID = TT.Id left join Projects TP on T.Project_ID = TP.Id left join Documents D on DT.Document_ID = D.Id left join Project_Docs PDocs on DT.Document_ID = PDocs.Doc_Id and PDocs.Deleted = 0 left join Projects DP on PDocs.Project_Id = DP.Id left join Doc_Version DV on D.Id = DV.Doc_Id and D.Last_Version_Index = DV.Version_counter and DV.Deleted = 0 where DT.Deleted = 0;

-- DOC_APPROVERS_Q
create view Doc_ApproversQ
as
select approver_list.Id as DA_Id, approver_list.Deleted as DA_Deleted, approver_list.Last_Modified as DA_Last_Modified, approver_list.Document_ID as DA_Document_ID, approver_list.User_ID as DA_User_ID, approver_list.Project_ID as DA_Project_ID, approver_list.Group_ID as DA_Group_ID, approver_list.Group_User_Flag as DA_Group_User_Flag, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Groups.Vis_Type as G_Vis_Type from approver_list approver_list left join Users Users on Users.Id = approver_list.User_ID left join Groups Groups on Groups.Id = approver_list.Group_ID where approver_list.Deleted = 0 and (Users.Deleted = 0 or Users.Id is null) and (Groups.Deleted = 0 or Groups.Id is null);

-- DOC_ATTR_DOC_REF_VALUES_Q
create view Doc_Attr_DocRef_ValuesQ
as
select Doc_Attributes.Doc_Id as DATTR_Doc_Id, Doc_Attributes.Version_Id as DATTR_Version_Id, Doc_Attributes.Id as BATTR_Id, Doc_Attributes.Deleted as BATTR_Deleted, Doc_Attributes.Last_Modified as BATTR_Last_Modified, Doc_Attributes.Attr_Id as BATTR_Attr_Id, Doc_Attributes.Attr_Value as BATTR_Attr_Value, Doc_Attributes.Attr_Value_XML as BATTR_Attr_Value_XML, Doc_Attributes.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_docname, Doc_Version.Doc_Id as DOCREF_DocId, Doc_Version.App_Status_ID as DOCREF_AppStatus, Doc_Version.App_Cycle as DOCREF_AppCycle, Doc_Version.Version_counter as DOCREF_VersionCounter, Doc_Version.upload_doc_type_id as DOCREF_DocTypeId, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Doc_Attributes Doc_Attributes left join DocRef_Attributes DocRef_Attributes on Doc_Attributes.Id = DocRef_Attributes.Doc_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRefAttr_Properties.DocRefAttrID = DocRef_Attributes.Id and DocRefAttr_Properties.Deleted = 0 left join Doc_Version Doc_Version on DocRef_Attributes.DocRef_Version_Id = Doc_Version.Id left join Documents Documents on Documents.Id = Doc_Version.Doc_Id where Doc_Attributes.Deleted = 0;

-- DOC_ATTRIBUTE_VALUES_Q
create view Doc_Attribute_ValuesQ
as
select Doc_Attributes.Doc_Id as DATTR_Doc_Id, Doc_Attributes.Version_Id as DATTR_Version_Id, Doc_Attributes.Id as BATTR_Id, Doc_Attributes.Deleted as BATTR_Deleted, Doc_Attributes.Last_Modified as BATTR_Last_Modified, Doc_Attributes.Attr_Id as BATTR_Attr_Id, Doc_Attributes.Attr_Value as BATTR_Attr_Value, Doc_Attributes.Attr_Value_XML as BATTR_Attr_Value_XML, Doc_Attributes.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Doc_Attributes Doc_Attributes left join DocRef_Attributes DocRef_Attributes on Doc_Attributes.Id = DocRef_Attributes.Doc_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRefAttr_Properties.DocRefAttrID = DocRef_Attributes.Id and DocRefAttr_Properties.Deleted = 0;

-- DOC_CHARACTERISTIC_Q
create view doc_characteristicQ
as
select doc_characteristics.Id as DCHR_Id, doc_characteristics.Deleted as DCHR_Deleted, doc_characteristics.Last_Modified as DCHR_Last_Modified, doc_characteristics.Doc_Id as DCHR_Doc_Id, doc_characteristics.Char_Id as CH_Id, Characteristics.Deleted as CH_Deleted, Characteristics.Last_Modified as CH_Last_Modified, Characteristics.CharName as CH_Name, Characteristics.FullPath as CH_FullPath, (doc_characteristics.Char_Id + Characteristics.FullPath) as CH_FullPathExt from doc_characteristics doc_characteristics join Characteristics Characteristics on doc_characteristics.Char_Id = Characteristics.Id where doc_characteristics.Deleted = 0 and Characteristics.Deleted = 0;

-- DOC_FOLDER_GROUP_PERM_Q
create view Doc_Folder_Group_PermQ
as
select Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Folder_Group_Permissions.Project_Id as PR_Project_id, Folder_Group_Permissions.Folder_Id as PR_Folder_id, Folder_Group_Permissions.Group_Id as PR_group_Id, Folder_Group_Permissions.V as PR_V, Folder_Group_Permissions.A as PR_A, Folder_Group_Permissions.U as PR_U, Folder_Group_Permissions.D as PR_D, Folder_Group_Permissions.CH as PR_CH, Folder_Group_Permissions.SA as PR_SA, Folder_Group_Permissions.DL as PR_DL from Project_Docs Project_Docs join Folder_Group_Permissions Folder_Group_Permissions on Project_Docs.Project_Id = Folder_Group_Permissions.Project_Id and Project_Docs.Folder_Id = Folder_Group_Permissions.Folder_Id where Folder_Group_Permissions.Deleted = 0 and Project_Docs.Deleted = 0;

-- DOC_FOLDER_USER_PERM_Q
create view Doc_Folder_User_PermQ
as
select Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Folder_User_Permissions.Project_Id as PR_Project_id, Folder_User_Permissions.Folder_Id as PR_Folder_id, Folder_User_Permissions.User_Id as PR_User_Id, Folder_User_Permissions.User_Member_Id as PR_User_Member_Id, Folder_User_Permissions.V as PR_V, Folder_User_Permissions.A as PR_A, Folder_User_Permissions.U as PR_U, Folder_User_Permissions.D as PR_D, Folder_User_Permissions.CH as PR_CH, Folder_User_Permissions.SA as PR_SA, Folder_User_Permissions.DL as PR_DL from Project_Docs Project_Docs join Folder_User_Permissions Folder_User_Permissions on Project_Docs.Project_Id = Folder_User_Permissions.Project_Id and Project_Docs.Folder_Id = Folder_User_Permissions.Folder_Id where Folder_User_Permissions.Deleted = 0 and Project_Docs.Deleted = 0;

-- DOC_PROJECT_GROUP_PERM_Q
create view Doc_Project_Group_PermQ
as
select Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_Group_Permissions.Project_Id as PR_Project_id, Project_Group_Permissions.Group_Id as PR_group_Id, Project_Group_Permissions.V as PR_V, Project_Group_Permissions.A as PR_A, Project_Group_Permissions.U as PR_U, Project_Group_Permissions.D as PR_D, Project_Group_Permissions.CH as PR_CH, Project_Group_Permissions.SA as PR_SA, Project_Group_Permissions.DL as PR_DL from Project_Docs Project_Docs join Project_Group_Permissions Project_Group_Permissions on Project_Docs.Project_Id = Project_Group_Permissions.Project_Id where Project_Group_Permissions.Deleted = 0 and Project_Docs.Deleted = 0;

-- DOC_PROJECT_USER_PERM_Q
create view Doc_Project_User_PermQ
as
select Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_User_Permissions.Project_Id as PR_Project_id, Project_User_Permissions.User_Id as PR_User_Id, Project_User_Permissions.V as PR_V, Project_User_Permissions.A as PR_A, Project_User_Permissions.U as PR_U, Project_User_Permissions.D as PR_D, Project_User_Permissions.CH as PR_CH, Project_User_Permissions.SA as PR_SA, Project_User_Permissions.DL as PR_DL from Project_Docs Project_Docs join Project_User_Permissions Project_User_Permissions on Project_Docs.Project_Id = Project_User_Permissions.Project_Id where Project_User_Permissions.Deleted = 0 and Project_Docs.Deleted = 0;

-- DOC_SUB_VER_ATTRIBUTE_VALUES_Q
create view Doc_SubVer_Attribute_ValuesQ
as
select Doc_subversion_Attributes.Version_Id as DSVATTR_Version_Id, Doc_subversion_Attributes.Owner_id as DSVATTR_Owner_Id, Doc_subversion_Attributes.Id as BATTR_Id, Doc_subversion_Attributes.Deleted as BATTR_Deleted, Doc_subversion_Attributes.Last_Modified as BATTR_Last_Modified, Doc_subversion_Attributes.Attr_Id as BATTR_Attr_Id, Doc_subversion_Attributes.Attr_Value as BATTR_Attr_Value, Doc_subversion_Attributes.Attr_Value_XML as BATTR_Attr_Value_XML, Doc_subversion_Attributes.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Doc_subversion_Attributes Doc_subversion_Attributes left join DocRef_Attributes DocRef_Attributes on Doc_subversion_Attributes.Id = DocRef_Attributes.Sub_Version_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRef_Attributes.Id = DocRefAttr_Properties.DocRefAttrID and DocRefAttr_Properties.Deleted = 0;

-- DOC_SUBVERSION_ATTRIBUTE_Q
create view Doc_Subversion_AttributeQ
as
select Doc_Subversion_Storage.Id as DSV_Id, Doc_Subversion_Storage.Deleted as DSV_Deleted, Doc_Subversion_Storage.Last_Modified as DSV_Last_Modified, Doc_Subversion_Storage.Doc_version_id as DSV_Doc_version_id, Doc_Subversion_Storage.Perspective_type_id as DSV_Perspective_type_id, Doc_Subversion_Storage.Owner_id as DSV_Owner_id, Doc_Subversion_Storage.Name as DSV_Name, Doc_Subversion_Storage.Description as DSV_Description, Doc_Subversion_Storage.Category_id as DSV_Category_id, Attributes.Id as ATTR_Id, Attributes.Deleted as ATTR_Deleted, Attributes.Last_Modified as ATTR_Last_Modified, Attributes.AttributeName as ATTR_AttributeName, Attributes.Description as ATTR_Description, Attributes.Unit_Type_id as ATTR_Unit_Type_id, Attributes.RSet_Id as ATTR_RSet_Id, Attributes.Attr_Type as ATTR_Type, Attributes.defExp as ATTR_defExp, Attributes.languageTag as ATTR_languageTag, Attributes.RightToLeft as ATTR_RightToLeft, Attributes.Add_To_BOM as ATTR_AddToBOM, Attributes.Add_To_BOM_Editable as ATTR_AddToBOM_Editable, Attributes.Show_Count as ATTR_ShowCount, Attributes.Reference_Category_Id as ATTR_RefCategory_Id, Attributes.Doc_Reference_Mode as ATTR_DocRefMode, Doc_SubVer_Attribute_ValuesQ.DSVATTR_Version_Id as DSVATTR_Version_Id, Doc_SubVer_Attribute_ValuesQ.DSVATTR_Owner_Id as DSVATTR_Owner_Id, Doc_SubVer_Attribute_ValuesQ.BATTR_Id as BATTR_Id, Doc_SubVer_Attribute_ValuesQ.BATTR_Deleted as BATTR_Deleted, Doc_SubVer_Attribute_ValuesQ.BATTR_Last_Modified as BATTR_Last_Modified, Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Id as BATTR_Attr_Id, Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Value as BATTR_Attr_Value, Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Value_XML as BATTR_Attr_Value_XML, Doc_SubVer_Attribute_ValuesQ.BATTR_Uses_XML_Value as BATTR_Uses_XML_Value, Doc_SubVer_Attribute_ValuesQ.DOCREF_Id as DOCREF_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_Deleted as DOCREF_Deleted, Doc_SubVer_Attribute_ValuesQ.DOCREF_Last_Modified as DOCREF_Last_Modified, Doc_SubVer_Attribute_ValuesQ.DOCREF_Order as DOCREF_Order, Doc_SubVer_Attribute_ValuesQ.DOCREF_DocVersion_Id as DOCREF_DocVersion_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_DocAttr_Id as DOCREF_DocAttr_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_ProjAttr_Id as DOCREF_ProjAttr_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_TaskAttr_Id as DOCREF_TaskAttr_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_SubVersionAttr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_DocName, Documents.Id as DOCREF_DocId, Doc_Version.App_Status_ID as DOCREF_AppStatus, Doc_Version.App_Cycle as DOCREF_AppCycle, Doc_Version.Version_counter as DOCREF_VersionCounter, Doc_Version.upload_doc_type_id as DOCREF_DocTypeId, Attribute_Category_Map.display_order as ATTRCAT_ORDER_FIELD, Attribute_Category_Map.Ref_Prop_Restricted_Attr_Id as ATTRCAT_Ref_Prop_Restricted_Attr_Id, Attribute_Category_Map.Deleted as ATTRCAT_Deleted, Doc_SubVer_Attribute_ValuesQ.DRPROP_Id as DRPROP_Id, Doc_SubVer_Attribute_ValuesQ.DRPROP_DocRefAttrID as DRPROP_DocRefAttrID, Doc_SubVer_Attribute_ValuesQ.DRPROP_Attr_Id as DRPROP_Attr_Id, Doc_SubVer_Attribute_ValuesQ.DRPROP_Attr_Value as DRPROP_Attr_Value, Doc_SubVer_Attribute_ValuesQ.DRPROP_Attr_Value_XML as DRPROP_Attr_Value_XML, Doc_SubVer_Attribute_ValuesQ.DRPROP_Uses_XML_Value as DRPROP_Uses_XML_Value from Doc_Subversion_Storage Doc_Subversion_Storage join Doc_SubVer_Attribute_ValuesQ Doc_SubVer_Attribute_ValuesQ on Doc_Subversion_Storage.Doc_version_id = Doc_SubVer_Attribute_ValuesQ.DSVATTR_Version_Id join Attributes Attributes on Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Id = Attributes.Id join Attribute_Category_Map Attribute_Category_Map on Attribute_Category_Map.Category_Id = Doc_Subversion_Storage.Category_id and Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Id = Attribute_Category_Map.Attr_Id left join Doc_Version Doc_Version on Doc_SubVer_Attribute_ValuesQ.DOCREF_DocVersion_Id = Doc_Version.Id left join Documents Documents on Doc_Version.Doc_Id = Documents.Id;

-- DOC_SUB_VERSION_ATTR_VALUE_Q
create view Doc_SubVersion_AttrValueQ
as
select Doc_Subversion_Storage.Doc_version_id as V_ID, Categories.Id as CAT_ID, Categories.Deleted as CAT_Deleted, Categories.Last_Modified as CAT_last_modified, Categories.CategoryName as CAT_CategoryName, Categories.Description as CAT_Description, Categories.CategoryXML as CAT_CategoryXML, Attribute_Category_Map.Id as ATTRCAT_Id, Attribute_Category_Map.Deleted as ATTRCAT_Deleted, Attribute_Category_Map.Last_Modified as ATTRCAT_Last_Modified, Attribute_Category_Map.Category_Id as ATTRCAT_Category_Id, Attribute_Category_Map.Attr_Id as ATTRCAT_Attr_Id, Attribute_Category_Map.display_order as ATTRCAT_ORDER_FIELD, Attribute_Category_Map.Ref_Prop_Restricted_Attr_Id as ATTRCAT_Ref_Prop_Restricted_Attr_Id, Doc_SubVer_Attribute_ValuesQ.DSVATTR_Version_Id as DSVATTR_Version_Id, Doc_SubVer_Attribute_ValuesQ.DSVATTR_Owner_Id as DSVATTR_Owner_Id, Doc_SubVer_Attribute_ValuesQ.BATTR_Id as BATTR_Id, Doc_SubVer_Attribute_ValuesQ.BATTR_Deleted as BATTR_Deleted, Doc_SubVer_Attribute_ValuesQ.BATTR_Last_Modified as BATTR_Last_Modified, Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Id as BATTR_Attr_Id, Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Value as BATTR_Attr_Value, Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Value_XML as BATTR_Attr_Value_XML, Doc_SubVer_Attribute_ValuesQ.BATTR_Uses_XML_Value as BATTR_Uses_XML_Value, Doc_SubVer_Attribute_ValuesQ.DOCREF_Id as DOCREF_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_Deleted as DOCREF_Deleted, Doc_SubVer_Attribute_ValuesQ.DOCREF_Last_Modified as DOCREF_Last_Modified, Doc_SubVer_Attribute_ValuesQ.DOCREF_Order as DOCREF_Order, Doc_SubVer_Attribute_ValuesQ.DOCREF_DocVersion_Id as DOCREF_DocVersion_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_DocAttr_Id as DOCREF_DocAttr_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_ProjAttr_Id as DOCREF_ProjAttr_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_TaskAttr_Id as DOCREF_TaskAttr_Id, Doc_SubVer_Attribute_ValuesQ.DOCREF_SubVersionAttr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_DocName, Documents.Id as DOCREF_DocId, Doc_Version.App_Status_ID as DOCREF_AppStatus, Doc_Version.App_Cycle as DOCREF_AppCycle, Doc_Version.Version_counter as DOCREF_VersionCounter, Doc_Version.upload_doc_type_id as DOCREF_DocTypeId, Doc_SubVer_Attribute_ValuesQ.DRPROP_Id as DRPROP_Id, Doc_SubVer_Attribute_ValuesQ.DRPROP_DocRefAttrID as DRPROP_DocRefAttrID, Doc_SubVer_Attribute_ValuesQ.DRPROP_Attr_Id as DRPROP_Attr_Id, Doc_SubVer_Attribute_ValuesQ.DRPROP_Attr_Value as DRPROP_Attr_Value, Doc_SubVer_Attribute_ValuesQ.DRPROP_Attr_Value_XML as DRPROP_Attr_Value_XML, Doc_SubVer_Attribute_ValuesQ.DRPROP_Uses_XML_Value as DRPROP_Uses_XML_Value from Categories Categories join Attribute_Category_Map Attribute_Category_Map on Attribute_Category_Map.Category_Id = Categories.Id left join Doc_Subversion_Storage Doc_Subversion_Storage on Doc_Subversion_Storage.Category_id = Categories.Id left join Doc_SubVer_Attribute_ValuesQ Doc_SubVer_Attribute_ValuesQ on Doc_SubVer_Attribute_ValuesQ.BATTR_Attr_Id = Attribute_Category_Map.Attr_Id and Doc_SubVer_Attribute_ValuesQ.DSVATTR_Version_Id = Doc_Subversion_Storage.Doc_version_id left join Doc_Version Doc_Version on Doc_SubVer_Attribute_ValuesQ.DOCREF_DocVersion_Id = Doc_Version.Id left join Documents Documents on Doc_Version.Doc_Id = Documents.Id;

-- DOC_SUBVERSION_CHAR_Q
create view doc_subversion_charQ
as
select doc_subversion_char.Id as DSVCHR_Id, doc_subversion_char.Deleted as DSVCHR_Deleted, doc_subversion_char.Last_Modified as DSVCHR_Last_Modified, doc_subversion_char.Version_Id as DSVCHR_Version_Id, doc_subversion_char.Char_id as DSVCHR_Char_Id, doc_subversion_char.Owner_id as DSVCHR_Owner_id, Characteristics.Id as CH_Id, Characteristics.Deleted as CH_Deleted, Characteristics.Last_Modified as CH_Last_Modified, Characteristics.CharName as CH_Name, Characteristics.FullPath as CH_FullPath, (doc_subversion_char.Char_id + Characteristics.FullPath) as CH_FullPathExt from doc_subversion_char doc_subversion_char join Characteristics Characteristics on doc_subversion_char.Char_id = Characteristics.Id where doc_subversion_char.Deleted = 0 and Characteristics.Deleted = 0;

-- DOC_THREAD_MESSAGES_Q
create view Doc_Thread_MessagesQ
as
select Doc_Thread_Messages.Id as DTM_Id, Doc_Thread_Messages.Deleted as DTM_Deleted, Doc_Thread_Messages.Last_Modified as DTM_Last_Modified, Doc_Thread_Messages.Doc_Id as DTM_Doc_Id, Doc_Thread_Messages.Thread_Id as DTM_Thread_Id, Doc_Thread_Messages.Reply_Id as DTM_Reply_Id, Doc_Thread_Messages.Message as DTM_Message, (case when Doc_Thread_Messages.Reply_Id is not null then webcenter.get_quoted_message_doc(Doc_Thread_Messages.Reply_Id, Doc_Thread_Messages.Quoted_Message) else null end) as DTM_Quoted_Message, Doc_Thread_Messages.Author_Id as DTM_Author_Id, Doc_Thread_Messages.Posted_Date as DTM_Posted_Date, Users.UserName as UPTM_UserName, Users.FirstName as UPTM_FirstName, Users.LastName as UPTM_LastName, Users.Active_Until as UPTM_Active_Until, Users.Registered_User as UPTM_Registered_User from Doc_Thread_Messages Doc_Thread_Messages join Users Users on Users.Id = Doc_Thread_Messages.Author_Id where Doc_Thread_Messages.Deleted = 0;

-- DOC_THREADS_Q
create view Doc_ThreadsQ
as
(select doc_threads.Last_Updated_Date as DT_Last_Updated_Date, doc_threads.Id as DT_Id, doc_threads.Deleted as DT_Deleted, doc_threads.Last_Modified as DT_Last_Modified, doc_threads.Doc_Id as DT_Doc_Id, doc_threads.Title as DT_Title, doc_threads.Author_Id as DT_Author_Id, doc_threads.Total_Messages as DT_Total_Messages, doc_threads.Created_Date as DT_Created_Date, Users.Deleted as U_Deleted, Users.UserName as U_UserName, Users.FirstName as U_FirstName, Users.LastName as U_LastName, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Doc_Thread_Messages.Id as DTM_Id, Doc_Thread_Messages.Deleted as DTM_Deleted, Doc_Thread_Messages.Last_Modified as DTM_Last_Modified, Doc_Thread_Messages.Message as DTM_Message, Doc_Thread_Messages.Author_Id as DTM_Author_Id, Doc_Thread_Messages.Posted_Date as DTM_Posted_Date, mes_user.Deleted as UPTM_Deleted, mes_user.UserName as UPTM_UserName, mes_user.FirstName as UPTM_FirstName, mes_user.LastName as UPTM_LastName, mes_user.Active_Until as UPTM_Active_Until, mes_user.Registered_User as UPTM_Registered_User from Users Users join doc_threads doc_threads on Users.Id = doc_threads.Author_Id join Doc_Thread_Messages Doc_Thread_Messages on doc_threads.Doc_Id = Doc_Thread_Messages.Doc_Id and doc_threads.Id = Doc_Thread_Messages.Thread_Id and Doc_Thread_Messages.Posted_Date = (select max(mes.Posted_Date) as Expr1 from Doc_Thread_Messages mes where Doc_Thread_Messages.Doc_Id = mes.Doc_Id and Doc_Thread_Messages.Thread_Id = mes.Thread_Id and mes.Deleted = 0) join Users mes_user on mes_user.Id = Doc_Thread_Messages.Author_Id) union (select doc_threads.Last_Updated_Date as DT_Last_Updated_Date, doc_threads.Id as DT_Id, doc_threads.Deleted as DT_Deleted, doc_threads.Last_Modified as DT_Last_Modified, doc_threads.Doc_Id as DT_Doc_Id, doc_threads.Title as DT_Title, doc_threads.Author_Id as DT_Author_Id, doc_threads.Total_Messages as DT_Total_Messages, doc_threads.Created_Date as DT_Created_Date, Users.Deleted as U_Deleted, Users.UserName as U_UserName, Users.FirstName as U_FirstName, Users.LastName as U_LastName, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as DTM_Id, null as DTM_Deleted, null as DTM_Last_Modified, null as DTM_Message, null as DTM_Author_Id, null as DTM_Posted_Date, null as UPTM_Deleted, null as UPTM_UserName, null as UPTM_FirstName, null as UPTM_LastName, null as UPTM_Active_Until, null as UPTM_Registered_User from Users Users join doc_threads doc_threads on Users.Id = doc_threads.Author_Id where not exists (select '1' from Doc_Thread_Messages mes where doc_threads.Doc_Id = mes.Doc_Id and doc_threads.Id = mes.Thread_Id and mes.Deleted = 0));

-- DOCUMENT_VERSION_AND_PROJECT_Q
create view Document_Version_And_ProjectQ
as
select Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_Date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.last_Revision as D_last_Revision, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName, ListedDocVersion.Id as V_Id, ListedDocVersion.Deleted as V_Deleted, ListedDocVersion.Last_Modified as V_Last_Modified, ListedDocVersion.Doc_Id as V_Doc_Id, ListedDocVersion.Encoded_Name as V_Encoded_Name, ListedDocVersion.Doc_Data_FP_ID as V_Doc_Data_FP_ID, ListedDocVersion.Comments as V_Comments, ListedDocVersion.Category_Id as V_Category_Id, ListedDocVersion.Author_Id as V_Author_Id, ListedDocVersion.Delegate_Id as V_Delegate_Id, ListedDocVersion.Created_Date as V_Created_Date, ListedDocVersion.Romd as V_Romd, ListedDocVersion.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, ListedDocVersion.Version_counter as V_Version_counter, ListedDocVersion.Revision as V_Revision, ListedDocVersion.View3D as V_View3D, ListedDocVersion.upload_doc_type_id as V_doc_type_id, ListedDocVersion.orig_file_name as V_Orig_file_name, ListedDocVersion.PDF_proofing as V_PDF_proofing, ListedDocVersion.File_Size as V_File_Size, ListedDocVersion.App_Status_ID as V_App_Status_ID, ListedDocVersion.App_Cycle as V_App_Cycle, Proj_Latest_DocVer.PFDV_Id as PFDV_Id, Proj_Latest_DocVer.PFDV_Deleted as PFDV_Deleted, Proj_Latest_DocVer.PFDV_Last_Modified as PFDV_Last_Modified, Proj_Latest_DocVer.PFDV_Project_Id as PFDV_Project_Id, Proj_Latest_DocVer.PFDV_Folder_Id as PFDV_Folder_Id, Proj_Latest_DocVer.PFDV_Doc_Id as PFDV_Doc_Id, Proj_Latest_DocVer.PFDV_Version_Id as PFDV_Version_Id, Proj_Latest_DocVer.PFDV_Template_Link as PFDV_Template_Link, ListedDocVersion.IsLatestVersionOfRevision as V_IsLatestVersionOfRevision, (case when Proj_Latest_DocVer.V_Version_counter = ListedDocVersion.Version_counter then 1 else 0 end) as P_IsDirectlyLinkedIntoVersion from (select Doc_Version.*, (case when coalesce(nextversion.Revision, Doc_Version.Revision + 1) != Doc_Version.Revision then 1 else 0 end) as IsLatestVersionOfRevision from Doc_Version Doc_Version left join Doc_Version nextversion on Doc_Version.Doc_Id = nextversion.Doc_Id and Doc_Version.Version_counter + 1 = nextversion.Version_counter and nextversion.Deleted = 0) as ListedDocVersion left join (select Doc_Version.Version_counter as V_Version_counter, Doc_Version.Id as V_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Id as PFDV_Id, Project_Docs.Deleted as PFDV_Deleted, Project_Docs.Last_Modified as PFDV_Last_Modified, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_Docs.Template_Link as PFDV_Template_Link, Doc_Version.Revision as Revision from Doc_Version Doc_Version join Project_Docs Project_Docs on Doc_Version.Id = Project_Docs.Version_Id and Project_Docs.Deleted = 0) as Proj_Latest_DocVer on Proj_Latest_DocVer.PFDV_Doc_Id = ListedDocVersion.Doc_Id and Proj_Latest_DocVer.V_Version_counter >= ListedDocVersion.Version_counter and ListedDocVersion.Deleted = 0 left join Projects Projects on Projects.Id = Proj_Latest_DocVer.PFDV_Project_Id and Projects.Deleted = 0 join Documents Documents on ListedDocVersion.Doc_Id = Documents.Id and Documents.Deleted = 0;

-- DOCUMENT_VERSION_Q
create view Document_VersionQ
as
select Documents.DocName as D_DocName, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_UrlName, Documents.last_Revision as D_last_Revision, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Doc_Version.View3D as V_View3D from Documents Documents join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id where Documents.Deleted = 0 and Doc_Version.Deleted = 0;

-- DOC_VER_PROJECTS_IN_REVISIONS_Q
create view DocVerProjectsInRevisionsQ
as
select Document_Version_And_ProjectQ.* from Document_Version_And_ProjectQ Document_Version_And_ProjectQ where Document_Version_And_ProjectQ.V_IsLatestVersionOfRevision = 0 and Document_Version_And_ProjectQ.P_IsDirectlyLinkedIntoVersion = 1 or Document_Version_And_ProjectQ.V_IsLatestVersionOfRevision = 1;

-- DOC_VERSION_ANNOTATION_COMMENTS_Q
create view DocVersion_AnnotationCommentsQ
as
select annotation_comment.Id as DVANNC_Id, annotation_comment.Deleted as DVANNC_Deleted, annotation_comment.Last_Modified as DVANNC_Last_Modified, annotation_comment.User_ID as DVANNC_User_ID, annotation_comment.Delegate_Id as DVANNC_Delegate_ID, annotation_comment.Project_ID as DVANNC_Project_ID, annotation_comment.Doc_Version_ID as DVANNC_DocVer_ID, annotation_comment.Annotation_File as DVANNC_Annotation_File, annotation_comment.Annotation_Text as DVANNC_Annotation_Text, annotation_comment.Version_Page_Index as DVANNC_Page_Index, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from annotation_comment annotation_comment join Users Users on annotation_comment.User_ID = Users.Id join Doc_Version Doc_Version on annotation_comment.Doc_Version_ID = Doc_Version.Id;

-- DOC_VERSION_APPROVAL_COMMENTS_Q
create view DocVersion_ApprovalCommentsQ
as
select approval_status.Id as DVAST_Id, approval_status.Deleted as DVAST_Deleted, approval_status.Last_Modified as DVAST_Last_Modified, approval_status.User_ID as DVAST_User_ID, approval_status.Project_ID as DVAST_Project_ID, approval_status.Document_ID as DVAST_Doc_ID, approval_status.Document_Version_ID as DVAST_DocVer_ID, approval_status.On_Behalf_Of as DVAST_On_Behalf_Of, approval_status.Approval_Status as DVAST_Approval_Status, approval_comment.Id as DVAC_Id, approval_comment.Deleted as DVAC_Deleted, approval_comment.Last_Modified as DVAC_Last_Modified, approval_comment.Status_ID as DVAC_Status_ID, approval_comment.ApprovalComment as DVAC_ApprovalComment, approval_comment.posted_comment_status_ID as DVAC_posted_comment_status_ID, approval_comment.Comment_TS as DVAC_Comment_TS, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from approval_status approval_status left join approval_comment approval_comment on approval_status.Id = approval_comment.Status_ID join Users Users on approval_status.User_ID = Users.Id;

-- DOC_VERSION_APPROVAL_INFO_Q
create view DocVersion_ApprovalInfoQ
as
select docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.Project_ID as DVAI_Project_ID, docVersion_approval_info.DocVer_ID as DVAI_DocVer_ID, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.Fwd_Approval_Link_Allowed as DVAI_Fwd_Approval_Link_Allowed, docVersion_approval_info.Keep_Fwd_App_Upon_New_Version as DVAI_Keep_Fwd_App_New_Version, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, delegate.Id as DEL_Id, delegate.UserName as DEL_UserName, delegate.FirstName as DEL_FirstName, delegate.LastName as DEL_LastName, delegate.Email as DEL_Email, delegate.Active_Until as DEL_Active_Until, delegate.Registered_User as DEL_Registered_User from Doc_Version Doc_Version join Users Users on Doc_Version.Author_Id = Users.Id left join docVersion_approval_info docVersion_approval_info on Doc_Version.Id = docVersion_approval_info.DocVer_ID left join Users delegate on Doc_Version.Delegate_Id = delegate.Id;

-- DOC_VERSION_APPROVERS_Q
create view DocVersion_ApproversQ
as
(select docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.Project_ID as DVAI_Project_ID, docVersion_approval_info.DocVer_ID as DVAI_DocVer_ID, docVersion_approval_info.doc_id as DVAI_doc_id, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_ID as DVAI_Stage_ID, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.CopiedFrom as DVAI_CopiedFrom, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus, Stage_Approvers.Id as SA_ID, Stage_Approvers.Stage_ID as SA_Stage_ID, Stage_Approvers.User_ID as SA_User_ID, '' as SA_Group_ID, Stage_Approvers.Approver_Type as SA_Approver_Type, Stage_Approvers.Original_Approver_ID as SA_Original_Approver_ID, Stage_Approvers.Original_Approver_Group_ID as SA_Original_Approver_Group_ID, Stage_Approvers.Original_Approver_Type as SA_Original_Approver_Type, Stage_Approvers.Active as SA_Active, 0 as DVAI_IsIndirect from docVersion_approval_info docVersion_approval_info join Stage_Approvers Stage_Approvers on docVersion_approval_info.Stage_ID = Stage_Approvers.Stage_ID where docVersion_approval_info.Deleted = 0 and Stage_Approvers.Deleted = 0 and Stage_Approvers.Approver_Type = 0) union (select docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.Project_ID as DVAI_Project_ID, docVersion_approval_info.DocVer_ID as DVAI_DocVer_ID, docVersion_approval_info.doc_id as DVAI_doc_id, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_ID as DVAI_Stage_ID, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.CopiedFrom as DVAI_CopiedFrom, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus, Stage_Approvers.Id as SA_ID, Stage_Approvers.Stage_ID as SA_Stage_ID, Users_in_Group.User_Id as SA_User_ID, Stage_Approvers.Group_ID as SA_Group_ID, Stage_Approvers.Approver_Type as SA_Approver_Type, Stage_Approvers.Original_Approver_ID as SA_Original_Approver_ID, Stage_Approvers.Original_Approver_Group_ID as SA_Original_Approver_Group_ID, Stage_Approvers.Original_Approver_Type as SA_Original_Approver_Type, Stage_Approvers.Active as SA_Active, 0 as DVAI_IsIndirect from docVersion_approval_info docVersion_approval_info join Stage_Approvers Stage_Approvers on docVersion_approval_info.Stage_ID = Stage_Approvers.Stage_ID join Users_in_Group Users_in_Group on Users_in_Group.Group_Id = Stage_Approvers.Group_ID where docVersion_approval_info.Deleted = 0 and Stage_Approvers.Deleted = 0 and Stage_Approvers.Approver_Type = 1 and Users_in_Group.Deleted = 0) union (select docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.Project_ID as DVAI_Project_ID, docVersion_approval_info.DocVer_ID as DVAI_DocVer_ID, docVersion_approval_info.doc_id as DVAI_doc_id, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_ID as DVAI_Stage_ID, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.CopiedFrom as DVAI_CopiedFrom, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus, Stage_Approvers.Id as SA_ID, Stage_Approvers.Stage_ID as SA_Stage_ID, Project_User_Members.User_Id as SA_User_ID, Stage_Approvers.Group_ID as SA_Group_ID, Stage_Approvers.Approver_Type as SA_Approver_Type, Stage_Approvers.Original_Approver_ID as SA_Original_Approver_ID, Stage_Approvers.Original_Approver_Group_ID as SA_Original_Approver_Group_ID, Stage_Approvers.Original_Approver_Type as SA_Original_Approver_Type, Stage_Approvers.Active as SA_Active, 0 as DVAI_IsIndirect from docVersion_approval_info docVersion_approval_info join Stage_Approvers Stage_Approvers on docVersion_approval_info.Stage_ID = Stage_Approvers.Stage_ID join Project_User_Members Project_User_Members on Project_User_Members.Role_ID = Stage_Approvers.Group_ID where Project_User_Members.Project_Id = docVersion_approval_info.Project_ID and docVersion_approval_info.Deleted = 0 and Project_User_Members.Deleted = 0 and Stage_Approvers.Deleted = 0 and Stage_Approvers.Approver_Type = 3) union (select docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.Project_ID as DVAI_Project_ID, docVersion_approval_info.DocVer_ID as DVAI_DocVer_ID, docVersion_approval_info.doc_id as DVAI_doc_id, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_ID as DVAI_Stage_ID, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.CopiedFrom as DVAI_CopiedFrom, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus, Stage_Approvers.Id as SA_ID, Stage_Approvers.Stage_ID as SA_Stage_ID, Users_in_Group.User_Id as SA_User_ID, Stage_Approvers.Group_ID as SA_Group_ID, Stage_Approvers.Approver_Type as SA_Approver_Type, Stage_Approvers.Original_Approver_ID as SA_Original_Approver_ID, Stage_Approvers.Original_Approver_Group_ID as SA_Original_Approver_Group_ID, Stage_Approvers.Original_Approver_Type as SA_Original_Approver_Type, Stage_Approvers.Active as SA_Active, (case when (Project_Group_Members.Assignee_ID is null or Project_Group_Members.Assignee_ID = Users_in_Group.User_Id) then 0 else 1 end) as DVAI_IsIndirect from docVersion_approval_info docVersion_approval_info join Stage_Approvers Stage_Approvers on docVersion_approval_info.Stage_ID = Stage_Approvers.Stage_ID join Project_Group_Members Project_Group_Members on Project_Group_Members.Role_ID = Stage_Approvers.Group_ID join Users_in_Group Users_in_Group on Users_in_Group.Group_Id = Project_Group_Members.Group_Id where Project_Group_Members.Project_Id = docVersion_approval_info.Project_ID and docVersion_approval_info.Deleted = 0 and Project_Group_Members.Deleted = 0 and Stage_Approvers.Deleted = 0 and Stage_Approvers.Approver_Type = 3 and Users_in_Group.Deleted = 0);

-- DOC_VERSION_BY_TYPE_Q
create view DocVersion_ByTypeQ
as
select Doc_Version.Doc_Id as doc_Id, Doc_Version.upload_doc_type_id as docVer_typeId, Documents.Deleted as doc_deleted, Doc_Version.Id as docVer_Id, Doc_Version.Deleted as docVer_Deleted from Doc_Version Doc_Version join Documents Documents on Doc_Version.Doc_Id = Documents.Id;

-- FAILED_LOGIN_RECORDS_VIEW_Q
create view Failed_Login_Records_ViewQ
as
select Failed_Login_Records.Id as FLR_Id, Failed_Login_Records.Login_Time as FLR_Login_Time, Failed_Login_Records.User_Name as FLR_User_Name, Failed_Login_Records.SSOI_Id as FLR_SSOI_Id, Failed_Login_Records.Login_Method as FLR_Login_Method, Failed_Login_Records.Fail_Cause as FLR_Fail_Cause, Failed_Login_Records.IP_Address as FLR_IP_Address, Failed_Login_Records.Last_Modified as FLR_Last_Modified, Failed_Login_Records.Deleted as FLR_Deleted, Users.Id as U_Id, Users.UserName as U_UserName, Users.FirstName as U_FirstName, Users.LastName as U_LastName, Users.Email as U_Email, Users.Deleted as U_Deleted, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Failed_Login_Records Failed_Login_Records left join Users Users on Users.UserName = Failed_Login_Records.User_Name;

-- FAVORITE_PROJECTS_Q
create view favorite_ProjectsQ
as
(select Favorite_Projects.Id as F_Id, Favorite_Projects.Deleted as F_Deleted, Favorite_Projects.Last_Modified as F_Last_Modified, Favorite_Projects.Project_Id as F_Project_Id, Favorite_Projects.User_Id as F_User_Id, Favorite_Projects.Added_Date as F_Added_Date, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_Deleted, null as G_Last_Modified, null as G_GroupName, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Favorite_Projects Favorite_Projects on Projects.Id = Favorite_Projects.Project_Id join Users Users on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 0 or Projects.Group_PM is null) union (select Favorite_Projects.Id as F_Id, Favorite_Projects.Deleted as F_Deleted, Favorite_Projects.Last_Modified as F_Last_Modified, Favorite_Projects.Project_Id as F_Project_Id, Favorite_Projects.User_Id as F_User_Id, Favorite_Projects.Added_Date as F_Added_Date, null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Favorite_Projects Favorite_Projects on Projects.Id = Favorite_Projects.Project_Id join Groups Groups on Projects.Manager_Id = Groups.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 1);

-- FIND_USER_IN_GROUP
create view find_User_In_Group
as
select max(Users_in_Group.Id) as id, Users_in_Group.Deleted as deleted, Users_in_Group.Last_Modified as Last_Modified, Users.UserName as username, Users.LastName as lastname, Users.FirstName as firstname, Users.Email as email, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Owner_ID as U_Owner_Id, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Groups.GroupName as groupname, Users_in_Group.User_Id as user_id, Users_in_Group.Group_Id as group_id, Users_in_Group.Group_Manager as group_manager from Users_in_Group Users_in_Group join Users Users on Users_in_Group.User_Id = Users.Id join Groups Groups on Users_in_Group.Group_Id = Groups.Id where Users.Deleted = 0 and Groups.Deleted = 0 and Users_in_Group.Deleted = 0 group by Users.UserName, Users.LastName, Users.FirstName, Groups.GroupName, Users.Email, Users.Active_Until, Users.Registered_User, Users.Avatar_Filename, Users.Avatar_ID, Users.Owner_ID, Users.Timezone_Id, Users.Creation_Date, Users_in_Group.User_Id, Users_in_Group.Group_Id, Users_in_Group.Group_Manager, Users_in_Group.Deleted, Users_in_Group.Last_Modified;

-- GROUP_DOWNLOAD_PERMISSIONS_Q
create view Group_Download_PermissionsQ
as
select Download_Group_Permissions.Id as DGPR_Id, Download_Group_Permissions.Deleted as DGPR_Deleted, Download_Group_Permissions.Last_Modified as DGPR_Last_Modified, Download_Group_Permissions.Format_Id as DGPR_Format_Id, Download_Group_Permissions.Group_Id as DGPR_Group_Id, Download_Group_Permissions.Granted as DGPR_Granted, webcenter.is_admin_group(Download_Group_Permissions.Group_Id) as DGPR_isAdmin, Download_Formats.Id as DF_Id, Download_Formats.Deleted as DF_Deleted, Download_Formats.Last_Modified as DF_Last_Modified, Download_Formats.FormatName as DF_FormatName, Download_Formats.ShortName as DF_ShortName, Download_Formats.Doc_Type_ID as DF_Doc_Type_Id, Download_Formats.Enabled as DF_Enabled, Download_Formats.Caching as DF_Caching, Download_Formats.Preset_ID as DF_Preset_ID, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName from Groups Groups join Download_Group_Permissions Download_Group_Permissions on Groups.Id = Download_Group_Permissions.Group_Id right join Download_Formats Download_Formats on Download_Group_Permissions.Format_Id = Download_Formats.Id;

-- GROUP_FOLDER_PERMISSIONS_Q
create view Group_Folder_PermissionsQ
as
select Folder_Group_Permissions.Id as PR_Id, Folder_Group_Permissions.Deleted as PR_Deleted, Folder_Group_Permissions.Last_Modified as PR_Last_Modified, Folder_Group_Permissions.Group_Member_Id as PR_Member_Id, Folder_Group_Permissions.Project_Id as PR_Project_id, Folder_Group_Permissions.Folder_Id as PR_Folder_id, Folder_Group_Permissions.Group_Id as PR_group_Id, Folder_Group_Permissions.V as PR_V, Folder_Group_Permissions.A as PR_A, Folder_Group_Permissions.U as PR_U, Folder_Group_Permissions.D as PR_D, Folder_Group_Permissions.CH as PR_CH, Folder_Group_Permissions.SA as PR_SA, Folder_Group_Permissions.DL as PR_DL, Project_Group_Permissions.T as PR_T, Folder_Group_Permissions.CA as PR_CA, Project_Group_Permissions.CB as PR_CB, webcenter.is_admin_group(Folder_Group_Permissions.Group_Id) as PR_isAdmin, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Project_Folder.Id as F_Folder_ID, Project_Folder.Deleted as F_Deleted, Project_Folder.Last_Modified as F_Last_Modified, Project_Folder.FolderName as F_FolderName, Project_Folder.Description as F_Description, Project_Folder.Thumbnail_Url as F_Thumbnail_Url, Project_Folder.Thumbnail_FP_ID as F_Thumbnail_FP_ID from Groups Groups join Folder_Group_Permissions Folder_Group_Permissions on Groups.Id = Folder_Group_Permissions.Group_Id join Project_Folder Project_Folder on Folder_Group_Permissions.Folder_Id = Project_Folder.Id join Project_Group_Permissions Project_Group_Permissions on Folder_Group_Permissions.Project_Id = Project_Group_Permissions.Project_Id where Folder_Group_Permissions.Group_Id = Project_Group_Permissions.Group_Id;

-- GROUP_MEMBERS_Q
create view Group_MembersQ
as
select Project_Group_Members.Id as M_Id, Project_Group_Members.Deleted as M_Deleted, Project_Group_Members.Last_Modified as M_Last_Modified, Project_Group_Members.Project_Id as M_Project_Id, Project_Group_Members.Group_Id as M_Group_Id, Project_Group_Members.Role_ID as M_Role_Id, Project_Group_Members.Assignee_ID as M_Assignee_Id, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Groups.Vis_Type as G_Vis_Type, Groups.IsRole as G_IsRole, Role_Groups.Id as RG_Id, Role_Groups.Deleted as RG_Deleted, Role_Groups.Last_Modified as RG_Last_Modified, Role_Groups.GroupName as RG_GroupName, Role_Groups.Vis_Type as RG_Vis_Type, Role_Groups.Viewer_Workspace as RG_Viewer_Workspace, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Project_Group_Members Project_Group_Members join Groups Groups on Project_Group_Members.Group_Id = Groups.Id left join Groups Role_Groups on Project_Group_Members.Role_ID = Role_Groups.Id left join Users Users on Project_Group_Members.Assignee_ID = Users.Id where Project_Group_Members.Deleted = 0;

-- GROUP_PERMISSIONS_Q
create view Group_PermissionsQ
as
select Project_Group_Permissions.Id as PR_Id, Project_Group_Permissions.Deleted as PR_Deleted, Project_Group_Permissions.Last_Modified as PR_Last_Modified, Project_Group_Permissions.Group_Member_Id as PR_Member_id, Project_Group_Permissions.Project_Id as PR_Project_id, Project_Group_Permissions.Group_Id as PR_Group_Id, Project_Group_Permissions.V as PR_V, Project_Group_Permissions.A as PR_A, Project_Group_Permissions.U as PR_U, Project_Group_Permissions.D as PR_D, Project_Group_Permissions.CH as PR_CH, Project_Group_Permissions.SA as PR_SA, Project_Group_Permissions.DL as PR_DL, Project_Group_Permissions.T as PR_T, Project_Group_Permissions.CA as PR_CA, Project_Group_Permissions.CB as PR_CB, webcenter.is_admin_group(Project_Group_Permissions.Group_Id) as PR_isAdmin, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName from Groups Groups join Project_Group_Permissions Project_Group_Permissions on Groups.Id = Project_Group_Permissions.Group_Id;

-- GROUPS_USER_MEMBERS_Q
create view Groups_User_MembersQ
as
select Groups.Id as G_ID, Users_in_Group.User_Id as U_ID from Groups Groups left join Users_in_Group Users_in_Group on Groups.Id = Users_in_Group.Group_Id and Users_in_Group.Deleted = 0 where Groups.Deleted = 0;

-- GROUP_TASK_PERMISSIONS_Q
create view Group_Task_PermissionsQ
as
select Project_Task_Group_Permissions.Id as PRT_Id, Project_Task_Group_Permissions.Deleted as PRT_Deleted, Project_Task_Group_Permissions.Last_Modified as PRT_Last_Modified, Project_Task_Group_Permissions.Group_Member_Id as PRT_Group_Member_Id, Project_Task_Group_Permissions.Project_Id as PRT_Project_id, Project_Task_Group_Permissions.Group_Id as PRT_Group_Id, Project_Task_Group_Permissions.Step as PRT_Step, Project_Task_Group_Permissions.TemplateStep as PRT_TemplateStep, Project_Task_Group_Permissions.FTP as PRT_FTP, Project_Task_Group_Permissions.Deliverable as PRT_Deliverable, webcenter.is_admin_group(Project_Task_Group_Permissions.Group_Id) as PRT_isAdmin, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName from Groups Groups join Project_Task_Group_Permissions Project_Task_Group_Permissions on Groups.Id = Project_Task_Group_Permissions.Group_Id;

-- HIERARCHICAL_BOARDS_VIEW
create view hierarchical_boards_view
as
select Board.Id as B_ID, Board.Deleted as B_Deleted, Board.Last_Modified as B_Last_Modified, Board.boardCode as B_Code, Board.description as B_description, Board.boardCaliper as B_boardCaliper, Board.boardFlute as B_boardFlute, Board.validated as B_validated, Board.testCode as B_testCode, Board.testValue as B_testValue, Board.insideLoss as B_insideLoss, Board.outsideGain as B_outsideGain, Board.roundingValue as B_roundingValue, Board.liner1 as B_liner1, Board.medium1 as B_medium1, Board.liner2 as B_liner2, Board.medium2 as B_medium2, Board.liner3 as B_liner3, Board.basisWeight as B_basisWeight, Board.basisCost as B_basisCost, Board.L1 as B_L1, Board.M1 as B_M1, Board.L2 as B_L2, Board.M2 as B_M2, Board.L3A as B_L3A, Board.L3B as B_L3B, Board.M3 as B_M3, Board.L4 as B_L4, Board.M4 as B_M4, Board.L5 as B_L5, Board.transparency as B_transparency, Board.outsideDiffuseColor as B_outsideDiffuseColor, Board.outsideAmbientColor as B_outsideAmbientColor, Board.outsideSpecularColor as B_outsideSpecularColor, Board.insideDiffuseColor as B_insideDiffuseColor, Board.insideAmbientColor as B_insideAmbientColor, Board.insideSpecularColor as B_insideSpecularColor, Board.outsideTextureimage as B_outsideTextureimage, Board.outsideTextureHeight as B_outsideTextureHeight, Board.outsideTextureWidth as B_outsideTextureWidth, Board.insideTextureimage as B_insideTextureimage, Board.insideTextureHeight as B_insideTextureHeight, Board.insideTextureWidth as B_insideTextureWidth, Board.fluteTextureimage as B_fluteTextureimage, Board.fluteTexturewidth as B_fluteTexturewidth, Board.fluteTextureOption as B_fluteTextureOption, Board.adhesiveWeight as B_adhesiveWeight, Board.adhesiveCost as B_adhesiveCost, Board_Folder.Id as BF_id, Board_Folder.Deleted as BF_Deleted, Board_Folder.Last_Modified as BF_Last_Modified, Board_Folder.folderName as BF_folderName, Hierarchical_Boards.Id as HB_ID, Hierarchical_Boards.Deleted as HB_DELETED, Hierarchical_Boards.Last_Modified as HB_Last_Modified, Hierarchical_Boards.board_folder_key as HB_board_folder_key from Board Board right join Hierarchical_Boards Hierarchical_Boards on Board.Id = Hierarchical_Boards.boardid left join Board_Folder Board_Folder on Hierarchical_Boards.folderid = Board_Folder.Id;

-- HOMEPAGE_SECTION_ROLES_Q
create view Homepage_section_rolesQ
as
select Homepage_section_roles.Id as HPSR_Id, Homepage_section_roles.HP_Section_ID as HPS_Id, Homepage_section_roles.Role_group_ID as G_Id, Groups.GroupName as G_GroupName from Homepage_section_roles Homepage_section_roles join Groups Groups on Homepage_section_roles.Role_group_ID = Groups.Id where Homepage_section_roles.Deleted = 0 and Groups.Deleted = 0;

-- INDIRECT_ROLE_ASSIGNMENTS_Q
create view Indirect_Role_AssignmentsQ
as
select pgm.Project_Id as P_Id, pgm.Role_ID as RG_Id, uig.Group_Id as G_Id, pgm.Assignee_ID as Assignee_ID, uig.User_Id as Indirect_Assignee_User_Id from Project_Group_Members pgm join Users_in_Group uig on uig.Group_Id = pgm.Group_Id and uig.User_Id != pgm.Assignee_ID and uig.Deleted = 0 where pgm.Role_ID is not null and pgm.Assignee_ID is not null and pgm.Deleted = 0;

-- MANAGER_GROUPS_Q
create view ManagerGroupsQ
as
select Groups.Id as Id, Groups.GroupName as GroupName from Groups Groups join Users_in_Group Users_In_Group on Groups.Id = Users_In_Group.Group_Id and Users_In_Group.Deleted = 0 join Users Users on Users.Id = Users_In_Group.User_Id and Users.Deleted = 0 and (Users.Active_Until is null or current_timestamp < Users.Active_Until) left join Users_in_Group hasAdminGroupMembers on hasAdminGroupMembers.User_Id = Users.Id and hasAdminGroupMembers.Group_Id = '00001_0000000001' and hasAdminGroupMembers.Deleted = 0 left join User_Roles User_Roles on Users.Id = User_Roles.User_Id and (User_Roles.Role_Id = '00001_0000000002' or User_Roles.Role_Id = '00001_0000000001') and User_Roles.Deleted = 0 where not hasAdminGroupMembers.User_Id is null or not User_Roles.User_Id is null group by Groups.Id, Groups.GroupName;

-- MANAGERS_COMPANY_VISIBILITY_Q
create view Managers_Company_VisibilityQ
as
(select max(managers_company_visibility.Id) as id, managers_company_visibility.Deleted as deleted, managers_company_visibility.Last_Modified as Last_Modified, Users.UserName as username, Users.LastName as lastname, Users.FirstName as firstname, null as locationname, null as company_id, managers_company_visibility.User_ID as user_id, managers_company_visibility.Location_ID as location_id from managers_company_visibility managers_company_visibility join Users Users on managers_company_visibility.User_ID = Users.Id where Users.Deleted = 0 and managers_company_visibility.Location_ID is null group by Users.UserName, Users.LastName, Users.FirstName, managers_company_visibility.User_ID, managers_company_visibility.Location_ID, managers_company_visibility.Deleted, managers_company_visibility.Last_Modified) union all (select max(managers_company_visibility.Id) as id, managers_company_visibility.Deleted as deleted, managers_company_visibility.Last_Modified as Last_Modified, Users.UserName as username, Users.LastName as lastname, Users.FirstName as firstname, Locations.LocationName as locationname, Locations.Company_ID as company_id, managers_company_visibility.User_ID as user_id, managers_company_visibility.Location_ID as location_id from managers_company_visibility managers_company_visibility join Users Users on managers_company_visibility.User_ID = Users.Id join Locations Locations on managers_company_visibility.Location_ID = Locations.Id where Users.Deleted = 0 and Locations.Deleted = 0 group by Users.UserName, Users.LastName, Users.FirstName, Locations.LocationName, Locations.Company_ID, managers_company_visibility.User_ID, managers_company_visibility.Location_ID, managers_company_visibility.Deleted, managers_company_visibility.Last_Modified);

-- MANAGERS_GROUP_VISIBILITY_Q
create view Managers_Group_VisibilityQ
as
select max(managers_group_visibility.Id) as id, managers_group_visibility.Deleted as deleted, managers_group_visibility.Last_Modified as Last_Modified, Users.UserName as username, Users.LastName as lastname, Users.FirstName as firstname, Groups.GroupName as groupname, Groups.Vis_Type as visType, Groups.IsRole as isRole, managers_group_visibility.User_ID as User_ID, managers_group_visibility.Group_ID as Group_ID from managers_group_visibility managers_group_visibility join Users Users on managers_group_visibility.User_ID = Users.Id join Groups Groups on managers_group_visibility.Group_ID = Groups.Id where Users.Deleted = 0 and Groups.Deleted = 0 group by Users.UserName, Users.LastName, Users.FirstName, Groups.GroupName, Groups.Vis_Type, Groups.IsRole, managers_group_visibility.User_ID, managers_group_visibility.Group_ID, managers_group_visibility.Deleted, managers_group_visibility.Last_Modified;

-- OWN_PROJECTS_Q
create view Own_ProjectsQ
as
(select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active from Projects Projects join Users Users on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 0 or Projects.Group_PM is null) union all (select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active from Projects Projects join Users_in_Group Users_in_Group on Projects.Manager_Id = Users_in_Group.Group_Id join Users Users on Users_in_Group.User_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 1 and Users_in_Group.Deleted = 0 and (Users.Id in (select User_Roles.User_Id from User_Roles User_Roles where User_Roles.Role_Id = '00001_0000000002' and User_Roles.Deleted = 0)));

-- PAGE_LIST_PAGE_DOC_VERSION_Q
create view PageList_Page_DocVersionQ
as
select Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, PageList_Page_Properties.Approval_Status as PL_Page_Approval_Status, PageList_Page_Properties.PageName as PL_Page_Pagename, PageList_Page_Properties.VersionPageIndex as PL_Page_versionIndex from Doc_Version Doc_Version join PageList_Page_Properties PageList_Page_Properties on Doc_Version.Id = PageList_Page_Properties.DocVersion_Id where Doc_Version.Deleted = 0;

-- PROJ_ATTR_DOC_REF_VALUES_Q
create view Proj_Attr_DocRef_ValuesQ
as
select Project_Attributes.Project_Id as PATTR_Project_Id, Project_Attributes.Id as BATTR_Id, Project_Attributes.Deleted as BATTR_Deleted, Project_Attributes.Last_Modified as BATTR_Last_Modified, Project_Attributes.Attr_Id as BATTR_Attr_Id, Project_Attributes.Attr_Value as BATTR_Attr_Value, Project_Attributes.Attr_Value_XML as BATTR_Attr_Value_XML, Project_Attributes.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_docname, Doc_Version.Doc_Id as DOCREF_DocId, Doc_Version.App_Status_ID as DOCREF_AppStatus, Doc_Version.App_Cycle as DOCREF_AppCycle, Doc_Version.Version_counter as DOCREF_VersionCounter, Doc_Version.upload_doc_type_id as DOCREF_DocTypeId, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Project_Attributes Project_Attributes left join DocRef_Attributes DocRef_Attributes on Project_Attributes.Id = DocRef_Attributes.Proj_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRef_Attributes.Id = DocRefAttr_Properties.DocRefAttrID and DocRefAttr_Properties.Deleted = 0 left join Doc_Version Doc_Version on DocRef_Attributes.DocRef_Version_Id = Doc_Version.Id left join Documents Documents on Documents.Id = Doc_Version.Doc_Id where Project_Attributes.Deleted = 0;

-- PROJ_DOC_BY_GROUP_VIEW_PERM_Q
create view ProjDoc_ByGroupViewPermQ
as
select Project_Docs.Id as projdoc_Id, Project_Group_Members.Group_Id as group_Id, Groups.IsRole as isRole, (case when Folder_Group_Permissions.Deleted is null then 1 else Folder_Group_Permissions.V end) as view_Permission from Project_Group_Members Project_Group_Members join Project_Docs Project_Docs on Project_Group_Members.Project_Id = Project_Docs.Project_Id join Groups Groups on Project_Group_Members.Group_Id = Groups.Id left join Folder_Group_Permissions Folder_Group_Permissions on Project_Docs.Folder_Id = Folder_Group_Permissions.Folder_Id and Project_Group_Members.Id = Folder_Group_Permissions.Group_Member_Id and Folder_Group_Permissions.Deleted = 0 where Project_Group_Members.Deleted = 0 and Project_Docs.Deleted = 0;

-- PROJ_DOC_BY_USER_VIEW_PERM_Q
create view ProjDoc_ByUserViewPermQ
as
select Project_Docs.Id as projdoc_Id, Project_User_Members.User_Id as user_Id, Project_User_Members.Role_ID as role_Id, (case when Folder_User_Permissions.Deleted is null then 1 else Folder_User_Permissions.V end) as view_Permission from Project_User_Members Project_User_Members join Project_Docs Project_Docs on Project_User_Members.Project_Id = Project_Docs.Project_Id left join Folder_User_Permissions Folder_User_Permissions on Project_Docs.Folder_Id = Folder_User_Permissions.Folder_Id and Project_User_Members.Id = Folder_User_Permissions.User_Member_Id and Folder_User_Permissions.Deleted = 0 where Project_User_Members.Deleted = 0 and Project_Docs.Deleted = 0;

-- PROJECT_ALL_GROUP_MEMBERS_Q
create view Project_all_group_membersQ
as
select Project_Group_Members.Project_Id as P_Id, Projects.IsTemplate as P_IsTemplate, Project_Group_Members.Group_Id as G_Id from Projects Projects, Project_Group_Members Project_Group_Members where Projects.Deleted = 0 and Project_Group_Members.Deleted = 0 and Project_Group_Members.Project_Id = Projects.Id;

-- PROJECT_APPROVERS_Q
create view Project_ApproversQ
as
select project_approver_list.Id as PA_Id, project_approver_list.Deleted as PA_Deleted, project_approver_list.Last_Modified as PA_Last_Modified, project_approver_list.Project_ID as PA_Project_ID, project_approver_list.User_ID as PA_User_ID, project_approver_list.Group_ID as PA_Group_ID, project_approver_list.Group_User_Flag as PA_Group_User_Flag, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Groups.Vis_Type as G_Vis_Type from project_approver_list project_approver_list left join Users Users on Users.Id = project_approver_list.User_ID left join Groups Groups on Groups.Id = project_approver_list.Group_ID join Projects Projects on project_approver_list.Project_ID = Projects.Id where (Users.Deleted = 0 or Users.Id is null) and (Groups.Deleted = 0 or Groups.Id is null) and Projects.Deleted = 0 and project_approver_list.Deleted = 0;

-- PROJECT_ATTRIBUTE_VALUES_Q
create view Project_Attribute_ValuesQ
as
select Project_Attributes.Project_Id as PATTR_Project_Id, Project_Attributes.Id as BATTR_Id, Project_Attributes.Deleted as BATTR_Deleted, Project_Attributes.Last_Modified as BATTR_Last_Modified, Project_Attributes.Attr_Id as BATTR_Attr_Id, Project_Attributes.Attr_Value as BATTR_Attr_Value, Project_Attributes.Attr_Value_XML as BATTR_Attr_Value_XML, Project_Attributes.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Project_Attributes Project_Attributes left join DocRef_Attributes DocRef_Attributes on Project_Attributes.Id = DocRef_Attributes.Proj_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRef_Attributes.Id = DocRefAttr_Properties.DocRefAttrID and DocRefAttr_Properties.Deleted = 0;

-- PROJECT_CHARACTERISTIC_Q
create view project_characteristicQ
as
select Project_Characteristics.Id as Id, Project_Characteristics.Deleted as Deleted, Project_Characteristics.Last_Modified as Last_Modified, Project_Characteristics.Project_Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Characteristics.Char_Id as CH_Id, Characteristics.Deleted as CH_Deleted, Characteristics.Last_Modified as CH_Last_Modified, Characteristics.CharName as CH_Name, Characteristics.FullPath as CH_FullPath, (Project_Characteristics.Char_Id + Characteristics.FullPath) as CH_FullPathExt from Project_Characteristics Project_Characteristics join Characteristics Characteristics on Project_Characteristics.Char_Id = Characteristics.Id join Projects Projects on Project_Characteristics.Project_Id = Projects.Id where Project_Characteristics.Deleted = 0 and Characteristics.Deleted = 0 and Projects.Deleted = 0;

-- PROJECT_DOC_PROJECT_Q
create view ProjectDocProjectQ
as
select Project_Docs.Id as pd_Id, Project_Docs.Deleted as pd_Deleted, Project_Docs.Last_Modified as pd_Last_Modified, Project_Docs.Project_Id as pd_Project_Id, Project_Docs.Folder_Id as pd_Folder_Id, Project_Docs.Doc_Id as pd_Doc_Id, Project_Docs.Version_Id as pd_Version_Id, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority from Project_Docs Project_Docs left join Projects Projects on Project_Docs.Project_Id = Projects.Id where Project_Docs.Deleted = 0 and Projects.Deleted = 0;

-- PROJECT_DOCUMENT_Q
create view ProjectDocumentQ
as
select Project_Docs.Id as pd_Id, Project_Docs.Deleted as pd_Deleted, Project_Docs.Last_Modified as pd_Last_Modified, Project_Docs.Project_Id as pd_Project_Id, Project_Docs.Folder_Id as pd_Folder_Id, Project_Docs.Doc_Id as pd_Doc_Id, Project_Docs.Version_Id as pd_Version_Id, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Doc_Version.upload_doc_type_id as V_Doc_Type_Id, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName from Project_Docs Project_Docs left join Documents Documents on Project_Docs.Doc_Id = Documents.Id left join Doc_Version Doc_Version on Project_Docs.Doc_Id = Doc_Version.Doc_Id and Project_Docs.Version_Id = Doc_Version.Id;

-- PROJECT_DOCUMENTS_Q
create view Project_DocumentsQ
as
select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, delegate.Id as DEL_Id, delegate.UserName as DEL_UserName, delegate.LastName as DEL_LastName, delegate.FirstName as DEL_FirstName, delegate.Email as DEL_Email, delegate.Active_Until as DEL_Active_Until, delegate.Registered_User as DEL_Registered_User, (case when Project_Folder.Id is not null then Project_Folder.Id else '0' end) as F_Folder_ID, (case when Project_Folder.Id is not null then Project_Folder.Deleted else 0 end) as F_Deleted, (case when Project_Folder.Id is not null then Project_Folder.Last_Modified else TIMESTAMP '1900-01-01 00:00:00' end) as F_Last_Modified, (case when Project_Folder.Id is not null then Project_Folder.FolderName else 'Root' end) as F_FolderName, (case when Project_Folder.Id is not null then Project_Folder.Description else 'Root' end) as F_Description, (case when Project_Folder.Id is not null then Project_Folder.Thumbnail_Url else '' end) as F_Thumbnail_Url, (case when Project_Folder.Id is not null then Project_Folder.Thumbnail_FP_ID else '' end) as F_Thumbnail_FP_ID, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName, Documents.last_Revision as D_last_revision, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Delegate_Id as V_Delegate_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Doc_Version.View3D as V_View3D, Project_Docs.Id as PFDV_Id, Project_Docs.Deleted as PFDV_Deleted, Project_Docs.Last_Modified as PFDV_Last_Modified, Project_Docs.Project_Id as PFDV_Project_Id, (case when Project_Folder.Id is not null then Project_Docs.Folder_Id else '0' end) as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_Docs.Template_Link as PFDV_Template_Link, Project_Docs.PushThroughStatus as PFDV_PushThrough_Status, Doc_Version.App_Status_ID as DVAI_ApprovalState, Doc_Version.App_Cycle as DVAI_ApprovalCycleState from Project_Docs Project_Docs left join Project_Folder Project_Folder on Project_Docs.Folder_Id is not null and Project_Folder.Id = Project_Docs.Folder_Id and Project_Folder.Project_Id = Project_Docs.Project_Id join Documents Documents on Project_Docs.Doc_Id = Documents.Id join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id and Project_Docs.Doc_Id = Doc_Version.Doc_Id and Project_Docs.Version_Id = Doc_Version.Id left join Users Users on Documents.Checked_Owner_Id = Users.Id left join Users delegate on Doc_Version.Delegate_Id = delegate.Id;

-- PROJECT_DOC_VERSION_APPROVAL_Q
create view Project_DocVersion_ApprovalQ
as
select coalesce(approval_type.Display_Order, 999) as AT_Display_Order, Documents.DocName as D_DocName, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName, Documents.last_Revision as D_last_revision, Project_Docs.Id as PD_Id, Project_Docs.Deleted as PD_Deleted, Project_Docs.Last_Modified as PD_Last_Modified, Project_Docs.Project_Id as PD_Project_Id, Project_Docs.Folder_Id as PD_Folder_Id, Project_Docs.Doc_Id as PD_Doc_Id, Project_Docs.Version_Id as PD_Version_Id, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.Project_ID as DVAI_Project_ID, docVersion_approval_info.DocVer_ID as DVAI_DocVer_ID, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_File_Name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision from Project_Docs Project_Docs join Documents Documents on Project_Docs.Doc_Id = Documents.Id join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id and Project_Docs.Doc_Id = Doc_Version.Doc_Id and Project_Docs.Version_Id = Doc_Version.Id left join docVersion_approval_info docVersion_approval_info on Project_Docs.Version_Id = docVersion_approval_info.DocVer_ID and Project_Docs.Project_Id = docVersion_approval_info.Project_ID left join approval_type approval_type on docVersion_approval_info.ApprovalState = approval_type.Id;

-- PROJECT_DOC_VERSION_Q
create view Project_Doc_VersionQ
as
select Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_Date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName, Documents.last_Revision as D_Last_Revision, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Project_Docs.Id as PFDV_Id, Project_Docs.Deleted as PFDV_Deleted, Project_Docs.Last_Modified as PFDV_Last_Modified, Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_Docs.Template_Link as PFDV_Template_Link from Projects Projects join Project_Docs Project_Docs on Projects.Id = Project_Docs.Project_Id join Documents Documents on Project_Docs.Doc_Id = Documents.Id join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id and Project_Docs.Doc_Id = Doc_Version.Doc_Id and Project_Docs.Version_Id = Doc_Version.Id;

-- PROJECT_FOLDERS_Q
create view Project_FoldersQ
as
select Project_Folder.Id as F_Folder_ID, Project_Folder.Deleted as F_Deleted, Project_Folder.Last_Modified as F_Last_Modified, Project_Folder.FolderName as F_FolderName, Project_Folder.Description as F_Description, Project_Folder.Thumbnail_Url as F_Thumbnail_Url, Project_Folder.Thumbnail_FP_ID as F_Thumbnail_FP_ID, Project_Folder.Push_Though_Folder as F_PushThroughFolder, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority from Projects Projects left join Project_Folder Project_Folder on Project_Folder.Project_Id = Projects.Id;

-- PROJECT_GROUP_MEMBERS_Q
create view Project_Group_MembersQ
as
(select Project_Group_Members.Id as M_Id, Project_Group_Members.Deleted as M_Deleted, Project_Group_Members.Last_Modified as M_Last_Modified, Project_Group_Members.Project_Id as M_Project_id, Project_Group_Members.Group_Id as M_Group_Id, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Project_Creation_Form as P_Project_Creation_Form, Projects.Src_Project_ID as P_SRC_PROJECT_ID, Projects.Src_Template_Id as P_SRC_TEMPLATE_ID, Projects.DOC_LIB_TEMPLATE_ID as P_DOC_LIB_TEMPLATE_ID, Projects.Doc_Lib_Template_Type as P_Doc_Lib_Template_Type, Projects.AutoName_Prefix as P_AutoName_Prefix, Projects.AutoName_Suffix as P_AutoName_Suffix, Projects.AutoName_Counter_Length as P_AutoName_Counter_Length, Projects.AutoName_Option as P_AutoName_Option, Projects.Project_Priority as P_Project_Priority, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_Deleted, null as G_Last_Modified, null as G_GroupName, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Project_Group_Members Project_Group_Members on Projects.Id = Project_Group_Members.Project_Id join Users Users on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 0 or Projects.Group_PM is null) union (select Project_Group_Members.Id as M_Id, Project_Group_Members.Deleted as M_Deleted, Project_Group_Members.Last_Modified as M_Last_Modified, Project_Group_Members.Project_Id as M_Project_id, Project_Group_Members.Group_Id as M_Group_Id, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Project_Creation_Form as P_Project_Creation_Form, Projects.Src_Project_ID as P_SRC_PROJECT_ID, Projects.Src_Template_Id as P_SRC_TEMPLATE_ID, Projects.DOC_LIB_TEMPLATE_ID as P_DOC_LIB_TEMPLATE_ID, Projects.Doc_Lib_Template_Type as P_Doc_Lib_Template_Type, Projects.AutoName_Prefix as P_AutoName_Prefix, Projects.AutoName_Suffix as P_AutoName_Suffix, Projects.AutoName_Counter_Length as P_AutoName_Counter_Length, Projects.AutoName_Option as P_AutoName_Option, Projects.Project_Priority as P_Project_Priority, null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Project_Group_Members Project_Group_Members on Projects.Id = Project_Group_Members.Project_Id join Groups Groups on Projects.Manager_Id = Groups.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 1);

-- PROJECT_GROUPS_USERS_Q
create view Project_Groups_UsersQ
as
(select Project_User_Members.Project_Id as P_ID, Project_User_Members.User_Id as U_ID, null as G_ID from Project_User_Members Project_User_Members where Project_User_Members.Deleted = 0) union (select pgm.Project_Id as P_ID, uig.User_Id as U_ID, pgm.Group_Id as G_ID from Project_Group_Members pgm left join Users_in_Group uig on pgm.Group_Id = uig.Group_Id and uig.Deleted = 0 where pgm.Deleted = 0);

-- PROJECT_HISTORY_Q
create view Project_HistoryQ
as
select Project_History.Id as PH_ID, Project_History.Deleted as PH_Deleted, Project_History.Last_Modified as PH_Last_Modified, Project_History.Project_id as PH_project_id, Project_History.DocVersion_ID as PH_DocVersion_ID, Project_History.Task_ID as PH_Task_ID, Project_History.Event_id as PH_event_id, Project_History.Operator_id as PH_Operator_Id, Project_History.Delegator_Id as PH_Delegator_Id, Project_History.Event_Date as PH_Event_Date, Project_History.Old_Value as PH_Old_Value, Project_History.New_Value as PH_New_Value, Project_History.Extra_Info as PH_Extra_Info, min(Project_History.Id) over (partition by Project_History.Event_Date, Project_History.Event_id, Project_History.Operator_id, Project_History.Project_id, Project_History.DocVersion_ID, Project_History.Task_ID) as PH_Min_ID, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, delegator.Id as DEL_Id, delegator.UserName as DEL_UserName, delegator.FirstName as DEL_FirstName, delegator.LastName as DEL_LastName, delegator.Email as DEL_Email, delegator.Active_Until as DEL_Active_Until, delegator.Registered_User as DEL_Registered_User, delegator.Deleted as DEL_Deleted from Project_History Project_History join Users Users on Project_History.Operator_id = Users.Id left join Users delegator on Project_History.Delegator_Id = delegator.Id;

-- PROJECT_ROLE_ASSIGNMENTS_Q
create view Project_Role_AssignmentsQ
as
(select Project_User_Members.Project_Id as P_Id, Groups.Id as RG_Id, Groups.Deleted as RG_Deleted, Groups.Last_Modified as RG_Last_Modified, Groups.GroupName as RG_GroupName, Groups.Vis_Type as RG_Vis_Type, 'U' as RG_Assignment_Type, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_Deleted, null as G_Last_Modified, null as G_GroupName, null as G_Vis_Type from Project_User_Members Project_User_Members, Groups Groups, Users Users where Project_User_Members.Role_ID is not null and Project_User_Members.Role_ID = Groups.Id and Project_User_Members.User_Id = Users.Id and Project_User_Members.Deleted = 0) union all (select Project_Group_Members.Project_Id as P_Id, RG.Id as RG_Id, RG.Deleted as RG_Deleted, RG.Last_Modified as RG_Last_Modified, RG.GroupName as RG_GroupName, RG.Vis_Type as RG_Vis_Type, 'G' as RG_Assignment_Type, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Groups.Vis_Type as G_Vis_Type from Project_Group_Members Project_Group_Members join Groups RG on Project_Group_Members.Role_ID = RG.Id join Groups Groups on Project_Group_Members.Group_Id = Groups.Id left join Users Users on Project_Group_Members.Assignee_ID = Users.Id where Project_Group_Members.Role_ID is not null and Project_Group_Members.Deleted = 0);

-- PROJECTS_IAM_IN_Q
create view ProjectsIAmInQ
as
(select UM.User_Id as member_user_ID, PROJECTS.Id as Project_ID, PROJECTS.Id as P_ID, PROJECTS.ProjectName as P_ProjectName, PROJECTS.Last_Modified as P_Last_Modified, PROJECTS.Manager_Id as P_Manager_Id, PROJECTS.Description as P_Description, PROJECTS.Modified_date as P_Modified_date, PROJECTS.Created_Date as P_Created_Date, PROJECTS.Creator_Id as P_Creator_Id, PROJECTS.Creator_Delegate_Id as P_Creator_Delegate_Id, PROJECTS.Status_id as P_Status_id, PROJECTS.Due_Date as P_Due_date, PROJECTS.DueDate_Attribute_ID as P_DueDate_Attribute_ID, PROJECTS.DueDate_Offset as P_DueDate_Offset, PROJECTS.Group_PM as P_Group_PM, PROJECTS.Thumbnail_Url as P_Thumbnail_Url, PROJECTS.Thumbnail_FP_ID as P_Thumbnail_FP_ID, PROJECTS.Project_Priority as P_Project_Priority, STATUS.isActiveFlag as P_Is_project_status_active, GRP.GroupName as G_GroupName, USR.LastName as U_LastName from Projects PROJECTS join Project_User_Members UM on PROJECTS.Id = UM.Project_Id and PROJECTS.IsTemplate = 0 and PROJECTS.Deleted = 0 and UM.Deleted = 0 join Project_Statuses STATUS on STATUS.Id = PROJECTS.Status_id left join Groups GRP on GRP.Id = PROJECTS.Manager_Id and PROJECTS.Group_PM = 1 and GRP.Deleted = 0 left join Users USR on USR.Id = PROJECTS.Manager_Id and PROJECTS.Group_PM = 0 and USR.Deleted = 0) union (select UIG.User_Id as member_user_ID, PROJECTS.Id as Project_ID, PROJECTS.Id as P_ID, PROJECTS.ProjectName as P_ProjectName, PROJECTS.Last_Modified as P_Last_Modified, PROJECTS.Manager_Id as P_Manager_Id, PROJECTS.Description as P_Description, PROJECTS.Modified_date as P_Modified_date, PROJECTS.Created_Date as P_Created_Date, PROJECTS.Creator_Id as P_Creator_Id, PROJECTS.Creator_Delegate_Id as P_Creator_Delegate_Id, PROJECTS.Status_id as P_Status_id, PROJECTS.Due_Date as P_Due_date, PROJECTS.DueDate_Attribute_ID as P_DueDate_Attribute_ID, PROJECTS.DueDate_Offset as P_DueDate_Offset, PROJECTS.Group_PM as P_Group_PM, PROJECTS.Thumbnail_Url as P_Thumbnail_Url, PROJECTS.Thumbnail_FP_ID as P_Thumbnail_FP_ID, PROJECTS.Project_Priority as P_Project_Priority, STATUS.isActiveFlag as P_Is_project_status_active, GRP.GroupName as G_GroupName, USR.LastName as U_LastName from Projects PROJECTS join Project_Group_Members GM on PROJECTS.Id = GM.Project_Id join Users_in_Group UIG on UIG.Group_Id = GM.Group_Id and PROJECTS.IsTemplate = 0 and PROJECTS.Deleted = 0 and GM.Deleted = 0 and UIG.Deleted = 0 join Project_Statuses STATUS on STATUS.Id = PROJECTS.Status_id left join Groups GRP on GRP.Id = PROJECTS.Manager_Id and PROJECTS.Group_PM = 1 and GRP.Deleted = 0 left join Users USR on USR.Id = PROJECTS.Manager_Id and PROJECTS.Group_PM = 0 and USR.Deleted = 0);

-- PROJECTS_IMANAGE_Q
create view ProjectsIManageQ
as
(select PROJECTS.Manager_Id as Manager_ID, PROJECTS.Id as Project_ID, PROJECTS.Id as P_ID, PROJECTS.ProjectName as P_ProjectName, PROJECTS.Last_Modified as P_Last_Modified, PROJECTS.Manager_Id as P_Manager_Id, PROJECTS.Description as P_Description, PROJECTS.Modified_date as P_Modified_date, PROJECTS.Created_Date as P_Created_Date, PROJECTS.Creator_Id as P_Creator_Id, PROJECTS.Creator_Delegate_Id as P_Creator_Delegate_Id, PROJECTS.Status_id as P_Status_id, PROJECTS.Due_Date as P_Due_date, PROJECTS.DueDate_Attribute_ID as P_DueDate_Attribute_ID, PROJECTS.DueDate_Offset as P_DueDate_Offset, PROJECTS.Group_PM as P_Group_PM, PROJECTS.Thumbnail_Url as P_Thumbnail_Url, PROJECTS.Thumbnail_FP_ID as P_Thumbnail_FP_ID, PROJECTS.IsTemplate as P_isTemplate, PROJECTS.Project_Priority as P_Project_Priority, STATUS.isActiveFlag as P_Is_project_status_active, null as G_GroupName, USR.LastName as U_LastName from Projects PROJECTS join Project_Statuses STATUS on STATUS.Id = PROJECTS.Status_id join Users USR on USR.Id = PROJECTS.Manager_Id where PROJECTS.Deleted = 0 and PROJECTS.IsTemplate = 0 and PROJECTS.Group_PM = 0 and PROJECTS.Group_PM = 0 and USR.Deleted = 0) union (select UIG.User_Id as Manager_ID, PROJECTS.Id as Project_ID, PROJECTS.Id as P_ID, PROJECTS.ProjectName as P_ProjectName, PROJECTS.Last_Modified as P_Last_Modified, PROJECTS.Manager_Id as P_Manager_Id, PROJECTS.Description as P_Description, PROJECTS.Modified_date as P_Modified_date, PROJECTS.Created_Date as P_Created_Date, PROJECTS.Creator_Id as P_Creator_Id, PROJECTS.Creator_Delegate_Id as P_Creator_Delegate_Id, PROJECTS.Status_id as P_Status_id, PROJECTS.Due_Date as P_Due_date, PROJECTS.DueDate_Attribute_ID as P_DueDate_Attribute_ID, PROJECTS.DueDate_Offset as P_DueDate_Offset, PROJECTS.Group_PM as P_Group_PM, PROJECTS.Thumbnail_Url as P_Thumbnail_Url, PROJECTS.Thumbnail_FP_ID as P_Thumbnail_FP_ID, PROJECTS.IsTemplate as P_isTemplate, PROJECTS.Project_Priority as P_Project_Priority, STATUS.isActiveFlag as P_Is_project_status_active, GRP.GroupName as G_GroupName, null as U_LastName from Projects PROJECTS join Users_in_Group UIG on PROJECTS.Manager_Id = UIG.Group_Id and PROJECTS.Group_PM = 1 and UIG.Deleted = 0 and PROJECTS.Deleted = 0 and PROJECTS.IsTemplate = 0 join Project_Statuses STATUS on STATUS.Id = PROJECTS.Status_id join Groups GRP on GRP.Id = PROJECTS.Manager_Id and GRP.Deleted = 0);

-- PROJECTS_Q
create view ProjectsQ
as
(select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_Deleted, null as G_Last_Modified, null as G_GroupName, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Project_Creation_Form as P_Project_Creation_Form, Projects.Src_Project_ID as P_SRC_PROJECT_ID, Projects.Src_Template_Id as P_SRC_TEMPLATE_ID, Projects.DOC_LIB_TEMPLATE_ID as P_DOC_LIB_TEMPLATE_ID, Projects.Doc_Lib_Template_Type as P_Doc_Lib_Template_Type, Projects.AutoName_Prefix as P_AutoName_Prefix, Projects.AutoName_Suffix as P_AutoName_Suffix, Projects.AutoName_Counter_Length as P_AutoName_Counter_Length, Projects.AutoName_Option as P_AutoName_Option, Projects.Project_Priority as P_Project_Priority, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id join Users Users on Projects.Manager_Id = Users.Id where Projects.Group_PM = 0 or Projects.Group_PM is null) union (select null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active, Projects.Project_Creation_Form as P_Project_Creation_Form, Projects.Src_Project_ID as P_SRC_PROJECT_ID, Projects.Src_Template_Id as P_SRC_TEMPLATE_ID, Projects.DOC_LIB_TEMPLATE_ID as P_DOC_LIB_TEMPLATE_ID, Projects.Doc_Lib_Template_Type as P_Doc_Lib_Template_Type, Projects.AutoName_Prefix as P_AutoName_Prefix, Projects.AutoName_Suffix as P_AutoName_Suffix, Projects.AutoName_Counter_Length as P_AutoName_Counter_Length, Projects.AutoName_Option as P_AutoName_Option, Projects.Project_Priority as P_Project_Priority, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id join Groups Groups on Projects.Manager_Id = Groups.Id where Projects.Group_PM = 1);

-- PROJECT_TASK_DOCUMENT_Q
create view Project_Task_DocumentQ
as
select Tasks.Task_Name as pt_Task_Name, Project_Tasks.Id as pt_Id, Project_Tasks.Deleted as pt_Deleted, Project_Tasks.Last_Modified as pt_Last_Modified, Project_Tasks.Project_ID as pt_Project_Id, Project_Tasks.Task_ID as pt_Task_ID, Project_Tasks.Launched_User_ID as pt_Launched_User_ID, Project_Tasks.Started_Date as pt_Started_Date, Project_Tasks.Finished_Date as pt_Finished_Date, Project_Tasks.Status_ID as pt_Status_ID, Project_Tasks.Ticket_Encoded_Name as pt_Ticket_Encoded_Name, Project_Tasks.Status_Message as pt_Status_Message, Project_Tasks.Result_Doc_Version_ID as pt_Result_Doc_Version_ID, Project_Task_Docs.Id as ptd_Id, Project_Task_Docs.Deleted as ptd_Deleted, Project_Task_Docs.Last_Modified as ptd_Last_Modified, Project_Task_Docs.Project_Task_ID as ptd_Project_Task_ID, Project_Task_Docs.Doc_Id as ptd_Doc_ID, Project_Task_Docs.Version_Id as ptd_Version_ID, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Doc_Version.upload_doc_type_id as V_Doc_Type_Id, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName from Tasks Tasks join Project_Tasks Project_Tasks on Tasks.Id = Project_Tasks.Task_ID join Project_Task_Docs Project_Task_Docs on Project_Tasks.Id = Project_Task_Docs.Project_Task_ID join Documents Documents on Project_Task_Docs.Doc_Id = Documents.Id join Doc_Version Doc_Version on Project_Task_Docs.Doc_Id = Doc_Version.Doc_Id and Project_Task_Docs.Version_Id = Doc_Version.Id where Tasks.Deleted = 0 and Project_Tasks.Deleted = 0 and Project_Task_Docs.Deleted = 0 and Doc_Version.Deleted = 0;

-- PROJECT_TASK_PARAMETERS_Q
create view Project_Task_ParametersQ
as
select Ticket_Parameters.Id as tp_Id, Ticket_Parameters.Deleted as tp_Deleted, Ticket_Parameters.Last_Modified as tp_Last_Modified, Ticket_Parameters.Task_Id as tp_Task_Id, Ticket_Parameters.Param_Name as tp_Param_Name, Ticket_Parameters.Param_Label_Tag as tp_Param_Label_Tag, Ticket_Parameters.Param_Type as tp_Param_Type, Project_Tasks.Id as pt_Id, Project_Tasks.Deleted as pt_Deleted, Project_Tasks.Last_Modified as pt_Last_Modified, Project_Tasks.Project_ID as pt_Project_Id, Project_Tasks.Task_ID as pt_Task_ID, Project_Tasks.Launched_User_ID as pt_Launched_User_ID, Project_Tasks.Started_Date as pt_Started_Date, Project_Tasks.Finished_Date as pt_Finished_Date, Project_Tasks.Status_ID as pt_Status_ID, Project_Tasks.Ticket_Encoded_Name as pt_Ticket_Encoded_Name, Project_Tasks.Status_Message as pt_Status_Message, Project_Tasks.Result_Doc_Version_ID as pt_Result_Doc_Version_ID, Project_Task_Params.Id as ptp_Id, Project_Task_Params.Deleted as ptp_Deleted, Project_Task_Params.Last_Modified as ptp_Last_Modified, Project_Task_Params.Project_Task_ID as ptp_Project_Task_ID, Project_Task_Params.Doc_Id as ptp_Doc_ID, Project_Task_Params.Version_Id as ptp_Version_ID, Project_Task_Params.Task_Param_Id as ptp_Task_Param_Id, Project_Task_Params.Param_Value as ptp_Param_Value, Project_Task_Params.Param_Value_Two as ptp_Param_Value_Two, Project_Task_Params.Grid_Order as ptp_Grid_Order, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName from Ticket_Parameters Ticket_Parameters join Project_Task_Params Project_Task_Params on Ticket_Parameters.Id = Project_Task_Params.Task_Param_Id join Project_Tasks Project_Tasks on Project_Tasks.Id = Project_Task_Params.Project_Task_ID join Documents Documents on Project_Task_Params.Doc_Id = Documents.Id where Ticket_Parameters.Deleted = 0 and Project_Tasks.Deleted = 0 and Project_Task_Params.Deleted = 0;

-- PROJECT_TASK_Q
create view Project_TaskQ
as
select Tasks.Task_Name as pt_Task_Name, Project_Tasks.Id as pt_Id, Project_Tasks.Deleted as pt_Deleted, Project_Tasks.Last_Modified as pt_Last_Modified, Project_Tasks.Project_ID as pt_Project_Id, Project_Tasks.Task_ID as pt_Task_ID, Project_Tasks.Launched_User_ID as pt_Launched_User_ID, Project_Tasks.Started_Date as pt_Started_Date, Project_Tasks.Finished_Date as pt_Finished_Date, Project_Tasks.Status_ID as pt_Status_ID, Project_Tasks.Ticket_Encoded_Name as pt_Ticket_Encoded_Name, Project_Tasks.Status_Message as pt_Status_Message, Project_Tasks.Result_Doc_Version_ID as pt_Result_Doc_Version_ID, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Tasks Tasks join Project_Tasks Project_Tasks on Tasks.Id = Project_Tasks.Task_ID join Users Users on Project_Tasks.Launched_User_ID = Users.Id where Tasks.Deleted = 0 and Project_Tasks.Deleted = 0 and Users.Deleted = 0;

-- PROJECT_THREAD_MESSAGES_Q
create view Project_Thread_MessagesQ
as
select Project_Thread_Messages.Id as PTM_Id, Project_Thread_Messages.Deleted as PTM_Deleted, Project_Thread_Messages.Last_Modified as PTM_Last_Modified, Project_Thread_Messages.Project_Id as PTM_Project_Id, Project_Thread_Messages.Thread_Id as PTM_Thread_Id, Project_Thread_Messages.Reply_Id as PTM_Reply_Id, Project_Thread_Messages.Message as PTM_Message, (case when Project_Thread_Messages.Reply_Id is not null then webcenter.get_quoted_message(Project_Thread_Messages.Reply_Id, Project_Thread_Messages.Quoted_Message) else null end) as PTM_Quoted_Message, Project_Thread_Messages.Author_Id as PTM_Author_Id, Project_Thread_Messages.Posted_Date as PTM_Posted_Date, Users.UserName as UPTM_UserName, Users.FirstName as UPTM_FirstName, Users.LastName as UPTM_LastName, Users.Deleted as UPTM_Deleted, Users.Active_Until as UPTM_Active_Until, Users.Registered_User as UPTM_Registered_User from Project_Thread_Messages Project_Thread_Messages join Users Users on Users.Id = Project_Thread_Messages.Author_Id where Project_Thread_Messages.Deleted = 0;

-- PROJECT_THREADS_Q
create view Project_ThreadsQ
as
(select Project_Threads.Last_Updated_Date as PT_Last_Updated_Date, Project_Threads.Id as PT_Id, Project_Threads.Deleted as PT_Deleted, Project_Threads.Last_Modified as PT_Last_Modified, Project_Threads.Project_Id as PT_Project_Id, Project_Threads.Title as PT_Title, Project_Threads.Author_Id as PT_Author_Id, Project_Threads.Total_Messages as PT_Total_Messages, Project_Threads.Created_Date as PT_Created_Date, Users.Deleted as U_Deleted, Users.UserName as U_UserName, Users.FirstName as U_UserFirstName, Users.LastName as U_UserLastName, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Project_Thread_Messages.Id as PTM_Id, Project_Thread_Messages.Deleted as PTM_Deleted, Project_Thread_Messages.Last_Modified as PTM_Last_Modified, Project_Thread_Messages.Message as PTM_Message, Project_Thread_Messages.Author_Id as PTM_Author_Id, Project_Thread_Messages.Posted_Date as PTM_Posted_Date, mes_user.Deleted as UPTM_Deleted, mes_user.UserName as UPTM_UserName, mes_user.FirstName as UPTM_FirstName, mes_user.LastName as UPTM_LastName, mes_user.Active_Until as UPTM_Active_Until, mes_user.Registered_User as UPTM_Registered_User from Users Users join Project_Threads Project_Threads on Users.Id = Project_Threads.Author_Id join Project_Thread_Messages Project_Thread_Messages on Project_Threads.Project_Id = Project_Thread_Messages.Project_Id and Project_Threads.Id = Project_Thread_Messages.Thread_Id and Project_Thread_Messages.Posted_Date = (select max(mes.Posted_Date) as Expr1 from Project_Thread_Messages mes where mes.Project_Id = Project_Thread_Messages.Project_Id and mes.Thread_Id = Project_Thread_Messages.Thread_Id and mes.Deleted = 0) join Users mes_user on mes_user.Id = Project_Thread_Messages.Author_Id) union (select Project_Threads.Last_Updated_Date as PT_Last_Updated_Date, Project_Threads.Id as PT_Id, Project_Threads.Deleted as PT_Deleted, Project_Threads.Last_Modified as PT_Last_Modified, Project_Threads.Project_Id as PT_Project_Id, Project_Threads.Title as PT_Title, Project_Threads.Author_Id as PT_Author_Id, Project_Threads.Total_Messages as PT_Total_Messages, Project_Threads.Created_Date as PT_Created_Date, Users.Deleted as U_Deleted, Users.UserName as U_UserName, Users.FirstName as U_UserFirstName, Users.LastName as U_UserLastName, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as PTM_Id, null as PTM_Deleted, null as PTM_Last_Modified, null as PTM_Message, null as PTM_Author_Id, null as PTM_Posted_Date, null as UPTM_Deleted, null as UPTM_UserName, null as UPTM_FirstName, null as UPTM_LastName, null as UPTM_Active_Until, null as UPTM_Registered_User from Users Users join Project_Threads Project_Threads on Users.Id = Project_Threads.Author_Id where not exists (select '1' from Project_Thread_Messages mes where Project_Threads.Project_Id = mes.Project_Id and Project_Threads.Id = mes.Thread_Id and mes.Deleted = 0));

-- PROJECT_USER_GROUP_IDS_Q
create view project_user_group_IDsQ
as
select distinct Users_in_Group.User_Id as U_id, Project_Group_Members.Project_Id as P_id, Project_Group_Members.Group_Id as G_Id from Users_in_Group Users_in_Group join Project_Group_Members Project_Group_Members on Project_Group_Members.Group_Id = Users_in_Group.Group_Id where Users_in_Group.Deleted = 0 and Project_Group_Members.Deleted = 0 and not exists (select Project_User_Members.User_Id from Project_User_Members Project_User_Members where Project_User_Members.User_Id = Users_in_Group.User_Id and Project_User_Members.Project_Id = Project_Group_Members.Project_Id and Project_User_Members.Deleted = 0);

-- PROJECT_USER_GROUP_MEMEBERS_Q
create view project_user_group_memebersQ
as
select distinct project_user_group_IDsQ.U_id as UG_User_id, project_user_group_IDsQ.P_id as P_id, project_user_group_IDsQ.G_Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from project_user_group_IDsQ project_user_group_IDsQ join Users Users on project_user_group_IDsQ.U_id = Users.Id join Groups Groups on project_user_group_IDsQ.G_Id = Groups.Id where Users.Deleted = 0 and Groups.Deleted = 0;

-- PROJECT_USER_MEMBERS_Q
create view Project_User_MembersQ
as
(select Project_User_Members.Id as M_Id, Project_User_Members.Deleted as M_Deleted, Project_User_Members.Last_Modified as M_Last_Modified, Project_User_Members.Project_Id as M_Project_id, Project_User_Members.User_Id as M_User_Id, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as p_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_Deleted, null as G_Last_Modified, null as G_GroupName, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Project_User_Members Project_User_Members on Projects.Id = Project_User_Members.Project_Id join Users Users on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 0 or Projects.Group_PM is null) union (select Project_User_Members.Id as M_Id, Project_User_Members.Deleted as M_Deleted, Project_User_Members.Last_Modified as M_Last_Modified, Project_User_Members.Project_Id as M_Project_id, Project_User_Members.User_Id as M_User_Id, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as p_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified, Groups.GroupName as G_GroupName, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID from Projects Projects left join Companies Companies on Projects.Customer_Id = Companies.Id join Project_User_Members Project_User_Members on Projects.Id = Project_User_Members.Project_Id join Groups Groups on Projects.Manager_Id = Groups.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Group_PM = 1);

-- PROJECT_USERS_GROUPS_ROLES_Q
create view Project_Users_Groups_RolesQ
as
(select distinct pum.Project_Id as P_Id, pum.User_Id as U_Id, pum.Role_ID as G_Id, '0' as Assigned_To_Group from Project_User_Members pum where pum.Deleted = 0 and pum.Role_ID is not null) union (select pgm.Project_Id as P_Id, pgm.Assignee_ID as U_Id, pgm.Role_ID as G_Id, '0' as Assigned_To_Group from Project_Group_Members pgm where pgm.Role_ID is not null and pgm.Assignee_ID is not null and pgm.Deleted = 0) union all (select pgm.Project_Id as P_Id, uig.User_Id as U_Id, pgm.Group_Id as G_Id, '1' as Assigned_To_Group from Project_Group_Members pgm join Users_in_Group uig on uig.Deleted = 0 and uig.Group_Id = pgm.Group_Id where pgm.Deleted = 0) union (select pgm.Project_Id as P_Id, uig.User_Id as U_Id, pgm.Role_ID as G_Id, '1' as Assigned_To_Group from Project_Group_Members pgm join Users_in_Group uig on uig.Deleted = 0 and uig.Group_Id = pgm.Group_Id where pgm.Deleted = 0 and pgm.Role_ID is not null and pgm.Assignee_ID is null) union (select project.Id as P_Id, uig.User_Id as U_Id, uig.Group_Id as G_Id, '1' as Assigned_To_Group from Projects project join Users_in_Group uig on project.Manager_Id = uig.Group_Id and uig.Deleted = 0 and project.Group_PM = 1 and webcenter.is_project_Mgr(uig.User_Id) > 0);

-- PROJECT_USERS_Q
create view project_usersQ
as
(select Projects.Id as Project_ID, Projects.Id as P_ID, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Project_User_Members.User_Id as M_User_Id, '0' as M_Is_Manager, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_GroupName, null as G_Deleted, null as G_Last_Modified from Project_User_Members Project_User_Members join Projects Projects on Project_User_Members.Project_Id = Projects.Id join Users Users on Users.Id = Projects.Manager_Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Project_User_Members.Deleted = 0 and Projects.Group_PM = 0) union (select Projects.Id as Project_ID, Projects.Id as P_ID, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Users_in_Group.User_Id as M_User_Id, '0' as M_Is_Manager, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_GroupName, null as G_Deleted, null as G_Last_Modified from Project_Group_Members Project_Group_Members join Users_in_Group Users_in_Group on Users_in_Group.Group_Id = Project_Group_Members.Group_Id join Projects Projects on Projects.Id = Project_Group_Members.Project_Id join Users Users on Users.Id = Projects.Manager_Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Project_Group_Members.Deleted = 0 and Users_in_Group.Deleted = 0 and Projects.Group_PM = 0) union (select Projects.Id as Project_ID, Projects.Id as P_ID, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Project_User_Members.User_Id as M_User_Id, '0' as M_Is_Manager, null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.GroupName as G_GroupName, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified from Project_User_Members Project_User_Members join Projects Projects on Project_User_Members.Project_Id = Projects.Id join Groups Groups on Groups.Id = Projects.Manager_Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Project_User_Members.Deleted = 0 and Projects.Group_PM = 1) union (select Projects.Id as Project_ID, Projects.Id as P_ID, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Users_in_Group.User_Id as M_User_Id, '0' as M_Is_Manager, null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.GroupName as G_GroupName, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified from Project_Group_Members Project_Group_Members join Users_in_Group Users_in_Group on Users_in_Group.Group_Id = Project_Group_Members.Group_Id join Projects Projects on Projects.Id = Project_Group_Members.Project_Id join Groups Groups on Groups.Id = Projects.Manager_Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Project_Group_Members.Deleted = 0 and Users_in_Group.Deleted = 0 and Projects.Group_PM = 1) union (select Projects.Id as Project_ID, Projects.Id as P_ID, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Users.Id as M_User_Id, '1' as M_Is_Manager, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, null as G_Id, null as G_GroupName, null as G_Deleted, null as G_Last_Modified from Users Users join Projects Projects on Projects.Manager_Id = Users.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Projects.Group_PM = 0) union (select Projects.Id as Project_ID, Projects.Id as P_ID, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Project_Statuses.Display_Order as PS_Display_Order, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Project_Statuses.isActiveFlag as P_Is_project_status_active, Users_in_Group.User_Id as M_User_Id, '1' as M_Is_Manager, null as U_Id, null as U_Deleted, null as U_Last_Modified, null as U_UserName, null as U_Pwrd, null as U_Location_Id, null as U_LastName, null as U_FirstName, null as U_Email, null as U_Guaranteed_Access, null as U_PhoneNumber, null as U_MobileNumber, null as U_Function, null as U_Active_Until, null as U_Registered_User, null as U_Avatar_Filename, null as U_Avatar_ID, null as U_Timezone_Id, null as U_Creation_Date, Groups.Id as G_Id, Groups.GroupName as G_GroupName, Groups.Deleted as G_Deleted, Groups.Last_Modified as G_Last_Modified from Users_in_Group Users_in_Group join Projects Projects on Projects.Manager_Id = Users_in_Group.Group_Id join Groups Groups on Groups.Id = Projects.Manager_Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and Users_in_Group.Deleted = 0 and Projects.Group_PM = 1 and webcenter.is_project_Mgr(Users_in_Group.User_Id) > 0);

-- PROJECT_USR_MEMBERS_LOCATION_Q
create view Project_UsrMembers_LocationQ
as
select Project_User_Members.Id as M_Id, Project_User_Members.Deleted as M_Deleted, Project_User_Members.Last_Modified as M_Last_Modified, Project_User_Members.Project_Id as M_Project_id, Project_User_Members.User_Id as M_User_Id, Project_User_Members.Role_ID as M_Role_Id, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Companies.Id as C_Id, Companies.Deleted as C_Deleted, Companies.Last_Modified as C_Last_Modified, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Menu_ID as C_Menu_ID, Locations.Id as L_Id, Locations.Deleted as L_Deleted, Locations.Last_Modified as L_Last_Modified, Locations.LocationName as L_LocationName, Locations.LocationShortName as L_LocationShortName, Locations.Company_ID as L_Company_ID, Locations.Addr1 as L_Addr1, Locations.Addr2 as L_Addr2, Locations.City as L_City, Locations.LocationState as L_LocationState, Locations.Zip as L_Zip, Locations.Country as L_Country, Locations.Phone as L_Phone, Locations.Fax as L_Fax, Groups.Id as RG_Id, Groups.Deleted as RG_Deleted, Groups.Last_Modified as RG_Last_Modified, Groups.GroupName as RG_GroupName, Groups.Vis_Type as RG_Vis_Type, Groups.Viewer_Workspace as RG_Viewer_Workspace from Project_User_Members Project_User_Members join Users Users on Project_User_Members.User_Id = Users.Id left join Groups Groups on Project_User_Members.Role_ID = Groups.Id left join Locations Locations on Locations.Id = Users.Location_Id left join Companies Companies on Companies.Id = Locations.Company_ID;

-- PROJECT_WC_EVENT_Q
create view Project_Wc_EventQ
as
select Project_Wc_Event.Id as PE_ID, Project_Wc_Event.Deleted as PE_Deleted, Project_Wc_Event.Last_Modified as PE_Last_Modified, Project_Wc_Event.Project_id as PE_project_id, Project_Wc_Event.Folder_id as PE_folder_id, Project_Wc_Event.Event_id as PE_event_id, Project_Wc_Event.Fire_History_Event as PE_Fire_history_event, Project_Wc_Event.Fire_Mail_Event as PE_Fire_mail_event, Project_Wc_Event.NotifyAt as PE_NotifyAt, Project_Wc_Event.SyncToWF as PE_SYNCTOWF, WC_Events.Id as E_ID, WC_Events.Deleted as E_Deleted, WC_Events.Last_Modified as E_Last_Modified, WC_Events.Event_name as E_Event_Name, WC_Events.Event_Language_Str as E_LanguageString, WC_Events.Display_Lang_Str as E_Display_Lang_Str, WC_Events.Event_Type as E_event_Type, WC_Events.Fire_History_Event as E_Fire_history_event, WC_Events.Fire_Mail_Event as E_Fire_mail_event, WC_Events.NotifyAt as E_NotifyAt, WC_Events.Display_Order as E_Display_Order from WC_Events WC_Events join Project_Wc_Event Project_Wc_Event on WC_Events.Id = Project_Wc_Event.Event_id where WC_Events.Deleted = 0;

-- PROJECT_WCTASK_CHECKLIST_Q
create view Project_WCtask_ChecklistQ
as
select PROJECT_WCTasks.Id as WCT_Task_Id, PROJECT_WCTasks.Deleted as WCT_Deleted, PROJECT_WCTasks.Last_Modified as WCT_Last_Modified, PROJECT_WCTasks.Project_ID as P_ID, PROJECT_WCTasks.Task_type_ID as WCT_Task_type_ID, PROJECT_WCTasks.Task_Name as WCT_Task_Name, PROJECT_WCTasks.Task_Description as WCT_Task_Description, PROJECT_WCTasks.Task_Status_ID as WCT_Task_Status_ID, PROJECT_WCTasks.Due_Date as WCT_Due_Date, PROJECT_WCTasks.Started_Date as WCT_Started_Date, PROJECT_WCTasks.Estimated_DAte as WCT_Estimated_DAte, PROJECT_WCTasks.Completed_DAte as WCT_Completed_DAte, PROJECT_WCTasks.created_date as WCT_Created_Date, Project_WCTask_Checklist.Id as PWCTCHK_ID, Project_WCTask_Checklist.Deleted as PWCTCHK_Deleted, Project_WCTask_Checklist.Last_Modified as PWCTCHK_Last_Modified, Project_WCTask_Checklist.Project_ID as PWCTCHK_Project_ID, Project_WCTask_Checklist.Task_ID as PWCTCHK_Task_ID, Project_WCTask_Checklist.Checklist_ID as PWCTCHK_Checklist_ID, Project_WCTask_Checklist.Is_Checked as PWCTCHK_Is_Checked, Project_WCTask_Checklist.Check_User_ID as PWCTCHK_Check_User_ID, Project_WCTask_Checklist.Check_Delegate_ID as PWCTCHK_Check_Delegate_ID, Project_WCTask_Checklist.Check_Date as PWCTCHK_Check_Date, WCTask_Type_Checklist.Id as WCTCHK_id, WCTask_Type_Checklist.Deleted as WCTCHK_Deleted, WCTask_Type_Checklist.Last_Modified as WCTCHK_Last_Modified, WCTask_Type_Checklist.Task_Type_ID as WCTCHK_Task_Type_ID, WCTask_Type_Checklist.Item_Name as WCTCHK_Item_Name, WCTask_Type_Checklist.Display_Order as WCTCHK_Display_Order, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, delegate.Id as DEL_Id, delegate.Deleted as DEL_Deleted, delegate.UserName as DEL_UserName, delegate.FirstName as DEL_FirstName, delegate.LastName as DEL_LastName, delegate.Email as DEL_Email, delegate.Active_Until as DEL_Active_Until, delegate.Registered_User as DEL_Registered_User from Project_WCTask_Checklist Project_WCTask_Checklist join PROJECT_WCTasks PROJECT_WCTasks on PROJECT_WCTasks.Project_ID = Project_WCTask_Checklist.Project_ID and PROJECT_WCTasks.Id = Project_WCTask_Checklist.Task_ID join WCTask_Type_Checklist WCTask_Type_Checklist on WCTask_Type_Checklist.Id = Project_WCTask_Checklist.Checklist_ID and WCTask_Type_Checklist.Task_Type_ID = PROJECT_WCTasks.Task_type_ID left join Users Users on Users.Id = Project_WCTask_Checklist.Check_User_ID left join Users delegate on delegate.Id = Project_WCTask_Checklist.Check_Delegate_ID where PROJECT_WCTasks.Deleted = 0 and Project_WCTask_Checklist.Deleted = 0 and WCTask_Type_Checklist.Deleted = 0;

-- PROJECT_WCTASK_DOCUMENTS_Q
create view project_wctask_documentsQ
as
select PROJECT_WCTasks.Id as WCT_Task_Id, PROJECT_WCTasks.Deleted as WCT_Deleted, PROJECT_WCTasks.Last_Modified as WCT_Last_Modified, PROJECT_WCTasks.Project_ID as P_ID, Projects.ProjectName as P_ProjectName, Projects.Status_id as P_Status_id, Projects.Group_PM as P_Group_PM, Projects.Manager_Id as P_Manager_Id, Project_Statuses.isActiveFlag as P_Is_project_status_active, WCTask_type.Id as WCTT_Id, WCTask_type.Deleted as WCTT_Deleted, WCTask_type.Last_Modified as WCTT_Last_Modified, WCTask_type.Type_Name as WCTT_type_Name, WCTask_type.Description as WCTT_Description, WCTask_type.Creator_ID as WCTT_Creator_ID, WCTask_type.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, WCTask_type.Approximate_Length as WCTT_Approximate_Length, WCTask_type.Approximate_Time as WCTT_Approximate_Time, WCTask_type.Properties as WCTT_Properties, WCTask_type.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, WCTask_type.def_doc_folder_name as WCTT_def_doc_folder_name, WCTask_type.documents_prefs as WCTT_documents_prefs, WCTask_type.discussions_prefs as WCTT_discussions_prefs, WCTask_type.Discussion_Context as WCTT_Discussion_Context, WCTask_type.Show_Document_Discussions as WCTT_Show_Document_Discussions, WCTask_type.Icon_URL as WCTT_Icon_URL, WCTask_type.Restrict_Assignees as WCTT_Restrict_Assignees, WCTask_type.Main_Assignee_ID as WCTT_Main_Assignee_ID, WCTask_type.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, WCTask_type.Notify_Creator as WCTT_Notify_Creator, WCTask_type.Automatically_Deleted as WCTT_Automatically_Deleted, WCTask_type.Deep_Validation as WCTT_Deep_Validation, WCTask_type.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, WCTask_type.DueDate_Offset as WCTT_DueDate_Offset, WCTask_type.DueDate_Editable as WCTT_DueDate_Editable, WCTask_type.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, WCTask_type.Dashboard_ID as WCTT_Dashboard_ID, WCTask_type.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, WCTask_type.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, WCTask_type.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, PROJECT_WCTasks.Task_Name as WCT_Task_Name, PROJECT_WCTasks.Task_Description as WCT_Task_Description, PROJECT_WCTasks.Task_Status_ID as WCT_Task_Status_ID, WC_Statuses.Status_Name as WCT_Task_Status_Name, WC_Statuses.Status_Type as WCT_Task_Status_Type, WC_Statuses.Translation_Tag as WCT_Task_Status_Transl_Tag, WC_Statuses.Icon_URL as WCT_Icon_URL, WC_Statuses.Display_Order as WCT_Task_Status_Display_Order, PROJECT_WCTasks.Task_Owner_ID as WCT_Task_Owner_ID, PROJECT_WCTasks.Delegate_Id as WCT_Task_Delegate_ID, PROJECT_WCTasks.Group_Owner as WCT_Group_Owner, PROJECT_WCTasks.Task_Creator_ID as WCT_Task_creator_ID, PROJECT_WCTasks.Creator_Delegate_Id as WCT_Task_Creator_Delegate_ID, PROJECT_WCTasks.prev_owner_id as WCT_Prev_Owner_ID, PROJECT_WCTasks.Previous_Owner_Group as WCT_Previous_Owner_Group, PROJECT_WCTasks.Due_Date as WCT_Due_Date, PROJECT_WCTasks.Started_Date as WCT_Started_Date, PROJECT_WCTasks.Estimated_DAte as WCT_Estimated_DAte, PROJECT_WCTasks.Completed_DAte as WCT_Completed_DAte, PROJECT_WCTasks.created_date as WCT_Created_Date, PROJECT_WCTasks.Lead_Time as WCT_Lead_Time, PROJECT_WCTasks.OverDue_Notification_Sent as WCT_OverDue_Notification_Sent, PROJECT_WCTasks.OverDue_Notification_Sent_At as WCT_ODue_Notification_Sent_At, PROJECT_WCTasks.Link_Predecessors_Docs as WCT_Link_Predecessors_Docs, PROJECT_WCTasks.Start_Task_Condition as WCT_Start_Task_Condition, PROJECT_WCTasks.Allow_Manual_Start as WCT_Allow_Manual_Start, PROJECT_WCTasks.New_Project_Status_ID as WCT_New_Project_Status_ID, PROJECT_WCTasks.Master_ID as WCT_Master_ID, PROJECT_WCTasks.Main_Assignee_ID as WCT_Main_Assignee_ID, PROJECT_WCTasks.ISWF as WCT_isWF, PROJECT_WCTasks.DueDate_Attribute_ID as WCT_DueDate_Attribute_ID, PROJECT_WCTasks.DueDate_Offset as WCT_DueDate_Offset, PROJECT_WCTasks.Signed_Task as WCT_Signed_Task, Project_WCTask_Documents.doc_version_ID as WCPTD_doc_version_ID, webcenter.get_doc_name_by_version(Project_WCTask_Documents.doc_version_ID) as WCPTD_doc_name, Project_WCTask_Documents.Deleted as WCPTD_Deleted from PROJECT_WCTasks PROJECT_WCTasks join WC_Statuses WC_Statuses on PROJECT_WCTasks.Task_Status_ID = WC_Statuses.Id and WC_Statuses.Deleted = 0 left join Project_WCTask_Documents Project_WCTask_Documents on PROJECT_WCTasks.Project_ID = Project_WCTask_Documents.Project_Id and PROJECT_WCTasks.Id = Project_WCTask_Documents.task_Id join Projects Projects on PROJECT_WCTasks.Project_ID = Projects.Id join WCTask_type WCTask_type on PROJECT_WCTasks.Task_type_ID = WCTask_type.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id;

-- PROJECT_WCTASK_DOC_VERSION_INFO_Q
create view Project_WCTask_DocVersionInfoQ
as
select Project_Docs.Id as PFDV_Id, Project_Docs.Deleted as PFDV_Deleted, Project_Docs.Last_Modified as PFDV_Last_Modified, Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_Docs.Template_Link as PFDV_Template_Link, Project_WCTask_Documents.Id as PTDV_ID, Project_WCTask_Documents.Deleted as PTDV_deleted, Project_WCTask_Documents.Last_Modified as PTDV_Last_Modified, Project_WCTask_Documents.Project_Id as PTDV_Project_ID, Project_WCTask_Documents.task_Id as PTDV_Task_ID, Project_WCTask_Documents.doc_version_ID as PTDV_doc_version_ID, webcenter.get_PROJECT_WCTASK_name(Project_WCTask_Documents.task_Id) as PTDV_Task_Name, PROJECT_WCTasks.Id as WCT_Task_Id, PROJECT_WCTasks.Deleted as WCT_Deleted, PROJECT_WCTasks.Last_Modified as WCT_Last_Modified, PROJECT_WCTasks.Project_ID as P_ID, WCTask_type.Id as WCTT_Id, WCTask_type.Deleted as WCTT_Deleted, WCTask_type.Last_Modified as WCTT_Last_Modified, WCTask_type.Type_Name as WCTT_type_Name, WCTask_type.Description as WCTT_Description, WCTask_type.Creator_ID as WCTT_Creator_ID, WCTask_type.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, WCTask_type.Approximate_Length as WCTT_Approximate_Length, WCTask_type.Approximate_Time as WCTT_Approximate_Time, WCTask_type.Properties as WCTT_Properties, WCTask_type.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, WCTask_type.def_doc_folder_name as WCTT_def_doc_folder_name, WCTask_type.documents_prefs as WCTT_documents_prefs, WCTask_type.discussions_prefs as WCTT_discussions_prefs, WCTask_type.Discussion_Context as WCTT_Discussion_Context, WCTask_type.Show_Document_Discussions as WCTT_Show_Document_Discussions, WCTask_type.Restrict_Assignees as WCTT_restrict_assignees, WCTask_type.Main_Assignee_ID as WCTT_Main_Assignee_ID, WCTask_type.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, WCTask_type.Notify_Creator as WCTT_Notify_Creator, WCTask_type.Automatically_Deleted as WCTT_Automatically_Deleted, WCTask_type.Deep_Validation as WCTT_Deep_Validation, WCTask_type.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, WCTask_type.DueDate_Offset as WCTT_DueDate_Offset, WCTask_type.DueDate_Editable as WCTT_DueDate_Editable, WCTask_type.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, WCTask_type.Dashboard_ID as WCTT_Dashboard_ID, WCTask_type.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, WCTask_type.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, WCTask_type.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, PROJECT_WCTasks.Task_Name as WCT_Task_Name, PROJECT_WCTasks.Task_Description as WCT_Task_Description, PROJECT_WCTasks.Task_Status_ID as WCT_Task_Status_ID, WC_Statuses.Status_Name as WCT_Task_Status_Name, WC_Statuses.Status_Type as WCT_Task_Status_Type, WC_Statuses.Translation_Tag as WCT_Task_Status_Transl_Tag, PROJECT_WCTasks.Task_Owner_ID as WCT_Task_Owner_ID, PROJECT_WCTasks.Delegate_Id as WCT_Task_Delegate_ID, PROJECT_WCTasks.Group_Owner as WCT_Group_Owner, PROJECT_WCTasks.Task_Creator_ID as WCT_Task_creator_ID, PROJECT_WCTasks.Creator_Delegate_Id as WCT_Task_Creator_Delegate_ID, PROJECT_WCTasks.prev_owner_id as WCT_Prev_Owner_ID, PROJECT_WCTasks.Previous_Owner_Group as WCT_Previous_Owner_Group, PROJECT_WCTasks.Due_Date as WCT_Due_Date, PROJECT_WCTasks.Started_Date as WCT_Started_Date, PROJECT_WCTasks.Estimated_DAte as WCT_Estimated_DAte, PROJECT_WCTasks.Completed_DAte as WCT_Completed_DAte, PROJECT_WCTasks.created_date as WCT_Created_Date, PROJECT_WCTasks.Lead_Time as WCT_Lead_Time, PROJECT_WCTasks.OverDue_Notification_Sent as WCT_OverDue_Notification_Sent, PROJECT_WCTasks.OverDue_Notification_Sent_At as WCT_ODue_Notification_Sent_At, PROJECT_WCTasks.Link_Predecessors_Docs as WCT_Link_Predecessors_Docs, PROJECT_WCTasks.Start_Task_Condition as WCT_Start_Task_Condition, PROJECT_WCTasks.Allow_Manual_Start as WCT_Allow_Manual_Start, PROJECT_WCTasks.New_Project_Status_ID as WCT_New_Project_Status_ID, PROJECT_WCTasks.Master_ID as WCT_Master_ID, PROJECT_WCTasks.Main_Assignee_ID as WCT_Main_Assignee_ID, PROJECT_WCTasks.ISWF as WCT_isWF, PROJECT_WCTasks.DueDate_Attribute_ID as WCT_DueDate_Attribute_ID, PROJECT_WCTasks.DueDate_Offset as WCT_DueDate_Offset, PROJECT_WCTasks.Signed_Task as WCT_Signed_Task from Project_Docs Project_Docs join Project_WCTask_Documents Project_WCTask_Documents on Project_WCTask_Documents.Project_Id = Project_Docs.Project_Id and Project_WCTask_Documents.doc_version_ID = Project_Docs.Version_Id join PROJECT_WCTasks PROJECT_WCTasks on PROJECT_WCTasks.Project_ID = Project_WCTask_Documents.Project_Id and PROJECT_WCTasks.Id = Project_WCTask_Documents.task_Id join WCTask_type WCTask_type on PROJECT_WCTasks.Task_type_ID = WCTask_type.Id join WC_Statuses WC_Statuses on PROJECT_WCTasks.Task_Status_ID = WC_Statuses.Id where Project_Docs.Deleted = 0 and PROJECT_WCTasks.Deleted = 0 and Project_WCTask_Documents.Deleted = 0 and WCTask_type.Deleted = 0 and WC_Statuses.Deleted = 0;

-- PROJECT_WCTASK_DOC_VERSION_Q
create view Project_WCTask_DocVersionQ
as
select Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.DocName as D_DocName, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_URLName, Documents.last_Revision as D_last_revision, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Doc_Version.View3D as V_View3D, Project_Docs.Id as PFDV_Id, Project_Docs.Deleted as PFDV_Deleted, Project_Docs.Last_Modified as PFDV_Last_Modified, Project_Docs.Project_Id as PFDV_Project_Id, Project_Docs.Folder_Id as PFDV_Folder_Id, Project_Docs.Doc_Id as PFDV_Doc_Id, Project_Docs.Version_Id as PFDV_Version_Id, Project_Docs.Template_Link as PFDV_Template_Link, Doc_Version.App_Status_ID as DVAI_ApprovalState, Project_WCTask_Documents.Id as PTDV_ID, Project_WCTask_Documents.Deleted as PTDV_deleted, Project_WCTask_Documents.Last_Modified as PTDV_Last_Modified, Project_WCTask_Documents.Project_Id as PTDV_Project_ID, Project_WCTask_Documents.task_Id as PTDV_Task_ID, Project_WCTask_Documents.doc_version_ID as PTDV_doc_version_ID, webcenter.get_PROJECT_WCTASK_name(Project_WCTask_Documents.task_Id) as PTDV_Task_Name from Project_Docs Project_Docs join Documents Documents on Project_Docs.Doc_Id = Documents.Id join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id and Project_Docs.Doc_Id = Doc_Version.Doc_Id and Project_Docs.Version_Id = Doc_Version.Id join Project_WCTask_Documents Project_WCTask_Documents on Project_WCTask_Documents.Project_Id = Project_Docs.Project_Id and Project_WCTask_Documents.doc_version_ID = Project_Docs.Version_Id where Project_Docs.Deleted = 0 and Documents.Deleted = 0 and Doc_Version.Deleted = 0 and Project_WCTask_Documents.Deleted = 0;

-- PROJECT_WC_TASK_MESSAGES_Q
create view Project_WcTask_MessagesQ
as
select project_wctask_thread_messages.Id as PWCTTM_Id, project_wctask_thread_messages.Deleted as PWCTTM_Deleted, project_wctask_thread_messages.Last_Modified as PWCTTM_Last_Modified, project_wctask_thread_messages.Project_Id as PWCTTM_Project_Id, project_wctask_thread_messages.Task_Id as PWCTTM_Task_Id, project_wctask_thread_messages.Thread_Id as PWCTTM_Thread_Id, project_wctask_thread_messages.Reply_Id as PWCTTM_Reply_Id, project_wctask_thread_messages.Message as PWCTTM_Message, (case when project_wctask_thread_messages.Reply_Id is not null then webcenter.get_quoted_message_task(project_wctask_thread_messages.Reply_Id, project_wctask_thread_messages.Quoted_Message) else null end) as PWCTTM_Quoted_Message, project_wctask_thread_messages.Author_Id as PWCTTM_Author_Id, project_wctask_thread_messages.Posted_Date as PWCTTM_Posted_Date, Users.UserName as UPWCTTM_UserName, Users.FirstName as UPWCTTM_FirstName, Users.LastName as UPWCTTM_LastName, Users.Active_Until as UPWCTTM_Active_until, Users.Registered_User as UPWCTTM_Registered_User from project_wctask_thread_messages project_wctask_thread_messages join Users Users on Users.Id = project_wctask_thread_messages.Author_Id where project_wctask_thread_messages.Deleted = 0 and Users.Deleted = 0;

-- PROJECT_WCTASK_SPEC_VALUE_Q
create view Project_WCtask_Spec_ValueQ
as
select Project_WCTask_Specifications.Task_ID as PWCTATTR_Task_Id, Project_WCTask_Specifications.Project_ID as PWCTATTR_Project_Id, Project_WCTask_Specifications.Id as BATTR_Id, Project_WCTask_Specifications.Deleted as BATTR_Deleted, Project_WCTask_Specifications.Last_Modified as BATTR_Last_Modified, Project_WCTask_Specifications.Attr_ID as BATTR_Attr_Id, Project_WCTask_Specifications.Attr_Value as BATTR_Attr_Value, Project_WCTask_Specifications.Attr_Value_XML as BATTR_Attr_Value_XML, Project_WCTask_Specifications.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Project_WCTask_Specifications Project_WCTask_Specifications left join DocRef_Attributes DocRef_Attributes on Project_WCTask_Specifications.Id = DocRef_Attributes.Task_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRef_Attributes.Id = DocRefAttr_Properties.DocRefAttrID and DocRefAttr_Properties.Deleted = 0;

-- PROJECT_WCTASKS_Q
create view project_wctasksQ
as
select PROJECT_WCTasks.Id as WCT_Task_Id, PROJECT_WCTasks.Deleted as WCT_Deleted, PROJECT_WCTasks.Last_Modified as WCT_Last_Modified, WCTask_type.Id as WCTT_Id, WCTask_type.Deleted as WCTT_Deleted, WCTask_type.Last_Modified as WCTT_Last_Modified, WCTask_type.Type_Name as WCTT_type_Name, WCTask_type.Description as WCTT_Description, WCTask_type.Creator_ID as WCTT_Creator_ID, WCTask_type.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, WCTask_type.Approximate_Length as WCTT_Approximate_Length, WCTask_type.Approximate_Time as WCTT_Approximate_Time, WCTask_type.Properties as WCTT_Properties, WCTask_type.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, WCTask_type.def_doc_folder_name as WCTT_def_doc_folder_name, WCTask_type.documents_prefs as WCTT_documents_prefs, WCTask_type.discussions_prefs as WCTT_discussions_prefs, WCTask_type.Discussion_Context as WCTT_Discussion_Context, WCTask_type.Show_Document_Discussions as WCTT_Show_Document_Discussions, WCTask_type.Icon_URL as WCTT_Icon_URL, WCTask_type.Restrict_Assignees as WCTT_Restrict_Assignees, WCTask_type.Main_Assignee_ID as WCTT_Main_Assignee_ID, WCTask_type.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, WCTask_type.Notify_Creator as WCTT_Notify_Creator, WCTask_type.Automatically_Deleted as WCTT_Automatically_Deleted, WCTask_type.Deep_Validation as WCTT_Deep_Validation, WCTask_type.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, WCTask_type.DueDate_Offset as WCTT_DueDate_Offset, WCTask_type.DueDate_Editable as WCTT_DueDate_Editable, WCTask_type.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, WCTask_type.Dashboard_ID as WCTT_Dashboard_ID, WCTask_type.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, WCTask_type.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, WCTask_type.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, PROJECT_WCTasks.Task_Name as WCT_Task_Name, PROJECT_WCTasks.Task_Description as WCT_Task_Description, PROJECT_WCTasks.Task_Status_ID as WCT_Task_Status_ID, WC_Statuses.Status_Name as WCT_Task_Status_Name, WC_Statuses.Status_Type as WCT_Task_Status_Type, WC_Statuses.Translation_Tag as WCT_Task_Status_Transl_Tag, WC_Statuses.Display_Order as WCT_Task_Status_Display_Order, PROJECT_WCTasks.Task_Owner_ID as WCT_Task_Owner_ID, PROJECT_WCTasks.Delegate_Id as WCT_Task_Delegate_ID, PROJECT_WCTasks.Group_Owner as WCT_Group_Owner, PROJECT_WCTasks.Task_Creator_ID as WCT_Task_creator_ID, PROJECT_WCTasks.Creator_Delegate_Id as WCT_Task_Creator_Delegate_ID, PROJECT_WCTasks.prev_owner_id as WCT_Prev_Owner_ID, PROJECT_WCTasks.Previous_Owner_Group as WCT_Previous_Owner_Group, PROJECT_WCTasks.Due_Date as WCT_Due_Date, PROJECT_WCTasks.Started_Date as WCT_Started_Date, PROJECT_WCTasks.Estimated_DAte as WCT_Estimated_DAte, PROJECT_WCTasks.Completed_DAte as WCT_Completed_DAte, PROJECT_WCTasks.created_date as WCT_Created_Date, PROJECT_WCTasks.Lead_Time as WCT_Lead_Time, PROJECT_WCTasks.OverDue_Notification_Sent as WCT_OverDue_Notification_Sent, PROJECT_WCTasks.OverDue_Notification_Sent_At as WCT_ODue_Notification_Sent_At, PROJECT_WCTasks.Link_Predecessors_Docs as WCT_Link_Predecessors_Docs, PROJECT_WCTasks.Start_Task_Condition as WCT_Start_Task_Condition, PROJECT_WCTasks.Allow_Manual_Start as WCT_Allow_Manual_Start, PROJECT_WCTasks.New_Project_Status_ID as WCT_New_Project_Status_ID, PROJECT_WCTasks.Master_ID as WCT_Master_ID, PROJECT_WCTasks.Main_Assignee_ID as WCT_Main_Assignee_ID, PROJECT_WCTasks.ISWF as WCT_ISWF, PROJECT_WCTasks.DueDate_Attribute_ID as WCT_DueDate_Attribute_ID, PROJECT_WCTasks.DueDate_Offset as WCT_DueDate_Offset, PROJECT_WCTasks.Signed_Task as WCT_Signed_Task, Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Project_Statuses.isActiveFlag as P_Is_project_status_active from PROJECT_WCTasks PROJECT_WCTasks join Projects Projects on PROJECT_WCTasks.Project_ID = Projects.Id join WCTask_type WCTask_type on PROJECT_WCTasks.Task_type_ID = WCTask_type.Id join WC_Statuses WC_Statuses on PROJECT_WCTasks.Task_Status_ID = WC_Statuses.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id where Projects.Deleted = 0 and PROJECT_WCTasks.Deleted = 0 and WCTask_type.Deleted = 0 and WC_Statuses.Deleted = 0;

-- PROJECT_WCTASK_THREADS_Q
create view Project_WCTask_ThreadsQ
as
select project_wctask_Threads.Last_Updated_Date as PWCTT_Last_Updated_Date, project_wctask_Threads.Id as PWCTT_Id, project_wctask_Threads.Deleted as PWCTT_Deleted, project_wctask_Threads.Last_Modified as PWCTT_Last_Modified, project_wctask_Threads.Project_Id as PWCTT_Project_Id, project_wctask_Threads.Task_Id as PWCTT_Task_Id, project_wctask_Threads.Title as PWCTT_Title, project_wctask_Threads.Author_Id as PWCTT_Author_Id, project_wctask_Threads.Total_Messages as PWCTT_Total_Messages, project_wctask_Threads.Created_Date as PWCTT_Created_Date, Users.Deleted as U_Deleted, Users.UserName as U_UserName, Users.FirstName as U_FirstName, Users.LastName as U_LastName, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, project_wctask_thread_messages.Id as PWCTTM_Id, project_wctask_thread_messages.Deleted as PWCTTM_Deleted, project_wctask_thread_messages.Last_Modified as PWCTTM_Last_Modified, project_wctask_thread_messages.Message as PWCTTM_Message, project_wctask_thread_messages.Author_Id as PWCTTM_Author_Id, project_wctask_thread_messages.Posted_Date as PWCTTM_Posted_Date, mes_user.Deleted as UPWCTTM_Deleted, mes_user.UserName as UPWCTTM_UserName, mes_user.FirstName as UPWCTTM_FirstName, mes_user.LastName as UPWCTTM_LastName, mes_user.Active_Until as UPWCTTM_Active_Until, mes_user.Registered_User as UPWCTTM_Registered_User from Users Users join project_wctask_Threads project_wctask_Threads on Users.Id = project_wctask_Threads.Author_Id join project_wctask_thread_messages project_wctask_thread_messages on project_wctask_Threads.Project_Id = project_wctask_thread_messages.Project_Id and project_wctask_Threads.Task_Id = project_wctask_thread_messages.Task_Id and project_wctask_Threads.Id = project_wctask_thread_messages.Thread_Id and project_wctask_thread_messages.Posted_Date = (select max(mes.Posted_Date) as Expr1 from project_wctask_thread_messages mes where mes.Project_Id = project_wctask_Threads.Project_Id and mes.Task_Id = project_wctask_Threads.Task_Id and mes.Thread_Id = project_wctask_Threads.Id and mes.Deleted = 0) join Users mes_user on mes_user.Id = project_wctask_thread_messages.Author_Id;

-- PROJECT_WCTASK_TODO_Q
create view Project_WCtask_TodoQ
as
(select Task.Id as WCT_Task_Id, Task.Deleted as WCT_Deleted, Task.Last_Modified as WCT_Last_Modified, Task.Project_ID as P_ID, Project.ProjectName as P_ProjectName, Project.Status_id as P_Status_id, ProjectStatus.isActiveFlag as P_Is_project_status_active, Project.Group_PM as P_Group_PM, Project.Manager_Id as P_Manager_Id, Project.Thumbnail_Url as P_Thumbnail_Url, Project.Thumbnail_FP_ID as P_Thumbnail_FP_ID, TaskType.Id as WCTT_Id, TaskType.Deleted as WCTT_Deleted, TaskType.Last_Modified as WCTT_Last_Modified, TaskType.Type_Name as WCTT_type_Name, TaskType.Description as WCTT_Description, TaskType.Creator_ID as WCTT_Creator_ID, TaskType.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, TaskType.Approximate_Length as WCTT_Approximate_Length, TaskType.Approximate_Time as WCTT_Approximate_Time, TaskType.Properties as WCTT_Properties, TaskType.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, TaskType.def_doc_folder_name as WCTT_def_doc_folder_name, TaskType.documents_prefs as WCTT_documents_prefs, TaskType.discussions_prefs as WCTT_discussions_prefs, TaskType.Discussion_Context as WCTT_Discussion_Context, TaskType.Show_Document_Discussions as WCTT_Show_Document_Discussions, TaskType.Restrict_Assignees as WCTT_restrict_assignees, TaskType.Main_Assignee_ID as WCTT_Main_Assignee_ID, TaskType.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, TaskType.Notify_Creator as WCTT_Notify_Creator, TaskType.Automatically_Deleted as WCTT_Automatically_Deleted, TaskType.Deep_Validation as WCTT_Deep_Validation, TaskType.Icon_URL as WCTT_Icon_URL, (case when TaskType.Workflow_XML is null then '0' else '1' end) as WCTT_HasWorkflow, TaskType.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, TaskType.DueDate_Offset as WCTT_DueDate_Offset, TaskType.DueDate_Editable as WCTT_DueDate_Editable, TaskType.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, TaskType.Dashboard_ID as WCTT_Dashboard_ID, TaskType.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, TaskType.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, TaskType.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, Task.Task_Name as WCT_Task_Name, Task.Task_Description as WCT_Task_Description, Task.Task_Status_ID as WCT_Task_Status_ID, Status.Status_Name as WCT_Task_Status_Name, Status.Status_Type as WCT_Task_Status_Type, Status.Translation_Tag as WCT_Task_Status_Transl_Tag, Status.Icon_URL as WCT_Icon_URL, Task.Task_Owner_ID as WCT_Task_Owner_ID, Task.Delegate_Id as WCT_Task_Delegate_ID, Task.Group_Owner as WCT_Group_Owner, OwnerG.IsRole as WCT_Owner_Is_Role, GroupRole.Assigned_To_Group as PUGR_Assigned_To_Group, Task.Task_Creator_ID as WCT_Task_creator_ID, Task.Creator_Delegate_Id as WCT_Task_Creator_Delegate_ID, Task.prev_owner_id as WCT_Prev_Owner_ID, Task.Previous_Owner_Group as WCT_Previous_Owner_Group, Task.Due_Date as WCT_Due_Date, Task.Started_Date as WCT_Started_Date, Task.Estimated_DAte as WCT_Estimated_DAte, Task.Completed_DAte as WCT_Completed_DAte, Task.created_date as WCT_Created_Date, Task.Lead_Time as WCT_Lead_Time, Task.OverDue_Notification_Sent as WCT_OverDue_Notification_Sent, Task.OverDue_Notification_Sent_At as WCT_ODue_Notification_Sent_At, Task.Link_Predecessors_Docs as WCT_Link_Predecessors_Docs, Task.Start_Task_Condition as WCT_Start_Task_Condition, Task.Allow_Manual_Start as WCT_Allow_Manual_Start, Task.New_Project_Status_ID as WCT_New_Project_Status_ID, Task.Master_ID as WCT_Master_ID, Task.Main_Assignee_ID as WCT_Main_Assignee_ID, Task.ISWF as WCT_isWF, Task.DueDate_Attribute_ID as WCT_DueDate_Attribute_ID, Task.DueDate_Offset as WCT_DueDate_Offset, Task.Signed_Task as WCT_Signed_Task, GroupRole.U_Id as WCT_Owner_User_Id, OwnerG.GroupName as TODO_Owner_Group_Name, (case when Task.prev_owner_id is null then '' when Task.Previous_Owner_Group = 0 then '' else PrevOwnerG.GroupName end) as TODO_Prev_Owner_Group_Name, (case when Task.prev_owner_id is null then null when Task.Previous_Owner_Group = 0 then null else PrevOwnerG.IsRole end) as TODO_Prev_Owner_Is_Role, (case when Task.prev_owner_id is null then '' when Task.Previous_Owner_Group = 1 then '' else PrevOwnerU.FirstName end) as TODO_Prev_Owner_User_FName, (case when Task.prev_owner_id is null then '' when Task.Previous_Owner_Group = 1 then '' else PrevOwnerU.LastName end) as TODO_Prev_Owner_User_LName from PROJECT_WCTasks Task join Projects Project on Project.IsTemplate = 0 and Project.Deleted = 0 and Project.Id = Task.Project_ID join WC_Statuses Status on Status.Status_Type < 3 and Status.Deleted = 0 and Status.Id = Task.Task_Status_ID left join WCTask_type TaskType on TaskType.Deleted = 0 and TaskType.Id = Task.Task_type_ID left join Users OwnerU on Task.Group_Owner = 0 and OwnerU.Id = Task.Task_Owner_ID and OwnerU.Deleted = 0 left join Users PrevOwnerU on Task.Previous_Owner_Group = 0 and PrevOwnerU.Id = Task.prev_owner_id left join Groups OwnerG on Task.Group_Owner = 1 and OwnerG.Id = Task.Task_Owner_ID and OwnerG.Deleted = 0 left join Project_Users_Groups_RolesQ GroupRole on GroupRole.G_Id = Task.Task_Owner_ID and GroupRole.P_Id = Task.Project_ID left join Groups PrevOwnerG on Task.Previous_Owner_Group = 1 and PrevOwnerG.Id = Task.prev_owner_id join Project_Statuses ProjectStatus on ProjectStatus.Id = Project.Status_id where Task.Deleted = 0 and Task.Task_Owner_ID is not null and Task.Group_Owner = 1 and (OwnerG.IsRole = 0 or GroupRole.Assigned_To_Group is not null)) union all (select Task.Id as WCT_Task_Id, Task.Deleted as WCT_Deleted, Task.Last_Modified as WCT_Last_Modified, Task.Project_ID as P_ID, Project.ProjectName as P_ProjectName, Project.Status_id as P_Status_id, ProjectStatus.isActiveFlag as P_Is_project_status_active, Project.Group_PM as P_Group_PM, Project.Manager_Id as P_Manager_Id, Project.Thumbnail_Url as P_Thumbnail_Url, Project.Thumbnail_FP_ID as P_Thumbnail_FP_ID, TaskType.Id as WCTT_Id, TaskType.Deleted as WCTT_Deleted, TaskType.Last_Modified as WCTT_Last_Modified, TaskType.Type_Name as WCTT_type_Name, TaskType.Description as WCTT_Description, TaskType.Creator_ID as WCTT_Creator_ID, TaskType.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, TaskType.Approximate_Length as WCTT_Approximate_Length, TaskType.Approximate_Time as WCTT_Approximate_Time, TaskType.Properties as WCTT_Properties, TaskType.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, TaskType.def_doc_folder_name as WCTT_def_doc_folder_name, TaskType.documents_prefs as WCTT_documents_prefs, TaskType.discussions_prefs as WCTT_discussions_prefs, TaskType.Discussion_Context as WCTT_Discussion_Context, TaskType.Show_Document_Discussions as WCTT_Show_Document_Discussions, TaskType.Restrict_Assignees as WCTT_restrict_assignees, TaskType.Main_Assignee_ID as WCTT_Main_Assignee_ID, TaskType.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, TaskType.Notify_Creator as WCTT_Notify_Creator, TaskType.Automatically_Deleted as WCTT_Automatically_Deleted, TaskType.Deep_Validation as WCTT_Deep_Validation, TaskType.Icon_URL as WCTT_Icon_URL, (case when TaskType.Workflow_XML is null then '0' else '1' end) as WCTT_HasWorkflow, TaskType.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, TaskType.DueDate_Offset as WCTT_DueDate_Offset, TaskType.DueDate_Editable as WCTT_DueDate_Editable, TaskType.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, TaskType.Dashboard_ID as WCTT_Dashboard_ID, TaskType.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, TaskType.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, TaskType.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, Task.Task_Name as WCT_Task_Name, Task.Task_Description as WCT_Task_Description, Task.Task_Status_ID as WCT_Task_Status_ID, Status.Status_Name as WCT_Task_Status_Name, Status.Status_Type as WCT_Task_Status_Type, Status.Translation_Tag as WCT_Task_Status_Transl_Tag, Status.Icon_URL as WCT_Icon_URL, Task.Task_Owner_ID as WCT_Task_Owner_ID, Task.Delegate_Id as WCT_Task_Delegate_ID, Task.Group_Owner as WCT_Group_Owner, null as WCT_Owner_Is_Role, '0' as PUGR_Assigned_To_Group, Task.Task_Creator_ID as WCT_Task_creator_ID, Task.Creator_Delegate_Id as WCT_Task_Creator_Delegate_ID, Task.prev_owner_id as WCT_Prev_Owner_ID, Task.Previous_Owner_Group as WCT_Previous_Owner_Group, Task.Due_Date as WCT_Due_Date, Task.Started_Date as WCT_Started_Date, Task.Estimated_DAte as WCT_Estimated_DAte, Task.Completed_DAte as WCT_Completed_DAte, Task.created_date as WCT_Created_Date, Task.Lead_Time as WCT_Lead_Time, Task.OverDue_Notification_Sent as WCT_OverDue_Notification_Sent, Task.OverDue_Notification_Sent_At as WCT_ODue_Notification_Sent_At, Task.Link_Predecessors_Docs as WCT_Link_Predecessors_Docs, Task.Start_Task_Condition as WCT_Start_Task_Condition, Task.Allow_Manual_Start as WCT_Allow_Manual_Start, Task.New_Project_Status_ID as WCT_New_Project_Status_ID, Task.Master_ID as WCT_Master_ID, Task.Main_Assignee_ID as WCT_Main_Assignee_ID, Task.ISWF as WCT_isWF, Task.DueDate_Attribute_ID as WCT_DueDate_Attribute_ID, Task.DueDate_Offset as WCT_DueDate_Offset, Task.Signed_Task as WCT_Signed_Task, OwnerU.Id as WCT_Owner_User_Id, '' as TODO_Owner_Group_Name, (case when Task.prev_owner_id is null then '' when Task.Previous_Owner_Group = 0 then '' else PrevOwnerG.GroupName end) as TODO_Prev_Owner_Group_Name, (case when Task.prev_owner_id is null then null when Task.Previous_Owner_Group = 0 then null else PrevOwnerG.IsRole end) as TODO_Prev_Owner_Is_Role, (case when Task.prev_owner_id is null then '' when Task.Previous_Owner_Group = 1 then '' else PrevOwnerU.FirstName end) as TODO_Prev_Owner_User_FName, (case when Task.prev_owner_id is null then '' when Task.Previous_Owner_Group = 1 then '' else PrevOwnerU.LastName end) as TODO_Prev_Owner_User_LName from PROJECT_WCTasks Task join Projects Project on Project.IsTemplate = 0 and Project.Deleted = 0 and Project.Id = Task.Project_ID join WC_Statuses Status on Status.Status_Type < 3 and Status.Deleted = 0 and Status.Id = Task.Task_Status_ID left join WCTask_type TaskType on TaskType.Deleted = 0 and TaskType.Id = Task.Task_type_ID left join Users OwnerU on Task.Group_Owner = 0 and OwnerU.Id = Task.Task_Owner_ID and OwnerU.Deleted = 0 left join Users PrevOwnerU on Task.Previous_Owner_Group = 0 and PrevOwnerU.Id = Task.prev_owner_id left join Groups PrevOwnerG on Task.Previous_Owner_Group = 1 and PrevOwnerG.Id = Task.prev_owner_id join Project_Statuses ProjectStatus on ProjectStatus.Id = Project.Status_id where Task.Deleted = 0 and Task.Task_Owner_ID is not null and Task.Group_Owner = 0);

-- PROJ_TASK_SPEC_DOC_REF_VALUES_Q
create view ProjTask_Spec_DocRef_ValuesQ
as
select Project_WCTask_Specifications.Task_ID as PWCTATTR_Task_Id, Project_WCTask_Specifications.Project_ID as PWCTATTR_Project_Id, Project_WCTask_Specifications.Id as BATTR_Id, Project_WCTask_Specifications.Deleted as BATTR_Deleted, Project_WCTask_Specifications.Last_Modified as BATTR_Last_Modified, Project_WCTask_Specifications.Attr_ID as BATTR_Attr_Id, Project_WCTask_Specifications.Attr_Value as BATTR_Attr_Value, Project_WCTask_Specifications.Attr_Value_XML as BATTR_Attr_Value_XML, Project_WCTask_Specifications.Uses_XML_Value as BATTR_Uses_XML_Value, DocRef_Attributes.Id as DOCREF_Id, DocRef_Attributes.Deleted as DOCREF_Deleted, DocRef_Attributes.Last_Modified as DOCREF_Last_Modified, DocRef_Attributes.Doc_Ref_Order as DOCREF_Order, DocRef_Attributes.DocRef_Version_Id as DOCREF_DocVersion_Id, DocRef_Attributes.Doc_Attr_Id as DOCREF_DocAttr_Id, DocRef_Attributes.Proj_Attr_Id as DOCREF_ProjAttr_Id, DocRef_Attributes.Task_Attr_Id as DOCREF_TaskAttr_Id, DocRef_Attributes.Sub_Version_Attr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_docname, Doc_Version.Doc_Id as DOCREF_DocId, Doc_Version.App_Status_ID as DOCREF_AppStatus, Doc_Version.App_Cycle as DOCREF_AppCycle, Doc_Version.Version_counter as DOCREF_VersionCounter, Doc_Version.upload_doc_type_id as DOCREF_DocTypeId, DocRefAttr_Properties.Id as DRPROP_Id, DocRefAttr_Properties.DocRefAttrID as DRPROP_DocRefAttrID, DocRefAttr_Properties.Attr_ID as DRPROP_Attr_Id, DocRefAttr_Properties.Attr_Value as DRPROP_Attr_Value, DocRefAttr_Properties.Attr_Value_XML as DRPROP_Attr_Value_XML, DocRefAttr_Properties.Uses_XML_Value as DRPROP_Uses_XML_Value from Project_WCTask_Specifications Project_WCTask_Specifications left join DocRef_Attributes DocRef_Attributes on Project_WCTask_Specifications.Id = DocRef_Attributes.Task_Attr_Id and DocRef_Attributes.Deleted = 0 left join DocRefAttr_Properties DocRefAttr_Properties on DocRef_Attributes.Id = DocRefAttr_Properties.DocRefAttrID and DocRefAttr_Properties.Deleted = 0 left join Doc_Version Doc_Version on DocRef_Attributes.DocRef_Version_Id = Doc_Version.Id left join Documents Documents on Documents.Id = Doc_Version.Doc_Id where Project_WCTask_Specifications.Deleted = 0;

-- REFERENCE_PROPERTIES_Q
create view referencePropertiesQ
as
select Attributes.Id as ATTR_Id, Attributes.Deleted as ATTR_Deleted, Attributes.Last_Modified as ATTR_Last_Modified, Attributes.AttributeName as ATTR_AttributeName, Attributes.Description as ATTR_Description, Attributes.Unit_Type_id as ATTR_Unit_Type_id, Attributes.RSet_Id as ATTR_RSet_Id, Attributes.Attr_Type as ATTR_Type, Attributes.defExp as ATTR_defExp, Attributes.languageTag as ATTR_languageTag, Attributes.RightToLeft as ATTR_RightToLeft, Attributes.Add_To_BOM as ATTR_AddToBOM, Attributes.Add_To_BOM_Editable as ATTR_AddToBOM_Editable, Attributes.Show_Count as ATTR_ShowCount, Attributes.Reference_Category_Id as ATTR_RefCategory_Id, Attributes.Doc_Reference_Mode as ATTR_DocRefMode, Attribute_Category_Map.Id as REFPROP_Id, Attribute_Category_Map.Deleted as REFPROP_Deleted, Attribute_Category_Map.Last_Modified as REFPROP_Last_Modified, Attribute_Category_Map.Category_Id as REFPROP_Category_Id, Attribute_Category_Map.Attr_Id as REFPROP_Attr_Id, Attribute_Category_Map.display_order as REFPROP_ORDER_FIELD, Attribute_Category_Map.Ref_Prop_Restricted_Attr_Id as REFPROP_Ref_Prop_Restricted_Attr_Id from Attributes Attributes join Attribute_Category_Map Attribute_Category_Map on Attributes.Reference_Category_Id = Attribute_Category_Map.Category_Id;

-- RESTRICTED_SET_VALUES_Q
create view Restricted_Set_valuesQ
as
select Restricted_Set_Values.Id as RSETVAL_Id, Restricted_Set_Values.Deleted as RSETVAL_Deleted, Restricted_Set_Values.Last_Modified as RSETVAL_Last_Modified, Restricted_Set_Values.Value as RSETVAL_Value, Restricted_Sets.Id as RSET_Id, Restricted_Sets.Deleted as RSET_Deleted, Restricted_Sets.Last_Modified as RSET_Last_Modified, Restricted_Sets.RSetName as RSET_Name, Restricted_Sets.AllowManual as RSET_AllowManual, Restricted_Sets.Unit_Type_id as RSET_unit_type_id, Restricted_Sets.RightToLeft as RSET_RightToLeft from Restricted_Set_Values Restricted_Set_Values left join Restricted_Sets Restricted_Sets on Restricted_Set_Values.RSet_Id = Restricted_Sets.Id;

-- RUN_ASTANDARD_BOARDS
create view RUN_A_STANDARD_BOARDS
as
select Board.Id as BOARD_ID, Board.boardCode as BOARD_CODE, Board.description as BOARD_DESC, Board.boardFlute as BOARD_FLUTE, Board.boardCaliper as BOARD_CAL from Board Board where Board.Deleted = 0;

-- SAVED_SEARCH_VISIBILITY_Q
create view Saved_Search_VisibilityQ
as
select Saved_Search_Visibility.Id as SSV_ID, Saved_Searches.Id as SS_ID, Groups.Id as G_ID, Groups.GroupName as G_GroupName, Companies.Id as C_ID, Companies.CompanyName as C_CompanyName, Locations.Id as L_ID, Locations.LocationName as L_LocationName from Saved_Searches Saved_Searches join Saved_Search_Visibility Saved_Search_Visibility on Saved_Searches.Id = Saved_Search_Visibility.Saved_Search_ID left join Groups Groups on Saved_Search_Visibility.Group_ID = Groups.Id left join Companies Companies on Saved_Search_Visibility.Company_ID = Companies.Id left join Locations Locations on Saved_Search_Visibility.Location_ID = Locations.Id where Saved_Search_Visibility.Deleted = 0;

-- SC_ANNOTATION_Q
create view SC_AnnotationQ
as
select SC_Annotation.Id as A_ID, SC_Annotation.Last_Modified as A_Last_Modified, SC_Annotation.Created_In_DocVer_ID as A_Created_In_DocVer_ID, SC_Annotation.Author_ID as A_Author_ID, SC_Annotation.Status as A_Status, SC_Annotation_Version.Id as AV_Version_ID, SC_Annotation_Version.DocVersion_ID as AV_DocVersion_ID, SC_Annotation_Version.JSON_data as AV_JSON_data, Doc_Version.Version_counter as DV_Version_Counter, Doc_Version.Doc_Id as DV_Document_ID, Users.UserName as U_UserName, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email from SC_Annotation SC_Annotation join SC_Annotation_Version SC_Annotation_Version on SC_Annotation.Id = SC_Annotation_Version.Annotation_ID join Doc_Version Doc_Version on SC_Annotation_Version.DocVersion_ID = Doc_Version.Id join Users Users on SC_Annotation.Author_ID = Users.Id where SC_Annotation.Deleted = 0 and SC_Annotation_Version.Deleted = 0 and Doc_Version.Deleted = 0;

-- SESSION_TRACKERS_VIEW_Q
create view Session_Trackers_ViewQ
as
select Session_Trackers.Id as ST_Id, Session_Trackers.User_Id as ST_User_Id, Session_Trackers.From_Id as ST_From_Id, Session_Trackers.Login_Time as ST_Login_Time, Session_Trackers.Logout_Time as ST_Logout_Time, Session_Trackers.Login_Method as ST_Login_Method, Session_Trackers.Logout_Method as ST_Logout_Method, Session_Trackers.SSOI_Id as ST_SSOI_Id, Session_Trackers.IP_Adress as ST_IP_Adress, Session_Trackers.Last_Modified as ST_Last_Modified, Session_Trackers.Deleted as ST_Deleted, Users.UserName as U_UserName, Users.FirstName as U_FirstName, Users.LastName as U_LastName, Users.Email as U_Email, Users.Deleted as U_Deleted, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, from_user.UserName as FROM_UserName, from_user.FirstName as FROM_FirstName, from_user.LastName as FROM_LastName, from_user.Email as FROM_Email, from_user.Deleted as FROM_Deleted, from_user.Active_Until as FROM_Active_Until, from_user.Registered_User as FROM_Registered_User, Companies.Id as C_Id, Companies.CompanyName as C_CompanyName, Companies.LegalName as C_LegalName, Companies.Deleted as C_Deleted, Locations.Id as L_Id, Locations.LocationName as L_LocationName, Locations.LocationShortName as L_LocationShortName, Locations.Deleted as L_Deleted, sso_instance_config.name as SSOIC_name, sso_instance_config.Deleted as SSOIC_deleted from Session_Trackers Session_Trackers left join Users Users on Users.Id = Session_Trackers.User_Id left join sso_instance_config sso_instance_config on sso_instance_config.Id = Session_Trackers.SSOI_Id left join Locations Locations on Users.Location_Id = Locations.Id left join Companies Companies on Locations.Company_ID = Companies.Id left join Users from_user on from_user.Id = Session_Trackers.From_Id;

-- SUBMITTED_APPROVAL_STATUS_Q
create view Submitted_Approval_StatusQ
as
(select Submitted_Approval_Identity.Id as ID, Submitted_Approval_Identity.Deleted as Deleted, Submitted_Approval_Identity.Last_Modified as Last_Modified, Submitted_Approval_Status.DocVersion_Id as DocVersion_Id, Submitted_Approval_Status.Doc_Id as Doc_Id, Submitted_Approval_Status.Project_Id as Project_Id, Submitted_Approval_Status.Id as Submitted_Approval_Status_ID, Submitted_Approval_Status.Approval_Status as Approval_Status, Submitted_Approval_Status.Approval_Comment as Approval_Comment, Submitted_Approval_Status.ReasonsForRejection as ReasonsForRejection, Submitted_Approval_Status.Stage_ID as Stage_ID, Submitted_Approval_Status.Stage_Name as Stage_Name, Submitted_Approval_Status.Stage_Counter as Stage_Counter, Submitted_Approval_Identity.User_ID as User_ID, Submitted_Approval_Identity.Delegate_Id as Delegate_ID, Submitted_Approval_Identity.Group_ID as Group_ID, Submitted_Approval_Identity.Approver_Id as Approver_ID, Submitted_Approval_Identity.Approver_Group_Id as Approver_Group_ID, Submitted_Approval_Identity.Forwarded_Approver_ID as Forwarded_Approver_ID, Submitted_Approval_Identity.Version_Page_Index as VersionPageIndex, Submitted_Approval_Identity.Signed_Approval as Signed_Approval, Submitted_Approval_Status.CopiedFrom as CopiedFrom, Doc_Version.Version_counter as CopiedFrom_Counter, Submitted_Approval_Status.Submitted_Date as Submitted_Date, null as CopiedFrom_SubmittedDate from Submitted_Approval_Identity Submitted_Approval_Identity join Submitted_Approval_Status Submitted_Approval_Status on Submitted_Approval_Identity.Submitted_Approval_Status_ID = Submitted_Approval_Status.Id join Doc_Version Doc_Version on Submitted_Approval_Status.DocVersion_Id = Doc_Version.Id where Submitted_Approval_Status.CopiedFrom is null) union (select Submitted_Approval_Identity.Id as ID, Submitted_Approval_Identity.Deleted as Deleted, Submitted_Approval_Identity.Last_Modified as Last_Modified, ref_status.DocVersion_Id as DocVersion_Id, ref_status.Doc_Id as Doc_Id, ref_status.Project_Id as Project_Id, ref_status.Id as Submitted_Approval_Status_ID, ref_status.Approval_Status as Approval_Status, ref_status.Approval_Comment as Approval_Comment, ref_status.ReasonsForRejection as ReasonsForRejection, ref_status.Stage_ID as Stage_ID, ref_status.Stage_Name as Stage_Name, ref_status.Stage_Counter as Stage_Counter, Submitted_Approval_Identity.User_ID as User_ID, Submitted_Approval_Identity.Delegate_Id as Delegate_ID, Submitted_Approval_Identity.Group_ID as Group_ID, Submitted_Approval_Identity.Approver_Id as Approver_ID, Submitted_Approval_Identity.Approver_Group_Id as Approver_Group_ID, Submitted_Approval_Identity.Forwarded_Approver_ID as Forwarded_Approver_ID, Submitted_Approval_Identity.Version_Page_Index as VersionPageIndex, Submitted_Approval_Identity.Signed_Approval as Signed_Approval, ref_status.CopiedFrom as CopiedFrom, Doc_Version.Version_counter as CopiedFrom_Counter, ref_status.Submitted_Date as Submitted_Date, src_status.Submitted_Date as CopiedFrom_SubmittedDate from Submitted_Approval_Status ref_status join Submitted_Approval_Status src_status on ref_status.CopiedFrom = src_status.Id join Submitted_Approval_Identity Submitted_Approval_Identity on Submitted_Approval_Identity.Submitted_Approval_Status_ID = ref_status.Id join Doc_Version Doc_Version on Doc_Version.Id = src_status.DocVersion_Id where not ref_status.CopiedFrom is null);

-- USER_DOWNLOAD_PERMISSIONS_Q
create view User_Download_PermissionsQ
as
select Download_User_Permissions.Id as DUPR_Id, Download_User_Permissions.Deleted as DUPR_Deleted, Download_User_Permissions.Last_Modified as DUPR_Last_Modified, Download_User_Permissions.Format_Id as DUPR_Format_Id, Download_User_Permissions.User_Id as DUPR_User_Id, Download_User_Permissions.Granted as DUPR_Granted, webcenter.is_admin(Download_User_Permissions.User_Id) as DUPR_isAdmin, Download_Formats.Id as DF_Id, Download_Formats.Deleted as DF_Deleted, Download_Formats.Last_Modified as DF_Last_Modified, Download_Formats.FormatName as DF_FormatName, Download_Formats.ShortName as DF_ShortName, Download_Formats.Doc_Type_ID as DF_Doc_Type_Id, Download_Formats.Enabled as DF_Enabled, Download_Formats.Caching as DF_Caching, Download_Formats.Preset_ID as DF_Preset_ID, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Users Users join Download_User_Permissions Download_User_Permissions on Users.Id = Download_User_Permissions.User_Id right join Download_Formats Download_Formats on Download_Formats.Id = Download_User_Permissions.Format_Id;

-- USER_FOLDER_PERMISSIONS_Q
create view User_Folder_PermissionsQ
as
select Folder_User_Permissions.Id as PR_Id, Folder_User_Permissions.Deleted as PR_Deleted, Folder_User_Permissions.Last_Modified as PR_Last_Modified, Folder_User_Permissions.User_Member_Id as PR_Member_Id, Folder_User_Permissions.Project_Id as PR_Project_id, Folder_User_Permissions.Folder_Id as PR_Folder_Id, Folder_User_Permissions.User_Id as PR_User_Id, Folder_User_Permissions.V as PR_V, Folder_User_Permissions.A as PR_A, Folder_User_Permissions.U as PR_U, Folder_User_Permissions.D as PR_D, Folder_User_Permissions.CH as PR_CH, Folder_User_Permissions.SA as PR_SA, Folder_User_Permissions.DL as PR_DL, Project_User_Permissions.T as PR_T, Folder_User_Permissions.CA as PR_CA, Project_User_Permissions.CB as PR_CB, webcenter.is_admin(Folder_User_Permissions.User_Id) as PR_isAdmin, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Project_Folder.Id as F_Folder_ID, Project_Folder.Deleted as F_Deleted, Project_Folder.Last_Modified as F_Last_Modified, Project_Folder.FolderName as F_FolderName, Project_Folder.Description as F_Description, Project_Folder.Thumbnail_Url as F_Thumbnail_Url, Project_Folder.Thumbnail_FP_ID as F_Thumbnail_FP_ID from Users Users join Folder_User_Permissions Folder_User_Permissions on Users.Id = Folder_User_Permissions.User_Id join Project_Folder Project_Folder on Folder_User_Permissions.Folder_Id = Project_Folder.Id join Project_User_Permissions Project_User_Permissions on Folder_User_Permissions.Project_Id = Project_User_Permissions.Project_Id where Folder_User_Permissions.User_Id = Project_User_Permissions.User_Id;

-- USER_HOMEPAGE_SETUP_Q
create view User_Homepage_SetupQ
as
select User_Homepage_Setup.Id as UHPSS_ID, User_Homepage_Setup.Section_Order as UHPSS_Section_Order, User_Homepage_Setup.Layout_Column as UHPSS_Layout_Column, Homepage_sections.Id as HPS_Id, Homepage_sections.Name as HPS_Name, Homepage_sections.Label_tag as HPS_Label_Tag, Homepage_sections.URL as HPS_URL, Homepage_sections.Scope as HPS_Scope, Homepage_sections.License_type as HPS_License_Type, Homepage_sections.Is_default as HPS_Is_Default, Homepage_sections.Default_order as HPS_Default_Order, Users.Id as U_Id from User_Homepage_Setup User_Homepage_Setup join Homepage_sections Homepage_sections on User_Homepage_Setup.Homepage_Section_ID = Homepage_sections.Id join Users Users on User_Homepage_Setup.User_ID = Users.Id where User_Homepage_Setup.Deleted = 0 and Homepage_sections.Deleted = 0 and Users.Deleted = 0;

-- USER_IN_GROUPS_ROLES_Q
create view UserInGroupsRolesQ
as
select Role_Definitions.Id as R_id, Role_Definitions.Deleted as R_Deleted, Role_Definitions.Last_Modified as R_Last_Modified, Role_Definitions.DefName as R_DefName, Role_Definitions.Description as R_Description, Role_Definitions.Company_Id as R_Company_Id, Users_in_Group.User_Id as U_User_Id, Users_in_Group.Group_Id as G_Group_Id from Users_in_Group Users_in_Group join Group_Roles Group_Roles on Users_in_Group.Group_Id = Group_Roles.Group_Id join Role_Definitions Role_Definitions on Group_Roles.Role_Id = Role_Definitions.Id where Role_Definitions.Deleted = 0 and Users_in_Group.Deleted = 0 and Group_Roles.Deleted = 0;

-- USER_INHERITED_ROLES_Q
create view UserInheritedRolesQ
as
select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, Users_in_Group.Id as UG_Id, Users_in_Group.Deleted as UG_Deleted, Users_in_Group.Last_Modified as UG_Last_Modified, Users_in_Group.User_Id as UG_USER_Id, Users_in_Group.Group_Id as UG_Group_Id, Group_Roles.Id as GR_id, Group_Roles.Deleted as GR_Deleted, Group_Roles.Last_Modified as GR_Last_Modified, Group_Roles.Group_Id as GR_group_id, Group_Roles.Role_Id as GR_role_id from Users Users join Users_in_Group Users_in_Group on Users.Id = Users_in_Group.User_Id join Group_Roles Group_Roles on Group_Roles.Group_Id = Users_in_Group.Group_Id where Users.Deleted = 0 and Users_in_Group.Deleted = 0 and Group_Roles.Deleted = 0;

-- USER_MEMBERS_Q
create view User_MembersQ
as
select Project_User_Members.Id as M_Id, Project_User_Members.Deleted as M_Deleted, Project_User_Members.Last_Modified as M_Last_Modified, Project_User_Members.Project_Id as M_Project_id, Project_User_Members.User_Id as M_User_Id, Project_User_Members.Role_ID as M_Role_Id, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Users Users join Project_User_Members Project_User_Members on Users.Id = Project_User_Members.User_Id where Project_User_Members.Deleted = 0 and Users.Deleted = 0;

-- USER_PERMISSIONS_Q
create view User_PermissionsQ
as
select Project_User_Permissions.Id as PR_Id, Project_User_Permissions.Deleted as PR_Deleted, Project_User_Permissions.Last_Modified as PR_Last_Modified, Project_User_Permissions.User_Member_Id as PR_Member_Id, Project_User_Permissions.Project_Id as PR_Project_id, Project_User_Permissions.User_Id as PR_User_Id, Project_User_Permissions.V as PR_V, Project_User_Permissions.A as PR_A, Project_User_Permissions.U as PR_U, Project_User_Permissions.D as PR_D, Project_User_Permissions.CH as PR_CH, Project_User_Permissions.SA as PR_SA, Project_User_Permissions.DL as PR_DL, Project_User_Permissions.T as PR_T, Project_User_Permissions.CA as PR_CA, Project_User_Permissions.CB as PR_CB, webcenter.is_admin(Project_User_Permissions.User_Id) as PR_isAdmin, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Users Users join Project_User_Permissions Project_User_Permissions on Users.Id = Project_User_Permissions.User_Id;

-- USER_ROLES_Q
create view UserRolesQ
as
select Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, User_Roles.Id as UR_Id, User_Roles.Deleted as UR_Deleted, User_Roles.Last_Modified as UR_Last_Modified, Role_Definitions.Id as R_id, Role_Definitions.Deleted as R_Deleted, Role_Definitions.Last_Modified as R_Last_Modified, Role_Definitions.DefName as R_DefName, Role_Definitions.Description as R_Description, Role_Definitions.Company_Id as R_Company_Id from Users Users join User_Roles User_Roles on Users.Id = User_Roles.User_Id join Role_Definitions Role_Definitions on User_Roles.Role_Id = Role_Definitions.Id where Users.Deleted = 0 and User_Roles.Deleted = 0 and Role_Definitions.Deleted = 0;

-- USER_ROLES_RESOLVED_Q
create view UserRolesResolvedQ
as
select precalcCTE.userID as URR_userID, max(case when precalcCTE.roleID = '00001_0000000001' then 1 else 0 end) as URR_isAdmin, max(case when precalcCTE.roleID = '00001_0000000002' then 1 else 0 end) as URR_isProjectManager, max(case when precalcCTE.roleID = '00001_0000000003' then 1 else 0 end) as URR_isProjectCreator from ((select User_Roles.User_Id as userID, User_Roles.Role_Id as roleID from User_Roles User_Roles where User_Roles.Deleted = 0) union all (select Users_In_Group.User_Id as userID, Group_Roles.Role_Id as roleID from Group_Roles Group_Roles join Users_in_Group Users_In_Group on Group_Roles.Group_Id = Users_In_Group.Group_Id where Users_In_Group.Deleted = 0 and Group_Roles.Deleted = 0)) precalcCTE group by precalcCTE.userID;

-- USER_TASK_PERMISSIONS_Q
create view User_Task_PermissionsQ
as
select Project_Task_User_Permissions.Id as PRT_Id, Project_Task_User_Permissions.Deleted as PRT_Deleted, Project_Task_User_Permissions.Last_Modified as PRT_Last_Modified, Project_Task_User_Permissions.User_Member_Id as PRT_User_Member_Id, Project_Task_User_Permissions.Project_Id as PRT_Project_id, Project_Task_User_Permissions.User_Id as PRT_User_Id, Project_Task_User_Permissions.Step as PRT_Step, Project_Task_User_Permissions.TemplateStep as PRT_TemplateStep, Project_Task_User_Permissions.FTP as PRT_FTP, Project_Task_User_Permissions.Deliverable as PRT_Deliverable, webcenter.is_admin(Project_Task_User_Permissions.User_Id) as PRT_isAdmin, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from Users Users join Project_Task_User_Permissions Project_Task_User_Permissions on Users.Id = Project_Task_User_Permissions.User_Id;

-- USER_TO_DO_LIST_Q
create view User_ToDo_ListQ
as
select distinct * from (select x.Id as UTD_Id, x.Deleted as UTD_Deleted, x.Last_Modified as UTD_Last_Modified, x.Doc_Version_ID as UTD_Doc_Version_Id, x.User_ID as UTD_User_Id, x.Group_ID as UTD_Group_Id, x.Approver_ID as UTD_Approver_Id, x.Approver_Group_ID as UTD_Approver_Group_Id, x.Project_ID as UTD_Project_Id, x.Approved_date as UTD_Approved_Date, x.Is_Approval_Made as UTD_Is_Approval_Made, x.Forwarded_Approver_ID as UTD_Forwarded_Approver_Id, x.Stage_Approver_ID as UTD_Stage_Approver_Id, status.isActiveFlag as UTD_Is_Project_status_active, DocVersion.Id as V_Id, DocVersion.Deleted as V_Deleted, DocVersion.Last_Modified as V_Last_Modified, DocVersion.Doc_Id as V_Doc_Id, DocVersion.Encoded_Name as V_Encoded_Name, DocVersion.Doc_Data_FP_ID as V_Doc_Data_FP_ID, DocVersion.Comments as V_Comments, DocVersion.Category_Id as V_Category_Id, DocVersion.Author_Id as V_Author_Id, DocVersion.Created_Date as V_Created_Date, DocVersion.Romd as V_ROMD, DocVersion.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, DocVersion.Version_counter as V_Version_counter, DocVersion.upload_doc_type_id as V_doc_type_id, DocVersion.orig_file_name as V_Orig_file_name, DocVersion.PDF_proofing as V_PDF_proofing, DocVersion.File_Size as V_File_Size, DocVersion.App_Status_ID as V_App_Status_ID, DocVersion.App_Cycle as V_App_Cycle, DocVersion.Revision as V_Revision, DocVersion.View3D as V_View3D, Document.DocName as D_DocName, Document.Description as D_Description, Document.Thumbnail_Url as D_Thumbnail_Url, Document.Thumbnail_FP_ID as D_Thumbnail_FP_ID, project.Id as P_Id, project.ProjectName as P_ProjectName, project.Status_id as P_Status_id, g.GroupName as G_GroupName, (case when g.IsRole is null then 0 else g.IsRole end) as G_IsRole, dvai.Id as DVAI_Id, dvai.Stage_ID as DVAI_Stage_ID, dvai.Deleted as DVAI_Deleted, dvai.Last_Modified as DVAI_Last_Modified, dvai.ApprovalCycleState as DVAI_ApprovalCycleState, dvai.ApprovalState as DVAI_ApprovalState, dvai.Approval_Due_Date as DVAI_Approval_Due_Date, dvai.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, dvai.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, dvai.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, x.PUGR_Assigned_To_Group as PUGR_Assigned_To_Group from ((select UTD.Id as Id, UTD.Deleted as Deleted, UTD.Last_Modified as Last_Modified, UTD.Doc_Version_ID as Doc_Version_ID, UTD.User_ID as Unresolved_User_ID, UTD.User_ID as User_ID, UTD.Group_ID as Group_ID, UTD.Approver_Id as Approver_ID, UTD.Approver_Group_Id as Approver_Group_ID, UTD.Project_ID as Project_ID, UTD.Approved_date as Approved_date, UTD.Is_Approval_Made as Is_Approval_Made, UTD.Forwarded_Approver_ID as Forwarded_Approver_ID, UTD.Stage_Approver_ID as Stage_Approver_ID, '0' as PUGR_Assigned_To_Group from User_ToDo_List UTD where UTD.Deleted = 0 and UTD.Group_ID is null) union all (select UTD.Id as Id, UTD.Deleted as Deleted, UTD.Last_Modified as Last_Modified, UTD.Doc_Version_ID as Doc_Version_ID, UTD.User_ID as Unresolved_User_ID, UIG.User_Id as User_ID, UTD.Group_ID as Group_ID, UTD.Approver_Id as Approver_ID, UTD.Approver_Group_Id as Approver_Group_ID, UTD.Project_ID as Project_ID, UTD.Approved_date as Approved_date, UTD.Is_Approval_Made as Is_Approval_Made, UTD.Forwarded_Approver_ID as Forwarded_Approver_ID, UTD.Stage_Approver_ID as Stage_Approver_ID, '1' as PUGR_Assigned_To_Group from User_ToDo_List UTD join Users_in_Group UIG on UTD.Group_ID = UIG.Group_Id where UTD.Deleted = 0 and UIG.Deleted = 0 and UTD.Group_ID is not null and 1 = (case when exists (select * from (select pmUser.userID as userID, pmUser.projectID as projectID from ((select p.Manager_Id as userID, p.Id as projectID from Projects p where p.Deleted = 0 and p.Group_PM = 0) union all (select uig.User_Id as userID, p.Id as projectID from Projects p join Users_in_Group uig on p.Manager_Id = uig.Group_Id where p.Deleted = 0 and uig.Deleted = 0 and p.Group_PM = 1)) as pmUser where pmUser.userID in ((select User_Roles.User_Id from User_Roles User_Roles where User_Roles.Role_Id = '00001_0000000002' and User_Roles.Deleted = 0) union all (select uig.User_Id from Users_in_Group uig join Group_Roles gr on uig.Group_Id = gr.Group_Id where uig.Deleted = 0 and gr.Role_Id = '00001_0000000002' and gr.Deleted = 0))) pm_perm where pm_perm.userID = UIG.User_Id and pm_perm.projectID = UTD.Project_ID) then 1 when exists (select * from (select pum.User_Id as userID, pd.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_User_Members pum on pd.Project_Id = pum.Project_Id where pd.Deleted = 0 and pum.Deleted = 0 and (pd.Folder_Id is not null or pum.Role_ID is null and not exists (select * from Doc_Folder_User_PermQ dfupq where pum.Id = dfupq.PR_User_Member_Id and dfupq.PFDV_Project_Id = pd.Project_Id and dfupq.PFDV_Version_Id = pd.Version_Id and dfupq.PR_V = 0))) doc_perm where doc_perm.userID = UIG.User_Id and doc_perm.projectID = UTD.Project_ID and doc_perm.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select pgu.U_ID as userID, pd.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_Groups_UsersQ pgu on pd.Project_Id = pgu.P_ID where pd.Folder_Id is not null and pd.Deleted = 0) doc_perm2 where doc_perm2.userID = UIG.User_Id and doc_perm2.projectID = UTD.Project_ID and doc_perm2.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select pup.User_Id as userID, pup.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_User_Permissions pup on pd.Project_Id = pup.Project_Id where pd.Deleted = 0 and pup.Deleted = 0 and not exists (select * from Doc_Folder_User_PermQ dfup where dfup.PR_V = 0 and dfup.PFDV_Project_Id = pd.Project_Id and dfup.PFDV_Version_Id = pd.Version_Id and dfup.PR_User_Id = pup.User_Id)) p_perm where p_perm.userID = UIG.User_Id and p_perm.projectID = UTD.Project_ID and p_perm.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select ug.User_Id as userID, pgp.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_Group_Permissions pgp on pd.Project_Id = pgp.Project_Id join Users_in_Group ug on pgp.Group_Id = ug.Group_Id where pd.Deleted = 0 and pgp.Deleted = 0 and ug.Deleted = 0 and not exists (select * from Doc_Folder_Group_PermQ dfgp where dfgp.PFDV_Project_Id = pd.Project_Id and dfgp.PFDV_Version_Id = pd.Version_Id and dfgp.PR_group_Id = ug.Group_Id and dfgp.PR_V = 0)) p_perm2 where p_perm2.userID = UIG.User_Id and p_perm2.projectID = UTD.Project_ID and p_perm2.docVerID = UTD.Doc_Version_ID) then 1 else 0 end)) union all (select UTD.Id as Id, UTD.Deleted as Deleted, UTD.Last_Modified as Last_Modified, UTD.Doc_Version_ID as Doc_Version_ID, UTD.User_ID as Unresolved_User_ID, PUM.User_Id as User_ID, UTD.Group_ID as Group_ID, UTD.Approver_Id as Approver_ID, UTD.Approver_Group_Id as Approver_Group_ID, UTD.Project_ID as Project_ID, UTD.Approved_date as Approved_date, UTD.Is_Approval_Made as Is_Approval_Made, UTD.Forwarded_Approver_ID as Forwarded_Approver_ID, UTD.Stage_Approver_ID as Stage_Approver_ID, '0' as PUGR_Assigned_To_Group from User_ToDo_List UTD join Project_User_Members PUM on PUM.Role_ID = UTD.Group_ID and UTD.Project_ID = PUM.Project_Id where UTD.Deleted = 0 and PUM.Deleted = 0 and UTD.Group_ID is not null and PUM.User_Id is not null and 1 = (case when exists (select * from (select pmUser.userID as userID, pmUser.projectID as projectID from ((select p.Manager_Id as userID, p.Id as projectID from Projects p where p.Deleted = 0 and p.Group_PM = 0) union all (select uig.User_Id as userID, p.Id as projectID from Projects p join Users_in_Group uig on p.Manager_Id = uig.Group_Id where p.Deleted = 0 and uig.Deleted = 0 and p.Group_PM = 1)) as pmUser where pmUser.userID in ((select User_Roles.User_Id from User_Roles User_Roles where User_Roles.Role_Id = '00001_0000000002' and User_Roles.Deleted = 0) union all (select uig.User_Id from Users_in_Group uig join Group_Roles gr on uig.Group_Id = gr.Group_Id where uig.Deleted = 0 and gr.Role_Id = '00001_0000000002' and gr.Deleted = 0))) pm_perm where pm_perm.userID = PUM.User_Id and pm_perm.projectID = UTD.Project_ID) then 1 when exists (select * from (select pum.User_Id as userID, pd.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_User_Members pum on pd.Project_Id = pum.Project_Id where pd.Deleted = 0 and pum.Deleted = 0 and (pd.Folder_Id is not null or pum.Role_ID is null and not exists (select * from Doc_Folder_User_PermQ dfupq where pum.Id = dfupq.PR_User_Member_Id and dfupq.PFDV_Project_Id = pd.Project_Id and dfupq.PFDV_Version_Id = pd.Version_Id and dfupq.PR_V = 0))) doc_perm where doc_perm.userID = PUM.User_Id and doc_perm.projectID = UTD.Project_ID and doc_perm.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select pgu.U_ID as userID, pd.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_Groups_UsersQ pgu on pd.Project_Id = pgu.P_ID where pd.Folder_Id is not null and pd.Deleted = 0) doc_perm2 where doc_perm2.userID = PUM.User_Id and doc_perm2.projectID = UTD.Project_ID and doc_perm2.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select pup.User_Id as userID, pup.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_User_Permissions pup on pd.Project_Id = pup.Project_Id where pd.Deleted = 0 and pup.Deleted = 0 and not exists (select * from Doc_Folder_User_PermQ dfup where dfup.PR_V = 0 and dfup.PFDV_Project_Id = pd.Project_Id and dfup.PFDV_Version_Id = pd.Version_Id and dfup.PR_User_Id = pup.User_Id)) p_perm where p_perm.userID = PUM.User_Id and p_perm.projectID = UTD.Project_ID and p_perm.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select ug.User_Id as userID, pgp.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_Group_Permissions pgp on pd.Project_Id = pgp.Project_Id join Users_in_Group ug on pgp.Group_Id = ug.Group_Id where pd.Deleted = 0 and pgp.Deleted = 0 and ug.Deleted = 0 and not exists (select * from Doc_Folder_Group_PermQ dfgp where dfgp.PFDV_Project_Id = pd.Project_Id and dfgp.PFDV_Version_Id = pd.Version_Id and dfgp.PR_group_Id = ug.Group_Id and dfgp.PR_V = 0)) p_perm2 where p_perm2.userID = PUM.User_Id and p_perm2.projectID = UTD.Project_ID and p_perm2.docVerID = UTD.Doc_Version_ID) then 1 else 0 end)) union all (select UTD.Id as Id, UTD.Deleted as Deleted, UTD.Last_Modified as Last_Modified, UTD.Doc_Version_ID as Doc_Version_ID, UTD.User_ID as Unresolved_User_ID, UIG.User_Id as User_ID, UTD.Group_ID as Group_ID, UTD.Approver_Id as Approver_ID, UTD.Approver_Group_Id as Approver_Group_ID, UTD.Project_ID as Project_ID, UTD.Approved_date as Approved_date, UTD.Is_Approval_Made as Is_Approval_Made, UTD.Forwarded_Approver_ID as Forwarded_Approver_ID, UTD.Stage_Approver_ID as Stage_Approver_ID, (case when PGM.Assignee_ID is not null then '0' else '1' end) as PUGR_Assigned_To_Group from User_ToDo_List UTD join Project_Group_Members PGM on UTD.Group_ID = PGM.Role_ID and UTD.Project_ID = PGM.Project_Id join Users_in_Group UIG on PGM.Group_Id = UIG.Group_Id where UTD.Deleted = 0 and PGM.Deleted = 0 and UIG.Deleted = 0 and UTD.Group_ID is not null and 1 = (case when exists (select * from (select pmUser.userID as userID, pmUser.projectID as projectID from ((select p.Manager_Id as userID, p.Id as projectID from Projects p where p.Deleted = 0 and p.Group_PM = 0) union all (select uig.User_Id as userID, p.Id as projectID from Projects p join Users_in_Group uig on p.Manager_Id = uig.Group_Id where p.Deleted = 0 and uig.Deleted = 0 and p.Group_PM = 1)) as pmUser where pmUser.userID in ((select User_Roles.User_Id from User_Roles User_Roles where User_Roles.Role_Id = '00001_0000000002' and User_Roles.Deleted = 0) union all (select uig.User_Id from Users_in_Group uig join Group_Roles gr on uig.Group_Id = gr.Group_Id where uig.Deleted = 0 and gr.Role_Id = '00001_0000000002' and gr.Deleted = 0))) pm_perm where pm_perm.userID = UIG.User_Id and pm_perm.projectID = UTD.Project_ID) then 1 when exists (select * from (select pum.User_Id as userID, pd.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_User_Members pum on pd.Project_Id = pum.Project_Id where pd.Deleted = 0 and pum.Deleted = 0 and (pd.Folder_Id is not null or pum.Role_ID is null and not exists (select * from Doc_Folder_User_PermQ dfupq where pum.Id = dfupq.PR_User_Member_Id and dfupq.PFDV_Project_Id = pd.Project_Id and dfupq.PFDV_Version_Id = pd.Version_Id and dfupq.PR_V = 0))) doc_perm where doc_perm.userID = UIG.User_Id and doc_perm.projectID = UTD.Project_ID and doc_perm.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select pgu.U_ID as userID, pd.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_Groups_UsersQ pgu on pd.Project_Id = pgu.P_ID where pd.Folder_Id is not null and pd.Deleted = 0) doc_perm2 where doc_perm2.userID = UIG.User_Id and doc_perm2.projectID = UTD.Project_ID and doc_perm2.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select pup.User_Id as userID, pup.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_User_Permissions pup on pd.Project_Id = pup.Project_Id where pd.Deleted = 0 and pup.Deleted = 0 and not exists (select * from Doc_Folder_User_PermQ dfup where dfup.PR_V = 0 and dfup.PFDV_Project_Id = pd.Project_Id and dfup.PFDV_Version_Id = pd.Version_Id and dfup.PR_User_Id = pup.User_Id)) p_perm where p_perm.userID = UIG.User_Id and p_perm.projectID = UTD.Project_ID and p_perm.docVerID = UTD.Doc_Version_ID) then 1 when exists (select * from (select ug.User_Id as userID, pgp.Project_Id as projectID, pd.Version_Id as docVerID from Project_Docs pd join Project_Group_Permissions pgp on pd.Project_Id = pgp.Project_Id join Users_in_Group ug on pgp.Group_Id = ug.Group_Id where pd.Deleted = 0 and pgp.Deleted = 0 and ug.Deleted = 0 and not exists (select * from Doc_Folder_Group_PermQ dfgp where dfgp.PFDV_Project_Id = pd.Project_Id and dfgp.PFDV_Version_Id = pd.Version_Id and dfgp.PR_group_Id = ug.Group_Id and dfgp.PR_V = 0)) p_perm2 where p_perm2.userID = UIG.User_Id and p_perm2.projectID = UTD.Project_ID and p_perm2.docVerID = UTD.Doc_Version_ID) then 1 else 0 end) and (PGM.Assignee_ID is null or PGM.Assignee_ID = UIG.User_Id))) x join Doc_Version DocVersion on DocVersion.Id = x.Doc_Version_ID join Documents Document on Document.Id = DocVersion.Doc_Id and Document.Last_Version_Index = DocVersion.Version_counter join Projects project on project.Id = x.Project_ID join docVersion_approval_info dvai on dvai.DocVer_ID = x.Doc_Version_ID and dvai.Project_ID = x.Project_ID join Project_Statuses status on status.Id = project.Status_id left join Groups g on x.Group_ID = g.Id where DocVersion.Deleted = 0 and Document.Deleted = 0 and dvai.Deleted = 0 and dvai.ApprovalCycleState = 1) y;

-- VIEW_USER_PROFILE
create view view_user_profile
as
select User_Profile.Id as id, User_Profile.Last_Modified as last_modified, User_Profile.Deleted as deleted, Users.UserName as username, User_Profile.User_Id as User_Id, User_Profile.Profile_Name as Profile_Name, User_Profile.Value as profile_value from Users Users join User_Profile User_Profile on Users.Id = User_Profile.User_Id where Users.Deleted = 0 and User_Profile.Deleted = 0;

-- WC_REPORT_Q
create view WC_ReportQ
as
select WC_Reports.Id as R_id, WC_Reports.Deleted as R_Deleted, WC_Reports.Last_Modified as R_Last_Modified, WC_Reports.Report_Name as R_Report_Name, WC_Reports.Report_description as R_Description, WC_Reports.Jsp_Page_Name as R_Jsp_Page_Name, WC_Reports.Creator_id as R_Creator_id, WC_Reports.Format as R_Format, WC_Reports.Type as R_Type, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, WC_Reports_Group_Permissions.Group_ID as G_Group_Id, Groups.IsRole as G_IsRole, Users_in_Group.User_Id as G_User_Id from WC_Reports WC_Reports left join Users Users on Users.Id = WC_Reports.Creator_id left join WC_Reports_Group_Permissions WC_Reports_Group_Permissions on WC_Reports.Id = WC_Reports_Group_Permissions.Report_ID and WC_Reports_Group_Permissions.Deleted = 0 left join Groups Groups on WC_Reports_Group_Permissions.Group_ID = Groups.Id and Groups.Deleted = 0 left join Users_in_Group Users_in_Group on WC_Reports_Group_Permissions.Group_ID = Users_in_Group.Group_Id and Users_in_Group.Deleted = 0 where WC_Reports.Deleted = 0;

-- WC_REPORTS_DOC_APPROVAL_Q
create view WcReports_DocApprovalQ
as
select Documents.Id as document_id, Documents.DocName as Document_Name, Documents.Description as Document_Description, ('..\' + docThumb.Location_ref) as Document_ThumbnailUrl, Documents.Last_Version_Index as Document_LastVersionIndex, Documents.last_Revision as Document_LastRevision, Doc_Version.Id as DocVersion_Id, Doc_Version.Version_counter as DocVersion_Counter, Doc_Version.File_Size as DocVersion_FileSize, Doc_Version.Created_Date as DocVersion_CreatedDate, Doc_Version.Comments as DocVersion_Description, Doc_Version.Author_Id as DocVersion_AuthorId, webcenter.get_user_fullname(Doc_Version.Author_Id) as DocVersion_Author, coalesce(Doc_Version.Delegate_Id, '_NULL_') as DocVersion_DelegateId, webcenter.get_user_fullname(Doc_Version.Delegate_Id) as DocVersion_Delegate, Doc_Version.orig_file_name as DocVersion_OrigFileName, Doc_Version.upload_doc_type_id as DocVersion_UploadDocType, Doc_Version.App_Status_ID as DocVersion_ApprovalStatusId, approval_type.Type_Name as DocVersion_ApprovalStatus, coalesce(Doc_Version.Category_Id, '_NULL_') as DocVersion_AttrCatId, Projects.Id as Project_Id, Projects.ProjectName as Project_Name, Projects.Description as Project_Description, projThumb.Location_ref as Project_ThumbnailUrl, Projects.Created_Date as Project_CreatedDate, coalesce(Projects.Creator_Id, '_NULL_') as Project_CreatorId, webcenter.get_user_fullname(Projects.Creator_Id) as Project_Creator, coalesce(Projects.Creator_Delegate_Id, '_NULL_') as Project_CreatorDelegateId, webcenter.get_user_fullname(Projects.Creator_Delegate_Id) as Project_CreatorDelegate, Projects.Due_Date as Project_DueDate, Projects.Modified_date as Project_ModifiedDate, Projects.Status_id as Project_StatusId, Project_Statuses.Status_Name as Project_StatusName, Project_Statuses.isActiveFlag as Project_IsActive, coalesce(Projects.Customer_Id, '_NULL_') as Project_CustomerId, coalesce(Projects.Location_Id, '_NULL_') as Project_CustomerLocationId, coalesce(Locations.LocationName, '_NULL_') as Project_CustomerLocation, coalesce(Locations.LocationShortName, '_NULL_') as Project_CustomerLocationShort, coalesce(Companies.CompanyName, '_NULL_') as Project_Customer, coalesce(Companies.LegalName, '_NULL_') as Project_CustomerLegalName, coalesce(Project_Folder.Id, '_NULL_') as Project_FolderId, coalesce(Project_Folder.FolderName, 'ROOT') as Project_FolderName, docVersion_approval_info.StartedDate as ApprovalInfo_StartedDate, docVersion_approval_info.Last_Modified as ApprovalInfo_EndDate, docVersion_approval_info.Approval_Due_Date as ApprovalInfo_DueDate, docVersion_approval_info.ApprovalState as ApprovalInfo_ApprovalState, (case when docVersion_approval_info.ApprovalCycleState = 1 then coalesce(webcenter.get_business_days(docVersion_approval_info.StartedDate, current_timestamp), 0) else coalesce(webcenter.get_business_days(docVersion_approval_info.StartedDate, docVersion_approval_info.Last_Modified), 0) end) as ApprovalInfo_Duration_Days, Approval_Stage.Id as ApprovalStage_Id, Approval_Stage.Approval_Rule_ID as ApprovalStage_ApprovalRuleId, coalesce(Approval_Stage.Stage_Name, '_NULL_') as ApprovalStage_StageName, Approval_Stage.Stage_Counter as ApprovalStage_StageCounter, Approval_Stage.Due_Date as ApprovalStage_DueDate, Approval_Stage.LEAD_TIME as ApprovalStage_LeadTime, webcenter.is_approval_status_approved(Doc_Version.App_Status_ID) as DocVersion_IsApproved from Project_Docs Project_Docs join Projects Projects on Projects.Id = Project_Docs.Project_Id and Projects.Deleted = 0 and Projects.IsTemplate = 0 join Documents Documents on Project_Docs.Doc_Id = Documents.Id and Documents.Deleted = 0 join Doc_Version Doc_Version on Documents.Id = Doc_Version.Doc_Id and Doc_Version.Deleted = 0 join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id left join Companies Companies on Projects.Customer_Id = Companies.Id and Companies.Deleted = 0 join docVersion_approval_info docVersion_approval_info on docVersion_approval_info.DocVer_ID = Doc_Version.Id and docVersion_approval_info.Deleted = 0 and docVersion_approval_info.CopiedFrom is null join Approval_Stage Approval_Stage on Approval_Stage.Id = docVersion_approval_info.Stage_ID and Approval_Stage.Deleted = 0 join approval_type approval_type on approval_type.Id = Doc_Version.App_Status_ID and approval_type.Deleted = 0 left join Locations Locations on Projects.Location_Id = Locations.Id left join Project_Folder Project_Folder on Project_Folder.Id = Project_Docs.Folder_Id and Project_Folder.Project_Id = Project_Docs.Project_Id left join File_Pointer docThumb on Documents.Thumbnail_FP_ID = docThumb.Id left join File_Pointer projThumb on Projects.Thumbnail_FP_ID = projThumb.Id where Project_Docs.Deleted = 0;

-- WC_REPORTS_DOCUMENT_CHAR_Q
create view WcReports_Document_CharQ
as
select Documents.Id as Document_Id, Project_Docs.Project_Id as Project_Id, coalesce(Project_Docs.Folder_Id, '_NULL_') as Project_FolderId, Characteristics.Id as Document_CharId, Characteristics.CharName as Document_CharName from Documents Documents join Project_Docs Project_Docs on Project_Docs.Doc_Id = Documents.Id join doc_characteristics doc_characteristics on doc_characteristics.Doc_Id = Documents.Id and doc_characteristics.Deleted = 0 join Characteristics Characteristics on doc_characteristics.Char_Id = Characteristics.Id where Documents.Deleted = 0 and Project_Docs.Deleted = 0;

-- WC_REPORTS_DOC_VERSION_ATTR_Q
create view WcReports_DocVersion_AttrQ
as
select Doc_Version.Id as DocVersion_Id, Doc_Version.Category_Id as DocVersion_AttrCatId, Documents.Id as Document_Id, Project_Docs.Project_Id as Project_Id, coalesce(Project_Docs.Folder_Id, '_NULL_') as Project_FolderId, Doc_Attributes.Attr_Id as DocVersion_AttrId, Attributes.AttributeName as DocVersion_AttrName, Attributes.languageTag as DocVersion_AttrLanguageTag, Doc_Attributes.Attr_Value as DocVersion_AttrValue, Doc_Attributes.Uses_XML_Value as DocVersion_AttrValue_UsesXML, Doc_Attributes.Attr_Value_XML as DocVersion_AttrValue_XML, Attributes.Unit_Type_id as DocVersion_AttrUnitId, Attrib_units.Attrib_Unit_Name as DocVersion_AttrUnitName, Attrib_units.Type as DocVersion_AttrUnitType from Doc_Version Doc_Version join Documents Documents on Doc_Version.Doc_Id = Documents.Id join Project_Docs Project_Docs on Project_Docs.Doc_Id = Doc_Version.Doc_Id join Attribute_Category_Map Attribute_Category_Map on Doc_Version.Category_Id = Attribute_Category_Map.Category_Id and Attribute_Category_Map.Deleted = 0 join Attributes Attributes on Attribute_Category_Map.Attr_Id = Attributes.Id and Attributes.Deleted = 0 join Doc_Attributes Doc_Attributes on Doc_Attributes.Version_Id = Doc_Version.Id and Doc_Attributes.Attr_Id = Attributes.Id join Attrib_units Attrib_units on Attributes.Unit_Type_id = Attrib_units.Id where Doc_Version.Deleted = 0 and Documents.Deleted = 0 and Project_Docs.Deleted = 0;

-- WC_REPORTS_DOC_VERSION_Q
create view WcReports_DocVersionQ
as
select Documents.Id as Document_Id, Documents.DocName as Document_Name, Documents.Description as Document_Description, ('..\' + docThumb.Location_ref) as Document_ThumbnailUrl, Documents.Last_Version_Index as Document_LastVersionIndex, Documents.last_Revision as Document_LastRevision, Doc_Version.Id as DocVersion_Id, Doc_Version.Version_counter as DocVersion_Counter, Doc_Version.Revision as DocVersion_Revision, Doc_Version.File_Size as DocVersion_FileSize, Doc_Version.Created_Date as DocVersion_CreatedDate, Doc_Version.Comments as DocVersion_Description, Doc_Version.Author_Id as DocVersion_AuthorId, webcenter.get_user_fullname(Doc_Version.Author_Id) as DocVersion_Author, coalesce(Users.Owner_ID, '_NULL_') as DocVersion_AuthorOwnerId, coalesce(Doc_Version.Delegate_Id, '_NULL_') as DocVersion_DelegateId, webcenter.get_user_fullname(Doc_Version.Delegate_Id) as DocVersion_Delegate, Doc_Version.orig_file_name as DocVersion_OrigFileName, Doc_Version.upload_doc_type_id as DocVersion_UploadDocType, Doc_Version.App_Status_ID as DocVersion_ApprovalStatusId, coalesce(Doc_Version.Category_Id, '_NULL_') as DocVersion_AttrCatId, Projects.Id as Project_Id, Projects.ProjectName as Project_Name, Projects.Description as Project_Description, projThumb.Location_ref as Project_ThumbnailUrl, Projects.Created_Date as Project_CreatedDate, coalesce(Projects.Creator_Id, '_NULL_') as Project_CreatorId, webcenter.get_user_fullname(Projects.Creator_Id) as Project_Creator, coalesce(Projects.Creator_Delegate_Id, '_NULL_') as Project_CreatorDelegateId, webcenter.get_user_fullname(Projects.Creator_Delegate_Id) as Project_CreatorDelegate, Projects.Modified_date as Project_ModifiedDate, Projects.Due_Date as Project_DueDate, Projects.Status_id as Project_StatusId, Project_Statuses.Status_Name as Project_StatusName, Project_Statuses.isActiveFlag as Project_IsActive, Projects.Group_PM as Project_ManagerIsGroup, Projects.Manager_Id as Project_ManagerId, (case Projects.Group_PM when 0 then webcenter.get_user_fullname(Projects.Manager_Id) else (select Groups.GroupName from Groups Groups where Groups.Id = Projects.Manager_Id) end) as Project_Manager, coalesce(Projects.Salesperson_Id, '_NULL_') as Project_SalesPersonId, webcenter.get_user_fullname(Projects.Salesperson_Id) as Project_SalesPerson, coalesce(Projects.Customer_Id, '_NULL_') as Project_CustomerId, coalesce(Projects.Location_Id, '_NULL_') as Project_CustomerLocationId, coalesce(Locations.LocationName, '_NULL_') as Project_CustomerLocation, coalesce(Locations.LocationShortName, '_NULL_') as Project_CustomerLocationShort, coalesce(Companies.CompanyName, '_NULL_') as Project_Customer, coalesce(Companies.LegalName, '_NULL_') as Project_CustomerLegalName, coalesce(Project_Doc_Bom.Id, '_NULL_') as Project_BOM_Id, Project_Doc_Bom.DocOrder as Project_BOM_Order, Project_Doc_Bom.FractionalCount as Project_BOM_Count, Project_Doc_Bom.Details as Project_BOM_Details, coalesce(Project_Folder.Id, '_NULL_') as Project_FolderId, coalesce(Project_Folder.FolderName, 'ROOT') as Project_FolderName from Doc_Version Doc_Version join Documents Documents on Doc_Version.Doc_Id = Documents.Id join Users Users on Users.Id = Doc_Version.Author_Id join Project_Docs Project_Docs on Project_Docs.Doc_Id = Doc_Version.Doc_Id join Projects Projects on Projects.Id = Project_Docs.Project_Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id left join Project_Folder Project_Folder on Project_Folder.Id = Project_Docs.Folder_Id and Project_Folder.Project_Id = Project_Docs.Project_Id left join Companies Companies on Projects.Customer_Id = Companies.Id left join Locations Locations on Locations.Id = Projects.Location_Id left join Project_Doc_Bom Project_Doc_Bom on Doc_Version.Doc_Id = Project_Doc_Bom.Doc_id and Doc_Version.Revision = Project_Doc_Bom.Revision and Projects.Id = Project_Doc_Bom.Project_Id and Project_Doc_Bom.Deleted = 0 left join File_Pointer docThumb on Documents.Thumbnail_FP_ID = docThumb.Id left join File_Pointer projThumb on Projects.Thumbnail_FP_ID = projThumb.Id where Doc_Version.Deleted = 0 and Documents.Deleted = 0 and Project_Docs.Deleted = 0 and Projects.Deleted = 0 and Projects.IsTemplate = 0;

-- WC_REPORTS_PROJECT_ATTR_Q
create view WcReports_Project_AttrQ
as
select Projects.Id as Project_Id, Projects.Category_Id as Project_AttrCatId, Project_Attributes.Attr_Id as Project_AttrId, Attributes.AttributeName as Project_AttrName, Attributes.languageTag as Project_AttrLanguageTag, Project_Attributes.Attr_Value as Project_AttrValue, Project_Attributes.Uses_XML_Value as Project_AttrValue_UsesXML, Project_Attributes.Attr_Value_XML as Project_AttrValue_XML, Attributes.Unit_Type_id as Project_AttrUnitId, Attrib_units.Attrib_Unit_Name as Project_AttrUnitName, Attrib_units.Type as Project_AttrUnitType from Projects Projects join Attribute_Category_Map Attribute_Category_Map on Projects.Category_Id = Attribute_Category_Map.Category_Id and Attribute_Category_Map.Deleted = 0 join Attributes Attributes on Attribute_Category_Map.Attr_Id = Attributes.Id and Attributes.Deleted = 0 join Project_Attributes Project_Attributes on Project_Attributes.Project_Id = Projects.Id and Project_Attributes.Attr_Id = Attributes.Id join Attrib_units Attrib_units on Attributes.Unit_Type_id = Attrib_units.Id where Projects.Deleted = 0 and Projects.IsTemplate = 0;

-- WC_REPORTS_PROJECT_CHAR_Q
create view WcReports_Project_CharQ
as
select Projects.Id as Project_Id, Characteristics.Id as Project_CharId, Characteristics.CharName as Project_CharName from Projects Projects join Project_Characteristics Project_Characteristics on Project_Characteristics.Project_Id = Projects.Id and Project_Characteristics.Deleted = 0 join Characteristics Characteristics on Project_Characteristics.Char_Id = Characteristics.Id where Projects.Deleted = 0 and Projects.IsTemplate = 0;

-- WC_REPORTS_PROJECTS_Q
create view WcReports_ProjectsQ
as
select Projects.Id as Project_Id, Projects.ProjectName as Project_Name, Projects.Description as Project_Description, projThumb.Location_ref as Project_ThumbnailUrl, Projects.Created_Date as Project_CreatedDate, coalesce(Projects.Creator_Id, '_NULL_') as Project_CreatorId, webcenter.get_user_fullname(Projects.Creator_Id) as Project_Creator, coalesce(Projects.Creator_Delegate_Id, '_NULL_') as Project_CreatorDelegateId, webcenter.get_user_fullname(Projects.Creator_Delegate_Id) as Project_CreatorDelegate, Projects.Modified_date as Project_ModifiedDate, Projects.Due_Date as Project_DueDate, coalesce(Projects.Category_Id, '_NULL_') as Project_AttrCatId, Projects.Status_id as Project_StatusId, Project_Statuses.Status_Name as Project_StatusName, Project_Statuses.isActiveFlag as Project_IsActive, Projects.Group_PM as Project_ManagerIsGroup, Projects.Manager_Id as Project_ManagerId, (case Projects.Group_PM when 0 then webcenter.get_user_fullname(Projects.Manager_Id) else (select Groups.GroupName from Groups Groups where Groups.Id = Projects.Manager_Id) end) as Project_Manager, coalesce(Projects.Salesperson_Id, '_NULL_') as Project_SalesPersonId, webcenter.get_user_fullname(Projects.Salesperson_Id) as Project_SalesPerson, coalesce(Projects.Customer_Id, '_NULL_') as Project_CustomerId, coalesce(Projects.Location_Id, '_NULL_') as Project_CustomerLocationId, coalesce(Locations.LocationName, '_NULL_') as Project_CustomerLocation, coalesce(Locations.LocationShortName, '_NULL_') as Project_CustomerLocationShort, coalesce(Companies.CompanyName, '_NULL_') as Project_Customer, coalesce(Companies.LegalName, '_NULL_') as Project_CustomerLegalName, (case Project_Statuses.isActiveFlag when 2 then webcenter.get_business_days(Projects.Created_Date, Projects.Modified_date) else webcenter.get_business_days(Projects.Created_Date, current_timestamp) end) as Project_Duration_Days, coalesce(srcProject.Id, '_NULL_') as Project_SourceProjectId, coalesce(srcProject.ProjectName, '_NULL_') as Project_SourceProjectName, coalesce(srcTemplate.Id, '_NULL_') as Project_SourceTemplateId, coalesce(srcTemplate.ProjectName, '_NULL_') as Project_SourceTemplateName from Projects Projects join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id left join Companies Companies on Projects.Customer_Id = Companies.Id left join Locations Locations on Locations.Id = Projects.Location_Id left join Projects srcProject on Projects.Src_Project_ID = srcProject.Id and srcProject.Deleted = 0 left join Projects srcTemplate on Projects.Src_Template_Id = srcTemplate.Id and srcTemplate.Deleted = 0 left join File_Pointer projThumb on Projects.Thumbnail_FP_ID = projThumb.Id where Projects.Deleted = 0 and Projects.IsTemplate = 0;

-- WC_REPORTS_TASK_SPECIFICATION_Q
create view WcReports_Task_SpecificationQ
as
select PROJECT_WCTasks.Id as Task_Id, Projects.Id as Project_Id, Project_WCTask_Specifications.Attr_ID as Task_SpecId, Attributes.AttributeName as Task_SpecName, Attributes.languageTag as Task_SpecLanguageTag, Project_WCTask_Specifications.Attr_Value as Task_SpecValue, Attributes.Unit_Type_id as Task_SpecUnitId, Attrib_units.Attrib_Unit_Name as Task_SpecUnitName, Attrib_units.Type as Task_SpecUnitType from PROJECT_WCTasks PROJECT_WCTasks join Projects Projects on PROJECT_WCTasks.Project_ID = Projects.Id join Project_WCTask_Specifications Project_WCTask_Specifications on PROJECT_WCTasks.Id = Project_WCTask_Specifications.Task_ID and Project_WCTask_Specifications.Deleted = 0 join Attributes Attributes on Project_WCTask_Specifications.Attr_ID = Attributes.Id and Attributes.Deleted = 0 join Attrib_units Attrib_units on Attributes.Unit_Type_id = Attrib_units.Id where PROJECT_WCTasks.Deleted = 0 and Projects.Deleted = 0 and Projects.IsTemplate = 0;

-- WC_REPORTS_TASKS_Q
create view WcReports_TasksQ
as
select PROJECT_WCTasks.Id as Task_Id, PROJECT_WCTasks.Task_Name as Task_Name, PROJECT_WCTasks.Task_Description as Task_Description, PROJECT_WCTasks.created_date as Task_CreatedDate, PROJECT_WCTasks.Started_Date as Task_StartedDate, PROJECT_WCTasks.Completed_DAte as Task_CompletedDate, PROJECT_WCTasks.Due_Date as Task_DueDate, PROJECT_WCTasks.Estimated_DAte as Task_EstimatedDate, PROJECT_WCTasks.Last_Modified as Task_ModifiedDate, PROJECT_WCTasks.Lead_Time as Task_LeadTime, PROJECT_WCTasks.Task_Status_ID as Task_StatusId, WC_Statuses.Status_Name as Task_StatusName, WC_Statuses.Status_Type as Task_StatusType, PROJECT_WCTasks.Group_Owner as Task_AssigneeIsGroup, coalesce(PROJECT_WCTasks.Task_Owner_ID, '_NULL_') as Task_AssigneeId, (case PROJECT_WCTasks.Group_Owner when 0 then webcenter.get_user_fullname(PROJECT_WCTasks.Task_Owner_ID) else (select Groups.GroupName from Groups Groups where Groups.Id = PROJECT_WCTasks.Task_Owner_ID) end) as Task_Assignee, coalesce(PROJECT_WCTasks.Delegate_Id, '_NULL_') as Task_DelegateId, webcenter.get_user_fullname(PROJECT_WCTasks.Delegate_Id) as Task_Delegate, PROJECT_WCTasks.Previous_Owner_Group as Task_PreviousAssigneeIsGroup, coalesce(PROJECT_WCTasks.prev_owner_id, '_NULL_') as Task_PreviousAssigneeId, (case PROJECT_WCTasks.Previous_Owner_Group when 0 then webcenter.get_user_fullname(PROJECT_WCTasks.prev_owner_id) else (select Groups.GroupName from Groups Groups where Groups.Id = PROJECT_WCTasks.prev_owner_id) end) as Task_PreviousAssignee, PROJECT_WCTasks.Task_Creator_ID as Task_CreatorId, webcenter.get_user_fullname(PROJECT_WCTasks.Task_Creator_ID) as Task_Creator, PROJECT_WCTasks.Creator_Delegate_Id as Task_CreatorDelegateId, webcenter.get_user_fullname(PROJECT_WCTasks.Creator_Delegate_Id) as Task_CreatorDelegate, PROJECT_WCTasks.Task_type_ID as Task_TypeId, WCTask_type.Type_Name as Task_TypeName, WCTask_type.Description as Task_TypeDescription, (case PROJECT_WCTasks.Task_Status_ID when '00001_0000000003' then webcenter.get_business_days(PROJECT_WCTasks.Started_Date, PROJECT_WCTasks.Completed_DAte) else webcenter.get_business_days(coalesce(PROJECT_WCTasks.Started_Date, current_timestamp), current_timestamp) end) as Task_Duration_Days, coalesce(PROJECT_WCTasks.Master_ID, '_NULL_') as Task_MasterId, PROJECT_WCTasks.ISWF as Task_HasWorkflow, PROJECT_WCTasks.Signed_Task as Task_IsSigned, Projects.Id as Project_Id, Projects.ProjectName as Project_Name, Projects.Description as Project_Description, projThumb.Location_ref as Project_ThumbnailUrl, Projects.Created_Date as Project_CreatedDate, coalesce(Projects.Creator_Id, '_NULL_') as Project_CreatorId, webcenter.get_user_fullname(Projects.Creator_Id) as Project_Creator, coalesce(Projects.Creator_Delegate_Id, '_NULL_') as Project_CreatorDelegateId, webcenter.get_user_fullname(Projects.Creator_Delegate_Id) as Project_CreatorDelegate, Projects.Modified_date as Project_ModifiedDate, Projects.Due_Date as Project_DueDate, Projects.Status_id as Project_StatusId, Project_Statuses.Status_Name as Project_StatusName, Project_Statuses.isActiveFlag as Project_IsActive, Projects.Group_PM as Project_ManagerIsGroup, Projects.Manager_Id as Project_ManagerId, (case Projects.Group_PM when 0 then webcenter.get_user_fullname(Projects.Manager_Id) else (select Groups.GroupName from Groups Groups where Groups.Id = Projects.Manager_Id) end) as Project_Manager, coalesce(Projects.Salesperson_Id, '_NULL_') as Project_SalesPersonId, webcenter.get_user_fullname(Projects.Salesperson_Id) as Project_SalesPerson, coalesce(Projects.Customer_Id, '_NULL_') as Project_CustomerId, coalesce(Projects.Location_Id, '_NULL_') as Project_CustomerLocationId, coalesce(Locations.LocationName, '_NULL_') as Project_CustomerLocation, coalesce(Locations.LocationShortName, '_NULL_') as Project_CustomerLocationShort, coalesce(Companies.CompanyName, '_NULL_') as Project_Customer, coalesce(Companies.LegalName, '_NULL_') as Project_CustomerLegalName from PROJECT_WCTasks PROJECT_WCTasks join Projects Projects on PROJECT_WCTasks.Project_ID = Projects.Id join WC_Statuses WC_Statuses on PROJECT_WCTasks.Task_Status_ID = WC_Statuses.Id join WCTask_type WCTask_type on PROJECT_WCTasks.Task_type_ID = WCTask_type.Id join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id left join Companies Companies on Projects.Customer_Id = Companies.Id left join Locations Locations on Locations.Id = Projects.Location_Id left join File_Pointer projThumb on Projects.Thumbnail_FP_ID = projThumb.Id where PROJECT_WCTasks.Deleted = 0 and Projects.Deleted = 0 and Projects.IsTemplate = 0;

-- WC_REPORTS_USER_HISTORY_Q
create view WcReports_UserHistoryQ
as
select User_Management_History.Id as UserHistory_Id, User_Management_History.Event_id as UserHistory_EventId, User_Management_History.Event_user_id as UserHistory_EventUserId, webcenter.get_user_fullname(User_Management_History.Event_user_id) as UserHistory_EventUser, User_Management_History.Operator_id as UserHistory_OperatorId, webcenter.get_user_fullname(User_Management_History.Operator_id) as UserHistory_Operator, coalesce(User_Management_History.Delegator_Id, '_NULL_') as UserHistory_DelegatorId, webcenter.get_user_fullname(User_Management_History.Delegator_Id) as UserHistory_Delegator, User_Management_History.Event_Date as UserHistory_EventDate, User_Management_History.New_Value as UserHistory_NewValue, WC_Events.Event_name as UserHistory_EventName, WC_Events.Event_Language_Str as UserHistory_EventLangStr, WC_Events.Display_Lang_Str as UserHistory_EventDisplayStr from User_Management_History User_Management_History join WC_Events WC_Events on User_Management_History.Event_id = WC_Events.Id where User_Management_History.Deleted = 0;

-- WC_REPORTS_USERS_Q
create view WcReports_UsersQ
as
select Users.Id as User_Id, Users.UserName as User_Name, coalesce(Locations.Company_ID, '_NULL_') as User_CustomerId, coalesce(Users.Location_Id, '_NULL_') as User_CustomerLocationId, coalesce(Locations.LocationName, '_NULL_') as User_CustomerLocation, coalesce(Locations.LocationShortName, '_NULL_') as User_CustomerLocationShort, coalesce(Companies.CompanyName, '_NULL_') as User_Customer, coalesce(Companies.LegalName, '_NULL_') as User_CustomerLegalName, coalesce(Companies.Menu_ID, '_NULL_') as User_CustomerMenuId, coalesce(MenuCompany.Menu_Name, '_NULL_') as User_CustomerMenuName, coalesce(MenuCompany.Menu_Description, '_NULL_') as User_CustomerMenuDescription, webcenter.get_user_fullname(Users.Id) as User_FullName, Users.FirstName as User_FirstName, Users.LastName as User_LastName, Users.Email as User_Email, Users.PhoneNumber as User_PhoneNumber, Users.MobileNumber as User_MobileNumber, Users.Owner_ID as User_OwnerId, webcenter.get_user_fullname(Users.Owner_ID) as User_Owner, Users.UserFunction as User_Function, Users.task_type_creator as User_CanCreateTaskType, Users.User_Creator as User_CanCreateUser, coalesce(User_Profile.Value, '_NULL_') as User_UserMenuId, coalesce(MenuUser.Menu_Name, '_NULL_') as User_UserMenuName, coalesce(MenuUser.Menu_Description, '_NULL_') as User_UserMenuDescription, webcenter.is_user_active(Users.Active_Until) as User_IsActive, Users.Registered_User as User_IsRegistered, Users.Support_User as User_IsSupport, coalesce(Groups.GroupName, '_NULL_') as User_GroupName, coalesce(Groups.Id, '_NULL_') as User_GroupId, coalesce(Users_in_Group.Group_Manager, 0) as User_GroupManager from Users Users left join Users_in_Group Users_in_Group on Users.Id = Users_in_Group.User_Id and Users_in_Group.Deleted = 0 left join Groups Groups on Groups.Id = Users_in_Group.Group_Id and Groups.Deleted = 0 left join Locations Locations on Locations.Id = Users.Location_Id left join Companies Companies on Locations.Company_ID = Companies.Id left join Menus MenuCompany on Companies.Menu_ID = MenuCompany.Id and MenuCompany.Deleted = 0 left join User_Profile User_Profile on Users.Id = User_Profile.User_Id and User_Profile.Profile_Name = 'WC_MENU_CONFIG' and User_Profile.Deleted = 0 left join Menus MenuUser on User_Profile.Value = MenuUser.Id and MenuUser.Deleted = 0 where Users.Deleted = 0;

-- WCR_TABLES_Q
create view wcrTablesQ
as
           SELECT
    name,
    CASE
        WHEN xtype = 'U' THEN 0
        WHEN xtype = 'V' THEN 1
    END AS Is_View
FROM dbo.sysobjects
    where uid = (select schema_id from sys.Schemas where name = 'webcenter')
    and (xtype = 'U' or xtype = 'V')
;

-- WC_TASKS_RELATIONS_Q
create view WcTasks_RelationsQ
as
select r.Id as R_id, r.Deleted as R_Deleted, r.Last_Modified as R_Last_Modified, a.Id as WCT_Id, a.Deleted as WCT_Deleted, a.Last_Modified as WCT_Last_Modified, a.Project_ID as WCT_Project_ID, a.Task_type_ID as WCT_Task_type_ID, a.Task_Name as WCT_Task_Name, a.Task_Description as WCT_Task_Description, a.Task_Status_ID as WCT_Task_Status_ID, webcenter.get_WCStatus_name(a.Task_Status_ID) as WCT_Task_Status_Name, a.Task_Owner_ID as WCT_Task_Owner_ID, a.Delegate_Id as WCT_Task_Delegate_ID, a.Group_Owner as WCT_Group_Owner, a.Task_Creator_ID as WCT_Task_creator_ID, a.Creator_Delegate_Id as WCT_Task_Creator_Delegate_ID, a.prev_owner_id as WCT_Prev_Owner_ID, a.Previous_Owner_Group as WCT_Previous_Owner_Group, a.Due_Date as WCT_Due_Date, a.DueDate_Attribute_ID as WCT_DueDate_Attribute_ID, a.DueDate_Offset as WCT_DueDate_Offset, a.Started_Date as WCT_Started_Date, a.Estimated_DAte as WCT_Estimated_DAte, a.Completed_DAte as WCT_Completed_DAte, a.created_date as WCT_Created_Date, a.OverDue_Notification_Sent as WCT_OverDue_Notification_Sent, a.OverDue_Notification_Sent_At as WCT_ODue_Notification_Sent_At, a.Lead_Time as WCT_Lead_Time, a.Link_Predecessors_Docs as WCT_Link_Predecessors_Docs, a.Start_Task_Condition as WCT_Start_Task_Condition, a.Allow_Manual_Start as WCT_Allow_Manual_Start, a.New_Project_Status_ID as WCT_New_Project_Status_ID, a.Signed_Task as WCT_Signed_Task, b.Id as PRED_Id, b.Deleted as PRED_Deleted, b.Last_Modified as PRED_Last_Modified, b.Project_ID as PRED_Project_ID, b.Task_type_ID as PRED_Task_type_ID, b.Task_Name as PRED_Task_Name, b.Task_Description as PRED_Task_Description, b.Task_Status_ID as PRED_Task_Status_ID, webcenter.get_WCStatus_name(b.Task_Status_ID) as PRED_Task_Status_Name, b.Task_Owner_ID as PRED_Task_Owner_ID, b.Delegate_Id as PRED_Delegate_Id, b.Group_Owner as PRED_Group_Owner, b.Task_Creator_ID as PRED_Task_Creator_ID, b.Creator_Delegate_Id as PRED_Creator_Delegate_Id, b.prev_owner_id as PRED_prev_owner_id, b.Previous_Owner_Group as PRED_Previous_Owner_Group, b.Due_Date as PRED_Due_Date, b.DueDate_Attribute_ID as PRED_DueDate_Attribute_ID, b.DueDate_Offset as PRED_DueDate_Offset, b.Started_Date as PRED_Started_Date, b.Estimated_DAte as PRED_Estimated_DAte, b.Completed_DAte as PRED_Completed_DAte, b.created_date as PRED_created_date, b.OverDue_Notification_Sent as PRED_OverDue_Notification_Sent, b.OverDue_Notification_Sent_At as PRED_OverDue_Notification_Sent_At, b.Lead_Time as PRED_Lead_Time, b.Start_Task_Condition as PRED_Start_Task_Condition, b.Allow_Manual_Start as PRED_Allow_Manual_Start, b.New_Project_Status_ID as PRED_New_Project_Status_ID, b.Signed_Task as PRED_Signed_Task from WcTasks_Relations r join PROJECT_WCTasks a on r.WcTask_Id = a.Id join PROJECT_WCTasks b on r.Predecessor_Id = b.Id where r.Deleted = 0 and a.Deleted = 0 and b.Deleted = 0;

-- WC_TASK_TYPE_SPECIFICATIONS_Q
create view WCTask_Type_SpecificationsQ
as
select WCTask_Type_Specification_Map.Id as WCTTA_Id, WCTask_Type_Specification_Map.Deleted as WCTTA_Deleted, WCTask_Type_Specification_Map.Last_Modified as WCTTA_Last_Modified, WCTask_Type_Specification_Map.Task_Type_ID as WCTTA_Task_Type_ID, WCTask_Type_Specification_Map.Attr_ID as WCTTA_Attr_ID, WCTask_Type_Specification_Map.Is_Required as WCTTA_Is_Required, WCTask_Type_Specification_Map.Display_Order as WCTTA_Display_Order, Attributes.Id as ATTR_Id, Attributes.Deleted as ATTR_Deleted, Attributes.Last_Modified as ATTR_Last_Modified, Attributes.AttributeName as ATTR_AttributeName, Attributes.Description as ATTR_Description, Attributes.Unit_Type_id as ATTR_Unit_Type_id, Attributes.RSet_Id as ATTR_RSet_Id, Attributes.Attr_Type as ATTR_Type, Attributes.defExp as ATTR_defExp, Attributes.languageTag as ATTR_languageTag, Attributes.RightToLeft as ATTR_RightToLeft, Attributes.Add_To_BOM as ATTR_AddToBOM, Attributes.Add_To_BOM_Editable as ATTR_AddToBOM_Editable, Attributes.Show_Count as ATTR_ShowCount, Attributes.Reference_Category_Id as ATTR_RefCategory_Id, Attributes.Doc_Reference_Mode as ATTR_DocRefMode from WCTask_Type_Specification_Map WCTask_Type_Specification_Map join Attributes Attributes on WCTask_Type_Specification_Map.Attr_ID = Attributes.Id where WCTask_Type_Specification_Map.Deleted = 0 and Attributes.Deleted = 0 and (BITAND(Attributes.Attr_Type, 16)) = 16;

-- WCTASK_TYPES_Q
create view wctask_typesQ
as
(select WCTask_type.Id as WCTT_Id, WCTask_type.Deleted as WCTT_Deleted, WCTask_type.Last_Modified as WCTT_Last_Modified, WCTask_type.Type_Name as WCTT_type_Name, WCTask_type.Description as WCTT_Description, WCTask_type.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, WCTask_type.Approximate_Length as WCTT_Approximate_Length, WCTask_type.Approximate_Time as WCTT_Approximate_Time, WCTask_type.Creator_ID as WCTT_Creator_ID, WCTask_type.Properties as WCTT_Properties, WCTask_type.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, WCTask_type.def_doc_folder_name as WCTT_def_doc_folder_name, WCTask_type.documents_prefs as WCTT_documents_prefs, WCTask_type.discussions_prefs as WCTT_discussions_prefs, WCTask_type.Discussion_Context as WCTT_Discussion_Context, WCTask_type.Show_Document_Discussions as WCTT_Show_Document_Discussions, WCTask_type.Icon_URL as WCTT_Icon_URL, '0' as WCTT_HasWorkflow, WCTask_type.Restrict_Assignees as WCTT_restrict_assignees, WCTask_type.Main_Assignee_ID as WCTT_Main_Assignee_ID, WCTask_type.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, WCTask_type.Notify_Creator as WCTT_Notify_Creator, WCTask_type.Automatically_Deleted as WCTT_Automatically_Deleted, WCTask_type.Deep_Validation as WCTT_Deep_Validation, WCTask_type.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, WCTask_type.DueDate_Offset as WCTT_DueDate_Offset, WCTask_type.DueDate_Editable as WCTT_DueDate_Editable, WCTask_type.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, WCTask_type.Dashboard_ID as WCTT_Dashboard_ID, WCTask_type.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, WCTask_type.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, WCTask_type.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, WCTask_type.Layout_XML_Dirty as WCTT_Layout_XML_Dirty, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from WCTask_type WCTask_type left join Users Users on Users.Id = WCTask_type.Creator_ID where WCTask_type.Deleted = 0 and WCTask_type.Workflow_XML is null) union all (select WCTask_type.Id as WCTT_Id, WCTask_type.Deleted as WCTT_Deleted, WCTask_type.Last_Modified as WCTT_Last_Modified, WCTask_type.Type_Name as WCTT_type_Name, WCTask_type.Description as WCTT_Description, WCTask_type.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, WCTask_type.Approximate_Length as WCTT_Approximate_Length, WCTask_type.Approximate_Time as WCTT_Approximate_Time, WCTask_type.Creator_ID as WCTT_Creator_ID, WCTask_type.Properties as WCTT_Properties, WCTask_type.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, WCTask_type.def_doc_folder_name as WCTT_def_doc_folder_name, WCTask_type.documents_prefs as WCTT_documents_prefs, WCTask_type.discussions_prefs as WCTT_discussions_prefs, WCTask_type.Discussion_Context as WCTT_Discussion_Context, WCTask_type.Show_Document_Discussions as WCTT_Show_Document_Discussions, WCTask_type.Icon_URL as WCTT_Icon_URL, '1' as WCTT_HasWorkflow, WCTask_type.Restrict_Assignees as WCTT_restrict_assignees, WCTask_type.Main_Assignee_ID as WCTT_Main_Assignee_ID, WCTask_type.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, WCTask_type.Notify_Creator as WCTT_Notify_Creator, WCTask_type.Automatically_Deleted as WCTT_Automatically_Deleted, WCTask_type.Deep_Validation as WCTT_Deep_Validation, WCTask_type.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, WCTask_type.DueDate_Offset as WCTT_DueDate_Offset, WCTask_type.DueDate_Editable as WCTT_DueDate_Editable, WCTask_type.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, WCTask_type.Dashboard_ID as WCTT_Dashboard_ID, WCTask_type.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, WCTask_type.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, WCTask_type.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, WCTask_type.Layout_XML_Dirty as WCTT_Layout_XML_Dirty, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date from WCTask_type WCTask_type left join Users Users on Users.Id = WCTask_type.Creator_ID where WCTask_type.Deleted = 0 and WCTask_type.Workflow_XML is not null);

-- WC_TASK_TYPE_STATUS_Q
create view WCtask_type_statusQ
as
select WCTask_Type_Status.Id as WCT_Id, WCTask_Type_Status.Deleted as WCT_Deleted, WCTask_Type_Status.Status_ID as WCT_Task_Status_ID, WCTask_Type_Status.Task_Type_ID as WCT_Task_type_ID, WCTask_type.Id as WCTT_Id, WCTask_type.Deleted as WCTT_Deleted, WCTask_type.Last_Modified as WCTT_Last_Modified, WCTask_type.Type_Name as WCTT_type_Name, WCTask_type.Description as WCTT_Description, WCTask_type.Finish_if_Compeleted as WCTT_Finish_if_Compeleted, WCTask_type.Approximate_Length as WCTT_Approximate_Length, WCTask_type.Approximate_Time as WCTT_Approximate_Time, WCTask_type.Creator_ID as WCTT_Creator_ID, WCTask_type.Properties as WCTT_Properties, WCTask_type.def_doc_attr_cat_id as WCTT_def_doc_attr_cat_id, WCTask_type.def_doc_folder_name as WCTT_def_doc_folder_name, WCTask_type.documents_prefs as WCTT_documents_prefs, WCTask_type.discussions_prefs as WCTT_discussions_prefs, WCTask_type.Discussion_Context as WCTT_Discussion_Context, WCTask_type.Show_Document_Discussions as WCTT_Show_Document_Discussions, WCTask_type.Restrict_Assignees as WCTT_restrict_assignees, WCTask_type.Main_Assignee_ID as WCTT_Main_Assignee_ID, WCTask_type.Empty_Spec_Clean_ProjAttr as WCTT_Empty_Spec_Clean_ProjAttr, WCTask_type.Notify_Creator as WCTT_Notify_Creator, WCTask_type.Automatically_Deleted as WCTT_Automatically_Deleted, WCTask_type.Deep_Validation as WCTT_Deep_Validation, WCTask_type.DueDate_Attribute_ID as WCTT_DueDate_Attribute_ID, WCTask_type.DueDate_Offset as WCTT_DueDate_Offset, WCTask_type.DueDate_Editable as WCTT_DueDate_Editable, WCTask_type.Passwd_Req_On_Completion as WCTT_Passwd_Req_On_Completion, WCTask_type.Dashboard_ID as WCTT_Dashboard_ID, WCTask_type.Creation_Dashboard_ID as WCTT_Creation_Dashboard_ID, WCTask_type.Execution_Dashboard_ID as WCTT_Execution_Dashboard_ID, WCTask_type.Execution_Dashboard_Opens_Viewer as WCTT_Execution_Dashboard_Opens_Viewer, WC_Statuses.Id as WCS_Id, WC_Statuses.Deleted as WCS_Deleted, WC_Statuses.Status_Name as WCS_Status_Name, WC_Statuses.Status_Type as WCS_Status_Type, WC_Statuses.Translation_Tag as WCS_Translation_Tag, WC_Statuses.Icon_URL as WCS_Icon_URL, WC_Statuses.Display_Order as WCS_Display_Order from WCTask_Type_Status WCTask_Type_Status join WC_Statuses WC_Statuses on WCTask_Type_Status.Status_ID = WC_Statuses.Id join WCTask_type WCTask_type on WCTask_type.Id = WCTask_Type_Status.Task_Type_ID where WC_Statuses.Deleted = 0 and WCTask_type.Deleted = 0;

-- APPROVAL_MASTER_Q
create view Approval_MasterQ
as
(select am.ID as id, am.Deleted as deleted, am.Last_Modified as Last_Modified, am.DocVersion_ID as DocVersion_Id, am.User_ID as User_ID, am.Group_ID as Group_ID, am.Project_Id as Project_Id, am.PMIsMaster as PMIsMaster, Projects.ProjectName as P_ProjectName, Projects.Status_id as P_Status_id, Project_Statuses.isActiveFlag as P_Is_project_status_active, (case when am.Group_ID is null then '' else webcenter.get_group_name(am.Group_ID) end) as G_GroupName, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Documents.DocName as D_DocName, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_UrlName, Documents.last_Revision as D_last_revision, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus from Approval_Master_resolvePMQ am join docVersion_approval_info docVersion_approval_info on am.DocVersion_ID = docVersion_approval_info.DocVer_ID and docVersion_approval_info.Is_Current_Stage = 1 join Doc_Version Doc_Version on am.DocVersion_ID = Doc_Version.Id and Doc_Version.Deleted = 0 join Documents Documents on Documents.Id = Doc_Version.Doc_Id and Documents.Deleted = 0 and Documents.Last_Version_Index = Doc_Version.Version_counter join Projects Projects on Projects.Id = am.Project_Id and Projects.Deleted = 0 join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id) union (select am.ID as id, am.Deleted as deleted, am.Last_Modified as Last_Modified, am.DocVersion_ID as DocVersion_Id, pug.U_Id as User_ID, am.Group_ID as Group_ID, am.Project_Id as Project_Id, am.PMIsMaster as PMIsMaster, Projects.ProjectName as P_ProjectName, Projects.Status_id as P_Status_id, Project_Statuses.isActiveFlag as P_Is_project_status_active, (case when am.Group_ID is null then '' else webcenter.get_group_name(am.Group_ID) end) as G_GroupName, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_Romd, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_doc_type_id, Doc_Version.orig_file_name as V_Orig_file_name, Doc_Version.PDF_proofing as V_PDF_proofing, Doc_Version.File_Size as V_File_Size, Doc_Version.App_Status_ID as V_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Documents.DocName as D_DocName, Documents.Id as D_Id, Documents.Deleted as D_Deleted, Documents.Last_Modified as D_Last_Modified, Documents.Description as D_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_IsUrl, Documents.URLName as D_UrlName, Documents.last_Revision as D_last_revision, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus from Approval_Master_resolvePMQ am join docVersion_approval_info docVersion_approval_info on am.DocVersion_ID = docVersion_approval_info.DocVer_ID and docVersion_approval_info.Is_Current_Stage = 1 join Doc_Version Doc_Version on am.DocVersion_ID = Doc_Version.Id and Doc_Version.Deleted = 0 join Documents Documents on Documents.Id = Doc_Version.Doc_Id and Documents.Last_Version_Index = Doc_Version.Version_counter and Documents.Deleted = 0 join Project_Users_Groups_RolesQ pug on am.Group_ID = pug.G_Id and am.Project_Id = pug.P_Id join Projects Projects on Projects.Id = am.Project_Id and Projects.Deleted = 0 join Project_Statuses Project_Statuses on Projects.Status_id = Project_Statuses.Id);

-- BOARD_LOCATION_DEF_VIS_Q
create view board_location_def_visQ
as
select company_list_with_locationsQ.C_Id as C_Id, company_list_with_locationsQ.C_Deleted as C_Deleted, company_list_with_locationsQ.C_Last_Modified as C_Last_Modified, company_list_with_locationsQ.C_CompanyName as C_CompanyName, company_list_with_locationsQ.C_LegalName as C_LegalName, company_list_with_locationsQ.C_Menu_ID as C_Menu_ID, company_list_with_locationsQ.L_Id as L_Id, company_list_with_locationsQ.L_Deleted as L_Deleted, company_list_with_locationsQ.L_Last_Modified as L_Last_Modified, company_list_with_locationsQ.L_LocationName as L_LocationName, company_list_with_locationsQ.L_LocationShortName as L_LocationShortName, company_list_with_locationsQ.L_Company_ID as L_Company_ID, company_list_with_locationsQ.L_Addr1 as L_Addr1, company_list_with_locationsQ.L_Addr2 as L_Addr2, company_list_with_locationsQ.L_City as L_City, company_list_with_locationsQ.L_LocationState as L_LocationState, company_list_with_locationsQ.L_Zip as L_Zip, company_list_with_locationsQ.L_Country as L_Country, company_list_with_locationsQ.L_Phone as L_Phone, company_list_with_locationsQ.L_Fax as L_Fax, board_location_def_vis.Id as BL_id, board_location_def_vis.Deleted as BL_deleted, board_location_def_vis.Last_Modified as BL_Last_Modified, Board.Id as B_ID, Board.Deleted as B_Deleted, Board.Last_Modified as B_Last_Modified, Board.boardCode as B_CODE, Board.description as B_DESCRIPTION from company_list_with_locationsQ company_list_with_locationsQ join board_location_def_vis board_location_def_vis on company_list_with_locationsQ.L_Id = board_location_def_vis.Location_ID join Board Board on board_location_def_vis.Board_ID = Board.Id;

-- DOC_ATTRIBUTE_Q
create view Doc_AttributeQ
as
select x.* from (select Doc_VersionTable.Id as V_Id, Doc_VersionTable.Deleted as V_Deleted, Doc_VersionTable.Last_Modified as V_Last_Modified, Doc_VersionTable.Doc_Id as V_Doc_Id, Doc_VersionTable.Encoded_Name as V_Encoded_Name, Doc_VersionTable.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_VersionTable.Comments as V_Comments, Doc_VersionTable.Category_Id as V_Category_Id, Doc_VersionTable.Author_Id as V_Author_Id, Doc_VersionTable.Created_Date as V_Created_Date, Doc_VersionTable.Romd as V_Romd, Doc_VersionTable.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_VersionTable.Version_counter as V_Version_counter, Doc_VersionTable.upload_doc_type_id as V_doc_type_id, Doc_VersionTable.orig_file_name as V_Orig_file_name, Doc_VersionTable.PDF_proofing as V_PDF_proofing, Doc_VersionTable.File_Size as V_File_Size, Doc_VersionTable.App_Status_ID as V_App_Status_ID, Doc_VersionTable.App_Cycle as V_App_Cycle, Doc_VersionTable.Revision as V_Revision, Attributes.Id as ATTR_Id, Attributes.Deleted as ATTR_Deleted, Attributes.Last_Modified as ATTR_Last_Modified, Attributes.AttributeName as ATTR_AttributeName, Attributes.Description as ATTR_Description, Attributes.Unit_Type_id as ATTR_Unit_Type_id, Attributes.RSet_Id as ATTR_RSet_Id, Attributes.Attr_Type as ATTR_Type, Attributes.defExp as ATTR_defExp, Attributes.languageTag as ATTR_languageTag, Attributes.RightToLeft as ATTR_RightToLeft, Attributes.Add_To_BOM as ATTR_AddToBOM, Attributes.Add_To_BOM_Editable as ATTR_AddToBOM_Editable, Attributes.Show_Count as ATTR_ShowCount, Attributes.Reference_Category_Id as ATTR_RefCategory_Id, Attributes.Doc_Reference_Mode as ATTR_DocRefMode, Doc_Attribute_ValuesQ.DATTR_Doc_Id as DATTR_Doc_Id, Doc_Attribute_ValuesQ.DATTR_Version_Id as DATTR_Version_Id, Doc_Attribute_ValuesQ.BATTR_Id as BATTR_Id, Doc_Attribute_ValuesQ.BATTR_Deleted as BATTR_Deleted, Doc_Attribute_ValuesQ.BATTR_Last_Modified as BATTR_Last_Modified, Doc_Attribute_ValuesQ.BATTR_Attr_Id as BATTR_Attr_Id, Doc_Attribute_ValuesQ.BATTR_Attr_Value as BATTR_Attr_Value, Doc_Attribute_ValuesQ.BATTR_Attr_Value_XML as BATTR_Attr_Value_XML, Doc_Attribute_ValuesQ.BATTR_Uses_XML_Value as BATTR_Uses_XML_Value, Doc_Attribute_ValuesQ.DOCREF_Id as DOCREF_Id, Doc_Attribute_ValuesQ.DOCREF_Deleted as DOCREF_Deleted, Doc_Attribute_ValuesQ.DOCREF_Last_Modified as DOCREF_Last_Modified, Doc_Attribute_ValuesQ.DOCREF_Order as DOCREF_Order, Doc_Attribute_ValuesQ.DOCREF_DocVersion_Id as DOCREF_DocVersion_Id, Doc_Attribute_ValuesQ.DOCREF_DocAttr_Id as DOCREF_DocAttr_Id, Doc_Attribute_ValuesQ.DOCREF_ProjAttr_Id as DOCREF_ProjAttr_Id, Doc_Attribute_ValuesQ.DOCREF_TaskAttr_Id as DOCREF_TaskAttr_Id, Doc_Attribute_ValuesQ.DOCREF_SubVersionAttr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_DocName, Documents.Id as DOCREF_DocId, DocRef_VersionTable.App_Status_ID as DOCREF_AppStatus, DocRef_VersionTable.App_Cycle as DOCREF_AppCycle, DocRef_VersionTable.Version_counter as DOCREF_VersionCounter, DocRef_VersionTable.upload_doc_type_id as DOCREF_DocTypeId, (select acatmap.display_order as display_order from Attribute_Category_Map acatmap where acatmap.Category_Id = Doc_VersionTable.Category_Id and acatmap.Attr_Id = Doc_Attribute_ValuesQ.BATTR_Attr_Id) as ATTRCAT_ORDER_FIELD, (select acatmap.Ref_Prop_Restricted_Attr_Id as Ref_Prop_Restricted_Attr_Id from Attribute_Category_Map acatmap where acatmap.Category_Id = Doc_VersionTable.Category_Id and acatmap.Attr_Id = Doc_Attribute_ValuesQ.BATTR_Attr_Id) as ATTRCAT_Ref_Prop_Restricted_Attr_Id, (select acatmap.Deleted as deleted from Attribute_Category_Map acatmap where acatmap.Category_Id = Doc_VersionTable.Category_Id and acatmap.Attr_Id = Doc_Attribute_ValuesQ.BATTR_Attr_Id) as ATTRCAT_Deleted, Doc_Attribute_ValuesQ.DRPROP_Id as DRPROP_Id, Doc_Attribute_ValuesQ.DRPROP_DocRefAttrID as DRPROP_DocRefAttrID, Doc_Attribute_ValuesQ.DRPROP_Attr_Id as DRPROP_Attr_Id, Doc_Attribute_ValuesQ.DRPROP_Attr_Value as DRPROP_Attr_Value, Doc_Attribute_ValuesQ.DRPROP_Attr_Value_XML as DRPROP_Attr_Value_XML, Doc_Attribute_ValuesQ.DRPROP_Uses_XML_Value as DRPROP_Uses_XML_Value from Doc_Version Doc_VersionTable join Doc_Attribute_ValuesQ Doc_Attribute_ValuesQ on Doc_VersionTable.Id = Doc_Attribute_ValuesQ.DATTR_Version_Id join Attributes Attributes on Doc_Attribute_ValuesQ.BATTR_Attr_Id = Attributes.Id left join Doc_Version DocRef_VersionTable on Doc_Attribute_ValuesQ.DOCREF_DocVersion_Id = DocRef_VersionTable.Id left join Documents Documents on DocRef_VersionTable.Doc_Id = Documents.Id) x where x.ATTRCAT_ORDER_FIELD is not null;

-- DOC_ATTRIBUTE_VALUES_ALL_Q
create view Doc_Attribute_Values_AllQ
as
select Doc_VersionTable.Id as V_Id, Doc_VersionTable.Doc_Id as V_Doc_Id, Doc_Attribute_ValuesQ.DATTR_Doc_Id as DATTR_Doc_Id, Doc_Attribute_ValuesQ.DATTR_Version_Id as DATTR_Version_Id, Doc_Attribute_ValuesQ.BATTR_Id as BATTR_Id, Doc_Attribute_ValuesQ.BATTR_Deleted as BATTR_Deleted, Doc_Attribute_ValuesQ.BATTR_Last_Modified as BATTR_Last_Modified, Doc_Attribute_ValuesQ.BATTR_Attr_Id as BATTR_Attr_Id, Doc_Attribute_ValuesQ.BATTR_Attr_Value as BATTR_Attr_Value, Doc_Attribute_ValuesQ.BATTR_Attr_Value_XML as BATTR_Attr_Value_XML, Doc_Attribute_ValuesQ.BATTR_Uses_XML_Value as BATTR_Uses_XML_Value, Doc_Attribute_ValuesQ.DOCREF_Id as DOCREF_Id, Doc_Attribute_ValuesQ.DOCREF_Deleted as DOCREF_Deleted, Doc_Attribute_ValuesQ.DOCREF_Last_Modified as DOCREF_Last_Modified, Doc_Attribute_ValuesQ.DOCREF_Order as DOCREF_Order, Doc_Attribute_ValuesQ.DOCREF_DocVersion_Id as DOCREF_DocVersion_Id, Doc_Attribute_ValuesQ.DOCREF_DocAttr_Id as DOCREF_DocAttr_Id, Doc_Attribute_ValuesQ.DOCREF_ProjAttr_Id as DOCREF_ProjAttr_Id, Doc_Attribute_ValuesQ.DOCREF_TaskAttr_Id as DOCREF_TaskAttr_Id, Doc_Attribute_ValuesQ.DOCREF_SubVersionAttr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_DocName, Documents.Id as DOCREF_DocId, DocRef_VersionTable.App_Status_ID as DOCREF_AppStatus, DocRef_VersionTable.App_Cycle as DOCREF_AppCycle, DocRef_VersionTable.Version_counter as DOCREF_VersionCounter, DocRef_VersionTable.upload_doc_type_id as DOCREF_DocTypeId, Doc_Attribute_ValuesQ.DRPROP_Id as DRPROP_Id, Doc_Attribute_ValuesQ.DRPROP_DocRefAttrID as DRPROP_DocRefAttrID, Doc_Attribute_ValuesQ.DRPROP_Attr_Id as DRPROP_Attr_Id, Doc_Attribute_ValuesQ.DRPROP_Attr_Value as DRPROP_Attr_Value, Doc_Attribute_ValuesQ.DRPROP_Attr_Value_XML as DRPROP_Attr_Value_XML, Doc_Attribute_ValuesQ.DRPROP_Uses_XML_Value as DRPROP_Uses_XML_Value, Attribute_Category_Map.Id as ATTRCAT_Id, Attribute_Category_Map.Deleted as ATTRCAT_Deleted, Attribute_Category_Map.Last_Modified as ATTRCAT_Last_Modified, Attribute_Category_Map.Category_Id as ATTRCAT_Category_Id, Attribute_Category_Map.Attr_Id as ATTRCAT_Attr_Id, Attribute_Category_Map.display_order as ATTRCAT_ORDER_FIELD, Attribute_Category_Map.Ref_Prop_Restricted_Attr_Id as ATTRCAT_Ref_Prop_Restricted_Attr_Id from Categories Categories join Attribute_Category_Map Attribute_Category_Map on Attribute_Category_Map.Category_Id = Categories.Id left join Doc_Version Doc_VersionTable on Doc_VersionTable.Category_Id = Categories.Id left join Doc_Attribute_ValuesQ Doc_Attribute_ValuesQ on Doc_Attribute_ValuesQ.BATTR_Attr_Id = Attribute_Category_Map.Attr_Id and Doc_Attribute_ValuesQ.DATTR_Version_Id = Doc_VersionTable.Id left join Doc_Version DocRef_VersionTable on Doc_Attribute_ValuesQ.DOCREF_DocVersion_Id = DocRef_VersionTable.Id left join Documents Documents on DocRef_VersionTable.Doc_Id = Documents.Id;

-- PROJECT_ALL_USER_MEMBERS_Q
create view Project_all_user_membersQ
as
(select Project_UsrMembers_LocationQ.M_Project_id as P_id, Project_UsrMembers_LocationQ.U_Id as U_Id, Project_UsrMembers_LocationQ.U_Deleted as U_Deleted, Project_UsrMembers_LocationQ.U_Last_Modified as U_Last_Modified, Project_UsrMembers_LocationQ.U_UserName as U_UserName, Project_UsrMembers_LocationQ.U_Pwrd as U_Pwrd, Project_UsrMembers_LocationQ.U_Location_Id as U_Location_Id, Project_UsrMembers_LocationQ.U_LastName as U_LastName, Project_UsrMembers_LocationQ.U_FirstName as U_FirstName, Project_UsrMembers_LocationQ.U_Email as U_Email, Project_UsrMembers_LocationQ.U_Guaranteed_Access as U_Guaranteed_Access, Project_UsrMembers_LocationQ.U_PhoneNumber as U_PhoneNumber, Project_UsrMembers_LocationQ.U_MobileNumber as U_MobileNumber, Project_UsrMembers_LocationQ.U_Function as U_Function, Project_UsrMembers_LocationQ.U_Active_Until as U_Active_Until, Project_UsrMembers_LocationQ.U_Registered_User as U_Registered_User, Project_UsrMembers_LocationQ.U_Avatar_Filename as U_Avatar_Filename, Project_UsrMembers_LocationQ.U_Avatar_ID as U_Avatar_ID, Project_UsrMembers_LocationQ.U_Timezone_Id as U_Timezone_Id, Project_UsrMembers_LocationQ.U_Creation_Date as U_Creation_Date, 'U' as invited_directly, Project_UsrMembers_LocationQ.M_Deleted as M_Deleted from Project_UsrMembers_LocationQ Project_UsrMembers_LocationQ where Project_UsrMembers_LocationQ.M_Deleted = 0) union (select Project_Group_MembersQ.M_Project_id as P_id, Users.Id as U_Id, Users.Deleted as U_Deleted, Users.Last_Modified as U_Last_Modified, Users.UserName as U_UserName, Users.Pwrd as U_Pwrd, Users.Location_Id as U_Location_Id, Users.LastName as U_LastName, Users.FirstName as U_FirstName, Users.Email as U_Email, Users.guaranteed_access as U_Guaranteed_Access, Users.PhoneNumber as U_PhoneNumber, Users.MobileNumber as U_MobileNumber, Users.UserFunction as U_Function, Users.Active_Until as U_Active_Until, Users.Registered_User as U_Registered_User, Users.Avatar_Filename as U_Avatar_Filename, Users.Avatar_ID as U_Avatar_ID, Users.Timezone_Id as U_Timezone_Id, Users.Creation_Date as U_Creation_Date, 'G' as invited_directly, 0 as M_Deleted from Project_Group_MembersQ Project_Group_MembersQ join Users_in_Group Users_in_Group on Project_Group_MembersQ.M_Group_Id = Users_in_Group.Group_Id join Users Users on Users.Id = Users_in_Group.User_Id where Project_Group_MembersQ.M_Deleted = 0 and Users_in_Group.Deleted = 0);

-- PROJECT_ATTRIBUTE_Q
create view Project_AttributeQ
as
select Projects.Id as P_Id, Projects.Deleted as P_Deleted, Projects.Last_Modified as P_Last_Modified, Projects.ProjectName as P_ProjectName, Projects.Manager_Id as P_Manager_Id, Projects.Description as P_Description, Projects.Thumbnail_Url as P_Thumbnail_Url, Projects.Thumbnail_FP_ID as P_Thumbnail_FP_ID, Projects.IsTemplate as P_IsTemplate, Projects.Customer_Id as P_Customer_Id, Projects.Location_Id as P_Location_Id, Projects.Salesperson_Id as P_Salesperson_Id, Projects.Modified_date as P_Modified_date, Projects.Category_Id as P_Category_Id, Projects.Created_Date as P_Created_Date, Projects.Creator_Id as P_Creator_Id, Projects.Creator_Delegate_Id as P_Creator_Delegate_Id, Projects.Status_id as P_Status_id, Projects.Due_Date as P_Due_date, Projects.DueDate_Attribute_ID as P_DueDate_Attribute_ID, Projects.DueDate_Offset as P_DueDate_Offset, Projects.Group_PM as P_Group_PM, Projects.Project_Priority as P_Project_Priority, Attributes.Id as ATTR_Id, Attributes.Deleted as ATTR_Deleted, Attributes.Last_Modified as ATTR_Last_Modified, Attributes.AttributeName as ATTR_AttributeName, Attributes.Description as ATTR_Description, Attributes.Unit_Type_id as ATTR_Unit_Type_id, Attributes.RSet_Id as ATTR_RSet_Id, Attributes.Attr_Type as ATTR_Type, Attributes.defExp as ATTR_defExp, Attributes.languageTag as ATTR_languageTag, Attributes.RightToLeft as ATTR_RightToLeft, Attributes.Add_To_BOM as ATTR_AddToBOM, Attributes.Add_To_BOM_Editable as ATTR_AddToBOM_Editable, Attributes.Show_Count as ATTR_ShowCount, Attributes.Reference_Category_Id as ATTR_RefCategory_Id, Attributes.Doc_Reference_Mode as ATTR_DocRefMode, Project_Attribute_ValuesQ.PATTR_Project_Id as PATTR_Project_Id, Project_Attribute_ValuesQ.BATTR_Id as BATTR_Id, Project_Attribute_ValuesQ.BATTR_Deleted as BATTR_Deleted, Project_Attribute_ValuesQ.BATTR_Last_Modified as BATTR_Last_Modified, Project_Attribute_ValuesQ.BATTR_Attr_Id as BATTR_Attr_Id, Project_Attribute_ValuesQ.BATTR_Attr_Value as BATTR_Attr_Value, Project_Attribute_ValuesQ.BATTR_Attr_Value_XML as BATTR_Attr_Value_XML, Project_Attribute_ValuesQ.BATTR_Uses_XML_Value as BATTR_Uses_XML_Value, Project_Attribute_ValuesQ.DOCREF_Id as DOCREF_Id, Project_Attribute_ValuesQ.DOCREF_Deleted as DOCREF_Deleted, Project_Attribute_ValuesQ.DOCREF_Last_Modified as DOCREF_Last_Modified, Project_Attribute_ValuesQ.DOCREF_Order as DOCREF_Order, Project_Attribute_ValuesQ.DOCREF_DocVersion_Id as DOCREF_DocVersion_Id, Project_Attribute_ValuesQ.DOCREF_DocAttr_Id as DOCREF_DocAttr_Id, Project_Attribute_ValuesQ.DOCREF_ProjAttr_Id as DOCREF_ProjAttr_Id, Project_Attribute_ValuesQ.DOCREF_TaskAttr_Id as DOCREF_TaskAttr_Id, Project_Attribute_ValuesQ.DOCREF_SubVersionAttr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_DocName, Documents.Id as DOCREF_DocId, Doc_Version.App_Status_ID as DOCREF_AppStatus, Doc_Version.App_Cycle as DOCREF_AppCycle, Doc_Version.Version_counter as DOCREF_VersionCounter, Doc_Version.upload_doc_type_id as DOCREF_DocTypeId, Attribute_Category_Map.display_order as ATTRCAT_ORDER_FIELD, Attribute_Category_Map.Ref_Prop_Restricted_Attr_Id as ATTRCAT_Ref_Prop_Restricted_Attr_Id, Attribute_Category_Map.Deleted as ATTRCAT_Deleted, Project_Attribute_ValuesQ.DRPROP_Id as DRPROP_Id, Project_Attribute_ValuesQ.DRPROP_DocRefAttrID as DRPROP_DocRefAttrID, Project_Attribute_ValuesQ.DRPROP_Attr_Id as DRPROP_Attr_Id, Project_Attribute_ValuesQ.DRPROP_Attr_Value as DRPROP_Attr_Value, Project_Attribute_ValuesQ.DRPROP_Attr_Value_XML as DRPROP_Attr_Value_XML, Project_Attribute_ValuesQ.DRPROP_Uses_XML_Value as DRPROP_Uses_XML_Value from Projects Projects join Project_Attribute_ValuesQ Project_Attribute_ValuesQ on Projects.Id = Project_Attribute_ValuesQ.PATTR_Project_Id join Attributes Attributes on Project_Attribute_ValuesQ.BATTR_Attr_Id = Attributes.Id join Attribute_Category_Map Attribute_Category_Map on Attribute_Category_Map.Category_Id = Projects.Category_Id and Attribute_Category_Map.Attr_Id = Project_Attribute_ValuesQ.BATTR_Attr_Id left join Doc_Version Doc_Version on Project_Attribute_ValuesQ.DOCREF_DocVersion_Id = Doc_Version.Id left join Documents Documents on Doc_Version.Doc_Id = Documents.Id;

-- PROJECTS_ALL_Q
create view projectsAllQ
as
(select null as Manager_ID, ProjectsIAmInQ.member_user_ID as member_user_ID, ProjectsIAmInQ.P_ID as P_ID, ProjectsIAmInQ.P_ProjectName as P_ProjectName, ProjectsIAmInQ.P_Last_Modified as P_Last_Modified, ProjectsIAmInQ.P_Manager_Id as P_Manager_Id, ProjectsIAmInQ.P_Description as P_Description, ProjectsIAmInQ.P_Modified_date as P_Modified_date, ProjectsIAmInQ.P_Created_Date as P_Created_Date, ProjectsIAmInQ.P_Creator_Id as P_Creator_Id, ProjectsIAmInQ.P_Creator_Delegate_Id as P_Creator_Delegate_Id, ProjectsIAmInQ.P_Status_id as P_Status_id, ProjectsIAmInQ.P_Due_date as P_Due_date, ProjectsIAmInQ.P_DueDate_Attribute_ID as P_DueDate_Attribute_ID, ProjectsIAmInQ.P_DueDate_Offset as P_DueDate_Offset, ProjectsIAmInQ.P_Group_PM as P_Group_PM, ProjectsIAmInQ.P_Thumbnail_Url as P_Thumbnail_Url, ProjectsIAmInQ.P_Thumbnail_FP_ID as P_Thumbnail_FP_ID, ProjectsIAmInQ.P_Project_Priority as P_Project_Priority, ProjectsIAmInQ.P_Is_project_status_active as P_Is_project_status_active, ProjectsIAmInQ.G_GroupName as G_GroupName, ProjectsIAmInQ.U_LastName as U_LastName from ProjectsIAmInQ ProjectsIAmInQ) union (select ProjectsIManageQ.Manager_ID as Manager_ID, null as member_user_ID, ProjectsIManageQ.P_ID as P_ID, ProjectsIManageQ.P_ProjectName as P_ProjectName, ProjectsIManageQ.P_Last_Modified as P_Last_Modified, ProjectsIManageQ.P_Manager_Id as P_Manager_Id, ProjectsIManageQ.P_Description as P_Description, ProjectsIManageQ.P_Modified_date as P_Modified_date, ProjectsIManageQ.P_Created_Date as P_Created_Date, ProjectsIManageQ.P_Creator_Id as P_Creator_Id, ProjectsIManageQ.P_Creator_Delegate_Id as P_Creator_Delegate_Id, ProjectsIManageQ.P_Status_id as P_Status_id, ProjectsIManageQ.P_Due_date as P_Due_date, ProjectsIManageQ.P_DueDate_Attribute_ID as P_DueDate_Attribute_ID, ProjectsIManageQ.P_DueDate_Offset as P_DueDate_Offset, ProjectsIManageQ.P_Group_PM as P_Group_PM, ProjectsIManageQ.P_Thumbnail_Url as P_Thumbnail_Url, ProjectsIManageQ.P_Thumbnail_FP_ID as P_Thumbnail_FP_ID, ProjectsIManageQ.P_Project_Priority as P_Project_Priority, ProjectsIManageQ.P_Is_project_status_active as P_Is_project_status_active, ProjectsIManageQ.G_GroupName as G_GroupName, ProjectsIManageQ.U_LastName as U_LastName from ProjectsIManageQ ProjectsIManageQ);

-- PROJECT_WCTASK_SPECIFICATION_Q
create view Project_WCtask_SpecificationQ
as
select WCTask_Type_SpecificationsQ.WCTTA_Id as WCTTA_Id, WCTask_Type_SpecificationsQ.WCTTA_Deleted as WCTTA_Deleted, WCTask_Type_SpecificationsQ.WCTTA_Last_Modified as WCTTA_Last_Modified, WCTask_Type_SpecificationsQ.WCTTA_Task_Type_ID as WCTTA_Task_Type_ID, WCTask_Type_SpecificationsQ.WCTTA_Attr_ID as WCTTA_Attr_ID, WCTask_Type_SpecificationsQ.WCTTA_Is_Required as WCTTA_Is_Required, WCTask_Type_SpecificationsQ.WCTTA_Display_Order as WCTTA_Display_Order, WCTask_Type_SpecificationsQ.ATTR_Id as ATTR_Id, WCTask_Type_SpecificationsQ.ATTR_Deleted as ATTR_Deleted, WCTask_Type_SpecificationsQ.ATTR_Last_Modified as ATTR_Last_Modified, WCTask_Type_SpecificationsQ.ATTR_AttributeName as ATTR_AttributeName, WCTask_Type_SpecificationsQ.ATTR_Description as ATTR_Description, WCTask_Type_SpecificationsQ.ATTR_Unit_Type_id as ATTR_Unit_Type_id, WCTask_Type_SpecificationsQ.ATTR_RSet_Id as ATTR_RSet_Id, WCTask_Type_SpecificationsQ.ATTR_Type as ATTR_Type, WCTask_Type_SpecificationsQ.ATTR_defExp as ATTR_DefExp, WCTask_Type_SpecificationsQ.ATTR_languageTag as ATTR_languageTag, WCTask_Type_SpecificationsQ.ATTR_RightToLeft as ATTR_RightToLeft, WCTask_Type_SpecificationsQ.ATTR_RefCategory_Id as ATTR_RefCategory_Id, WCTask_Type_SpecificationsQ.ATTR_DocRefMode as ATTR_DocRefMode, PROJECT_WCTasks.Id as PWCTATTR_Task_Id, PROJECT_WCTasks.Project_ID as PWCTATTR_Project_Id, Project_WCtask_Spec_ValueQ.BATTR_Id as BATTR_Id, Project_WCtask_Spec_ValueQ.BATTR_Deleted as BATTR_Deleted, Project_WCtask_Spec_ValueQ.BATTR_Last_Modified as BATTR_Last_Modified, WCTask_Type_SpecificationsQ.ATTR_Id as BATTR_Attr_Id, Project_WCtask_Spec_ValueQ.BATTR_Attr_Value as BATTR_Attr_Value, Project_WCtask_Spec_ValueQ.BATTR_Attr_Value_XML as BATTR_Attr_Value_XML, Project_WCtask_Spec_ValueQ.BATTR_Uses_XML_Value as BATTR_Uses_XML_Value, Project_WCtask_Spec_ValueQ.DOCREF_Id as DOCREF_Id, Project_WCtask_Spec_ValueQ.DOCREF_Deleted as DOCREF_Deleted, Project_WCtask_Spec_ValueQ.DOCREF_Last_Modified as DOCREF_Last_Modified, Project_WCtask_Spec_ValueQ.DOCREF_Order as DOCREF_Order, Project_WCtask_Spec_ValueQ.DOCREF_DocVersion_Id as DOCREF_DocVersion_Id, Project_WCtask_Spec_ValueQ.DOCREF_DocAttr_Id as DOCREF_DocAttr_Id, Project_WCtask_Spec_ValueQ.DOCREF_ProjAttr_Id as DOCREF_ProjAttr_Id, Project_WCtask_Spec_ValueQ.DOCREF_TaskAttr_Id as DOCREF_TaskAttr_Id, Project_WCtask_Spec_ValueQ.DOCREF_SubVersionAttr_Id as DOCREF_SubVersionAttr_Id, Documents.DocName as DOCREF_DocName, Documents.Id as DOCREF_DocId, DocRef_VersionTable.App_Status_ID as DOCREF_AppStatus, DocRef_VersionTable.App_Cycle as DOCREF_AppCycle, DocRef_VersionTable.Version_counter as DOCREF_VersionCounter, DocRef_VersionTable.upload_doc_type_id as DOCREF_DocTypeId, Project_WCtask_Spec_ValueQ.DRPROP_Id as DRPROP_Id, Project_WCtask_Spec_ValueQ.DRPROP_DocRefAttrID as DRPROP_DocRefAttrID, Project_WCtask_Spec_ValueQ.DRPROP_Attr_Id as DRPROP_Attr_Id, Project_WCtask_Spec_ValueQ.DRPROP_Attr_Value as DRPROP_Attr_Value, Project_WCtask_Spec_ValueQ.DRPROP_Attr_Value_XML as DRPROP_Attr_Value_XML, Project_WCtask_Spec_ValueQ.DRPROP_Uses_XML_Value as DRPROP_Uses_XML_Value from WCTask_Type_SpecificationsQ WCTask_Type_SpecificationsQ join PROJECT_WCTasks PROJECT_WCTasks on WCTask_Type_SpecificationsQ.WCTTA_Task_Type_ID = PROJECT_WCTasks.Task_type_ID left join Project_WCtask_Spec_ValueQ Project_WCtask_Spec_ValueQ on WCTask_Type_SpecificationsQ.WCTTA_Attr_ID = Project_WCtask_Spec_ValueQ.BATTR_Attr_Id and PROJECT_WCTasks.Id = Project_WCtask_Spec_ValueQ.PWCTATTR_Task_Id and (Project_WCtask_Spec_ValueQ.BATTR_Deleted = 0 or Project_WCtask_Spec_ValueQ.BATTR_Deleted is null) left join Doc_Version DocRef_VersionTable on Project_WCtask_Spec_ValueQ.DOCREF_DocVersion_Id = DocRef_VersionTable.Id left join Documents Documents on DocRef_VersionTable.Doc_Id = Documents.Id where PROJECT_WCTasks.Deleted = 0;

-- SUBMITTED_APPROVALS_Q
create view Submitted_ApprovalsQ
as
(select sa.ID as Id, sa.Deleted as Deleted, sa.Last_Modified as Last_Modified, sa.DocVersion_Id as DocVersion_Id, sa.Doc_Id as Doc_Id, sa.Project_Id as Project_Id, sa.ID as Submitted_Approval_Status_ID, sa.Approval_Status as Approval_Status, sa.Submitted_Date as Submitted_Date, sa.Approval_Comment as Approval_Comment, sa.ReasonsForRejection as ReasonsForRejection, sa.User_ID as User_ID, sa.Delegate_ID as Delegate_ID, sa.Group_ID as Group_ID, sa.Approver_ID as Approver_ID, sa.Approver_Group_ID as Approver_Group_ID, sa.Forwarded_Approver_ID as Forwarded_Approver_ID, sa.VersionPageIndex as VersionPageIndex, sa.Stage_ID as Stage_ID, sa.Stage_Name as Stage_Name, sa.Stage_Counter as Stage_Counter, sa.CopiedFrom as CopiedFrom, sa.CopiedFrom_Counter as CopiedFrom_Counter, sa.CopiedFrom_SubmittedDate as CopiedFrom_SubmittedDate, sa.Signed_Approval as Signed_Approval, Projects.ProjectName as P_ProjectName, Projects.Status_id as P_Status_id, Project_Statuses.isActiveFlag as P_Is_project_status_active, '' as G_GroupName, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_ROMD, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_Doc_Type_Id, Doc_Version.orig_file_name as v_orig_file_name, Doc_Version.PDF_proofing as v_PDF_proofing, Doc_Version.File_Size as v_File_Size, Doc_Version.App_Status_ID as v_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Documents.DocName as D_DocName, Documents.Id as D_id, Documents.Deleted as D_Deleted, Documents.Last_Modified as d_Last_Modified, Documents.Description as d_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_isUrl, Documents.URLName as D_UrlName, Documents.last_Revision as D_last_revision, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus from Submitted_Approval_StatusQ sa, Doc_Version Doc_Version, Documents Documents, docVersion_approval_info docVersion_approval_info, Projects Projects, Project_Statuses Project_Statuses where sa.DocVersion_Id = Doc_Version.Id and Doc_Version.Doc_Id = Documents.Id and sa.Group_ID is null and sa.DocVersion_Id = docVersion_approval_info.DocVer_ID and sa.Stage_ID = docVersion_approval_info.Stage_ID and Documents.Deleted = 0 and Doc_Version.Deleted = 0 and Projects.Id = sa.Project_Id and Projects.Deleted = 0 and Project_Statuses.Id = Projects.Status_id and Project_Statuses.Deleted = 0) union (select sa.ID as Id, sa.Deleted as Deleted, sa.Last_Modified as Last_Modified, sa.DocVersion_Id as DocVersion_Id, sa.Doc_Id as Doc_Id, sa.Project_Id as Project_Id, sa.ID as Submitted_Approval_Status_ID, sa.Approval_Status as Approval_Status, sa.Submitted_Date as Submitted_Date, sa.Approval_Comment as Approval_Comment, sa.ReasonsForRejection as ReasonsForRejection, sa.User_ID as User_ID, sa.Delegate_ID as Delegate_ID, sa.Group_ID as Group_ID, sa.Approver_ID as Approver_ID, sa.Approver_Group_ID as Approver_Group_ID, sa.Forwarded_Approver_ID as Forwarded_Approver_ID, sa.VersionPageIndex as VersionPageIndex, sa.Stage_ID as Stage_ID, sa.Stage_Name as Stage_Name, sa.Stage_Counter as Stage_Counter, sa.CopiedFrom as CopiedFrom, sa.CopiedFrom_Counter as CopiedFrom_Counter, sa.CopiedFrom_SubmittedDate as CopiedFrom_SubmittedDate, sa.Signed_Approval as Signed_Approval, Projects.ProjectName as P_ProjectName, Projects.Status_id as P_Status_id, Project_Statuses.isActiveFlag as P_Is_project_status_active, Groups.GroupName as G_GroupName, Doc_Version.Id as V_Id, Doc_Version.Deleted as V_Deleted, Doc_Version.Last_Modified as V_Last_Modified, Doc_Version.Doc_Id as V_Doc_Id, Doc_Version.Encoded_Name as V_Encoded_Name, Doc_Version.Doc_Data_FP_ID as V_Doc_Data_FP_ID, Doc_Version.Comments as V_Comments, Doc_Version.Category_Id as V_Category_Id, Doc_Version.Author_Id as V_Author_Id, Doc_Version.Created_Date as V_Created_Date, Doc_Version.Romd as V_ROMD, Doc_Version.ROMD_Data_FP_ID as V_ROMD_Data_FP_ID, Doc_Version.Version_counter as V_Version_counter, Doc_Version.upload_doc_type_id as V_Doc_Type_Id, Doc_Version.orig_file_name as v_orig_file_name, Doc_Version.PDF_proofing as v_PDF_proofing, Doc_Version.File_Size as v_File_Size, Doc_Version.App_Status_ID as v_App_Status_ID, Doc_Version.App_Cycle as V_App_Cycle, Doc_Version.Revision as V_Revision, Documents.DocName as D_DocName, Documents.Id as D_id, Documents.Deleted as D_Deleted, Documents.Last_Modified as d_Last_Modified, Documents.Description as d_Description, Documents.Checked_Owner_Id as D_Checked_Owner_Id, Documents.Checked_TS as D_Checked_TS, Documents.Thumbnail_Url as D_Thumbnail_Url, Documents.Thumbnail_FP_ID as D_Thumbnail_FP_ID, Documents.Last_Version_Index as D_Last_Version_Index, Documents.isUrl as D_isUrl, Documents.URLName as D_UrlName, Documents.last_Revision as D_last_revision, docVersion_approval_info.Id as DVAI_Id, docVersion_approval_info.Deleted as DVAI_Deleted, docVersion_approval_info.Last_Modified as DVAI_Last_Modified, docVersion_approval_info.ApprovalCycleState as DVAI_ApprovalCycleState, docVersion_approval_info.ApprovalState as DVAI_ApprovalState, docVersion_approval_info.Approval_Due_Date as DVAI_Approval_Due_Date, docVersion_approval_info.OverDue_Notification_Sent as DVAI_OverDue_Notification_Sent, docVersion_approval_info.OverDue_Notification_Sent_At as DVAIODue_Notification_Sent_At, docVersion_approval_info.Stage_Name as DVAI_Stage_Name, docVersion_approval_info.Stage_Counter as DVAI_Stage_Counter, docVersion_approval_info.Cond_Approval_Allowed as DVAI_Cond_Approval_Allowed, docVersion_approval_info.DueDate_Attribute_ID as DVAI_DueDate_Attribute_ID, docVersion_approval_info.DueDate_Offset as DVAI_DueDate_Offset, docVersion_approval_info.Workflow_Task_ID as DVAI_Workflow_Task_ID, docVersion_approval_info.NewVersionPinStatus as DVAI_NewVersionPinStatus from Submitted_Approval_StatusQ sa, Doc_Version Doc_Version, Documents Documents, docVersion_approval_info docVersion_approval_info, Groups Groups, Projects Projects, Project_Statuses Project_Statuses where sa.DocVersion_Id = Doc_Version.Id and Doc_Version.Doc_Id = Documents.Id and not sa.Group_ID is null and Groups.Id = sa.Group_ID and sa.DocVersion_Id = docVersion_approval_info.DocVer_ID and sa.Stage_ID = docVersion_approval_info.Stage_ID and Documents.Deleted = 0 and Doc_Version.Deleted = 0 and Projects.Id = sa.Project_Id and Projects.Deleted = 0 and Project_Statuses.Id = Projects.Status_id and Project_Statuses.Deleted = 0);

