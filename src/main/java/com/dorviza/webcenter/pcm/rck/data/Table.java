package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a Table (inside a Content document)
 */
public class Table extends RichContentContainer<TableRowContainer> {
    /**
     * Header and footer hold at most one container each, and appending another replaces it. Bodies
     * accumulate in order.
     */
    private TableHeader tableHeader;
    private List<TableBody> tableBodies = new ArrayList<>();
    private TableFooter tableFooter;

    /**
     * This method appends an element to the last available container
     *
     * @param child the new element
     */
    @Override
    public void append(RichContent child) {
        if (child instanceof TableHeader) {
            child.setParent(this);
            this.tableHeader = (TableHeader) child;
        } else if (child instanceof TableBody) {
            child.setParent(this);
            this.tableBodies.add((TableBody) child);
        } else if (child instanceof TableFooter) {
            child.setParent(this);
            this.tableFooter = (TableFooter) child;
        } else if (child instanceof TableRow) {
            TableBody tableBody;
            // Rows appended directly go into the most recent body, so they stay with the body
            // before them. A body is created on first need.
            if (tableBodies.size() > 0) {
                tableBody = tableBodies.get(tableBodies.size() - 1);
            } else {
                tableBody = new TableBody();
                tableBody.setParent(this);
                this.tableBodies.add(tableBody);
            }
            tableBody.append(child);
        } else {
            // Anything that is not table structure is handed up to the parent container rather
            // than kept in the table.
            this.getParent().append(child);
        }
    }

    /**
     * This method repositions a row to the header
     *
     * @param tableRow the row
     */
    public void moveRowToHeader(TableRow tableRow) {
        // The row is removed from every container before it is appended, so it is listed once even
        // if it was already in the header. A header is created on first need.
        for (TableBody tableBody : tableBodies) {
            tableBody.removeRow(tableRow);
        }
        if (tableHeader != null) {
            tableHeader.removeRow(tableRow);
        } else {
            tableHeader = new TableHeader();
            tableHeader.setParent(this);
        }
        if (tableFooter != null) {
            tableFooter.removeRow(tableRow);
        }
        tableHeader.append(tableRow);
    }

    /**
     * This method repositions a row to the footer
     *
     * @param tableRow the row
     */
    public void moveRowToFooter(TableRow tableRow) {
        // Same order as moveRowToHeader; the footer must be set.
        for (TableBody tableBody : tableBodies) {
            tableBody.removeRow(tableRow);
        }
        if (tableHeader != null) {
            tableHeader.removeRow(tableRow);
        }
        tableFooter.removeRow(tableRow);
        tableFooter.append(tableRow);
    }

    @Override
    public List<TableRowContainer> getChildren() {
        // A fresh list is built on each call, in header, bodies, footer order, which is the order
        // the XML is written in.
        List<TableRowContainer> tableRowContainers = new ArrayList<>();
        if (this.tableHeader != null) {
            tableRowContainers.add(this.tableHeader);
        }
        tableRowContainers.addAll(this.tableBodies);
        if (this.tableFooter != null) {
            tableRowContainers.add(this.tableFooter);
        }

        return tableRowContainers;
    }

    /**
     * This method returns the number of columns that compose this table
     *
     * @return the number of columns
     */
    private int getNumCols() {
        // The widest container wins, e.g. a 3-column header and a 5-column body give 5.
        int maxCols = 0;
        for (TableRowContainer rowContainer : this.getChildren()) {
            maxCols = Math.max(maxCols, rowContainer.getNumCols());
        }

        return maxCols;
    }

    /**
     * This method returns the number of rows that compose this table
     *
     * @return the number of rows
     */
    private int getNumRows() {
        // Rows of all containers are summed, e.g. a header of 1, two bodies of 4 and a footer of 1
        // give 10.
        int totRows = 0;
        for (TableRowContainer rowContainer : this.getChildren()) {
            totRows += rowContainer.getChildren().size();
        }

        return totRows;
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
        String tableStyleAttr = "tablestyle";
        String tColsAttr = "tcols";
        String tRowsAttr = "trows";
        if (profile.useAdobeNs()) {
            tableAttr = "aid:table";
            tableStyleAttr = "aid5:tablestyle";
            tColsAttr = "aid:tcols";
            tRowsAttr = "aid:trows";
        }
        // The table style attribute is always written, and is empty when no outputclasses are set.
        String tableStyleAttrVal = !StringUtils.checkForValue(this.getOutputclasses()) ? "" : this.getOutputclasses();
        String ruleTagAttr = buildRuletagsAttribute();
        if (StringUtils.checkForValue(ruleTagAttr)) {
            // A leading space separates the rule tags from the tag name.
            ruleTagAttr = " " + ruleTagAttr.trim();
        }

        str.append("<table").append(ruleTagAttr);
        str.append(" " + tableAttr + "=\"table\"");
        str.append(" " + tableStyleAttr + "=\"" + tableStyleAttrVal + "\"");
        str.append(" " + tRowsAttr + "=\"" + this.getNumRows() + "\"");
        str.append(" " + tColsAttr + "=\"" + this.getNumCols() + "\"");
        str.append(">\n");
        for (TableRowContainer rowContainer : this.getChildren()) {
            str.append(rowContainer.toIddXml(profile) + "\n");
        }
        str.append("</table>");

        return str.toString();
    }

    /**
     * This method returns the XML tag representing this element
     *
     * @return the XML tag
     */
    @Override
    public String getXhtmlTag() {
        return "table";
    }

    /**
     * This method returns the ruletag attribute of the table, or "" when it has no rule tags
     *
     * @return the ruletag attribute
     */
    private String buildRuletagsAttribute() {
        return StringUtils.checkForValue(getRuletags()) ? "ruletag=\"" + getRuletags().trim() + "\"" : "";
    }
}
