/*
 * Starts a child JVM that runs CadXServer under a ProcessManager and relays this process's stdin,
 * stdout and stderr to and from it. The child's JVM options are fixed when the class loads.
 * newProcBuilder pairs them with a KillExistingCadX pre-start action and a CadxProcWrap wrapper.
 * start begins copying stdin into a swappable stream before any child exists. The I/O handler then
 * points that stream at the child and starts stdout and stderr copiers, and a shutdown hook ties
 * the manager's shutdown to this JVM's exit.
 */
package com.dorviza.procrun;

import com.dorviza.webcenter.cadxserver.CadXServer;
import com.dorviza.webcenter.external.PreStartAction;
import com.dorviza.webcenter.external.ProcessManager;
import com.dorviza.webcenter.external.ProcessWrapper;
import com.dorviza.webcenter.external.VM;
import com.dorviza.webcenter.external.WrappingJavaProcBuilder;
import com.dorviza.webcenter.external.io.ByteCopyThread;
import com.dorviza.webcenter.external.io.CopyThread;
import com.dorviza.webcenter.external.io.NullOutputStream;
import com.dorviza.webcenter.external.io.SwappableOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CadxProcRunDeamon {

    /**
     * Built once, when the class loads. If this JVM was started without
     * java.util.logging.config.file, the child receives no such property.
     */
    private static final List<String> vmOpts = withLoggingConfig(Arrays.asList(
                "-Dprogname=cadx",
                "-server",
                "-XX:ReservedCodeCacheSize=64m",
                "-XX:+DoEscapeAnalysis",
                "-XX:CompileThreshold=1000",
                "-XX:NewSize=30m",
                "-XX:MaxNewSize=30m",
                "-Xms45m",
                "-Xmx90m",
                "-Xss2048k",
                "-Dcom.sun.management.jmxremote",
                "-Xrs",
                "-Dsun.rmi.dgc.client.gcInterval=300000",
                "-Dsun.rmi.dgc.server.gcInterval=300000",
                "-Djava.rmi.dgc.leaseValue=300000",
                "-XX:+UseParNewGC", "-XX:+UseConcMarkSweepGC",
                "-XX:+ExplicitGCInvokesConcurrent",
                "-XX:+CMSClassUnloadingEnabled",
                "-XX:MinHeapFreeRatio=35",
                "-XX:CMSInitiatingOccupancyFraction=75",
                "-XX:+UseCMSInitiatingOccupancyOnly",
                "-Duser.language=en", "-Duser.region=US"
            ));

    /**
     * The argument comes from Arrays.asList, which is fixed-size, so it is copied into an
     * ArrayList first; calling add on it directly would throw UnsatisfiedOperationException. For
     * example, with the property set, the 24 listed options become 25.
     */
    private static List<String> withLoggingConfig(final List<String> opts) {
        final String cfg = System.getProperty("java.util.logging.config.file");
        final List<String> all = new ArrayList<String>(opts);
        // When the property is unset, no logging option is added, and the list keeps only the
        // fixed options.
        if (cfg != null) {
            all.add("-Djava.util.logging.config.file=" + cfg);
        }
        return all;
    }


    /**
     * The builder of the CadXServer child JVM: its pre-start action, wrapper and command line.
     */
    static WrappingJavaProcBuilder newProcBuilder() {
    // Each builder gets its own fresh lists, so repeated calls share no mutable state apart from
    // vmOpts.
    final List<PreStartAction> preStartActions = new ArrayList<PreStartAction>();
    preStartActions.add(new KillExistingCadX());

    final List<Class<? extends ProcessWrapper>> wrappers =
            new ArrayList<Class<? extends ProcessWrapper>>();
    wrappers.add(CadxProcWrap.class);

    // The child's main class is passed by canonical name, so renaming or moving CadXServer changes
    // what the child launches.
    return new WrappingJavaProcBuilder(preStartActions, wrappers, VM.X86, vmOpts,
             CadXServer.class.getCanonicalName());
    }

    public static void main(String[] args) {
        start();
    }

        public static void start() {

    /*
     * Helper for redirecting this process's stdin to the child process.
     * Until the child process exists, input goes to a null output stream;
     * it is swapped for the process's output stream once available.
     */
    final SwappableOutputStream toProcessHelper =
          new SwappableOutputStream(new NullOutputStream());

    /*
     * Copier for stdIn of this process
     */
    final ByteCopyThread outCP = new ByteCopyThread(System.in, toProcessHelper);
    // The copier starts before the child exists. Any bytes it reads before the swap in inHandler
    // go to the NullOutputStream and are dropped.
    outCP.start();

    final WrappingJavaProcBuilder wjpb = newProcBuilder();

    final ProcessManager pm =
        new ProcessManager(wjpb,
                           new ProcessManager.ProcessIOHandler() {

            CopyThread outHandler(final ProcessWrapper pw) {
                return new ByteCopyThread(pw.getInputStream(), System.out);
            }

            CopyThread errHandler(final ProcessWrapper pw) {
                return new ByteCopyThread(pw.getErrorStream(), System.err);
            }

            CopyThread inHandler(final ProcessWrapper pw) {
                // swap returns the stream it replaces, which is the NullOutputStream on the first
                // call, and that stream is closed here. An IOException is only printed, and handle
                // still returns the output copiers.
                try {
                    // route stdin to the process's output stream and close
                    // the stream that was used before
                    toProcessHelper.swap(pw.getOutputStream()).close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                // No per-process stdin thread is returned, because the single outCP copier started
                // in start keeps feeding whichever stream is current.
                return null;
            }

            @Override
            public CopyThread[] handle(final ProcessWrapper pw) {
                // Only the stdout and stderr copiers go back to the manager. inHandler is called
                // for its swap alone.
                final CopyThread[] out = { outHandler(pw), errHandler(pw) };
                inHandler(pw);
                return out;
            }
        });

    // The hook calls pm.shutdown when this JVM exits normally or on an interrupt or termination
    // signal.
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

        @Override
        public void run() {
            pm.shutdown();
        }
    }));

    // Control passes to the process manager, which uses wjpb and the handler above for the child.
    pm.run();

}
}
