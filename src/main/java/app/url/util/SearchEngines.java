package app.url.util;

import android.content.Context;

import app.core.SettingsProvider;
import app.search.config.SearchConfig;
import app.browser.core.settings.SearchSettings;
import app.search.BaiduEngine;
import app.search.BingEngine;
import app.search.CustomEngine;
import app.search.DuckDuckGoEngine;
import app.search.GoogleEngine;
import app.search.HaosouEngine;
import app.search.MetasoEngine;
import app.search.SearchEngine;
import app.search.ShenmaEngine;
import app.search.SogouEngine;
import app.search.StartpageEngine;
import app.search.ToutiaoEngine;
import app.search.YahooEngine;
import app.search.YandexEngine;
import app.search.model.SearchEntry;
import app.webutil.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.mod.R;

public class SearchEngines {

    /**
     * Get the ID of the built-in engine selected by the configured engine code.
     *
     * @return the engine ID
     */
    public static int getDefaultEngineId() {
        // Chooses between the active code and the default code. The fallback also differs: Google
        // (-1) when active, Baidu (-2) otherwise.
        boolean singleLine = DeviceInfo.isEnabled() && !KeyboardUtils.isKeyboardShown();
        SearchConfig conf = SearchSettings.getInstance();
        String defaultEngine = singleLine ? conf.getActiveCode() : conf.getDefaultCode();
        // The switch only maps codes to the built-in IDs that createEngine accepts; an unknown
        // code falls back like an empty one.
        if (defaultEngine != null && !defaultEngine.isEmpty()) {
            switch (defaultEngine) {
                case "bd":
                    return -2;
                case "bn":
                    return -3;
                case "gg":
                    return -1;
                case "hs":
                    return -5;
                case "mt":
                    return -12;
                case "sg":
                    return -6;
                case "sm":
                    return -4;
                case "tt":
                    return -11;
                case "yh":
                    return -8;
                default:
                    break;
            }
            return singleLine ? -1 : -2;
        }
        return singleLine ? -1 : -2;
    }

    /**
     * Get engine list
     *
     * @param context the context
     * @return engine list
     */
    public static List<SearchEntry> getEngineList(Context context) {
        // List order is display order. Baidu (-2) comes before Google in China and after it
        // elsewhere, and Yandex (-7) is added only for a Russian language setting.
        List<SearchEntry> list = new ArrayList<>();
        Locale locale = Locale.getDefault();
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        String language = locale.getLanguage().toUpperCase(Locale.ROOT);
        boolean china = "CN".equals(country);
        // In China this engine comes first
        if (china) {
            list.add(SearchEntry.create(-2, context.getString(R.string.c_)));
        }
        list.add(SearchEntry.create(-1, context.getString(R.string.ir)));
        if ("RU".equals(language) ) {
            list.add(SearchEntry.create(-7, context.getString(R.string.y1)));
        }
        if (!china) {
            list.add(SearchEntry.create(-2, context.getString(R.string.c_)));
        }
        list.add(SearchEntry.create(-3, context.getString(R.string.ca)));
        if (china) {
            // 国内搜索引擎显示在国际搜索引擎前
            list.add(SearchEntry.create(-12, context.getString(R.string.m3)));
            list.add(SearchEntry.create(-6, context.getString(R.string.rr)));
            list.add(SearchEntry.create(-11, context.getString(R.string.wj)));
            list.add(SearchEntry.create(-4, context.getString(R.string.r1)));
            list.add(SearchEntry.create(-5, context.getString(R.string.iu)));
        }
        if (!china) {
            list.add(SearchEntry.create(-8, context.getString(R.string.y0)));
            list.add(SearchEntry.create(-9, context.getString(R.string.s1)));
        }
        list.add(SearchEntry.create(-10, context.getString(R.string.gl)));
        return list;
    }

