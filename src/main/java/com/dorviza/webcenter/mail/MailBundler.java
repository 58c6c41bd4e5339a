/*
 * JMX management bean that keeps a scheduler interval and a set of per-user notification
 * preferences. start() registers one fixed preference and prints it. UserIntervalPreference
 * carries a user ID, an email address and an interval multiplier. It also keeps a countdown that
 * starts at the multiplier and stops at zero. Its equals and hashCode ignore letter case and leave
 * out the countdown, which lets the HashSet detect the same user entered in different case.
 */
package com.dorviza.webcenter.mail;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public class MailBundler implements MailBundlerMBean {

	// set scheduler interval
	private long schedulerInterval;
	/**
	 * Duplicates are judged by UserIntervalPreference.equals/hashCode, so adding the same user ID,
	 * email and multiplier again, in any letter case, keeps a single entry.
	 */
	private HashSet<UserIntervalPreference> notificationClientList = new HashSet<UserIntervalPreference>();

	@Override
	public void setSchedulerInterval(long interval) {
		this.schedulerInterval = interval;
	}

	@Override
	public void printInterval() {
		// The stored number is printed as minutes; setSchedulerInterval stores it without
		// conversion or range check.
		System.out.println("Scheduler interval is set to "
				+ this.schedulerInterval + " minutes.");
	}

	@Override
	public void setTestLatch(CountDownLatch latch) {
	}

	@Override
	public void start() {
		// Builds a preference with multiplier 2, whose countdown therefore starts at 2, adds it to
		// the set and prints it.
		System.out.println("Starting MailBundler MBean !");
		UserIntervalPreference userPref;
		String userID = "0000_00001";
		String userEmail = "user@mail.example";
		int intervalMultiplier = 2;
		userPref = new UserIntervalPreference(userID, userEmail,
				intervalMultiplier);
		notificationClientList.add(userPref);
		System.out.println(userPref.toString());
	}

	@Override
	public void stop() {
	}

	/**
	 * Inner class tied to its MailBundler. The counter is set to the multiplier only in the
	 * constructor; setIntervalPreference changes the multiplier but leaves a running countdown as
	 * it is.
	 */
	private class UserIntervalPreference {
		private String userID;
		private String email;
		private int intervalPreference;
		private int counter;

		UserIntervalPreference(String userID, String email,
				int intervalPreference) {
			this.userID = userID;
			this.email = email;
			this.intervalPreference = intervalPreference;
			this.counter = intervalPreference;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		};

		public int getIntervalPreference() {
			return intervalPreference;
		}

		public void setIntervalPreference(int intervalPreference) {
			this.intervalPreference = intervalPreference;
		}

		/**
		 * Floors at zero: with multiplier 2, two calls reach zero and isCountdownReached turns
		 * true; a third call leaves the counter at 0.
		 */
		public void lowerCounter() {
			if (counter > 0)
				counter--;
		}

		public boolean isCountdownReached() {
			return (counter == 0);
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		};

		@Override
		public String toString() {
			// The counter is deliberately absent from the text; only the three identifying values
			// are shown.
			StringBuffer buf = new StringBuffer();
			buf.append("User Interval Preference > ");
			buf.append("User ID: " + this.userID + "; ");
			buf.append("User's email: " + this.email + "; ");
			buf.append("Interval multiplier: " + this.intervalPreference);
			return buf.toString();
		}

		@Override
		public boolean equals(Object O) {
			// User ID and email match ignoring case, and the multiplier must match exactly; the
			// counter is not compared, matching hashCode.
			boolean result = true;
			if (!(O instanceof UserIntervalPreference)) 
			{
				result=false;
			} else 
			{
				// all values must be equal to say the two objects are equal
				if (!this.userID.equalsIgnoreCase(((UserIntervalPreference) O).userID))
					result = false;
				if (!this.email.equalsIgnoreCase(((UserIntervalPreference) O).email))
					result = false;
				if (this.intervalPreference != ((UserIntervalPreference) O).intervalPreference)
					result = false;
			}
			return result;
		}
		
		@Override
		public int hashCode(){
			int result = 0;
			// Plain sum of the field hashes, ignoring case like equals. counter is left out so the
			// entry's HashSet bucket stays fixed while it counts down.
			result = result + caseInsensitiveHash(this.userID) + caseInsensitiveHash(this.email) + this.intervalPreference;
			return result;
		}

		/**
		 * Same 31-based polynomial as String.hashCode, over characters folded upper then lower,
		 * the per-character fold equalsIgnoreCase uses: "Ab" and "aB" both give 31*97+98 = 3105.
		 */
		private int caseInsensitiveHash(String s) {
			int h = 0;
			for (int i = 0; i < s.length(); i++)
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
			return h;
		}
	}

}
