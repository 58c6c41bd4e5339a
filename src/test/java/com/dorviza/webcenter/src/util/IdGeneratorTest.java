/*
 * Finds IdGenerator's sequences by reflection and runs each one twice against a fresh in-memory
 * copy of the shipped schema. It then checks each id's form, its site and its step. Any public
 * instance method taking one int and returning a String is picked up and must meet the same rules.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * Every named id sequence of IdGenerator draws from a counter column of the shipped Sites table
 * (through the imports' SitesIdGenerator, on the H2 stand-in) and counts up by one per id.
 */
class IdGeneratorTest {

	@Test
	void everySequenceHasItsSitesCounterAndCountsUp() throws Exception {
		// The URL flags let H2 run the SQL Server schema script: SQL Server syntax,
		// case-insensitive names, and VALUE usable as an identifier.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:idgen;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE")) {
			con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
			// Site 3 must have its Sites row before any id is drawn, and 3 is the site passed to
			// every call.
			con.createStatement().execute("INSERT INTO Sites (Id, SiteName) VALUES (3, 'main')");
			IdGenerator generator = new SitesIdGenerator(con);
			int sequences = 0;
			for (Method m : IdGenerator.class.getDeclaredMethods()) {
				// Sequences are selected by signature, so no list of method names has to be kept
				// in step with IdGenerator.
				if (Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class
						&& m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) {
					String first = (String) m.invoke(generator, 3);
					String second = (String) m.invoke(generator, 3);
					assertTrue(IdGenerator.isIDFormat(first), m.getName() + " gave " + first);
					assertEquals(3, IdGenerator.getSiteID(first), m.getName());
					// The second index is exactly one above the first, so each call advances its
					// counter by one.
					assertEquals(IdGenerator.getIndex(first) + 1, IdGenerator.getIndex(second), m.getName());
					sequences++;
				}
			}
			// Requiring more than 100 matches stops the test from passing when the signature
			// filter finds nothing.
			assertTrue(sequences > 100);
		}
	}
}