    /**
     * Extract search query from url string.
     * e.g. from https://www.baidu.com/s?wd=query to: query
     *
     * @param url the url string
     * @param format the url format
     * @return the search query or null
     */
    public static String extractSearchQuery(final String url, final String format) {
        if (url == null || url.isEmpty() || format == null || format.isEmpty()) {
            return null;
        }
        // Check host name match, e.g host : google.com (the search skips the scheme)
        int idx1 = format.indexOf('/', 8);
        if (idx1 > 0) {
            int idy1 = url.indexOf('/', 8);
            if (idy1 < 0) {
                return null;
            }
            // Compares everything up to one character before the host's slash. When the hosts
            // differ, the match is still accepted if both share one of the known search domains
            // listed below.
            if (idy1 != idx1 || !url.startsWith(format.substring(0, idx1 - 1))) {
                String[] match = {".baidu.com", ".bing.com", "/www.google.com", ".sogou.com"};
                int idz = -1, idx, idy;
                for (int i = 0; i < match.length; i++) {
                    idx = format.lastIndexOf(match[i], idx1);
                    idy = url.lastIndexOf(match[i], idy1);
                    if (idx > 0 && idy > 0) {
                        idz = i;
                        break;
                    }
                }
                // host does not match
                if (idz < 0) {
                    return null;
                }
            }
            // Baidu search path must match: /s?
            if (url.lastIndexOf(".baidu.com", idy1) > 0) {
                int idp = format.indexOf("/s?", idx1);
                if (idp > 0) {
                    int idq = url.indexOf("/s?", idy1);
                    if (idq < 0) {
                        return null;
                    }
                }
            }
        }
        // The "%s" mark
        int idx = format.indexOf("%s");
        if (idx < 0) {
            idx = format.indexOf("%S");
        }
        if (idx < 0) {
            idx = format.indexOf("%@");
        }
        // With no mark at all, idx is the format length, so the whole format acts as a prefix and
        // the value runs to the end.
        if (idx < 0) {
            idx = format.length();
        }
        // when format is "%s"
        if (idx == 0 && format.length() == 2) {
            return url;
        }
        int idq = format.indexOf('?');
        // This prefix check runs only when the format has no host slash; it compares up to the '?'
        // when the mark lies after it.
        if (idx1 < 0 && !url.startsWith(format.substring(0, idq > 0 && idx > idq ? idq : idx))) {
            // Domain name mismatch is filtered only when there is no path
            return null;
        }
        // In the format, the query string exists and the %s mark appears after it
        String key;
        int pos2;
        if (idq >= 0 && idx >= idq) {
            int idr = format.lastIndexOf('&', idx);
            if (idr >= 0) {
                // The key starts after the last '?' or '&' before the mark. For "...?ie=1&q=%s"
                // the key is "q=".
                idq = Math.max(idq, idr);
            }
            if (idq + 1 >= idx) {
                // No parameter name before the mark
                return null;
            }
            // Key in the query string
            key = format.substring(idq + 1, idx);
            // Extract the query value from url
            String value = findQueryParam(url, key, 0, false);
            // Baidu also accepts the "wd=" parameter
            if (value == null && format.lastIndexOf(".baidu.com", idx1) > 0) {
                key = "wd=";
                value = findQueryParam(url, key, 0, false);
            }
            // When the "%s" mark is at the end
            if (value == null || idx == format.length() || idx == format.length() - 2) {
                return value != null ? UrlUtils.decodeUrl(value) : null;
            }
            String expect = findQueryParam(format, key, idq, false);
            // The value must be at least as long as the expected template minus the two mark
            // characters.
            if (expect == null || value.length() < expect.length() - 2) {
                return null;
            }
            // When the parameter value in the format is only the mark
            if (expect.length() == 2) {
                return UrlUtils.decodeUrl(value);
            }
            idx = expect.indexOf("%s");
            if (idx < 0) {
                idx = expect.indexOf("%S");
            }
            if (idx < 0) {
                idx = expect.indexOf("%@");
            }
            pos2 = idx;
            // The text after the mark in the template gives the end of the query inside the value;
            // pos2 keeps the mark's offset as the start.
            idx = idx >= 0 ? (idx + 2 == expect.length() ? value.length()
                    : value.indexOf(expect.substring(idx + 2), pos2)) : -1;
            if (idx < 0) {
                return null;
            }
            key = value.substring(pos2, idx);
            return UrlUtils.decodeUrl(key);
        }
        // The %s mark is not inside a query string
        if (!url.startsWith(format.substring(0, idx))) {
            return null;
        }
        // pos2: The end position of the query value in url
        if (idx != format.length() && idx != format.length() - 2) {
            // When %s is in the middle
            pos2 = url.indexOf(format.substring(idx + 2), idx);
        } else {
            // When %s is in the end, the value ends at '?', '#' or the end of url
            pos2 = url.indexOf('?', idx);
            if (pos2 < 0) {
                pos2 = url.indexOf('#', idx);
            }
            if (pos2 < 0) {
                pos2 = url.length();
            }
        }
        if (pos2 < 0) {
            return null;
        }
        // Extract the query value from url
        String value = url.substring(idx, pos2);
        return UrlUtils.decodeUrl(value);
    }

