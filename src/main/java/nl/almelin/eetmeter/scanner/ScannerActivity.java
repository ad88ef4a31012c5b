package nl.almelin.eetmeter.scanner;

import android.view.View;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import nl.almelin.eetmeter.R;

/**
 * The barcode scanner screen handed to zxing's IntentIntegrator. It is the library's capture
 * activity with the app's own layout. The extra EXTRA_DISPLAY_BOTTOM_BAR shows a bottom bar with a
 * cancel button.
 */
public class ScannerActivity extends CaptureActivity {

    public static final String EXTRA_DISPLAY_BOTTOM_BAR = "ScannerActivity.displayBottomBar";

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_scanner);

        View bottomBar = findViewById(R.id.scanner_bottombar);
        // The bar shows only when the caller sets the extra to true. GONE rather than INVISIBLE,
        // so a hidden bar takes no room.
        bottomBar.setVisibility(getIntent().getBooleanExtra(EXTRA_DISPLAY_BOTTOM_BAR, false) ? View.VISIBLE : View.GONE);

        // Cancelling returns RESULT_CANCELED without a scan, as the back button does.
        findViewById(R.id.scanner_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // The layout must hold scanner_bottombar, scanner_cancel and scanner_barcodeview. The
        // capture activity scans through the view returned here.
        return (DecoratedBarcodeView) findViewById(R.id.scanner_barcodeview);
    }
}
