/*
 * Starts, stops and queries Windows services by running shell commands through cmd.exe and turning
 * what they print into small result objects. Each of start, stop and status first checks the
 * service name against a character pattern, builds a command line, runs it with Runtime.exec,
 * waits for it to finish and then reads one of its streams. Start and stop judge success by
 * whether anything reached standard error, while status reads the first output line of a
 * PowerShell query and maps its integer to a StatusCode. All three catch exceptions and hand them
 * back as a response with hasError set, so callers check the flag rather than catching.
 */
package com.dorviza.webcenter.hotfixui.install.discovery.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public final class WinServiceHelper {

  private static final String NET_COMMAND = "NET";
  private static final String NET_COMMAND_START = "START";
  private static final String NET_COMMAND_STOP = "STOP";
  private static final String CMD = "\"cmd.exe\"";

  private static Logger log = Logger.getLogger(WinServiceHelper.class);

  private WinServiceHelper() {
    // Prevent instantiation
  }


  /**
   * On every path in this class, errorMsg is null exactly when hasError is false.
   */
  public static class Response {
    public final boolean hasError;
    public final String errorMsg;

    public Response(boolean hasError, String errorMsg) {
      this.hasError = hasError;
      this.errorMsg = errorMsg;
    }
  }

  public static enum StatusCode {
    STOPPED, RUNNING, STARTING, STOPPING
  }

  /**
   * status is filled only on success and is null whenever hasError is true.
   */
  public static class StatusResponse extends Response {
    public final StatusCode status;

    public StatusResponse(boolean hasError, String errorMsg, StatusCode status) {
      super(hasError, errorMsg);
      this.status = status;
    }
  }

  // The service name is passed to a shell, so only plain service name characters are accepted
  private static boolean isSafeServiceName(final String serviceName) {
    // Letters, digits, underscore, dot, dollar and hyphen pass, and so do null and the empty
    // string; "My Svc" fails on the space and "a&b" on the ampersand.
    return serviceName == null || serviceName.matches("[\\w.$-]*");
  }

  private static String[] getCommand(final String cmd, final String type, final String serviceName) {
    // The verb and name are joined into one string that cmd.exe parses, so start("Spooler") runs
    // "cmd.exe" /c "NET START Spooler".
    String[] command =
        new String[] {CMD, "/c", cmd + " " + type + " " + serviceName};
    return command;
  }

  public static Response start(final String serviceName) {
    try {
      if (!isSafeServiceName(serviceName)) {
        return new Response(true, "Invalid service name \"" + serviceName + "\".");
      }
      String[] command = getCommand(NET_COMMAND, NET_COMMAND_START, serviceName);

      final Process process = Runtime.getRuntime().exec(command);
      // Only after the process has exited is stderr read, and the exit code itself is never looked
      // at.
      process.waitFor();

      final String text;
      try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
          InputStream stdout = process.getInputStream(); OutputStream stdin = process.getOutputStream()) {
        // Get all log lines at once to make sure the output process is finished
        text = reader.lines().collect(Collectors.joining("\n"));
      }
      // Any non-blank stderr text counts as failure and becomes the message; empty or
      // whitespace-only stderr means success.
      if (text.trim().length() > 0) {
        return new Response(true, text.trim());
      }
      return new Response(false, null);

    } catch (Exception e) {
      // Interruption during waitFor, exec failures and stream errors all land here; the returned
      // message is the exception's own and may be null.
      log.error("Exception occurred while starting service \"" + serviceName + "\".", e);
      return new Response(true, e.getMessage());
    }
  }
  /**
   * Same flow as start, differing only in the NET verb and the log text.
   */
  public static Response stop(final String serviceName) {
    try {
      if (!isSafeServiceName(serviceName)) {
        return new Response(true, "Invalid service name \"" + serviceName + "\".");
      }
      String[] stopCommand = getCommand(NET_COMMAND, NET_COMMAND_STOP, serviceName);

      final Process process = Runtime.getRuntime().exec(stopCommand);
      process.waitFor();

      final String text;
      try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
          InputStream stdout = process.getInputStream(); OutputStream stdin = process.getOutputStream()) {
        // Get all log lines at once to make sure the output process is finished
        text = reader.lines().collect(Collectors.joining("\n"));
      }
      if (text.trim().length() > 0) {
        return new Response(true, text.trim());
      }
      return new Response(false, null);

    } catch (Exception e) {
      log.error("Exception occurred while stopping service \"" + serviceName + "\".", e);
      return new Response(true, e.getMessage());
    }
  }

  public static StatusResponse status(final String serviceName) {
    try {
      if (!isSafeServiceName(serviceName)) {
        return new StatusResponse(true, "Invalid service name \"" + serviceName + "\".", null);
      }
      // The name sits inside single quotes in the PowerShell expression, and the [int] cast makes
      // the status print as a number instead of a word.
      String[] statusCommand = new String[] {CMD, "/c",
          String.format("powershell -command [int](Get-Service '%s').Status", serviceName) };

      final Process process = Runtime.getRuntime().exec(statusCommand);
      process.waitFor();

      String stateStr;
      try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
          InputStream stderr = process.getErrorStream(); OutputStream stdin = process.getOutputStream()) {
        // Get the status line written to output. This tells when the service has stopped or is running
        stateStr = reader.readLine();
      }

      // Only the first output line is used; if nothing was printed or it isn't an integer, the
      // exception goes to the catch below. For example "4" gives RUNNING, while "7" maps to null
      // and yields the error response.
      final StatusCode status = getStatusState(Integer.parseInt(stateStr.trim()));
      if (status == null) {
        return new StatusResponse(true,
            "Could not check status of service \"" + serviceName + "\". Status was \"" + stateStr + "\".", null);
      }
      return new StatusResponse(false, null, status);

    } catch (Exception e) {
      log.error("Exception occurred while checking status of service \"" + serviceName + "\".", e);
      return new StatusResponse(true, e.getMessage(), null);
    }
  }

  /**
   * Maps 1, 2, 3 and 4 to STOPPED, STARTING, STOPPING and RUNNING; any other value returns null,
   * which status treats as an unknown state.
   */
  private static StatusCode getStatusState(final int state) {
    StatusCode status = null;
    switch (state) {
    case 1:
      status = StatusCode.STOPPED;
      break;
    case 2:
      status = StatusCode.STARTING;
      break;
    case 3:
      status = StatusCode.STOPPING;
      break;
    case 4:
      status = StatusCode.RUNNING;
      break;
    default:
      break;
    }
    return status;
  }


  /**
   * Manual check that queries one fixed service and prints either its status or the error message.
   */
  public static void main(String[] args) {
    String serviceName = "SQLBrowser";

    StatusResponse resp = status(serviceName);
    if (resp.hasError) {
      System.out.println("Failed to check status of " + serviceName + ". Error: " + resp.errorMsg);
    } else {
      System.out.println("Service " + serviceName + " has status: " + resp.status);
    }
  }

}
