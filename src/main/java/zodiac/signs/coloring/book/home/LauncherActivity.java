/*
 * Splash screen that runs the loading animation while a background task parses the bundled
 * idealist.json into the application object and warms Picasso's cache with each category's default
 * cover. When the task ends it opens HomeActivity and finishes itself. The task keeps the splash
 * visible for at least 1.5 seconds in total, and onCreate, finish and onDestroy each apply the
 * same fade transition.
 */
package zodiac.signs.coloring.book.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import zodiac.signs.coloring.book.ColoringApplication;
import zodiac.signs.coloring.book.R;
import zodiac.signs.coloring.book.library.BookLibrary;
import zodiac.signs.coloring.book.util.DensityUtil;
import zodiac.signs.coloring.book.util.IdeaImgItem;
import zodiac.signs.coloring.book.util.TemplateGroup;

public class LauncherActivity extends Activity
{

    private void startPreloading() {
        // Raw AsyncTask: doInBackground and onPostExecute only forward to the typed
        // loadInBackground and onResult.
        AsyncTask<Object, Void, String> preloadTask = new AsyncTask() {
            protected String loadInBackground(Object... params) {
                long beginPreload = System.currentTimeMillis();
                try{
                    // Any read or parse failure is swallowed, leaving the application's idea list
                    // unset while the cover preloading still runs.
                    String json = DensityUtil.readStream(getAssets().open("idealist.json"));
                    Gson gson = new Gson();
                    Type resultType = new TypeToken<List<IdeaImgItem>>() {
                    }.getType();
                    final List<IdeaImgItem> items = gson.fromJson(json, resultType);
                    ColoringApplication.getInstance().setIdeaImgItems(items);
                }catch (Exception e) {
                }
                // For example a 1080px screen gives width 972 and height 972 × 1172 / 912 = 1249;
                // multiplying before the integer division keeps the precision.
                int width = (int)(DensityUtil.getScreenWidth(LauncherActivity.this ) * 0.9);
                // keep the cover aspect ratio
                int height = width * 1172 / 912;
                for(String category:BookLibrary.CATEGORIES) {
                    String path = TemplateGroup.defaultCoverPath(category);
                    // fetch() decodes into Picasso's cache with no target, so later loads with the
                    // same size and options can hit the cache.
                    Picasso.with(LauncherActivity.this)
                            .load(path)
                            .resize(width, height)
                            .centerInside()
                            .onlyScaleDown()
                            .config(Bitmap.Config.RGB_565)
                            .fetch();
                }
                // show the launcher for at least this long
                long wasted = System.currentTimeMillis() - beginPreload;
                // For example if parsing and preloading took 400 ms the thread sleeps 1100 ms; if
                // they took 1500 ms or more there is no wait.
                long min = 1500;
                if(wasted < min) {
                    try {
                        Thread.sleep(min - wasted);
                    } catch (InterruptedException ex) {
                        startPreloading();
                    }
                }
                return "";
            }

            protected void onResult(String result) {
                super.onPostExecute(result);
                // Runs on the UI thread once the background work returns; finishing drops the
                // splash from the back stack, so Back from HomeActivity does not return here.
                Intent next = new Intent(LauncherActivity.this, HomeActivity.class);
                startActivity(next);
                LauncherActivity.this.finish();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Object s) {
                onResult((String) s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // From API 11 onward executeOnExecutor runs the task on the shared thread pool instead of
        // the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // honeycomb
            preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // pre-honeycomb
            preloadTask.execute();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after finish makes the exit use the fade
        // animations.
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        final ImageView loadingView = (ImageView)findViewById(R.id.loadingView);
        ViewTreeObserver vto = loadingView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The cast requires the layout's drawable to be Animatable; returning true lets
                // the draw go ahead.
                Animatable firstDrawable = (Animatable) loadingView.getDrawable();
                firstDrawable.start();

                return true;
            }
        });

        startPreloading();
    }

    @Override
    public void onDestroy(){
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
        super.onDestroy();
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Analytics pause and resume are paired across onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
