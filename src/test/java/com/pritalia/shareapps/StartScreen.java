/*
 * Runs one Robolectric test method from a plain main, so that an activity named by the "screen"
 * system property can be brought up from the command line. Host.show builds and sets up the
 * activity and idles the main looper. It then prints the visible view tree with resource-id names
 * and texts, draws the decor view into a bitmap, and writes it as a PNG to the path in the "png"
 * property. main prints any failure traces and exits with 0 on success and 1 otherwise.
 */
package com.pritalia.shareapps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/** The README's start command: Robolectric hosts one activity of the manifest (with the manifest's application),
 *  prints the window's visible texts and view ids, and writes target/screen.png. Not a test. */
public class StartScreen {
    public static void main(String[] args) {
        // Request.method runs only Host.show, under the RobolectricTestRunner named on Host.
        Result result = new JUnitCore().run(Request.method(Host.class, "show"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void show() throws Exception {
            // A missing "screen" property, an unknown class or a non-Activity class makes this
            // throw, and main then reports it as a failure.
            Class<? extends Activity> screen = Class.forName(System.getProperty("screen")).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("screen: " + screen.getName());
            print(root, "");
            // createBitmap throws on a zero width or height, so the decor view must already be
            // laid out by setup.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + System.getProperty("png"));
        }

        private static void print(View view, String indent) {
            // Hidden or gone views are skipped along with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) return;
            // Views with no id (id 0 or less) skip the name lookup.
            String id = view.getId() > 0 ? safeName(view) : "";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            // Only views with an id name or text get a line, but the children of every visible
            // group are still visited, two spaces deeper.
            if (!id.isEmpty() || !text.isEmpty())
                System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }

        private static String safeName(View view) {
            try {
                // Ids missing from the resources make getResourceEntryName throw; the view is then
                // printed without an id.
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
