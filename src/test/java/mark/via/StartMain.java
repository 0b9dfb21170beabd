/*
 * Runs Shell once outside the test suite. main hands the nested Screen class to JUnitCore so that
 * Robolectric sets up the Android environment, and the exit status reports the outcome.
 * Screen.show builds the activity from system properties, prints the visible text of its view tree
 * and renders the window to a PNG.
 */
package mark.via;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: builds Shell under Robolectric with -Dstart.url or -Dstart.action, prints what
 * the screen shows and writes target/shell.png.
 */
public class StartMain {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Each failure's trace goes to stderr, and the exit code is 0 on success and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            String url = System.getProperty("start.url", "");
            String action = System.getProperty("start.action", "");
            Intent intent = new Intent(action.isEmpty() ? (url.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW) : action);
            if (!url.isEmpty()) {
                intent.setData(Uri.parse(url));
            }
            Shell shell = Robolectric.buildActivity(Shell.class, intent).setup().get();
            View root = shell.getWindow().getDecorView();
            System.out.println("Screen of " + intent);
            print(root, "  ");
            // The decor view has to be measured and laid out before it can draw, so it is sized
            // exactly to the 720 × 1280 bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws and the run
            // fails.
            try (FileOutputStream out = new FileOutputStream("target/shell.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/shell.png");
        }

        private static void print(View view, String indent) {
            // An invisible view is skipped along with all of its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof WebView) {
                System.out.println(indent + "page: " + org.robolectric.Shadows.shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView) {
                TextView text = (TextView) view;
                // An empty TextView prints its hint with the prefix "(hint)", and a focused view
                // is marked.
                String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown + (view.isFocused() ? "  [focused]" : ""));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent);
                }
            }
        }
    }
}
