package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;

@Slf4j
public class DelegateContextDecorator implements TaskDecorator {
    @NotNull
    @Override
    public Runnable decorate(@NotNull Runnable runnable) {
        // Captured on the submitting thread, while the lambda runs later on a worker thread. A
        // null map clears the worker's MDC, so no earlier task's context is kept.
        Map<String, String> mdcThreadContext = MDC.getCopyOfContextMap();
        return () -> {
            try {
                Optional.ofNullable(mdcThreadContext).ifPresentOrElse(MDC::setContextMap, MDC::clear);
                runnable.run();
            } catch (Exception e) {
                log.error("Error occurred during execution of thread.", e);
            }
        };
    }
}
