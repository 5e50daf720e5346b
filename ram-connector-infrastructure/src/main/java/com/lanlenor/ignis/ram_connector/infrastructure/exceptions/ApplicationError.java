/*
 * Catalogue of application error codes, numbered from 20001 to 20026, each paired with a
 * human-readable description. ApplicationException builds its message from this enum's toString
 * and keeps only the numeric code, which the response handlers then place in the ApiError body
 * sent to clients. Most descriptions are looked up through InternationalizationUtil with a message
 * key. The later test and migration entries carry fixed English text instead.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;

import lombok.Getter;

/**
 * Codes are matched by number on the client side, so existing values must stay stable; 20019 is
 * already taken by JsonMessageHasAnIllegalStructureException.ERROR_CODE and must not be reused
 * here.
 */
public enum ApplicationError {

    /**
     * Enum constants are created once, when the class is initialised, so each
     * InternationalizationUtil.get call runs only then; every later use reads that stored string,
     * not a fresh lookup.
     */
    UNEXPECTED_ERROR(20001, InternationalizationUtil.get("UNEXPECTED_ERROR")),
    PROTECTOR_SOFTWARE_PORT_NOT_SET_EXCEPTION(20002,
            InternationalizationUtil.get("PROTECTOR_SOFTWARE_PORT_NOT_SET_EXCEPTION")),
    PROTECTOR_SOFTWARE_FAILED_TO_CONNECT(20003,
            InternationalizationUtil.get("PROTECTOR_SOFTWARE_FAILED_TO_CONNECT")),
    TEST_PARAMETERS_NOT_VALID(20004, InternationalizationUtil.get("TEST_PARAMETERS_NOT_VALID")),
    REQUEST_BODY_NOT_VALID(20005, InternationalizationUtil.get("REQUEST_BODY_NOT_VALID")),
    PROTECTOR_SOFTWARE_ERROR(20006, InternationalizationUtil.get("PROTECTOR_SOFTWARE_ERROR")),
    IGNIS_URL_NOT_SET(20007, InternationalizationUtil.get("IGNIS_URL_NOT_SET")),
    IGNIS_AUTHENTICATION_TOKEN_NOT_SET(20008,
            InternationalizationUtil.get("IGNIS_AUTHENTICATION_TOKEN_NOT_SET")),
    TEST_COULD_NOT_BE_SAVED(20009, InternationalizationUtil.get("TEST_COULD_NOT_BE_SAVED")),
    INVALID_PROTECTOR_TYPE(20010, InternationalizationUtil.get("INVALID_PROTECTOR_TYPE")),
    UPDATE_EQUIPMENT_PROTECTOR_EXCEPTION(20011,
            InternationalizationUtil.get("UPDATE_EQUIPMENT_PROTECTOR_EXCEPTION")),
    BACKEND_UNAVAILABLE_EXCEPTION(20012, InternationalizationUtil.get("BACKEND_UNAVAILABLE_EXCEPTION")),
    TEST_COULD_NOT_BE_SAVED_EXCEPTION(20013, InternationalizationUtil.get("TEST_COULD_NOT_BE_SAVED_EXCEPTION")),
    PROTECTOR_SOFTWARE_STARTING(20014, InternationalizationUtil.get("PROTECTOR_SOFTWARE_STARTING")),
    PROTECTOR_SOFTWARE_STATUS_EXCEPTION(20015,
            InternationalizationUtil.get("PROTECTOR_SOFTWARE_STATUS_EXCEPTION")),
    /**
     * The lookup key here is "FAILED_TO_RESPOND", not the constant's own name as in the other
     * entries.
     */
    PROTECTOR_SOFTWARE_FAILED_TO_RESPOND(20016,
            InternationalizationUtil.get("FAILED_TO_RESPOND")),
    IGNIS_FAILED_TO_CONNECT(20017, InternationalizationUtil.get("IGNIS_FAILED_TO_CONNECT")),
    /**
     * From here on, descriptions are literal English strings and do not go through
     * InternationalizationUtil.
     */
    TEST_ALREADY_STARTED(20018, "A test is currently running."),
    CANCEL_OF_MIGRATION_ERROR(20021, "There is no running migration."),
    TEST_COULD_NOT_BE_STARTED_DUE_TO_MIGRATION(20022,
                                                      "There is a running migration. Test could not be started."),
    MIGRATION_ALREADY_STARTED(20023,"A migration is already in progress. Please wait."),
    PROTECTOR_MIGRATION_FORBIDDEN(20024,"Forbidden to execute protector migration."),
    MIGRATION_COULD_NOT_BE_STARTED(20025,"Migration could not be started."),
    MIGRATION_ALREADY_COMPLETED(20026, "A migration was already completed for this device.");

    @Getter
    private final int code;

    @Getter
    private final String description;

    ApplicationError(final int code, final String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        // Used as the start of ApplicationException messages, e.g. TEST_ALREADY_STARTED renders as
        // "[ code: 20018, description: A test is currently running. ]".
        return "[ code: " + this.code + ", description: " + this.description + " ]";
    }

}
