/*
 * Tests an in-memory store for one migration run. The store takes lists of equipment ids and
 * task-result ids and hands them out in batches, and its migrated counts follow the batches handed
 * out. The tests also check how totals react to saved lists and to set stats, and how cancelling
 * and finishing change the run flags and the stored data. Each test calls init before saving
 * anything.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.persistance;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class DataMigrationInMemoryStorageTest {

    private final DataMigrationInMemoryStorage storage = new DataMigrationInMemoryStorage();

    /**
     * Builds ids "id-0" up to "id-(count-1)"; for example, ids(3) gives id-0, id-1 and id-2.
     */
    private static List<String> ids(final int count) {
        return IntStream.range(0, count).mapToObj(i -> "id-" + i).toList();
    }

    @Test
    void idsComeInBatchesAndTheCountsFollowThem() {
        storage.init();
        storage.saveEquipmentIds(ids(150));
        storage.saveTaskResultsIds(ids(25));

        // Equipment comes in batches of 100: 150 ids give id-0..id-99 first, with the migrated
        // count at 100, then the remaining 50 ending with id-149, then an empty list. The total
        // stays at the 150 saved.
        assertThat(storage.getBatchEquipmentIds()).hasSize(100).startsWith("id-0");
        assertThat(storage.getCountOfMigratedEquipment()).isEqualTo(100);
        assertThat(storage.getBatchEquipmentIds()).hasSize(50).endsWith("id-149");
        assertThat(storage.getBatchEquipmentIds()).isEmpty();
        assertThat(storage.getTotalCountOfEquipment()).isEqualTo(150);

        // Task results come 10 at a time: two batches bring the count to 20, and the third holds
        // only the 5 left, id-20..id-24.
        assertThat(storage.getBatchTaskResultsIds()).hasSize(10);
        assertThat(storage.getBatchTaskResultsIds()).hasSize(10);
        assertThat(storage.getCountOfMigratedTaskResults()).isEqualTo(20);
        assertThat(storage.getBatchTaskResultsIds()).containsExactly("id-20", "id-21", "id-22", "id-23", "id-24");
    }

    @Test
    void totalsKeepTheLargestListUnlessTheStatsAreSet() {
        storage.init();
        storage.saveEquipmentIds(ids(3));
        storage.updateMigrationStats(5L, 7L);
        // With the stats set to 5, saving a later list of 2 leaves the equipment total at 5.
        storage.saveEquipmentIds(ids(2));

        assertThat(storage.getTotalCountOfEquipment()).isEqualTo(5);
        // No batch was handed out, so nothing counts as migrated.
        assertThat(storage.getCountOfMigratedEquipment()).isZero();
        assertThat(storage.getTotalCountOfTaskResults()).isEqualTo(7);
    }

    @Test
    void cancelStopsTheRunAndFinishingForgetsItsData() {
        storage.init();
        storage.saveEquipmentIds(ids(4));
        storage.saveEquipmentDetails(List.of("{}"));
        // Saving ids alone is enough for the run to count as running.
        assertThat(storage.isMigrationRunning()).isTrue();

        storage.saveMigrationCanceled();
        assertThat(storage.isMigrationRunning()).isFalse();
        assertThat(storage.isMigrationCanceled()).isTrue();

        // Finishing after a cancel clears the cancel flag, the saved details, the totals and the
        // ids.
        storage.saveMigrationFinished();
        assertThat(storage.isMigrationCanceled()).isFalse();
        assertThat(storage.getBatchEquipmentDetails()).isEmpty();
        assertThat(storage.getTotalCountOfEquipment()).isZero();
        assertThat(storage.getBatchEquipmentIds()).isEmpty();
    }
}
