/*
 * Runs the two-factor setup walkthrough. On creation it asks the service client for a TOTP key.
 * When responseReceived gets a successful TotpRequest, it keeps that request, fills the page-type
 * list and attaches a FragmentStateAdapter to the ViewPager2. Every page fragment gets the same
 * request, InputControls and page list, and picks its layout from its position. The next button
 * steps through the pages and on the last one opens TwoFactorVerificationDialog; that dialog's
 * success callback, or a RESULT_OK for the verify request code, ends the activity with RESULT_OK.
 */
package nl.almelin.eetmeter.twoFactor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.TotpRequest;
import nl.almelin.eetmeter.dataobjects.TotpState;
import nl.almelin.eetmeter.views.TitleBarView;

/**
 * Implements IResponseHandler for the key request and the dialog listener, so the verification
 * dialog, built with this activity as its context, reports success back here.
 */
public class TwoFactorOnboardingActivity extends FragmentActivity implements IResponseHandler, TwoFactorVerificationDialog.TwoFactorVerificationDialogListener
{
    /**
     * Request code checked in onActivityResult; a RESULT_OK for it marks the account's TOTP state
     * as Set before finishing.
     */
    private final int REQUEST_CODE_VERIFY_TOTP = 1;
    private ServiceClient _client;
    /**
     * Shared with every page fragment; the GetSecret page stores its secret TextView here.
     */
    private final InputControls _inputControls = new InputControls();
    /**
     * Ordered page list read by the adapter, the fragments and the button-title lookup; it stays
     * empty until the key response arrives, so getItemCount is 0 until then.
     */
    private final ArrayList<TwoFactorOnboardingPageType> _pageTypes = new ArrayList<>();
    private Button _nextPageButton;
    private ViewPager2 _pager;
    private LinearLayout _pagerDotsLayout;
    /**
     * One dot per page type, created in setupPagerDots; null until setupPage runs.
     */
    private ImageView[] _pagerDots;

    /**
     * Key data from the server, assigned just before setupPage so every fragment created
     * afterwards receives it.
     */
    private TotpRequest _totpRequest;

    public TwoFactorOnboardingActivity() { }

