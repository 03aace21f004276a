/*
 * Holds the settings bound from logger.update.* for the logger level updater: the ZooKeeper
 * connection string, the Curator session and connection timeouts in milliseconds, and the
 * application name. Spring Boot fills the fields through the setters. The timeouts start at 60000
 * and 15000 ms and keep those values when their properties are unset.
 */
package com.dorsadex.runtime.logging;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the logger level updater, bound from {@code logger.update.*}.
 */
@ConfigurationProperties("logger.update")
public class LoggerUpdateProperties {
    /**
     * Has no default, so it stays null unless logger.update.zookeeper-host is set.
     */
    private String zookeeperHost;
    // Curator's own defaults
    private Integer sessionTimeOutMs = 60000;
    private Integer connectionTimeoutMs = 15000;
    private String applicationName;

    public String getZookeeperHost() {
        return zookeeperHost;
    }

    public void setZookeeperHost(String zookeeperHost) {
        this.zookeeperHost = zookeeperHost;
    }

    public Integer getSessionTimeOutMs() {
        return sessionTimeOutMs;
    }

    public void setSessionTimeOutMs(Integer sessionTimeOutMs) {
        this.sessionTimeOutMs = sessionTimeOutMs;
    }

    public Integer getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public void setConnectionTimeoutMs(Integer connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}
