/*
 * Android Handler that appends log lines on its Looper's thread, chosen by message payload. A
 * String is written using the owner LogWriter's current file names, directory and size limit. A
 * LogRequest brings its own config, from which ".log" and ".bak" names are derived. Any other
 * payload is ignored.
 */
package com.bratavio.lib.logging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LogHandler extends Handler {
    final LogWriter owner;

    LogHandler(LogWriter owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        String logFileName;
        String backupFileName;
        String logDirectory;
        long maxLogFileSize;
        if (msg.obj instanceof String) {
            String str = (String) msg.obj;
            // The owner's settings are read when the message is handled, not when it was posted.
            logFileName = this.owner.logFileName;
            backupFileName = this.owner.backupFileName;
            logDirectory = this.owner.logDirectory;
            maxLogFileSize = this.owner.maxFileSize;
            this.owner.appendLine(str, logFileName, backupFileName, logDirectory, maxLogFileSize);
        } else if (msg.obj instanceof LogRequest) {
            LogRequest event = (LogRequest) msg.obj;
            // For example, baseName "app" gives "app.log" and "app.bak".
            String logFileName2 = event.config.baseName + ".log";
            String backupFileName2 = event.config.baseName + ".bak";
            // The request's tag field is the text that gets written.
            this.owner.appendLine(event.tag, logFileName2, backupFileName2, event.config.directory, event.config.maxFileSize);
        }
    }
}
