package com.dorsadex.runtime.logging;

import ch.qos.logback.classic.Level;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.CuratorCacheListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerConfigurationChangeListener implements CuratorCacheListener {
    private static final Logger logger = LoggerFactory.getLogger(LoggerConfigurationChangeListener.class);
    private static final Level DEFAULT_LOG_LEVEL = Level.INFO;
    private static final String LOG_PROFILE = "logprofile";
    private static final EnumSet<Type> PROCESSABLE_TYPES = EnumSet.of(
            Type.NODE_CREATED,
            Type.NODE_CHANGED,
            Type.NODE_DELETED
    );
    private static final String ZOOKEEPER_PATH_SEPARATOR = "/";

    private final LoggingProfileChanged loggingProfileChanged;
    private final LogBackLoggerLevelPropagator loggerLevelPropagator;
    /**
     * Keeps each logger's level from before its first ZooKeeper update, so deleting its node can
     * restore that level.
     */
    private final Map<String, Level> logbackLoggersLevelMap;
    private final String watchedPath;

    LoggerConfigurationChangeListener(LoggingProfileChanged loggingProfileChanged,
                                      LogBackLoggerLevelPropagator loggerLevelPropagator,
                                      String watchedPath) {

        this.watchedPath = watchedPath;
        this.loggingProfileChanged = loggingProfileChanged;
        this.loggerLevelPropagator = loggerLevelPropagator;
        this.logbackLoggersLevelMap = new HashMap<>();
    }

    @Override
    public void event(final Type type, final ChildData oldData, final ChildData data) {
        logger.debug("Receive event type {}", type);
        // Deletion events carry no new data, so the old data supplies the path.
        final ChildData dataToUse = data != null ? data : oldData;
        // Other event types, such as cache initialization, and events of the watched node itself are ignored.
        if (dataToUse != null && PROCESSABLE_TYPES.contains(type) && !watchedPath.equals(dataToUse.getPath())) {
            processEvent(dataToUse.getData(), dataToUse.getPath(), type);
        }
    }

    private void processEvent(final byte[] data, final String path, final Type type) {
        logger.debug("Child data: {} and path: {}", data, path);
        //zkPath is like:
        ///config/<application_name>/log/<ZKNodeName>
        final String lastSegment = StringUtils.substringAfterLast(path, ZOOKEEPER_PATH_SEPARATOR);
        final boolean isProfile = LOG_PROFILE.equals(lastSegment);
        final boolean isNotRemovedType = Type.NODE_DELETED != type;

        if (isProfile) {
            // for lastSegment = 'logprofile'
            // e.g. /config/<application_name>/log/logprofile
            if (isNotRemovedType) {
                // A missing or empty profile body leaves the profile unchanged, and deleting the
                // logprofile node never triggers a profile change.
                Optional.ofNullable(data)
                        .map(d -> new String(d, StandardCharsets.UTF_8))
                        .filter(s -> !s.isEmpty())
                        .ifPresent(loggingProfileChanged::onLoggerProfileChanged);
            }
        } else {
            // for other node names like <lastSegment> where <lastSegment> is logger name
            // e.g. /config/<application_name>/log/<logger_name>, where the node data is the level name
            // Create node example - <logger_name>: ERROR, mapped to the 'ERROR' level
            // Remove node example - mapped to the initial level of configured logback logger
            initLogbackLoggersLevelMap(lastSegment);
            final Level loggerLevel = getLoggerLevel(data, lastSegment, isNotRemovedType);
            loggerLevelPropagator.setLogLevel(lastSegment, loggerLevel);
        }
    }

    private void initLogbackLoggersLevelMap(String loggerName) {
        final Logger logbackLogger = LoggerFactory.getLogger(loggerName);
        // remember the initial level once, even if it is null (inherited)
        if (!logbackLoggersLevelMap.containsKey(loggerName)) {
            // The cast requires Logback to be the SLF4J binding. A null level means the logger
            // inherited its level, and it is stored as null.
            logbackLoggersLevelMap.put(loggerName, ((ch.qos.logback.classic.Logger) logbackLogger).getLevel());
        }
    }

    protected Level getInitialLogbackLoggersLevel(String loggerName) {
        return logbackLoggersLevelMap.get(loggerName);
    }

    private Level getLoggerLevel(byte[] data, String loggerName, boolean isNotRemovedType) {
        final Level loggerLevel;
        if (isNotRemovedType) {
            // For example, "debug" gives DEBUG (matching ignores case), "verbose" gives INFO, and
            // no data gives INFO.
            loggerLevel = Optional.ofNullable(data)
                    // prepare string value from bytes
                    .map(d -> new String(d, StandardCharsets.UTF_8))
                    // getting logging level without throwing exception for wrong-formed String,
                    // falls back to the default level for values that can't be converted
                    .map(l -> Level.toLevel(l, DEFAULT_LOG_LEVEL))
                    // if there is no data, we should set to the default value
                    .orElse(DEFAULT_LOG_LEVEL);
        } else {
            // The remembered level may be null if the logger originally inherited its level.
            loggerLevel = getInitialLogbackLoggersLevel(loggerName);
        }
        return loggerLevel;
    }
}
