/*
 * Describes the Doc_Types table: its columns, a unique index on the type name, no foreign keys,
 * and a fixed set of seed rows. Each seed row is held as a private Data record, and defaultData
 * copies each field onto the matching column in one QValue. The id, deleted and other base columns
 * come from the QIdTable superclass, so the seed code must also set the inherited id and deleted
 * columns.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Keeps one column field per database column, and each column's size and nullability must match
 * the values the seed rows supply.
 */
public class QDocTypesTable extends QIdTable<QDocTypesTable> {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared as a compile-time constant, so it is usable from both constructors even while the
	 * static TABLE instance is being built.
	 */
	public static final String TABLE_NAME = "Doc_Types";
	/**
	 * Shared instance built with the no-alias constructor; construct a new instance with an alias
	 * when the same table must appear twice in one query.
	 */
	public static final QDocTypesTable TABLE = new QDocTypesTable();
	public final StringColumn typeName = stringColumn("Type_Name").size(256).build();
	public final StringColumn labelTag = stringColumn("Label_Tag").size(256).build();
	public final StringColumn uploadXSL = stringColumn("Upload_XSL").size(256).build();
	public final StringColumn checkInXSL = stringColumn("CheckIn_XSL").size(256).build();
	/**
	 * One of five nullable string columns (with viewJSP, uploadHint, searchGenXSL and uploadJSP);
	 * only these receive null in the seed data, and only in the last row.
	 */
	public final StringColumn advSearchJSP = stringColumn("AdvSearch_JSP").size(256).nullable().build();
	public final StringColumn searchDataXSL = stringColumn("SearchData_XSL").size(256).build();
	public final StringColumn detailsMenu = stringColumn("Details_Menu").size(256).build();
	public final StringColumn viewJSP = stringColumn("View_JSP").size(256).nullable().build();
	public final StringColumn uploadNameTag = stringColumn("UploadNameTag").size(256).build();
	/**
	 * Only 8 characters wide; seed values such as "ARD", "MFG" or "ZIP" fit, but a longer hint
	 * would not.
	 */
	public final StringColumn uploadHint = stringColumn("Upload_Hint").size(8).nullable().build();
	public final BooleanColumn canRecreateThumbnail = booleanColumn("CanRecreateThumbnail").build();
	public final StringColumn searchGenXSL = stringColumn("SearchGen_XSL").size(256).nullable().build();
	/**
	 * Stored as a short while Data.displayOrder is an int; seed values 1 to 23 fit. Neither this
	 * column nor any index requires distinct values, and two seed rows both use 4.
	 */
	public final ShortColumn displayOrder = shortColumn("Display_order").build();
	/**
	 * Defaults to true, but every seed row sets it explicitly; the row with id suffix 18 sets it
	 * to false.
	 */
	public final BooleanColumn enabled = booleanColumn("Enabled").defaultValue(true).build();
	public final BooleanColumn viewOpenNewWindow = booleanColumn("View_Open_New_Window").build();
	public final StringColumn uploadJSP = stringColumn("Upload_JSP").size(256).nullable().build();

	/**
	 * Hands the base class the lastDocTypeIndex column from the given sites table.
	 */
	@Override
	protected IntColumn getSiteIndex(final QSitesTable sites) {
		return sites.lastDocTypeIndex;
	}

	/**
	 * Doc_Types references no other table, so the list is empty.
	 */
	@Override
	public List<QLink> foreignKeys() {
		return Collections.emptyList();
	}

