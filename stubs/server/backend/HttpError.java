package backend;

/** Thrown by a handler to answer with an HTTP error status (e.g. 403 when an account route has no user). */
public class HttpError extends RuntimeException {
    public final int code;

    public HttpError(int code, String message) {
        super(message);
        this.code = code;
    }
}
