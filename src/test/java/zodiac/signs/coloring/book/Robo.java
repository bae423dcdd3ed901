package zodiac.signs.coloring.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import zodiac.signs.coloring.book.library.BookLibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background work (library loading, Picasso, saves) while running the main
 * looper, and draws views into PNG files.
 */
public class Robo {

    /**
     * Runs the main looper and retries until the call returns non-null or true, for up to 20 s.
     */
    public static <T> T await(Callable<T> call) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                T result = call.call();
                if (result != null && !Boolean.FALSE.equals(result)) {
                    return result;
                }
            } catch (Exception | AssertionError e) {
                // not there yet
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * Until the library's loader has listed every book: the pinned card comes last.
     */
    public static void awaitLibrary() {
        await(() -> BookLibrary.getInstance().getBook(BookLibrary.getInstance().getBookCount() - 1).pinned);
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void writePng(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
