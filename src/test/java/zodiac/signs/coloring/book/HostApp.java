package zodiac.signs.coloring.book;

import android.content.ComponentName;
import android.content.Intent;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import zodiac.signs.coloring.book.library.BookLibrary;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the Application under Robolectric, for the start and the tests. Robolectric
 * hands a bound service's binder over only when told it, so the real PublishService's binder is
 * registered for the app's binding. It also makes a new Application for each test in one process,
 * while the library may be initialised once a process and Picasso keeps its first context: both
 * are dropped before the app starts again.
 */
public class HostApp extends ColoringApplication {

    @Override
    public void onCreate() {
        try {
            setStatic(BookLibrary.class, "instance", null);
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // not shut down: that unregisters a receiver from the last test's Application
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PublishService service = Robolectric.buildService(PublishService.class).create().get();
        Intent intent = new Intent(this, PublishService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, PublishService.class), service.onBind(intent));
        super.onCreate();
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
