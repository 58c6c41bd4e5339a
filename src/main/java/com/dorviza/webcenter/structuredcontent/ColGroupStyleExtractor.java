package com.dorviza.webcenter.structuredcontent;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Moves the styles of the col elements of HTML tables (colgroup) to the cells of their columns,
 * so that a reader that ignores col styles still shows them.
 */
public class ColGroupStyleExtractor
{
    private static final String STYLE_ATTR = "style";

    private ColGroupStyleExtractor() { /* Prevent public instance */ }

    /**
     * For every table with col styles: each cell gets the style of the col of its first column in
     * front of its own style (so its own declarations win), and the col loses its style. A col
     * with span covers that many columns.
     */
    public static void redistributeColStyles(Document document)
    {
        for (Element table : document.select("table"))
        {
            List<String> columnStyles = new java.util.ArrayList<>();
            for (Element col : table.select("> colgroup > col, > col"))
            {
                int span = Math.max(1, parseInt(col.attr("span"), 1));
                for (int i = 0; i < span; i++)
                {
                    columnStyles.add(col.attr(STYLE_ATTR).trim());
                }
                col.removeAttr(STYLE_ATTR);
            }
            if (columnStyles.stream().allMatch(String::isEmpty))
            {
                continue;
            }
            Elements rows = table.select("> tr, > thead > tr, > tbody > tr, > tfoot > tr");
            for (Element row : rows)
            {
                int column = 0;
                for (Element cell : row.children())
                {
                    if (!cell.is("td, th"))
                    {
                        continue;
                    }
                    if (column < columnStyles.size() && !columnStyles.get(column).isEmpty())
                    {
                        String colStyle = columnStyles.get(column);
                        String cellStyle = cell.attr(STYLE_ATTR).trim();
                        cell.attr(STYLE_ATTR, cellStyle.isEmpty() ? colStyle : (colStyle.endsWith(";") ? colStyle : colStyle + ";") + cellStyle);
                    }
                    column += Math.max(1, parseInt(cell.attr("colspan"), 1));
                }
            }
        }
    }

    private static int parseInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
