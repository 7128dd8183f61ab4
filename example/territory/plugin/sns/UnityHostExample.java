// Plays Unity's part under Robolectric, the Android host here; it checks nothing and is left out
// of the normal test run. The README gives its command.
package territory.plugin.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric, so the Android classes below are Robolectric's shadows and not a device,
 * and nothing here asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Set by run from phone() and read by printStarted, whose queue of started intents belongs to
     * this activity.
     */
    private Activity activity;

    // The activity that Unity's player sets, on a phone with the given apps; the browser and
    // Twitter get an activity that opens their links.
    static Activity phone(List<String> installed) throws Exception {
        // setup() takes the activity through create, start and resume, so it is ready to start
        // activities and show dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // phone() is called before the plugin is created, both here and in the tests, so this
        // field is set by the time Init runs.
        UnityPlayer.currentActivity = activity;
        ShadowPackageManager apps = shadowOf(activity.getPackageManager());
        for (String packageName : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            apps.installPackage(info);
            // Only the browser and Twitter get a link activity; any other package is installed
            // with no activity at all.
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addDataScheme("https");
            if (packageName.equals("com.android.chrome")) {
                // The browser accepts https and http for any host, while Twitter's filter below
                // accepts only https links whose host is twitter.com.
                links.addDataScheme("http");
            } else if (packageName.equals("com.twitter.android")) {
                links.addDataAuthority("twitter.com", null);
            } else {
                continue;
            }
            // The tests rely on this name, package plus ".LinkActivity", when they ask whether an
            // activity is a browser.
            ComponentName name = new ComponentName(packageName, packageName + ".LinkActivity");
            apps.addActivityIfNotPresent(name);
            apps.addIntentFilterForActivity(name, links);
        }
        return activity;
    }

    // As the game's C# does: create the plugin, Init, then call a method by name with strings.
    @Test
    public void run() throws Exception {
        // Comma separated packages; with no "installed" property, all four apps are on the phone.
        activity = phone(Arrays.asList(System.getProperty("installed",
                "com.android.chrome,com.twitter.android,jp.naver.line.android,com.facebook.katana").split(",")));
        SocialConnecter connecter = new SocialConnecter();
        connecter.Init();
        String args = System.getProperty("args");
        // The limit of -1 keeps trailing empty strings, so "hi|" gives the two arguments "hi" and
        // "", which an empty image path needs; every argument is a String.
        Object[] values = args == null ? new Object[0] : args.split("\\|", -1);
        for (Method method : SocialConnecter.class.getMethods()) {
            // Every public method with that name and that number of parameters is invoked,
            // overloads included; with no "call" property nothing is called.
            if (method.getName().equals(System.getProperty("call")) && method.getParameterCount() == values.length) {
                Object result = method.invoke(connecter, values);
                System.out.println(method.getReturnType() == void.class ? "called " + method.getName() : "returned " + result);
            }
        }
        // Drains what the call started, so the second printStarted shows only what the button
        // started.
        printStarted();
        // Null when the call showed no dialog, which skips the button step.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            System.out.println("buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " / "
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            System.out.println("pressing the positive button");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog's click handling is posted to the main looper, so idling runs the
            // listener before the started intents are read.
            shadowOf(Looper.getMainLooper()).idle();
            printStarted();
        }
    }

    private void printStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println(intent == null ? "nothing started" : "started:");
        // Each getNextStartedActivity removes the intent it returns, so the loop stops at null
        // once the queue is empty.
        for (; intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            print("  ", intent);
        }
    }

    private static void print(String indent, Intent intent) {
        System.out.println(indent + intent.getAction() + " data=" + intent.getDataString() + " type="
                + intent.getType() + " package=" + intent.getPackage() + " text="
                + intent.getStringExtra(Intent.EXTRA_TEXT) + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A chooser's target and initial intents are printed one indent deeper, through the same
        // method.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            System.out.println(indent + "title " + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + ", target and initial:");
            print(indent + "  ", (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
            for (Parcelable initial : intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                print(indent + "  ", (Intent) initial);
            }
        }
    }
}
