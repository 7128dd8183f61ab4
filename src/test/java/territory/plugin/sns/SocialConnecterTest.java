/*
 * Checks SocialConnecter's intents and dialogs on phones built by UnityHostExample.phone, each
 * test starting the plugin the way Unity does. start() replaces the activity field, and started()
 * and chooser() read that activity's queue of started intents, so a test must call start() first
 * and sees only what was started since. Each read removes one intent, so successive reads see
 * successive intents and null means nothing more was started. dialog() looks only at the most
 * recently shown AlertDialog.
 */
package territory.plugin.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialConnecterTest {
    private static final String BROWSER = "com.android.chrome";
    private static final String TWITTER = "com.twitter.android";
    private static final String LINE = "jp.naver.line.android";
    private static final String FACEBOOK = "com.facebook.katana";
    /**
     * Uri.fromFile turns the path into a file uri, and the share tests expect EXTRA_STREAM to
     * equal it for the path they pass.
     */
    private static final Uri IMAGE = Uri.fromFile(new File("/sdcard/shot.png"));

    private Activity activity;

    // A plugin started as Unity starts it, on a phone with only these apps.
    private SocialConnecter start(String... installed) throws Exception {
        activity = UnityHostExample.phone(Arrays.asList(installed));
        SocialConnecter connecter = new SocialConnecter();
        connecter.Init();
        return connecter;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void assertSend(String type, String packageName, Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(type, intent.getType());
        assertEquals(packageName, intent.getPackage());
    }

    // The chooser's target and its one initial intent, by package.
    private Map<String, Intent> chooser(String title) {
        Intent chooser = started();
        // The title extra is a CharSequence, so it is turned into a String before the comparison.
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Exactly one initial intent is required, which also shows that a second share does not
        // keep the first share's intents.
        assertEquals(1, initial.length);
        Map<String, Intent> byPackage = new HashMap<>();
        // The target goes in first and the initial intent second, keyed by package, so two intents
        // with the same package would leave only the initial one.
        for (Parcelable intent : new Parcelable[] {chooser.getParcelableExtra(Intent.EXTRA_INTENT), initial[0]}) {
            byPackage.put(((Intent) intent).getPackage(), (Intent) intent);
        }
        return byPackage;
    }

    private static AlertDialog dialog(String title, String message, String positive) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(positive, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void isAppInstalledChecksThePackageName() throws Exception {
        SocialConnecter connecter = start(LINE);
        assertTrue(connecter.isAppInstalled(LINE));
        assertFalse(connecter.isAppInstalled(FACEBOOK));
    }

    @Test
    public void isBrowserMatchesActivitiesThatOpenHttp() throws Exception {
        SocialConnecter connecter = start(BROWSER, TWITTER);
        // Chrome's filter accepts http; Twitter's accepts only https on twitter.com, so it is not
        // counted as a browser.
        assertTrue(connecter.isBrowser(BROWSER + ".LinkActivity"));
        assertFalse(connecter.isBrowser(TWITTER + ".LinkActivity"));
    }

    @Test
    public void sendToLineOpensLineOnlyWhenItIsInstalled() throws Exception {
        start(BROWSER).sendToLine("hello");
        assertNull(started());
        // This second start() builds a new phone and activity, so started() no longer sees the
        // first one.
        start(LINE).sendToLine("hello");
        assertView("line://msg/text/hello", started());
    }

    @Test
    public void sendToLineImageOpensLineWithThePath() throws Exception {
        start(LINE).sendToLineImage("/sdcard/shot.png");
        // The path is appended as given, so its leading slash follows the one in the prefix and
        // gives the double slash.
        assertView("line://msg/image//sdcard/shot.png", started());
    }

    @Test
    public void sendToTwitterGivesBrowsersTheWebIntentAndAppsTheText() throws Exception {
        SocialConnecter connecter = start(BROWSER, TWITTER);
        connecter.sendToTwitter("Share via", "a b&c", "/sdcard/shot.png");
        Map<String, Intent> byPackage = chooser("Share via");
        // Form encoding turns the space into "+" and "&" into "%26", so "a b&c" becomes "a+b%26c".
        assertView("https://twitter.com/intent/tweet?text=a+b%26c", byPackage.get(BROWSER));
        assertSend("image/png", TWITTER, byPackage.get(TWITTER));
        assertEquals("a b&c", byPackage.get(TWITTER).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(IMAGE, byPackage.get(TWITTER).getParcelableExtra(Intent.EXTRA_STREAM));

        // A second call does not carry the first call's intents over.
        connecter.sendToTwitter("Share via", "a b&c", "");
        assertSend("text/plain", TWITTER, chooser("Share via").get(TWITTER));
    }

    @Test
    public void sendToFacebookSharesOnlyAnImage() throws Exception {
        SocialConnecter connecter = start(FACEBOOK);
        // With an empty image path nothing is started, even though Facebook is installed.
        connecter.sendToFacebook("hi", "");
        assertNull(started());
        connecter.sendToFacebook("hi", "/sdcard/shot.png");
        Intent intent = started();
        assertSend("image/png", FACEBOOK, intent);
        assertEquals(IMAGE, intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void openIntentDialogOpensTheUriOnlyFromThePositiveButton() throws Exception {
        start().openIntentDialog("Update", "A new version is out", "Open", "Later", "market://details?id=x");
        AlertDialog dialog = dialog("Update", "A new version is out", "Open");
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button is clicked first, and the assertion before the positive click shows
        // that it started nothing.
        for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertNull(started());
            dialog.getButton(which).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertView("market://details?id=x", started());
        // No app opens the uri: no crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createSimpleDialogShowsItsTexts() throws Exception {
        start().createSimpleDialog("Notice", "Saved", "OK");
        dialog("Notice", "Saved", "OK");
    }
}
