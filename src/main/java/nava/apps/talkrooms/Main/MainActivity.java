/*
 * Runs the push-to-talk voice chat screen: a Socket.IO link to the server, room choice, text chat,
 * recording while the mic button is held, playback of incoming audio, ads and a subscription
 * purchase. Connecting is a chain of events: connectSocket registers listeners, "connect" sends
 * credentials, "authenticated" sends device and user details, "server-connected" delivers limits
 * and room lists and then joins a room, and "join-room-response" decides whether talking is
 * allowed. State lives in many public and static fields, which static helpers and outside
 * runnables reach through the static instance. Socket callbacks run off the UI thread, so view
 * work goes through runOnUiThread.
 */
package nava.apps.talkrooms.Main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.pelreno.client.audio.AudioPlayer;
import app.pelreno.client.audio.AudioRecorder;

import app.notice.HideNoticeThree;
import app.notice.NoticeFive;
import app.notice.NoticeFour;
import app.notice.NoticeOne;
import app.notice.NoticeSix;
import app.notice.NoticeThree;
import app.notice.NoticeTwo;

import app.pelreno.main.AcceptPolicyClick;
import app.pelreno.main.AppendLogRunnable;
import app.pelreno.main.BillingSetupListener;
import app.pelreno.main.EmptyInputStream;
import app.pelreno.main.EmptyRunnable;
import app.pelreno.main.IgnoreCancelOne;
import app.pelreno.main.IgnoreClickOne;
import app.pelreno.main.PollingThread;
import app.pelreno.main.PrivacyPolicyClick;
import app.pelreno.main.PurchaseOptionsClick;
import app.pelreno.main.SaveCheckboxSettingClick;
import app.pelreno.main.SetTextRunnable;
import app.pelreno.main.SetVisibilityRunnable;
import app.pelreno.main.ShowNoticeFive;
import app.pelreno.main.ShowNoticeFour;
import app.pelreno.main.ShowNoticeOne;
import app.pelreno.main.ShowNoticeTwo;
import app.pelreno.main.ShowPopupPage;
import app.pelreno.main.ShowStatusMessage;
import app.pelreno.main.ShowToastRunnable;
import app.pelreno.main.StyledTextRunnable;

