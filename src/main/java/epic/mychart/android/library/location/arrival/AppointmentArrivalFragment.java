/*
 * Walks the user through turning on Bluetooth (where Bluetooth arrival is supported) and granting
 * location access, then lets them enable or decline appointment arrival. Two flags,
 * bluetoothEnabled and locationPermissionGranted, hold the current state, and refreshViews redraws
 * both cards and the Enable button from them. onCreate registers a Bluetooth state receiver, and
 * onStart seeds both flags. Location changes come back through LocationHelper callbacks, runtime
 * permission callbacks or onActivityResult, and each ends in refreshViews. Enable saves the
 * arrival setting, starts monitoring and finishes the hosting activity with RESULT_OK, while
 * Decline finishes it with RESULT_CANCELED.
 */
package epic.mychart.android.library.location.arrival;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.LocationAccountSettings;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.location.LocationHelper;
import epic.mychart.android.library.location.interfaces.LocationFragmentListener;
import epic.mychart.android.library.location.interfaces.LocationRequestCallback;
import epic.mychart.android.library.utilities.ArrivalSettings;
import epic.mychart.android.library.utilities.FeatureUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * {@link androidx.fragment.app.Fragment} which displays permissions and settings required for a user to enable for appointment arrival to function.
 */
public class AppointmentArrivalFragment extends Fragment {
    /**
     * Request code for the system location-settings resolution dialog launched from
     * requestLocationSetup; onActivityResult matches it, so it must differ from the
     * background-permission code.
     */
    private final int LOCATION_REQUEST_CODE = 999;
    /**
     * Request code for the app settings screen opened on API 30 and above; onActivityResult
     * re-checks both location permissions when it comes back.
     */
    private final int LOCATION_PERMISSION_BACKGROUND_REQUEST_CODE = 1;

    /**
     * Set only in onAttach when the context implements IComponentHost; while null, the title is
     * not set and neither learn-more dialog is shown.
     */
    private IComponentHost host;
    /**
     * Optional listener told the Enable/Decline outcome in finishWithResult before the activity
     * finishes.
     */
    private LocationFragmentListener locationListener;

    /**
     * Non-null only when Bluetooth arrival is supported; onDestroy unregisters it on that
     * condition alone.
     */
    private BroadcastReceiver bluetoothStateReceiver;
    /**
     * Seeded in onStart from ArrivalSettings, then overwritten by each Bluetooth state broadcast;
     * only STATE_ON counts as enabled.
     */
    private boolean bluetoothEnabled;
    /**
     * True only after LocationHelper reports location enabled or the resolution dialog returns
     * RESULT_OK; it drives the location card and gates the Enable button.
     */
    private boolean locationPermissionGranted;

    private TextView instructionsText;
    private View bluetoothCard;
    private ImageView bluetoothImage;
    private TextView bluetoothTitle;
    private BottomButton turnOnBluetoothButton;
    private View bluetoothConfirmationView;
    private TextView bluetoothConfirmationText;
    private Button bluetoothLearnMoreButton;

    private ImageView locationImage;
    private TextView locationTitle;
    private BottomButton turnOnLocationButton;
    private View locationConfirmationView;
    private TextView locationConfirmationText;
    private Button locationLearnMoreButton;

    private BottomButton enableButton;
    private Button declineButton;

    /**
     * Shown above API 30 while a location permission is missing; updateLocationViews reads its
     * visibility to decide whether the warning may appear.
     */
    private TextView locationAlwaysInstruction;
    private LinearLayout locationAlwaysWarningContainer;
    private ImageView locationAlwaysWarningIcon;
    private TextView locationAlwaysWarningMessage;

    //region Arg Creation

