/*
 * Wraps an error message string received from the server.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * ServerError
 *
 */
public class ServerError extends DataObject {

    public String errorMessage;

    public ServerError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
