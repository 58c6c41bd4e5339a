/*
 * Holds a list of tags and renders them as one quoted literal: the prefix, then the tags joined
 * with the separator, escaped and quoted by QQuoted. All three text forms return that same string.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.Arrays;
import java.util.stream.Collectors;

public class QI18nTags extends QNode
{
    public static String QUOTEDPREFIX= "i18n~//";
    public static String QUOTEDSEPARATOR= "/~/";

    public final String[] tags;

    public QI18nTags(int start, int end, String[] tags)
    {
        super (start, end);
        this.tags=tags;
    }


    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitI18nTags(this, data);
    }

    @Override
    public String toString()
    {
        // Quotes and backslashes are escaped over the whole joined text, not per tag; an empty
        // array yields only the quoted prefix.
        return QQuoted.createLiteral(QUOTEDPREFIX+Arrays.asList(tags).stream().collect(Collectors.joining(QUOTEDSEPARATOR))).toString();
    }

    @Override
    public String toDebugString()
    {
        return this.toString();
    }

    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        return this.toString();
    }

    public static QI18nTags create(String[] tags)
    {
        return new QI18nTags(0, 0, tags);
    }
}
