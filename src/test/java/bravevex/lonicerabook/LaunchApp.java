/*
 * Runs the app's launch once under Robolectric with native graphics, then reports what is left on
 * screen in two forms: an indented tree of the visible views and a PNG of the window. main drives
 * the single JUnit test through JUnitCore and turns its result into the process exit code. launch
 * starts a local server through AppHost, launches the first activity, and hands that activity's
 * decor view to dump and then savePng. The server is stopped in finally, so it goes down even when
 * launching, dumping or drawing throws.
 */
package bravevex.lonicerabook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * Starts the app on the JVM as Android would, against the server stand-in on 127.0.0.1, prints
 * the views of the screen that stays and saves target/launch.png. Not a unit test (surefire does
 * not pick it up); run it with {@code mvn -q test-compile exec:exec@launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // Each failure's stack trace goes to stderr, and the exit code is 0 only when the run had
        // no failures, so a shell or build step can tell the outcome.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            Activity activity = AppHost.launch();
            System.out.println("Shown: " + activity.getClass().getName());
            dump(activity.getWindow().getDecorView(), "");
            savePng(activity.getWindow().getDecorView(), "target/launch.png");
            System.out.println("Screenshot: target/launch.png");
        } finally {
            AppHost.stopServer(server);
        }
    }

    /**
     * Walks the tree depth first. A view that isn't VISIBLE returns before its children, so a
     * hidden or gone view hides its whole subtree. A view with neither an id nor text prints
     * nothing but still visits its children at the same indent, so unnamed wrappers add no depth.
     * For example, a FrameLayout without an id that holds TextView #title "Hi" prints just that
     * TextView line at the outer indent.
     */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getId() != View.NO_ID || !text.isEmpty()) {
            String id = v.getId() != View.NO_ID ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    /**
     * Draws at the view's laid-out size, so the view must already be measured and laid out;
     * createBitmap rejects a zero width or height.
     */
    static void savePng(View v, String path) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (OutputStream out = new FileOutputStream(path)) {
            // compress reports failure by returning false rather than by throwing, so the check
            // turns that into an IOException; try-with-resources closes the file in both cases.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
        }
    }
}
