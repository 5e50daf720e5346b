/*
 * Fetches details for the current batch of task result ids from the protector service and stores
 * them. It builds one request per id, runs them together through flatMap, collects every result
 * into one list, saves it and sends TASK_RESULTS_COLLECTED. executeAction returns once the
 * pipeline is subscribed, and the event or error is raised later from its callbacks, outside
 * BaseAction.execute's catch.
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
public class CollectingTaskResultDetailsAction extends BaseAction {

    private final ProtectorHttpRequestService httpRequestService;

    public CollectingTaskResultDetailsAction(final DataMigrationRepository dataMigrationRepository, final ProtectorHttpRequestService httpRequestService,
            final MigrationLogger log) {
        super(dataMigrationRepository, log);
        this.httpRequestService = httpRequestService;
    }

    @Override
    public void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        log.info("Collecting task result details");
        List<String> taskResultsIds = dataMigrationRepository.getBatchTaskResultsIds();
        getTaskResultDetails(taskResultsIds);
    }

    private void getTaskResultDetails(final List<String> taskResultIds) {
        // An empty batch gives no requests and an empty collected list, which is still saved and
        // still leads to TASK_RESULTS_COLLECTED.
        List<Request> listOfRequests = taskResultIds.stream().map(httpRequestService::getTaskResultByIdRequest).toList();

        Flux.fromIterable(listOfRequests)
                .flatMap(httpRequestService::wrapMonoRequest)
                .collectList()
                .subscribe(data -> {
                    dataMigrationRepository.saveTaskResultDetails(data);
                    sendEvent(MigrationEvent.TASK_RESULTS_COLLECTED);
                }, error -> {
                    log.error("Error while collecting task result details {%s}".formatted(error.getMessage()), error);
                    toErrorState(error);
                });
    }
}
