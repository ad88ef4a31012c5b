/*
 * Dialog that takes a TOTP code and sends it either to verifyTotpCode, when built with only a
 * context, or to login with a stored email address and password. The OK button picks the call by
 * mode, and the answer comes back through responseReceived. A TotpRequest in the Set state or an
 * Account response notifies the listener and closes the dialog. An Unauthorized or NotFound
 * status, or a TotpRequest in any other state, shows an invalid-code alert. The listener is the
 * context itself when it implements the interface, otherwise null.
 */
package nl.almelin.eetmeter.twoFactor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.TotpRequest;
import nl.almelin.eetmeter.dataobjects.TotpState;

public class TwoFactorVerificationDialog extends Dialog implements IResponseHandler
{
    /**
     * Implemented by the context that opens the dialog; called once a code is accepted, just
     * before the dialog dismisses itself.
     */
    public interface TwoFactorVerificationDialogListener
    {
        void onTwoFactorSuccess();
    }

    private final TwoFactorVerificationDialogListener _listener;
    private ServiceClient _client;

    private TextView _codeView;
    private final String _emailAddress;
    private final String _password;
    private final boolean _verifyCodeForSetup;

    /**
     * Setup mode: no credentials are kept, and OK sends the code to verifyTotpCode.
     */
    public TwoFactorVerificationDialog(Context activityContext) {
        super(activityContext);
        _verifyCodeForSetup = true;
        _emailAddress = null;
        _password = null;

        // A context that does not implement the listener leaves it null, and success then only
        // dismisses the dialog.
        _listener = (activityContext instanceof TwoFactorVerificationDialogListener)
                ? (TwoFactorVerificationDialogListener) activityContext
                : null;
    }

    /**
     * Login mode: the email address and password are kept, so OK sends them together with the code
     * to login.
     */
    public TwoFactorVerificationDialog(Context activityContext, String emailAddress, String password) {
        super(activityContext);
        _verifyCodeForSetup = false;
        _emailAddress = emailAddress;
        _password = password;

        _listener = (activityContext instanceof TwoFactorVerificationDialogListener)
                ? (TwoFactorVerificationDialogListener) activityContext
                : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _client = MyApplication.getApplication().getClient();

        setContentView(R.layout.activity_twofactor_verification);

        var okButton = (Button) findViewById(R.id.twofactor_verify_ok_button);
        var cancelButton = (Button) findViewById(R.id.twofactor_verify_cancel_button);
        var pasteLink = (TextView) findViewById(R.id.twofactor_verify_paste_link);
        _codeView = (TextView) findViewById(R.id.twofactor_verify_code);

        okButton.setOnClickListener(v -> {
            var code = _codeView.getText().toString();
            if (_verifyCodeForSetup) {
                _client.verifyTotpCode(code, this);
            }
            else {
                _client.login(_emailAddress, _password, code, this);
            }
        });

        cancelButton.setOnClickListener(v -> dismiss());

        pasteLink.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the first clip item is read. For example, "123456" replaces the field, while
            // "12345", "1234567" or "12 345" leave it unchanged.
            if (clipboard.hasPrimaryClip()) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                CharSequence code = item.getText();

                /* Replace the text in the code field if the clipboard item has a 6 digit format */
                if (code != null && code.length() == 6 && TextUtils.isDigitsOnly(code)) {
                    _codeView.setText(code);
                }
            }
        });
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {

        var context = getContext();
        // The strings are read on the calling thread so the posted alerts can use them later.
        var invalidCodeMessage = context.getString(R.string.twoFactorInvalidCodeMessage);
        var invalidCodeTitle = context.getString(R.string.twoFactorInvalidCodeTitle);

        // The alert is posted to the main looper so it shows on the UI thread whatever thread
        // delivers the response; the switch below still runs on the response type afterwards.
        if (response.statusCode == ServerResponse.HttpStatusCode.Unauthorized
                || response.statusCode == ServerResponse.HttpStatusCode.NotFound) {

            new Handler(Looper.getMainLooper()).post(() -> {
                var alert = new AlertDialog.Builder(context).create();
                alert.setTitle(invalidCodeTitle);
                alert.setMessage(invalidCodeMessage);
                alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                        (DialogInterface dialog, int which) -> {
                            dialog.dismiss();
                        });

                alert.show();
            });
        }

        switch (response.responseType) {

            case TotpRequest: {

                var request = (TotpRequest) response.item;
                // Only the Set state counts as success; any other state shows the same
                // invalid-code alert, and both cases return true.
                if (request.state == TotpState.Set) {
                    if (_listener != null) {
                        _listener.onTwoFactorSuccess();
                    }
                    dismiss();
                }
                else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        var alert = new AlertDialog.Builder(context).create();
                        alert.setTitle(invalidCodeTitle);
                        alert.setMessage(invalidCodeMessage);
                        alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                                (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();
                                });

                        alert.show();
                    });
                }

                return true;
            }

            case Account: {
                var account = (Account) response.item;
                // The token is stored before the listener is told, so it is already saved when the
                // listener runs.
                UserSettings.storeUserToken(account.token);
                if (_listener != null) {
                    _listener.onTwoFactorSuccess();
                }
                dismiss();

                return true;
            }

            default:
                break;
        }

        // Other response types are reported as unhandled.
        return false;
    }
}
