package org.renbenex.medtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.content.MTContentManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The article page: opened by its URL, or as an article of a list whose next link opens its
 * successor.
 */
@RunWith(AppTestRunner.class)
public class MTArticleWebViewActivityTest {

    private static final String BASE = "https://content.example/articles/";

    @Test
    public void anArticleOpenedByItsUrlLoadsIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MTNavigation.openArticle(caller, BASE + "1.html", "Tips");
        Activity page = AppScreens.start(shadowOf(caller).getNextStartedActivity());
        assertEquals(BASE + "1.html", loaded(page));
    }

    /**
     * Next opens the successor, and again after coming back from it unfinished; an article
     * passed directly leads to its own successor too.
     */
    @Test
    public void nextOpensTheSuccessorEachTime() {
        MTArticle[] list = {article(1), article(2), article(3)};
        list[0].setNextArticle(list[1]);
        list[1].setNextArticle(list[2]);
        MTContentManager.getInstance().putArticles("Tips", Arrays.asList(list));
        Intent byPosition = new Intent(RuntimeEnvironment.getApplication(), MTArticleWebViewActivity.class)
                .putExtra("title", "Tips").putExtra("isRandomArticle", false).putExtra("position", 1);
        Activity page = AppScreens.start(byPosition);
        for (int tap = 0; tap < 2; tap++) {
            assertEquals(BASE + "3.html", loaded(AppScreens.start(next(page))));
        }
        Activity passed = AppScreens.start(new Intent(byPosition).putExtra("article", list[1]));
        assertEquals(BASE + "3.html", loaded(AppScreens.start(next(passed))));
    }

    private static MTArticle article(int number) {
        MTArticle article = new MTArticle();
        article.setUrl(BASE + number + ".html");
        return article;
    }

    /** Taps next; the page it starts, which then comes back without a result. */
    private static Intent next(Activity page) {
        page.findViewById(R.id.article_link_container).performClick();
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(started, Activity.RESULT_CANCELED, null);
        return started;
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
