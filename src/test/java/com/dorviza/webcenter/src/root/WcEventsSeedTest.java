package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.enums.Events;
import com.dorviza.webcenter.mail.NotificationTypes;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The schema's seed of WC_Events: history (and mail) are written only for events that have a row
 * there, whose flags switch them on, so every event the code fires needs its row.
 */
class WcEventsSeedTest {

	private static final Pattern ROW = Pattern.compile(
			"INSERT INTO WC_Events \\([^)]*\\) VALUES \\('(\\d{5}_\\d{10})', '((?:[^']|'')*)', '[^']*', '[^']*', (\\d+), (\\d+), (\\d+), (-?\\d+), (\\d+)\\);");

	private static Map<String, Matcher> seed() throws Exception {
		Map<String, Matcher> rows = new HashMap<>();
		for (String line : Files.readAllLines(Path.of("src/main/resources/schema/webcenter.sql"))) {
			Matcher m = ROW.matcher(line);
			if (m.matches()) {
				rows.put(m.group(1), m);
			}
		}
		return rows;
	}

	@Test
	void everyNamedEventHasARowThatWritesHistory() throws Exception {
		Map<String, Matcher> rows = seed();
		Set<String> named = new HashSet<>();
		for (Field field : WcEvent.EventIDs.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				named.add((String) field.get(null));
			}
		}
		for (Events event : Events.values()) {
			named.add(event.getId());
		}
		for (String id : named) {
			assertTrue(rows.containsKey(id), "no WC_Events row for " + id);
			assertEquals("1", rows.get(id).group(4), "history off for " + id);
			// getEventName and the row name the event alike
			if (!WcEvent.getEventName(id).isEmpty()) {
				assertEquals(WcEvent.getEventName(id), rows.get(id).group(2));
			}
		}
		// the overdue reminders are named, not numbered: they are no event rows
		for (NotificationTypes.EventType type : NotificationTypes.EventType.values()) {
			if (IdGenerator.isIDFormat(type.ID()))
				assertEquals("1", rows.get(type.ID()).group(5), "mail off for " + type);
		}
	}

	@Test
	void namesAndTheOrderWithinATypeAreUnique() throws Exception {
		Set<String> names = new HashSet<>();
		Set<String> orders = new HashSet<>();
		for (Matcher row : seed().values()) {
			assertTrue(names.add(row.group(2).toLowerCase()), "name twice: " + row.group(2));
			assertTrue(orders.add(row.group(3) + "/" + row.group(7)), "order twice: " + row.group(1));
		}
	}
}
