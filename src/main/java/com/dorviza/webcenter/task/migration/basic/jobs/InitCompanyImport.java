/*
 * Command-line launcher for the company import. It takes -config, sets up logging, reads the
 * migration config, loads the company type list and then reads the export file, exiting with
 * status 1 if any step throws.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;

public class InitCompanyImport {
   public static void main(String[] args) {
      String configFile = "";

      // Here -config is matched case-sensitively. A -config given as the last argument triggers
      // usage(), and with no arguments an empty config name is used.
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
      LogMgr.initialize("CompanyImportLogFile", newLogLevel);
      LogMgr.getLogger().log(Level.INFO, "Import started.");

      try {
         CompanyImportMgr companyImportMgr = new CompanyImportMgr();
         companyImportMgr.readMigrationConfig(configFile);
         // Runs after the config is read and before the export file is processed.
         companyImportMgr.loadCompanyTypeList();
         companyImportMgr.readExportFile();
         LogMgr.getLogger().log(Level.INFO, "Import ended.");
      } catch (Exception x) {
         // Any exception from setup or import ends here, is logged with its stack trace and exits non-zero.
         LogMgr.getLogger().log(Level.SEVERE, "Import ended with errors.", x);
         System.exit(1);
      }

   }

   public static void usage() {
      System.err.println("Usage: java InitCompanyImport <options>\nOptions:\n\t-config <config File Name>\n\t");
      System.exit(1);
   }
}
