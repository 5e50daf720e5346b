/*
 * Highest-precedence Spring MVC advice that maps client-side and application errors to JSON
 * bodies, mostly with status 400. Each handler wraps the exception in an ApiError, or a
 * ValidationApiError for bean-validation failures, then passes it to a buildResponseEntity
 * overload that logs it and sets the status. For any exception with a handler here, the catch-all
 * Exception handler in BaseExceptionHandler does not run. Logging first makes sure the MDC carries
 * tenant and correlation ids, which are copied from ApplicationAwareProperties when the thread
 * lacks them.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ValidationApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.Violation;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Order(Ordered.HIGHEST_PRECEDENCE)
@ControllerAdvice
@AllArgsConstructor
public class CustomResponseExceptionHandler {
    @Autowired
    private ApplicationAwareProperties applicationAwareProperties;

    /**
     * Logs the code and debug message of the ApiError, then wraps it with the chosen status.
     */
    private ResponseEntity<ApiError> buildResponseEntity(final ApiError apiError, final HttpStatus httpStatus) {
        logError("Message: " + apiError.debugMessage() + " Error code: " + apiError.code());
        return new ResponseEntity<>(
                apiError,
                httpStatus
        );
    }

    /**
     * Validation errors are always 400; formatting HttpStatus.BAD_REQUEST prints "400
     * BAD_REQUEST", not a numeric application code.
     */
    private ResponseEntity<ValidationApiError> buildResponseEntity(final ValidationApiError apiError) {
        logError("Validation errors: %s, Error code: %s".formatted(apiError.getViolations(), HttpStatus.BAD_REQUEST));
        return new ResponseEntity<>(
                apiError,
                HttpStatus.BAD_REQUEST
        );
    }

    /**
     * An unreadable request body, such as malformed JSON, yields code 20019 with a fixed message;
     * the original parse exception is not passed in and is not logged.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    protected ResponseEntity<ApiError> handlerHttpMessageNotReadable() {
        return buildResponseEntity(
                new ApiError(
                        JsonMessageHasAnIllegalStructureException.ERROR_CODE,
                        new JsonMessageHasAnIllegalStructureException()
                ),
                HttpStatus.BAD_REQUEST
        );
    }

    /**
     * Covers every ApplicationException subclass that has no closer handler below; Spring picks
     * the most specific matching type, so the handlers below take precedence for their own
     * classes.
     */
    @ExceptionHandler(ApplicationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    protected ResponseEntity<ApiError> handleApplicationException(final ApplicationException ex) {
        return buildResponseEntity(new ApiError(ex.getCode(), ex), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    protected ResponseEntity<ValidationApiError> handlerMethodArgumentNotValidException(
            final MethodArgumentNotValidException ex) {
        // Only field-level errors become violations; object-level (global) binding errors are left
        // out, and the list can be empty.
        final List<Violation> violations = ex.getBindingResult().getFieldErrors().stream()
                .map(fieldError -> new Violation(fieldError.getField(), fieldError.getDefaultMessage())).toList();
        return buildResponseEntity(new ValidationApiError(violations));
    }
    /**
     * Produces the same 400 reply as the generic ApplicationException handler, here code 20021.
     */
    @ExceptionHandler(NoRunningMigrationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    protected ResponseEntity<ApiError> handlerCancelMigrationException(final NoRunningMigrationException ex) {
        return buildResponseEntity(new ApiError(ex.getCode(), ex), HttpStatus.BAD_REQUEST);
    }

    /**
     * The only handler here that replies 403, carrying code 20024.
     */
    @ExceptionHandler(MigrationFeatureNotEnabledException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    protected ResponseEntity<ApiError> handlerMigrationFeatureNotEnabledException(final MigrationFeatureNotEnabledException ex) {
        return buildResponseEntity(new ApiError(ex.getCode(), ex), HttpStatus.FORBIDDEN);
    }

    /**
     * Same 400 outcome as the generic ApplicationException handler, carrying code 20007 and the
     * given cause.
     */
    @ExceptionHandler(MissingIgnisUrlException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    protected ResponseEntity<ApiError> handlerMissingIgnisUrlException(final MissingIgnisUrlException ex) {
        return buildResponseEntity(new ApiError(ex.getCode(), ex), HttpStatus.BAD_REQUEST);
    }



    private void logError(final String exceptionMessage) {
        ensureMDC();
        log.error(exceptionMessage);
    }

    /**
     * If the thread's MDC already has TenantId it is kept; if it lacks TenantId or is null, the
     * ids are added from the properties.
     */
    private void ensureMDC() {
        final Map<String, String> mdcThreadContext = MDC.getCopyOfContextMap();
        Optional.ofNullable(mdcThreadContext)
                .filter(context -> context.containsKey("TenantId"))
                .ifPresentOrElse(MDC::setContextMap, createMDCContext());
    }

    /**
     * Adds each id only when its property exists, so absent keys stay out of the log context.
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
