/*
 * Archives dated log files in one directory into one zip per day, then deletes zips whose date is
 * older than a given age. cleanUp checks its inputs and takes an atomic flag, then runs zipOldLogs
 * before deleteOldZipFiles. Because of that order, a zip created in a run can already be deleted
 * in the same run if its day is past the age limit. Both steps get the date from the file name,
 * not the file's timestamp, and parse it with one shared SimpleDateFormat.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.util.logcleanup.ILogCleaner;
import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogCleanUpUtils implements ILogCleaner {

    private final static Logger log = LogMgr.getLogger(LogCleanUpUtils.class);

    /**
     * Milliseconds zipOldLogs sleeps before scanning, so 20 seconds per run.
     */
    public static final int ROLLOVER_WAIT = 20000;
    public static final int BYTE_BUFFER_SIZE = 4096;

    /**
     * Set while a cleanUp run is in progress so that overlapping calls on this instance return
     * early.
     */
    private final AtomicBoolean cleaning = new AtomicBoolean(false);

    private final File logDir;
    private Pattern filePattern;
    private Pattern zipFilePattern;
    private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");

    private String zipFilePrefix;

    /**
     * Each base name is regex-quoted in place, so the caller's array is modified; the names are
     * joined as alternatives, so "app" and "web" give "^(\Qapp\E|\Qweb\E)…".
     */
    public LogCleanUpUtils(final File logDir, String[] logFileNames,  String zipFilePrefix) {
        this.logDir = logDir;
        this.zipFilePrefix = zipFilePrefix;
        for (int i = 0; i < logFileNames.length; i++) {
            logFileNames[i] = Pattern.quote(logFileNames[i]);
        }
        String regexFileNames = String.join("|", logFileNames);
        // Group 3 captures the yyyy-MM-dd date that both the today check and the per-day grouping
        // use.
        filePattern = Pattern.compile("^(" + regexFileNames + ").log(\\.)?(\\d{4}-\\d{2}-\\d{2})");
        // zip files are named <prefix>.log.<yyyy-MM-dd>[suffix].zip
        zipFilePattern = Pattern.compile("^" + Pattern.quote(zipFilePrefix) + "\\.log\\.(\\d{4}-\\d{2}-\\d{2}).*\\.zip$");
    }

    /**
     * A value below 1 or a null logDir logs a warning and does nothing; any exception from the two
     * steps is logged, and the flag is always released in finally.
     */
    public void cleanUp(int maxLogAgeDays) {
        if (maxLogAgeDays < 1) {
            log.log(Level.WARNING, "Automatic logdir cleanup will not be possible, maximum age should be a positive integer, maxLogAgeDays="+maxLogAgeDays);
            return;
        }
        if (logDir == null) {
            log.log(Level.WARNING, "Automatic logdir cleanup will not be possible, logdir could not be located.");
            return;
        }
        // compareAndSet fails when another run holds the flag, so the second caller gives up
        // instead of waiting.
        if (!cleaning.compareAndSet(false, true)) {
            log.log(Level.WARNING, "previous clean-up still ongoing ?");
            return;
        }
        try {
            zipOldLogs();
            deleteOldZipFiles(maxLogAgeDays);
        } catch (Exception e) {
            log.log(Level.SEVERE, "log folder cleanup failed", e);
        } finally {
            cleaning.set(false);
        }
    }

    private void zipOldLogs() {
        log.log(Level.INFO, "will zip up old log files");
        try {
            // An interrupt only cuts the wait short; the scan still goes ahead.
            Thread.sleep(ROLLOVER_WAIT); // wait for the log files to roll over
        } catch (InterruptedException e) {
            log.log(Level.WARNING, "exception while waiting", e);
        }
        Calendar cal = Calendar.getInstance();
        // if for some reason there are still log files for today, they should not be zipped up
        final String todayDate = dateParser.format(cal.getTime());
        File[] files = logDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return false;
                }
                String name = file.getName();
                // Existing archives are excluded, so a zip whose name also fits filePattern is
                // never packed again.
                if (name.endsWith(".zip")) {
                    return false;
                }
                Matcher m = filePattern.matcher(name);
                boolean isMatch = m.find();
                if (isMatch) {
                    String fileDate = m.group(3);
                    if (todayDate.equalsIgnoreCase(fileDate)) {
                        return false; // don't zip today's files
                    }
                }

                return isMatch;
            }
        });

        if (files == null || files.length == 0) {
            log.log(Level.INFO, "no files to zip");
            return;
        }


        // group the files per day
        TreeMap<String, HashSet<File>> zips = new TreeMap<String, HashSet<File>>();
        // A TreeMap keeps the keys sorted, and because the dates are yyyy-MM-dd this means the
        // days are zipped oldest first.
        for (File file : files) {
            Matcher m = filePattern.matcher(file.getName());
            // The filter already matched this name, so find succeeds again and group 3 is set.
            m.find();
            String key = zipFilePrefix + ".log."+m.group(3);
            HashSet<File> set = zips.get(key);
            if (set == null) {
                set = new HashSet<File>();
                zips.put(key, set);
            }
            set.add(file);
        }

        try {

            // now zip up each day
            for (Map.Entry<String, HashSet<File>> entry : zips.entrySet()) {
                String originalZipFilePath = logDir + File.separator + entry.getKey();
                String newZipFilePath = originalZipFilePath +".zip";

                int zipFileNum = 1;
                // If "<prefix>.log.<date>.zip" already exists, the next names tried are "(2).zip",
                // "(3).zip" and so on, so an earlier archive is never overwritten.
                while (Files.exists(Paths.get(newZipFilePath))) {
                    newZipFilePath = originalZipFilePath + "(" + ++zipFileNum + ")" + ".zip";
                }

                try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(new File(newZipFilePath )))) {
                    // Level 9 is the Deflater's best compression.
                    zout.setLevel(9);
                    for (File file : entry.getValue()) {
                        zout.putNextEntry(new ZipEntry(file.getName()));
                        try (InputStream fin = new BufferedInputStream(new FileInputStream(file), 32*1024)) {
                            byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                            int read = 0;
                            // Full buffers are copied in the loop, and the final partial chunk is
                            // written after it.
                            while ((read = fin.read(buffer)) == buffer.length) {
                                zout.write(buffer, 0, buffer.length);
                            }
                            if (read > 0) zout.write(buffer, 0, read);
                        }
                    }

                    // Source files are deleted only after the archive was closed complete; an
                    // IOException, also from the close, skips this deletion and every later day.
                    zout.close();
                    // File.delete results are ignored, so a source that cannot be removed stays
                    // and is zipped again on the next run under a numbered name.
                    for (File file : entry.getValue()) {
                        file.delete();

                    }
                }

            }
            log.log(Level.INFO, "succesfully made "+zips.size()+" zips");

        } catch (IOException e) {
            log.log(Level.SEVERE, "Failed to create zip files", e);
        }

    }


    private void deleteOldZipFiles(int maxLogAgeDays) {

        log.log(Level.INFO, "will delete zip files older than "+maxLogAgeDays+" days");
        Calendar cal = Calendar.getInstance();
        // The mark is now minus the given number of days, keeping the current time of day.
        cal.add(Calendar.DATE, -maxLogAgeDays);
        final Date mark = cal.getTime();

        File[] files = logDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return false;
                }
                String name = file.getName();
                Matcher m = zipFilePattern.matcher(name);
                if (!m.matches()) {
                    return false;
                }
                try {
                    String dateStr = m.group(1);
                    // A parsed file date is midnight of its day, so with an age of 7 a zip dated
                    // exactly seven days ago falls before the mark and is deleted, while one dated
                    // six days ago is kept.
                    Date fileDate = dateParser.parse(dateStr);
                    boolean isOld = fileDate.before(mark);
                    return isOld;
                } catch (ParseException e) {
                }
                // Names whose date part cannot be parsed are kept rather than deleted.
                return false;
            }

        });

        if (files == null || files.length == 0) {
            log.log(Level.INFO, "no zip files to delete");
            return;
        }
        // As with the sources, failed deletions are not checked, so the logged count is the number
        // selected, not the number removed.
        for (File file : files) {
            file.delete();
        }
        log.log(Level.INFO, "deleted "+files.length+" zip file(s)");

    }


}
