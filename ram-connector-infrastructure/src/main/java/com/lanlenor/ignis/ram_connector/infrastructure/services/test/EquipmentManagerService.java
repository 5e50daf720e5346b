/*
 * Pushes the equipment id, test kind and test type of a starting test to the protector software
 * and decides from the HTTP answer whether the test may go on. A successful answer or a 404
 * returns normally, any other status code throws ProtectorUpdateFailException, and the OkHttp
 * response is closed on every path through the finally block.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.UpdateProtectorEquipment;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ProtectorUpdateFailException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * This class will handle equipment protector equipment to work according to the use of Ram-connector
 *
 */
@Slf4j
@RequiredArgsConstructor
@Service
public class EquipmentManagerService {

    /**
     * Sends the update request and returns the raw OkHttp response that this class inspects and
     * closes.
     */
    private final ProtectorHttpRequestService httpService;

    /**
     * Called before a test starts; returning normally means the test may continue, and a thrown
     * ProtectorUpdateFailException means it must not.
     */
    public void updateProtectorSoftwareEquipment(final TestStartParameters testStartParameters) {
        final UpdateProtectorEquipment equipmentProtectorUpdate = new UpdateProtectorEquipment(
            testStartParameters.equipmentId(),
            testStartParameters.testKind(),
            testStartParameters.testType());

        // The response is held outside the try so the finally block can close it whichever branch
        // returns or throws.
        final Response equipmentUpdate = httpService.updateProtectorEquipment(
            equipmentProtectorUpdate);

        try {
            if (equipmentUpdate.isSuccessful()) {
                log.info("The equipment from protector software was updated with success");
                return;
            }
            // A 404 is tolerated because equipment unknown to the protector software does not stop
            // the test; for example code 500 logs and throws, while 404 falls through to the info
            // log and returns.
            if (equipmentUpdate.code() != HttpStatus.NOT_FOUND.value()) {
                log.error("Failed to update equipment in protector software. "
                    + "Http code: %s, error cause: %s.".formatted(equipmentUpdate.code(),
                    equipmentUpdate.body()));
                throw new ProtectorUpdateFailException();
            }
            log.info("The equipment from protector software was not found. Test will continue");
        } finally {
            if (equipmentUpdate != null) {
              equipmentUpdate.close();
            }
        }

    }

}
