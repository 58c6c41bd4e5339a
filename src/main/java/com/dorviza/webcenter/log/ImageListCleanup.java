/*
 * Deletes files in one log directory whose names match a ".lo" pattern and whose last-modified
 * time is before a cutoff of the given number of days ago. A failed deletion is logged as a
 * warning, and the remaining files are still tried.
 */
package com.dorviza.webcenter.log;

import com.dorviza.webcenter.src.util.logcleanup.ILogCleaner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ImageListCleanup implements ILogCleaner {
  private static final Logger logger = LogMgr.getLogger(ImageListCleanup.class);
  private final File imageListLogDir;
  private final Pattern imageListLogFilePattern =
      Pattern.compile(".*\\.lo.*$"); //All logfile from imagelist ends in lockFile or logFile

  public ImageListCleanup(File logDir) {
    imageListLogDir = logDir;
  }

  @Override
  public void cleanUp(int maxLogFileAgeInDays) {
    // The cutoff is computed once, so every file is compared against the same instant.
    Date cutOffDate = calculateCutOffDate(maxLogFileAgeInDays);

    var filesToDelete =
        imageListLogDir.listFiles(
            file -> {
              // The pattern must match the whole name. "run.log" and "run.lock" qualify; "run.txt"
              // does not.
              if (!imageListLogFilePattern.matcher(file.getName()).matches()) return false;
              Date fileDate = new Date(file.lastModified());
              return fileDate.before(cutOffDate);
            });
    // listFiles returns null when the directory is missing or unreadable, and then nothing is
    // deleted.
    if (filesToDelete == null) {
      return;
    }
    Arrays.stream(filesToDelete)
        .forEach(
            file -> {
              try {
                Files.delete(file.toPath());
              } catch (IOException e) {
                logger.log(
                    Level.WARNING,
                    String.format("Unable to delete ImageList Logfile: %s", file.getName()),
                    e);
              }
            });
  }

  private Date calculateCutOffDate(int maxLogFileAgeInDays) {
    Calendar now = Calendar.getInstance();
    // For example, 7 gives a cutoff exactly seven days before now. With 0 the cutoff is now, so
    // every matching file last modified before this moment goes.
    now.add(Calendar.DATE, -maxLogFileAgeInDays);
    return now.getTime();
  }
}
