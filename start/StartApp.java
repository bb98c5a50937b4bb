/*
 * Walks the app screen by screen. start() builds each launched activity, then settle() runs the
 * main looper until the app starts another activity or time runs out. show() prints and draws the
 * screen, then queued services are created, and their work may start the next activity. The state
 * the steps share is ShadowApplication's queues of started activities and services, plus the toast
 * count, which lets settle() print each toast once.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * The app's start, as a phone would run it: the shop server stand-in on this machine, then the launcher activity of
 * the manifest under Robolectric, following each activity and service the app starts until it settles. Prints what
 * each screen shows and saves a PNG of it under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Toasts already printed. ShadowToast's count only grows, so a larger value means new toasts.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // The server starts first and stops in finally, so the port is freed even when a screen
        // throws.
        ShopServer server = ShopServer.start(8765);
        try {
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // At most ten screens, so an app that keeps starting activities still ends. A null
            // next means nothing more was started.
            for (int screen = 1; next != null && screen <= 10; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle(10000);
                show(activity, screen);
                startServices();
                // Takes the activity the screen or a service asked for, which is built on the next
                // pass.
                next = shadowApp.getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /** Creates each service the app started, as Android would, and lets it run. */
    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            System.out.println("service: " + intent.getComponent().getShortClassName());
            // Robolectric does not run services by itself, so create followed by startCommand with
            // start id 1 stands in for the system.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
            settle(10000);
        }
    }

    /** Runs the main looper until an activity is started or the time is up; network replies come on other threads. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Stops as soon as an activity is waiting, and only peeks, so the activity stays queued
        // for start() to take.
        while (System.currentTimeMillis() < end && shadowApp.peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The sleep lets reply threads post back to the main looper between idles, and about
            // 200 passes fill the 10 s limit.
            Thread.sleep(50);
        }
    }

    private void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + name + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        // A window that was never laid out has zero size, and createBitmap throws on a zero width
        // or height, so drawing is skipped.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screen + "-" + name + ".png");
            // Creates target/screens for the first screen. Names start with the screen number,
            // such as 1-MainActivity.png.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file);
        }
    }

    /**
     * Walks the tree depth first in child order. A view that is not visible hides its whole
     * subtree, and line breaks are flattened so each text prints on one line.
     */
    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