    public static AppointmentArrivalFragment newInstance(UserContext userContext) {
        // Stores the user context under the "userContext" key, which getUserContext reads back for
        // theming and for the learn-more alerts.
        AppointmentArrivalFragment fragment = new AppointmentArrivalFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userContext", userContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    private UserContext getUserContext() {
        // Returns null when the fragment has no arguments or the key is absent, as when it was not
        // built through newInstance.
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    //endregion

    //region Lifecycle/Override Methods

    @Override
    public void onAttach(@NonNull Context context) {
        // The two casts are independent: the activity may implement either interface, both or
        // neither, and each field stays null otherwise.
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            host = (IComponentHost)context;
        }

        if (context instanceof LocationFragmentListener) {
            locationListener = (LocationFragmentListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the fragment's whole life, up to onDestroy, so a
        // Bluetooth change made in system settings updates the card when the user comes back.
        if (FeatureUtil.isBluetoothArrivalSupported()) {
            // Setup listener for bluetooth state change
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            bluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBluetoothStateChanged(intent);
                }
            };
            getContext().registerReceiver(bluetoothStateReceiver, filter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view field is bound before updateTexts, setClickListeners and applyTheme run,
        // because all three dereference them; the state-dependent visibility is left to
        // refreshViews, which onStart calls once the flags are known.
        View v = inflater.inflate(R.layout.wp_apt_arrival_permissions_fragment, container, false);

        // Hook up UI elements to use in code
        instructionsText = v.findViewById(R.id.wp_instructions_text_view);
        bluetoothCard = v.findViewById(R.id.wp_bluetooth_card);
        bluetoothImage = v.findViewById(R.id.wp_bluetooth_image_view);
        bluetoothTitle = v.findViewById(R.id.wp_bluetooth_text_view);
        turnOnBluetoothButton = v.findViewById(R.id.wp_turn_on_bluetooth_button);
        bluetoothConfirmationView = v.findViewById(R.id.wp_bluetooth_confirmation_view);
        bluetoothConfirmationText = v.findViewById(R.id.wp_bluetooth_confirmation_text_view);
        bluetoothLearnMoreButton = v.findViewById(R.id.wp_bluetooth_learn_more_button);
        locationImage = v.findViewById(R.id.wp_location_image_view);
        locationTitle = v.findViewById(R.id.wp_location_text_view);
        turnOnLocationButton = v.findViewById(R.id.wp_turn_on_location_button);
        locationConfirmationView = v.findViewById(R.id.wp_location_confirmation_view);
        locationConfirmationText = v.findViewById(R.id.wp_location_confirmation_text_view);
        locationLearnMoreButton = v.findViewById(R.id.wp_location_learn_more_button);
        enableButton = v.findViewById(R.id.wp_enable_button);
        declineButton = v.findViewById(R.id.wp_decline_button);

        locationAlwaysInstruction = v.findViewById(R.id.wp_location_always_permission_instruction_view);
        locationAlwaysWarningContainer = v.findViewById(R.id.wp_location_always_permission_warning_container);
        locationAlwaysWarningIcon = v.findViewById(R.id.wp_location_always_permission_warning_icon);
        locationAlwaysWarningMessage = v.findViewById(R.id.wp_location_always_permission_warning_message);

        updateTexts();
        setClickListeners();
        applyTheme(v);

        // Hiding the card is matched in updateEnableButton, which ignores Bluetooth when the
        // feature is unsupported.
        if (!FeatureUtil.isBluetoothArrivalSupported()) {
            bluetoothCard.setVisibility(View.GONE);
        }

        // Above API 30 the instruction shows when either background or fine location is missing;
        // for example, fine granted but background missing still shows it.
        if (Build.VERSION.SDK_INT > 30 && (!PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) || !PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))) {
            locationAlwaysInstruction.setVisibility(View.VISIBLE);
        }
        else {
            locationAlwaysInstruction.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        // Clean up receiver for bluetooth state change
        if (bluetoothStateReceiver != null) {
            try {
                // Any exception from unregistering is swallowed so super.onDestroy is always
                // reached.
                getContext().unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception e) {
                // Intentionally blank
            }
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Bluetooth state starts from the persisted setting; later changes arrive through the
        // receiver.
        bluetoothEnabled = ArrivalSettings.isBluetoothEnabled();

        // From API 29 both fine and background location are needed; before that fine alone is
        // enough. With the permissions held, setup runs silently (no dialog), and the flag keeps
        // its earlier value until the callback updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q
            if (PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                    PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationSetup(false);
            }
            else {
                locationPermissionGranted = false;
            }
        }
        else {
            // Android P or earlier
            if (PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationSetup(false);
            }
            else {
                locationPermissionGranted = false;
            }
        }

        // Runs at once with the current flags; the asynchronous LocationHelper callback refreshes
        // again when it reports.
        refreshViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the resolution dialog means the user agreed to turn system location on;
        // anything else, including back, leaves location off.
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Response from turning on location services (user derived)
            locationPermissionGranted = resultCode == Activity.RESULT_OK;
            refreshViews();
        }
        else if (requestCode == LOCATION_PERMISSION_BACKGROUND_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            locationAlwaysInstruction.setVisibility(View.GONE);

            // Settings page User is either regressing or progressing
            if (PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) && PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Approve background permission
                // User made changes and we want to continue
                requestLocationSetup(true);
            }
            else {
                // Permissions still missing. Refresh Warning View.
                locationPermissionGranted = false;
                refreshViews();
            }
        }
    }

    //endregion

    //region Listeners

    private void onBluetoothStateChanged(Intent intent) {
        // Broadcasts without an intent are ignored and the flag stays unchanged.
        if (intent == null) {
            return;
        }

        // A missing extra defaults to ERROR, and every state except STATE_ON, including
        // STATE_TURNING_ON, is treated as off until STATE_ON arrives.
        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        bluetoothEnabled = bluetoothState == BluetoothAdapter.STATE_ON;
        refreshViews();
    }

    /**
     * Clicks response to the 'Turn on Bluetooth' button
     */
    private void onTurnOnBluetoothClick(View v) {
        // Open bluetooth settings
        openBluetoothSettings();
    }

    /**
     * Clicks response to the Bluetooth 'Learn more' button
     */
    private void onBluetoothLearnMoreClick(View v) {
        showBluetoothLearnMore();
    }

    /**
     * Clicks response to the 'Turn on Location' button
     */
    private void onTurnOnLocationClick(View v) {
        requestLocationPermission();
    }

    /**
     * Clicks response to the Location 'Learn more' button
     */
    private void onLocationLearnMoreClick(View v) {
        showLocationLearnMore();
    }

    /**
     * Clicks response to the 'Enable' button
     */
    private void onEnableClick(View v) {
        // Order: persist the setting, tell in-process listeners through a local broadcast, start
        // monitoring, then finish. The button is clickable only when updateEnableButton found both
        // requirements met.
        ArrivalSettings.setArrivalEnabled(true);
        Intent intent = new Intent("APPOINTMENT_ARRIVAL_SETTING_CHANGED");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        LocationHelper.getInstance(getContext()).startMonitoring();
        finishWithResult(true);
    }

    /**
     * Clicks response to the 'Decline' button
     */
    private void onDeclineClick(View v) {
        // Nothing is saved; the activity finishes with RESULT_CANCELED.
        finishWithResult(false);
    }

    //endregion

    //region Logic

    private void requestLocationSetup(final boolean displayErrorDialog) {
        if (!LocationAccountSettings.isLocationAllowed(getContext(), displayErrorDialog)) {
            return;
        }

        LocationHelper.getInstance(getContext()).requestLocationSettings(new LocationRequestCallback() {
            @Override
            public void onResolutionRequired(ResolvableApiException resolvable) {
                // Only on a user-driven path is the resolution dialog launched, with the result
                // sent to this fragment's onActivityResult under LOCATION_REQUEST_CODE. A failed
                // send, or the silent path, counts as location disabled.
                if (displayErrorDialog) {
                    // Offer route user to turn on system location.
                    Status status = resolvable.getStatus();
                    try {
                        // Show the resolution dialog and check the result in onActivityResult().
                        startIntentSenderForResult(status.getResolution().getIntentSender(), LOCATION_REQUEST_CODE, null, 0, 0, 0, null);
                    }
                    catch (IntentSender.SendIntentException e) {
                        // This calls the callback's own onLocationDisabled, which clears the flag
                        // and refreshes.
                        onLocationDisabled();
                    }
                }
                else {
                    // System location is disabled.
                    onLocationDisabled();
                }
            }

            @Override
            public void onLocationEnabled() {
                // In-app location is enabled
                locationPermissionGranted = true;
                refreshViews();
            }

            @Override
            public void onLocationDisabled() {
                // In-app location is disabled
                locationPermissionGranted = false;
                refreshViews();
            }

            // Location fixes are ignored here; only the settings outcome matters on this screen.
            @Override
            public void onLocationUpdated(Location location) {
            }
        });
    }

    //endregion

    private void updateTexts() {
        if (host != null) {
            host.setComponentTitle(getString(R.string.wp_appointment_arrival_permissions_activity_title));
        }

        instructionsText.setText(R.string.wp_appointment_arrival_permissions_activity_instructions);
        bluetoothTitle.setText(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title);
        bluetoothTitle.setTypeface(null, Typeface.BOLD);
        bluetoothTitle.setContentDescription(getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title_accessibility));
        turnOnBluetoothButton.setText(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android);
        bluetoothConfirmationText.setText(R.string.wp_appointment_arrival_permissions_activity_bluetooth_confirmation_android);
        bluetoothLearnMoreButton.setText(R.string.wp_appointment_arrival_permissions_activity_learnmore_button);
        locationTitle.setText(getString(R.string.wp_appointment_arrival_permissions_activity_location_title_android));
        locationTitle.setTypeface(null, Typeface.BOLD);
        String locationWhileUsing = getString(R.string.wp_permissions_location_Android_while_using);
        String locationAlways = getString(R.string.wp_permissions_location_Android_always);
        // Default warning text; updateLocationViews swaps in a version that fits the permission
        // state.
        locationAlwaysWarningMessage.setText(getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android, locationWhileUsing));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            locationAlwaysInstruction.setText(getString(R.string.wp_appointment_arrival_permissions_activity_location_instructions_android_precise, locationAlways));
            turnOnLocationButton.setText(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_settings);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            turnOnLocationButton.setText(getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always, locationAlways));
        }
        else {
            turnOnLocationButton.setText(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android);
        }
        String confirmationText;
        // The confirmation that names the "always" option is used only on API 29 and 30; other
        // levels get the generic confirmation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            confirmationText = getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_always, locationAlways);
        }
        else {
            confirmationText = getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android);
        }
        locationConfirmationText.setText(confirmationText);
        locationLearnMoreButton.setText(R.string.wp_appointment_arrival_permissions_activity_learnmore_button);
        enableButton.setText(R.string.wp_appointment_arrival_enable_button);
        declineButton.setText(R.string.wp_appointment_arrival_decline_button);
    }

    private void setClickListeners() {
        // Each button routes to its handler; the handlers take the view only to match the listener
        // signature.
        turnOnBluetoothButton.setOnClickListener(v -> AppointmentArrivalFragment.this.onTurnOnBluetoothClick(v));
        bluetoothLearnMoreButton.setOnClickListener(v -> AppointmentArrivalFragment.this.onBluetoothLearnMoreClick(v));
        turnOnLocationButton.setOnClickListener(v -> AppointmentArrivalFragment.this.onTurnOnLocationClick(v));
        locationLearnMoreButton.setOnClickListener(v -> AppointmentArrivalFragment.this.onLocationLearnMoreClick(v));
        enableButton.setOnClickListener(v -> AppointmentArrivalFragment.this.onEnableClick(v));
        declineButton.setOnClickListener(v -> AppointmentArrivalFragment.this.onDeclineClick(v));
    }

    private void updateBluetoothViews() {
        // Exactly one of the confirmation view and the turn-on button is visible at a time.
        if (bluetoothEnabled) {
            bluetoothConfirmationView.setVisibility(View.VISIBLE);
            turnOnBluetoothButton.setVisibility(View.GONE);
        }
        else {
            turnOnBluetoothButton.setVisibility(View.VISIBLE);
            bluetoothConfirmationView.setVisibility(View.GONE);
        }
    }

    /**
     * Enable is on only when location is granted and Bluetooth is on or unsupported. Otherwise the
     * accessibility text appends the reason to the label after ". ". For example, location granted
     * with supported Bluetooth off gives the Bluetooth-missing text, and location missing with
     * Bluetooth unsupported gives the location-missing text.
     */
    private void updateEnableButton() {
        String enableButtonLabel = getString(R.string.wp_appointment_arrival_enable_button);

        if (locationPermissionGranted && (bluetoothEnabled || !FeatureUtil.isBluetoothArrivalSupported())) {
            enableButton.setEnabled(true);
            enableButton.setContentDescription(enableButtonLabel);
        }
        else {
            enableButton.setEnabled(false);

            // Customize Button Accessibility Text
            if (locationPermissionGranted) {
                enableButton.setContentDescription(enableButtonLabel
                        + ". " + getString(R.string.wp_appointment_arrival_accessibility_enable_button_bluetooth_missing));
            }
            else if (!bluetoothEnabled && FeatureUtil.isBluetoothArrivalSupported()) {
                enableButton.setContentDescription(enableButtonLabel
                        + ". " + getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_missing));
            }
            else {
                enableButton.setContentDescription(enableButtonLabel
                        + ". " + getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_missing));
            }
        }
    }

    /**
     * When granted, only the confirmation shows. Otherwise one of three branches picks the button
     * label and whether the warning container appears.
     */
    private void updateLocationViews() {
        if (locationPermissionGranted) {
            locationConfirmationView.setVisibility(View.VISIBLE);
            turnOnLocationButton.setVisibility(View.GONE);
            locationAlwaysWarningContainer.setVisibility(View.GONE);
        }
        else {
            turnOnLocationButton.setVisibility(View.VISIBLE);
            locationConfirmationView.setVisibility(View.GONE);

            String locationWhileUsing = getString(R.string.wp_permissions_location_Android_while_using);
            String locationAlways = getString(R.string.wp_permissions_location_Android_always);

            // Above API 30 with either permission missing. While the first-visit instruction is
            // still visible, the warning stays hidden and the button keeps the label from
            // updateTexts.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && (!PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) || !PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                if (locationAlwaysInstruction.getVisibility() == View.VISIBLE) {
                    locationAlwaysWarningContainer.setVisibility(View.GONE);
                    return;
                }
                String warningText = getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android, locationWhileUsing);
                String turnOnLocationButtonText = getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_settings);
                // Partial grants are handled here: fine held but background missing gives an
                // "always" button label with the default warning; background held but fine missing
                // gives the precise warning and button. With neither held, the permission-denied
                // warning shows with the settings label.
                if (PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (!PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        turnOnLocationButtonText = getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always, locationAlways);
                    }
                    else if (!PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        warningText = getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android_precise, locationAlways);
                        turnOnLocationButtonText = getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_precise);
                    }
                }
                else {
                    warningText = getString(R.string.wp_appointment_arrival_permissions_activity_location_permission_denied_warning_android_precise, locationAlways);
                }

                turnOnLocationButton.setText(turnOnLocationButtonText);
                locationAlwaysWarningMessage.setText(warningText);
                locationAlwaysWarningContainer.setVisibility(View.VISIBLE);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && !PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // Fine location granted, background location still missing
                locationAlwaysWarningContainer.setVisibility(View.VISIBLE);
                turnOnLocationButton.setText(getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always, locationAlways));
            }
            else {
                // Covers below API 29, API 29–30 without fine location, and above 30 with both
                // permissions held while system location is still off.
                turnOnLocationButton.setText(getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android));
                locationAlwaysWarningContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the UI for the current permissions status
     */
    private void refreshViews() {
        if (getContext() == null) {
            return;
        }

        // The update order does not matter for correctness: each method reads only the flags and
        // permissions, not the other views.
        updateBluetoothViews();
        updateLocationViews();
        updateEnableButton();
    }

    /**
     * Joins two paragraphs with a blank line, the first including the app name, and shows them
     * only through the host as an alert.
     */
    private void showBluetoothLearnMore() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String name = getString(R.string.app_name);
        String para1 = getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p1, name);
        String para2 = getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p2);

        String message = TextUtils.join("\n\n", new String[]{para1, para2});
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(context, getUserContext(), null, message, true);
        alert.addOKButton(context, null);
        if (host != null) {
            host.launchComponentFragment(alert, NavigationType.ALERT);
        }
    }

    /**
     * The first paragraph depends on API level: above 30, a precise variant with the "always"
     * label and app name; 29–30, an "always" variant; lower, the default. The second paragraph is
     * shared.
     */
    private void showLocationLearnMore() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String name = getString(R.string.app_name);
        String locationAlways = getString(R.string.wp_permissions_location_Android_always);
        String para1 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1, name);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            para1 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_precise, locationAlways, name);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            para1 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_always, locationAlways, name);
        }
        String para2 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_p2, name);

        String message = TextUtils.join("\n\n", new String[]{para1, para2});
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(context, getUserContext(), null, message, true);
        alert.addOKButton(context, null);
        if (host != null) {
            host.launchComponentFragment(alert, NavigationType.ALERT);
        }
    }

    /**
     * Opens the system Bluetooth settings screen without asking for a result; the change comes
     * back through the state receiver.
     */
    private void openBluetoothSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * On API 30 and above, location permissions are managed on the app settings screen. If both
     * are already held, it goes straight to the location-settings check; otherwise it opens that
     * screen and handles the return in onActivityResult.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // Move on to location settings
                requestLocationSetup(true);
                return;
            }

            // First Step
            Context tempContext = getContext();
            // Without a context no settings intent can be built, so the click does nothing.
            if (tempContext == null) {
                return;
            }

            Intent intent = PermissionUtil.getAppSettingsIntent(tempContext);
            startActivityForResult(intent, LOCATION_PERMISSION_BACKGROUND_REQUEST_CODE);
        }
        else {
            // Below API 30 the permission is requested in-app through the runtime dialog.
            requestLegacyLocationPermission();
        }
    }

    private void requestLegacyLocationPermission() {
        // The runtime request needs a MyChartActivity host; under any other activity the click
        // does nothing.
        if (!(getActivity() instanceof  MyChartActivity)) {
            return;
        }

        String[] permissions;

        // API 29 adds background location to the request; earlier levels ask for fine location
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }

        // A grant continues to the location-settings check with dialogs allowed. Cancellation,
        // denial and permanent denial all clear the flag and redraw.
        PermissionUtil.requestPermissions((MyChartActivity) getActivity(), permissions, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, R.string.wp_permissions_location_error_title,
                R.string.wp_appointment_arrival_permissions_activity_location_error_android, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // Request the proper Location Settings
                        requestLocationSetup(true);
                    }

                    @Override
                    public void onPermissionRequestCancelled() {
                        // In-app location is disabled
                        locationPermissionGranted = false;
                        refreshViews();
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        // In-app location is disabled
                        locationPermissionGranted = false;
                        refreshViews();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // In-app location is disabled
                        locationPermissionGranted = false;
                        refreshViews();
                    }
                });
    }

    /**
     * Without a user context, organization or theme, the layout's default colors remain. It runs
     * on each onCreateView, after the views are bound.
     */
    private void applyTheme(View parentView) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme patientEngagementTheme = getUserContext().getOrganization().getTheme();
        if (patientEngagementTheme == null) {
            return;
        }

        // Using app theme colors
        parentView.setBackgroundColor(patientEngagementTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Using tint theme colors
        Drawable bluetoothDrawable = bluetoothImage.getDrawable();
        UiUtil.colorifyDrawable(bluetoothDrawable,
                patientEngagementTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        bluetoothLearnMoreButton.setTextColor(patientEngagementTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        Drawable locationDrawable = locationImage.getDrawable();
        UiUtil.colorifyDrawable(locationDrawable,
                patientEngagementTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        locationLearnMoreButton.setTextColor(patientEngagementTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        declineButton.setTextColor(patientEngagementTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // Using pure black for high-contrast color of warning icon
        locationAlwaysWarningIcon.setColorFilter(Color.BLACK);
    }

    /**
     * It does nothing once detached from the activity. Otherwise it notifies the listener first,
     * then sets RESULT_OK or RESULT_CANCELED from the flag and finishes the activity.
     */
    private void finishWithResult(boolean permissionsUpdated) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (locationListener != null) {
            locationListener.onPermissionsResult(permissionsUpdated);
        }

        activity.setResult(permissionsUpdated ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }
}
