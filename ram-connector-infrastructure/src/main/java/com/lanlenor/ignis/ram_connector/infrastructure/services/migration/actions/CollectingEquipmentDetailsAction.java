/*
 * Fetches details for the current batch of equipment ids from the protector service and stores
 * them. It builds one request per id, runs them together through flatMap, collects all results
 * into one list, saves it to the repository and then sends EQUIPMENT_COLLECTED. The work is
 * asynchronous: executeAction returns as soon as the pipeline is subscribed, and the event or
 * error is raised later from its callbacks.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;

import java.util.List;

import okhttp3.Request;

import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

@Service
public class CollectingEquipmentDetailsAction extends BaseAction {

    private final ProtectorHttpRequestService httpRequestService;

    public CollectingEquipmentDetailsAction(final DataMigrationRepository dataMigrationRepository, final ProtectorHttpRequestService httpRequestService,
            final MigrationLogger log) {
        super(dataMigrationRepository, log);
        this.httpRequestService = httpRequestService;
    }

    @Override
    public void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        log.info("Collecting equipment details");
        List<String> equipmentIds = dataMigrationRepository.getBatchEquipmentIds();
        getEquipmentDetails(equipmentIds);
    }

    private void getEquipmentDetails(final List<String> equipmentIds) {
        // Requests are built for every id before any is sent. An empty batch yields an empty list,
        // which is still saved and still leads to EQUIPMENT_COLLECTED.
        List<Request> listOfRequests = equipmentIds.stream().map(httpRequestService::getEquipmentByIdRequest).toList();

        Flux.fromIterable(listOfRequests)
                .flatMap(httpRequestService::wrapMonoRequest)
                .collectList()
                .subscribe(data -> {
                    dataMigrationRepository.saveEquipmentDetails(data);
                    sendEvent(MigrationEvent.EQUIPMENT_COLLECTED);
                }, error -> {
                    log.error("Error while collecting equipment details {%s}".formatted(error.getMessage()), error);
                    toErrorState(error);
                });
    }
}
