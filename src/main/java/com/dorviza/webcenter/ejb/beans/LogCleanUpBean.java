/*
 * Keeps the server log directory from growing, using two daily timers. The 0:05 timer logs one
 * SEVERE message so the log handlers roll their files over. The 0:20 timer zips each date's
 * rolled-over files into one archive, deletes the originals, then deletes archives older than the
 * configured maximum age. The directory is resolved once in the constructor, and both phases are
 * skipped when it is null.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logconfig.LogSystemConfig;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.util.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBContext;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * With a READ lock the container does not serialize calls into this singleton, so overlapping runs
 * are kept apart by the cleaning flag instead.
 */
@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class LogCleanUpBean {

    public static final String LOGDIR_PROP = "jboss.server.log.dir";

    /**
     * Used as the copy chunk size; the input stream buffer is 32 times this, 128 KiB.
     */
    public static final int BYTE_BUFFER_SIZE = 4 * 1024;

    /**
     * This is the time we wait to prevent server.log from being part of the backup
     */
    public static final int ROLLOVER_WAIT = 20000;

    /**
     * All work here taking places during sleeping hours, if the action is ended this way it is in bigger trouble
     */
    private static final int BEANTRANSACTION_TIMEOUT = (int) TimeUnit.HOURS.toSeconds(23L);

    private static final String FAILSTRING = "Automatic logdir cleanup will not be possible, JBoss logdir couldnot be located.";

    private static final Logger log = LogMgr.getLogger(LogCleanUpBean.class);

    @EJB
    private ProfileDefaultTMBean profileDefaultTMBean;

    /**
     * Injected, helps access container functions
     */
    @Resource
    private EJBContext ejbContext;

    /**
     * Null when the property is missing, blank or cannot be made canonical; cleanUp checks it
     * before any file work.
     */
    private final File logDir;

    /**
     * Guards against overlapping clean-up runs.
     */
    private final AtomicBoolean cleaning = new AtomicBoolean(false);

    /**
     * find() is used, so text after the date is allowed; group 1 is the yyyy-MM-dd date, which
     * puts server and SEVERE files of one day into the same archive.
     */
    private Pattern p = Pattern.compile("(?:server|SEVERE)[.]log[.](\\d{4}-\\d{2}-\\d{2})");

    /**
     * The dots are unescaped and match any character; callers use matches(), so the whole name
     * must fit.
     */
    private Pattern pZip = Pattern.compile("server.log.(\\d{4}-\\d{2}-\\d{2}).zip");

    /**
     * Shared formatter, reached only from deleteOldZipFiles, which runs inside a flag-guarded
     * clean-up.
     */
    private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");

    public LogCleanUpBean() {
        String prop = null;
        File helper = null;

        prop = System.getProperty(LOGDIR_PROP);
        if (prop == null || prop.trim().isEmpty()) {
            log.log(Level.WARNING, "Property " + LOGDIR_PROP + " not found or empty.");
        } else {
            try {
                // Turns the property into an absolute, normalized path; an IOException leaves
                // helper null.
                helper = new File(prop).getCanonicalFile();
            } catch (IOException e) {
                log.log(Level.WARNING, "First attempt to locate logdir failed.", e);
            }
        }

        logDir = helper;
        if (logDir == null) {
            log.log(Level.SEVERE, FAILSTRING);
        }
    }

    /**
     * Scheduled daily at 0:05, before the clean-up at 0:20.
     */
    @Schedule(dayOfWeek = "*", hour = "0", minute = "5", persistent = false)
    private void froceRolover() {
        // by logging with level SEVERE, SEVERE.log will be rolled over
        log.log(Level.SEVERE, VersionUtils.webcenterExtendedVersionString + "\t"
                + "forcing rollover of all log files, needs to be SEVERE to trigger rollover of SEVERE.log, not an actual problem");
    }

    @Schedule(dayOfWeek = "*", hour = "0", minute = "20", persistent = false)
    private void cleanUp() {
        if (logDir == null) {
            log.log(Level.INFO, FAILSTRING);
            return;
        }
        // Only the caller that flips the flag from false to true proceeds; a run still busy from a
        // previous trigger makes this one return at once.
        if (!cleaning.compareAndSet(false, true)) {
            log.log(Level.WARNING, "previous clean-up still ongoing ?");
            return;
        }
        try {
            // our call is long lasting !
            ejbContext.getUserTransaction().setTransactionTimeout(BEANTRANSACTION_TIMEOUT);

            // Zipping runs first, so an archive just created for an old enough date can be deleted
            // straight away by the next phase.
            zipOldLogs();
            deleteOldZipFiles();

        } catch (Exception e) {
            log.log(Level.SEVERE, "jboss log folder cleanup failed", e);
            return;
        } finally {
            // Runs on every exit, including the return in the catch block, so a failed run does
            // not block the next day's run.
            cleaning.set(false);
        }
    }

    /**
     * here we do the first phase: zipping up log files and deleting them
     */
    private void zipOldLogs() {
        log.log(Level.INFO, "will zip up old log files");
        try {
            // An interrupt is logged and the clean-up continues; the thread's interrupt status is
            // not restored.
            Thread.sleep(ROLLOVER_WAIT);
        } catch (InterruptedException e1) {
            log.log(Level.WARNING, "exception while waiting", e1);
        }
        File[] files = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return false;
                }
                String name = file.getName();
                // Active files ending in .log and existing archives are excluded here, leaving
                // only the dated rolled-over files that the pattern accepts.
                if (name.endsWith(".zip") || name.endsWith(".log")) {
                    // skip zips and the current log files, only rolled over files
                    // carrying a date are picked up
                    return false;
                }
                return p.matcher(name).find();

            }
        });
        if (files.length == 0) {
            log.log(Level.INFO, "no files to zip");
            return;
        }
        // group the files per date, the keys are kept sorted
        // 2 steps: first make zips, then delete
        TreeMap<String, HashSet<File>> zips = new TreeMap<String, HashSet<File>>();
        for (File file : files) {
            Matcher m = p.matcher(file.getName());
            // The filter already accepted this name with the same pattern, so find() succeeds and
            // group(1) is set.
            m.find();
            // SEVERE.log.<date> and server.log.<date> both map to the key server.log.<date>,
            // giving one archive per date, processed in ascending key order.
            String key = "server.log." + m.group(1);
            HashSet<File> set = zips.get(key);
            if (set == null) {
                set = new HashSet<File>();
                zips.put(key, set);
            }
            set.add(file);
        }
        try {
            for (Map.Entry<String, HashSet<File>> entry : zips.entrySet()) {
                // step 1: create zips
                ZipOutputStream zout;
                zout = new ZipOutputStream(new FileOutputStream(new File(logDir, entry.getKey() + ".zip")));
                try {
                    zout.setLevel(Deflater.BEST_COMPRESSION);// like 9 as defined in the docs
                    for (File file : entry.getValue()) {
                        zout.putNextEntry(new ZipEntry(file.getName()));
                        InputStream fin = new BufferedInputStream(new FileInputStream(file), 32 * BYTE_BUFFER_SIZE);

                        try {
                            // copy with a 4k buffer
                            byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                            int read = 0;
                            // Copying ends at the first read that returns less than a full buffer;
                            // the check below writes that last partial chunk, and a read of -1 at
                            // end of file writes nothing.
                            while ((read = fin.read(buffer)) == buffer.length) {
                                zout.write(buffer, 0, buffer.length);
                            }
                            if (read > 0) {
                                zout.write(buffer, 0, read);
                            }

                        } finally {
                            // Closing the input and the entry here also happens when the copy
                            // throws.
                            fin.close();
                            zout.closeEntry();
                        }
                    }
                } finally {
                    zout.close();
                }
                // step 2: delete the zipped files
                for (File file : entry.getValue()) {
                    // Originals are deleted only after their date's archive closed without an
                    // exception; an IOException skips the deletes for that date and ends the loop,
                    // leaving all later dates untouched.
                    file.delete();
                }

            }
            log.log(Level.INFO, "succesfully made " + zips.size() + " zips");
        } catch (IOException e) {
            // The IOException is caught here, so deleteOldZipFiles still runs after a zipping
            // failure.
            log.log(Level.SEVERE, "Failed to create zip files", e);
        }
    }

    /**
     * Second phase: delete the older zip files
     */
    private void deleteOldZipFiles() {
        LogSystemConfig logSystemConfig = new LogSystemConfig();

        // When loading fails, the config object keeps its default maximum age.
        if (!profileDefaultTMBean.loadLocal(logSystemConfig)) {
            log.log(Level.WARNING, "Could not load the systems log configuration, reverting to default.");
        }
        int maxLogAgeDays = logSystemConfig.getLogMaxAgeDays();
        log.log(Level.INFO, "will delete zip files older then " + maxLogAgeDays + " days");
        Calendar cal = Calendar.getInstance();
        // Example with 30 days and a run starting at 0:20: the mark falls 30 days back at about
        // 0:20; a zip dated that day parses to midnight, which is before the mark, so archives 30
        // or more days old are deleted.
        cal.add(Calendar.DAY_OF_MONTH, -maxLogAgeDays);
        final Date mark = cal.getTime();

        File[] files = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return false;
                }
                String name = file.getName();
                Matcher m = pZip.matcher(name);
                if (!m.matches()) {
                    return false;
                }

                try {
                    // The date parses to midnight local time; a ParseException keeps the file.
                    Date fileDate = dateParser.parse(m.group(1));

                    return fileDate.before(mark);
                } catch (ParseException e) {
                    return false;
                }
            }
        });
        if (files.length == 0) {
            log.log(Level.INFO, "no zip files to delete");
            return;
        }
        for (File file : files) {
            file.delete();
        }
        log.log(Level.INFO, "deleted " + files.length + " zip file(s)");
    }

}
