/*
 * Collects everything one spreadsheet export needs to style and format its cells, and the helpers
 * that turn text, numbers and dates into cell values. The setters and loadPreferences fill in
 * per-user state from the session, and initStyles builds the cell styles on one workbook. The
 * configure methods, rich-text helpers, unit conversion and timezone conversion then read that
 * state. So loadPreferences must run before applyUnitConversion or getActualUnitsToUse, and
 * initStyles must run before any configure method, or the style or lookup they use is still null.
 */
package com.dorviza.webcenter.search.excel;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.ConversionCache;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProfileMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Conversion;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCellAlignment;

/**
 * Encapsulates the rendering information needed to generate the various excel cell styles and format data accordingly.
 *
 */
public class ExcelRenderUtils
{
    /**
     * Excel's per-cell text limit (32767 characters). Both text paths cut longer strings to this
     * length, and the HTML converter is given the same limit.
     */
    final int cellMaxSize = SpreadsheetVersion.EXCEL2007.getMaxTextLength();

    /**
     * Decides whether getRichTextString builds the XSSF or the HSSF rich-text class, so it must
     * match the kind of workbook that initStyles received.
     */
    private boolean isXSLXDocument = false;

    // by default don't support richtext.
    private boolean supportsRichText = false;

    /**
     * Each style stays null until initStyles runs. The configure methods apply whatever value the
     * field holds at that time.
     */
    CellStyle dateStyle = null;
    CellStyle dateTimeStyle = null;
    CellStyle intStyle = null;
    CellStyle doubleStyle = null;
    CellStyle wrapStyle = null;
    CellStyle wrapStyleRTL = null;
    CellStyle normalStyle = null;
    CellStyle normalStyleRTL = null;

    String userlangkey;
    private TimeZone userTimeZone = null;
    private String generalPreferenceDateAttrsShowTime;
    /**
     * Holds only "metric", "imperial" or "preference". loadPreferences replaces "preference" with
     * the value from the login manager, so calling it again does not read the session a second
     * time.
     */
    private String userUnitsConfiguration = "metric"; /* This is the initial value, should be overwritten! */
    private SearchFieldUnit.UseLocation actualUnits;
    /**
     * Holds one factor per (from, to) unit-name pair, in the stored direction only.
     * applyUnitConversion works out the reverse direction when it needs it.
     */
    private Map<Pair<String, String>, Number> unitConversionsOneWayMap;
    private SearchInstancedFieldConfiguration instanceConfig;


    public void setXSLXDocument(boolean isXSLXDocument) {
        this.isXSLXDocument = isXSLXDocument;
    }

    public void setSupportsRichText(boolean supportsRichText) {
        this.supportsRichText = supportsRichText;
    }

    /**
     * Styles belong to the workbook that creates them, so call this with the same workbook whose
     * cells the configure methods will style.
     */
    public void initStyles(Workbook workbook) {
        // build styles used for date and numeric cells.
        DataFormat dataFormat = workbook.createDataFormat();
        dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(dataFormat.getFormat("d-mmm-yy"));

        dateTimeStyle = workbook.createCellStyle();
        dateTimeStyle.setDataFormat(dataFormat.getFormat("m/d/yy h:mm"));
        intStyle = workbook.createCellStyle();
        intStyle.setDataFormat(dataFormat.getFormat("#,##0"));
        doubleStyle = workbook.createCellStyle();
        // Shows thousands separators and up to 29 fractional digits with no trailing zeros, so
        // 1234.5 displays as 1,234.5.
        doubleStyle.setDataFormat(dataFormat.getFormat("#,##0.#############################"));

        // style for wrapped exact text cell.
        wrapStyle = workbook.createCellStyle();
        wrapStyle.setWrapText(true);

        normalStyle = workbook.createCellStyle();

        // HSSF styles have their own reading-order setter. In the other branch the style is cast
        // to XSSFCellStyle, and the reading order is set on its underlying alignment XML element.
        if(normalStyle instanceof HSSFCellStyle)
        {
            // reading order 2 is right-to-left
            normalStyleRTL = workbook.createCellStyle();
            ((HSSFCellStyle)normalStyleRTL).setReadingOrder((short) 2);

            wrapStyleRTL = workbook.createCellStyle();
            wrapStyleRTL.setWrapText(true);
            ((HSSFCellStyle)wrapStyleRTL).setReadingOrder((short) 2);
        }
        else
        {
            normalStyleRTL = workbook.createCellStyle();
            ((XSSFCellStyle)normalStyleRTL).getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
            ((XSSFCellStyle)normalStyleRTL).getCoreXf().getAlignment().setReadingOrder(2);
            // Wrap is set only after the alignment element has been replaced, because setting it
            // earlier would be lost with the discarded element.
            normalStyleRTL.setWrapText(false);

            wrapStyleRTL = workbook.createCellStyle();
            ((XSSFCellStyle)wrapStyleRTL).getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
            ((XSSFCellStyle)wrapStyleRTL).getCoreXf().getAlignment().setReadingOrder(2);
            wrapStyleRTL.setWrapText(true);
        }
    }

