/*
 * Runs commands through a su shell and caches whether that shell really has root. canSU looks for
 * a su binary in the listed places; if one exists, it runs id and treats uid=0 in the output as
 * root. The answer is kept in a static field shared by all instances. SH.runWaitFor writes the
 * command and exit to the shell's stdin and returns the exit code and both outputs.
 */
package com.teltanex.fontmanage.util;

import java.io.File;
import java.io.OutputStream;

/**
 * 通过 su 执行shell命令（需要root的手机）
 */
public class ShellUnit {

	//root手机上su所在的位置
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

	/**
	 * Null means not yet checked; being static, one result serves every instance until a forced
	 * check.
	 */
	private static Boolean canSU;

	public SH su = new SH("su");

	/**
	 * 是否有root权限，forceCheck为true时重新检查
	 */
	public boolean canSU(boolean forceCheck) {
		if (canSU == null || forceCheck) {
			canSU = false;
			for (String path : SU_PATHS) {
				if (new File(path).exists()) {
					CommandResult r = su.runWaitFor("id");
					canSU = r.success() && r.stdout != null && r.stdout.contains("uid=0");
					// Stops at the first su found, so the result depends on that single run.
					break;
				}
			}
		}
		return canSU;
	}

	public class SH {
		private String shell;

		public SH(String shell) {
			this.shell = shell;
		}

		/**
		 * 执行命令并等待结束
		 */
		public CommandResult runWaitFor(String command) {
			try {
				Process process = Runtime.getRuntime().exec(shell);
				OutputStream os = process.getOutputStream();
				// The trailing exit ends the shell after the command, so reading its output below
				// reaches end of stream.
				os.write((command + "\nexit\n").getBytes());
				os.flush();
				os.close();
				String stdout = IOUtil.InputStream2String(process.getInputStream());
				String stderr = IOUtil.InputStream2String(process.getErrorStream());
				return new CommandResult(process.waitFor(), stdout, stderr);
			} catch (Exception e) {
				// Any failure, such as no su binary to start, gives a null exit value, so
				// success() is false.
				return new CommandResult(null, null, e.getMessage());
			}
		}
	}

	public class CommandResult {
		public final Integer exit_value;
		public final String stdout;
		public final String stderr;

		CommandResult(Integer exit_value, String stdout, String stderr) {
			this.exit_value = exit_value;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		public boolean success() {
			// Checks for null before unboxing; success means an exit code of exactly 0.
			return exit_value != null && exit_value == 0;
		}
	}
}
