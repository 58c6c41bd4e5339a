/*
 * Defines the external processes this application can start, where each enum constant builds a
 * ProcessManager for its own process. The single constant starts a separate JBoss server through
 * jboss-modules, with JVM options sized from static memory values, a KillExistingAlternate
 * pre-start action and an AlternateProcWrap wrapper. Its stdout and stderr are piped line by line
 * into named loggers. The memory sizes are computed once in the static initializer from a scaling
 * system property. disabled() reports true when the view server is not deployed externally.
 */
package com.dorviza.webcenter.external;

import com.dorviza.webcenter.external.alternate.AlternateProcWrap;
import com.dorviza.webcenter.external.alternate.KillExistingAlternate;
import com.dorviza.webcenter.external.io.CopyThread;
import com.dorviza.webcenter.external.io.LineCopyThread;
import com.dorviza.webcenter.external.io.LoggerWrappingBufferedWriter;
import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum ExternalApp {
  ALTERNATE_JBOSS {
    // this.getClass() is the constant's anonymous subclass, not ExternalApp itself.
    Logger logger = LogMgr.getLogger(this.getClass());

    // Enum constants are built before the static fields below are assigned, so this must not run
    // during class initialization or JBOSS_HOME and the sizes would still be null or zero.
    @Override
    ProcessManager newManager() {
      String classPath = JBOSS_HOME + "\\jboss-modules.jar";
      // The sizes are in megabytes. -Xms and -Xmx both use Heap, so the heap is fixed rather than
      // growing, and NewSize sets both new-generation bounds. System properties are copied from
      // this JVM, with an empty value when they are unset.
      final List<String> vmOpts = Arrays.asList("-Dprogram.name=Alternate", "-Djava.endorsed.dirs=" + System.getProperty("java.endorsed.dirs", ""),
          "-Djava.library.path=" + System.getProperty("java.library.path", ""),
          "-Dlogging.configuration=" + System.getProperty("logging.configuration", ""), "-server", "-XX:ReservedCodeCacheSize=" + ReservedCodeCacheSize + "m",
          "-XX:+DoEscapeAnalysis", "-XX:CompileThreshold=1000", "-XX:NewSize=" + NewSize + "m", "-XX:MaxNewSize=" + NewSize + "m", "-XX:PermSize=" + PermSize + "m",
          "-XX:MaxPermSize=" + MaxPermSize + "m", "-Djboss.home.dir=" + JBOSS_HOME, "-Djboss.server.base.dir=" + JBOSS_HOME + "\\server\\alternate",
          "-Djboss.modules.system.pkgs=org.jboss.byteman,org.jboss.logmanager,rocks.inspectit.agent.java",
          "-Djava.util.logging.manager=org.jboss.logmanager.LogManager",
          "-Xbootclasspath/p:" + JBOSS_HOME + "\\modules\\system\\layers\\base\\org\\jboss\\logmanager\\main\\jboss-logmanager-2.0.9.Final.jar",
          "-Djava.util.logging.manager=org.jboss.logmanager.LogManager",
          "-Dorg.jboss.logging.Logger.pluginClass=org.jboss.logging.logmanager.LoggerPluginImpl", "-Djboss.boot.server.log.dir=" + JBOSS_HOME + "\\server\\alternate\\log",
          "-Dorg.jboss.boot.log.file=" + JBOSS_HOME + "\\server\\alternate\\log\\boot.log", "-Xms" + Heap + "m", "-Xmx" + Heap + "m", "-Xss1536k",
          "-Dsun.rmi.dgc.client.gcInterval=300000", "-Dsun.rmi.dgc.server.gcInterval=300000", "-Djava.rmi.dgc.leaseValue=300000", "-XX:+UseParNewGC",
          "-XX:+UseConcMarkSweepGC", "-XX:+ExplicitGCInvokesConcurrent", "-XX:+CMSClassUnloadingEnabled", "-XX:MinHeapFreeRatio=35", "-XX:CMSInitiatingOccupancyFraction=75",
          "-XX:+UseCMSInitiatingOccupancyOnly", "-Duser.language=en", "-Duser.region=US", "-Dcom.sun.management.jmxremote", "-Dsun.java.command=org.jboss.modules.Main"

      );

      // These are the arguments after the main class: the module path, the standalone server
      // module, and binding to all interfaces.
      final List<String> command = Arrays.asList("org.jboss.modules.Main", "-mp", JBOSS_HOME + "\\modules", "org.jboss.as.standalone", "-b", "0.0.0.0");
      List<PreStartAction> preStartActions = new ArrayList<>();
      preStartActions.add(new KillExistingAlternate());

      List<Class<? extends ProcessWrapper>> wrappers = new ArrayList<>();
      wrappers.add(AlternateProcWrap.class);

      final WrappingJavaProcBuilder wjpb = new WrappingJavaProcBuilder(logger, preStartActions, wrappers, VM.X64, classPath, vmOpts, command);

      return new ProcessManager(wjpb, logger, 30, new ProcessManager.ProcessIOHandler() {
        @Override
        public CopyThread[] handle(final ProcessWrapper pw) {
          // Index 0 carries stdout and index 1 carries stderr. Each pipe gets its own thread so
          // that neither buffer can fill and stall the child while the other is being read.
          CopyThread[] out = new CopyThread[2];
          out[0] = new LineCopyThread(new BufferedReader(new InputStreamReader(pw.getInputStream())),
              new LoggerWrappingBufferedWriter(LogMgr.getLogger("alternate.out")), "alternate.out");
          out[1] = new LineCopyThread(new BufferedReader(new InputStreamReader(pw.getErrorStream())),
              new LoggerWrappingBufferedWriter(LogMgr.getLogger("alternate.err")), "alternate.err");
          return out;
        }
      });
    }

    @Override
    boolean disabled() {
      // The result is the negation, so the app is enabled only when the view server is deployed
      // externally.
      return !ExternalAppUtils.isExternallyDeployedViewServer();
    }
  };

  private static final Logger log = LogMgr.getLogger(ExternalApp.class);
  /**
   * Without the property, ".." resolves against the current working directory.
   */
  public static final String JBOSS_HOME = System.getProperty("jboss.home.dir", "..");

  public static final String MANUAL_VIEWER = "esko.wcr.ext.viewer.manual";
  public static final String VIEWER_MEMORY = "esko.wcr.ext.viewer.mem";
  private static final int PermSize;
  private static final int MaxPermSize;
  private static final int NewSize;
  private static final int ReservedCodeCacheSize;
  private static final int Heap;
  static {
    int permSize = 64;
    int maxPermSize = 256;
    int newSize = 128;
    int reservedCodeCacheSize = 96;
    int heap = 512;
    try {
      // Values below 1.0 are raised to 1.0, so the defaults are minimums. For "1.5", heap is
      // 512*1.5=768 and permSize is 64*1.5=96, and each compound assignment truncates back to int.
      // Unparseable text throws before any multiplication, so every size keeps its default.
      double scaling = Math.max(Double.parseDouble(System.getProperty(VIEWER_MEMORY, "1.0")), 1.0);
      permSize *= scaling;
      maxPermSize *= scaling;
      newSize *= scaling;
      reservedCodeCacheSize *= scaling;
      heap *= scaling;
    } catch (Exception e) {
      log.log(Level.SEVERE, "failed to set external viewserver scaling", e);
    }
    // The finals are assigned outside the try so they get either the scaled or the default values.
    PermSize = permSize;
    MaxPermSize = maxPermSize;
    NewSize = newSize;
    ReservedCodeCacheSize = reservedCodeCacheSize;
    Heap = heap;
  }

  abstract ProcessManager newManager();

  abstract boolean disabled();

}
