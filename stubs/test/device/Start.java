/*
 * Stands in for the device: starts MainActivity in Robolectric as a phone would, with the device
 * stand-ins registered. Arguments: text shared into the app (optional), then the user's steps:
 * "tap:<text>" taps what shows that text or hint ("tap:Back" presses Back; a menu title picks that
 * menu item) and "type:<text>" types into the field in focus. Storage permission is allowed when
 * asked. After each step it prints what the screen shows and any message; at the end it saves a
 * screenshot.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.welteria.downloadvideo.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private ActivityController<? extends Activity> controller;
    private int toasts;
    private View focused;

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader: the arguments cross as a property.
        System.setProperty("device.args", String.join("\n", args));
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        DeviceStandIns.register();
        String[] args = System.getProperty("device.args", "").split("\n");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String arg : args) {
            if (!arg.isEmpty() && !arg.startsWith("tap:") && !arg.startsWith("type:")) {
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg);
            }
        }
        start(MainActivity.class, intent);
        for (String arg : args) {
            if (arg.startsWith("tap:")) {
                System.out.println("> tap " + arg.substring(4));
                tap(controller.get(), arg.substring(4));
                settle();
            } else if (arg.startsWith("type:")) {
                ((TextView) focused).setText(arg.substring(5));
            }
        }
        Bitmap bitmap = render();
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** The windows on the screen: the current activity's and those opened over it. */
    private List<View> screen() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.subList(Math.max(0, windows.indexOf(controller.get().getWindow().getDecorView())), windows.size());
    }

    /** Draws the windows as the screen shows them, which also runs their scrolling. */
    private Bitmap render() {
        List<View> windows = screen();
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private void start(Class<? extends Activity> type, Intent intent) throws Exception {
        controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("permission asked: " + Arrays.toString(asked.requestedPermissions) + ", allowed");
            shadowOf(activity).getNextStartedActivity();
            // Every requested permission is granted with no dialog shown, unlike a device, where
            // the user sees a prompt and may deny it.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        settle();
    }

    /** Runs the main looper until the background work of the screen is done. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            render();
            Thread.sleep(100);
        }
        List<String> texts = new ArrayList<>();
        for (View window : screen()) {
            collect(window, texts);
        }
        System.out.println("screen shows: " + String.join(" | ", texts));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        if (started == null) {
            return;
        }
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started: " + started.toUri(0) + (inner == null ? "" : " with " + inner.toUri(0)));
        if (started.getComponent() != null) {
            start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        }
    }

    private void tap(Activity activity, String label) {
        if (label.equals("Back")) {
            // Back calls onBackPressed directly, without the key event a device would send.
            activity.onBackPressed();
            return;
        }
        List<View> windows = screen();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), label);
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                focused = view;
                view.performClick();
                return;
            }
        }
        // Menu titles are matched on a new menu filled only by onCreateOptionsMenu, and the item
        // goes straight to onOptionsItemSelected. On a device the menu is opened on screen and
        // onPrepareOptionsMenu also runs first.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (label.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("nothing shows " + label);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && view.isShown() && (label.contentEquals(((TextView) view).getText())
                || label.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
