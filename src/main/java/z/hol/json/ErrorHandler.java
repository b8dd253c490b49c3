package z.hol.json;

/** Told of every parse error JsonUtils swallows. */
public interface ErrorHandler {
    void onError(String method, Exception exception);
}
