/*
 * Base for domain errors that keep a numeric code and description, both also written into the
 * message along with an optional cause text.
 */
package com.lanlenor.ignis.backend.common.domain.exceptions;

import lombok.Getter;

@Getter
public abstract class DomainException extends RuntimeException {

    private final int code;
    private final String description;

    protected DomainException(final int code, final String description, final String cause) {
        // A null cause adds nothing after the closing bracket.
        super("[ code: " + code + ", description: " + description + " ]"
                + (cause == null ? "" : " The cause is: " + cause));
        this.code = code;
        this.description = description;
    }

}
