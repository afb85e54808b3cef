/*
 * Runs the logcat command as a child process and parses its "-v tag" output into LogEntry objects.
 * The constructors fix a "tag:level" filter spec and an optional buffer id, which buildCommand
 * places after the per-call options. startProcess launches the command and records whatever stderr
 * is ready at once. dump stops any tracked process, starts a "-d" run under the object's lock,
 * reads every line outside the lock, passes each parsed entry to the listener and returns the
 * list. clear runs "-c" and waits for it.
 */
package com.bratavio.lib.logcat.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LogcatReader implements LogConstants {
    private BufferedReader reader;
    /**
     * Always in the form tag:level. For example, the no-argument constructor gives "*:V".
     */
    private String filterSpec;
    private String bufferId;
    /**
     * The process and reader from the latest dump, set together under this object's lock by dump
     * and cleared by stop.
     */
    private Process process;
    private LogListener listener;
    /**
     * Replaced with the ready stderr text on each startProcess call.
     */
    private String errorOutput;

    public LogcatReader() {
        this("*");
    }

    public LogcatReader(String filterSpec) {
        this(filterSpec, 'V');
    }

    public LogcatReader(String filterSpec, char logLevel) {
        // TAG is null, so buildCommand adds no "-b" option.
        this(filterSpec, logLevel, TAG);
    }

    public LogcatReader(String filterSpec, char logLevel, String bufferId) {
        // For example, ("MyTag", 'W') gives "MyTag:W".
        this.filterSpec = filterSpec + ":" + logLevel;
        this.bufferId = bufferId;
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // The started process is waited for and then destroyed.
        Process started = this.startProcess("-c");
        try {
            started.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            started.destroy();
        }
    }

    public List<LogEntry> dump() {
        Process started;
        BufferedReader in;
        synchronized (this) {
            // Stopping first destroys the previous process and closes its reader, so only one is
            // tracked at a time.
            if (this.process != null) {
                this.stop();
            }

            started = this.startProcess("-d");
            in = new BufferedReader(new InputStreamReader(started.getInputStream()), 8192);
            this.process = started;
            this.reader = in;
        }
        // Reading happens outside the lock, so another thread can call stop during a long read. An
        // IOException then ends the read with the entries collected so far.
        List<LogEntry> entries = this.readEntries(in);

        try {
            in.close();
        } catch (IOException e) {
            // ignored
        }

        // The fields still refer to this finished process until the next stop or dump.
        started.destroy();
        return entries;
    }

    public synchronized void stop() {
        if (this.process != null) {
            this.process.destroy();

            try {
                this.reader.close();
            } catch (IOException e) {
                // ignored
            }

            this.reader = null;
            this.process = null;
        }

    }

    private List<String> buildCommand(String... args) {
        // Seven fixed slots: "logcat", "-v", "tag", "-b", the buffer id, "-s" and the filter spec.
        // With the defaults, dump runs "logcat -d -v tag -s *:V".
        List<String> cmd = new ArrayList<>(args.length + 7);
        cmd.add("logcat");

        for (String arg : args) {
            cmd.add(arg);
        }

        // The "tag" format prints lines like "W/MyTag: text", which is the shape parseLine
        // expects.
        cmd.add("-v");
        cmd.add("tag");
        if (this.bufferId != null) {
            cmd.add("-b");
            cmd.add(this.bufferId);
        }

        // "-s" silences all other tags, so only lines that match the filter spec are printed.
        cmd.add("-s");
        cmd.add(this.filterSpec);
        return cmd;
    }

    private Process startProcess(String... args) {
        try {
            // Any failure becomes a LogcatException, which sneakyThrow then rethrows unchecked.
            // Callers such as dump and clear therefore get it without a throws clause.
            try {
                List<String> command = this.buildCommand(args);
                ProcessBuilder builder = new ProcessBuilder(command);
                Process started = builder.start();
                this.errorOutput = this.readErrorStream(started);
                return started;
            } catch (LogcatException e) {
                throw e;
            } catch (Exception e) {
                throw new LogcatException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private String readErrorStream(Process process) throws LogcatException {
        try {
            InputStream errorStream = process.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream), 8192);
            // Nothing buffered yet means "" is returned at once, without waiting for stderr the
            // process may write later.
            if (!reader.ready()) {
                return "";
            } else {
                String line = reader.readLine();
                if (line == null) {
                    return "";
                } else {
                    StringBuilder output = new StringBuilder(errorStream.available()).append(line);
                    if (!reader.ready()) {
                        return output.toString();
                    }

                    // The loop reads on only while ready() reports buffered data, so it never
                    // blocks. Lines are joined with '\n'.
                    for (String next = reader.readLine(); next != null; next = reader.ready() ? reader.readLine() : null) {
                        output.append('\n').append(next);
                    }

                    return output.toString();
                }
            }
        } catch (IOException e) {
            throw new LogcatException(e);
        }
    }

    private LogEntry parseLine(String line) {
        try {
            if (line != null && line.length() > 0) {
                // Example: "W/MyTag: hi" gives priority 'W', tag "MyTag" (from index 2 up to ": ")
                // and message "hi".
                char priority = line.charAt(0);
                int colonIndex = line.indexOf(": ");
                if (colonIndex < 0) {
                    return null;
                }

                String tag = line.substring(2, colonIndex);
                String message = line.substring(colonIndex + 2);
                return new LogEntry(priority, tag, message);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private List<LogEntry> readEntries(BufferedReader reader) {
        List<LogEntry> result = new LinkedList<>();
        // Starting from "" makes the first pass parse nothing. The loop ends when readLine returns
        // null at end of stream.
        String line = "";

        try {
            while (line != null) {
                LogEntry entry = this.parseLine(line);
                if (entry != null) {
                    result.add(entry);
                    // The listener is called on the reading thread, once per entry and in output
                    // order, before dump returns.
                    if (this.listener != null) {
                        this.listener.onNewLog(this, entry);
                    }
                }

                line = reader.readLine();
            }
        } catch (IOException e) {
            // ignored
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) thrown;
    }
}
