/*
 * Command-line launcher that reads a migration config and runs the board import, logging start and
 * end and exiting with status 1 if setup or import throws.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;

public class InitBoardImport {
   public static void main(String[] args) {
      String configFile = "";

      // Every option needs a value after it. When an option is the last argument, usage() exits,
      // so "-config a.xml" is accepted and a lone "-config" is not. With no arguments the loop
      // does not run and an empty config name is passed on.
      for(int i = 0; i < args.length; ++i) {
         if (i == args.length - 1) {
            usage();
         }

         if (args[i].compareToIgnoreCase("-config") == 0) {
            ++i;
            configFile = args[i];
         } else {
            usage();
         }
      }

      String logDirectory = new String(".");
      Level newLogLevel = Level.ALL;
      LogMgr.initialize("BoardImportLogFile", newLogLevel);
      LogMgr.getLogger().log(Level.INFO, "Import started.");

      try {
         BoardImportMgr boardImportMgr = new BoardImportMgr();
         boardImportMgr.readMigrationConfig(configFile);
         boardImportMgr.readExportFile();
         LogMgr.getLogger().log(Level.INFO, "Import ended.");
      } catch (Exception x) {
         // Only the exception's text is logged here, not its stack trace.
         LogMgr.getLogger().log(Level.SEVERE, "Import failed: " + x);
         System.exit(1);
      }

   }

   public static void usage() {
      System.err.println("Usage: java InitBoardImport <options>\nOptions:\n\t-config <config File Name>\n\t");
      System.exit(1);
   }
}
