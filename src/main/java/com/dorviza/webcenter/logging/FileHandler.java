package com.dorviza.webcenter.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.logging.ErrorManager;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class emulate the behavior of the Java {@link java.util.logging.FileHandler} but with the added functionality of
 * archiving the log files.
 * <p>
 * Each log file will contain the messages for a single day only.<br/>
 * Archiving the log files will create a zip of each log file and keep a limited amount of days.
 */
public class FileHandler extends StreamHandler {
  
  private static final String PROPERTY_PREFIX 	= "com.dorviza.webcenter.logging.FileHandler";
  private static final String PREFIX_KEY		= PROPERTY_PREFIX + ".prefix";
  private static final String SUFFIX_KEY		= PROPERTY_PREFIX + ".suffix";
  private static final String DEFAULT_SUFFIX	= ".log";
  private static final String LOGDIR_KEY		= PROPERTY_PREFIX + ".logdir";
  private static final String DEFAULT_LOGDIR	= "logs";
  private static final String APPEND_KEY		= PROPERTY_PREFIX + ".append";
  private static final String AMOUNT_KEY		= PROPERTY_PREFIX + ".amount";
  private static final int DEFAULT_AMOUNT		= 50;
  
  private final String prefix;
  private final String suffix;
  private final String logdir;
  private final boolean append;
  private final int amount;
  
  private LocalDate currentFile;
  
  /**
   * Create a new instance configured as specified in the <i>logging.properties</i>
   */
  public FileHandler() {
    this(	LogManager.getLogManager().getProperty(PREFIX_KEY), 
        	LogManager.getLogManager().getProperty(SUFFIX_KEY), 
    		LogManager.getLogManager().getProperty(LOGDIR_KEY), 
    		LogManager.getLogManager().getProperty(AMOUNT_KEY),
    		LogManager.getLogManager().getProperty(APPEND_KEY));
  }
  
  /**
   * Create a new instance configured using the individual properties required 
   * 
   * @param prefix the prefix name of the log file names
   * @param suffix the suffix name of the log file names
   * @param logdir the log directory to put the logs
   * @param amount the maximum number of days to keep
   * @param append <i>true</i> to continuous append the log messages in case the logfile already exists
   */
  public FileHandler(String prefix, String suffix, String logdir, String amount, String append) {
    // Only the prefix is mandatory; every other setting falls back to a default.
    if (prefix == null) {
      throw new RuntimeException("The .prefix property must be configured");
    }
    this.prefix = prefix;
    this.suffix = suffix != null ? suffix : DEFAULT_SUFFIX;
    this.logdir = logdir != null ? logdir : DEFAULT_LOGDIR;
    this.append = Boolean.parseBoolean(append);    
    
    int tmpAmount = DEFAULT_AMOUNT;
    try {
      // A missing value also ends up here, because parseInt(null) throws NumberFormatException, so
      // the default of 50 days applies.
      tmpAmount = Integer.parseInt(amount);
    } catch (NumberFormatException e) {
      // use default
    }
    this.amount = tmpAmount;

    File logDir = new File(this.logdir);
    if (!logDir.exists()) {
      logDir.mkdirs();
    }
    // Opens today's file at once; an unusable directory makes the constructor throw.
    setOutputStream(createFileStream());
  }

  /* (non-Javadoc)
   * @see java.util.logging.StreamHandler#publish(java.util.logging.LogRecord)
   */
  @Override
  public synchronized void publish(LogRecord record) {
    // A new file is started on the first record of each new day, not at midnight.
    if (shouldRollOver()) {
      rollOver();
    }
    super.publish(record);
    // Each record is flushed at once so the file is always current.
    flush();
  }
  
  private boolean shouldRollOver() {
    return !Objects.equals(currentFile, LocalDate.now());
  }
  
  /**
   * Create a new log file for the current day and optionally zip and delete old ones
   */
  private synchronized void rollOver() {
    // The check is repeated under the lock so a second caller does not roll over again.
    if (shouldRollOver()) {
      setOutputStream(createFileStream());
  
      File logDir = new File(logdir);
      
      // cleanup old log files
      for (File file : logDir.listFiles()) {
        try {
          // Names must be prefix + ISO date (yyyy-MM-dd) + suffix. Zipped files fail to parse here
          // because of ".zip" and go on to the catch block.
          LocalDate date = LocalDate.parse(file.getName().replace(prefix, "").replace(suffix, ""));
          // Today's file is the open stream, so only other days are zipped and removed.
          if (!Objects.equals(date, currentFile)) {
            zip(file);
            Files.delete(file.toPath());
          }
        } catch (DateTimeParseException e) {
          // try with removing .zip
          try {
            LocalDate date = LocalDate.parse(file.getName().replace(prefix, "").replace(suffix, "").replace(".zip", ""));
            // With amount 50, an archive 51 days older than today is deleted and one 50 days older
            // is kept.
            if (date.until(currentFile, ChronoUnit.DAYS) > amount) {
              Files.delete(file.toPath());
            }
          } catch (DateTimeParseException e1) {
            // ignore the file -> no valid format
          } catch (IOException ex) {
            reportError(ex.getMessage(), ex, ErrorManager.WRITE_FAILURE);
          }
        } catch (IOException e) {
          // A failure is reported and the loop goes on with the next file.
          reportError(e.getMessage(), e, ErrorManager.WRITE_FAILURE);
        }
      }
    }
  }
  
  private OutputStream createFileStream() {
    try {
      File logsDir = new File(logdir);
      if (!logsDir.exists() || !logsDir.isDirectory()) {
        throw new IOException("The logging directory does not exist");
      }
      
      LocalDate current = LocalDate.now();
      String logFileName = prefix + current.toString() + suffix;
      // When append is false an existing file for the same day is truncated, for example after a
      // restart.
      OutputStream out = new FileOutputStream(new File(logsDir, logFileName), append);
      // Set only after the open succeeds, so a failed open leaves shouldRollOver true.
      currentFile = current;
      return out;      
    } catch (IOException e) {
      reportError(e.getMessage(), e, ErrorManager.OPEN_FAILURE);
      throw new RuntimeException(e);
    }
  }
  
  private void zip(File fileToZip) throws IOException {
    // The archive is named after the log file plus ".zip", which the second parse in rollOver
    // strips.
    try (FileOutputStream fos = new FileOutputStream(new File(logdir, fileToZip.getName() + ".zip"))) {
      try (ZipOutputStream zipOut = new ZipOutputStream(fos)) {
        try (FileInputStream fis = new FileInputStream(fileToZip)) {
          ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
          zipOut.putNextEntry(zipEntry);
          byte[] bytes = new byte[1024];
          int length;
          // read returns -1 at end of file, which ends the loop.
          while((length = fis.read(bytes)) >= 0) {
            zipOut.write(bytes, 0, length);
          }
        }
      }
    }
  }
}
