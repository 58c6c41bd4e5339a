/*
 * Defines the crawled item types, each with a one-character prefix and an index name. It converts
 * between plain ids and typed ids, which are that prefix followed by an id accepted by
 * IdGenerator.isIDFormat. Instance methods require this type's own prefix. Static methods accept
 * any first character, and resolve maps that character back to its type.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;

public enum CrawlInformationTypeEnum
{
	DOCVERSIONS('v', "00000_0000000003"),
	PROJECTS('p', "00000_0000000001"),
	TASKS('t', "00000_0000000002"),
	DISCUSSIONTHREADS('m', "00000_0000000004"),
	/**
	 * TASKS, STAGEAPPROVER and FORCESTAGEAPPROVER share one index name but keep distinct prefixes.
	 */
	STAGEAPPROVER('a', "00000_0000000002"),
	FORCESTAGEAPPROVER('f', "00000_0000000002"),
	PAGECONTENT('c', "00000_0000000005");

	private final char identifyingChar;

	private final String indexName;

	CrawlInformationTypeEnum(char identifyingChar, String indexName)
	{
		this.identifyingChar = identifyingChar;
		this.indexName = indexName;
	}

	public char getIdentifyingChar()
	{
		return identifyingChar;
	}

	public String getIndexName()
	{
		return indexName;
	}

	public String toTypedId(String id)
	{
		if (!IdGenerator.isIDFormat(id))
			throw new IllegalArgumentException("Invalid id passed.");
		// For example, PROJECTS.toTypedId(id) returns "p" followed by id.
		return getIdentifyingChar() + id;
	}

	public boolean isIdOfType(String tid)
	{
		if (tid == null || tid.isEmpty())
			return false;
		return getIdentifyingChar() == tid.charAt(0) && IdGenerator.isIDFormat(tid.substring(1));
	}

	public String extractIfResultOfType(String tid)
	{
		if (tid != null && !tid.isEmpty() && getIdentifyingChar() == tid.charAt(0) && IdGenerator.isIDFormat(tid.substring(1)))
			return tid.substring(1);
		return null;
	}

	public static boolean isTypedId(String tid)
	{
		if (tid == null || tid.isEmpty())
			return false;
		// Any first character passes here, and only the remainder is checked.
		return IdGenerator.isIDFormat(tid.substring(1));
	}

	public static String extractId(String tid)
	{
		if (isTypedId(tid))
			return tid.substring(1);
		return null;
	}

	public static Pair<CrawlInformationTypeEnum, String> resolve(String tid)
	{
		if (isTypedId(tid))
		{
			// A well-formed id whose prefix matches no constant yields null.
			CrawlInformationTypeEnum type = findByTypeChar(tid.charAt(0));
			if (type != null)
				return new Pair<>(type, tid.substring(1));
			else
				return null;
		}
		else
			return null;
	}

	public static CrawlInformationTypeEnum findByTypeChar(char typechar)
	{
		// The first constant with this character is returned, and no two constants share a prefix.
		for (CrawlInformationTypeEnum type : values())
		{
			if (type.getIdentifyingChar() == typechar)
			{
				return type;
			}
		}
		return null;
	}
}
