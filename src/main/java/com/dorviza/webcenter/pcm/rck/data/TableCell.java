package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Collectors;

/**
 * This class represents a Table Cell
 */
public class TableCell extends RichContentRootContainer {
    private boolean isHeader;
    private boolean isFooter;
    private int colSpan;
    private int rowSpan;

    /**
     * Default constructor
     */
    public TableCell() {
        isHeader = false;
        isFooter = false;
        colSpan = 1;
        rowSpan = 1;
    }

    /**
     * Constructor
     *
     * @param colSpanStr    the number of columns this cell is spanning
     * @param rowSpanStr    the number of rows this cell is spanning
     * @param header        flag that indicates if the cell should be in the table header
     * @param footer        flag that indicates if the cell should be in the table footer
     */
    public TableCell(String colSpanStr, String rowSpanStr, boolean header, boolean footer) {
        isHeader = header;
        isFooter = footer;
        // A null, empty or non-numeric span falls back to 1, while zero and negative numbers are
        // kept as parsed, e.g. "2" gives 2 and "two" gives 1.
        try {
            colSpan = Integer.parseInt(colSpanStr);
        } catch (Exception e) {
            colSpan = 1;
        }
        try {
            rowSpan = Integer.parseInt(rowSpanStr);
        } catch (Exception e) {
            rowSpan = 1;
        }
    }

    /**
     * This method returns a flag to indicate if the cell should be put in the table header
     *
     * @return the header flag
     */
    public boolean isHeader() {
        return isHeader;
    }

    /**
     * This method sets the cell in the table header
     *
     * @param header the header flag
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    /**
     * This method returns a flag to indicate if the cell should be put in the table footer
     *
     * @return the footer flag
     */
    public boolean isFooter() {
        return isFooter;
    }

    /**
     * This method sets the cell in the table footer
     *
     * @param footer the footer flag
     */
    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    /**
     * This method returns the number of cols spanned by the cell
     *
     * @return the number of cols
     */
    public int getColSpan() {
        return colSpan;
    }

    /**
     * This method sets the number of cols spanned by the cell
     *
     * @param colSpan the number of cols
     */
    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    /**
     * This method returns the number of rows spanned by the cell
     *
     * @return the number of rows
     */
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * This method sets the number of rows spanned by the cell
     *
     * @param rowSpan the number of rows
     */
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * This method returns the XML tag representing this element
     *
     * @return the XML tag
     */
    @Override
    public String getXhtmlTag() {
        return "td";
    }

    /**
     * This method returns the String representing this element using the INDD XML format
     *
     * @param profile the IddXmlExportProfile
     * @return the String representation using IDD XML
     */
    @Override
    public String toIddXml(IddXmlExportProfile profile) {
        StringBuilder str = new StringBuilder();
        String tableAttr = "table";
        String cellStyleAttr = "cellstyle";
        String tHeaderAttr = "theader";
        String tFooterAttr = "tfooter";
        String cColsAttr = "ccols";
        String cRowsAttr = "crows";
        if (profile.useAdobeNs()) {
            tableAttr = "aid:table";
            cellStyleAttr = "aid5:cellstyle";
            tHeaderAttr = "aid:theader";
            tFooterAttr = "aid:tfooter";
            cColsAttr = "aid:ccols";
            cRowsAttr = "aid:crows";
        }
        String cellStyleAttrVal = compileOutputclasses();
        // This is either empty or ends in a space, so it is joined straight onto the next
        // attribute name.
        String ruleTagAttr = compileRuleTags();

        str.append("<cell " + ruleTagAttr + tableAttr + "=\"cell\" " + cellStyleAttr + "=\"" + cellStyleAttrVal + "\"");
        if (isHeader) {
            // Header and footer markers are written as empty attributes, and only when set.
            str.append(" " + tHeaderAttr + "=\"\"");
        }
        if (isFooter) {
            str.append(" " + tFooterAttr + "=\"\"");
        }
        // A span of 1 is the default and is left out; any other value, including 0, is written.
        if (colSpan != 1) {
            str.append(" " + cColsAttr + "=\"" + colSpan + "\"");
        }
        if (rowSpan != 1) {
            str.append(" " + cRowsAttr + "=\"" + rowSpan + "\"");
        }
        str.append(">");
        str.append(super.toIddXml(profile));
        str.append("</cell>");

        return str.toString();
    }

    /**
     * This method compiles a string with all the outputclasses that should be associated to the cell
     *
     * @return string with all the outputclasses
     */
    private String compileOutputclasses() {
        Deque<String> compiledClasses = new ArrayDeque<>();
        if (StringUtils.checkForValue(this.getOutputclasses())) {
            // push adds at the front, so the stream yields the outermost ancestor first and the
            // cell's own classes last.
            compiledClasses.push(this.getOutputclasses().trim());
        }
        RichContentContainer<?> p = this.getParent();
        // The walk stops at the Table, whose classes are written as its table style instead. For
        // example, ancestor classes "b" and "r" above cell class "c" give "b r c".
        while (p != null && !(p instanceof Table)) {
            String classes = p.getOutputclasses();
            if (StringUtils.checkForValue(classes)) {
                compiledClasses.push(classes.trim());
            }
            p = p.getParent();
        }

        // The result is empty when nothing has classes, which leaves cellstyle="".
        return compiledClasses.stream().collect(Collectors.joining(" "));
    }

    /**
     * This method compiles a string with all the ruletags that should be associated to the cell
     *
     * @return string with all the ruletags
     */
    private String compileRuleTags() {
        Deque<String> compiledRules = new ArrayDeque<>();
        if (StringUtils.checkForValue(this.getRuletags())) {
            compiledRules.push(this.getRuletags().trim());
        }
        RichContentContainer<?> p = this.getParent();
        // Unlike the classes, rule tags are gathered all the way to the root, including the Table
        // and anything above it, outermost first.
        while (p != null) {
            String rules = p.getRuletags();
            if (StringUtils.checkForValue(rules)) {
                compiledRules.push(rules.trim());
            }
            p = p.getParent();
        }
        if (!compiledRules.isEmpty()) {
            // The result ends in a space, e.g. ruletag="t c" followed by a space, so it sits
            // directly before the next attribute.
            return "ruletag=\"" + compiledRules.stream().collect(Collectors.joining(" ")) + "\" ";
        } else {
            return "";
        }
    }
}
