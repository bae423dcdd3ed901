package zodiac.signs.coloring.book;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import zodiac.signs.coloring.book.home.HomeActivity;
import zodiac.signs.coloring.book.home.LauncherActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric as a user opens it (the Application, the
 * launcher, then the home screen it opens), writes a screenshot of the home screen and prints its
 * path. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = Robo.await(() -> shadowOf(launcher).getNextStartedActivity());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View decor = home.getWindow().getDecorView();
        // the centred cover is in once Picasso has delivered it
        Robo.await(() -> ((android.widget.ImageView) decor.findViewWithTag("iv_0")).getDrawable());
        File png = new File("target/home-screen.png").getAbsoluteFile();
        Robo.writePng(Robo.draw(decor), png.getPath());
        System.out.println("Screenshot of the home screen: " + png);
    }
}
