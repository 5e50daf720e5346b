/*
 * Fallback Spring MVC exception advice that turns any exception not caught by a more specific
 * handler into a JSON ApiError. It also inherits ResponseEntityExceptionHandler's handling of the
 * standard Spring MVC exceptions. Each response body holds only a generic FailedRequestException
 * message, so internal details stay out of the reply. Before each log write, the mapped diagnostic
 * context is filled with tenant and correlation ids taken from ApplicationAwareProperties when the
 * thread lacks them.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;

import java.util.Map;
import java.util.Optional;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authorization.AuthorizationDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Lowest precedence lets CustomResponseExceptionHandler, at highest precedence, take any exception
 * type it declares before the catch-all Exception handler here sees it.
 */
@ControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)

public class BaseExceptionHandler extends ResponseEntityExceptionHandler {
    /**
     * Source of the TenantId and CorrelationId values used to fill the MDC when the current thread
     * has none.
     */
    @Autowired
    private ApplicationAwareProperties applicationAwareProperties;

    /**
     * Logs the error code and debug message before returning, so every response built here leaves
     * one error log line.
     */
    private ResponseEntity<ApiError> buildResponseEntity(final ApiError apiError, final HttpStatus httpStatus) {
        logError("Message: " + apiError.debugMessage() + " Error code: " + apiError.code());
        return new ResponseEntity<>(
                apiError,
                httpStatus
        );
    }

    /**
     * Catch-all for anything unhandled: responds 500 with the generic message and logs the full
     * stack trace.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    protected ResponseEntity<ApiError> handleException(final Exception ex) {
        ensureMDC();
        // ensureMDC runs first so that this stack-trace line already carries the tenant context;
        // buildResponseEntity then writes a second, shorter line.
        logger.error("Unexpected error: %s.".formatted(ex.getLocalizedMessage()), ex);
        return buildResponseEntity(
                new ApiError(
                        HttpStatus.INTERNAL_SERVER_ERROR.value(),
                        new FailedRequestException()
                ),
                HttpStatus.INTERNAL_SERVER_ERROR
        );
    }

    /**
     * Denied authorisation maps to 403 with the same generic body; no stack trace is logged, only
     * the summary line.
     */
    @ExceptionHandler(AuthorizationDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    protected ResponseEntity<ApiError> handleException(final AuthorizationDeniedException ex) {
        ensureMDC();
        return buildResponseEntity(
                new ApiError(
                        HttpStatus.FORBIDDEN.value(),
                        new FailedRequestException()
                ),
                HttpStatus.FORBIDDEN
        );
    }

    /**
     * Authentication failures map to 401 with the generic body, logged the same way as the 403
     * case.
     */
    @ExceptionHandler(AuthenticationException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    protected ResponseEntity<ApiError> handleException(final AuthenticationException ex) {
        ensureMDC();
        return buildResponseEntity(
                new ApiError(
                        HttpStatus.UNAUTHORIZED.value(),
                        new FailedRequestException()
                ),
                HttpStatus.UNAUTHORIZED
        );
    }

    /**
     * Uses the commons-logging logger inherited from ResponseEntityExceptionHandler.
     */
    private void logError(final String exceptionMessage) {
        ensureMDC();
        logger.error(exceptionMessage);
    }

    /**
     * Keeps an existing context that already has TenantId; otherwise, including when the thread
     * has no MDC map at all (null), it adds the ids from the properties.
     */
    private void ensureMDC() {
        final Map<String, String> mdcThreadContext = MDC.getCopyOfContextMap();
        // createMDCContext() is called on every invocation just to build the Runnable; its puts
        // run only in the else branch.
        Optional.ofNullable(mdcThreadContext)
                .filter(context -> context.containsKey("TenantId"))
                .ifPresentOrElse(MDC::setContextMap, createMDCContext());
    }

    /**
     * Each id is put only if the property exists, so a missing CorrelationId leaves that key out
     * rather than writing "null".
     */
    private Runnable createMDCContext() {
        return () -> {
            if (applicationAwareProperties.hasProperty("TenantId")) {
                MDC.put("TenantId", String.valueOf(applicationAwareProperties.getProperty("TenantId")));
            }
            if (applicationAwareProperties.hasProperty("CorrelationId")) {
                MDC.put("CorrelationId", String.valueOf(applicationAwareProperties.getProperty("CorrelationId")));
            }
        };
    }
}
