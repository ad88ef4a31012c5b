/*
 * Builds a simple alert with a title, a message and one positive button, both texts read from
 * string resources when the dialog is created.
 */
package nl.almelin.eetmeter.activities.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import nl.almelin.eetmeter.R;

public class ProductNotFoundDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title = getString(R.string.productNotFoundTitle);
        String message = getString(R.string.productNotFound);

        // A null listener on the positive button means tapping it only dismisses the dialog, which
        // alert buttons do by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
