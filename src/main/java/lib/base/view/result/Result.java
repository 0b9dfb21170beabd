/*
 * Wraps a value that may be null. Success and presence both mean non-null, so of(null) and
 * failure() give the same state.
 */
package lib.base.view.result;

/**
 * The outcome of a background call: a value, or nothing when the call gave none.
 */
public class Result<T> {
    private final T value;

    private Result(T value) {
        this.value = value;
    }

    public static <T> Result<T> of(T value) {
        return new Result<>(value);
    }

    public boolean isSuccess() {
        // Null is the only failure signal, so a call that returns null as a real answer reads as a
        // failure.
        return value != null;
    }

    public T getValue() {
        return value;
    }

    public boolean isPresent() {
        return isSuccess();
    }

    public T get() {
        return value;
    }

    /**
     * Raw-typed factories: their callers lose the type parameter.
     */
    public static Result success(Object value) {
        return of(value);
    }

    public static Result failure() {
        return of(null);
    }
}
