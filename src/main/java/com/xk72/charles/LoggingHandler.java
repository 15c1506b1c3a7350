/*
 * A java.util.logging handler that writes each loggable record to standard error as one line
 * holding the level, the logger name and the message, followed by any attached stack trace; flush
 * and close do nothing.
 */
package com.xk72.charles;

import java.text.MessageFormat;
import java.util.IllegalFormatException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class LoggingHandler
extends Handler {
    /**
     * The level is left-aligned in eight columns and the logger name sits in brackets, followed by
     * the message and the platform line separator.
     */
    private static final String FORMAT = "%1$-8s [%2$s] - %3$s%n";

    @Override
    public synchronized void publish(LogRecord logRecord) {
        if (this.isLoggable(logRecord)) {
            try {
                System.err.format(FORMAT, new Object[]{logRecord.getLevel().getName(), logRecord.getLoggerName(), LoggingHandler.formatMessage(logRecord)});
                if (logRecord.getThrown() != null) {
                    logRecord.getThrown().printStackTrace(System.err);
                }
            } catch (IllegalFormatException illegalFormatException) {
                // Code 5 is ErrorManager.FORMAT_FAILURE; any other failure below is reported as 1,
                // which is WRITE_FAILURE.
                this.reportError(null, illegalFormatException, 5);
            } catch (Exception exception) {
                this.reportError(null, exception, 1);
            }
        }
    }

    private static Object formatMessage(LogRecord logRecord) {
        String string = logRecord.getMessage();
        Object[] objectArray = logRecord.getParameters();
        if (objectArray != null && objectArray.length != 0) {
            // Parameters are substituted only when the message contains an opening brace (char
            // 123); for example, "took {0} ms" with [12] gives "took 12 ms".
            if (string.indexOf(123) < 0) {
                return string;
            }
            return MessageFormat.format(string, objectArray);
        }
        return string;
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