    /**
     * Search the query string parameter from URL and extract the parameter value.
     * The parameter name must directly follow a '?' or '&' character.
     *
     * @param url the URL
     * @param key the key to search
     * @param startPos the position to start searching
     * @param decode whether to decode the value
     * @return the query value in the url
     */
    public static String findQueryParam(
            final String url, final String key, final int startPos, final boolean decode) {
        int length = key.length();
        int idx = startPos;
        // Query the position of Params name in the URL string
        while (true) {
            // A hit counts only right after '?' or '&', so a key like "q=" does not match inside
            // "aq=".
            idx = url.indexOf(key, idx);
            if (idx < 0) {
                return null;
            }
            if (idx > 0) {
                char last = url.charAt(idx - 1);
                if (last == '?' || last == '&') {
                    idx += length;
                    break;
                }
            }
            idx += length;
            // Guards against int overflow when the position moves past a hit.
            if (idx < 0) {
                return null;
            }
        }
        // Query the position of Param value in the URL string
        int idy = url.indexOf('&', idx);
        int idz = url.indexOf('#', idx);
        // The value ends at the first '&' or '#', whichever comes first.
        if (idz > 0 && (idz < idy || idy < 0)) {
            idy = idz;
        }
        // The Param value string
        String value = url.substring(idx, idy < 0 ? url.length() : idy);
        return decode ? UrlUtils.decodeUrl(value) : value;
    }

    /**
     * Create the search engine instance by engine ID.
     *
     * @param engineId the engine ID
     * @param customUrl the custom search url format
     * @return the engine instance; without a custom url, the default built-in engine
     */
    public static SearchEngine createEngine(int engineId, String customUrl) {
        switch (engineId) {
            case -12:
                return new MetasoEngine();
            case -11:
                return new ToutiaoEngine();
            case -10:
                return new DuckDuckGoEngine();
            case -9:
                return new StartpageEngine();
            case -8:
                return new YahooEngine();
            case -7:
                return new YandexEngine();
            case -6:
                return new SogouEngine();
            case -5:
                return new HaosouEngine();
            case -4:
                return new ShenmaEngine();
            case -3:
                return new BingEngine();
            case -2:
                return new BaiduEngine();
            case -1:
                return new GoogleEngine();
            default:
                if (customUrl != null && !customUrl.isEmpty()) {
                    return new CustomEngine(customUrl);
                }
                // With no custom url, the ID picked from the settings is used. That ID is always
                // built in, so the recursive call ends after one step.
                int id = getDefaultEngineId();
                return createEngine(id, "https://www.google.com/search?q=");
        }
    }

    /**
     * Get the search engine name. When the ID is invalid,
     * returns empty string, not null.
     *
     * @param context the context
     * @param engineId the engine ID
     * @return the engine name
     */
    public static String getEngineName(Context context, int engineId) {
        if (engineId == 0) {
            return "";
        }
        // Negative IDs are looked up in the built-in list for the current locale, so an engine
        // hidden in this locale (such as Yandex outside Russian) returns "".
        if (engineId < 0) {
            // Built-in engines have negative IDs
            for (SearchEntry baseEntry : getEngineList(context)) {
                if (baseEntry.getId() == engineId) {
                    return baseEntry.getName();
                }
            }
        } else {
            // Other engines are looked up in the search settings, entries of type 2 only
            SearchEntry entry = SettingsProvider.getInstance().getSearchSettings().getEntry(engineId);
            if (entry != null && entry.getType() == 2) {
                return entry.getName();
            }
        }
        return "";
    }

    /**
     * Get a list of all search engines
     *
     * @param context the context
     * @return search engine list
     */
    public static List<SearchEntry> getAllEngines(Context context) {
        List<SearchEntry> list = getEngineList(context);
        list.addAll(SettingsProvider.getInstance().getSearchSettings().getEntriesByType(2));
        return list;
    }

    /**
     * Check whether the search engine ID lies outside the built-in range
     *
     * @param engineId the search engine ID
     * @return true for positive IDs and IDs not above -999
     */
    public static boolean isValidEngineId(int engineId) {
        // IDs from -1 to -998 are treated as built in and zero is excluded.
        return engineId > 0 || engineId <= -999;
    }

}
