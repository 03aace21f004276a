package com.dorsadex.runtime.logging;

import ch.qos.logback.classic.Level;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Applies a logging profile: {@code logger.name=LEVEL} lines in java.util.Properties format.
 */
public class LoggingProfileChanged {
    private final LogBackLoggerLevelPropagator levelPropagator;

    public LoggingProfileChanged(final LogBackLoggerLevelPropagator levelPropagator) {
        this.levelPropagator = levelPropagator;
    }

    public void onLoggerProfileChanged(final String profile) {
        final Properties levels = new Properties();
        try {
            levels.load(new StringReader(profile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // As for a single logger node, case is ignored and an unknown level gives INFO.
        levels.forEach((name, level) -> levelPropagator.setLogLevel((String) name, Level.toLevel((String) level, Level.INFO)));
    }
}
