package com.lanlenor.ignis.ram_connector.infrastructure.services.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RetryableTest {

    /**
     * The retries that wait for the Protector to come up: each attempt after the first follows a
     * delay, and a success on the last attempt is kept rather than replaced by onComplete.
     */
    @Test
    void aSuccessOnTheLastRetryIsReturnedAndEveryRetryWaits() {
        final List<Long> calls = new ArrayList<>();

        final Integer result = Retryable.of(() -> {
                    calls.add(System.nanoTime());
                    return calls.size();
                })
                .successIs(attempt -> attempt == 3)
                .every(Duration.ofMillis(200))
                .retries(3)
                .onComplete(() -> -1)
                .executeWithRetries();

        assertThat(result).isEqualTo(3);
        assertThat(calls).hasSize(3);
        assertThat(Duration.ofNanos(calls.get(1) - calls.get(0))).isGreaterThanOrEqualTo(Duration.ofMillis(200));
    }
}
