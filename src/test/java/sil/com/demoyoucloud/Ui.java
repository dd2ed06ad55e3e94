/*
 * Holds helpers the tests use to act like a user on Robolectric. startSignedIn readies the
 * backend, the session and the location the payment screens check, then builds MainActivity. tap,
 * type, keypad and tapRow act on the top window (a showing dialog, else the activity). Each action
 * then runs the main looper, so the results of clicks and network replies are visible before the
 * next step. find, shows and texts walk the view tree and skip off-screen views, so hidden
 * ViewPager pages never match. Failures list the visible texts in reading order.
 */
package sil.com.demoyoucloud;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.state.AppState;
import stub.backend.StubBackend;
import stub.host.ShadowHostGeocoder;

/** What the tests and the launcher do with the app the way a user does: start it signed in, find texts, tap, type. */
final class Ui {
    private Ui() {}

    /** Where the host's geocoder puts the merchant's address (Shivaji Nagar, Pune). */
    static final double MERCHANT_LATITUDE = 18.5308, MERCHANT_LONGITUDE = 73.8475;

    /** The stand-in backend running, the merchant signed in, the terminal at the merchant's, then the launcher activity started. */
    static MainActivity startSignedIn() {
        // Called first so the backend is up before sign-in and before the activity makes its first
        // requests.
        StubBackend.shared();
        StubBackend.signIn(RuntimeEnvironment.getApplication());
        // Must follow signIn: the geocoder place is keyed by session fields that only exist once
        // signed in.
        atTheMerchant();
        // AppState is static and outlives an activity of an earlier test in this class loader.
        AppState.paymentTabFragments.clear();
        AppState.historyTabFragments.clear();
        AppState.accountTabFragments.clear();
        AppState.settingsTabFragments.clear();
        AppState.appTabFragments.clear();
        // setup runs create, start, resume and the first layout; settle then lets the first tab's
        // page finish scrolling in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * The host at the merchant's shop, as the payment screens' location check expects: its geocoder knows the address
     * they build from the session (address1, merchantlocation, address2), the app may read the location, and the
     * GPS has its last fix there.
     */
    private static void atTheMerchant() {
        Application app = RuntimeEnvironment.getApplication();
        // The key must match exactly how the screens build the address: the three session strings
        // joined by single spaces.
        ShadowHostGeocoder.addPlace(SessionPrefs.getString(app, "address1") + " " + SessionPrefs.getString(app, "merchantlocation")
                + " " + SessionPrefs.getString(app, "address2"), MERCHANT_LATITUDE, MERCHANT_LONGITUDE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixAt(MERCHANT_LATITUDE, MERCHANT_LONGITUDE);
    }

    /** The terminal's last known GPS fix (GPS on), as the screens opened from now on read it. */
    static void fixAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Both the provider and the fix are needed: a fix set while GPS is disabled would not be
        // the one the screens get.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main thread's work and frames for 1 s of the device's time (a tab's page scrolls in within it). */
    static void settle() {
        // 100 steps of 10 ms each advance device time by 1 s. Small steps let frame callbacks and
        // posted work run in order instead of jumping past them.
        for (int i = 0; i < 100; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets the app run (network replies arrive on the main thread) until the condition holds, for at most 10 s. */
    static void until(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, not device time, because the replies come from real
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The short real sleep gives worker threads (network, geocoder) time to post their
                // results before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, the UI it triggered still gets a full second to finish drawing
        // and animating.
        settle();
    }

    /** The screen on top in a tab's container: the last one added there and not yet removed, or null. */
    static android.support.v4.app.Fragment screenIn(android.support.v4.app.FragmentActivity activity, int container) {
        android.support.v4.app.Fragment top = null;
        // getFragments keeps the order fragments were added, so the last match in the container
        // wins as the top screen.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getId() == container && f.isAdded()) top = f;
        return top;
    }

    /** The window on top: the showing dialog if there is one, else the activity. */
    static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing decides; otherwise the
        // activity's decor is used.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The first shown TextView (buttons included) whose text is exactly this, or null. */
    static TextView find(View root, String text) {
        // Subtrees off screen are pruned whole, so a matching text on a neighbouring page is never
        // returned.
        if (!onScreen(root)) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text is on screen, or comes on screen when its scrolling screen is scrolled to it. */
    static boolean shows(Activity activity, String text) {
        // Either test counts: a text already visible, or one that becomes visible after its scroll
        // view is asked to bring it in.
        return find(top(activity), text) != null || scrollInto(top(activity), text) != null;
    }

    static void assertShows(Activity activity, String text) {
        if (!shows(activity, text)) throw new AssertionError("\"" + text + "\" is not on screen:\n" + texts(top(activity)));
    }

    /** Taps the text in the top window: the click goes to the text's nearest clickable ancestor, as a finger's would. */
    static void tap(Activity activity, String text) {
        geocoded();
        View view = find(top(activity), text);
        // Fallbacks from cheapest to dearest: the visible tree, then RecyclerViews scrolled item
        // by item, then scroll views.
        if (view == null) view = scrollTo(top(activity), text);
        if (view == null) view = scrollInto(top(activity), text);
        if (view == null) throw new AssertionError("\"" + text + "\" is not on screen:\n" + texts(top(activity)));
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
        // Draws a frame so that scrolls started by the click, such as a tab page sliding in,
        // finish before the next lookup.
        drawn(activity);
    }

    /**
     * The payment screens geocode the merchant's address on a worker thread as they open, and their location check
     * reads the answer; a finger is never faster than that answer, so a tap waits for it.
     */
    private static void geocoded() {
        // Treats the answer as arrived once no live thread has AddressGeocoder on its stack; this
        // checks the threads themselves, not a flag the app sets.
        BooleanSupplier answered = () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("AddressGeocoder"));
        if (!answered.getAsBoolean()) until("the merchant's place", answered);
        // The geocoder's result is posted to the main thread, so it is only applied once the
        // looper idles.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Draws the activity's window once, as the screen does every frame: scrolls in progress (a tab's page sliding
     * in) are finished while drawing, and Robolectric does not draw by itself.
     */
    static void drawn(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A decor with no size has not been laid out; drawing it would fail in createBitmap, so it
        // is skipped.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            settle();
        }
    }

    /** Scrolls the shown lists of the window item by item until the text comes on screen, as a finger would. */
    private static TextView scrollTo(View root, String text) {
        List<android.support.v7.widget.RecyclerView> lists = new ArrayList<>();
        lists(root, lists);
        for (android.support.v7.widget.RecyclerView list : lists) {
            // Every adapter position is tried in turn, with a settle after each, so that the
            // item's view is bound before the search.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                settle();
                TextView found = find(root, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A text laid out below the fold of a scrolling screen: scrolled into view. */
    private static TextView scrollInto(View root, String text) {
        List<TextView> candidates = new ArrayList<>();
        // findShown checks only isShown, not the visible rect, so it finds texts laid out below
        // the fold that find skips.
        findShown(root, text, candidates);
        for (TextView candidate : candidates) {
            // immediate=true asks the scrolling parents to jump rather than animate; the settle
            // then applies the layout.
            candidate.requestRectangleOnScreen(new android.graphics.Rect(0, 0, candidate.getWidth(), candidate.getHeight()), true);
            settle();
            // A candidate still off screen after the request (e.g. on a hidden page) is skipped,
            // and the next one is tried.
            if (onScreen(candidate)) return candidate;
        }
        return null;
    }

    private static void findShown(View root, String text, List<TextView> out) {
        if (!root.isShown()) return;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) findShown(((ViewGroup) root).getChildAt(i), text, out);
        }
    }

    private static void lists(View view, List<android.support.v7.widget.RecyclerView> out) {
        // Lists off screen are skipped, and so are lists with no adapter, because scrollTo reads
        // the adapter's item count.
        if (!onScreen(view)) return;
        if (view instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null)
            out.add((android.support.v7.widget.RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the view with this id in the top window. */
    static void tapId(Activity activity, int id) {
        View view = top(activity).findViewById(id);
        // Checks visibility too, because findViewById also returns views on hidden pages.
        if (view == null || !onScreen(view)) throw new AssertionError("no view " + id + " on screen:\n" + texts(top(activity)));
        view.performClick();
        settle();
    }

    /** Types the digits on the shown PIN/OTP keypad and presses its OK key. */
    static void keypad(Activity activity, String digits) {
        // Every digit goes through tap, so each key press waits for the screen to settle before
        // the next.
        for (char digit : digits.toCharArray()) tap(activity, String.valueOf(digit));
        tap(activity, "OK");
    }

    /** Waits for a dialog showing this text, then closes it with its OK button. */
    static void dismissMessage(Activity activity, String text) {
        // The message may come from a network reply, so it waits up to 10 s before pressing OK.
        until("\"" + text + "\"", () -> shows(activity, text));
        tap(activity, "OK");
    }

    /**
     * Prints the receipt on screen as at the first print: Print lists the paired printers, the first is picked, Print
     * prints; returns what the printer printed.
     */
    static String print(Activity activity) throws java.io.IOException {
        tap(activity, "Print");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        // With a printer now chosen, the second Print sends the receipt to it.
        tap(activity, "Print");
        activity.onBackPressed();
        settle();
        return printed();
    }

    /** What the printer printed last. */
    static String printed() throws java.io.IOException {
        // Reads the whole file for the last receipt and decodes it as UTF-8.
        return new String(java.nio.file.Files.readAllBytes(stub.printer.BluetoothPrinter.lastReceipt().toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Taps the row showing this text in a list of the top window (a dialog's choices), as a finger would. */
    static void tapRow(Activity activity, String text) {
        View row = find(top(activity), text);
        if (row == null) throw new AssertionError("\"" + text + "\" is not on screen:\n" + texts(top(activity)));
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Sets the text directly with no settle, so watchers run at once and the next tap does the
     * settling.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) top(activity).findViewById(id)).setText(text);
    }

    /** The visible texts of a window, top to bottom (then left to right), one per line. */
    static String texts(View root) {
        List<int[]> places = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(root, places, texts);
        // The indices are sorted, not the texts, so that each text stays paired with its on-screen
        // place; ordering is by y, then by x.
        Integer[] order = new Integer[texts.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> places.get(a)[1] != places.get(b)[1]
                ? Integer.compare(places.get(a)[1], places.get(b)[1]) : Integer.compare(places.get(a)[0], places.get(b)[0]));
        StringBuilder out = new StringBuilder();
        for (int i : order) out.append(texts.get(i)).append('\n');
        return out.toString();
    }

    /** Shown and at least partly inside its window (the ViewPager keeps its neighbour pages laid out off screen). */
    static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static void collect(View view, List<int[]> places, List<String> texts) {
        if (!onScreen(view)) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // An empty field shows its hint in brackets, e.g. "[Amount]", so the failure text
            // tells which input was blank.
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) text = "[" + ((EditText) view).getHint() + "]";
            if (!text.isEmpty()) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                places.add(at);
                // Newlines are flattened so each view keeps to one line of the output.
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), places, texts);
        }
    }

    /** The network down: the app's requests from now on find nothing listening (StubBackend.shared() brings it back). */
    static void offline() throws java.io.IOException {
        // Port 0 lets the OS pick a free port. The socket is closed when the block ends, so
        // requests to that URL find nothing listening.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            // Changes only the system property; this assumes the app reads api.url for each
            // request it makes.
            System.setProperty("api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** A "Loading please Wait..." dialog is still shown. */
    static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof sil.com.demoyoucloud.custom_views.LoadingDialog && dialog.findViewById(com.sil.ibizzmpos.R.id.prgrsbar).getVisibility() == View.VISIBLE) return true;
        return false;
    }

    /** Sends the receipt on screen with the network down: the failure is told and closed, no loading dialog stays; then the network is back. */
    static void sendOffline(Activity activity) throws java.io.IOException {
        offline();
        tap(activity, "Send");
        type(activity, com.sil.ibizzmpos.R.id.txtMono, "9876501234");
        tap(activity, "Submit");
        dismissMessage(activity, "Server error, please try again later");
        if (loading()) throw new AssertionError("the loading dialog stays over the failure");
        // Brings the network back so the steps that follow reach the backend again.
        StubBackend.shared();
    }
}
