// Part of the stand-in server that replaces the app's backend (which can't be had):
// thrown by a handler to answer with a status and a {"Message":...} body.
package stubserver;

public class HttpError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
