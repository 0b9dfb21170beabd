package lib.base.view.result;

/**
 * The outcome of a background call: a value, or nothing when the call gave none.
 */
public class Result {
    private final Object value;

    private Result(Object value) {
        this.value = value;
    }

    public static Result of(Object value) {
        return new Result(value);
    }

    public boolean isSuccess() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public static Result success(Object value) {
        return of(value);
    }

    public static Result failure() {
        return of(null);
    }
}