    public void setUserLangKey(String userlangkey) {
        this.userlangkey = userlangkey;
    }

    /**
     * Any other value, including null, throws. Call this before loadPreferences so that
     * "preference" gets resolved there.
     */
    public void setUserUnitsConfiguration(String userUnits) {
        if ("metric".equals(userUnits) || "imperial".equals(userUnits) || "preference".equals(userUnits))
        {
            userUnitsConfiguration = userUnits;
        }
        else
        {
            throw new IllegalArgumentException("Invalid parameter passed to setUserUnits.");
        }
    }

    public void setUserTimezone(TimeZone userTimeZone) {
        this.userTimeZone = userTimeZone;
    }

    public void setInstanceConfig(SearchInstancedFieldConfiguration instanceConfig) {
        this.instanceConfig = instanceConfig;
    }

    /**
     * The show-time profile setting "1" gives "date_time", and any other value gives "date". If a
     * (from, to) pair appears more than once in the cached conversions, the last one overwrites
     * the earlier ones in the map.
     */
    public void loadPreferences(HttpSession session, HttpServletResponse response) throws IOException {
        // Generic date preferences.
        generalPreferenceDateAttrsShowTime = "1".equals(ProfileMgr.getInstance().getDefSearchDateAttrsShowTime(session.getServletContext())) ? "date_time" : "date";

        // User units preferences.
        if ("preference".equals(userUnitsConfiguration))
        {
            userUnitsConfiguration = LoginMgr.getLoginMgr( session ).getUserUnits( session );
        }

        // Any value other than "metric", including whatever the login manager returns, selects the
        // imperial units.
        actualUnits = "metric".equals(userUnitsConfiguration) ? SearchFieldUnit.UseLocation.UNIT_USER_METRIC : SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL;

        Vector<Conversion> unitConversionsData = ConversionCache.getInstance().getDBObjectsCache(response, session);

        unitConversionsOneWayMap = new HashMap<Pair<String, String>, Number>();

        for (Conversion conversion : unitConversionsData)
        {
            unitConversionsOneWayMap.put(new Pair<String, String>(conversion.getFromName(), conversion.getToName()), conversion.getFactor());
        }
    }

    /**
     * An over-long string is cut to cellMaxSize - 4 characters and gets " ..." added, so the
     * result is exactly the limit: 32763 + 4 = 32767. The input must not be null.
     */
    public RichTextString getRichTextString(String str) {
        if(str.length() > cellMaxSize){
            str = str.subSequence(0,cellMaxSize - 4).toString() + " ...";
        }
        if (isXSLXDocument) {
            return new XSSFRichTextString(str);
        }
        return new HSSFRichTextString(str);
    }

    /*
        Converts html to a styled rich text when supported, otherwise to truncated plain text.
    */
    public RichTextString getRichTextStringWithStyle(String str) {
        // The converter's result is returned as it is, without the plain-text truncation below.
        if (supportsRichText) {
            ExcelFromHTMLConverter converter = new ExcelFromHTMLConverter(cellMaxSize);
            return converter.convert(str);
        }

        // HTML is reduced to plain text first, so the length check measures visible text rather
        // than markup.
        str = HTMLUtil.getPlainTextFromHTML2(str);

        if(str.length() > cellMaxSize){
            str = str.subSequence(0,cellMaxSize - 4).toString() + " ...";
        }
        return getRichTextString(str);
    }

