package com.dorsadex.logging.utils.mdc;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.MDC;

/**
 * Puts variables into the SLF4J MDC and removes them again on close.
 */
public final class MDCVariables implements AutoCloseable {
    private final Set<String> keys = new HashSet<>();

    private MDCVariables() {
    }

    /**
     * @return an instance that puts keys into the MDC as they are given
     */
    public static MDCVariables noPrefix() {
        return new MDCVariables();
    }

    public MDCVariables putAll(final Map<String, String> variables) {
        variables.forEach(MDC::put);
        keys.addAll(variables.keySet());
        return this;
    }

    @Override
    public void close() {
        keys.forEach(MDC::remove);
    }
}
