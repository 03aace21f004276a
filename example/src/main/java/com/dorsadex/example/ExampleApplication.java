/*
 * Starts a Spring Boot application, then logs a deprecation warning through NotificationUtils.
 */
package com.dorsadex.example;

import com.dorsadex.logging.utils.notification.NotificationUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
        // Runs only after run has returned, so the warning follows startup.
        NotificationUtils.logDeprecationWarning("ExampleApplication uses a deprecated API");
    }
}
