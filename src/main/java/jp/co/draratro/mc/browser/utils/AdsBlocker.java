package jp.co.draratro.mc.browser.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Host lookup for the ad-block list, whose lines read "127.0.0.1 host".
 */
public class AdsBlocker {

    /**
     * The lower-case host of a URL or of a bare host such as "ads.example.com".
     */
    public static String getHost(String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException("no url");
        }
        String host = new URL(url.contains("://") ? url : "http://" + url).getHost();
        if (host.isEmpty()) {
            throw new MalformedURLException("no host in " + url);
        }
        return host.toLowerCase(Locale.ROOT);
    }
}
