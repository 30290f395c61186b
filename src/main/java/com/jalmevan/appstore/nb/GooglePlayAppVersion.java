/*
 * Fetches the public store details page of a package with Jsoup, on the AsyncTask background
 * thread. It then picks one field by its itemprop attribute, chosen by the type given to the
 * constructor. The text goes to onPostExecute, which hands it to the listener on the UI thread.
 * Any arguments passed to execute are ignored.
 */
package com.jalmevan.appstore.nb;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads one value from the store page of a package: 1 installs, 2 developer, 3 category,
 * 4 current version, 5 rating. The listener gets it on the UI thread, or null when the page
 * could not be read or holds no such value.
 */
public class GooglePlayAppVersion extends AsyncTask<String, Void, String> {

    public interface Listener {
        void result(String value);
    }

    private final String package_name;
    private final int type;
    private final Listener listener;

    public GooglePlayAppVersion(String package_name, int type, Listener listener) {
        this.package_name = package_name;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // The "store.base.url" system property can point the store pages elsewhere.
            Document document = Jsoup.connect(System.getProperty("store.base.url", "https://play.google.com") + "/store/apps/details?id=" + package_name + "&hl=en").get();
            // A type outside 1 to 5 matches no case, runs no selector and falls through to return
            // null.
            switch (type) {
                case 1:
                    return getText(document, "[itemprop=numDownloads]");
                case 2:
                    return getText(document, "[itemprop=author] [itemprop=name]");
                case 3:
                    return getText(document, "[itemprop=genre]");
                case 4:
                    return getText(document, "[itemprop=softwareVersion]");
                case 5:
                    return getText(document, "[itemprop=ratingValue]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first match is used. For example, "[itemprop=author] [itemprop=name]" gives the
     * first name element nested inside an author element.
     */
    private static String getText(Document document, String query) {
        Element element = document.selectFirst(query);
        return element == null ? null : element.text().trim();
    }

    @Override
    protected void onPostExecute(String value) {
        // listener is called without a null check, so the constructor needs a non-null listener.
        listener.result(value);
    }
}
