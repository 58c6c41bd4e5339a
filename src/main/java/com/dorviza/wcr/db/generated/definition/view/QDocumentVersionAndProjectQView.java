/*
 * Maps the database view Document_Version_And_ProjectQ to a typed path object, so queries can
 * refer to its 68 columns through fields instead of raw names. Each final field calls one of the
 * inherited createXColumn factories with a QueryDSL ColumnMetadata that holds the exact column
 * name and its position, from 1 to 68. The columns come in prefix blocks: P_ at 1–23, D_ at 24–36,
 * V_ at 37–58 and PFDV_ at 59–66. Two integer columns follow at 67–68. Callers either use the
 * shared TABLE instance or build their own instance under an alias.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * <p>
 * This class is automatically generated
 */

public class QDocumentVersionAndProjectQView extends WRelationalPath<QDocumentVersionAndProjectQView> {

  /**
   * Fixes the serialization id rather than letting Java compute one from the class layout, so
   * adding or removing columns does not by itself change it.
   */
  private static final long serialVersionUID = 1L;

  /**
   * A compile-time constant, so its value is already there when the static TABLE below runs its
   * constructor. It must match the view name in the database exactly, because both constructors
   * pass it to the base class.
   */
  public static final String TABLE_NAME = "Document_Version_And_ProjectQ";

  /**
   * Shared default instance built with the no-argument constructor. It is created once, when the
   * class is initialised. Its column fields belong to this instance, and any instance built with
   * an alias gets its own set of column objects.
   */
  public static final QDocumentVersionAndProjectQView TABLE = new QDocumentVersionAndProjectQView();

