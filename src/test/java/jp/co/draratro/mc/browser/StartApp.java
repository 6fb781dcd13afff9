/*
 * Drives the app by hand under Robolectric with RemoteDataStub serving. It opens the launch
 * intent, then for each comma-separated step finds the target with find, acts on it, and calls
 * settle, follow and show in that order. A deque of ActivityControllers plays the task's back
 * stack, and steps always act on its top: open pushes a screen and pauses the one below, while
 * follow pushes screens the app started and pops finished ones. settle drains both the main looper
 * and the app's executor. sNightMode, sLocales and sLastToast remember what was last applied or
 * printed, so that each change is handled once.
 */
package jp.co.draratro.mc.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocaleManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.RemoteDataStub;

/**
 * Runs the app in Robolectric as the launcher starts it, prints what the screen shows and writes
 * target/start-0.png. -Dtap=... then acts on the screen step by step, printing it and saving
 * target/start-N.png after each step: id or @Text taps the view with that resource id name or text,
 * ~id or ~@Text long-presses it, id=text types into it, enter presses enter in the field typed into
 * last, back presses Back. Screens of the app that a step starts are opened, closed ones
 * dropped, and a night mode or language the app sets applied, as the system would. Run with:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowDarkeningWebSettings.class, StartApp.LoadingWebView.class,
        ShadowStartIfNeededActivity.class},
        instrumentedPackages = "androidx.webkit")
public class StartApp {

    @Test
    public void start() throws Exception {
        RemoteDataStub.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("START " + launch);
        // Touch mode is set so that focus and clicks behave as they do under a finger rather than
        // a keyboard.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        open(screens, launch);
        show(screens.peek().get(), 0);
        String taps = System.getProperty("tap", "");
        int step = 1;
        TextView typedInto = null;
        // "".split(",") would yield one empty step, so an empty property is turned into no steps.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            Activity activity = screens.peek().get();
            boolean longPress = tap.startsWith("~");
            // "~@Save" gives a long press with nameAndText ["@Save"]. "q=a=b" gives ["q", "a=b"],
            // because the limit of 2 keeps later '=' signs in the typed text.
            String[] nameAndText = tap.substring(longPress ? 1 : 0).split("=", 2);
            // "enter" targets the field typed into last. Before any typing that is null, so
            // nothing happens and "(not on screen)" is printed.
            View target = tap.equals("enter") ? typedInto : find(activity, nameAndText[0].trim());
            System.out.println("TAP " + tap + (target == null && !tap.equals("back") ? " (not on screen)" : ""));
            if (tap.equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (target != null && tap.equals("enter")) {
                typedInto.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else if (target instanceof TextView && nameAndText.length == 2) {
                typedInto = (TextView) target;
                target.requestFocus();
                settle();
                typedInto.setText(nameAndText[1]);
            } else if (target != null && longPress) {
                press(target);
            } else if (target != null && listItem(target) != null) {
                View item = listItem(target);
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
            } else if (target != null) {
                // A tapped label is often inside a clickable row or button, so the click goes to
                // the nearest clickable ancestor.
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
            }
            settle();
            follow(screens);
            show(screens.peek().get(), step++);
        }
        RemoteDataStub.stop();
    }

    /**
     * Robolectric's web view loads nothing; for trying the app, each page it is given loads at once
     * (blank), with the callbacks a WebView makes for a page it shows.
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowFocusNodeWebView {
        @RealObject
        private WebView mView;

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // The superclass records the load first, so getLastLoadedUrl still reports it.
            super.loadUrl(url, headers);
            // The callbacks are posted, so they arrive after loadUrl returns, as they would for a
            // real load. javascript: URLs and views with no client get none. The order is visited
            // history, page started, progress 100, commit visible, then finished, with a null
            // favicon.
            new Handler(Looper.getMainLooper()).post(() -> {
                WebViewClient client = getWebViewClient();
                if (client == null || url.startsWith("javascript:")) {
                    return;
                }
                client.doUpdateVisitedHistory(mView, url, false);
                client.onPageStarted(mView, url, null);
                if (getWebChromeClient() != null) {
                    getWebChromeClient().onProgressChanged(mView, 100);
                }
                client.onPageCommitVisible(mView, url);
                client.onPageFinished(mView, url);
            });
        }
    }

    /** A finger held on the middle of the view past the long-press time, then lifted. */
    private static void press(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, dispatched to the root view, so the touch travels down
        // the hierarchy as a real one does.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the main looper past the long-press timeout lets the pending long-press check
        // fire while the finger is still down. The up event reuses the same down time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The row of a list (an AdapterView) that the view is in, if any. */
    private static View listItem(View view) {
        // Climbs until the parent is an AdapterView and returns that direct child, the row. A
        // RecyclerView is not an AdapterView, so its rows fall through to a plain click.
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view.getParent() instanceof AdapterView ? view : null;
    }

    /** The shown view with that resource id name, or showing that text when it starts with @, top window first. */
    private static View find(Activity activity, String name) {
        List<View> windows = windows(activity);
        // Windows are listed bottom first, so they are walked in reverse to let a dialog's view
        // win over one beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String name) {
        // Hidden views and their whole subtrees are skipped. The search is depth-first, and the
        // first match is returned.
        if (!view.isShown()) {
            return null;
        }
        // Text must equal the whole text after the @. Ids at or below 0x00FFFFFF include those
        // from View.generateViewId, which have no resource entry name to look up, so only larger
        // ids are looked up.
        if (name.startsWith("@") ? view instanceof TextView && ((TextView) view).getText().toString().equals(name.substring(1))
                : view.getId() > 0x00FFFFFF && view.getResources().getResourceEntryName(view.getId()).equals(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void open(Deque<ActivityController<? extends Activity>> screens, Intent intent) throws Exception {
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        // The class comes from the intent's component, so the intent must be explicit. The launch
        // intent is, and follow sets the component before calling this.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(screen, intent).setup().visible());
        settle();
    }

    /**
     * Does what the system does after a tap: starts the app's own screens that were asked for
     * (the browser's single task gets the intent), and closes finished ones, handing back results.
     */
    private static void follow(Deque<ActivityController<? extends Activity>> screens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's night mode and language, once changed, are applied by recreating the screen
        int night = shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).getApplicationNightMode();
        String locales = ((LocaleManager) app.getSystemService(Context.LOCALE_SERVICE)).getApplicationLocales().toLanguageTags();
        if (night != sNightMode || !locales.equals(sLocales)) {
            sNightMode = night;
            sLocales = locales;
            RuntimeEnvironment.setQualifiers("+" + (locales.isEmpty() ? "en-rUS" : locales.split(",")[0].replace("-", "-r"))
                    + (night == UiModeManager.MODE_NIGHT_YES ? "-night" : "-notnight"));
            screens.peek().recreate();
            settle();
        }
        Intent next;
        // Every activity the top screen has started is drained. Those that resolve outside the app
        // are printed and skipped.
        while ((next = shadowOf(screens.peek().get()).getNextStartedActivity()) != null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("STARTED (another app's) " + next);
                continue;
            }
            next.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            // A WebPageActivity start while other screens are stacked pops everything above the
            // bottom screen. The intent is then delivered to that screen through newIntent instead
            // of pushing a new one.
            if (target.activityInfo.name.equals(WebPageActivity.class.getName()) && screens.size() > 1) {
                while (screens.size() > 1) {
                    screens.pop().pause().stop().destroy();
                }
                screens.peek().restart().resume().newIntent(next);
                settle();
            } else {
                System.out.println("STARTED " + next);
                open(screens, next);
            }
        }
        // Finished screens are popped one by one, and each one's result code and intent are handed
        // to the screen now on top. receiveResult throws when no matching request exists, and that
        // case is ignored.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            Activity done = screens.pop().pause().stop().destroy().get();
            try {
                shadowOf(screens.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // it was started without asking for a result
            }
            screens.peek().restart().resume();
            settle();
        }
    }

    private static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) App.getAppExecutor();
        // Each pass advances the main looper by one 16 ms frame and sleeps 20 ms so executor
        // threads can run. The loop ends only when every submitted task has completed and the
        // looper is idle, because either side can queue work for the other.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        } while (executor.getTaskCount() != executor.getCompletedTaskCount()
                || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    // The last toast printed, so that the same toast is not printed again at a later step.
    private static Toast sLastToast;
    // The values last applied. follow recreates the screen only when the app's night mode or
    // locales differ from these.
    private static int sNightMode = UiModeManager.MODE_NIGHT_AUTO;
    private static String sLocales = "";

    /** The shown windows of the activity, bottom first: its own, then its dialogs and pop-ups. */
    private static List<View> windows(Activity activity) {
        View own = activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>(List.of(own));
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Dialogs share the activity window's token. Pop-ups attached to a view carry the
            // decor's window token. Other apps' or other activities' windows match neither.
            IBinder token = root == null ? null : ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root != own && root != null && root.isShown()
                    && (token == activity.getWindow().getAttributes().token || token == own.getWindowToken())) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static void show(Activity activity, int step) throws IOException {
        System.out.println("SCREEN " + step + ": " + activity.getClass().getSimpleName());
        View own = activity.getWindow().getDecorView();
        // The shot is the size of the activity's decor view, and its own window is drawn at the
        // origin.
        Bitmap shot = Bitmap.createBitmap(own.getWidth(), own.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (View window : windows(activity)) {
            WindowManager.LayoutParams place = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != own) {
                System.out.println("WINDOW " + place.getTitle());
            }
            print(window, "  ");
            // A dimming window first darkens everything already drawn, with alpha dimAmount × 255;
            // for example, 0.6 gives 153.
            if ((place.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (place.dimAmount * 255), 0, 0, 0));
            }
            int free = shot.getWidth() - window.getWidth();
            int horizontal = Gravity.getAbsoluteGravity(place.gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
            // Gravity is resolved left-to-right. For example, a 600 px dialog centred in a 720 px
            // shot with x = 0 has free = 120 and is drawn at 60. Gravity that is neither left nor
            // right centres the window and then adds x.
            float x = horizontal == Gravity.LEFT ? place.x : horizontal == Gravity.RIGHT ? free - place.x : free / 2f + place.x;
            free = shot.getHeight() - window.getHeight();
            int vertical = place.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float y = vertical == Gravity.TOP ? place.y : vertical == Gravity.BOTTOM ? free - place.y : free / 2f + place.y;
            canvas.save();
            canvas.translate(window == own ? 0 : x, window == own ? 0 : y);
            window.draw(canvas);
            canvas.restore();
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != sLastToast) {
            System.out.println("TOAST");
            print(toast.getView(), "  ");
            sLastToast = toast;
        }
        // The path is relative to the working directory, so the PNG lands in target under the
        // directory the test runs from.
        String file = "target/start-" + step + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT " + file + " " + shot.getWidth() + "x" + shot.getHeight());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0x00FFFFFF ? view.getResources().getResourceEntryName(view.getId()) : "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        // An empty text field shows its hint instead. A view with neither text nor a resource id
        // is not printed, but its children are.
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
                // Children are indented one more step only under a view that has an id, which
                // keeps id-less wrapper layouts from adding depth.
                print(((ViewGroup) view).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
