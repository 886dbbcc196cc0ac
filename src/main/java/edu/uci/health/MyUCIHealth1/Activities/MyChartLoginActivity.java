package edu.uci.health.MyUCIHealth1.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import edu.uci.health.MyUCIHealth1.Fragments.LoadingFragment;
import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.R;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;

/*
 * This class handles logging in to MyChart and displaying the user's personal homepage.
 */
public class MyChartLoginActivity extends MHActivity implements WPAPIAuthentication.IWPOnLoginListener
{
    /* APPEARANCE VARIABLES */
    /** Instance of loading spinner used while download data to display on screen */
    LoadingFragment mLoadingFrag;
    /** Button used for logging the user in with their passcode(if previously set up) */
    TextView mPasscodeButton;
    /** Button used for logging the user in with biometric(if previously set up) */
    TextView mFingerprintButton;
    /** EditText for Username */
    EditText mUsername;
    /** EditText for Password */
    EditText mPassword;
    /** EditText Layout for Username */
    TextInputLayout mUsernameLayout;
    /** EditText Layout for Password */
    TextInputLayout mPasswordLayout;

    /** Maximum number of attempts a user should have to enter their passcode. */
    private static final int PASSCODE_MAX_ATTEMPTS = 4;

    /** Request Code Constant for Login Requests */
    private static final int CODE_LOGIN_REQUEST = 2;

    /** Request Code Constant for HomePage Requests */
    private static final int CODE_SPRINGBOARD_ACTIVITY = CODE_LOGIN_REQUEST + 1;