	/**
	 * Always returns a present Optional, holding one value row per Data entry in list order.
	 * Touching Data.defaultValues here triggers the record's static initialisation on first call.
	 */
	public Optional<QDataList> defaultData() {
		final QDataList.Builder builder = QDataList.builder();

		// Row order follows defaultValues, not id or displayOrder order; for example the "Other"
		// row (displayOrder 1) is added fifth.
		for (final Data d : Data.defaultValues) {
			// Every column field of this class plus the inherited id and deleted is set, so a
			// column added above needs a matching record component and add call here.
			builder.addValue(QValue.builder().add(this.id, d.id()).add(this.deleted, d.deleted())
			                       .add(this.typeName, d.typeName()).add(this.labelTag, d.labelTag())
			                       .add(this.uploadXSL, d.uploadXSL()).add(this.checkInXSL, d.checkInXSL())
			                       .add(this.advSearchJSP, d.advSearchJSP()).add(this.searchDataXSL, d.searchDataXSL())
			                       .add(this.detailsMenu, d.detailsMenu()).add(this.viewJSP, d.viewJSP())
			                       .add(this.uploadNameTag, d.uploadNameTag()).add(this.uploadHint, d.uploadHint())
			                       .add(this.canRecreateThumbnail, d.canRecreateThumbnail())
			                       .add(this.searchGenXSL, d.searchGenXSL()).add(this.displayOrder, d.displayOrder())
			                       .add(this.enabled, d.enabled()).add(this.viewOpenNewWindow, d.viewOpenNewWindow())
			                       .add(this.uploadJSP, d.uploadJSP()).build());
		}

		// Defaults to an empty builder result only if defaultValues were empty, which the current
		// list is not.
		return Optional.of(builder.build());
	}

	/**
	 * Unique index on typeName alone; each seed typeName differs, so seeding succeeds, and a new
	 * row reusing a name would break the constraint.
	 */
	public List<QIndex> indices() {
		return List.of(QIndex.builder("doctypename").columns(this.typeName).unique().build());
	}

	/**
	 * Passes the class token and table name with an alias so queries can refer to this table under
	 * another name.
	 */
	public QDocTypesTable(final String alias) {
		super(QDocTypesTable.class, alias, TABLE_NAME);
	}

	/**
	 * No-alias variant, used for the shared TABLE instance.
	 */
	public QDocTypesTable() {
		super(QDocTypesTable.class, TABLE_NAME);
	}

