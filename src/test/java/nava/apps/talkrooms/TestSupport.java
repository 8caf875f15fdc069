/*
 * Helpers the Robolectric tests share: the app's preferences, a fresh MainActivity start, running
 * the main looper, and the local chat server that ServerTest and StartApp talk to. idle and
 * idleFor only move the looper's clock, while waitFor mixes real sleeps with idles because socket
 * traffic arrives on other threads. startServer launches the server process once per run, control
 * posts operator events to it over HTTP, and Peer is a second socket client that signs in and
 * joins a room before its constructor returns.
 */
package nava.apps.talkrooms;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;

import app.pelreno.client.storage.PreferenceStore;
import nava.apps.talkrooms.Main.MainActivity;

/** What the tests share: the app's preferences, starting MainActivity and driving the main looper. */
public class TestSupport {
    /**
     * A fixed id, so this device's part of chat lines is the same in every test.
     */
    public static final String ANDROID_ID = "a1b2c3d4e5f6a7b8";
    /** The app's own server setting. */
    public static final String SERVER_URL = RuntimeEnvironment.getApplication().getString(R.string.SERVER_URL);

    public static SharedPreferences preferences() {
        // The app's own preference store, so values written here are the ones the activities read.
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).preferences;
    }

    /** The device's part and a fresh process: its ANDROID_ID set, MainActivity's statics as at start. */
    public static ActivityController<MainActivity> startMain() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Statics outlive each activity within the test JVM, so they are reset before building;
        // sampleRate and pttWaitSeconds get the values the tests rely on, such as the 10 s wait.
        MainActivity.userName = MainActivity.selectedRoom = MainActivity.selectedCountry = MainActivity.talkerName = "";
        MainActivity.serverConnected = MainActivity.socketAuthenticated = MainActivity.talkAllowed = false;
        MainActivity.recording = MainActivity.pendingStopFlag = MainActivity.pendingCounterReset = false;
        MainActivity.recorderThread = null;
        MainActivity.pttCounter = 0;
        MainActivity.sampleRate = 11025;
        MainActivity.pttWaitSeconds = 10;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup posted to the main looper before the caller gets the controller.
        idle();
        return controller;
    }

    /**
     * Runs the tasks due now without moving the clock; idleFor advances it by millis and runs what
     * falls due on the way.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, in real time, until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, because the condition may depend on server replies that
        // the looper clock does not move.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The real sleep gives socket threads time to deliver and post before the next idle.
            Thread.sleep(20);
        }
    }

    /** Lets the drawer's animation run: it moves as the window draws. */
    public static void drawFrames(MainActivity activity) {
        // 30 draws with 20 ms of looper time each: 600 ms of animation at a fixed 480 by 800 size.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            idleFor(20);
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** Starts the chat server stand-in unless it already listens; it ends with the test run. */
    public static void startServer() throws Exception {
        // Probing first lets every test and StartApp share one server process.
        if (serverListening()) return;
        Process server = new ProcessBuilder("node", "stubs/server/server.js")
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // The hook ends the process when the JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (!serverListening()) {
            // Fails after ten seconds, or at once if the process has exited, e.g. when node or the
            // script is missing; the server's output is in target/server.log.
            if (System.currentTimeMillis() > end || !server.isAlive()) throw new AssertionError("the chat server did not start");
            Thread.sleep(100);
        }
    }

    static boolean serverListening() {
        // A plain TCP connect to the URL's host and port, closed at once; any IOException, such as
        // a refused connection, means the server is not listening.
        try (java.net.Socket probe = new java.net.Socket(new URL(SERVER_URL).getHost(), new URL(SERVER_URL).getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Plays the operator on the server's control route. */
    public static void control(String event, String jsonArgs) throws Exception {
        // The route is appended to SERVER_URL directly, so that URL must end with a slash. The
        // body is the raw JSON array, and any status but 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + "control/" + event).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(jsonArgs.getBytes("UTF-8"));
        if (connection.getResponseCode() != 200) throw new AssertionError("control " + event + ": " + connection.getResponseCode());
    }

    /** Another user of the chat server, in a room. */
    public static class Peer {
        public final String deviceId;
        public final io.socket.client.Socket socket;
        /**
         * One queue per listened event, filled on the socket's thread and drained by next; only
         * the five events named in the constructor have queues.
         */
        public final Map<String, BlockingQueue<Object[]>> received = new ConcurrentHashMap<>();

        public Peer(String deviceId, String room, String country) throws Exception {
            this.deviceId = deviceId;
            IO.Options options = new IO.Options();
            // forceNew gives the peer its own connection instead of sharing one with the app's
            // socket to the same URL.
            options.forceNew = true;
            socket = IO.socket(SERVER_URL, options);
            // Listeners are registered before connect, so no reply that arrives early is lost.
            for (String event : new String[]{"authenticated", "server-connected", "join-room-response", "broadcase-message-to-room", "ptt-audio"}) {
                received.put(event, new LinkedBlockingQueue<>());
                socket.on(event, args -> received.get(event).add(args));
            }
            // Authentication is sent on every connect event.
            socket.on("connect", args -> socket.emit("authentication", new JSONObject(Map.of("user", "TalkRoom", "pass", "YOUR_SERVER_PASSWORD"))));
            socket.connect();
            // Each step waits for its reply before the next one: authenticated, then
            // server-connected, then join-room-response, so the peer is in the room when the
            // constructor returns.
            next("authenticated");
            socket.emit("user-connect-request", deviceId, "1", "Peer", "GSM2", "model", 17, 35, "TalkRoom", "None", 1, "---", "peer", false);
            next("server-connected");
            socket.emit("join-room-request", deviceId, "Peer", room, country, 0);
            next("join-room-response");
        }

        public Object[] next(String event) throws InterruptedException {
            // Waits up to 10 s for the oldest unread arguments of that event; a timeout fails the
            // test.
            Object[] args = received.get(event).poll(10, TimeUnit.SECONDS);
            if (args == null) throw new AssertionError("peer got no " + event);
            return args;
        }
    }

    public static boolean adShown() {
        // True once anything has been logged under the ad tag during the test.
        return !ShadowLog.getLogsForTag("AdsStandIn").isEmpty();
    }
}