    /**
     * Called when the activity is first created. This is where you should do all
     * of your normal static set up: create views, bind data to lists, and so on. This
     * method is passed a Bundle object containing the activity's previous state, if that
     * state was captured. Always followed by onStart().
     *
     * @param savedInstanceState if the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle). <b><i>Note: Otherwise
     *     it is null.</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychart_login);

        ScrollView scrollView = findViewById(R.id.mychart_login_scrollview);
        View root_view = scrollView.getRootView();
        // The scroll view is made transparent next, so the gradient applied to the root
        // view shows through it.
        CreateGradient(root_view);
        scrollView.setBackgroundColor(Color.TRANSPARENT);

        // The second child of this layout must be a TextView, or the cast or call below fails. The
        // label is centred by clearing its start margin.
        final FrameLayout buttonLayout = findViewById(R.id.login_button);
        TextView tv = (TextView) buttonLayout.getChildAt(1);
        tv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv.getLayoutParams();
        params.setMarginStart(0);
        tv.setLayoutParams(params);

        // Button setup waits until just before the first draw, when the layout has been measured.
        // The listener removes itself first so the setup runs only once. Returning true lets that
        // draw go ahead.
        final ViewTreeObserver observer = buttonLayout.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                buttonLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                setupLongButton(buttonLayout, null, "Log In", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryToLogin();
                    }
                });
                return true;
            }
        });

        mUsername = findViewById(R.id.username);
        mPassword = findViewById(R.id.password);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Soft-keyboard actions arrive with a null event. A hardware Enter sends both a
                // down and an up event, so only ACTION_DOWN is taken, to start one login per key
                // press.
                if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    tryToLogin();
                    return true;
                } else {
                    return false;
                }
            }
        });
        mUsernameLayout = findViewById(R.id.usernameLayout);
        mPasswordLayout = findViewById(R.id.passwordLayout);

        // bind passcode & fingerprint buttons
        mPasscodeButton = findViewById(R.id.passcode);
        mFingerprintButton = findViewById(R.id.fingerprint);

        // bind sign up button
        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MHApplication.brandConfiguration.urlMyChartWebRecovery));
                MyChartLoginActivity.this.startActivity(i);
            }
        });

        // don't autofocus the inputs
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart()
    {
        // This runs each time the screen becomes visible, so the buttons follow passcode or
        // biometric settings changed while away from this screen.
        super.onStart();
        // update the passcode and biometric buttons
        updateSecondaryLoginButtons();
    }

    /**
     * Display the passcode and biometric buttons, if the user has used those for login in the past.
     */
    private void updateSecondaryLoginButtons()
    {
        // only show buttons if user has passcode set
        if(WPAPIAuthentication.isPasscodeEnabled(this))
        {
            mPasscodeButton.setVisibility(View.VISIBLE);
            mPasscodeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPasscodePopup();
                }
            });
        }
        else
        {
            // GONE, not INVISIBLE, so a hidden button takes no space in the layout.
            mPasscodeButton.setVisibility(View.GONE);
        }

        // only show button if user has biometric set
        if(WPAPIAuthentication.isBiometricEnabled(this))
        {
            mFingerprintButton.setVisibility(View.VISIBLE);
            mFingerprintButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The outcome arrives in onActivityResult under CODE_LOGIN_REQUEST, like the
                    // password and passcode logins.
                    WPAPIAuthentication.loginWithBiometric(MyChartLoginActivity.this, CODE_LOGIN_REQUEST);
                }
            });
        }
        else
        {
            mFingerprintButton.setVisibility(View.GONE);
        }
    }

    /**
     * This pops up a dialog box with a TextView prompting the user to enter their Passcode.
     */
    private void showPasscodePopup()
    {
        final EditText input = new EditText(this);
        input.setHint(R.string.enter_passcode);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.use_passcode)
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Submit", null);
        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only once it is shown, so the Submit handler is replaced
        // here. AlertDialog's own handler would close the dialog on every tap. This one keeps it
        // open and clears the field when the input is not 4 characters, e.g. "123". "1234" is
        // passed on.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                Button positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String passcode = input.getText().toString();

                        // validate passcode format
                        // NOTE! This only checks the length, not that the correct passcode was entered
                        if(passcode.length() != 4)
                        {
                            Toast.makeText(MyChartLoginActivity.this, getString(R.string.enter_passcode), Toast.LENGTH_SHORT).show();
                            input.setText("");
                        }
                        else
                        {
                            // The spinner is shown before the dialog closes. A wrong 4-digit
                            // passcode comes back as a failed result in onActivityResult.
                            tryLoginWithPasscode(input.getText().toString());

                            dialog.dismiss();
                        }
                    }
                });
            } // end onShow

        }); // end dialog show listener

        dialog.show();
    }

    /**
     * Grabs the Username and Password from their respective EditTexts and passes it to
     * the WPAPIAuthentication class. It also displays the loading spinner while it is
     * calling the login method.
     */
    private void tryToLogin()
    {
        // Validate input
        if(mUsername.getText().toString().length() == 0)
        {
            mUsernameLayout.setError(getString(R.string.enter_username));
            return;
        }
        else mUsernameLayout.setError(null);

        if(mPassword.getText().toString().length() == 0)
        {
            mPasswordLayout.setError(getString(R.string.enter_password));
            return;
        }
        else mPasswordLayout.setError(null);

        // The result comes back asynchronously through onActivityResult with CODE_LOGIN_REQUEST,
        // where the spinner is hidden again.
        WPAPIAuthentication.login(this,
                mUsername.getText().toString(),
                mPassword.getText().toString(),
                CODE_LOGIN_REQUEST);

        showSpinner(getString(R.string.logging_in));
    }

    /**
     * Calls WPAPIAuthentication loginWithPasscode() method and starts the loading spinner
     *
     * @param passcode passcode that the user entered
     */
    private void tryLoginWithPasscode(String passcode)
    {
        showSpinner(this.getString(R.string.logging_in));
        WPAPIAuthentication.loginWithPasscode(this, passcode, CODE_LOGIN_REQUEST);
    }

    /**
     * Displays loading spinner on the screen with with the override message
     *
     * @param message override message
     */
    private void showSpinner(String message)
    {
        // Any earlier spinner is dismissed first. Otherwise its reference would be overwritten and
        // it could no longer be dismissed.
        hideSpinner();
        mLoadingFrag = LoadingFragment.getInstance(message);
        // Not cancelable, so Back or an outside tap cannot remove the spinner while the login is
        // pending.
        mLoadingFrag.setCancelable(false);
        mLoadingFrag.show(getSupportFragmentManager(), "Loading");
    }

    /** Removes the spinner from the screen. */
    private void hideSpinner()
    {
        // Does nothing when no spinner is showing, so calling it twice is harmless.
        if (mLoadingFrag != null)
        {
            mLoadingFrag.dismiss();
            mLoadingFrag = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case CODE_LOGIN_REQUEST:
                // After a successful login, the homepage opens only if access to it is allowed.
                // Otherwise the user stays on this screen with the spinner gone.
                if(resultCode == RESULT_OK)
                {
                    Log.i("LoginActivity", "OK");
                    // successful login
                    hideSpinner();
                    // go to springboard
                    if(WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED)
                    {
                        // make springboard intent
                        Intent intent = WPAPIHomepage.makeHomepageIntent(this);

                        // launch springboard activity
                        startActivityForResult(intent, CODE_SPRINGBOARD_ACTIVITY);
                    }
                }
                else
                {
                    // login failed
                    WPAPIAuthentication.WPLoginResult result = WPAPIAuthentication.getLoginResult(data);
                    Log.i("MyLoginActivity", result.name());

                    // get the error message and show the user
                    String errorMessage = result.getErrorMessage(this);
                    if (!errorMessage.isEmpty())
                    {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    // secondary login problems change which secondary login buttons should be shown
                    switch(result)
                    {
                        case SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE:
                        case SECONDARY_LOGIN_PASSCODE_NOT_SET:
                        case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                        case SECONDARY_LOGIN_PASSWORD_CHANGE:
                            // refresh the passcode and biometric buttons
                            updateSecondaryLoginButtons();
                            break;

                        default:
                            break;
                    }

                    hideSpinner();
                }
                break;
            // The springboard is started for a result so that closing it also closes this screen.
            // Back therefore does not return to the login form.
            case CODE_SPRINGBOARD_ACTIVITY:
                // exit if the Springboard exits
                finish();

                break;
        }// end switch
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }
} // end MyChartLoginActivity class
