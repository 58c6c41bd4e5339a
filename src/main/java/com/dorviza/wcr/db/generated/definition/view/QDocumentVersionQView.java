/*
 * Maps the database view Document_VersionQ to a typed path object with 34 columns. These are the
 * D_ columns at positions 1–13 and the V_ columns at 14–34, each declared through an inherited
 * createXColumn factory with an exact name and position. The setup matches the combined
 * document/project view class, but the column order is different. The shared TABLE instance and
 * the aliasing constructor work the same way there.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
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

public class QDocumentVersionQView extends WRelationalPath<QDocumentVersionQView> {

  /**
   * Fixed serialization id, so changing the column list does not on its own alter the id Java
   * would otherwise compute.
   */
  private static final long serialVersionUID = 1L;

  /**
   * A compile-time constant used by both constructors. It must match the view name in the database
   * exactly.
   */
  public static final String TABLE_NAME = "Document_VersionQ";

  /**
   * Default shared instance, created once when the class is initialised. Queries that need this
   * view twice should build a second instance with an alias instead of reusing this one.
   */
  public static final QDocumentVersionQView TABLE = new QDocumentVersionQView();

  /**
   * In this view "D_DocName" comes first at position 1, ahead of "D_Id" at 2. The same fields in
   * Document_Version_And_ProjectQ have other positions, so index values cannot be copied between
   * the two classes.
   */
  public final StringColumn                           dDocName                      = createStringColumn( ColumnMetadata.named( "D_DocName" ).withIndex( 1 ) );
  public final ObjectIDColumn                         dID                           = createObjectIDColumn( ColumnMetadata.named( "D_Id" ).withIndex( 2 ) );
  public final BooleanColumn                          dDeleted                      = createBooleanColumn( ColumnMetadata.named( "D_Deleted" ).withIndex( 3 ) );
  public final TimestampColumn                        dLastModified                 = createTimestampColumn( ColumnMetadata.named( "D_Last_Modified" ).withIndex( 4 ) );
  public final StringColumn                           dDescription                  = createStringColumn( ColumnMetadata.named( "D_Description" ).withIndex( 5 ) );
  public final ObjectIDColumn                         dCheckedOwnerID               = createObjectIDColumn( ColumnMetadata.named( "D_Checked_Owner_Id" ).withIndex( 6 ) );
  public final TimestampColumn                        dCheckedTS                    = createTimestampColumn( ColumnMetadata.named( "D_Checked_TS" ).withIndex( 7 ) );
  public final StringColumn                           dThumbnailUrl                 = createStringColumn( ColumnMetadata.named( "D_Thumbnail_Url" ).withIndex( 8 ) );
  public final ObjectIDColumn                         dThumbnailFPID                = createObjectIDColumn( ColumnMetadata.named( "D_Thumbnail_FP_ID" ).withIndex( 9 ) );
  public final ShortColumn                            dLastVersionIndex             = createSmallIntColumn( ColumnMetadata.named( "D_Last_Version_Index" ).withIndex( 10 ) );
  public final BooleanColumn                          dIsUrl                        = createBooleanColumn( ColumnMetadata.named( "D_IsUrl" ).withIndex( 11 ) );
  /**
   * This view spells the column "D_UrlName", which differs in casing from "D_URLName" in the
   * combined view. That is why the field here is dUrlName.
   */
  public final StringColumn                           dUrlName                      = createStringColumn( ColumnMetadata.named( "D_UrlName" ).withIndex( 12 ) );
  /**
   * "D_last_Revision" sits at 13, after the URL columns, and keeps its lowercase "last" in the
   * quoted name.
   */
  public final ShortColumn                            dLastRevision                 = createSmallIntColumn( ColumnMetadata.named( "D_last_Revision" ).withIndex( 13 ) );
  /**
   * Start of the V_ block, positions 14–34. "V_Revision" and "V_View3D" come last, at 33 and 34.
   */
  public final ObjectIDColumn                         vID                           = createObjectIDColumn( ColumnMetadata.named( "V_Id" ).withIndex( 14 ) );
  public final BooleanColumn                          vDeleted                      = createBooleanColumn( ColumnMetadata.named( "V_Deleted" ).withIndex( 15 ) );
  public final TimestampColumn                        vLastModified                 = createTimestampColumn( ColumnMetadata.named( "V_Last_Modified" ).withIndex( 16 ) );
  public final ObjectIDColumn                         vDocID                        = createObjectIDColumn( ColumnMetadata.named( "V_Doc_Id" ).withIndex( 17 ) );
  public final StringColumn                           vEncodedName                  = createStringColumn( ColumnMetadata.named( "V_Encoded_Name" ).withIndex( 18 ) );
  public final ObjectIDColumn                         vDocDataFPID                  = createObjectIDColumn( ColumnMetadata.named( "V_Doc_Data_FP_ID" ).withIndex( 19 ) );
  public final StringColumn                           vComments                     = createStringColumn( ColumnMetadata.named( "V_Comments" ).withIndex( 20 ) );
  public final ObjectIDColumn                         vCategoryID                   = createObjectIDColumn( ColumnMetadata.named( "V_Category_Id" ).withIndex( 21 ) );
  public final ObjectIDColumn                         vAuthorID                     = createObjectIDColumn( ColumnMetadata.named( "V_Author_Id" ).withIndex( 22 ) );
  public final TimestampColumn                        vCreatedDate                  = createTimestampColumn( ColumnMetadata.named( "V_Created_Date" ).withIndex( 23 ) );
  public final StringColumn                           vRomd                         = createStringColumn( ColumnMetadata.named( "V_Romd" ).withIndex( 24 ) );
  public final ObjectIDColumn                         vRomdDataFPID                 = createObjectIDColumn( ColumnMetadata.named( "V_ROMD_Data_FP_ID" ).withIndex( 25 ) );
  public final ShortColumn                            vVersionCounter               = createSmallIntColumn( ColumnMetadata.named( "V_Version_counter" ).withIndex( 26 ) );
  public final ObjectIDColumn                         vDocTypeID                    = createObjectIDColumn( ColumnMetadata.named( "V_doc_type_id" ).withIndex( 27 ) );
  public final StringColumn                           vOrigFileName                 = createStringColumn( ColumnMetadata.named( "V_Orig_file_name" ).withIndex( 28 ) );
  public final ShortColumn                            vPDFProofing                  = createSmallIntColumn( ColumnMetadata.named( "V_PDF_proofing" ).withIndex( 29 ) );
  /**
   * The file size is declared as a double column, so comparisons against it use double values.
   */
  public final DoubleColumn                           vFileSize                     = createDoubleColumn( ColumnMetadata.named( "V_File_Size" ).withIndex( 30 ) );
  public final ObjectIDColumn                         vAppStatusID                  = createObjectIDColumn( ColumnMetadata.named( "V_App_Status_ID" ).withIndex( 31 ) );
  public final ShortColumn                            vAppCycle                     = createSmallIntColumn( ColumnMetadata.named( "V_App_Cycle" ).withIndex( 32 ) );
  public final ShortColumn                            vRevision                     = createSmallIntColumn( ColumnMetadata.named( "V_Revision" ).withIndex( 33 ) );
  public final BooleanColumn                          vView3D                       = createBooleanColumn( ColumnMetadata.named( "V_View3D" ).withIndex( 34 ) );

  /**
   * Aliased instance: the variable is passed to the base class together with TABLE_NAME. Two such
   * instances can then stand for the same view in one query.
   */
  public QDocumentVersionQView(String variable) {
    super( QDocumentVersionQView.class, variable, TABLE_NAME );
  }

  /**
   * Constructor used for TABLE. Which variable this instance gets is left to the base class.
   */
  public QDocumentVersionQView() {
    super( QDocumentVersionQView.class, TABLE_NAME );
  }

}
