package com.lanlenor.ignis.ram_connector.infrastructure.persistance;

import java.util.List;

/**
 * DataMigrationRepository is an interface that provides methods for managing data migration-related information.
 * It includes methods for saving, updating, and retrieving data that is relevant to the migration process, such as
 * equipment IDs, task results IDs, equipment details lists, migration totals and the running/canceled state.
 */
public interface DataMigrationRepository {
    void init();

    void saveEquipmentIds(final List<String> equipmentIds);

    void saveTaskResultsIds(final List<String> taskResultsIds);

    void saveEquipmentDetails(final List<String> equipmentDetails);

    void saveTaskResultDetails(final List<String> taskDetails);

    void saveMigrationCanceled();

    void saveMigrationFinished();

    void updateMigrationStats(final Long totalCountOfEquipment, final Long totalCountOfTaskResults);

    List<String> getBatchEquipmentIds();

    Long getTotalCountOfEquipment();

    Long getCountOfMigratedEquipment();

    List<String> getBatchTaskResultsIds();

    List<String> getBatchEquipmentDetails();

    List<String> getBatchTaskDetails();

    Long getTotalCountOfTaskResults();

    Long getCountOfMigratedTaskResults();

    boolean isMigrationCanceled();

    boolean isMigrationRunning();

}
