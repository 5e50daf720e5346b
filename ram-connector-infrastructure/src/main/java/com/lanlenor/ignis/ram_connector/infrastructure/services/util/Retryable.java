package com.lanlenor.ignis.ram_connector.infrastructure.services.util;

import static com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError.UNEXPECTED_ERROR;
import static java.lang.Boolean.TRUE;
import static java.time.temporal.ChronoUnit.SECONDS;

import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

/**
 * Fluent retry helper. By default the action returns null and the success condition is always
 * true, so without successIs both execute methods return after the first call.
 */
@Slf4j
public class Retryable<T> {
    private Supplier<T> action = () -> null;
    private Predicate<T> successCondition = item -> true;
    private Predicate<T> stopCondition = item -> false;
    private Predicate<T> continueCondition = item -> false;
    private Duration delay = Duration.of(1, SECONDS);
    private Consumer<T> firstErrorAction = t -> {
    };
    private Supplier<T> onComplete = () -> null;
    /**
     * The default of -1, like any value below 2, skips the loop in executeWithRetries, so the
     * action runs exactly once.
     */
    private int maxRetries = -1;
    private Duration startDelay = null;
    private String operationName = null;
    private Boolean verbose = true;

    /**
     * Define the action over here which will be executed until the success condition is met.
     *
     * @param <E>    the type of result supplied by the given {@code action}
     * @param action the action to be retried
     */
    public static <E> Retryable<E> of(final Supplier<E> action) {
        return new Retryable<E>().run(action);
    }

    /**
     * Action (can be a method with a specific return value) which will be called for the `Retryable# execute`
     */
    private Retryable<T> run(final Supplier<T> action) {
        this.action = action;
        return this;
    }

    /**
     * The condition which decides whether the action should be stopped.
     * Once this condition is satisfied the execute method stops and returns its found result.
     */
    public Retryable<T> successIs(final Predicate<T> successCondition) {
        this.successCondition = successCondition;
        return this;
    }

    /**
     * The condition which allows the action to stop by checking when the stop condition flag becomes true
     */
    public Retryable<T> stopWhen(final Predicate<T> stopCondition) {
        this.stopCondition = stopCondition;
        return this;
    }

    /**
     * The condition which allows the operation to make further attempts depending on the continue condition flag set
     */
    public Retryable<T> continueWhen(final Predicate<T> continueCondition) {
        this.continueCondition = continueCondition;
        return this;
    }

    /**
     * The action over here is to be taken only first time the action is failed
     */
    public Retryable<T> onFirstError(final Consumer<T> firstErrorAction) {
        this.firstErrorAction = firstErrorAction;
        return this;
    }

    /**
     * The action over here is to be taken once the action is completed during all the retry events.
     */
    public Retryable<T> onComplete(final Supplier<T> onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    /**
     * Delay between retries
     */
    public Retryable<T> every(final Duration duration) {
        this.delay = duration;
        return this;
    }

    /**
     * Number of retries
     */
    public Retryable<T> retries(final int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * Name associated with the operation (by default not set will show attempt: number)
     */
    public Retryable<T> operationName(final String operationName) {
        this.operationName = operationName;
        return this;
    }

    /**
     * Enable/Disable logs (by default it is enabled)
     */
    public Retryable<T> verbose(final Boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    /**
     * Optional start delay
     */
    public Retryable<T> startDelay(final Duration startDelay) {
        this.startDelay = startDelay;
        return this;
    }


    /**
     * Responsible to execute the above builder pattern calls and simple hard coded and waits until the {@link Retryable#successIs(Predicate)} is successfully executed.
     */
    public T execute() {
        // Loops with no limit until the success or stop condition holds. maxRetries is ignored
        // here.
        var isFirstError = true;
        try {
            while (true) {
                // The start delay applies once and is then cleared, so executing the same instance
                // again does not wait.
                if (!Objects.isNull(startDelay)) {
                    Thread.sleep(startDelay.toMillis());
                    startDelay = null;
                }

                final T t = action.get();
                if (successCondition.test(t)) {
                    return t;
                }
                if (stopCondition.test(t)) {
                    return t;
                }
                // A continue retries immediately, with no delay and without counting as an error.
                if (continueCondition.test(t)) {
                    continue;
                }
                if (isFirstError) {
                    firstErrorAction.accept(t);
                }
                isFirstError = false;
                Thread.sleep(delay.toMillis());
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ApplicationException(UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * Responsible to execute until the Retry condition succeeds.
     */
    public T executeWithRetries() {
        // maxRetries counts action calls. For example, with 3 the action is called up to 3 times
        // with 2 delays between calls. Each delay decrements maxRetries, but a continue neither
        // sleeps nor decrements it.
        var isFirstError = true;
        final var i = new AtomicInteger(1);
        T t = action.get();
        while (maxRetries - 1 > 0) {
            // The attempt number is logged before testing, so it counts loop passes rather than
            // action calls.
            if (TRUE.equals(verbose)) {
                Optional.ofNullable(operationName)
                        .ifPresentOrElse(data -> log.info(data + " attempt number: " + i.getAndIncrement()),
                                () -> log.info("Attempt :" + i.getAndIncrement()));
            }
            if (successCondition.test(t)) {
                return t;
            }
            if (stopCondition.test(t)) {
                break;
            }
            if (continueCondition.test(t)) {
                t = action.get();
                continue;
            }
            if (isFirstError) {
                firstErrorAction.accept(t);
            }
            isFirstError = false;
            try {
                Thread.sleep(delay.toMillis());
                maxRetries--;
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ApplicationException(UNEXPECTED_ERROR, e.getMessage());
            }
            t = action.get();
        }
        // A successful last result is returned as it is. Otherwise onComplete runs; if it returns
        // null, as the default does, the last action result is returned instead.
        return successCondition.test(t) ? t : Optional.of(onComplete).map(Supplier::get).orElse(t);
    }

}
