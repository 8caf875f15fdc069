/*
 * Drives MainActivity against a chat server process started by TestSupport, with a Peer socket
 * client as the second user in the same room where one is needed. setUp starts the server,
 * installs a microphone source, stores a value under MEM3, starts the activity and waits until it
 * is connected and showing the room selector. Many tests then join a room through select, which
 * also waits until one user is online. Socket callbacks arrive on other threads, so the tests poll
 * with TestSupport.waitFor rather than asserting straight after an action. tearDown disconnects
 * the peer and destroys the activity unless the test already did.
 */
package nava.apps.talkrooms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nava.apps.talkrooms.Main.MainActivity;

/** Every job that goes through the chat server stand-in, with a second client as the other user. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Kept so tearDown and leavingTheAppReleasesTheTrackAndStopsTheTimers can drive the lifecycle;
     * activity is its get().
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Null unless a test creates a second user; tearDown disconnects it only when set.
     */
    TestSupport.Peer peer;

    @Before
    public void setUp() throws Exception {
        // Returns at once when the server already listens, so one process serves every test in the
        // run.
        TestSupport.startServer();
        // The microphone: a loud 16-bit sample (12288, level 4) in buffers that take 40 ms to fill
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes each 16-bit little-endian sample as low byte 0 and high byte 0x30; the i
                // + 1 bound keeps each pair inside the buffer, so an odd size leaves its last byte
                // unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = 0;
                    data[i + 1] = 0x30;
                }
                // The sleep runs on the recording thread in real time, not on the paused main
                // looper, so buffers arrive at a steady pace; an interrupt ends the read early
                // with 0 bytes.
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // Committed synchronously, so the value is stored before the activity is built.
        TestSupport.preferences().edit().putString("MEM3", "Bob").commit();
        controller = TestSupport.startMain();
        activity = controller.get();
        // Every test starts from the room selector; a timeout here means the connection to the
        // server never completed.
        TestSupport.waitFor("the room selector", () -> MainActivity.serverConnected && activity.roomDialog != null && activity.roomDialog.isShowing());
    }

    @After
    public void tearDown() {
        if (peer != null) peer.socket.disconnect();
        // leavingTheAppReleasesTheTrackAndStopsTheTimers destroys the activity itself, and the
        // isDestroyed check keeps it from being destroyed twice.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // Without this the next test would start with whichever source the last test installed,
        // such as the failing one.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Picks by position, using indexOf on the names the activity holds, so room and country must
     * be among them. After the Select click it waits for one online user, the joining device
     * alone, so callers continue inside the room.
     */
    void select(String room, String country) throws Exception {
        Spinner rooms = activity.roomDialog.findViewById(R.id.Room_Select_Room_Spinner);
        Spinner countries = activity.roomDialog.findViewById(R.id.Room_Select_Country_Spinner);
        rooms.setSelection(activity.roomNames.indexOf(room));
        countries.setSelection(activity.countryNames.indexOf(country));
        activity.roomDialog.findViewById(R.id.Room_Select_Select_Button).performClick();
        waitForOnlineUsers(1);
    }

    /**
     * Needs both talkAllowed and the exact label, e.g. a count of 2 must read 'Online Users: 2'.
     */
    void waitForOnlineUsers(int count) throws Exception {
        TestSupport.waitFor(count + " online", () -> MainActivity.talkAllowed && activity.onlineUsersText.getText().toString().equals("Online Users: " + count));
    }

    /**
     * A touch at 0,0 with zero times, since only the action matters. Idling afterwards runs
     * whatever the press or release posted to the main looper before the caller asserts.
     */
    void touchMic(int action) {
        activity.micButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        TestSupport.idle();
    }

    /**
     * Returns the drawable resource id the meter's background was created from, e.g.
     * R.drawable.lvl4; this is how the tests read the level shown.
     */
    int level(ImageView meter) {
        return shadowOf(meter.getBackground()).getCreatedFromResId();
    }

    @Test
    public void connectsListsRoomsAndJoinsOne() throws Exception {
        // Room names come from the server, and the country spinner starts on UK before any choice.
        Spinner countries = activity.roomDialog.findViewById(R.id.Room_Select_Country_Spinner);
        assertEquals(Arrays.asList("Lobby", "Music", "Sports"), activity.roomNames);
        assertEquals("UK", countries.getSelectedItem());
        select("Music", "India");
        assertEquals("Music", activity.roomButton.getText().toString());
        // The join notice is compared as the app writes it, line break included.
        assertTrue(activity.chatText.getText().toString().contains("You Joind Room 'Music' In \n'India'"));
        // A second device in the same room and country raises the count to 2, and its disconnect
        // brings it back to 1, so departures are reported as well as arrivals.
        peer = new TestSupport.Peer("peer0000device", "Music", "India");
        waitForOnlineUsers(2);
        peer.socket.disconnect();
        waitForOnlineUsers(1);
    }

    @Test
    public void roomListFromTheRoomButtonAndTheMenu() throws Exception {
        for (Runnable open : new Runnable[]{activity.roomButton::performClick,
                () -> MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_rooms_list, 0)}) {
            // Dismissing first makes each wait prove that this opener, the button or the drawer
            // menu item, shows the dialog again.
            activity.roomDialog.dismiss();
            open.run();
            TestSupport.waitFor("the room list", () -> activity.roomDialog.isShowing());
        }
    }

    @Test
    public void chatInAndOutOfARoom() throws Exception {
        // An empty input sends nothing and raises no toast, while text sent before joining a room
        // gets the no-network toast.
        activity.chatSendButton.performClick();
        assertNull(ShadowToast.getLatestToast());
        activity.chatInput.setText("early");
        activity.chatSendButton.performClick();
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());

        select("Lobby", "UK");
        peer = new TestSupport.Peer("peer1111device", "Lobby", "UK");
        activity.chatInput.setText("hello all");
        activity.chatSendButton.performClick();
        // The local echo begins with 4e5f6, a part of the fixed ANDROID_ID that startMain sets.
        assertTrue(activity.chatText.getText().toString().contains("4e5f6 You:\nhello all\n"));
        // The peer receives device id, text, room and country in that order; the event name has to
        // match the server's exactly.
        Object[] got = peer.next("broadcase-message-to-room");
        assertArrayEquals(new Object[]{MainActivity.deviceId, "hello all", "Lobby", "UK"}, got);

        peer.socket.emit("broadcase-message-to-room", peer.deviceId, "Peer", "hi Bob");
        // Incoming lines show er111, a part of the peer's id peer1111device, then the text and the
        // country.
        TestSupport.waitFor("the peer's message", () -> activity.chatText.getText().toString().contains("er111 hi Bob\nUK\n"));

        for (int i = 0; i < 900; i++) activity.chatText.append("line " + i + "\n");
        activity.chatInput.setText("last");
        activity.chatSendButton.performClick();
        assertTrue(activity.chatText.getLineCount() <= 801);
        assertFalse(activity.chatText.getText().toString().contains("line 99\n"));
        assertTrue(activity.chatText.getText().toString().endsWith("last\n"));
    }

    @Test
    public void pushToTalkAcrossTheServer() throws Exception {
        select("Sports", "UK");
        peer = new TestSupport.Peer("peer2222device", "Sports", "UK");
        // Pressing starts recording; the peer's first ptt-audio carries device id, room and raw
        // PCM whose second byte is the high byte the microphone source writes.
        touchMic(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.recordingLayout.getVisibility());
        Object[] audio = peer.next("ptt-audio");
        assertEquals(MainActivity.deviceId, audio[0]);
        assertEquals("Sports", audio[1]);
        byte[] pcm = (byte[]) audio[2];
        assertTrue(pcm.length > 0 && pcm[1] == 0x30);
        assertEquals(4, MainActivity.pttCounter);
        // The left meter follows outgoing audio and is polled because it updates only after
        // recording has started.
        TestSupport.waitFor("the level meter", () -> level(activity.audioLevelLeft) == R.drawable.lvl4);

        // After release, 300 ms of looper time lets the stop finish: the recording layout hides
        // and recorderThread is cleared.
        touchMic(MotionEvent.ACTION_UP);
        TestSupport.idleFor(300);
        assertEquals(View.INVISIBLE, activity.recordingLayout.getVisibility());
        assertNull(MainActivity.recorderThread);

        // Incoming audio at level 7 plays, shows the talker and the meter, then a second of silence pauses it
        byte[] loud = new byte[2000];
        // Odd indexes are the high bytes, so each of the 1000 samples is 0x4A00, 18944.
        for (int i = 1; i < loud.length; i += 2) loud[i] = 0x4A;
        peer.socket.emit("ptt-audio", peer.deviceId, loud);
        // The talker label joins a part of the peer's id with the room name.
        TestSupport.waitFor("incoming audio", () -> activity.talkerText.getText().toString().equals("er222 Sports"));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.audioPlayer.audioTrack.getPlayState());
        assertEquals(R.drawable.lvl7, level(activity.audioLevelRight));
        // One second of looper time with no further packets pauses the track, clears the label and
        // drops the right meter to lvl0.
        TestSupport.idleFor(1000);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, activity.audioPlayer.audioTrack.getPlayState());
        assertEquals("", activity.talkerText.getText().toString());
        assertEquals(R.drawable.lvl0, level(activity.audioLevelRight));
    }

    @Test
    public void holdingPastTheLimitShowsTheHoldNotice() throws Exception {
        select("Sports", "India");
        touchMic(MotionEvent.ACTION_DOWN);
        // Looper time runs one second past pttMaxSeconds; the hold limit then stops talking and
        // shows the notice.
        TestSupport.idleFor(activity.pttMaxSeconds * 1000L + 1000);
        assertEquals(View.VISIBLE, MainActivity.pttHoldAlert.getVisibility());
        assertTrue(MainActivity.pttHoldAlert.getText().toString().startsWith("Can not hold PTT more than 10 Seconds."));
        assertFalse(activity.talking);
        // A new press while the notice stands is refused, and after pttWaitSeconds, 10 as
        // startMain sets it, the notice hides.
        touchMic(MotionEvent.ACTION_DOWN);
        assertFalse(activity.talking);
        TestSupport.idleFor(MainActivity.pttWaitSeconds * 1000L);
        assertEquals(View.GONE, MainActivity.pttHoldAlert.getVisibility());
    }

    @Test
    public void noticesForNoNetworkBusyRoomAndRecorderError() throws Exception {
        select("Lobby", "India");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network a press shows the network notice and does not start talking;
        // the saved info is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        touchMic(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, MainActivity.networkAlert.getVisibility());
        assertFalse(activity.talking);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestSupport.idleFor(1600);

        peer = new TestSupport.Peer("peer3333device", "Lobby", "India");
        // 200 zero bytes are enough to start playback, and a press while audio plays shows the
        // busy notice instead of recording.
        peer.socket.emit("ptt-audio", peer.deviceId, new byte[200]);
        TestSupport.waitFor("incoming audio", () -> activity.audioPlaying);
        touchMic(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, MainActivity.pttBusyAlert.getVisibility());
        touchMic(MotionEvent.ACTION_UP);
        TestSupport.idleFor(1500);

        // From here every read returns a negative code, the same value AudioRecord uses for
        // ERROR_INVALID_OPERATION; the recorder sets pendingStopFlag, and after the release the
        // error notice is visible.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return AudioTrack.ERROR_INVALID_OPERATION;
            }
        });
        touchMic(MotionEvent.ACTION_DOWN);
        TestSupport.waitFor("the recorder to fail", () -> MainActivity.pendingStopFlag);
        touchMic(MotionEvent.ACTION_UP);
        TestSupport.idleFor(300);
        assertEquals(View.VISIBLE, MainActivity.recorderErrorAlert.getVisibility());
    }

    @Test
    public void operatorBannerWarningAndPopup() throws Exception {
        // 16711680 is 0xFF0000, and the asserted text colour 0xFFFF0000 is that value with full
        // alpha.
        TestSupport.control("banner-message", "[1, 20, 16711680, \"Welcome\"]");
        TestSupport.waitFor("the banner", () -> activity.bannerText.getText().toString().equals("Welcome"));
        assertEquals(0xFFFF0000, activity.bannerText.getCurrentTextColor());

        TestSupport.control("warning-message", "[18, 10, \"Be nice\"]");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The warning both shows its text and vibrates for 300 ms; after ten seconds of looper
        // time it is gone.
        TestSupport.waitFor("the warning", () -> MainActivity.warningAlert.getVisibility() == View.VISIBLE && shadowOf(vibrator).getMilliseconds() == 300);
        assertEquals("Be nice", MainActivity.warningAlert.getText().toString());
        TestSupport.idleFor(10000);
        assertEquals(View.GONE, MainActivity.warningAlert.getVisibility());

        // The eighth element is a flag filled in with String.format, and the sixth is the link
        // that the Go button opens.
        String popup = "[\"News\", \"A new room\", \"Go\", \"Return\", \"about:blank\", \"https://talkrooms.example/news\", \"link\", \"%s\"]";
        // getShownDialogs keeps dismissed dialogs, so the popup count only grows and shown indexes
        // the new popup; both Go and Return must close it.
        for (int button : new int[]{R.id.popup_go, R.id.popup_rtn}) {
            int shown = popups().size();
            TestSupport.control("popup-page", String.format(popup, "false"));
            TestSupport.waitFor("the popup", () -> popups().size() == shown + 1);
            Dialog dialog = popups().get(shown);
            assertEquals("A new room", ((TextView) dialog.findViewById(R.id.popup_txt)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Only the Go click started an activity, with the sixth element as its data, and the
        // second read finds the queue empty, so Return opened nothing.
        assertEquals("https://talkrooms.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link that no app on the device opens: the popup still closes
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws for an intent that no activity resolves; the
        // Go click must still close the popup.
        TestSupport.control("popup-page", String.format(popup, "false"));
        TestSupport.waitFor("the popup", () -> popups().size() == 3);
        popups().get(2).findViewById(R.id.popup_go).performClick();
        assertFalse(popups().get(2).isShowing());

        // Marked for the whole session, after a popup was shown: not shown
        TestSupport.control("popup-page", String.format(popup, "true"));
        // The banner is sent after the flagged popup, so once it shows, the popup event has been
        // handled, as long as the server keeps their order; the count staying at 3 shows that no
        // popup appeared.
        TestSupport.control("banner-message", "[2, 20, 16711680, \"After\"]");
        TestSupport.waitFor("the next banner", () -> activity.bannerText.getText().toString().equals("After"));
        assertEquals(3, popups().size());
    }

    /**
     * Picks the shown dialogs that hold a popup text view, dismissed ones included, in the order
     * they were shown.
     */
    List<Dialog> popups() {
        List<Dialog> popups = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.popup_txt) != null) popups.add(dialog);
        }
        return popups;
    }

    @Test
    public void leavingTheAppReleasesTheTrackAndStopsTheTimers() throws Exception {
        select("Music", "UK");
        // Taken before destroy because the release is checked on this same object.
        AudioTrack track = activity.audioPlayer.audioTrack;
        touchMic(MotionEvent.ACTION_DOWN);
        touchMic(MotionEvent.ACTION_UP);
        // Nothing goes on after the screen: no timer, no crash or reconnection on the socket's thread
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions on other threads, such as the socket's, reach the default handler, so
        // collecting them there catches crashes after destroy; finally puts the old handler back
        // for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.pause().stop().destroy();
            // Destroy releases the playback track.
            assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
            // Real time for the socket's threads, then 7 s of looper time for any timer the
            // activity left; the counter text must stay empty and the socket field be null.
            Thread.sleep(500);
            TestSupport.idleFor(7000);
            assertEquals("", activity.recordingCounterText.getText().toString());
            assertNull(MainActivity.socket);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void stopConnectionAndServerDrop() throws Exception {
        // After the drop control the banner must show the connecting string, and then the app must
        // reconnect by itself.
        TestSupport.control("drop", "");
        TestSupport.waitFor("connecting", () -> activity.bannerText.getText().toString().equals(activity.getString(R.string.CONNECTING)));
        TestSupport.waitFor("the reconnection", () -> MainActivity.serverConnected);

        // After stop-connection the app marks connectionStopped and disconnects; looper time, real
        // time for socket threads and one more idle for what they posted then show that it stays
        // disconnected.
        TestSupport.control("stop-connection", "[true]");
        TestSupport.waitFor("the stop", () -> activity.connectionStopped && !MainActivity.socket.connected());
        TestSupport.idleFor(7000);
        Thread.sleep(500);
        TestSupport.idle();
        assertFalse(MainActivity.socket.connected());
        assertFalse(MainActivity.serverConnected);
    }
}