    /**
     * Uses normalStyleRTL when RTL is true, and the left-to-right normalStyle otherwise.
     */
    public void configureTextCellStyle(Cell cell, boolean RTL) {
        if (!RTL) {
            cell.setCellStyle(normalStyle);
        }
        else
        {
            cell.setCellStyle(normalStyleRTL);
        }
    }

    public void configureDoubleCellStyle(Cell cell) {
       cell.setCellStyle(doubleStyle);
    }

    public void configureIntCellStyle(Cell cell) {
        cell.setCellStyle(intStyle);
    }

    /**
     * The one-argument form always applies the left-to-right wrap style.
     */
    public void configureWrapCellStyle(Cell cell) {
        cell.setCellStyle(wrapStyle);
    }

    public void configureWrapCellStyle(Cell cell, boolean RTL) {
        if (!RTL) {
            cell.setCellStyle(wrapStyle);
        }
        else
        {
            cell.setCellStyle(wrapStyleRTL);
        }
    }

    public void configureDateCellStyle(Cell cell) {
        cell.setCellStyle(dateStyle);
    }

    public void configureDateTimeCellStyle(Cell cell) {
        cell.setCellStyle(dateTimeStyle);
    }

    public String removeNewLine(String str){
        // Collapses each run of carriage returns and line feeds into one space, so "a\r\n\r\nb"
        // becomes "a b".
        return str.replaceAll("(\\r|\\n|\\r\\n)+", " ");
    }

    public String getUserLang() {
        return userlangkey;
    }

    public SearchFieldUnit.UseLocation getActualUnitsToUse() {
        return actualUnits;
    }

    /**
     * Converts from the unit at UNIT_INDEX to the unit for actualUnits. It first tries the stored
     * factor, then the reciprocal of the reverse pair, and otherwise uses 1. For example, if only
     * ("ft","m") = 0.3048 is stored, going from "m" to "ft" uses 1/0.3048 ≈ 3.2808, so 2.0 becomes
     * about 6.5617.
     */
    public double applyUnitConversion(double value, SearchFieldUnit units) {
        if (units == null) // no units.
            return value;

        String fromUnit = units.getUnit(SearchFieldUnit.UseLocation.UNIT_INDEX);
        String toUnit = units.getUnit(actualUnits);
        Number factor = unitConversionsOneWayMap.get(new Pair<String, String>(fromUnit, toUnit));
        if (factor == null)
        {
            Number inverseFactor = unitConversionsOneWayMap.get(new Pair<String, String>(toUnit, fromUnit));

            if (inverseFactor != null)
                factor = 1.0 / inverseFactor.doubleValue();
        }

        if (factor == null)
            factor = 1;

        return value * factor.doubleValue();
    }

    /**
     * A date at epoch zero returns null, so callers must handle a missing calendar. Any other date
     * keeps the same instant and is shown in the user's time zone.
     */
    public Calendar applyUserTimezone(Date date)
    {
        // a zero timestamp yields no calendar
        if (date.getTime() == 0)
        {
            return null;
        }

        Calendar result = Calendar.getInstance(userTimeZone);
        result.setTimeInMillis(date.getTime());
        return result;
    }

    /**
     * Returns "date_time" or "date", or null if loadPreferences has not run.
     */
    public String getGeneralPreferenceDateAttrShowTime()
    {
        return generalPreferenceDateAttrsShowTime;
    }

    /**
     * A non-empty value for the option in this field's instance configuration wins. Otherwise the
     * field's own display option is used. The instance configuration is read by writing it into a
     * fresh ValueData with no features and the FRONTEND origin.
     */
    public String getDisplayOptionFor(SearchField field, String option)
    {
        if (instanceConfig != null)
        {
            SearchInstanceConfig config = instanceConfig.getFieldInstanceConfiguration(field.getFieldId());
            if (config != null)
            {
                ValueData data = new ValueData();
                config.toValueData(data, SearchFieldFeaturesInfo.createWithNoFeatures(), SearchDataEntryOriginEnum.FRONTEND);
                if (data != null)
                {
                    String value = data.getValue(option);
                    if (StringUtils.checkForValue(value))
                        return value;
                }
            }
        }
        return field.getDisplayOption(option);
    }

}
