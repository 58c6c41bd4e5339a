/*
 * Plain term node made of a sequence of patterns, each either literal text or a wildcard.
 * processTermWithSyntax splits raw term text into those patterns, unescaping backslashed
 * characters and recording source offsets. toString reverses this by escaping special characters
 * in literal parts and putting a backslash before keywords that start a word. toNiceString also
 * brackets a term that contains whitespace in a tokenized field, giving it AND priority.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class QTerms extends QNode
{
    /**
     * One piece of a term: a wildcard piece renders verbatim, a literal piece renders with special
     * characters escaped; start and end are offsets into the query.
     */
    public static final class TermPattern
    {

        public final boolean isWildcard;
        public final String text;
        public final int start, end;

        public TermPattern(boolean isWildcard, String text, int start, int end)
        {
            this.isWildcard = isWildcard;
            this.text = text;
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString()
        {
            if (this.isWildcard)
            {
                return text;
            }
            else
            {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < text.length(); i++)
                {
                    // E.g. literal a(b renders as a\(b, which processTermWithSyntax reads back as
                    // the same literal.
                    if (QTerms.isTermEscapeableCharacter(text.charAt(i)))
                        b.append("\\");
                    b.append(text.charAt(i));
                }
                return b.toString();
            }
        }

        public String toDebugString()
        {
            if (this.isWildcard)
            {
                return text;
            }
            else
            {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < text.length(); i++)
                {
                    // The debug form escapes only *, ?, backslash and ~, so brackets, quotes, &
                    // and | show unescaped.
                    if (text.charAt(i) == '*' || text.charAt(i) == '?' || text.charAt(i) == '\\' || text.charAt(i) == '~')
                        b.append("\\");
                    b.append(text.charAt(i));
                }
                return b.toString();
            }
        }
    }

    public final TermPattern[] pattern;

    public QTerms(int start, int end, TermPattern[] pattern)
    {
        super(start, end);
        this.pattern = pattern;
    }

    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitTerm(this, data);
    }

    @Override
    public String toString()
    {
        // Joins the piece renderings, then checks position 0 and each position right after a space
        // or bracket, inserting a backslash where a keyword starts. E.g. a OR b: idx 0 holds no
        // keyword, the jump to the space at 1 and the increment lead to OR at 2, giving a \OR b.
        StringBuilder str = new StringBuilder(Arrays.asList(pattern).stream().map(p -> p.toString()).collect(Collectors.joining()));
        int idx = -1;
        do
        {
            idx++;
            if (QTerms.isTermEscapeableKeyword(str.toString(), idx))
            {
                str.insert(idx, '\\');
            }

            int spaceIdx = str.indexOf(" ", idx + 1);
            // A missing delimiter maps to MAX_VALUE so min picks the nearest one found, and once
            // none remain the loop ends.
            if (spaceIdx == -1)
                spaceIdx = Integer.MAX_VALUE;
            int bracketOpenIdx = str.indexOf("(", idx + 1);
            if (bracketOpenIdx == -1)
                bracketOpenIdx = Integer.MAX_VALUE;
            int bracketCloseIdx = str.indexOf(")", idx + 1);
            if (bracketCloseIdx == -1)
                bracketCloseIdx = Integer.MAX_VALUE;
            idx = Math.min(Math.min(spaceIdx, bracketOpenIdx), bracketCloseIdx);
        }
        while (idx != Integer.MAX_VALUE);

        return str.toString();
    }

    @Override
    public String toDebugString()
    {
        return "<" + Arrays.asList(pattern).stream().map(p -> p.toDebugString()).collect(Collectors.joining()) + ">";
    }

    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        String str = this.toString();

        QueryOperatorPriority myPriority = QueryOperatorPriority.TERM;

        // In a tokenized field, whitespace inside the term (space, tab, ideographic space, CR or
        // LF) makes it act as several words joined by AND, so it takes AND priority.
        if (fieldTokenized && (str.indexOf(' ') >= 0 || str.indexOf('\t') >= 0 || str.indexOf('\u3000') >= 0 || str.indexOf('\r') >= 0 || str.indexOf('\n') >= 0))
        {
            myPriority = QueryOperatorPriority.AND;
        }

        // Unlike groups, this comparison is strict, so a term whose priority equals the enclosing
        // one stays unbracketed.
        if (myPriority.priority > operatorPriority.priority)
        {
            return "("+str+")";
        }
        return str;
    }

    public static QTerms createFromText(String text)
    {
        // The trimmed text is kept as one literal piece, so any *, ? or ~ in it is escaped on
        // output instead of acting as a wildcard.
        return new QTerms(0,0,new TermPattern[] {new TermPattern(false, text.trim(), 0, 0)});
    }

    public static QTerms createMatchAllWildcard()
    {
        return new QTerms(0,0,new TermPattern[] {new TermPattern(true, "*", 0, 0)});
    }

    public static boolean isTermEscapeableCharacter(char c)
    {
        return c == '&' || c == '|' || c == '\\' || c == '*' || c == '?' || c == '"' || c == '(' || c == ')' || c == '~';
    }

    public static boolean isTermEscapeableKeyword(String str, int index)
    {
        // Each check confirms the string is long enough before taking the substring, so the
        // substring never runs past the end. Only a prefix is compared, so ORDER at the index also
        // matches OR.
        return (index + 2) <= str.length() && str.substring(index, index + 2).equals("OR")
                || (index + 3) <= str.length() && str.substring(index, index + 3).equals("AND")
                || (index + 3) <= str.length() && str.substring(index, index + 3).equals("NOT")
                || (index + 5) <= str.length() && str.substring(index, index + 5).equals("EMPTY");
    }


    /**
     * Offsets are counted within text and shifted by start. patternstart marks where the current
     * literal begins, and patternlength counts the source characters it spans, including dropped
     * backslashes, so the pieces' end offsets land on the original query text.
     */
    public static TermPattern[] processTermWithSyntax(String text, int start, int end)
    {
        int patternstart = 0;
        int patternlength = 0;
        List<TermPattern> parts = new ArrayList<TermPattern>();

        StringBuilder t = new StringBuilder();
        boolean afterSpace = true;

        for (int i = 0; i < text.length(); i++)
        {
            // afterSpace is true at the beginning, after a literal space and after an escaped
            // bracket. It is left unchanged here, so the keyword's first letter then goes through
            // the plain-character branch.
            if (afterSpace && text.charAt(i) == '\\' && QTerms.isTermEscapeableKeyword(text, i + 1))
            {
                //drop the slash before a keyword, but count it in the pattern length
                patternlength++;
            }
            else if (text.charAt(i) == '\\' && i + 1 < text.length() && QTerms.isTermEscapeableCharacter(text.charAt(i + 1)))
            {
                // An escaped special character is kept without its backslash and counts two source
                // characters; e.g. a\*b yields one literal a*b spanning 4.
                i++;
                t.append(text.charAt(i));
                patternlength += 2;
                // Only an escaped bracket counts as a word boundary for the keyword rule.
                afterSpace = text.charAt(i) == '(' || text.charAt(i) == ')';
            }
            else if (text.charAt(i) == '*' || text.charAt(i) == '?' || text.charAt(i) == '~')
            {
                //create wildcard
                if (t.length() > 0)
                {
                    // A pending literal is closed first so the wildcard gets its own piece; e.g.
                    // ab*c gives literal ab (0 to 2), wildcard * (2 to 3), literal c (3 to 4).
                    parts.add(new TermPattern(false, t.toString(), start + patternstart, start + patternstart + patternlength));
                    t = new StringBuilder();
                    patternstart += patternlength;
                    patternlength = 0;
                }

                // A wildcard piece spans exactly one source character, so patternstart advances by
                // one.
                parts.add(new TermPattern(true, "" + text.charAt(i), start + patternstart, start + patternstart + 1));
                patternstart++;
                afterSpace = false;
            }
            else
            {
                // Only a literal space sets afterSpace; tabs and other whitespace do not count for
                // the keyword rule.
                afterSpace = text.charAt(i) == ' ';
                t.append(text.charAt(i));
                patternlength++;
            }
        }

        // Flushes the trailing literal; an empty text produces an empty array.
        if (t.length() > 0)
        {
            parts.add(new TermPattern(false, t.toString(), start + patternstart, start + patternstart + patternlength));
        }
        return parts.toArray(new TermPattern[parts.size()]);
    }
}
