// Part of the replacement API server (stubs/server): an error the app shows, sent as the envelope's status and
// message (400-499: a user error whose message the app shows; 500 and up: a server error).
package apiserver;

public class ApiError extends RuntimeException {

    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
