/*
 * Turns migration events published through Spring into JavaFX property values that views can bind
 * to. Listeners may run off the FX thread, so every property write is queued with
 * Platform.runLater, while the volatile migrationStatus field is shared between listener threads
 * and the FX thread. A started event marks the migration as running and clears the held status;
 * updated and restored events recompute the percentage and the count texts; finished, canceled and
 * error events reset the percentage and the running flag. reloadStatusProperty later rebuilds the
 * count texts from the last held status.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model;

import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationCanceledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishedWithError;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishesEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationRestoredEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStatusUpdatedEvent;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class MigrationViewModel {

    private static final Logger logger = LoggerFactory.getLogger(MigrationViewModel.class);

    /**
     * Text shaped like "label: migrated / total" for equipment; only refreshStatus sets it, so the
     * ending events leave it unchanged.
     */
    @Getter
    private final StringProperty migrationEquipmentProgressTextProperty = new SimpleStringProperty();
    @Getter
    private final StringProperty migrationTaskResultsProgressTextProperty = new SimpleStringProperty();
    /**
     * Whole-percent text such as "25%", set alongside progressPercentageProperty.
     */
    @Getter
    private final StringProperty progressPercentageTextProperty = new SimpleStringProperty("0%");
    /**
     * Holds the fraction of items migrated, e.g. 0.25, not a value out of 100.
     */
    @Getter
    private final DoubleProperty progressPercentageProperty = new SimpleDoubleProperty(0);
    /**
     * Set true by the started event and false by any of the three ending events.
     */
    @Getter
    private final BooleanProperty migrationInProgressProperty = new SimpleBooleanProperty(false);

    /**
     * Null before the first update of a run and after it ends; volatile because listener threads
     * clear it while the FX thread sets it and other callers read it.
     */
    @Getter
    private volatile MigrationStatus migrationStatus;

    @EventListener
    public void onApplicationEvent(final MigrationStartedEvent ignored) {
        // Cleared at once so reloadStatusProperty does nothing until this run's first status
        // update arrives.
        migrationStatus = null;
        Platform.runLater(() -> migrationInProgressProperty.setValue(true));
    }

    @EventListener
    public void onApplicationEvent(final MigrationStatusUpdatedEvent event) {
        // The status travels as the event source; the cast throws on the FX thread if a different
        // source type was published.
        Platform.runLater(() -> updateUiProgress((MigrationStatus) event.getSource()));
    }

    @EventListener
    public void onApplicationEvent(final MigrationRestoredEvent event) {
        // A restored status takes the same path as a live update, so the bar and texts show the
        // restored counts.
        Platform.runLater(() -> updateUiProgress((MigrationStatus) event.getSource()));
    }

    @EventListener
    public void onApplicationEvent(final MigrationFinishesEvent ignored) {
        removeMigrationProgress();
    }

    @EventListener
    public void onApplicationEvent(final MigrationCanceledEvent ignored) {
        removeMigrationProgress();
    }

    @EventListener
    public void onApplicationEvent(final MigrationFinishedWithError ignored) {
        removeMigrationProgress();
    }

    /**
     * No-op while no status is held; otherwise the two progress texts are rebuilt on the FX
     * thread from the status held now.
     */
    public void reloadStatusProperty() {
        // The status is captured now, so a clear that happens before the queued task runs does not
        // stop this refresh.
        Optional.ofNullable(migrationStatus)
            .ifPresent(status -> Platform.runLater(() -> refreshStatus(status)));
    }

    /**
     * Runs on the FX thread via runLater. The status is stored for reloadStatusProperty and handed
     * to refreshStatus.
     */
    private void updateUiProgress(final MigrationStatus status) {

        // Stored before rendering so a later reloadStatusProperty call reuses these counts.
        migrationStatus = status;

        long totalToMigrate = status.totalNumberOfEquipment() + status.totalNumberOfTaskResults();
        long currentMigrated = status.numberOfEquipmentMigrated() + status.numberOfTaskResultsMigrated();

        // Equipment and task results are weighted per item, e.g. 30/50 equipment plus 20/150 task
        // results gives 50/200 = 0.25.
        // Nothing to migrate counts as no progress rather than NaN.
        double progress = totalToMigrate == 0 ? 0 : (double) currentMigrated / totalToMigrate;

        progressPercentageProperty.setValue(progress);
        // Truncated rather than rounded, e.g. 0.999 shows as 99%.
        progressPercentageTextProperty.setValue("%s%%".formatted((int) (progress * 100)));

        // Logs at every tenth of the progress, as shown in whole percent.
        if ((int) (progress * 100) % 10 == 0) {
            logger.info("Equipment migration progress: {}/{}", status.numberOfEquipmentMigrated(), status.totalNumberOfEquipment());
            logger.info("Task results migration progress: {}/{}", status.numberOfTaskResultsMigrated(), status.totalNumberOfTaskResults());
        }

        refreshStatus(status);
    }

    private void removeMigrationProgress() {
        // Cleared on the calling thread so reloadStatusProperty stops at once, before the queued
        // reset runs.
        migrationStatus = null;
        // Only the percentage and running flag are reset; the two count texts keep their last
        // values until the next refresh.
        Platform.runLater(() -> {
            progressPercentageProperty.setValue(0);
            progressPercentageTextProperty.setValue("0%");
            migrationInProgressProperty.setValue(false);
        });
    }

    /**
     * Requires a non-null status; produces texts shaped like "label: migrated / total".
     */
    private void refreshStatus(final MigrationStatus migrationStatus) {
        // Labels are looked up by key on each call, so a rebuild uses whatever text the lookup
        // returns at that moment.
        var equipmentProgressText = "%s: %s / %s"
            .formatted(InternationalizationUtil.get("PROTECTOR_SOFTWARE_MIGRATION_EQUIPMENT"), migrationStatus.numberOfEquipmentMigrated(), migrationStatus.totalNumberOfEquipment());

        var taskResultProgressText = "%s: %s / %s"
            .formatted(InternationalizationUtil.get("PROTECTOR_SOFTWARE_MIGRATION_TASK_RESULTS"), migrationStatus.numberOfTaskResultsMigrated(), migrationStatus.totalNumberOfTaskResults());

        migrationEquipmentProgressTextProperty.setValue(equipmentProgressText);
        migrationTaskResultsProgressTextProperty.setValue(taskResultProgressText);
    }

}
