/*
 * Adds a menu update hook to a response handler.
 */
package nl.almelin.eetmeter.communication;

public interface IMenuResponseHandler extends IResponseHandler {
    void updateMenu();
}
