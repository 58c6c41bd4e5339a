package com.dorviza.webcenter.smartnames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The list lookup smart name, whose child smart names a saved search lists. */
class ListSmartNameUtilTest {

	@Test
	void theLegacyFourArgumentFormBecomesTheJsonForm() {
		SmartName lookup = new SmartName("ListLookup", "Colors", "Code", "Name", "Red");
		ListSmartNameUtil.visitListSmartNameChildSmartNamesOneLevel(lookup, (param, value) -> value);
		assertEquals(List.of("Colors", "Code", "{\"Name\":\"Red\"}"), lookup.getArguments());
	}
}
