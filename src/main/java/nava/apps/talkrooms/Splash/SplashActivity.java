/*
 * Shows a splash screen with a spinning image, then runs one onboarding chain: after the window
 * gains focus and two seconds pass, returning users go to the privacy policy check, while new
 * users first load an interstitial ad whose load callbacks start that check. The check shows the
 * policy dialog or moves on to the permission check; granted permissions lead to the ad (for new
 * users with a loaded ad) or straight to MainActivity. The flags flowStarted and adFinished make
 * each step of this chain run once even though several callbacks can reach it, and returningUser
 * picks the ad path both before and after the permissions.
 */
package nava.apps.talkrooms.Splash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

import nava.apps.talkrooms.Main.MainActivity;
import nava.apps.talkrooms.R;

import toolkit.app.base.dialogs.ExitOnCancelListener;
import toolkit.app.base.dialogs.ExitOnClickListener;
import app.pelreno.client.storage.PreferenceStore;

public class SplashActivity extends Activity {
    /**
     * Set by the first call to checkPrivacyPolicy; later calls from ad callbacks or from another
     * delayed run return at once, so the policy dialog or permission request comes up at most once
     * per activity instance.
     */
    public boolean flowStarted = false;
    /**
     * Read once in onCreate from the boolean preference "MEM1", defaulting to false, and consulted
     * again in showAdOrMain.
     */
    public boolean returningUser = false;
    /**
     * Becomes true on the first load callback and never goes back to false.
     */
    public boolean adFinished = false;

    public String logTag = "Splash Activity";
    public ImageView loadingImage;
    /**
     * Current angle in degrees; it grows by 10 per spinner step.
     */
    public float rotation = 0;

    public InterstitialAd interstitialAd;

    /**
     * The interval (1000 ms) is longer than the total (100 ms), so onTick has nothing to do and
     * the work sits in onFinish, which runs about every 100 ms.
     */
    public CountDownTimer spinTimer = new CountDownTimer(100, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Restarting itself here turns the one-shot timer into a loop that only ends when
            // cancel is called in stopAndFinish or onDestroy.
            spinTimer.start();

            // Rotates about the image centre from the current angle to 10 degrees further; the 1
            // ms duration with fillAfter makes the image jump and stay there, so it turns about
            // 100 degrees per second.
            RotateAnimation rotate = new RotateAnimation(rotation, rotation + 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1);
            rotate.setFillAfter(true);
            loadingImage.startAnimation(rotate);

            rotation += 10;
            // Example: a step that starts at 360 leaves the value at 370, which is over 360, so it
            // resets to 0, the same visual angle as 360.
            if (rotation > 360)
                rotation = 0;
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadingImage = (ImageView)findViewById(R.id.Splash_Loading_Image);
        TextView loadingText = (TextView)findViewById(R.id.Splash_Loading_Text);

        // If returning user, no need to load ads
        PreferenceStore settings = PreferenceStore.getInstance(this);
        returningUser = settings.preferences.getBoolean("MEM1", false);

        // The ad is only configured here; loadAd is called later, and only for new users.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_AD_UNIT_ID));

        interstitialAd.setAdListener(new AdListener() {
            // Once the ad flow ends, continue with the privacy policy check
            @Override
            public void onAdLoaded() {
                // Either onAdLoaded or onAdFailedToLoad may arrive, and only the first one reaches
                // checkPrivacyPolicy.
                if( ! adFinished ) {
                    checkPrivacyPolicy();
                }
                adFinished = true;
            }

            @Override
            public void onAdClosed() {
                // Once a shown ad is dismissed, this is the route on to MainActivity.
                openMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                if( ! adFinished ) {
                    checkPrivacyPolicy();
                }
                adFinished = true;
            }
        });

        // The spinner keeps running behind the ad, the policy dialog and the permission prompt
        // until the activity finishes.
        spinTimer.start();
    }

    // Returning users go straight to the privacy policy and permission checks.
    // New users get an interstitial ad loaded first.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can return several times, for example after a dialog or the permission prompt
        // closes, and each time another delayed run is posted; the flowStarted check in
        // checkPrivacyPolicy keeps repeats from restarting the flow.
        if (!hasFocus)
            return;

        // Run two seconds after the Splash Activity window gains focus
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left in the meantime: the flow does not go on behind the user's back.
                if (isFinishing())
                    return;

