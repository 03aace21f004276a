package com.dorsadex.runtime.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets levels of Logback loggers.
 */
public class LogBackLoggerLevelPropagator {
    private static final Logger logger = LoggerFactory.getLogger(LogBackLoggerLevelPropagator.class);

    /**
     * @param loggerName name of the Logback logger
     * @param level      new level; null makes the logger inherit its level again
     */
    public void setLogLevel(final String loggerName, final Level level) {
        final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.getLogger(loggerName).setLevel(level);
        logger.info("Logger '{}' level set to {}", loggerName, level);
    }
}
