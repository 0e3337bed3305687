/*
 * Unchecked exception with no message or cause, so only its type identifies it.
 */
package bridavex.com.clientapisdk.session.entities;

public final class InvalidSessionException extends RuntimeException {

    public InvalidSessionException() {
        super();
    }
}
