package com.dorviza.webcenter.external;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts a Java process: runs the pre-start actions, starts the VM with its options, class path
 * and command, and wraps the process in each wrapper class, in list order.
 */
public class WrappingJavaProcBuilder {

	private final Logger logger;
	private final List<PreStartAction> preStartActions;
	private final List<Class<? extends ProcessWrapper>> wrappers;
	private final VM vm;
	private final String classPath;
	private final List<String> vmOpts;
	private final List<String> command;

	public WrappingJavaProcBuilder(Logger logger, List<PreStartAction> preStartActions,
			List<Class<? extends ProcessWrapper>> wrappers, VM vm, String classPath, List<String> vmOpts,
			List<String> command) {
		this.logger = logger;
		this.preStartActions = preStartActions;
		this.wrappers = wrappers;
		this.vm = vm;
		this.classPath = classPath;
		this.vmOpts = vmOpts;
		this.command = command;
	}

	/**
	 * Starts the main class on the class path of this JVM.
	 */
	public WrappingJavaProcBuilder(List<PreStartAction> preStartActions,
			List<Class<? extends ProcessWrapper>> wrappers, VM vm, List<String> vmOpts, String mainClass) {
		this(LogMgr.getLogger(WrappingJavaProcBuilder.class), preStartActions, wrappers, vm,
				System.getProperty("java.class.path"), vmOpts, Collections.singletonList(mainClass));
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * @return the full command line: the java executable, the VM options, the class path and the
	 *         command
	 */
	public List<String> commandLine() {
		List<String> args = new ArrayList<String>(vmOpts);
		args.add("-cp");
		args.add(classPath);
		args.addAll(command);
		return Arrays.asList(vm.argsToCMDArray(args.toArray(new String[0])));
	}

	public ProcessWrapper start() throws IOException {
		for (PreStartAction action : preStartActions) {
			try {
				action.execute(logger);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "pre-start action failed: " + action, e);
			}
		}
		List<String> cmd = commandLine();
		logger.info("Starting " + cmd);
		Process process = new ProcessBuilder(cmd).start();
		ProcessWrapper wrapped = new ProcessWrapper(process);
		for (Class<? extends ProcessWrapper> wrapper : wrappers) {
			try {
				wrapped = wrapper.getConstructor(Process.class).newInstance(wrapped);
			} catch (ReflectiveOperationException e) {
				process.destroy();
				throw new IOException("cannot wrap the process in " + wrapper.getName(), e);
			}
		}
		return wrapped;
	}
}
