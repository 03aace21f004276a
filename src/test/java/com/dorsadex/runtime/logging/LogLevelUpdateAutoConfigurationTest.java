/*
 * Starts an embedded ZooKeeper server and a non-web Spring Boot context with the logger updater
 * enabled. It then writes and deletes nodes under /config/test-app/log/ through the context's own
 * Curator client and waits for Logback levels to follow. A node named after a logger sets that
 * logger's level, and the logprofile node carries several name=level lines. The server and context
 * are started once before all tests and closed after them.
 */
package com.dorsadex.runtime.logging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ch.qos.logback.classic.Level;

import java.nio.charset.StandardCharsets;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.framework.recipes.cache.CuratorCache;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

class LogLevelUpdateAutoConfigurationTest {
    /**
     * Matches application-name=test-app given at startup, and each child node is a logger name or
     * logprofile.
     */
    private static final String LOG_PATH = "/config/test-app/log/";

    private static TestingServer zookeeper;
    private static ConfigurableApplicationContext context;
    private static CuratorFramework curator;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    private static ConfigurableApplicationContext start(String... properties) {
        return new SpringApplicationBuilder(Application.class).web(WebApplicationType.NONE).properties(properties).run();
    }

    @BeforeAll
    static void startUpdater() throws Exception {
        zookeeper = new TestingServer();
        // The timeouts are left unset, so their defaults are used.
        context = start("logger.update.enabled=true",
                "logger.update.zookeeper-host=" + zookeeper.getConnectString(),
                "logger.update.application-name=test-app",
                "logging.level.test.restored=WARN");
        // Reuses the updater's own client, so writes reach the server it watches.
        curator = context.getBean(CuratorFramework.class);
    }

    @AfterAll
    static void stop() throws Exception {
        context.close();
        zookeeper.close();
    }

    private static Level level(String loggerName) {
        // Gives null when the logger has no level of its own and inherits one.
        return ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName)).getLevel();
    }

    private static void write(String node, String data) throws Exception {
        // With orSetData an existing node is updated, and creatingParentsIfNeeded builds
        // /config/test-app/log on first use.
        curator.create().orSetData().creatingParentsIfNeeded().forPath(LOG_PATH + node, data.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loggerNodeSetsLevelAndDeletionRestoresIt() throws Exception {
        assertThat(curator.getState()).isEqualTo(CuratorFrameworkState.STARTED);
        write("test.restored", "debug");
        // Polls until the condition holds, and fails after Awaitility's default timeout of ten
        // seconds.
        await().until(() -> level("test.restored") == Level.DEBUG);
        // The watched node /config/test-app/log, created above, is no logger named "log".
        assertThat(level("log")).isNull();
        // "verbose" is no Logback level, so the level falls back to INFO.
        write("test.restored", "verbose");
        await().until(() -> level("test.restored") == Level.INFO);
        // Deletion restores WARN, the level from logging.level.test.restored, and does not leave
        // the logger inheriting.
        curator.delete().forPath(LOG_PATH + "test.restored");
        await().until(() -> level("test.restored") == Level.WARN);
    }

    @Test
    void logprofileSetsEachLoggerAndEmptyBodyChangesNothing() throws Exception {
        write("logprofile", "test.profile.a=debug\ntest.profile.b=ERROR");
        await().until(() -> level("test.profile.a") == Level.DEBUG && level("test.profile.b") == Level.ERROR);
        // An empty profile loads no properties, so no logger is touched.
        write("logprofile", "");
        // Events arrive in order, so once this one is applied the empty profile has been handled.
        write("test.marker", "trace");
        await().until(() -> level("test.marker") == Level.TRACE);
        assertThat(level("test.profile.a")).isEqualTo(Level.DEBUG);
        assertThat(level("test.profile.b")).isEqualTo(Level.ERROR);
    }

    @Test
    void disabledUpdaterSetsUpNothing() {
        // Without logger.update.enabled no Curator client or cache is created, even though a
        // ZooKeeper host is given.
        try (ConfigurableApplicationContext disabled = start("logger.update.zookeeper-host=" + zookeeper.getConnectString())) {
            assertThat(disabled.getBeanNamesForType(CuratorFramework.class)).isEmpty();
            assertThat(disabled.getBeanNamesForType(CuratorCache.class)).isEmpty();
        }
    }
}
