package com.fenterio.commerce.datatype.logging;

import org.slf4j.Logger;

/**
 * A named view on an slf4j logger. When the name differs from the logger's own, each message is
 * prefixed with "[name] ".
 */
public class CommerceLogger {

    private final Logger logger;
    private final String prefix;

    private CommerceLogger(Logger logger, String name) {
        this.logger = logger;
        this.prefix = (name == null || name.equals(logger.getName())) ? "" : "[" + name + "] ";
    }

    public static CommerceLogger getLogger(Logger logger, String name) {
        return new CommerceLogger(logger, name);
    }

    public void trace(String message) {
        logger.trace(prefix + message);
    }

    /**
     * Formats with slf4j's {} placeholder.
     */
    public void trace(String format, Object argument) {
        logger.trace(prefix + format, argument);
    }

    public void debug(String message) {
        logger.debug(prefix + message);
    }

    public void info(String message) {
        logger.info(prefix + message);
    }

    public void warn(String message) {
        logger.warn(prefix + message);
    }

    public void error(String message) {
        logger.error(prefix + message);
    }

    /**
     * Formats with slf4j's {} placeholder.
     */
    public void error(String format, Object argument) {
        logger.error(prefix + format, argument);
    }

    /**
     * Logs the message with the throwable's stack trace.
     */
    public void error(String message, Throwable throwable) {
        logger.error(prefix + message, throwable);
    }
}
