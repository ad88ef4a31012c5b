package nl.almelin.eetmeter.communication;

/**
 * Callback contract for a receiver of a ServerResponse that also says whether a progress dialog
 * should be shown.
 */
public interface IResponseHandler {
    Boolean responseReceived(ServerResponse response);
    Boolean showProgressDialog();
}
