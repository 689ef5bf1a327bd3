package com.syvitro.theme.shell;

import com.syvitro.theme.utils.DBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in a root shell: starts "su" (found on the PATH), writes the commands to its
 * standard input, ends with "exit" and collects what it prints.
 */
public class Shell {
    public static final String TAG = Shell.class.getSimpleName();

    /**
     * Runs the commands in one session of the shell and returns its standard output, line by
     * line. Standard error is logged. Throws when the shell cannot be started or the wait is
     * interrupted; exitCode[0] receives the shell's exit code.
     */
    static List<String> runOrThrow(String shell, String[] commands, int[] exitCode)
            throws IOException, InterruptedException {
        // Only the name is given, so the shell is looked up on the PATH; standard error stays a
        // separate stream.
        Process process = new ProcessBuilder(shell).start();
        final List<String> output = Collections.synchronizedList(new ArrayList<String>());
        // Both streams are drained on their own threads before any command is written; a full pipe
        // would otherwise block the shell and waitFor would never return.
        Thread stdout = gobble(process.getInputStream(), output, null);
        Thread stderr = gobble(process.getErrorStream(), null, shell);

        OutputStream stdin = process.getOutputStream();
        try {
            for (String command : commands) {
                stdin.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            }
            // "exit" ends the session after the last command; without it the shell would wait for
            // more input.
            stdin.write("exit\n".getBytes(StandardCharsets.UTF_8));
            stdin.flush();
        } catch (IOException e) {
            // The shell may end (e.g. su refused) before it reads all commands.
            DBLog.e(TAG, shell + " stdin: " + e.getMessage());
        } finally {
            try {
                // Closing stdin also gives the shell end of input, so the session ends even when
                // "exit" could not be written.
                stdin.close();
            } catch (IOException e) {
                // already closed by the shell
            }
        }

        int code = process.waitFor();
        // Joined after waitFor so every line has been read before the output is copied.
        stdout.join();
        stderr.join();
        // exitCode is optional; a null or empty array receives nothing.
        if (exitCode != null && exitCode.length > 0) {
            exitCode[0] = code;
        }
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /**
     * Runs the commands; null when the shell cannot be started or exits with a non-zero code.
     */
    static List<String> run(String shell, String[] commands) {
        try {
            int[] exitCode = new int[1];
            List<String> output = runOrThrow(shell, commands, exitCode);
            // A non-zero exit drops the output, so a command that prints and then fails yields
            // null.
            if (exitCode[0] != 0) {
                DBLog.e(TAG, shell + " exited with " + exitCode[0]);
                return null;
            }
            return output;
        } catch (IOException e) {
            DBLog.e(TAG, shell + ": " + e.getMessage());
            return null;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * With lines null, each line is logged under logName instead of collected.
     */
    private static Thread gobble(final InputStream in, final List<String> lines, final String logName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (lines != null) {
                            lines.add(line);
                        } else {
                            DBLog.e(TAG, logName + ": " + line);
                        }
                    }
                } catch (IOException e) {
                    // the stream ends with the process
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    public static class SU {

        /**
         * True when su starts and runs "id" as root (uid=0).
         */
        public static boolean available() {
            List<String> output = run(new String[]{"id"});
            if (output == null) return false;
            for (String line : output) {
                // Matches "uid=0" anywhere in a line, as in "uid=0(root) gid=0(root)".
                if (line.contains("uid=0")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The command's output lines, or null when su cannot be started or fails.
         */
        public static List<String> run(String command) {
            // Each call opens its own su session.
            return run(new String[]{command});
        }

        /**
         * Runs the commands in one root session; their output lines, or null when su cannot be
         * started or fails.
         */
        public static List<String> run(String[] commands) {
            return Shell.run("su", commands);
        }
    }
}
