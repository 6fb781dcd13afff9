package jp.co.draratro.mc.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.RemoteDataStub;

/**
 * Runs the app in Robolectric as the launcher starts it, prints what the screen shows and writes
 * target/start-0.png. -Dtap=id,id=text,enter,... then taps those views (by resource id name), types
 * the text into them, or presses enter in the field typed into last, one after the other, printing and
 * saving the screen after each. Run with:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDarkeningWebSettings.class,
        instrumentedPackages = "androidx.webkit")
public class StartApp {

    @Test
    public void start() throws Exception {
        RemoteDataStub.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("START " + launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        settle();
        show(activity, 0);
        String taps = System.getProperty("tap", "");
        int step = 1;
        View typedInto = null;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            String[] nameAndText = tap.split("=", 2);
            int id = app.getResources().getIdentifier(nameAndText[0].trim(), "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View target = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                    ? dialog.findViewById(id) : activity.findViewById(id);
            if (tap.equals("enter")) {
                target = typedInto;
            } else if (target != null && !target.isShown()) {
                target = null;
            }
            System.out.println("TAP " + tap + (target == null ? " (not on screen)" : ""));
            if (target != null && tap.equals("enter")) {
                ((TextView) target).onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else if (target != null && nameAndText.length == 2) {
                typedInto = target;
                target.requestFocus();
                settle();
                ((TextView) target).setText(nameAndText[1]);
            } else if (target != null) {
                target.performClick();
            }
            settle();
            show(activity, step++);
        }
        RemoteDataStub.stop();
    }

    private static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) App.getAppExecutor();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (executor.getTaskCount() != executor.getCompletedTaskCount()
                || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void show(Activity activity, int step) throws IOException {
        View window = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + step + ": " + activity.getClass().getSimpleName());
        print(window, "  ");
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("DIALOG " + dialog.getClass().getSimpleName());
            print(dialogView, "  ");
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            canvas.translate((shot.getWidth() - dialogView.getWidth()) / 2f,
                    bottom ? shot.getHeight() - dialogView.getHeight() : (shot.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        String file = "target/start-" + step + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT " + file + " " + shot.getWidth() + "x" + shot.getHeight());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0x00FFFFFF ? view.getResources().getResourceEntryName(view.getId()) : "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (text.length() == 0 && view instanceof TextView && ((TextView) view).getHint() != null) {
            text = ((TextView) view).getHint();
        }
        if (text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + text + "\"");
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