    /**
     * Builds the explicit intent for this screen; both exit paths set RESULT_OK, so a caller can
     * start it for a result.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, TwoFactorOnboardingActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes or a non-OK result only reach the superclass and leave the activity
        // open.
        if (requestCode == REQUEST_CODE_VERIFY_TOTP && resultCode == Activity.RESULT_OK)
        {
            _client.account().totpState = TotpState.Set;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The pages are built from a key that a recreated activity asks for anew, so neither the
        // pages nor the pager's state are restored after a rotation: the onboarding starts over.
        super.onCreate(null);

        _client = MyApplication.getApplication().getClient();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.BarBackground));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_twofactor_onboarding);

        _nextPageButton = findViewById(R.id.pager_next_button);
        _nextPageButton.setOnClickListener(v -> {
            // The adapter is set only in setupPage, so a tap before the TotpRequest response
            // arrives is ignored.
            if (_pager.getAdapter() == null) {
                return;
            }
            // With two pages, item 0 advances to item 1; on item 1, the last, the tap opens the
            // verification dialog instead.
            if (_pager.getCurrentItem() < _pager.getAdapter().getItemCount() - 1) {
                _pager.setCurrentItem(_pager.getCurrentItem() + 1);
            }
            else {
                // The one-argument constructor puts the dialog in setup mode, and because this
                // activity implements its listener, a verified code calls onTwoFactorSuccess.
                var dialog = new TwoFactorVerificationDialog(this);
                dialog.show();
            }
        });

        _pagerDotsLayout = findViewById(R.id.pager_dots);

        _pager = findViewById(R.id.pager);
        // Matches the choice in onCreate not to restore state: the pager keeps no saved position
        // or fragments either.
        _pager.setSaveEnabled(false);
        _pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Resets every dot, then highlights only the one at the selected position.
                for (int i = 0; i < _pagerDots.length; i++) {
                    _pagerDots[i].setImageResource(R.drawable.shape_pagerdot_unselected);
                }
                _pagerDots[position].setImageResource(R.drawable.shape_pagerdot_selected);
                // The button names the page that follows. On position 0 the next type is
                // GetSecret, so the string resource named twoFactorOnboardingButtonTitleGetSecret
                // is looked up by name. On the last page there is no next type, and the verify
                // title is used.
                var nextPagePosition = position + 1;
                if (nextPagePosition < _pageTypes.size()) {
                    var nextButtonName = String.format("twoFactorOnboardingButtonTitle%s", _pageTypes.get(nextPagePosition).toString());
                    int resourceId = getResources().getIdentifier(nextButtonName, "string", getPackageName());
                    _nextPageButton.setText(resourceId);
                }
                else {
                    _nextPageButton.setText(R.string.twoFactorOnboardingPageTitleVerify);
                }
            }
        });

        // Starts the key request with this activity as handler; responseReceived builds the pages
        // from its answer.
        _client.getTotpKey(this);
    }

    /**
     * Must run after the TotpRequest is stored: it appends the two page types, attaches the
     * adapter and then builds the dots from the list size, so this order of steps matters.
     */
    private void setupPage() {
        _pageTypes.add(TwoFactorOnboardingPageType.Intro);
        _pageTypes.add(TwoFactorOnboardingPageType.GetSecret);

        TwoFactorOnboardingAdapter pagerAdapter = new TwoFactorOnboardingAdapter(this);
        _pager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page's view created, so the GetSecret page
        // fills its secret field even while the Intro page is shown.
        _pager.setOffscreenPageLimit(_pageTypes.size());
        setupPagerDots();
        // The first dot is highlighted here directly rather than waiting for a page-change
        // callback.
        _pagerDots[0].setImageResource(R.drawable.shape_pagerdot_selected);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide all bar buttons
        var titleBar = (TitleBarView)findViewById(R.id.title_bar);
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        titleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    private void setupPagerDots() {
        // Sized from _pageTypes, so it must run after the page types are added; each dot starts
        // unselected and is appended to the layout in page order.
        _pagerDots = new ImageView[_pageTypes.size()];
        for (int i = 0; i < _pagerDots.length; i++) {
            _pagerDots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not density-independent units.
            params.setMargins(5, 0, 5, 0);
            _pagerDots[i].setLayoutParams(params);
            _pagerDots[i].setImageResource(R.drawable.shape_pagerdot_unselected);
            _pagerDots[i].setOnClickListener(view -> view.setAlpha(1.0f));
            _pagerDotsLayout.addView(_pagerDots[i]);
            _pagerDotsLayout.bringToFront();
        }
    }

    @Override
    public Boolean showProgressDialog() {
        return true;
    }

    @Override
    public Boolean responseReceived(ServerResponse response)
    {
        var success = false;

        // Only a successful TotpRequest response builds the pages and returns true; a failed
        // response or any other type returns false and leaves the pager empty.
        if (response.success)
        {
            switch (response.responseType)
            {
                case TotpRequest: {

                    _totpRequest = (TotpRequest) response.item;
                    setupPage();
                    success = true;
                    break;
                }
            }
        }

        return success;
    }

    @Override
    public void onTwoFactorSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private class InputControls {
        public TextView secretKey;
    }

    /**
     * Creates one fragment per page type; the position goes into the fragment's arguments and the
     * shared state goes through its constructor.
     */
    private class TwoFactorOnboardingAdapter extends FragmentStateAdapter {
        public TwoFactorOnboardingAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new TwoFactorOnboardingFragment(_totpRequest, _inputControls, _pageTypes);
            Bundle args = new Bundle();
            args.putInt(TwoFactorOnboardingFragment.ARG_OBJECT, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return _pageTypes.size();
        }
    }

    /**
     * Page fragment whose layout and setup follow from the page type at its argument position.
     */
    public static class TwoFactorOnboardingFragment extends Fragment {
        /**
         * Bundle key that holds the page position.
         */
        public static final String ARG_OBJECT = "object";
        private final TotpRequest _totpRequest;
        private final InputControls _inputControls;
        private final ArrayList<TwoFactorOnboardingPageType> _pageTypes;

        public TwoFactorOnboardingFragment(TotpRequest totpRequest, InputControls inputControls, ArrayList<TwoFactorOnboardingPageType> pageTypes) {
            _totpRequest = totpRequest;
            _inputControls = inputControls;
            _pageTypes = pageTypes;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            // Intro and GetSecret get their own layouts; any other type falls back to the
            // GetSecret layout.
            var pageType = getCurrentPageType();
            return switch (pageType) {
                case Intro -> inflater.inflate(R.layout.fragment_twofactor_onboarding_intro, container, false);
                case GetSecret -> inflater.inflate(R.layout.fragment_twofactor_onboarding_getsecret, container, false);
                default -> inflater.inflate(R.layout.fragment_twofactor_onboarding_getsecret, container, false);
            };
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            var pageType = getCurrentPageType();
            switch (pageType) {
                case GetSecret: {
                    // Writes the TextView into the shared InputControls, so it refers to the most
                    // recently created GetSecret view.
                    _inputControls.secretKey = view.findViewById(R.id.twofactor_onboarding_getsecret_secret);
                    _inputControls.secretKey.setText(_totpRequest.secretKey);
                    var copyButton = view.findViewById(R.id.twofactor_onboarding_getsecret_copy);
                    copyButton.setOnClickListener(v -> {
                        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the secret key as plain text under an empty clip label.
                        ClipData clip = ClipData.newPlainText("", _totpRequest.secretKey);
                        clipboard.setPrimaryClip(clip);
                    });
                    break;
                }

                default:
                    break;
            }
        }

        private int getCurrentPosition() {
            Bundle args = getArguments();
            // Missing arguments or a missing key fall back to position 0, which maps to the first
            // page type.
            if (args == null) return 0;
            return args.getInt(ARG_OBJECT, 0);
        }

        private TwoFactorOnboardingPageType getCurrentPageType() {
            return _pageTypes.get(getCurrentPosition());
        }
    }
}
