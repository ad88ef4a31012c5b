/*
 * Base for every screen. It gives shortcuts to the application's ServiceClient and DataStore, and
 * initializes UserSettings and the application with this activity in onCreate, onStart and
 * onResume, so subclass code that runs after super finds them set up. onCreate also colors the
 * status bar, and onResume looks up the title bar in the layout.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.views.TitleBarView;

public class BaseActivity extends Activity {

    protected TitleBarView titleBar = null;
    protected ImageButton leftButton = null;
    protected ImageButton rightButton = null;

    protected ServiceClient client() {
        return MyApplication.getApplication().getClient();
    }

    protected DataStore dataStore() {
        return MyApplication.getApplication().getDataStore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        Window window = getWindow();

        // draw the system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.BarBackground));

        // Subclasses call setContentView only after super.onCreate, so this no-title request comes
        // before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);

        // Looked up after the subclass has set its layout; it stays null when the layout has no
        // R.id.title_bar.
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar);

    }

    @Override
    protected void onStart() {
        super.onStart();

        UserSettings.initialize(this);
        MyApplication.getApplication().initialize(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

}
