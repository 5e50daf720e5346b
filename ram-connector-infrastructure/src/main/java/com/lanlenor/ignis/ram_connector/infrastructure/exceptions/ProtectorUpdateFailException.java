/*
 * Reports code 20011 with no cause text, so the message is just the bracketed code and
 * description.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class ProtectorUpdateFailException extends ApplicationException {
    public ProtectorUpdateFailException() {
        super(ApplicationError.UPDATE_EQUIPMENT_PROTECTOR_EXCEPTION, null);
    }
}
