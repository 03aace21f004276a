/*
 * Checks that NotificationUtils.logDeprecationWarning logs at WARN with the MDC entry
 * is_deprecation_notification=true, and that the entry is gone from the MDC once the call returns.
 */
package com.dorsadex.logging.utils.notification;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class NotificationUtilsTest {

    @Test
    void deprecationWarningCarriesFlagOnlyWhileLogged() {
        final ListAppender<ILoggingEvent> appender = new ListAppender<>();
        // The appender must be started, or it drops the events it is given.
        appender.start();
        ((Logger) LoggerFactory.getLogger(NotificationUtils.class)).addAppender(appender);

        NotificationUtils.logDeprecationWarning("old API");

        final ILoggingEvent event = appender.list.get(0);
        assertThat(event.getLevel()).isEqualTo(Level.WARN);
        assertThat(event.getMDCPropertyMap()).containsEntry("is_deprecation_notification", "true");
        // Null here means the flag was removed after logging and not left in the caller's MDC.
        assertThat(MDC.get("is_deprecation_notification")).isNull();
    }
}
