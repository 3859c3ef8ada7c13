/*
 * Holds one news article: the ids, title and description are set once by the constructor, while
 * the link, publication date, image, view count and consulted count are filled in later through
 * setters. Because it implements Comparable, sorting a list of articles orders them by publication
 * date, newest first.
 */
package tellaria.tv.classes;

import android.support.annotation.NonNull;

public class Article implements Comparable<Article>{
    private int article_id;
    private int journal_id;
    private String titre;
    private String description;
    private String lien;
    private String date_publication;
    private int consulter;
    private int vue;
    private String image;

    public Article(int article_id, int journal_id, String titre, String description) {
        this.article_id = article_id;
        this.journal_id = journal_id;
        this.titre = titre;
        this.description = description;
    }

    public int getVue() {
        return vue;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setVue(int vue) {
        this.vue = vue;
    }

    public int getArticle_id() {
        return article_id;
    }

    public int getJournal_id() {
        return journal_id;
    }

    public String getTitre() {
        return titre;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLien() {
        return lien;
    }

    public void setLien(String lien) {
        this.lien = lien;
    }

    public String getDate_publication() {
        return date_publication;
    }

    public void setDate_publication(String date_publication) {
        this.date_publication = date_publication;
    }

    public int getConsulter() {
        return consulter;
    }

    public void setConsulter(int consulter) {
        this.consulter = consulter;
    }

    @Override
    public int compareTo(@NonNull Article another) {
        // The comparison is reversed (another against this), so a positive result places this
        // article after a later-dated one. It compares the strings character by character, so the
        // order is by time only when all dates share one fixed-width, largest-unit-first format. A
        // null date throws a NullPointerException.
        return another.getDate_publication().compareTo(this.getDate_publication()); // descending
    }
}
