/*
 * Carries the status code of a failed portal call; the value is fixed at construction.
 */
package epic.mychart.android.library.customobjects;

/**
 * A failed portal call: the server's status, or -1 when it was not reached.
 */
public class ServiceError {
    private final int statusCode;

    public ServiceError(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
