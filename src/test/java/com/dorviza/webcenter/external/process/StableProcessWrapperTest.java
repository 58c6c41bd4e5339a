/*
 * Runs a shell command that writes 100,000 lines to each of stderr and stdout, more than a pipe
 * buffer holds, and expects only the completion callback, with exit code 0 and both outputs
 * captured at equal length.
 */
package com.dorviza.webcenter.external.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A command run with a timeout, as the document conversions run their tools. */
class StableProcessWrapperTest {

	@Test
	void aProcessWithMoreOutputThanAPipeHoldsEndsWithinTheTimeout() throws Exception {
		List<String> outcome = new ArrayList<>();
		new StableProcessWrapper(List.of("sh", "-c", "seq 100000 >&2; seq 100000"), 20000,
				result -> outcome.add(result.getExitCode() + " " + result.getOut().length() + " " + result.getErr().length()),
				result -> outcome.add("timeout")).start();
		assertEquals(List.of("0 588894 588894"), outcome);
	}
}