import app.pelreno.client.storage.PreferenceStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import billing.BillingHelper;
import billing.BillingResult;
import billing.BillingServiceConnection;
import billing.Inventory;
import billing.PurchaseInfo;
import billing.PurchaseSignature;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nava.apps.talkrooms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so every navigation item click arrives in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Preference keys read in onCreate for the premium flag, the user name and the sound setting.
     * The name dialog writes the user name back under KEY_USER_NAME.
     */
    public static final String KEY_PREMIUM_MEMBERSHIP = "MEM1";
    public static final String KEY_USER_NAME = "MEM3";
    public static final String KEY_SOUND_ENABLED = "MEM5";
    /**
     * Each of these is multiplied by 1000 where it sizes a CountDownTimer: TALK_TIME_OUT sizes
     * talkTimeoutTimer (120 s), RECONNECT_TIME_OUT sizes reconnectTimer (6 s) and CONNECT_TIMEOUT
     * sizes connectTimeoutTimer (20 s).
     */
    public static final int TALK_TIME_OUT = 120; //in seconds
    public static final int RECONNECT_TIME_OUT = 6; //in seconds
    public static final int CONNECT_TIMEOUT = 20; //in seconds
    /**
     * Each 500 ms expiry of ledBlinkTimer toggles the recording image, so the light completes one
     * on-off cycle per second. STOP_DELAY_TIME keeps the recorder running briefly after release,
     * and NOTICE_DELAY is how long the busy notice stays visible.
     */
    public static final int LED_BLINK_SPEED = 500; //in milliseconds
    public static final int STOP_DELAY_TIME = 300; //in milliseconds
    public static final int NOTICE_DELAY = 1500; //in milliseconds
    /**
     * Banner justification value that centres the text. bannerListener right-aligns every other
     * value.
     */
    public static final int BANNER_CENTERED_TEXT = 1;
    /**
     * These are static so the static playSound can use them. Once SoundLoaderTask has run,
     * soundIds maps keys 0 to 7 to SoundPool sample ids. soundStreams stores the stream id last
     * started for each key, so a key must stay below 20.
     */
    public static SoundPool soundPool;
    public static HashMap<Integer, Integer> soundIds;
    public static int[] soundStreams = new int[20];
    /**
     * Set in onCreate. Static methods and the helper runnables reach views and timers through it,
     * so none of them may run before onCreate.
     */
    public static MainActivity instance;
    public static NavigationView navigationView;
    /**
     * menuPressCount rises with each onMenuPressed call and resets once it passes menuPressLimit.
     * The server-connected event replaces menuPressLimit with its args[3].
     */
    public int menuPressCount = 0;
    public int menuPressLimit = 8;
    /**
     * pttMaxSeconds is the talk allowance per window and comes from server-connected args[0].
     * pttCooldownSeconds comes from args[2], but cooldownTimer took its length from the default 5
     * when the activity was built, so a later value does not change that timer.
     */
    public int pttMaxSeconds = 10;
    public int pttCooldownSeconds = 5;
    /**
     * talkSeconds counts whole seconds of talk in the current window; cooldownTimer resets it, and
     * so does reaching the limit. roomId is the server's id for the joined room: it is sent back
     * with join requests and set to 0 when the user switches rooms.
     */
    public int talkSeconds = 0;
    public int roomId = 0;
    /**
     * roomKey stays empty until the first server-connected event, and serverConnectedListener uses
     * that emptiness to run billing setup only once. defaultCountry preselects the country spinner
     * when no country has been chosen.
     */
    public String defaultCountry = "";
    public String roomKey = "";
    public boolean premiumUser = false;
    /**
     * connectionStopped is set only by the stop-connection event and blocks both connectSocket and
     * reconnectTimer; nothing in this class clears it. popupShown limits session-wide popups to
     * one.
     */
    public boolean connectionStopped = false;
    public boolean popupShown = false;
    /**
     * talking is true from a valid press until stopTalking. audioPlaying stays true while incoming
     * packets keep arriving, and while it is true a press shows the busy notice instead of
     * recording. talkTimerRunning stops a second press from restarting talkCountdownTimer in the
     * middle of a window.
     */
    public boolean talking = false;
    public boolean audioPlaying = false;
    public boolean talkTimerRunning = false;
    /**
     * Gates every playSound call. Its value is loaded from preferences in onCreate.
     */
    public boolean soundEnabled = true;
    /**
     * Replaced by fresh lists on every rooms-list or server-connected event and never edited in
     * place, so a list already handed to a spinner adapter keeps its contents.
     */
    public List<String> roomNames = new ArrayList<>();
    public List<String> countryNames = new ArrayList<>();
    //Application's UI
    public DrawerLayout drawerLayout;
    public Button menuButton;
    public Button roomButton;
    public Button chatSendButton;
    public Button micButton;
    public EditText chatInput;
    public ScrollView chatScroll;
    public TextView navHeaderName;
    public TextView bannerText;
    public TextView onlineUsersText;
    public TextView chatText;
    public TextView talkerText;
    public TextView recordingCounterText;
    /**
     * Holds the open room selector so that showRoomSelector can dismiss it before building
     * another.
     */
    public Dialog roomDialog;
    public LinearLayout recordingLayout;
    public ImageView recordingImage;
    public ImageView audioLevelLeft;
    public ImageView audioLevelRight;
    /**
     * Created in onCreate and replaced on each showProgress call. hideProgress and
     * connectTimeoutTimer cancel whichever instance is current.
     */
    public ProgressDialog progressDialog;
    /**
     * Notice TextViews, static so the Notice wrappers built in onCreate and static code share
     * them. The visibility of pttHoldAlert also gates the mic touch handler.
     */
    public static TextView networkBusyAlert;
    public static TextView networkAlert;
    public static TextView recorderErrorAlert;
    public static TextView pttHoldAlert;
    public static TextView pttBusyAlert;
    public static TextView warningAlert;
    /**
     * connectSocket replaces socket through initSocket on every call. recorderThread exists only
     * while recording and is set back to null whenever the recorder is stopped.
     */
    public static Socket socket;
    public static AudioRecorder recorderThread;

    /**
     * Both are built in onCreate: ticcTouch drives the mic button, and actionPerform handles the
     * menu, room and send buttons.
     */
    View.OnTouchListener ticcTouch;
    View.OnClickListener actionPerform;

    /**
     * socketAuthenticated is set once credentials are sent, serverConnected when server-connected
     * arrives, and talkAllowed from join-room-response. disconnectSocket clears all three, and
     * sending chat needs all three.
     */
    public static boolean socketAuthenticated;
    public static boolean serverConnected;
    public static boolean talkAllowed;
    /**
     * recording is true from the press that starts a recorder until resetTalkState stops it. When
     * set, pendingCounterReset and pendingStopFlag make the next resetTalkState show NoticeOne or
     * NoticeFive once and then clear themselves.
     */
    public static boolean pendingStopFlag;
    public static boolean recording;
    public static boolean pendingCounterReset;
    /**
     * sampleRate starts at 11025 and is replaced by server-connected args[4]; joinRoomListener
     * builds the AudioPlayer with whatever value is current at that moment. pttWaitSeconds appears
     * only in the PTT-hold alert text. stopTalking resets pttCounter to 0.
     */
    public static int sampleRate = 11025;
    public static int pttWaitSeconds = 10;
    public static int pttCounter;
    /**
     * Device and app details are filled in during onCreate and sent with user-connect-request.
     * selectedRoom and selectedCountry stay empty until the room dialog sets them; once both are
     * set, server-connected joins that room directly instead of showing the dialog.
     */
    public static String deviceId = "";
    public static String deviceType = "";
    public static String appVersion = "";
    public static String userName = "";
    public static String installerPackage = "";
    public static String appSignature = "";
    public static String selectedRoom = "";
    public static String selectedCountry = "";
    public static String talkerName = "";
    /**
     * adsContainer holds the banner adView, and removeAdView takes the banner out of it for
     * premium users.
     */
    public LinearLayout adsContainer;
    public AdView adView;
    public InterstitialAd interstitialAd;

    /**
     * Runs STOP_DELAY_TIME after release through stopDelayTimer. If a recording was active, it
     * stops and releases the recorder, plays sound 3 and shows any pending notice. In every case
     * it stops the LED blink, posts SetVisibilityRunnable with INVISIBLE (the counterpart of the
     * VISIBLE post made on press) and clears the counter text.
     */
    public static void resetTalkState() {
        if (recording) {
            recording = false;
            if (recorderThread != null) {
                recorderThread.stopRecording();
                recorderThread.release();
                recorderThread = null;
            }
            playSound(3);
            if (pendingCounterReset) {
                pendingCounterReset = false;
                instance.runOnUiThread(new ShowNoticeOne());
            }
            if (pendingStopFlag) {
                pendingStopFlag = false;
                instance.runOnUiThread(new ShowNoticeFive());
            }
        }
        // Cancelling here ends the blink loop, because ledBlinkTimer restarts itself only when its
        // onFinish finds the recording layout still visible.
        instance.ledBlinkTimer.cancel();
        instance.runOnUiThread(new SetVisibilityRunnable(instance, View.INVISIBLE));
        instance.runOnUiThread(new CounterTextRunnable(instance, ""));
    }

    /**
     * Creates a fresh client for SERVER_URL on each call and replaces the static socket without
     * detaching the old socket's listeners, which is why most callers run disconnectSocket first.
     * A malformed URL is swallowed, leaving the previous socket in place, which may be null.
     */
    public final void initSocket() {
        try {
            socket = IO.socket(getString(R.string.SERVER_URL));
            socket.io().reconnection(true);
            socket.io().reconnectionDelay(5000L);
            socket.io().reconnectionDelayMax(300L);
            socket.io().timeout(30000L);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Detaches every listener that connectSocket registered before disconnecting, so a disconnect
     * event raised by this call cannot reach disconnectListener, which would itself rebuild the
     * connection. It then clears the three connection flags and hides the progress dialog.
     */
    public void disconnectSocket() {
        socket.off("connect");
        socket.off("reconnect");
        socket.off("disconnect");
        socket.off("ping");
        socket.off("pong");
        socket.off("authenticated");
        socket.off("popup-page");
        socket.off("stop-connection");
        socket.off("banner-message");
        socket.off("server-connected");
        socket.off("rooms-list");
        socket.off("join-room-response");
        socket.off("number-of-online-users");
        socket.off("broadcase-message-to-room");
        socket.off("ptt-audio");
        socket.off("warning-message");
        socket.disconnect();
        socketAuthenticated = false;
        serverConnected = false;
        talkAllowed = false;
        hideProgress();
    }

    /**
     * Does nothing once the server has sent stop-connection. Otherwise it builds a new socket,
     * wires the 16 event listeners, connects and starts reconnectTimer. If server-connected does
     * not arrive within RECONNECT_TIME_OUT seconds to cancel that timer, the timer tears the
     * connection down and tries again.
     */
    public void connectSocket() {
        if (!connectionStopped) {
            initSocket();
            socket.on("connect", authListener);
            socket.on("reconnect", reconnectListener);
            socket.on("disconnect", disconnectListener);
            socket.on("ping", pingListener);
            socket.on("pong", pongListener);
            socket.on("authenticated", connectedListener);
            socket.on("popup-page", popupListener);
            socket.on("stop-connection", stopConnectionListener);
            socket.on("banner-message", bannerListener);
            socket.on("server-connected", serverConnectedListener);
            socket.on("rooms-list", roomsListListener);
            socket.on("join-room-response", joinRoomListener);
            socket.on("number-of-online-users", onlineUsersListener);
            socket.on("broadcase-message-to-room", broadcastListener);
            socket.on("ptt-audio", pttAudioListener);
            socket.on("warning-message", warningListener);
            socket.connect();
            reconnectTimer.start();
            // showProgress also restarts connectTimeoutTimer, so the dialog closes with an error
            // toast after CONNECT_TIMEOUT seconds if nothing hides it first.
            showProgress((String) getResources().getText(R.string.CONNECTING_SERVER));
        }
    }
    //----------------------------------------------------------------------------------------------
    // Checking if the app is purchased
    //----------------------------------------------------------------------------------------------
    //In app billing variables
    public BillingHelper billingHelper;

    /**
     * Completes a purchase flow: the result Intent is turned into a BillingResult and handed to
     * the helper's purchaseListener. Any other request code goes to the superclass. billingHelper
     * is assigned only in serverConnectedListener's first-time branch, so a result arriving before
     * then finds it null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String test = "onActivityResult(" + requestCode + "," + resultCode + "," + data;

        // Pass on the activity result to the helper for handling
        BillingHelper iabHelper = billingHelper;
        boolean handled = false;
        // Only results carrying the helper's own request code are treated as purchase results.
        if (requestCode == iabHelper.requestCode) {
            iabHelper.checkNotDisposed();
            iabHelper.checkSetupDone("handleActivityResult");
            iabHelper.flagEndAsync();
            if (data == null) {
                BillingResult result = new BillingResult(-1002, "Null data in IAB result");
                if (iabHelper.purchaseListener != null) {
                    iabHelper.purchaseListener.onPurchaseFinished(result, null);
                }
            } else {
                // The response code may arrive as an Integer or a Long, and either is narrowed to
                // int. A missing extra counts as 0, which together with RESULT_OK leads to the
                // success path below; any other type throws.
                Object responseCodeObject = data.getExtras().get("RESPONSE_CODE");
                int responseCode;
                if (responseCodeObject == null) {
                    responseCode = 0;
                } else if (responseCodeObject instanceof Integer) {
                    responseCode = (Integer) responseCodeObject;
                } else if (responseCodeObject instanceof Long) {
                    responseCode = (int) ((Long) responseCodeObject).longValue();
                } else {
                    throw new RuntimeException("Unexpected type for intent response code: "
                            + responseCodeObject.getClass().getName());
                }
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                // resultCode -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Success needs
                // RESULT_OK, response code 0, and both the purchase data and its signature. The
                // signature is then checked against iabHelper.signatureBase64 before the purchase
                // is reported as Success.
                if (resultCode == -1 && responseCode == 0) {
                    if (purchaseData != null && dataSignature != null) {
                        try {
                            PurchaseInfo purchase = new PurchaseInfo(iabHelper.purchasingItemType, purchaseData, dataSignature);
                            String sku = purchase.productId;
                            // A failed check still passes the parsed purchase along, but with
                            // response -1003, so a listener that tests the response code, as
                            // purchaseResultListener does, treats it as a failure.
                            if (!PurchaseSignature.verify(iabHelper.signatureBase64, purchaseData, dataSignature)) {
                                BillingResult result = new BillingResult(-1003, "Signature verification failed for sku " + sku);
                                if (iabHelper.purchaseListener != null) {
                                    iabHelper.purchaseListener.onPurchaseFinished(result, purchase);
                                }
                            } else if (iabHelper.purchaseListener != null) {
                                iabHelper.purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Purchase data that cannot be parsed as JSON is reported as -1002
                            // with no purchase attached.
                            BillingResult result = new BillingResult(-1002, "Failed to parse purchase data.");
                            if (iabHelper.purchaseListener != null) {
                                iabHelper.purchaseListener.onPurchaseFinished(result, null);
                            }
                        }
                    } else {
                        BillingResult result = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");
                        if (iabHelper.purchaseListener != null) {
                            iabHelper.purchaseListener.onPurchaseFinished(result, null);
                        }
                    }
                } else if (resultCode == -1) {
                    BillingHelper.getResponseDesc(responseCode);
                    if (iabHelper.purchaseListener != null) {
                        iabHelper.purchaseListener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchashing item."), null);
                    }
                } else if (resultCode == 0) {
                    BillingHelper.getResponseDesc(responseCode);
                    BillingResult result = new BillingResult(-1005, "User canceled.");
                    if (iabHelper.purchaseListener != null) {
                        iabHelper.purchaseListener.onPurchaseFinished(result, null);
                    }
                } else {
                    BillingHelper.getResponseDesc(responseCode);
                    BillingResult result = new BillingResult(-1006, "Unknown purchase response.");
                    if (iabHelper.purchaseListener != null) {
                        iabHelper.purchaseListener.onPurchaseFinished(result, null);
                    }
                }
            }
            handled = true;
        }
        if (!handled) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs after every result, including unrelated ones: while the user is premium, the banner
        // removal is repeated and the flag is saved again.
        if (premiumUser) {
            removeAdView();
            PreferenceStore store = PreferenceStore.getInstance(this);
            store.savePremiumMembership(premiumUser);
        }
    }

    /**
     * Receives an inventory query result. A non-zero response leaves premiumUser untouched.
     * Otherwise the user is premium if any of the three subscription product ids is owned, the
     * answer is saved either way, and the banner is removed when premium.
     */
    public BillingHelper.QueryInventoryFinishedListener purchaseListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (result.responseCode != 0) {
                return;
            }
            premiumUser = inventory.purchaseInfoMap.containsKey("talk_room_subscription1")
                    || inventory.purchaseInfoMap.containsKey("talk_room_subscription6")
                    || inventory.purchaseInfoMap.containsKey("talk_room_subscription12");
            PreferenceStore.getInstance(MainActivity.this).savePremiumMembership(premiumUser);
            if (premiumUser) {
                removeAdView();
            }
        }
    };

    //---------------------------------------------------------------------------------
    // Public listener Objects

    public BillingHelper.OnPurchaseFinishedListener purchaseResultListener = new BillingHelper.OnPurchaseFinishedListener() {
        // Any non-zero response goes to showPurchaseFailure, which also clears premium. A success
        // counts only for one of the three subscription ids with an empty developerPayload; then
        // premium is set, saved and ads removed, and the socket is rebuilt so the next
        // user-connect-request carries premiumUser true. A non-empty payload or any other id also
        // fails.
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
            String test = "Purchase result: " + result + " , Purchase: " + purchase;

            if (result.responseCode != 0) {
                showPurchaseFailure();
            } else {
                // Premium Membership successfully purchased
                if (purchase.productId.equals("talk_room_subscription1") || purchase.productId.equals("talk_room_subscription6") || purchase.productId.equals("talk_room_subscription12")) {
                    //Check if purchased before
                    if (purchase.developerPayload.equals("")) { // Not previously purchased
                        premiumUser = true;
                        //Remove ads from the main View
                        removeAdView();
                        PreferenceStore store = PreferenceStore.getInstance(MainActivity.this);
                        store.savePremiumMembership(premiumUser);
                        //Bounce from live server and restart
                        disconnectSocket();
                        connectSocket();
                        showAlert(getString(R.string.UPGRADE), getString(R.string.SUCCESSFULL_PURCHASE_TEXT), getString(R.string.OK));
                    } else { // Previously purchased
                        showPurchaseFailure();
                    }
                } else {
                    showPurchaseFailure();
                }
            }
        }
    };
    //Communications listeners in the voice chat applications
    public Emitter.Listener onlineUsersListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // args[0] is the room name and args[1] the user count. A count of 7, for example,
            // becomes "Online Users: 7" and is shown through SetTextRunnable.
            final String roomName = (String) args[0];
            final int numberOfUsers = (int) args[1];

            //Show Online Users
            final String onLineUserText = "Online Users: " + numberOfUsers;
            runOnUiThread(new SetTextRunnable(instance, onLineUserText));
        }
    };
    public Emitter.Listener broadcastListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            //Arguments listed next for reference
            // 0. String senderIMEI
            // 1. String broadcastMessage
            // 2. String senderRoomName
            // 3. String senderRoomCountryCode
            final String senderIMEI = (String) args[0];
            final String broadcastMessage = (String) args[1];
            final String senderRoomName = (String) args[2];
            final String senderRoomCountryCode = (String) args[3];

            //Message Format
            String Output = shortName(senderIMEI) + " " + broadcastMessage + "\n" + senderRoomCountryCode + "\n";
            // Spans are placed by offset, with n as the shortName length: [0,n) is small red,
            // [n+1, n+1+message length) is yellow and the rest is white. For shortName "23456",
            // message "hi" and country "US", Output is "23456 hi\nUS\n", giving red [0,5), yellow
            // [6,8) and white [9,12); the space and the first newline stay unstyled.
            final SpannableString spannable = new SpannableString(Output);
            int start = 0;
            int end = shortName(senderIMEI).length();
            spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);
            spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
            start = end + 1;
            end = shortName(senderIMEI).length() + broadcastMessage.length() + 1;
            spannable.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
            spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, 0);
            start = end + 1;
            end = Output.length();
            spannable.setSpan(new RelativeSizeSpan(1.0f), start, end, 0);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, 0);

            // The scroll goes through chatScroll.post so it runs after the appended line is laid
            // out and fullScroll reaches the new bottom. The inner runOnUiThread runs at once
            // because this code is already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new AppendLogRunnable(instance, spannable));
                    chatScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
    };
    /**
     * Handles one incoming audio packet. It stops any local recording, restarts the one-second
     * silence timer and updates the level meter. It plays the bytes when an AudioPlayer exists and
     * the packet asks for playback, then shows the sender and room in talkerText. A packet whose
     * third argument is not a byte array is dropped before any of this.
     */
    public Emitter.Listener pttAudioListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            //Arguments listed next for reference
            // 0. String senderIMEI
            // 1. String senderRoomName
            // 2. byte[] pcmBytes
            // 3. boolean playAudio
            if (!(args[2] instanceof byte[])) {
                return;
            }
            final String senderIMEI = (String) args[0];
            final String senderRoomName = (String) args[1];

            byte[] pcmBytes = (byte[]) args[2];
            final boolean playAudio = (boolean) args[3];

            // Stop my own recording while audio comes in
            if (recorderThread != null) {
                // Incoming audio takes precedence over the local recorder, which is stopped and
                // released here. The recording flag itself is not changed.
                recorderThread.stopRecording();
                recorderThread.release();
                recorderThread = null;
            }
            //Restart the timer when a packet comes in
            audioLevelTimer.cancel();
            // audioLevelTimer fires one second after the last packet, so restarting it on each
            // packet keeps audioPlaying true for as long as packets keep coming.
            audioLevelTimer.start();
            // The meter shows the level AudioRecorder.level computes over the whole packet;
            // setAudioLevel draws only values 0 to 10.
            setAudioLevel(AudioRecorder.level(pcmBytes, pcmBytes.length));
            // Bytes are written to the track first, and play() is called only when the track is
            // not already playing, so after audioLevelTimer pauses it, the next packet resumes it.
            // Errors from either step are ignored so that one bad packet does not end the handler.
            if (audioPlayer != null && playAudio) {
                try {
                    audioPlayer.audioTrack.write(pcmBytes, 0, pcmBytes.length);
                    audioPlayer.audioTrack.getPlaybackHeadPosition();
                } catch (Exception e) {
                }
                try {
                    if (audioPlayer.audioTrack != null
                            && audioPlayer.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        audioPlayer.audioTrack.play();
                    }
                } catch (Exception e) {
                }
                audioPlaying = true;
            }
            //Message Format
            String Output = shortName(senderIMEI) + " " + senderRoomName;
            // Same layout as the chat line but with two parts: shortName in small red over [0,n),
            // then the room name in white from n+1. For example, "23456 Lobby" gives red [0,5) and
            // white [6,11).
            final SpannableString spannable = new SpannableString(Output);
            int start = 0;
            int end = shortName(senderIMEI).length();
            spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);
            spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
            start = end + 1;
            end = spannable.length();
            spannable.setSpan(new RelativeSizeSpan(1.0f), start, end, 0);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, 0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    talkerText.setText(spannable);
                }
            });
        }
    };
    /**
     * On "connect", sends the fixed credentials once per connection. socketAuthenticated is set
     * right after emitting, before the server answers, and connectedListener relies on that flag.
     */
    public Emitter.Listener authListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (!socketAuthenticated) {
                JSONObject data = new JSONObject();
                try {
                    data.put("user", "TalkRoom");
                    data.put("pass", "YOUR_SERVER_PASSWORD");
                } catch (Exception e) {
                }
                socket.emit("authentication", data);
            }
            socketAuthenticated = true;
        }
    };
    /**
     * Runs on "authenticated". It hides the connecting dialog, sends the device, app and user
     * details with user-connect-request, and shows the dialog again until server-connected
     * arrives. The toast branch is taken only if the flag was cleared in between, for example by a
     * disconnect.
     */
    public Emitter.Listener connectedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            hideProgress();
            if (socketAuthenticated) {
                socket.emit("user-connect-request", deviceId, appVersion, userName, deviceType, Build.MODEL, 17, Build.VERSION.SDK_INT, "TalkRoom", installerPackage, 1, appSignature, getPackageName(), premiumUser);
                showProgress((String) getResources().getText(R.string.CONNECTING_SERVER));
            } else {
                runOnUiThread(new ShowToastRunnable(instance, "No Network Connection"));
            }
        }
    };
    /**
     * Same credential step as authListener, but for the "reconnect" event. It also restarts
     * reconnectTimer, so a reconnect that never reaches server-connected is retried from scratch.
     */
    public Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (!socketAuthenticated) {
                JSONObject data = new JSONObject();
                try {
                    data.put("user", "TalkRoom");
                    data.put("pass", "YOUR_SERVER_PASSWORD");
                } catch (Exception e) {
                }
                socket.emit("authentication", data);
            }
            socketAuthenticated = true;
            reconnectTimer.start();
        }
    };
    /**
     * On any disconnect, clears the flags and rebuilds the connection at once on a new socket. It
     * then shows the white, left-aligned connecting banner and posts SetTextRunnable with an empty
     * string, blanking the text that onlineUsersListener fills.
     */
    public Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            serverConnected = false;
            socketAuthenticated = false;
            talkAllowed = false;
            disconnectSocket();
            connectSocket();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerText.setTextColor(getResources().getColor(R.color.white));
                    bannerText.setGravity(Gravity.LEFT);
                    bannerText.setText(getResources().getText(R.string.CONNECTING));
                }
            });
            runOnUiThread(new SetTextRunnable(instance, ""));
        }
    };
    /**
     * Registered and removed along with the other listeners, but the ping and pong events are
     * ignored.
     */
    public Emitter.Listener pingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    public Emitter.Listener pongListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    public Emitter.Listener roomsListListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Answers rooms-list-request: args[0] and args[1] are JSON arrays of room names and
            // country names. An entry that getString cannot read is skipped, and the lists are
            // passed through final locals so the UI-thread runnable can capture them.
            hideProgress();

            JSONArray rooms = (JSONArray) args[0];
            JSONArray countries = (JSONArray) args[1];
            roomNames = new ArrayList<>();
            countryNames = new ArrayList<>();
            for (int i = 0; i < rooms.length(); i++) {
                try {
                    roomNames.add(rooms.getString(i));
                } catch (JSONException e) {
                }
            }
            for (int i = 0; i < countries.length(); i++) {
                try {
                    countryNames.add(countries.getString(i));
                } catch (JSONException e) {
                }
            }
            final List rn = roomNames;
            final List cn = countryNames;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRoomSelector(rn, cn);
                }
            });
        }
    };

    public Emitter.Listener joinRoomListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The arguments are the talker name, the room id, and whether talking is allowed. When
            // talking is allowed, any previous AudioPlayer is paused, stopped and released, and a
            // new one is built at the current sampleRate. Otherwise talkAllowed stays false and
            // mic presses are ignored.
            talkerName = (String) args[0];
            roomId = (int) args[1];
            boolean allowTalk = (boolean) args[2];
            if (allowTalk) {
                talkAllowed = true;
                //Release incomming Audio Buffer
                if (audioPlayer != null) {
                    if (audioPlayer.audioTrack != null
                            && audioPlayer.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        audioPlayer.audioTrack.pause();
                    }
                    if (audioPlayer.audioTrack != null) {
                        if (audioPlayer.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            audioPlayer.audioTrack.stop();
                        }
                        audioPlayer.audioTrack.release();
                    }
                    audioPlayer = null;
                }

                audioPlayer = new AudioPlayer(sampleRate);
            } else {
                talkAllowed = false;
            }
            hideProgress();
        }
    };
    public Emitter.Listener stopConnectionListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Only a true first argument stops the link. connectionStopped then turns every later
            // connectSocket call and reconnectTimer expiry into a no-op.
            if ((boolean) args[0]) {
                connectionStopped = true;
                disconnectSocket();
            }
        }
    };
    public Emitter.Listener serverConnectedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            boolean isFirstTime = false;

            // Computed before roomKey is overwritten below: an empty roomKey means no earlier
            // server-connected event has reached this activity.
            if (roomKey.equals("")) {
                isFirstTime = true;
            }
            serverConnected = true;
            hideProgress();
            // Cancelling reconnectTimer here is what marks the connection as complete; without it,
            // the timer would tear the connection down six seconds after connectSocket.
            reconnectTimer.cancel();
            // Arguments by position: 0 is the PTT limit, 1 the wait shown in the hold alert, 2 the
            // cooldown, 3 the menu-press limit, 4 the sample rate, 6 the default country, 7 and 8
            // the room and country arrays, and 9 the room key.
            pttMaxSeconds = (int) args[0];
            pttWaitSeconds = (int) args[1];
            pttCooldownSeconds = (int) args[2];
            menuPressLimit = (int) args[3];
            sampleRate = (int) args[4];
            String version = (String) args[5];

            defaultCountry = (String) args[6];
            JSONArray rooms = (JSONArray) args[7];
            JSONArray countries = (JSONArray) args[8];
            roomKey = (String) args[9];
            roomNames = new ArrayList<>();
            countryNames = new ArrayList<>();
            for (int i = 0; i < rooms.length(); i++) {
                try {
                    roomNames.add(rooms.getString(i));
                } catch (JSONException e) {
                }
            }
            for (int i = 0; i < countries.length(); i++) {
                try {
                    countryNames.add(countries.getString(i));
                } catch (JSONException e) {
                }
            }
            final List rn = roomNames;
            final List cn = countryNames;
            // With both a room and a country remembered, as after a reconnect, the room is joined
            // directly; on a first start the selector is shown instead.
            if (selectedRoom.equals("") || selectedCountry.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRoomSelector(rn, cn);
                    }
                });
            } else {
                joinRoom(selectedRoom, selectedCountry);
            }
            // The hold alert is rebuilt with the server's values. For example, 10 and 10 give "Can
            // not hold PTT more than 10 Seconds." followed by "You must wait for 10 Seconds now."
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pttHoldAlert.setText("Can not hold PTT more than " + pttMaxSeconds + " Seconds.\n" +
                            "You must wait for " + pttWaitSeconds + " Seconds now.");
                }
            });

            // Billing is set up only on the first server-connected event, because the key arrives
            // inside roomKey. The first 70 characters move to the end: for a 100-character
            // roomKey, characters 70 to 99 come first, then 0 to 69. roomKey needs at least 70
            // characters or substring throws.
            if (isFirstTime) {
                // The billing public key is sent rotated by 70 characters
                final String base64EncodedPublicKey = roomKey.substring(70, roomKey.length()) + roomKey.substring(0, 70);
                MainActivity activity = MainActivity.this;
                BillingHelper helper = new BillingHelper(activity, base64EncodedPublicKey);
                activity.billingHelper = helper;
                BillingSetupListener setupListener = new BillingSetupListener(activity);

                // Start setup. This is asynchronous and the specified listener
                // will be called once setup completes.
                helper.checkNotDisposed();
                if (helper.setupDone) {
                    throw new IllegalStateException("IAB helper is already set up.");
                }
                // Binding goes through BillingServiceConnection with setupListener. When no
                // service answers the Play Store bind action, setupListener is told at once with
                // response 3.
                helper.serviceConnection = new BillingServiceConnection(helper, setupListener);
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                if (!helper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                    helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                }
            }
        }
    };
    public Emitter.Listener popupListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Arguments are a title, one text line, two button labels, two URLs, a popup key, and
            // the string "true" or "false". A "true" popup detaches this listener, so later popups
            // are ignored until connectSocket registers it again.
            final String title = (String) args[0];
            final String line1 = (String) args[1];
            final String button2 = (String) args[2];
            final String button1 = (String) args[3];
            final String url1 = (String) args[4];
            final String url2 = (String) args[5];
            final String popupKey = (String) args[6];
            final String killForTheWholeSession = (String) args[7];

            if (killForTheWholeSession.equals("true")) {
                // Clean listener from the socket
                socket.off("popup-page");
            }

            //Show the popup unless one was already shown and this one is for the whole session
            if (killForTheWholeSession.equals("false") || !popupShown) {
                // A "false" popup always shows, while a "true" one shows only if no popup has
                // appeared yet, and popupShown is never reset. For example, once any popup has
                // appeared, a "true" popup on a later connection is skipped but a "false" one
                // still shows.
                popupShown = true;
                runOnUiThread(new ShowPopupPage(instance, title, line1, url1, button1, button2, popupKey, url2));
            }
        }
    };
    public Emitter.Listener bannerListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Arguments are the justification, font size, colour and text. The views change only
            // inside the UI-thread runnable.
            final int justification = (int) args[0];
            final int fontSize = (int) args[1];
            final int textColor = (int) args[2];
            final String text = (String) args[3];

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerText.setText(text);
                    // Subtracting 16777216 (2^24) wraps around to adding 0xFF000000, which makes a
                    // plain RGB value fully opaque: 0x00FF00 (65280) becomes 0xFF00FF00, opaque
                    // green.
                    bannerText.setTextColor(textColor - 16777216);
                    bannerText.setTextSize(fontSize);
                    if (justification == BANNER_CENTERED_TEXT) {
                        bannerText.setGravity(Gravity.CENTER);
                    } else {
                        bannerText.setGravity(Gravity.RIGHT);
                    }
                }
            });
        }
    };
    public Emitter.Listener warningListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Arguments are the text size, how many seconds the message stays on screen, and the
            // text. ShowStatusMessage displays it, then the phone vibrates for 300 ms; a missing
            // vibrator or a refused call is swallowed.
            final int textSize = (int) args[0];
            final int screenTimeOutSeconds = (int) args[1];
            final String text = (String) args[2];

            runOnUiThread(new ShowStatusMessage(instance, text, screenTimeOutSeconds, textSize));
            //Make the phone vibrate for 300mSec
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Focus changes are ignored. The listener exists so that requestAudioFocus on press and
     * abandonAudioFocus in stopTalking refer to the same request.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    /**
     * After 120 s this takes premium away: the flag is cleared and saved, and the socket is
     * rebuilt so the server sees a non-premium user. When the user is not premium, onFinish does
     * nothing.
     */
    public CountDownTimer talkTimeoutTimer = new CountDownTimer(1000 * TALK_TIME_OUT, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // Take user membership back
            if (premiumUser) {
                premiumUser = false;
                PreferenceStore store = PreferenceStore.getInstance(instance);
                store.savePremiumMembership(premiumUser);
                disconnectSocket();
                connectSocket();
            }
        }
    };
    /**
     * Restarts itself from onFinish while the recording layout is visible, giving 500 ms on and
     * 500 ms off. resetTalkState cancels it to end the loop.
     */
    public CountDownTimer ledBlinkTimer = new CountDownTimer(LED_BLINK_SPEED, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recordingLayout.getVisibility() == View.VISIBLE) {
                        ledBlinkTimer.start();
                    }
                    if (recordingImage.getVisibility() == View.VISIBLE) {
                        recordingImage.setVisibility(View.INVISIBLE);
                    } else {
                        recordingImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };
    /**
     * Started by showProgress and cancelled by hideProgress. If 20 s pass with the dialog still
     * up, it shows the connection error toast and cancels the dialog.
     */
    public CountDownTimer connectTimeoutTimer = new CountDownTimer(CONNECT_TIMEOUT * 1000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            Toast.makeText(MainActivity.this, getResources().getText(R.string.CONNECTION_ERROR), Toast.LENGTH_LONG).show();
            progressDialog.cancel();
        }
    };
    /**
     * A press within these 300 ms cancels the timer, so quick re-presses keep the same recorder.
     * Otherwise resetTalkState runs and stops it.
     */
    public CountDownTimer stopDelayTimer = new CountDownTimer(STOP_DELAY_TIME, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            resetTalkState();
        }
    };
    /**
     * Started on release and cancelled on press. If the mic stays released for the full cooldown,
     * talkCountdownTimer is cancelled and talkSeconds reset, which refills the allowance. Release
     * does not stop talkCountdownTimer, so seconds keep counting during the cooldown window.
     */
    public CountDownTimer cooldownTimer = new CountDownTimer(pttCooldownSeconds * 1000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            talkCountdownTimer.cancel();
            talkSeconds = 0;
            talkTimerRunning = false;
        }
    };
    /**
     * Counts talk time one second per run and restarts itself until the limit. With pttMaxSeconds
     * at 10, the counter shows 9 after the first second and 0 after the tenth; then talkSeconds
     * resets, NoticeFour shows and stopTalking runs. Short presses close together add up, since
     * the count resets only at the limit or after a full cooldown.
     */
    public CountDownTimer talkCountdownTimer = new CountDownTimer(1000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            talkSeconds++;
            setRecordingCounter(pttMaxSeconds - talkSeconds + "");
            if (talkSeconds < pttMaxSeconds) {
                talkCountdownTimer.start();
            } else {
                talkSeconds = 0;
                instance.runOnUiThread(new ShowNoticeFour());
                stopTalking();
            }
        }
    };
    /**
     * Fires one second after the last audio packet. It marks playback as finished, pauses the
     * track if it is playing, plays sound 7, and clears the talker line and the level meter.
     */
    public CountDownTimer audioLevelTimer = new CountDownTimer(1000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            audioPlaying = false;
            if (audioPlayer != null && audioPlayer.audioTrack != null
                    && audioPlayer.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioPlayer.audioTrack.pause();
            }
            playSound(7);
            talkerText.setText("");
            setAudioLevel(0);
        }
    };
    /**
     * Started by connectSocket and reconnectListener and cancelled only by server-connected. When
     * it expires after 6 s it rebuilds the socket, unless the server has stopped the connection.
     */
    public CountDownTimer reconnectTimer = new CountDownTimer(RECONNECT_TIME_OUT * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (!connectionStopped) {
                disconnectSocket();
                connectSocket();
            }
        }
    };

    /**
     * Loads the next interstitial. The ad listener calls this again after each close or failed
     * load, which keeps an ad in the pipeline for onMenuPressed.
     */
    public final void requestInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");

        AdRequest adRequest = builder.build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads saved settings, builds the mic handler, binds views and notices, loads sounds and ads,
     * and gathers device details. It then either connects or asks for a user name first. The touch
     * handler and socket callbacks use the views and Notice objects set up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // load saved settings
        PreferenceStore store = PreferenceStore.getInstance(this);
        // Settings read here default to false for premium, empty for the name, and on for sound.
        premiumUser = store.preferences.getBoolean(KEY_PREMIUM_MEMBERSHIP, false);
        userName = store.preferences.getString(KEY_USER_NAME, "");
        soundEnabled = store.preferences.getBoolean(KEY_SOUND_ENABLED, true);

        //Create OnTouchListener for the TICC Button
        ticcTouch = new View.OnTouchListener() {
            // Hold-to-talk logic, which ignores every touch while the PTT-hold alert is anything
            // but GONE. A down event starts or resumes recording when talking is allowed, the
            // network and server are up and no incoming audio is playing. An up event always goes
            // to stopTalking and, for non-premium users, counts toward the interstitial.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (pttHoldAlert.getVisibility() == View.GONE) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (talkAllowed) {
                            // Request audio focus for playback
                            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // Transient focus on the music stream for the length of the press;
                            // stopTalking gives it back.
                            mAudioManager.requestAudioFocus(audioFocusListener,
                                    // Use the music stream.
                                    AudioManager.STREAM_MUSIC,
                                    // Request temporary focus.
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                            // Check if the phone is connected to the Internet
                            boolean transmitAllowed = false;
                            // Both a connected network and a server-connected session are
                            // required; without either, only NoticeTwo is shown.
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                            if (netInfo != null && netInfo.isConnected()) {
                                transmitAllowed = true;
                            }
                            if (transmitAllowed && serverConnected) {
                                talking = true;
                                if (!audioPlaying) {
                                    // A new recorder is made only when none is recording:
                                    // AudioRecorder gets the socket, runs on its own thread and is
                                    // flagged running. When a recording is already active, the
                                    // press falls inside the 300 ms stop delay, which is cancelled
                                    // so the same recorder carries on.
                                    if (!recording) {
                                        recording = true;
                                        if (recorderThread == null) {
                                            recorderThread = new AudioRecorder(instance, socket);
                                            if (recorderThread.thread == null) {
                                                recorderThread.thread = new Thread(recorderThread);
                                                recorderThread.thread.start();
                                            }
                                            recorderThread.running = true;
                                        }
                                        runOnUiThread(new EmptyRunnable(instance));
                                    } else {
                                        //Cancel the pending stop
                                        stopDelayTimer.cancel();
                                    }
                                    // The talk counter starts once per window; cooldownTimer
                                    // clears talkTimerRunning when the window ends.
                                    if (!talkTimerRunning) {
                                        talkTimerRunning = true;
                                        talkCountdownTimer.start();
                                    }
                                    //Cancel the Cooldown Timer and restart again on touch up
                                    cooldownTimer.cancel();
                                    // The blink and the recording layout start on every valid
                                    // press, and the counter text stays blank until
                                    // talkCountdownTimer's first second.
                                    ledBlinkTimer.start();
                                    runOnUiThread(new SetVisibilityRunnable(instance, View.VISIBLE));
                                    runOnUiThread(new CounterTextRunnable(instance, ""));
                                } else {
                                    // While incoming audio plays, a press only shows the busy
                                    // notice for NOTICE_DELAY (1.5 s). If the notice is already
                                    // visible, no second hide is scheduled.
                                    NoticeThree notice = NoticeThree.current;
                                    if (notice.view != null) {
                                        if (notice.view.getVisibility() != View.VISIBLE) {
                                            notice.view.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new HideNoticeThree(notice), NOTICE_DELAY);
                                        }
                                    }
                                }
                                //Now start Polling to capture touch onPause
                                if (recordingThreadHolder == null) {
                                    // Only one PollingThread exists at a time: stopTalking
                                    // interrupts it and clears the field, so the next press starts
                                    // a new one.
                                    recordingThreadHolder = new PollingThread(instance);
                                    recordingThreadHolder.start();
                                }
                            }
                            //Otherwise let the user know that the network is down
                            else {
                                instance.runOnUiThread(new ShowNoticeTwo());
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        stopTalking();
                        if (!premiumUser) {
                            onMenuPressed();
                        }
                    }
                }
                // Returning false leaves the event to the button's own touch handling as well.
                return false;
            }
        };

        // Main App Construct
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);

                // Bring the drawer view to the front and ensure the layout is refreshed
                drawerLayout.bringChildToFront(view);
                drawerLayout.requestLayout();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navHeader = navigationView.getHeaderView(0);
        navHeaderName = (TextView) navHeader.findViewById(R.id.Navigation_Header_Name_View);

        // Created up front so showProgress and hideProgress always have a dialog to cancel, even
        // before the first connection.
        progressDialog = new ProgressDialog(this);

        //Application Views
        bannerText = (TextView) findViewById(R.id.Main_Banner_Scroller);
        bannerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bannerText.setSingleLine(true);
        bannerText.setMarqueeRepeatLimit(-1);   //-1 will give indefinite scrolling
        // A marquee scrolls only while its view is selected.
        bannerText.setSelected(true);

        roomButton = (Button) findViewById(R.id.Main_Room_Button);
        onlineUsersText = (TextView) findViewById(R.id.Main_Online_Users);
        chatScroll = (ScrollView) findViewById(R.id.Main_Chat_Scroll_View);
        chatText = (TextView) findViewById(R.id.Main_Chat_Text_View);
        chatSendButton = (Button) findViewById(R.id.Main_Chat_Send_Button);
        chatInput = (EditText) findViewById(R.id.Main_Chat_Text_Edit);

        // Capitalize the first letter of each sentence typed in the chat input
        chatInput.setInputType(chatInput.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        menuButton = (Button) findViewById(R.id.Main_Menu_Button);
        micButton = (Button) findViewById(R.id.Main_Mic_Button);
        talkerText = (TextView) findViewById(R.id.Main_Talker_view);
        recordingLayout = (LinearLayout) findViewById(R.id.Main_Audio_Recording_Layout);
        // The recording layout starts invisible, so ledBlinkTimer stops restarting itself until a
        // press shows it.
        recordingLayout.setVisibility(View.INVISIBLE);
        recordingCounterText = (TextView) findViewById(R.id.Main_Audio_Recording_Counter_Text_View);
        recordingCounterText.setText("");
        recordingImage = (ImageView) findViewById(R.id.Main_Audio_Recording_Image_View);
        audioLevelLeft = (ImageView) findViewById(R.id.Main_Audio_Recording_Audio_Level_Left);
        audioLevelRight = (ImageView) findViewById(R.id.Main_Audio_Recording_Audio_Level_Right);
        //Notices View Initializations
        networkBusyAlert = (TextView) findViewById(R.id.Main_Network_Busy_Alert_Message);
        // Each alert view is wrapped in a Notice object stored in that class's static current
        // field; the touch handler reads NoticeThree.current directly for the busy notice.
        NoticeOne.current = new NoticeOne(networkBusyAlert);
        networkAlert = (TextView) findViewById(R.id.Main_Network_Alert_Message);
        NoticeTwo.current = new NoticeTwo(networkAlert);
        recorderErrorAlert = (TextView) findViewById(R.id.Main_Recorder_Error_Alert_Message);
        NoticeFive.current = new NoticeFive(recorderErrorAlert);
        pttHoldAlert = (TextView) findViewById(R.id.Main_Ptt_Hold_Alert_Message);
        NoticeFour.current = new NoticeFour(pttHoldAlert);
        pttBusyAlert = (TextView) findViewById(R.id.Main_Ptt_Busy_Alert_Message);
        NoticeThree.current = new NoticeThree(pttBusyAlert);
        warningAlert = (TextView) findViewById(R.id.Main_Warning_Alert_Message);
        NoticeSix.current = new NoticeSix(warningAlert);

        // Load sounds
        soundIds = new HashMap<Integer, Integer>();
        // Up to 10 simultaneous streams on the music stream. Samples load in SoundLoaderTask, so a
        // playSound call made before its sample is in soundIds plays nothing.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        new SoundLoaderTask().execute(new Integer[0]);

        // Initialize Google Admob
        String appId = getString(R.string.ADMOB_APP_ID);
        MobileAds.initialize(this, appId);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_AD_UNIT_ID));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Open next interstital Ad
                requestInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //Open next interstital Ad
                requestInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
            }
        });
        // Get Ads Container Layout View
        adsContainer = (LinearLayout) findViewById(R.id.adsContainer);

        // Get the ad view from the Activity layout.
        adView = (AdView) findViewById(R.id.adView);
        // Premium users get the banner removed and no interstitial requested; everyone else loads
        // a banner and the first interstitial.
        if (premiumUser) {
            // Remove ads from the main View
            removeAdView();
        } else {
            // Request an ad
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            // Load first interstitial ad
            requestInterstitialAd();
        }

        //Get FCM ID
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId();
        OnCompleteListener<InstanceIdResult> tokenListener = new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> result) {
                if (!result.isSuccessful()) {
                    result.getException();
                    return;
                }
                // Get new FCM registration token
                result.getResult().getToken();
            }
        };
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, tokenListener);

        //--------------------------------------------------------------------------------------------------------------------
        //Application parameters
        //--------------------------------------------------------------------------------------------------------------------
        // Get Package Installer
        final int currentapiVersion = Build.VERSION.SDK_INT;
        // The installer package is sent to the server. When the platform returns null it becomes
        // "None", while a thrown error leaves the earlier value, which is empty on first start.
        try {
            installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
        } catch (java.lang.Throwable th) {
        }
        if (installerPackage == null) {
            installerPackage = "None";
        }

        // Get application Signature
        appSignature = "---";
        // Takes the first signing certificate as a character string. Any failure, or an empty list
        // of signatures, leaves "---".
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                appSignature = signature.toCharsString();
                break;
            }
        } catch (Exception e) {
        }

        // Getting deviceType
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // GSM phones on API levels above P use ANDROID_ID and report "GSM2"; older ones send the
        // telephony device id. All other phones try the hardware serial and fall back to
        // ANDROID_ID below.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            deviceType = "GSM";
            if (currentapiVersion > Build.VERSION_CODES.P) {
                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                deviceType = "GSM2";    // For Android 10 & above devices
            } else {
                deviceId = telephonyManager.getDeviceId();
            }
        } else {
            deviceType = "NON_GSM";
            if (currentapiVersion >= Build.VERSION_CODES.P) {
                // Without the privileged phone state right (all ordinary apps from Android 10 on)
                // the serial is refused, and the Android ID below takes its place.
                try {
                    deviceId = Build.getSerial();
                } catch (SecurityException e) {
                    deviceId = null;
                }
            } else {
                deviceId = Build.SERIAL;
            }
            boolean allZeros = true;
            // A serial that is null or shorter than eight characters is replaced by ANDROID_ID;
            // "unknown" has seven characters, so the length rule covers it. A longer serial made
            // only of zeros, such as "00000000", is also replaced, while "00000001" is kept.
            if (deviceId == null || deviceId == "unknown" || deviceId.length() < 8) {
                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else {
                // A serial made only of zeros is replaced by the Android ID
                for (int i = 0; i < deviceId.length(); i++) {
                    if (deviceId.substring(i, i + 1).equals("0")) {
                        continue;
                    } else {
                        allZeros = false;
                        break;
                    }
                }
                if (allZeros) {
                    deviceId = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
        }

        // appVersion starts empty and gets a default only when null. The statement after this
        // block moves the first five characters of deviceId to the end, so "abcdefgh" becomes
        // "fghabcde". deviceId must therefore have at least five characters.
        if (appVersion == null) {
            appVersion = "0";
        }

        //Rotate deviceId by five characters
        deviceId = deviceId.substring(5, deviceId.length()) + deviceId.substring(0, 5);

        runOnUiThread(new StyledTextRunnable(this));
        // A socket is built here even without a user name, so disconnectSocket has a socket to
        // work on when the name dialog saves.
        initSocket();

        //Connect to server only when the user enters his user name
        if (userName.equals("")) {
            // With no saved name, connecting waits for the name dialog, whose save button
            // connects.
            showUserNameDialog();
        } else {
            connectSocket();
        }

        //--------------------------------------------------------------------------------------------------------------------
        //Application Control Init
        //--------------------------------------------------------------------------------------------------------------------
        micButton.setOnTouchListener(ticcTouch);

        // The menu button opens the drawer and counts toward the interstitial, the room button
        // asks the server for rooms, and the send button echoes and broadcasts the chat line. Each
        // plays click sound 4; send plays it only when there is text.
        actionPerform = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.Main_Menu_Button:
                        playSound(4);
                        drawerLayout.openDrawer(GravityCompat.START);
                        onMenuPressed();
                        break;
                    case R.id.Main_Room_Button:
                        playSound(4);
                        getRoomsList();
                        break;
                    case R.id.Main_Chat_Send_Button:
                        if (!TextUtils.isEmpty(chatInput.getText())) {
                            playSound(4);
                            final SpannableString spannablebcst;
                            String message = chatInput.getText().toString().trim();
                            // The local echo uses the sender's own shortName plus " You:\n". With
                            // a five-character shortName, red covers [0,5), green covers [6,11),
                            // which holds "You:\n", and white covers the message from 11 onward.
                            String Outputbcst = shortName(deviceId) + " You:\n" + message + "\n";
                            spannablebcst = new SpannableString(Outputbcst);
                            int start = 0;
                            int end = shortName(deviceId).length();
                            spannablebcst.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);
                            spannablebcst.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
                            start = end + 1;
                            end = shortName(deviceId).length() + 6;
                            spannablebcst.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
                            spannablebcst.setSpan(new ForegroundColorSpan(Color.GREEN), start, end, 0);
                            start = end;
                            end = spannablebcst.length();
                            spannablebcst.setSpan(new RelativeSizeSpan(1.0f), start, end, 0);
                            spannablebcst.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, 0);

                            runOnUiThread(new AppendLogRunnable(instance, spannablebcst));
                            chatScroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                            chatInput.setText("");
                            //Hide Keyboard
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);

                            // The line is echoed locally before this check, so it appears in the
                            // log even when it cannot be sent and the toast shows instead.
                            if (serverConnected && socketAuthenticated && talkAllowed) {
                                socket.emit("broadcase-message-to-room", deviceId, userName, message);
                            } else {
                                instance.runOnUiThread(new ShowToastRunnable(instance, "No Network Connection"));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        menuButton.setOnClickListener(actionPerform);
        roomButton.setOnClickListener(actionPerform);
        chatSendButton.setOnClickListener(actionPerform);
    }

    /**
     * Plays the sample stored under key at full volume, normal rate and no loop, and remembers its
     * stream id. Any failure is swallowed: soundIds returns null for a key that SoundLoaderTask
     * has not loaded yet, and soundPool is null after onDestroy.
     */
    public static void playSound(int key) {
        try {
            if (instance.soundEnabled) {
                soundStreams[key] = soundPool.play(soundIds.get(key).intValue(), 1, 1, 1, 0, 1.0f);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tears down in dependency order. The socket goes first, with socket.off() removing every
     * listener so its disconnect does not start a rebuild. Then come the timers, playback,
     * recorder, sounds and billing connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }

        // The timers end with the screen; stopDelayTimer still resets the talk state.
        reconnectTimer.cancel();
        connectTimeoutTimer.cancel();
        ledBlinkTimer.cancel();
        talkCountdownTimer.cancel();
        cooldownTimer.cancel();
        audioLevelTimer.cancel();
        if (audioPlayer != null && audioPlayer.audioTrack != null) {
            audioPlayer.audioTrack.release();
        }

        if (recorderThread != null) {
            recorderThread.stopRecording();
            recorderThread.release();
            recorderThread = null;
        }

        // soundPool used for button sounds
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        BillingHelper iabHelper = billingHelper;
        if (iabHelper != null) {
            iabHelper.setupDone = false;
            // The service is unbound only when the helper reached it. The helper is then marked
            // disposed, and its context, connection, service and listener are cleared.
            if (iabHelper.serviceConnection != null && iabHelper.context != null && iabHelper.service != null) {
                iabHelper.context.unbindService(iabHelper.serviceConnection);
            }
            iabHelper.disposed = true;
            iabHelper.context = null;
            iabHelper.serviceConnection = null;
            iabHelper.service = null;
            iabHelper.purchaseListener = null;
        }
    }

    /**
     * Counts menu opens and, for non-premium users, mic releases. Because of the pre-increment,
     * the ad comes on the press after the limit: with menuPressLimit at 8, presses 1 to 8 do
     * nothing, and press 9 resets the count and shows the interstitial if one is loaded.
     */
    public void onMenuPressed() {
        //Flash Full Screen Ad every menuPressLimit
        if (++menuPressCount > menuPressLimit) {
            menuPressCount = 0;
            if (!premiumUser) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Posts the dialog through runOnUiThread, so socket callbacks can call this directly.
     */
    public final void showAlert(final String title, final String message, final String positiveButton) {
        runOnUiThread(new AlertDialogRunnable(this, title, message, positiveButton));
    }


    /**
     * Loads the eight samples on a background thread under keys 0 to 7. This class plays 3 after a
     * recording ends, 4 for clicks and 7 when incoming audio stops.
     */
    public class SoundLoaderTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            soundIds.put(0, soundPool.load(MainActivity.this, R.raw.ding, 1));
            soundIds.put(1, soundPool.load(MainActivity.this, R.raw.pling, 1));
            soundIds.put(2, soundPool.load(MainActivity.this, R.raw.accomplished, 1));
            soundIds.put(3, soundPool.load(MainActivity.this, R.raw.unconvinced, 1));
            soundIds.put(4, soundPool.load(MainActivity.this, R.raw.click, 1));
            soundIds.put(5, soundPool.load(MainActivity.this, R.raw.chime, 1));
            soundIds.put(6, soundPool.load(MainActivity.this, R.raw.clickclick, 1));
            soundIds.put(7, soundPool.load(MainActivity.this, R.raw.klok, 1));
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    //Menu Logic
    //--------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the dispatcher
        // handle it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Quit goes to the back dispatcher like a back press. The drawer closes after every choice,
     * and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_rooms_list) {
            getRoomsList();
        } else if (id == R.id.nav_change_name) {
            showUserNameDialog();
        } else if (id == R.id.nav_upgrade) {
            showUpgradeDialog();
        } else if (id == R.id.nav_settings) {
            showSettingsDialog();
        } else if (id == R.id.nav_privacy_policy) {
            showPrivacyPolicy();
        } else if (id == R.id.nav_quit) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Audio Playback Code
    public AudioPlayer audioPlayer;
    /**
     * audioPlayer is built by joinRoomListener and fed by pttAudioListener. recordingThreadHolder
     * holds the PollingThread from a press until stopTalking.
     */
    public Thread recordingThreadHolder;

    /**
     * Needs a live authenticated session; otherwise only a toast appears. The server answers with
     * a rooms-list event.
     */
    void getRoomsList() {
        if (serverConnected && socketAuthenticated) {
            socket.emit("rooms-list-request", deviceId, userName);
            showProgress((String) getResources().getText(R.string.CONNECTING_SERVER));
        } else {
            runOnUiThread(new ShowToastRunnable(this, "No Network Connection"));
        }
    }

    /**
     * Sends the current roomId along with the choice; after a room change that id is 0. The server
     * answers with join-room-response.
     */
    void joinRoom(String room, String country) {
        if (serverConnected && socketAuthenticated) {
            socket.emit("join-room-request", deviceId, userName, room, country, roomId);
            showProgress((String) getResources().getText(R.string.CONNECTING_SERVER));
        } else {
            runOnUiThread(new ShowToastRunnable(this, "No Network Connection"));
        }
    }

    /**
     * Shows a room and country picker over the given lists that the back button cannot dismiss. A
     * previously chosen room is preselected, and the country falls back to defaultCountry.
     * Pressing select stores the choice; only if the room or country changed does it reset roomId
     * and rebuild the connection, after which server-connected joins the stored room.
     */
    public void showRoomSelector(List rooms, List countries) {
        if (roomDialog != null) {
            roomDialog.dismiss();
        }

        roomDialog = new Dialog(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        final View layout = layoutInflater.inflate(R.layout.activity_room_select, null);
        roomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        roomDialog.setContentView(layout);
        roomDialog.setTitle("");//set title
        roomDialog.setCancelable(false); // not cancelable with the back button
        roomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        roomDialog.show(); // use this to show the dialog

        TextView descriptionTextView = (TextView) layout.findViewById(R.id.Room_Select_Description_TextVide);
        Button selectButton = (Button) layout.findViewById(R.id.Room_Select_Select_Button);
        final Spinner roomspinner = (Spinner) layout.findViewById(R.id.Room_Select_Room_Spinner);
        final Spinner countryspinner = (Spinner) layout.findViewById(R.id.Room_Select_Country_Spinner);
        //Fill RoomsList Spinner
        ArrayAdapter<String> roomDataAdapter;
        roomDataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, rooms);
        roomDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        roomspinner.setAdapter(roomDataAdapter);    // attaching data adapter to spinner
        //Fill CountriesList Spinner
        ArrayAdapter<String> countryDataAdapter;
        countryDataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, countries);
        countryDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        countryspinner.setAdapter(countryDataAdapter);    // attaching data adapter to spinner
        // Selecting Item from spinner
        if (!selectedRoom.equals("")) {
            // The first list entry equal to the stored name is selected; when no entry matches,
            // the spinner keeps its default first item.
            for (int i = 0; i < rooms.size(); i++) {
                if (selectedRoom.equals(rooms.get(i))) {
                    roomspinner.setSelection(i);
                    break;
                }
            }
        }
        // If defaultCountry is empty as well, no country is preselected.
        if (selectedCountry.equals("")) {
            selectedCountry = defaultCountry;
        }
        if (!selectedCountry.equals("")) {
            for (int i = 0; i < countries.size(); i++) {
                if (selectedCountry.equals(countries.get(i))) {
                    countryspinner.setSelection(i);
                    break;
                }
            }
        }
        // Adding on select listener to the Room Spinner
        roomspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old values are kept so the change tests below can compare them with the new
                // selection.
                String oldSelectedRoom = selectedRoom;
                String oldSelectedRoomCountry = selectedCountry;
                selectedRoom = String.valueOf(roomspinner.getSelectedItem());
                selectedCountry = String.valueOf(countryspinner.getSelectedItem());
                //Update Room button text
                roomButton.setText(selectedRoom);
                // A changed room or country triggers the reconnect. Choosing the same pair again
                // only closes the dialog.
                if (!oldSelectedRoomCountry.equals(selectedCountry) ||
                        !oldSelectedRoom.equals(selectedRoom)) {
                    //Exit the current room
                    roomId = 0;
                    disconnectSocket();
                    connectSocket();
                }

                if (!oldSelectedRoomCountry.equals(selectedCountry) ||
                        !oldSelectedRoom.equals(selectedRoom)) {

                    // The join note is added to the chat log as soon as the choice changes, before
                    // the server has answered.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String HTML = "<p text-align='center'><font color='red'><br/>You Joind Room '"
                                    + selectedRoom + "' In <br/>'" + selectedCountry + "'<br/></font></p>";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                                // we are using this flag to give a consistent behaviour
                                chatText.append(Html.fromHtml(HTML, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                chatText.append(Html.fromHtml(HTML));
                            }
                            chatScroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    });
                }
                roomDialog.dismiss();

            }
        });
    }

    /**
     * The field is prefilled with the saved name or, on first start, the device model. Saving
     * accepts a name of up to 12 characters that is not all blanks, stores the trimmed name,
     * reposts StyledTextRunnable, and rebuilds the connection so the server receives the new name.
     */
    public void showUserNameDialog() {

        final Dialog userNameDialog = new Dialog(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        final View layout = layoutInflater.inflate(R.layout.activity_user_name, null);
        userNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        userNameDialog.setContentView(layout);
        userNameDialog.setTitle("");//set title
        userNameDialog.setCancelable(false); // not cancelable with the back button
        userNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        userNameDialog.show(); // use this to show the dialog

        TextView userNameTextView = (TextView) layout.findViewById(R.id.User_Name_Text);
        Button saveButton = (Button) layout.findViewById(R.id.User_Name_Save_Button);
        final EditText nameEditText = (EditText) layout.findViewById(R.id.User_Name_Edit_Text);

        String userNameEditStartString = "";
        if (userName.equals("")) {
            userNameEditStartString = Build.MODEL;
        } else {
            userNameEditStartString = userName;
        }

        nameEditText.setText(userNameEditStartString);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(nameEditText.getText())) {
                    // Length is checked before trimming: "  Bob  " (7 characters) passes and is
                    // stored as "Bob", while 11 letters followed by two spaces (13) is refused.
                    if (nameEditText.getText().length() > 12) {
                        //User name longer than 12 chars
                        Toast.makeText(MainActivity.this, getResources().getText(R.string.LONG_USER_NAME_ERROE), Toast.LENGTH_SHORT).show();
                    } else if (nameEditText.getText().toString().trim().length() == 0 ||
                            nameEditText.getText().toString().trim().substring(0, 1) == " ") {
                        Toast.makeText(MainActivity.this, getResources().getText(R.string.NO_USER_NAME_EROOR), Toast.LENGTH_SHORT).show();
                    } else {
                        userName = nameEditText.getText().toString().trim();

                        PreferenceStore store = PreferenceStore.getInstance(MainActivity.this);
                        SharedPreferences.Editor editor = store.preferences.edit();
                        editor.putString(KEY_USER_NAME, userName);
                        // commit() writes synchronously, so the name is stored before the
                        // reconnect below sends it.
                        editor.commit();
                        runOnUiThread(new StyledTextRunnable(MainActivity.this));

                        //RenewConnection
                        disconnectSocket();
                        connectSocket();

                        userNameDialog.dismiss();
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.NO_USER_NAME_EROOR), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Upgrade prompt; PurchaseOptionsClick starts the purchase when the positive button is
     * pressed.
     */
    public void showUpgradeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.UPGRADE))
                .setMessage(getString(R.string.UPGRADE_TEXT))
                .setPositiveButton(getString(R.string.UPGRADE), new PurchaseOptionsClick(this))
                .setNegativeButton(getString(R.string.NOT_NOW), new IgnoreClickOne(this))
                .setOnCancelListener(new IgnoreCancelOne(this))
                .show();
    }

    /**
     * The checkbox starts from soundEnabled, and saving is handed to SaveCheckboxSettingClick
     * along with the checkbox and the dialog.
     */
    public void showSettingsDialog() {
        final Dialog settingsDialog = new Dialog(this);
        final View layout = getLayoutInflater().inflate(R.layout.activity_settings, null);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        settingsDialog.setContentView(layout);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        settingsDialog.show();

        CheckBox soundCheckBox = (CheckBox) layout.findViewById(R.id.Settings_Sound_CheckBox);
        Button saveButton = (Button) layout.findViewById(R.id.Settings_Save_Button);
        soundCheckBox.setChecked(soundEnabled);
        saveButton.setOnClickListener(new SaveCheckboxSettingClick(this, soundCheckBox, settingsDialog));
    }

    /**
     * Shows the bundled policy text in a dialog that back cannot dismiss; the accept and deny
     * handlers decide what follows. A read error leaves the text empty.
     */
    public void showPrivacyPolicy() {
        final Dialog dialog = new Dialog(this);
        View privacyPolicy = getLayoutInflater().inflate(R.layout.activity_privacy_policy, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(privacyPolicy);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Button acceptButton = (Button) privacyPolicy.findViewById(R.id.Privacy_Policy_Accept_Button);
        Button denyButton = (Button) privacyPolicy.findViewById(R.id.Privacy_Policy_Deny_Button);
        TextView privacyPolicyText = (TextView) privacyPolicy.findViewById(R.id.Privacy_Policy_Text);
        try {
            InputStream is = new EmptyInputStream(this);
            is = getResources().openRawResource(R.raw.privacy_policy_en);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            privacyPolicyText.setText(new String(buffer));
        } catch (IOException ioEx) {
        }
        acceptButton.setOnClickListener(new AcceptPolicyClick(this, dialog));
        denyButton.setOnClickListener(new PrivacyPolicyClick(this, new String[4]));
    }

    /**
     * Posts to the UI thread so socket callbacks can use it. Each call restarts the 20 s
     * connectTimeoutTimer and replaces the dialog with a new one the user cannot cancel.
     */
    public void showProgress(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                connectTimeoutTimer.cancel();
                connectTimeoutTimer.start();

                progressDialog.cancel();
                progressDialog = ProgressDialog.show(MainActivity.this, null, text, false, false);
            }
        });
    }

    /**
     * Cancels the timeout and the dialog; cancelling a dialog that is not showing has no effect.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectTimeoutTimer.cancel();
                progressDialog.cancel();
            }
        });
    }

    /**
     * Shared by every failed or rejected purchase: premium is cleared and saved, then the failure
     * alert is shown.
     */
    public void showPurchaseFailure() {
        premiumUser = false;
        PreferenceStore store = PreferenceStore.getInstance(this);
        store.savePremiumMembership(premiumUser);
        showAlert(getString(R.string.UPGRADE), getString(R.string.UNSUCCESSFULL_PURCHASE_TEXT), getString(R.string.OK));
    }

    /**
     * Shows level 0 to 10 on both meters using drawables lvl0 to lvl10, and any other value leaves
     * them unchanged. It posts to the UI thread, so it can be called from the audio and timer
     * callbacks.
     */
    public void setAudioLevel(final int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (level) {
                    case 0:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl0);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl0);
                        break;
                    case 1:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl1);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl1);
                        break;
                    case 2:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl2);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl2);
                        break;
                    case 3:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl3);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl3);
                        break;
                    case 4:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl4);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl4);
                        break;
                    case 5:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl5);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl5);
                        break;
                    case 6:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl6);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl6);
                        break;
                    case 7:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl7);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl7);
                        break;
                    case 8:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl8);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl8);
                        break;
                    case 9:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl9);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl9);
                        break;
                    case 10:
                        audioLevelLeft.setBackgroundResource(R.drawable.lvl10);
                        audioLevelRight.setBackgroundResource(R.drawable.lvl10);
                        break;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Posts the counter text so that timer callbacks can call this directly.
     */
    public void setRecordingCounter(String time) {
        runOnUiThread(new CounterTextRunnable(this, time));
    }
    //----------------------------------------------------------------------------------------------
    // Admob Functionality
    //----------------------------------------------------------------------------------------------

    public void removeAdView() {
        adsContainer.removeView(adView);
    }

    /**
     * Returns a five-character tag from positions 2 to 6 of an id, so "0123456789" gives "23456".
     * An id that is null or seven characters or shorter gives an empty string, and the chat spans
     * then begin with an empty first range.
     */
    public String shortName(String item) {
        String returnString = "";
        if (item != null && item.length() > 7) {
            returnString = item.substring(2, 7);
        }
        return returnString;
    }

    /**
     * Runs on mic release and at the talk limit. It returns audio focus, restarts the 300 ms stop
     * delay, starts the cooldown that refills the allowance, stops the PollingThread, and resets
     * the PTT counter and meter. The recorder itself keeps running until stopDelayTimer calls
     * resetTalkState.
     */
    public void stopTalking() {
        talking = false;
        // Give back the focus that the press took, so that other apps' audio resumes
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        // Cancelling before starting restarts the delay from zero, so a second release within 300
        // ms pushes resetTalkState back.
        stopDelayTimer.cancel();
        stopDelayTimer.start();
        cooldownTimer.start();
        if (recordingThreadHolder != null) {
            recordingThreadHolder.interrupt();
            recordingThreadHolder = null;
        }
        //Init Ptt Counter
        pttCounter = 0;
        setAudioLevel(0);
    }
}