  /**
   * These column fields are set only after super(...) returns, in the order they are declared, so
   * they are still null while the base constructor runs. The withIndex values follow that order,
   * from 1 at P_Id to 68 at the last field. A column inserted in the middle means renumbering
   * everything after it.
   */
  public final ObjectIDColumn                         pID                           = createObjectIDColumn( ColumnMetadata.named( "P_Id" ).withIndex( 1 ) );
  public final BooleanColumn                          pDeleted                      = createBooleanColumn( ColumnMetadata.named( "P_Deleted" ).withIndex( 2 ) );
  public final TimestampColumn                        pLastModified                 = createTimestampColumn( ColumnMetadata.named( "P_Last_Modified" ).withIndex( 3 ) );
  public final StringColumn                           pProjectName                  = createStringColumn( ColumnMetadata.named( "P_ProjectName" ).withIndex( 4 ) );
  public final ObjectIDColumn                         pManagerID                    = createObjectIDColumn( ColumnMetadata.named( "P_Manager_Id" ).withIndex( 5 ) );
  public final StringColumn                           pDescription                  = createStringColumn( ColumnMetadata.named( "P_Description" ).withIndex( 6 ) );
  public final StringColumn                           pThumbnailUrl                 = createStringColumn( ColumnMetadata.named( "P_Thumbnail_Url" ).withIndex( 7 ) );
  public final ObjectIDColumn                         pThumbnailFPID                = createObjectIDColumn( ColumnMetadata.named( "P_Thumbnail_FP_ID" ).withIndex( 8 ) );
  public final BooleanColumn                          pIsTemplate                   = createBooleanColumn( ColumnMetadata.named( "P_IsTemplate" ).withIndex( 9 ) );
  public final ObjectIDColumn                         pCustomerID                   = createObjectIDColumn( ColumnMetadata.named( "P_Customer_Id" ).withIndex( 10 ) );
  public final ObjectIDColumn                         pLocationID                   = createObjectIDColumn( ColumnMetadata.named( "P_Location_Id" ).withIndex( 11 ) );
  public final ObjectIDColumn                         pSalespersonID                = createObjectIDColumn( ColumnMetadata.named( "P_Salesperson_Id" ).withIndex( 12 ) );
  public final TimestampColumn                        pModifiedDate                 = createTimestampColumn( ColumnMetadata.named( "P_Modified_date" ).withIndex( 13 ) );
  public final ObjectIDColumn                         pCategoryID                   = createObjectIDColumn( ColumnMetadata.named( "P_Category_Id" ).withIndex( 14 ) );
  public final TimestampColumn                        pCreatedDate                  = createTimestampColumn( ColumnMetadata.named( "P_Created_Date" ).withIndex( 15 ) );
  public final ObjectIDColumn                         pCreatorID                    = createObjectIDColumn( ColumnMetadata.named( "P_Creator_Id" ).withIndex( 16 ) );
  public final ObjectIDColumn                         pCreatorDelegateID            = createObjectIDColumn( ColumnMetadata.named( "P_Creator_Delegate_Id" ).withIndex( 17 ) );
  /**
   * The quoted name keeps its mixed casing ("P_Status_id"), unlike the field name. The literal,
   * not the field name, is what identifies the column, so it must stay exactly as the view spells
   * it.
   */
  public final ObjectIDColumn                         pStatusID                     = createObjectIDColumn( ColumnMetadata.named( "P_Status_id" ).withIndex( 18 ) );
  public final TimestampColumn                        pDueDate                      = createTimestampColumn( ColumnMetadata.named( "P_Due_Date" ).withIndex( 19 ) );
  public final ObjectIDColumn                         pDueDateAttributeID           = createObjectIDColumn( ColumnMetadata.named( "P_DueDate_Attribute_ID" ).withIndex( 20 ) );
  public final IntColumn                              pDueDateOffset                = createIntColumn( ColumnMetadata.named( "P_DueDate_Offset" ).withIndex( 21 ) );
  public final BooleanColumn                          pGroupPM                      = createBooleanColumn( ColumnMetadata.named( "P_Group_PM" ).withIndex( 22 ) );
  /**
   * A smallint column is created with createSmallIntColumn but typed as ShortColumn, so
   * comparisons and results for it use Java short values. The same pairing holds for every
   * ShortColumn in this class.
   */
  public final ShortColumn                            pProjectPriority              = createSmallIntColumn( ColumnMetadata.named( "P_Project_Priority" ).withIndex( 23 ) );
  /**
   * Start of the D_ block, positions 24–36, placed directly after the last P_ column at 23.
   */
  public final ObjectIDColumn                         dID                           = createObjectIDColumn( ColumnMetadata.named( "D_Id" ).withIndex( 24 ) );
  public final BooleanColumn                          dDeleted                      = createBooleanColumn( ColumnMetadata.named( "D_Deleted" ).withIndex( 25 ) );
  public final TimestampColumn                        dLastModified                 = createTimestampColumn( ColumnMetadata.named( "D_Last_Modified" ).withIndex( 26 ) );
  public final StringColumn                           dDocName                      = createStringColumn( ColumnMetadata.named( "D_DocName" ).withIndex( 27 ) );
  public final StringColumn                           dDescription                  = createStringColumn( ColumnMetadata.named( "D_Description" ).withIndex( 28 ) );
  public final ObjectIDColumn                         dCheckedOwnerID               = createObjectIDColumn( ColumnMetadata.named( "D_Checked_Owner_Id" ).withIndex( 29 ) );
  public final TimestampColumn                        dCheckedTS                    = createTimestampColumn( ColumnMetadata.named( "D_Checked_TS" ).withIndex( 30 ) );
  public final StringColumn                           dThumbnailUrl                 = createStringColumn( ColumnMetadata.named( "D_Thumbnail_Url" ).withIndex( 31 ) );
  public final ObjectIDColumn                         dThumbnailFPID                = createObjectIDColumn( ColumnMetadata.named( "D_Thumbnail_FP_ID" ).withIndex( 32 ) );
  public final ShortColumn                            dLastVersionIndex             = createSmallIntColumn( ColumnMetadata.named( "D_Last_Version_Index" ).withIndex( 33 ) );
  /**
   * "D_last_Revision" keeps its lowercase "last" in the quoted name, while the field uses camel
   * case.
   */
  public final ShortColumn                            dLastRevision                 = createSmallIntColumn( ColumnMetadata.named( "D_last_Revision" ).withIndex( 34 ) );
  public final BooleanColumn                          dIsUrl                        = createBooleanColumn( ColumnMetadata.named( "D_IsUrl" ).withIndex( 35 ) );
  /**
   * This view spells the column "D_URLName", and the field is named dURLName to match. The
   * Document_VersionQ view spells it "D_UrlName" with field dUrlName, so code that switches
   * between the two classes has to use each class's own field.
   */
  public final StringColumn                           dURLName                      = createStringColumn( ColumnMetadata.named( "D_URLName" ).withIndex( 36 ) );
  /**
   * Start of the V_ block, positions 37–58.
   */
  public final ObjectIDColumn                         vID                           = createObjectIDColumn( ColumnMetadata.named( "V_Id" ).withIndex( 37 ) );
  public final BooleanColumn                          vDeleted                      = createBooleanColumn( ColumnMetadata.named( "V_Deleted" ).withIndex( 38 ) );
  public final TimestampColumn                        vLastModified                 = createTimestampColumn( ColumnMetadata.named( "V_Last_Modified" ).withIndex( 39 ) );
  public final ObjectIDColumn                         vDocID                        = createObjectIDColumn( ColumnMetadata.named( "V_Doc_Id" ).withIndex( 40 ) );
  public final StringColumn                           vEncodedName                  = createStringColumn( ColumnMetadata.named( "V_Encoded_Name" ).withIndex( 41 ) );
  public final ObjectIDColumn                         vDocDataFPID                  = createObjectIDColumn( ColumnMetadata.named( "V_Doc_Data_FP_ID" ).withIndex( 42 ) );
  public final StringColumn                           vComments                     = createStringColumn( ColumnMetadata.named( "V_Comments" ).withIndex( 43 ) );
  public final ObjectIDColumn                         vCategoryID                   = createObjectIDColumn( ColumnMetadata.named( "V_Category_Id" ).withIndex( 44 ) );
  public final ObjectIDColumn                         vAuthorID                     = createObjectIDColumn( ColumnMetadata.named( "V_Author_Id" ).withIndex( 45 ) );
  public final ObjectIDColumn                         vDelegateID                   = createObjectIDColumn( ColumnMetadata.named( "V_Delegate_Id" ).withIndex( 46 ) );
  public final TimestampColumn                        vCreatedDate                  = createTimestampColumn( ColumnMetadata.named( "V_Created_Date" ).withIndex( 47 ) );
  public final StringColumn                           vRomd                         = createStringColumn( ColumnMetadata.named( "V_Romd" ).withIndex( 48 ) );
  public final ObjectIDColumn                         vRomdDataFPID                 = createObjectIDColumn( ColumnMetadata.named( "V_ROMD_Data_FP_ID" ).withIndex( 49 ) );
  public final ShortColumn                            vVersionCounter               = createSmallIntColumn( ColumnMetadata.named( "V_Version_counter" ).withIndex( 50 ) );
  public final ShortColumn                            vRevision                     = createSmallIntColumn( ColumnMetadata.named( "V_Revision" ).withIndex( 51 ) );
  public final BooleanColumn                          vView3D                       = createBooleanColumn( ColumnMetadata.named( "V_View3D" ).withIndex( 52 ) );
  public final ObjectIDColumn                         vDocTypeID                    = createObjectIDColumn( ColumnMetadata.named( "V_doc_type_id" ).withIndex( 53 ) );
  public final StringColumn                           vOrigFileName                 = createStringColumn( ColumnMetadata.named( "V_Orig_file_name" ).withIndex( 54 ) );
  public final ShortColumn                            vPDFProofing                  = createSmallIntColumn( ColumnMetadata.named( "V_PDF_proofing" ).withIndex( 55 ) );
  /**
   * The file size is typed as a DoubleColumn, not an integer column, so comparisons against it use
   * double values.
   */
  public final DoubleColumn                           vFileSize                     = createDoubleColumn( ColumnMetadata.named( "V_File_Size" ).withIndex( 56 ) );
  public final ObjectIDColumn                         vAppStatusID                  = createObjectIDColumn( ColumnMetadata.named( "V_App_Status_ID" ).withIndex( 57 ) );
  public final ShortColumn                            vAppCycle                     = createSmallIntColumn( ColumnMetadata.named( "V_App_Cycle" ).withIndex( 58 ) );
  /**
   * Start of the PFDV_ block, positions 59–66. Together with the ID columns of the earlier blocks,
   * these link a project, folder, document and version in one row.
   */
  public final ObjectIDColumn                         pfdvID                        = createObjectIDColumn( ColumnMetadata.named( "PFDV_Id" ).withIndex( 59 ) );
  public final BooleanColumn                          pfdvDeleted                   = createBooleanColumn( ColumnMetadata.named( "PFDV_Deleted" ).withIndex( 60 ) );
  public final TimestampColumn                        pfdvLastModified              = createTimestampColumn( ColumnMetadata.named( "PFDV_Last_Modified" ).withIndex( 61 ) );
  public final ObjectIDColumn                         pfdvProjectID                 = createObjectIDColumn( ColumnMetadata.named( "PFDV_Project_Id" ).withIndex( 62 ) );
  public final ObjectIDColumn                         pfdvFolderID                  = createObjectIDColumn( ColumnMetadata.named( "PFDV_Folder_Id" ).withIndex( 63 ) );
  public final ObjectIDColumn                         pfdvDocID                     = createObjectIDColumn( ColumnMetadata.named( "PFDV_Doc_Id" ).withIndex( 64 ) );
  public final ObjectIDColumn                         pfdvVersionID                 = createObjectIDColumn( ColumnMetadata.named( "PFDV_Version_Id" ).withIndex( 65 ) );
  public final BooleanColumn                          pfdvTemplateLink              = createBooleanColumn( ColumnMetadata.named( "PFDV_Template_Link" ).withIndex( 66 ) );
  /**
   * The last two columns, at 67 and 68, are typed as IntColumn although their names read like
   * flags. Predicates on them must therefore compare against integer values rather than use
   * boolean operations.
   */
  public final IntColumn                              vIsLatestVersionOfRevision    = createIntColumn( ColumnMetadata.named( "V_IsLatestVersionOfRevision" ).withIndex( 67 ) );
  public final IntColumn                              pIsDirectlyLinkedIntoVersion  = createIntColumn( ColumnMetadata.named( "P_IsDirectlyLinkedIntoVersion" ).withIndex( 68 ) );

  /**
   * Passes the caller's variable to the base class along with TABLE_NAME. Two instances with
   * different variables can then stand for the same view in one query, for example in a self-join.
   */
  public QDocumentVersionAndProjectQView(String variable) {
    super( QDocumentVersionAndProjectQView.class, variable, TABLE_NAME );
  }

  /**
   * Used by the static TABLE above. It passes only the class and TABLE_NAME, so the base class
   * decides which variable this instance gets.
   */
  public QDocumentVersionAndProjectQView() {
    super( QDocumentVersionAndProjectQView.class, TABLE_NAME );
  }

}
