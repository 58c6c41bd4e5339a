package com.dorviza.webcenter.external;

import java.io.File;

/**
 * The Java runtime an external Java process is started with. Both architectures run on the Java
 * runtime of this JVM; the constant names which one the process was written for.
 */
public enum VM {

	X86,
	X64;

	public String javaExecutable() {
		return new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
	}

	/**
	 * @return the command that runs this VM with the given arguments
	 */
	public String[] argsToCMDArray(String[] args) {
		String[] cmd = new String[args.length + 1];
		cmd[0] = javaExecutable();
		System.arraycopy(args, 0, cmd, 1, args.length);
		return cmd;
	}
}
