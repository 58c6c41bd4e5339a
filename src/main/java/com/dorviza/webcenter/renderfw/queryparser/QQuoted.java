/*
 * Phrase node holding literal text and a slop value. It renders as a double-quoted string and
 * appends ~slop only when slop is positive, so the three-argument constructor gives an exact
 * quote.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public class QQuoted extends QNode
{

    public final String text;
    public final int slop;//use slop=0 for exactquotes

    public QQuoted(int start, int end, String text)
    {
        this(start, end, text, 0);
    }

    public QQuoted(int start, int end, String text, int slop)
    {
        super(start, end);
        this.text = text;
        this.slop = slop;
    }


    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitQuoted(this, data);
    }

    @Override
    public String toString()
    {
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled;
        // e.g. text a"b with slop 2 renders as "a\"b"~2.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + (slop > 0 ? ("~" + slop) : "");
    }

    @Override
    public String toDebugString()
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + (slop > 0 ? ("~" + slop) : "");
    }

    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        return this.toString();
    }

    public static QQuoted createLiteral(String text)
    {
        return new QQuoted(0,0, text);
    }
}
