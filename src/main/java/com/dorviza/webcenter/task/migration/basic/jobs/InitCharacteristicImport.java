/*
 * Command-line launcher for the characteristic import. It parses -config and -project, reads the
 * config, passes the project switch to the manager and runs the export-file import, exiting with
 * status 1 on any exception.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;

public class InitCharacteristicImport {
   public static void main(String[] args) {
      String configFile = "";
      boolean doProject = false;

      // Option names are matched ignoring case. An option given as the last argument triggers
      // usage(), so each option must be followed by its value.
      for(int i = 0; i < args.length; ++i) {
         if (i == args.length - 1) {
            usage();
         }

         if (args[i].compareToIgnoreCase("-config") == 0) {
            ++i;
            configFile = args[i];
         } else if (args[i].compareToIgnoreCase("-project") == 0) {
            String migrateProject = "";
            ++i;
            migrateProject = args[i];
            // Only yes or y, in any case, turns the switch on; any other value, such as n or true,
            // leaves it false. A later -project overrides an earlier one.
            doProject = migrateProject.compareToIgnoreCase("yes") == 0 || migrateProject.compareToIgnoreCase("y") == 0;
         } else {
            usage();
         }
      }

      String logDirectory = new String(".");
      Level newLogLevel = Level.ALL;
      LogMgr.initialize("CharacteristicImportLogFile", newLogLevel);
      LogMgr.getLogger().log(Level.INFO, "Import started.");

      try {
         CharacteristicImportMgr characteristicImportMgr = new CharacteristicImportMgr();
         characteristicImportMgr.readMigrationConfig(configFile);
         // Set before readExportFile runs, so the import sees the command-line choice.
         characteristicImportMgr.setDoProject(doProject);
         characteristicImportMgr.readExportFile();
         LogMgr.getLogger().log(Level.INFO, "Import ended.");
      } catch (Exception x) {
         LogMgr.getLogger().log(Level.SEVERE, "Import failed.", x);
         System.exit(1);
      }

   }

   public static void usage() {
      System.err.println("Usage: java InitCharacteristicImport <options>\nOptions:\n\t-config <config File Name>\n\t\n\t-project <y/n>\n\t");
      System.exit(1);
   }
}
