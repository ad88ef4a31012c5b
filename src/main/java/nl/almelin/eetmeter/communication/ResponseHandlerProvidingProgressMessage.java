/*
 * A response handler that also supplies the text to show while its request is in progress.
 */
package nl.almelin.eetmeter.communication;

public interface ResponseHandlerProvidingProgressMessage extends IResponseHandler {
    CharSequence getProgressMessage();
}
