/*
 * Round-trips a section context through SectionContextJsonIO: write turns it into JSON, read
 * parses the text form back, and each field set before is compared with what was read. A second
 * test feeds static smart names straight to the JSON parser, once as an array and once as a single
 * string.
 */
package com.dorviza.webcenter.search.context.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The section context travels to the front end and back with each search request: what comes back
 * is the section as it was sent, with an execution context that takes no user from the client.
 */
class SectionContextJsonIOTest {

	@Test
	void aContextComesBackAsItWasSentButWithoutItsUser() {
		SectionContext context = new SectionContext();
		context.setContextType(SectionContext.ContextType.DASHBOARD);
		context.setSearchType("projsearch");
		// Two values sit under one parameter name, and the arrays are compared after the round
		// trip, so both values and their order have to survive.
		context.setReturnPage("dosavedsearch.jsp", List.of(new Pair<>("id", new String[] { "1", "2" })));
		context.setStartIndex(31);
		context.setPageSize(30);
		context.setResultsStyle(SearchDisplayStyleEnum.GRID);
		context.setExternalRequireSelection(true);
		// The partial context carries the project id and the static smart names. The full context
		// built from it adds a second id and a number, yet after the round trip only the first two
		// are there and the context reads as partial again.
		context.setExecutionContext(SearchExecutionContext.createPartialSearchExecutionContext("00001_0000000010", null,
				Map.of("Project Name", List.of("Box"))).createExecutionContextFromPartial("00001_0000000001", 60));

		// Reading from the string form rather than the written object means only what the text
		// holds reaches the context that is read.
		SectionContext read = SectionContextJsonIO.read(SectionContextJsonIO.write(context).toString());
		assertEquals(SectionContext.ContextType.DASHBOARD, read.getContextType());
		assertEquals("projsearch", read.getSearchType());
		assertEquals("dosavedsearch.jsp", read.getReturnPageBaseUrl());
		assertEquals("id", read.getReturnPageMainParameters().get(0).getLeft());
		assertArrayEquals(new String[] { "1", "2" }, read.getReturnPageMainParameters().get(0).getRight());
		assertEquals(31, read.getStartIndex());
		assertEquals(30, read.getPageSize());
		assertEquals(SearchDisplayStyleEnum.GRID, read.getResultsStyle());
		assertTrue(read.isExternalRequireSelection());
		SearchExecutionContext execution = read.getExecutionContext();
		assertEquals("00001_0000000010", execution.getContextInfo(SearchExecutionContext.ContextType.projectID));
		assertEquals(List.of("Box"), execution.getStaticSmartNames().get("Project Name"));
		assertNull(execution.getContextInfo(SearchExecutionContext.ContextType.userID));
		assertTrue(execution.isPartial());
	}

	@Test
	void staticSmartNamesTakeArraysAndSingleValues() {
		// Key b holds a bare string instead of an array, and the parser still gives a one-element
		// list for it.
		Map<String, Collection<String>> names = SectionContextJsonIO.parseStaticSmartNamesFromJson("{\"a\":[\"1\",\"2\"],\"b\":\"3\"}");
		assertEquals(List.of("1", "2"), names.get("a"));
		assertEquals(List.of("3"), names.get("b"));
	}
}
