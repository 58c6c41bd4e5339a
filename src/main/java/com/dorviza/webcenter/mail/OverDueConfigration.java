/*
 * Holds the overdue task reminder settings as typed properties; the constructor seeds each of the
 * five keys with a default, and the getters read them back by key and type, with the two reminder
 * flags true only when the stored value equals 1.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

public class OverDueConfigration extends TypeAwareProperties {
   public static final int SECONDS_IN_ONE_DAY = 86400;
   public static final Double DEFAULT_REMINDER_INTERVAL = 7.0;
   private static final long serialVersionUID = 5788213114433800675L;

   public OverDueConfigration() {
      super.put("WC_SEND_REMINDER_NOTIFICATIONS", "0");
      super.put("WC_RESEND_REMINDER_NOTIFICATIONS", "0");
      super.put("WC_RESEND_REMINDER_INTERVAL_DAYS", DEFAULT_REMINDER_INTERVAL);
      super.put("WC_SEND_TASK_REMINDER_TYPE", (short) 1);
      super.put("WC_HOST_URL", "");
   }

   public boolean getAdminPrefSendReminder() {
      return get("WC_SEND_REMINDER_NOTIFICATIONS", Integer.class, 0) == 1;
   }

   public short getAdminPrefTaskDueDateReminderType() {
      return get("WC_SEND_TASK_REMINDER_TYPE", Short.class);
   }

   public boolean getAdminPrefResendReminder() {
      return get("WC_RESEND_REMINDER_NOTIFICATIONS", Integer.class, 0) == 1;
   }

   /*
    * Get the number of days between two resends of the reminder notification and default to seven days;
    * the fractional part of the day is returned as seconds.
    */
   public Pair<Integer, Integer> getAdminPrefResendReminderIntervalDays() {
      Double dValue = get("WC_RESEND_REMINDER_INTERVAL_DAYS", Double.class, DEFAULT_REMINDER_INTERVAL);
      int iValue = Math.max(0, dValue.intValue());
      // The comparison unboxes to double, so it is true only for a fractional value; for example
      // 2.5 days gives 2 days and (2.5 - 2) * 86400 = 43200 seconds, while negative values are
      // clamped so -1.5 gives 0 days and 0 seconds.
      if (iValue != dValue) {
         // Proper decimal number, convert day part to seconds
         int remainingSeconds = (int)((dValue - iValue) * SECONDS_IN_ONE_DAY);
         return new Pair<Integer, Integer>(iValue, Math.max(0, remainingSeconds));
      }
      else {
         return new Pair<Integer, Integer>(iValue, 0);
      }
   }

   public String getSiteHostURL() {
      return get("WC_HOST_URL", String.class);
   }
}
