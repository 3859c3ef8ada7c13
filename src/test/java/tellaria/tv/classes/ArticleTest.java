/*
 * Checks that sorting articles with Collections.sort orders them by publication date, newest
 * first. A helper builds each article with fixed placeholder fields apart from its id and its date
 * string.
 */
package tellaria.tv.classes;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private static Article article(int id, String date) {
        Article article = new Article(id, 1, "titre " + id, "description " + id);
        article.setDate_publication(date);
        return article;
    }

    @Test
    public void sortPutsTheNewestFirst() {
        List<Article> articles = new ArrayList<>(Arrays.asList(
                article(1, "2024-03-01 08:00:00"),
                article(2, "2025-01-15 12:30:00"),
                article(3, "2024-11-30 23:59:59")));

        // The dates run 2025-01-15 for id 2, 2024-11-30 for id 3 and 2024-03-01 for id 1, so the
        // sorted ids must read 2, 3, 1.
        Collections.sort(articles);

        assertEquals(2, articles.get(0).getArticle_id());
        assertEquals(3, articles.get(1).getArticle_id());
        assertEquals(1, articles.get(2).getArticle_id());
    }
}