	/**
	 * Component order must match the constructor calls in defaultValues positionally; swapping two
	 * String components would silently move values between columns.
	 */
	private record Data(String id, boolean deleted, String typeName, String labelTag, String uploadXSL,
	                    String checkInXSL, String advSearchJSP, String searchDataXSL, String detailsMenu, String viewJSP,
	                    String uploadNameTag, String uploadHint, boolean canRecreateThumbnail, String searchGenXSL,
	                    int displayOrder, boolean enabled, boolean viewOpenNewWindow, String uploadJSP) {
		/**
		 * Ids are not contiguous (suffixes 10 and 15 are absent). The row with suffix 11 is seeded
		 * with deleted true, and the last row passes null rather than "" for uploadHint and
		 * searchGenXSL.
		 */
		private static final List<Data> defaultValues = List.of(
				// ArtiosCAD Design
				new Data("00001_0000000001", false, "ArtiosCAD Design", "ARTIOSCAD_DESIGN", "1", "checkingeneric.xsl",
						"dessearch.jsp", "UNKNOWN_XSL", "DOCDETAILSARTIOSCADDESIGN", "doctypedesign2dview.jsp",
						"ARTIOSCAD_UPLOAD", "ARD", true, "", 2, true, false, "projdetailsdocsadddocartios.jsp"),
				// ArtiosCAD Manufacturing
				new Data("00001_0000000002", false, "ArtiosCAD Manufacturing", "ARTIOSCAD_MFG", "1",
						"checkingeneric.xsl", "mfgsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSARTIOSCADMFG",
						"doctypemfgview.jsp", "ARTIOSCAD_UPLOAD", "MFG", false, "", 3, true, false,
						"projdetailsdocsadddocartios.jsp"),
				// ArtiosCAD 3D
				new Data("00001_0000000003", false, "ArtiosCAD 3D", "ARTIOSCAD_3D", "1", "checkingeneric.xsl",
						"3dsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSARTIOSCADA3D", "doctypea3dview.jsp",
						"ARTIOSCAD_UPLOAD", "A3D", false, "", 4, true, true, "projdetailsdocsadddocartios.jsp"),
				// Graphics and Images
				new Data("00001_0000000004", false, "Graphics and Images", "GRAPHICS", "2", "checkingraphics.xsl",
						"graphicsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSGRAPHICS", "doctypeotherview.jsp",
						"GRAPHICS_UPLOAD", "", false, "graphicsearchdata.xsl", 6, true, true,
						"projdetailsdocsaddgraphic.jsp"),
				// Other
				new Data("00001_0000000005", false, "Other", "OTHER", "3", "checkingeneric.xsl", "genericsearch.jsp",
						"UNKNOWN_XSL", "DOCDETAILSOTHER", "doctypeotherview.jsp", "OTHER_UPLOAD", "", false, "", 1,
						true, true, "projdetailsdocsaddother.jsp"),
				// Graphic Step And Repeat
				new Data("00001_0000000006", false, "Graphic Step And Repeat", "GRAPHIC_STEP_REPEAT", "2",
						"checkingraphics.xsl", "graphicsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSGRAPHICS",
						"doctypeotherview.jsp", "GRAPHICSSR_UPLOAD", "", false, "graphicsearchdata.xsl", 7, true, true,
						"projdetailsdocsaddgraphic.jsp"),
				// Digital Film
				new Data("00001_0000000007", false, "Digital Film", "DIGITAL_FILM", "4", "checkingraphics.xsl",
						"graphicimagesearch.jsp", "UNKNOWN_XSL", "DOCDETAILSGRAPHICS", "doctypeotherview.jsp",
						"GRAPHICSDF_UPLOAD", "", false, "digfilmsearchdata.xsl", 8, true, true,
						"projdetailsdocsadddigfilm.jsp"),
				// Cape
				new Data("00001_0000000008", false, "Cape", "CAPE", "5", "checkincape.xsl", "capesearch.jsp",
						"UNKNOWN_XSL", "DOCDETAILSCAPE", "doctypecapeview.jsp", "CAPE_UPLOAD", "", false,
						"capesearchdata.xsl", 5, true, true, "projdetailsdocsaddcape.jsp"),
				// Desktop Graphics
				new Data("00001_0000000009", false, "Desktop Graphics", "GRAPHIC_DESKTOP", "2", "checkingraphics.xsl",
						"graphicsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSGRAPHICS", "doctypeotherview.jsp",
						"GRAPHICS_UPLOAD", "", false, "graphicsearchdata.xsl", 9, true, true,
						"projdetailsdocsaddgraphic.jsp"),
				// Scope Graphics
				new Data("00001_0000000011", true, "Scope Graphics", "GRAPHIC_SCOPE", "2", "checkingraphics.xsl",
						"graphicsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSGRAPHICS", "doctypeotherview.jsp",
						"GRAPHICS_UPLOAD", "", false, "graphicsearchdata.xsl", 10, true, true,
						"projdetailsdocsaddgraphic.jsp"),
				// Image Graphics
				new Data("00001_0000000012", false, "Image Graphics", "GRAPHIC_IMAGE", "2", "checkingraphics.xsl",
						"graphicimagesearch.jsp", "UNKNOWN_XSL", "DOCDETAILSGRAPHICS", "doctypeotherview.jsp",
						"GRAPHICS_UPLOAD", "", false, "graphicsearchdata.xsl", 11, true, true,
						"projdetailsdocsaddgraphic.jsp"),
				// Unknown Graphics
				new Data("00001_0000000013", false, "Unknown Graphics", "GRAPHIC_UNKNOWN", "2", "checkingraphics.xsl",
						"", "UNKNOWN_XSL", "DOCDETAILSUNKNOWNGRAPHIC", "doctypeotherview.jsp", "GRAPHICS_UPLOAD", "",
						false, "graphicsearchdata.xsl", 12, true, true, "projdetailsdocsaddgraphic.jsp"),
				// Page List
				new Data("00001_0000000014", false, "Page List", "PAGE_LIST", "6", "checkinpagelist.xsl",
						"pagelistsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSPAGELIST", "doctypeotherview.jsp",
						"PAGELIST_UPLOAD", "", false, "pagelistsearchdata.xsl", 14, true, true,
						"projdetailsdocsaddpagelist.jsp"),
				// ZIPPED_COLLADA
				new Data("00001_0000000016", false, "ZIPPED_COLLADA", "ZIPPED_COLLADA", "8", "checkingeneric.xsl",
						"colladasearch.jsp", "UNKNOWN_XSL", "DOCDETAILSZIPPEDCOLLADA", "doctypecolladaview.jsp",
						"ZIPPED_COLLADA_UPLOAD", "", false, "colladasearchdata.xsl", 17, true, true,
						"projdetailsdocsaddcollada.jsp"),
				// Collada
				new Data("00001_0000000017", false, "Collada", "COLLADA", "8", "checkingeneric.xsl", "colladasearch.jsp",
						"UNKNOWN_XSL", "DOCDETAILSCOLLADA", "doctypecolladaview.jsp", "COLLADA_UPLOAD", "", false,
						"colladasearchdata.xsl", 18, true, true, "projdetailsdocsaddcollada.jsp"),
				// CHILI Package
				new Data("00001_0000000018", false, "CHILI Package", "CHILIPACK", "9", "checkingeneric.xsl",
						"chilipacksearch.jsp", "UNKNOWN_XSL", "DOCDETAILSCHILIPACK", "doctypechilipackview.jsp",
						"CHILIPACK_UPLOAD", "ZIP", false, "chilipacksearchdata.xsl", 19, false, false,
						"projdetailsdocsaddchilipack.jsp"),
				// Text Content
				new Data("00001_0000000019", false, "Text Content", "TEXT_CONTENT", "3", "checkingeneric.xsl",
						"textsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSTEXT", "doctypetextview.jsp", "TEXT_CONTENT_UPLOAD",
						"WCC", false, "textsearchdata.xsl", 20, true, false, "projdetailsdocsaddtext.jsp"),
				// ArtiosCAD Canvas
				new Data("00001_0000000020", false, "ArtiosCAD Canvas", "ARTIOSCAD_CANVAS", "1", "checkingeneric.xsl",
						"canvassearch.jsp", "UNKNOWN_XSL", "DOCDETAILSARTIOSCADCANVAS", "doctypecanvasview.jsp",
						"ARTIOSCAD_UPLOAD", "ACD", false, "", 4, true, false, "projdetailsdocsadddocartios.jsp"),
				// Component
				new Data("00001_0000000021", false, "Component", "COMPONENT", "10", "checkingeneric.xsl",
						"componentsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSCOMPONENT", "doctypecomponentview.jsp",
						"COMPONENT_UPLOAD", "", false, "", 21, true, false, "projdetailsdocsaddcomponent.jsp"),
				// StructuredContent
				new Data("00001_0000000022", false, "StructuredContent", "STRUCTURED_CONTENT", "11",
						"checkingeneric.xsl", "structuredcontentsearch.jsp", "UNKNOWN_XSL",
						"DOCDETAILSSTRUCTUREDCONTENT", "doctypestructuredcontentview.jsp", "STRUCTURED_CONTENT_UPLOAD",
						"", false, "", 22, true, false, "projdetailsdocsaddstructuredcontent.jsp"),
				// InDesign
				new Data("00001_0000000023", false, "InDesign", "INDESIGN", "3", "checkingeneric.xsl",
						"genericsearch.jsp", "UNKNOWN_XSL", "DOCDETAILSOTHER", "doctypeotherview.jsp",
						"OTHER_UPLOAD", null, false, null, 23, true, false, "projdetailsdocsaddother.jsp"));
	}
}
