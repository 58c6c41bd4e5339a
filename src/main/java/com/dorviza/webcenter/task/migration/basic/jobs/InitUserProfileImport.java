/*
 * Command-line launcher for the user-profile import: it reads the config named by -config and then
 * runs the export-file import through UserProfileImportMgr.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;

public class InitUserProfileImport {
   public static void main(String[] args) {
      String configFile = "";

      // "-config a.xml" is accepted, while a lone "-config" reaches usage() because it is the last
      // argument. The name is matched case-sensitively, and no arguments means an empty config
      // name.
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
      // Initialized before any import work, so errors from construction, config reading or import
      // all go to this log.
      LogMgr.initialize("UserProfileImportLogFile", newLogLevel);
      LogMgr.getLogger().log(Level.INFO, "Import started.");

      try {
         UserProfileImportMgr userProfileImportMgr = new UserProfileImportMgr();
         userProfileImportMgr.readMigrationConfig(configFile);
         userProfileImportMgr.readExportFile();
         LogMgr.getLogger().log(Level.INFO, "Import ended.");
      } catch (Exception x) {
         // Any exception from setup or import ends here; it is logged with its trace and the process exits with failure status.
         LogMgr.getLogger().log(Level.SEVERE, "Import ended with errors.", x);
         System.exit(1);
      }

   }

   public static void usage() {
      System.err.println("Usage: java InitUserProfileImport <options>\nOptions:\n\t-config <config File Name>\n\t");
      System.exit(1);
   }
}
