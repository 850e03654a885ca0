// Stand-in for DataFixerUpper's DataResult: a value or an error message, written from this
// project's callers (stub host).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return this.message == null ? Optional.of(this.value) : Optional.empty();
    }

    /**
     * Gives the message string, where DataFixerUpper's error() gives an Optional DataResult.Error.
     */
    public Optional<String> error() {
        return this.message == null ? Optional.empty() : Optional.of(this.message.get());
    }
}
