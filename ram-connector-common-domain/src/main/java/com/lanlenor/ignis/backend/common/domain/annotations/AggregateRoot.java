package com.lanlenor.ignis.backend.common.domain.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for aggregates, which are used inside a DDD context.
 * Aggregates can fire events.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AggregateRoot {
    /**
     * Fields of an annotation are implicitly public, static and final; aggregate versions start at
     * this value, 1.
     */
    Long BASE_VERSION = 1L;
}
