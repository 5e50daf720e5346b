/*
 * Reports code 20018 with no cause, giving the message "[ code: 20018, description: A test is
 * currently running. ]".
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class TestAlreadyStartedException extends ApplicationException {
    public TestAlreadyStartedException() {
        super(ApplicationError.TEST_ALREADY_STARTED, null);
    }
}
