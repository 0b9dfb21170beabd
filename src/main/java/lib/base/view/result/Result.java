package lib.base.view.result;

/**
 * The outcome of an operation: success with a value, or failure.
 */
public class Result {
    private final boolean success;
    private final Object value;

    private Result(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }

    public static Result success(Object value) {
        return new Result(true, value);
    }

    public static Result failure() {
        return new Result(false, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getValue() {
        return value;
    }
}
