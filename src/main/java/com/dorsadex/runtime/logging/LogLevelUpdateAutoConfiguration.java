package com.dorsadex.runtime.logging;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.CuratorCache;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configure logger profile updaters.
 * The watcher is only set up when the updater is enabled and Curator is on the classpath.
 */
@Configuration
@ConditionalOnClass(CuratorFramework.class)
@Conditional(UpdaterEnabledCondition.class)
@Import(LoggerUpdateProperties.class)
public class LogLevelUpdateAutoConfiguration {

    private static final int BASE_SLEEP_TIME_MS = 1000;
    private static final Logger logger = LoggerFactory.getLogger(LogLevelUpdateAutoConfiguration.class);
    private static final int MAX_RETRIES = 10;
    private static final String ZOOKEEPER_NODE_PATH = "/config/%s/log";

    /**
     * Creates curator instance
     *
     * @param properties configuration properties
     * @return configured instance of CuratorFramework
     */
    @Bean(initMethod = "start", destroyMethod = "close")
    @ConditionalOnMissingBean
    public CuratorFramework curator(final LoggerUpdateProperties properties) {
        final String zookeeperHost = properties.getZookeeperHost();
        final Integer sessionTimeOutMs = properties.getSessionTimeOutMs();
        final Integer connectionTimeoutMs = properties.getConnectionTimeoutMs();

        logger.info("Configure Curator Framework with properties: zk_host='{}', session_timeout='{}', connection_timeout='{}'",
                zookeeperHost,
                sessionTimeOutMs,
                connectionTimeoutMs);

        // Retries sleep from a 1000 ms base, growing roughly exponentially with a random factor,
        // for at most 10 attempts. Spring calls start on creation and close on shutdown.
        return CuratorFrameworkFactory.newClient(zookeeperHost,
                sessionTimeOutMs,
                connectionTimeoutMs,
                new ExponentialBackoffRetry(BASE_SLEEP_TIME_MS, MAX_RETRIES)
        );
    }

    /**
     * Initiate Log profile watcher - start watching on ZK changes to update loggers' levels
     *
     * @param curator    CuratorFramework instance
     * @param properties configuration properties
     * @return configured instance of CuratorCache watcher
     */
    @Bean(initMethod = "start", destroyMethod = "close")
    @ConditionalOnBean(CuratorFramework.class)
    public CuratorCache loggerProfileWatcher(final CuratorFramework curator, final LoggerUpdateProperties properties) {
        // For application name "billing" this gives "/config/billing/log".
        final String zNodePath = String.format(ZOOKEEPER_NODE_PATH, properties.getApplicationName());
        logger.info("Zookeeper node to watch: {}", zNodePath);

        // The cache covers the node and its descendants, so each logger-named child and the
        // logprofile child produce events; the listener skips those of the node itself.
        final CuratorCache curatorCache = CuratorCache.build(curator, zNodePath);
        // One propagator is shared by the profile handler and the listener, so both apply levels
        // through the same object.
        final LogBackLoggerLevelPropagator levelPropagator = new LogBackLoggerLevelPropagator();
        final LoggingProfileChanged loggingProfileChanged = new LoggingProfileChanged(levelPropagator);
        final LoggerConfigurationChangeListener listener = new LoggerConfigurationChangeListener(loggingProfileChanged, levelPropagator, zNodePath);
        curatorCache.listenable().addListener(listener);
        return curatorCache;
    }
}
