/*
 * Base type for events raised by an aggregate, carrying that aggregate's id and version;
 * subclasses choose among three constructors.
 */
package com.lanlenor.ignis.backend.common.domain.events;

import com.lanlenor.ignis.backend.common.domain.annotations.AggregateRoot;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Abstract class which represents a basic domain event.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
public abstract class DomainEvent {
    protected String aggregateId;
    protected long aggregateVersion;

    /**
     * Starts at AggregateRoot.BASE_VERSION, so the version is 1.
     */
    protected DomainEvent(final String aggregateId) {
        this.aggregateId = aggregateId;
        this.aggregateVersion = AggregateRoot.BASE_VERSION;
    }
}
