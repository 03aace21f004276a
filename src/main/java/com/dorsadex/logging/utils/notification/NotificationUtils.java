/*
 * Logs a deprecation warning through SLF4J while an MDC entry, "is_deprecation_notification" set
 * to "true", marks it as a deprecation notice; the entry is added through an MDCVariables resource
 * scoped to that one warn call.
 */
package com.dorsadex.logging.utils.notification;

import com.dorsadex.logging.utils.mdc.MDCVariables;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotificationUtils {
    private static final Logger logger = LoggerFactory.getLogger(NotificationUtils.class);
    private static final String DEPRECATION_MARK_KEY = "is_deprecation_notification";

    private NotificationUtils() {
    }

    public static void logDeprecationWarning(String notificationMessage) {
        Map<String, String> deprecationFlag = new HashMap<>();
        deprecationFlag.put(DEPRECATION_MARK_KEY, Boolean.TRUE.toString());
        // The flag goes in without a key prefix, and try-with-resources closes the resource right
        // after the warning is logged.
        try (MDCVariables mdcVariables = MDCVariables.noPrefix().putAll(deprecationFlag)) {
            logger.warn(notificationMessage);
        }
    }
}
