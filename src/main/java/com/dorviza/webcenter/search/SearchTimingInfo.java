/*
 * Records nested, named wall-clock timings of a search and logs them as an indented table.
 * startTimer appends a placeholder entry in start order and pushes its key, start time and entry
 * index on a stack. stopTimer pops back to the matching key and replaces that entry with the
 * measured duration. logTimers prints the entries in start order, indented by nesting depth.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchTimingInfo {
	private final Logger log = LogMgr.getLogger(SearchTimingInfo.class);
	private final Stack<Triplet<String, Long, Integer>> runningTimers = new Stack<Triplet<String, Long, Integer>>();
	private final List<Triplet<Integer, String, Long>> timingInfo = new ArrayList<Triplet<Integer, String, Long>>();
	private final String userName;

	public SearchTimingInfo() {
		this(null);
	}

	/**
	 * Timings whose log names the user they were taken for.
	 */
	public SearchTimingInfo(String userName) {
		this.userName = userName;
	}

	public void startTimer(String key) {
		// Depth is the number of timers running at start, so a top-level timer gets 0, and -1
		// marks the duration as not yet measured.
		timingInfo.add(new Triplet<Integer, String, Long>(Integer.valueOf(runningTimers.size()), key, Long.valueOf(-1)));
		runningTimers.push(new Triplet<String, Long, Integer>(key, System.currentTimeMillis(), timingInfo.size() - 1));
	}

	public void stopTimer(String key) {
		// Stopping with no running timer throws EmptyStackException here.
		Triplet<String, Long, Integer> lastStartedTimer = runningTimers.pop();

		if (!lastStartedTimer.getA().equals(key)) {
			//the key may belong to a timer started earlier
			for (int i = runningTimers.size()-1; i >=0; i--) {
				if (runningTimers.get(i).getA().equals(key)) {
					lastStartedTimer = runningTimers.get(i);
					for (int j = runningTimers.size()-1; j >= i; j--) {
						//pop from end to this one
						runningTimers.pop();
					}
					break;
				}
			}
		}

		long lastTimerEnd = System.currentTimeMillis();
		long duration = lastTimerEnd - lastStartedTimer.getB().longValue();
		// After popping, the stack size equals its size when this timer started, so depth is kept;
		// e.g. with A then B running, stopping A pops both and stores depth 0.
		timingInfo.set(lastStartedTimer.getC().intValue(), new Triplet<Integer, String, Long>(runningTimers.size(), key, duration));
	}

	public void logTimers() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("\n---- Search Timing Information ----\n");
		if (userName != null) {
			strBuilder.append("User: ").append(userName).append('\n');
		}
		int linelength;
		String numberStr;
		for (Triplet<Integer, String, Long> timerEntry : timingInfo) {
			linelength = 0;
			for (int i = 0; i < timerEntry.getA(); i++) {
				strBuilder.append("   ");
				linelength += 3;
			}
			strBuilder.append(" * ");
			linelength += 3;

			strBuilder.append(timerEntry.getB());
			linelength += timerEntry.getB().length();

			numberStr = timerEntry.getC().toString();
			if (timerEntry.getC().longValue() == -1) {
				numberStr = "NOT STOPPED ~";
			}

			// Pads so the number ends at column 85 before "ms"; e.g. "123" pads the line to 82
			// characters.
			for (; linelength < 80 + (5 - numberStr.length()); linelength++) {
				strBuilder.append(' ');
			}
			strBuilder.append(numberStr);
			strBuilder.append("ms");
			strBuilder.append('\n');
		}
		log.log(Level.INFO, strBuilder.toString());
	}

	private static class IgnoreSearchTimingInfo extends SearchTimingInfo {
		@Override
		public void startTimer(String key) {
		}

		@Override
		public void stopTimer(String key) {
		}
	}

	/**
	 * Shared instance that ignores start and stop, so its log holds only the header.
	 */
	public static SearchTimingInfo NO_TIMINGS = new IgnoreSearchTimingInfo();
}
