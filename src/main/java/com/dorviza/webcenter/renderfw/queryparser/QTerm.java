/*
 * Represents a parsed query term as a sequence of pattern segments, each either wildcard text or
 * literal text. Visiting hands the node to visitTerm, and toString joins the segments inside angle
 * brackets.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.Arrays;
import java.util.stream.Collectors;

public class QTerm extends QNode
{
	public static final class TermPattern
	{
		public final boolean isWildcard;
		public final String text;

		public TermPattern(boolean isWildcard, String text)
		{
			this.isWildcard = isWildcard;
			this.text = text;
		}

		@Override
		public String toString()
		{
			// Wildcard text is returned without escaping.
			if (isWildcard)
				return text;

			StringBuilder b = new StringBuilder();

			for (int i = 0; i < text.length(); i++)
			{
				// Literal *, ? and backslash get a leading backslash, so the literal a*b prints as
				// a\*b.
				if (text.charAt(i) == '*' || text.charAt(i) == '?' || text.charAt(i) == '\\')
				{
					b.append("\\");
				}
				b.append(text.charAt(i));
			}

			return b.toString();
		}
	}

	public final TermPattern[] pattern;

	public QTerm(int start, int end, TermPattern[] pattern)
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
		return "<" + Arrays.asList(pattern).stream().map(p -> p.toString()).collect(Collectors.joining()) + ">";
	}
}
