/*
 * Checks two status queries on ProtectorStatus: when a test counts as completed for a given run,
 * and when a run counts as cancelled. Each case builds a status from a state text, a
 * TestResultStatus and a version string, then asserts on one query.
 */
package com.lanlenor.ignis.ram_connector.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

class ProtectorStatusTest {

    /**
     * All cases ask about run-1, so only TestResultStatus entries naming "run-1" can match it.
     */
    private static final TestRunIdentifier RUN = new TestRunIdentifier("run-1");

    @Test
    void aTestIsCompletedOnlyWhenIdleWithItsOwnRun() {
        // Only an idle state whose result status names the asked-for run counts as completed; a
        // busy state or another run's result does not.
        assertThat(new ProtectorStatus("idle", new TestResultStatus("result-1", "run-1"), "8.5.0").isTestCompleted(RUN)).isTrue();
        assertThat(new ProtectorStatus("busy", new TestResultStatus(null, "run-1"), "8.5.0").isTestCompleted(RUN)).isFalse();
        assertThat(new ProtectorStatus("idle", new TestResultStatus("result-0", "run-0"), "8.5.0").isTestCompleted(RUN)).isFalse();
        // A null result status is not treated as false: the query throws NullPointerException.
        assertThatThrownBy(() -> new ProtectorStatus("idle", null, "8.5.0").isTestCompleted(RUN))
                .isInstanceOf(NullPointerException.class);
    }

    @Test
    void aRunWithoutResultWasCancelled() {
        // With the same idle state and run, a null result id means the run was cancelled, while a
        // present result id means it was not.
        assertThat(new ProtectorStatus("idle", new TestResultStatus(null, "run-1"), "8.5.0").testWasCancelled()).isTrue();
        assertThat(new ProtectorStatus("idle", new TestResultStatus("result-1", "run-1"), "8.5.0").testWasCancelled()).isFalse();
    }
}
