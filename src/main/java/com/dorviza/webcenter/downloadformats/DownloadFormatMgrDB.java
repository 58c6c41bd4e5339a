package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists of download formats, and which document types have download formats (perspectives) at
 * all: the ArtiosCAD types (design, manufacturing, canvas), CHILI packages and the graphic types.
 */
public class DownloadFormatMgrDB extends DownloadFormatDB {

	private static final Set<String> ARTIOSCAD_DOCTYPES = Set.of("00001_0000000001", "00001_0000000002", "00001_0000000020");
	private static final String CHILI_DOCTYPE = "00001_0000000018";
	private static final Set<String> GRAPHIC_DOCTYPES = Set.of("00001_0000000004", "00001_0000000006", "00001_0000000009",
			"00001_0000000011", "00001_0000000012", "00001_0000000013");

	public static boolean isArtiosCADFormatWithDownloadPerspectives(String docTypeID) {
		return docTypeID != null && ARTIOSCAD_DOCTYPES.contains(docTypeID);
	}

	public static boolean isGraphicFormatWithDownloadPerspectives(String docTypeID) {
		return docTypeID != null && GRAPHIC_DOCTYPES.contains(docTypeID);
	}

	public static boolean isFormatWithDownloadPerspectives(String docTypeID) {
		return isArtiosCADFormatWithDownloadPerspectives(docTypeID) || CHILI_DOCTYPE.equals(docTypeID)
				|| isGraphicFormatWithDownloadPerspectives(docTypeID);
	}

	/** All formats not marked deleted that match filterList, by name. */
	public boolean loadList(AppContext ctx, Vector list, Vector filterList) throws SQLException, Exception {
		return loadFormats(ctx, null, false, list, filterList);
	}

	/** The formats of one document type not marked deleted, by name. */
	public boolean loadListByDocType(AppContext ctx, String docTypeID, Vector<DownloadFormat> list, Vector filterList) throws SQLException, Exception {
		return loadFormats(ctx, docTypeID, false, list, filterList);
	}

	/** The enabled formats of one document type, by name: the order the permission lists keep. */
	public boolean loadEnabledFormatsByDocType(AppContext ctx, String docTypeID, Vector list, Vector filterList) throws SQLException, Exception {
		return loadFormats(ctx, docTypeID, true, list, filterList);
	}

	@SuppressWarnings("unchecked")
	private boolean loadFormats(AppContext ctx, String docTypeID, boolean enabledOnly, Vector list, Vector filterList) throws SQLException, Exception {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		if (filterList != null && filterList.size() > 0)
			new Filter().buildWhereClause(formatter, filterList);
		if (docTypeID != null)
			formatter.addIdWhereField(docTypeID, Columns.DocTypeID, (short) 1);
		if (enabledOnly)
			formatter.addBooleanWhereField(true, Columns.Enabled);
		formatter.addBooleanWhereField(false, DELETED);
		formatter.addOrderByField(Columns.Name);
		list.removeAllElements();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
			while (rs.next()) {
				DownloadFormat format = new DownloadFormat();
				if (loadData(rs, format)) {
					format.successfulUpdate();
					list.addElement(format);
				}
			}
		}
		return true;
	}

	/**
	 * Brings the formats of the document type in line with an edit: the added formats are written
	 * (new ones inserted under a new id, loaded ones updated), the removed ones marked deleted.
	 */
	public void synchronize(AppContext ctx, String docTypeID, Vector addedList, Vector removedList) throws SQLException, Exception {
		if (addedList != null) {
			for (Object o : addedList) {
				DownloadFormat format = (DownloadFormat) o;
				format.setDocTypeID(docTypeID);
				if (format.isLoaded()) {
					update(ctx, format);
				} else {
					insert(ctx, ctx.getIdGenerator().getNextDownloadFormatID(ctx.getSiteID()), format);
				}
				format.successfulUpdate();
			}
		}
		if (removedList != null) {
			for (Object o : removedList) {
				markAsDeleted(ctx, o instanceof DownloadFormat ? ((DownloadFormat) o).getObjectID() : (String) o);
			}
		}
	}

	/** Destroys the formats marked deleted more than age hours ago. */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new DownloadFormatDB());
	}
}
