package com.dorsadex.runtime.logging;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the property {@code logger.update.enabled} is {@code true}; unset means off.
 */
public class UpdaterEnabledCondition implements Condition {

    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
        return context.getEnvironment().getProperty("logger.update.enabled", Boolean.class, false);
    }
}
