/*
 * Supplies the schedule and minimum age for automated project history cleanup. Both values sit in
 * named wrappers given to the TypeAwareProperties base. The CleanupProperties accessors return
 * them only after checking them.
 */
package com.dorviza.webcenter.coldstorage;

import com.dorviza.webcenter.typeaware.CleanupProperties;
import com.dorviza.webcenter.typeaware.TypeAwareProperties;
import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.IntValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.StringValueWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class ProjectHistoryAutomatedCleanupProperties extends TypeAwareProperties implements CleanupProperties {
  private static final long serialVersionUID = 1L;

  /**
   * Default in cron fields: minute 0, hour 2, day of month 1-7, any month, day of week 6.
   */
  private final StringValueWrapper cronSchedule = new StringValueWrapper("PROJECT_HISTORY_OFFLOAD_SCHEDULE", "0 2 1-7 * 6");
  /**
   * Defaults to -1, the same value minimumAgeDaysValue returns when nothing is set.
   */
  private final IntValueWrapper minimumAgeDays = new IntValueWrapper("PROJECT_HISTORY_OFFLOAD_MINIMUM_AGE_DAYS", -1);  

  @Override
  protected List<AValueWrapper<?>> initValueWrappers() {
    return Arrays.asList(cronSchedule, minimumAgeDays);
  }

  /**
   * Yields the schedule only if isValidCronSchedule accepts it; otherwise it is empty.
   */
  @Override
  public Optional<String> cronScheduleValue() {
    String schedule = cronSchedule.get();
    if (isValidCronSchedule(schedule)) {
      return Optional.of(schedule);
    }
    return Optional.empty();
  }

  @Override
  public int minimumAgeDaysValue() {
    Integer configuredDays = minimumAgeDays.get();

    // Maps a missing value to -1 so the int return never unboxes null.
    if (configuredDays == null) {
      return -1;
    }

    return configuredDays;
  }
}