                if (returningUser) {
                    checkPrivacyPolicy();
                } else {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    adRequestBuilder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
                    AdRequest adRequest = adRequestBuilder.build();

                    // The outcome arrives through the listener set in onCreate, and either load
                    // callback continues the flow.
                    interstitialAd.loadAd(adRequest);
                }
            }
        }, 2000);
    }

    /***************************************************************************
     *
     * checkPrivacyPolicy()
     *
     *  Display the Privacy Policy on first use.
     *
     ***************************************************************************/

    public void checkPrivacyPolicy() {
        if (flowStarted) {
            return;
        }

        flowStarted = true;

        // Open Privacy Policy if not viewed yet.
        PreferenceStore settings = PreferenceStore.getInstance(this);
        // The boolean preference "MEM4" defaults to false, so the dialog appears until that key
        // has been stored as true.
        if (!settings.preferences.getBoolean("MEM4", false))
            showPrivacyPolicy();
        else
            checkPermissions();
    }


    public void showPrivacyPolicy() {
        final Dialog dialog = new Dialog(this);
        View privacyPolicy = getLayoutInflater().inflate(R.layout.activity_privacy_policy, null);
        Button acceptButton;
        Button denyButton;
        TextView privacyPolicyText;

        // Disable regular title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(privacyPolicy);
        dialog.setTitle((String) getResources().getText(R.string.PRIVACY_POLICY_MENU_TITLE));
        // Back presses and outside touches do not close the dialog, so the user has to pick accept
        // or deny.
        dialog.setCancelable(false);

        // Make the dialog background transparent
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The buttons and text are looked up in the inflated view after showing it; that view is
        // the dialog's content, so the lookups still find them.
        dialog.show();


        acceptButton = (Button)privacyPolicy.findViewById(R.id.Privacy_Policy_Accept_Button);
        denyButton = (Button)privacyPolicy.findViewById(R.id.Privacy_Policy_Deny_Button);
        privacyPolicyText = (TextView)privacyPolicy.findViewById(R.id.Privacy_Policy_Text);
        try {
            InputStream is = getResources().openRawResource(R.raw.privacy_policy_en);
            privacyPolicyText.setGravity(1 | Gravity.LEFT);
            // The whole raw resource is read into a buffer sized by available() and turned into a
            // String with the platform's default charset; on an IOException the text view keeps
            // its layout content and the buttons are still wired.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String policyText = new String(buffer);
            privacyPolicyText.setText(policyText);
        } catch(IOException ioEx){

        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting closes the dialog, records the choice and continues to the permission
                // check in the same run.
                dialog.dismiss();
                PreferenceStore settings = PreferenceStore.getInstance(SplashActivity.this);
                settings.setPolicyAccepted(true);
                checkPermissions();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The policy dialog stays open behind this alert; the button, the unlabelled
                // button and cancelling all call System.exit(1), so no route leads back to the
                // policy.
                PreferenceStore settings = PreferenceStore.getInstance(SplashActivity.this);
                settings.setPolicyAccepted(false);
                String errorTitle = (String) getResources().getText(R.string.PRIVACY_POLICY_MENU_TITLE);
                String errorOk = (String) getResources().getText(R.string.OK);
                String errorMessage = (String) getResources().getText(R.string.POLICY_ERROR);

                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(errorTitle)
                        .setMessage(errorMessage)
                        .setPositiveButton(errorOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(1);
                            }
                        })
                        // Left without a label, so this button is not shown
                        .setNegativeButton((CharSequence) null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(1);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                System.exit(1);
                            }
                        })
                        .show();
            }
        });

    }


    /***************************************************************************
     *
     * checkPermissions() or showAdOrMain()
     * onRequestPermissionsResult()
     *
     *  Check permissions. If not granted, request them and act on user's
     *  decision.
     *  If user grants permissions, show the ad or open MainActivity. If
     *  permissions are denied, offer to exit the app.
     *
     ***************************************************************************/

    public void checkPermissions() {
        // Both permissions have to be granted before the flow goes on.
        final String [] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};


        if ((ContextCompat.checkSelfPermission(SplashActivity.this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(SplashActivity.this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED)) {
            showAdOrMain();
        } else {
            // Request code 0 is the one handled by case 0 in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        }
    }

    /**
     * Returning users never see the ad. New users go straight to MainActivity when no ad is
     * loaded.
     */
    public void showAdOrMain() {
        if (returningUser) {
            openMainActivity();
        }
        else {
            // isLoaded is false when loading failed or has not completed, and in that case the
            // user goes straight to MainActivity.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else
                openMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {
        switch (requestCode) {
            case 0: {
                // An empty result array does nothing here, so neither a dialog nor navigation
                // follows and the splash stays up; indices 0 and 1 follow the order of PERMISSIONS
                // in checkPermissions.
                if (grantResults.length > 0)
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        showAdOrMain();
                    } else {
                        // If either permission is denied, the alert's button click and its cancel
                        // go to listener objects built with this activity.
                        String errorExit = getString(R.string.PERMISSION_ERROR);
                        String exitButton = "Exit";
                        new AlertDialog.Builder(SplashActivity.this)
                                .setMessage(errorExit)
                                .setPositiveButton(exitButton, new ExitOnClickListener(SplashActivity.this))
                                .setOnCancelListener(new ExitOnCancelListener(SplashActivity.this))
                                .show();
                    }
                return;
            }
            // Other 'case' lines to check for other permissions this app might request
        }
    }

    public void openMainActivity() {
        // Stores 1 under "MEM2" with apply, which writes asynchronously, before leaving the
        // splash.
        SharedPreferences.Editor editor = PreferenceStore.getInstance(SplashActivity.this).preferences.edit();
        editor.putInt("MEM2", 1);
        editor.apply();

        Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
        SplashActivity.this.startActivity(mainActivity);

        // Called just after startActivity so the fade animations apply to this transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        stopAndFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void stopAndFinish() {
        // Cancelling ends the self-restarting loop, and the null then tells onDestroy that the
        // timer is already stopped.
        spinTimer.cancel();
        spinTimer = null;

        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When left before openMainActivity, the spinner loop would go on restarting itself.
        if (spinTimer != null)
            spinTimer.cancel();
    }
}
