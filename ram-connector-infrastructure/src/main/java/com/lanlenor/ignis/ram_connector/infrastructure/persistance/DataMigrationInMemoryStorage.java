/*
 * Keeps data-migration state in memory: queues of equipment and task-result ids still to migrate,
 * their totals, the latest detail lists, and running/canceled flags. init must run before any ids
 * are saved, because the deques exist only after resetData. Callers enqueue ids with the save
 * methods and drain them in fixed-size batches with the getBatch methods. Migrated counts are the
 * total minus what is still queued. saveMigrationFinished wipes everything, while
 * saveMigrationCanceled only flips the flags.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.persistance;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DataMigrationInMemoryStorage implements DataMigrationRepository {
    public static final int EQUIPMENT_BATCH_SIZE = 100;
    public static final int TASK_RESULT_BATCH_SIZE = 10;

    /**
     * Equipment ids still waiting to be migrated
     */
    private Deque<String> equipmentIds;
    private Long totalNoOfEquipment = 0L;
    /**
     * Task result ids still waiting to be migrated
     */
    private Deque<String> taskResultsIds;
    private Long totalNoOfTaskResults = 0L;
    private boolean migrationCanceled;
    private boolean migrationRunning;
    private List<String> equipmentDetailsList;
    private List<String> taskDetailsList;

    @Override
    public void init() {
        resetData();
        migrationRunning = true;
        migrationCanceled = false;
    }

    @Override
    public void saveEquipmentIds(final List<String> equipmentIds) {
        // The total keeps the largest single list size passed in, not a running sum: saving 30 ids
        // and then 50 leaves the total at 50 while 80 ids are queued; updateMigrationStats can
        // overwrite it.
        totalNoOfEquipment = Math.max(equipmentIds.size(), totalNoOfEquipment);
        this.equipmentIds.addAll(equipmentIds);
    }

    @Override
    public void saveTaskResultsIds(final List<String> taskResultsIds) {
        totalNoOfTaskResults = Math.max(taskResultsIds.size(), totalNoOfTaskResults);
        this.taskResultsIds.addAll(taskResultsIds);
    }

    @Override
    public void saveEquipmentDetails(final List<String> equipmentDetails) {
        // Stores a copy, so later changes to the caller's list do not reach it.
        this.equipmentDetailsList = new ArrayList<>(equipmentDetails);
    }

    @Override
    public void saveTaskResultDetails(final List<String> taskDetails) {
        this.taskDetailsList = new ArrayList<>(taskDetails);
    }

    @Override
    public void saveMigrationCanceled() {
        // Queued ids, details and totals stay in place; only init or saveMigrationFinished clears
        // them.
        this.migrationCanceled = true;
        this.migrationRunning = false;
    }

    @Override
    public void saveMigrationFinished() {
        resetData();
        migrationRunning = false;
        migrationCanceled = false;
    }

    @Override
    public void updateMigrationStats(final Long totalCountOfEquipment, final Long totalCountOfTaskResults) {
        this.totalNoOfEquipment = totalCountOfEquipment;
        this.totalNoOfTaskResults = totalCountOfTaskResults;
    }

    @Override
    public List<String> getBatchEquipmentIds() {
        return this.getBatchOfIds(this.equipmentIds, EQUIPMENT_BATCH_SIZE);
    }

    @Override
    public Long getTotalCountOfEquipment() {
        return this.totalNoOfEquipment;
    }

    @Override
    public Long getCountOfMigratedEquipment() {
        // Migrated means no longer queued: with a total of 250 and 50 ids left after two batches,
        // this returns 200.
        return this.totalNoOfEquipment - this.equipmentIds.size();
    }

    @Override
    public List<String> getBatchTaskResultsIds() {
        return this.getBatchOfIds(this.taskResultsIds, TASK_RESULT_BATCH_SIZE);
    }

    @Override
    public List<String> getBatchEquipmentDetails() {
        // Returns the stored list itself, so a caller's changes show up in later calls.
        return this.equipmentDetailsList;
    }

    @Override
    public List<String> getBatchTaskDetails() {
        return this.taskDetailsList;
    }

    @Override
    public Long getTotalCountOfTaskResults() {
        return this.totalNoOfTaskResults;
    }

    @Override
    public Long getCountOfMigratedTaskResults() {
        return this.totalNoOfTaskResults - this.taskResultsIds.size();
    }

    @Override
    public boolean isMigrationCanceled() {
        return this.migrationCanceled;
    }

    @Override
    public boolean isMigrationRunning() {
        return this.migrationRunning;
    }


    /**
     * Removes up to batchSize ids from the head of the deque; with 250 queued and a size of 100,
     * successive calls yield 100, 100, 50, then an empty list. ArrayDeque holds no nulls, so null
     * from poll only means empty.
     */
    private ArrayList<String> getBatchOfIds(Deque<String> store, int batchSize) {
        ArrayList<String> batchOfIds = new ArrayList<>();
        for (int i = 0; i < batchSize; i++) {
            String removedElement = store.poll();
            if (removedElement == null) {
                break;
            }
            batchOfIds.add(removedElement);
        }
        return batchOfIds;
    }

    private void resetData() {
        this.equipmentIds = new ArrayDeque<>();
        this.taskResultsIds = new ArrayDeque<>();
        this.equipmentDetailsList = new ArrayList<>();
        this.taskDetailsList = new ArrayList<>();
        this.totalNoOfEquipment = 0L;
        this.totalNoOfTaskResults = 0L;
    }
}
