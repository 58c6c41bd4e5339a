/*
 * Command-line launcher for the user import. It reads the config named by -config and runs the
 * export-file import. A failure in reading the config exits with status 1, but a failure during
 * the import itself is only logged.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;

public class InitUserImport {
   public static void main(String[] args) {
      String configFile = "";

      // -config must be followed by a value, because an option in last position triggers usage().
      // Matching is case-sensitive.
      for(int i = 0; i < args.length; ++i) {
         if (i == args.length - 1) {
            usage();
         }

         if (args[i].equals("-config")) {
            ++i;
            configFile = args[i];
         } else {
            usage();
         }
      }

      String logDirectory = new String(".");
      Level newLogLevel = Level.ALL;
      LogMgr.initialize("UserImportLogFile", newLogLevel);
      LogMgr.getLogger().log(Level.INFO, "Import started.");

      try {
         UserImportMgr userImportMgr = new UserImportMgr();
         userImportMgr.readMigrationConfig(configFile);

         // Any exception from readExportFile is caught here and logged through throwing. The run
         // still logs "Import ended." and exits normally.
         try {
            userImportMgr.readExportFile();
         } catch (Exception x) {
            LogMgr.getLogger().throwing("UserImportMgr", "License limit - too many users", x);
         }

         LogMgr.getLogger().log(Level.INFO, "Import ended.");
      } catch (Exception x) {
         LogMgr.getLogger().log(Level.SEVERE, "Import ended with errors.", x);
         System.exit(1);
      }

   }

   public static void usage() {
      System.err.println("Usage: java InitUserImport <options>\nOptions:\n\t-config <config File Name>\n\t");
      System.exit(1);
   }
}
