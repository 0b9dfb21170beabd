/*
 * Builds the default subscription list, with each file placed under filterDir: a general list that
 * starts enabled and a privacy list that starts disabled. The languages "de" and "zh" each get one
 * more enabled regional list, and other languages get only the first two.
 */
package lib.base.adblock.filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.base.adblock.model.Subscription;

/**
 * The filter lists offered before the user chooses any: a general list, a privacy list, and a
 * regional list for some languages. Each one is kept in its own file under the filter folder.
 */
public class SubscriptionCatalog {

    public static List<Subscription> getRecommended(String filterDir, String language) {
        List<Subscription> list = new ArrayList<>();
        list.add(entry(filterDir, "EasyList", "https://easylist.to/easylist/easylist.txt", "easylist.txt", true));
        list.add(entry(filterDir, "EasyPrivacy", "https://easylist.to/easylist/easyprivacy.txt", "easyprivacy.txt", false));
        if ("de".equals(language)) {
            list.add(entry(filterDir, "EasyList Germany", "https://easylist.to/easylistgermany/easylistgermany.txt", "easylistgermany.txt", true));
        } else if ("zh".equals(language)) {
            list.add(entry(filterDir, "EasyList China", "https://easylist-downloads.adblockplus.org/easylistchina.txt", "easylistchina.txt", true));
        }
        return list;
    }

    /**
     * The path joins dir and the file name; FilterEngine.download writes the list there, and
     * readRules reads it from there.
     */
    private static Subscription entry(String dir, String title, String url, String file, boolean enabled) {
        return new Subscription(title, url, new File(dir, file).getPath(), enabled);
    }
}
