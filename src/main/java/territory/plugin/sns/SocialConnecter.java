package territory.plugin.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SocialConnecter {
    /*
     * 멤버 변수 선언
     */
    private boolean isInit = false;
    private Activity context;
    private PackageManager pm;
    /**
     * Scratch list shared only by sendToTwitter, which clears it before and after use; its first
     * entry becomes the chooser's main target.
     */
    private List<Intent> intentList = new ArrayList<Intent>();

    /*
     * Initialize 함수
     */
    public void Init() {
        // Once set, context and pm stay fixed, so a later Unity activity is never picked up.
        if (!isInit) {
            context = UnityPlayer.currentActivity;
            pm = context.getPackageManager();
            isInit = true;
        }
    }

    /*
     * 지정한 패키지명의 App이 설치되어있는지 체크
     */
    public boolean isAppInstalled(String packageName) {
        try {
            // Needs pm from Init, which this method does not call itself; a missing package raises
            // NameNotFoundException and becomes false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * 지정한 Activity 이름이 http URL을 여는 브라우저 중 하나인지 체크한다.
     */
    public boolean isBrowser(String activityName) {
        boolean isCheck = false;
        // This URL only serves to ask which activities handle web links; the match below compares
        // activity class names, not package names.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://www.google.com/"));
        List<ResolveInfo> browserList = pm.queryIntentActivities(intent,
                0);
        for (ResolveInfo ri : browserList) {
            if (ri.activityInfo.name.equals(activityName)) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    /*
     * 라인으로 Text 보내기
     */
    public void sendToLine(String text) {
        if (!isInit) {
            Init();
        }
        if (isAppInstalled("jp.naver.line.android")) {
            try {
                // The text goes into the URI as given; a URI parse or launch failure is caught and
                // ignored, so the call simply does nothing.
                Intent intent = Intent.parseUri("line://msg/text/" + text,
                        Intent.URI_INTENT_SCHEME);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /*
     * 라인으로 이미지 보내기
     */
    public void sendToLineImage(String image_path) {
        if (!isInit) {
            Init();
        }
        if (isAppInstalled("jp.naver.line.android")) {
            try {
                // The path is placed in the URI unchanged, with the same silent handling of
                // failures as the text variant.
                Intent intent = Intent.parseUri(
                        "line://msg/image/" + image_path, Intent.URI_INTENT_SCHEME);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public void sendToTwitter(String chooseAppMessage, String text) {
        // A null image path makes the three-argument form send plain text only.
        sendToTwitter(chooseAppMessage, text, null);
    }

    /*
     * 트윗하기
     */
    public void sendToTwitter(String chooseAppMessage, String text, String imagePath) {
        if (!isInit) {
            Init();
        }
        intentList.clear();
        String encodedText;
        try {
            // Encoding makes the text usable as a query value, e.g. "hi there" becomes "hi+there";
            // if it fails, nothing is shown.
            encodedText = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException u) {
            return;
        }
        String url = "https://twitter.com/intent/tweet?text=" + encodedText;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Finds every activity able to view the tweet URL, such as browsers and any app registered
        // for that link.
        List<ResolveInfo> activityList = pm.queryIntentActivities(i, 0);
        Intent shareIntent;
        for (int j = 0, len = activityList.size(); j < len; j++) {
            ResolveInfo app = activityList.get(j);
            // Browsers get the view intent so they open the web tweet page; other handlers get
            // ACTION_SEND with the raw text, plus the image as a file URI when a path is given.
            if (isBrowser(app.activityInfo.name)) {
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                if (imagePath != null && !imagePath.equals("")) {
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(imagePath)));
                } else {
                    shareIntent.setType("text/plain");
                }
            }
            // Pinning each intent to its resolved package makes each chooser entry open exactly
            // that app.
            shareIntent.setPackage(app.activityInfo.packageName);
            intentList.add(shareIntent);
        }

        // With three handlers, the first becomes the chooser target and the other two appear as
        // extra entries; with none, remove(0) throws IndexOutOfBoundsException.
        Intent chooserIntent = Intent.createChooser(intentList.remove(0), chooseAppMessage);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            intentList.toArray(new Parcelable[]{}));
        context.startActivity(chooserIntent);
        // Clearing here keeps no intents alive between calls.
        intentList.clear();
    }

    /*
     * 페이스북으로 이미지 보내기
     */
    public void sendToFacebook(String text, String imagePath) {
        if (!isInit) {
            Init();
        }
        // Without an image path nothing is sent; only the image is attached, the text is not put
        // in the intent.
        if (imagePath != null && !imagePath.equals("")) {
            if (isAppInstalled("com.facebook.katana")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.setPackage("com.facebook.katana");
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(imagePath)));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /*
     * Intent Dialog 생성 함수
     */
    public void openIntentDialog(
            final String title,
            final String message,
            final String positive_text,
            final String negative_text,
            final String intent_scheme_name) {
        if (!isInit) {
            Init();
        }

        // AlertDialog must be built and shown on the activity's UI thread, so the work is posted
        // there and this method returns at once.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ad = new AlertDialog.Builder(
                        context);
                ad.setTitle(title);
                ad.setMessage(message);
                ad.setPositiveButton(positive_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                try {
                                    // The scheme string is parsed as any URI, e.g. an https or
                                    // market link; if no app can open it, the exception is
                                    // swallowed.
                                    context.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(intent_scheme_name)));
                                } catch (Exception e) {
                                }
                            }
                        });
                // A null listener means the negative button only dismisses the dialog.
                ad.setNegativeButton(negative_text, null);
                ad.show();

            }
        });


    }

    /*
     * 일반 Dialog 생성 함수
     */
    public void createSimpleDialog(
            final String title, final String message, final String ok_text) {
        if (!isInit) {
            Init();
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ad = new AlertDialog.Builder(
                        context);
                ad.setTitle(title);
                ad.setMessage(message);
                // The single button only closes the dialog, since no listener is attached.
                ad.setPositiveButton(ok_text, null);
                ad.show();

            }
        });
    }

}
