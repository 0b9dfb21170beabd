package app.homepage;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import app.url.util.LocaleUtils;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.StringUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.url.util.IconUtils;
import app.url.util.InternalUrls;
import app.url.util.LayoutUtils;
import app.core.home.design.BackgroundDesignInfo;
import app.ui.settings.style.BookmarkStyle;
import app.core.home.design.CustomDesignInfo;
import app.core.home.design.LogoSettings;
import app.core.home.design.PreferenceStore;
import app.core.SettingsProvider;
import app.ui.data.model.Bookmark;
import app.main.data.page.HtmlUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import logging.core.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

import via.mod.R;

/**
 * 书签html/css生成器
 */
public class HomepageFiles {
    /**
     * Plain holder of the values writeCss reads; the initializers are only fallbacks, since
     * readConfig overwrites most fields from settings. itemRadius and logoRadius are computed from
     * the default sizes at construction, giving 27 each, and do not follow later changes to width
     * or height.
     */
    public static class HomepageConfig {
        /**
         * Set from the context locale; writeCss then adds direction:rtl and mirrors the bookmark
         * alignment and the submit button.
         */
        public boolean rtlLayout = false;
        // 夜间模式
        public boolean nightMode = false;
        // 强调色
        public int accentColor = Color.BLUE;
        // 背景图URL
        public String backgroundUrl = "";
        // 背景图透明度
        public float overlayAlpha = 1;
        // 毛玻璃效果
        public boolean frostedGlass = false;
        // 书签宽度
        public int itemWidth = 54;
        // 书签高度
        public int itemHeight = 54;
        // 书签圆角(dp)
        public int itemRadius = itemWidth / 2 ;
        // 书签文本反色
        public boolean titleInverted = false;
        // logo URL
        public String logoUrl = "file:///android_asset/logo.svg";
        // logo 宽度
        public int logoWidth = 0; // 自动
        // logo 高度
        public int logoHeight = 54;
        // logo 圆角(dp)
        public int logoRadius = logoHeight / 2;
        // logo 文字大小
        public int logoFontSize = 28;
        // logo 是否粗体
        public boolean logoBold = true;
        // logo 是否斜体
        public boolean logoItalic = false;
        // 搜索框 圆角(dp)
        public int searchRadius = 100;
        // 搜索框透明度
        public float searchOpacity = 0;
        // 搜索框边框宽度
        public int searchBorderWidth = 1;
        // 搜索框边框透明度
        public float searchBorderAlpha = 0.5f;
        // 底部类搜索
        public boolean searchBorderBottom = false;
        // 中心化风格
        public boolean centeredLayout;
        // 自定义CSS
        public String customCss;
        // 背景色灰度，true - 浅色，false - 深色
        public boolean lightBackground = false;

        public HomepageConfig() {}
    }

    public static Observable<String> prepareHomepage(Context context) {
        final HomepageConfig config = readConfig(context);
        // These file names match writeHomepageSync, so both entry points share one pair of files
        // and the same dirty flags.
        final String css = new File(context.getFilesDir(), "homepage.css").getAbsolutePath();
        final String html = new File(context.getFilesDir(), "homepage2.html").getAbsolutePath();
        final Observable<String> t1 = writeCssAsync(config, css);
        final Observable<String> t2 = writeHtmlAsync(context, html, css, config);

        return Observable.zip(t1, t2, (t1Res, t2Res) -> "file://" + t2Res);
    }

    public static Observable<String>
    writeHtmlAsync(Context context, String html, String css, HomepageConfig config) {
        // fromCallable defers writeHtml until subscription, so building the Observable does no
        // I/O.
        return Observable.fromCallable(() -> writeHtml(context, html, css, config))
                .subscribeOn(Schedulers.io());
    }

    public static String writeHomepageSync(Context context) {
        final HomepageConfig config = readConfig(context);
        final String cssPath = new File(context.getFilesDir(), "homepage.css").getAbsolutePath();
        final String htmlPath = new File(context.getFilesDir(), "homepage2.html").getAbsolutePath();

        writeCss(config, cssPath);
        writeHtml(context, htmlPath, cssPath, config);

        return "file://" + htmlPath;
    }

    public static Observable<String> writeCssAsync(HomepageConfig config, String path) {
        // The Pair only carries the arguments into map; writeCss runs on an io thread per
        // subscription, not when this method is called.
        return Observable.just(new Pair<>(config, path))
                .map(pair -> writeCss(pair.first, pair.second))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Skips all work and returns the path when the HTML dirty flag is clear and the file exists.
     * The flag is cleared only after a complete flush, so a failure partway keeps it set and the
     * next call rewrites the partly written file. Bookmarks and bookmark style are read from
     * settings at write time; config supplies only the search radius given to the suggestion
     * script.
     */
    public static String writeHtml(Context context, String htmlPath, String cssPath, HomepageConfig config) {
        AppSettings settings = SettingsProvider.settings();

        if (AppStateManager.get().isHtmlDirty() || !new File(htmlPath).exists()) {
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(htmlPath))) {
                String title = context.getString(R.string.jb);
                bw.write(HtmlUtils.wrapPage(title, "<link rel=\"stylesheet\" href=\"" + cssPath +
                        "\"><style></style>"));
                bw.write("<body><div class='frosted-glass' id='gesture-indicator'></div>");
                bw.write("<div id=\"content\">");
                bw.write(buildSearchHtml(context));
                List<Bookmark> bookmarks = SettingsProvider.bookmarks().list();
                // With no bookmarks the bookmark_part and box_container wrappers are left out
                // entirely.
                if (!bookmarks.isEmpty()) {
                    bw.write("<div id=\"bookmark_part\"><div id=\"box_container\">");
                    Iterator<Bookmark> iterator = bookmarks.iterator();
                    // One style lookup serves every tile, so all bookmarks share the same
                    // inverted-title and hidden-overlay choices.
                    BookmarkStyle bookmarkStyle = settings.getBookmarkStyle();

                    while (iterator.hasNext()) {
                        Bookmark bookmark = iterator.next();
                        bw.write(buildBookmarkHtml(bookmark.getUrl(), bookmark.getTitle(),
                                bookmarkStyle.isTitleInverted(), bookmarkStyle.isOverlayHidden()));
                    }
                    bw.write("</div></div>");
                }
                final String jsString = HtmlUtils.defaultScripts();
                bw.write(HtmlUtils.wrapScript(jsString));
                // Loads the suggestion script from assets and binds it to search_input; choosing a
                // suggestion fills the box, blurs it and calls search(). The radius param is
                // config.searchRadius in px, the same value writeCss gives .search_bar.
                bw.write("<script src=\"file:///android_asset/opensug2.js\"></script>" +
                        "<script type=\"text/javascript\">function show(str){var searchbox = document" +
                        ".getElementById(\"search_input\"); searchbox.value = str; searchbox.blur(); " +
                        "search();}var params = {\"radius\":'" + config.searchRadius + "px' }; " +
                        "OpenSuggestion.bind(\"search_input\",params,show); </script>");
                bw.write("</div></body></html>");

                bw.flush();
                AppStateManager.get().setHtmlDirty(false);
                Logger.info("flush homepage html file");
            } catch (Exception e) {
                // Errors are only printed; the path is still returned and the dirty flag stays
                // set.
                e.printStackTrace();
            }
        }

        return htmlPath;
    }

    /**
     * Same caching rule as writeHtml, keyed on the CSS dirty flag. Rules are appended in cascade
     * order: base layout, logo, search bar, suggestion dropdown, bookmark tiles, column media
     * queries, layout position, RTL overrides and finally customCss. Later rules, including the
     * user's custom CSS, therefore win over earlier ones of equal specificity.
     */
    public static String writeCss(HomepageConfig config, String path) {
        if (AppStateManager.get().isCssDirty() || !new File(path).exists()) {
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(path))) {
                final boolean rtlLayout = config.rtlLayout;
                final boolean darkBackground = !config.lightBackground;
                final boolean hasBackgroundImage = config.backgroundUrl != null && !config.backgroundUrl.isEmpty();
                // dark selects light text. With a background image only lightBackground decides;
                // without one, night mode also forces dark, so no image plus nightMode gives dark
                // regardless of lightBackground.
                final boolean dark = hasBackgroundImage ? darkBackground : (config.nightMode || darkBackground);
                final String color = dark ? "#fafafa" : "#1b1b1b";
                final String colorCss = "color: " + color + ";";
                // Tap highlight is a 10% overlay of the tone opposite the background.
                final String pressed = dark ? "rgba(255, 255, 255, 0.1)" : "rgba(0, 0, 0, 0.1)";
                final boolean frostedGlass = config.frostedGlass;
                final String filter = frostedGlass ? "backdrop-filter:blur(10px);" : "";
                // @example border-color: rgba(r, g, b, a)
                final String border = dark ?
                        "rgba(255, 255, 255, " + config.searchBorderAlpha + ")" :
                        "rgba(0, 0, 0, " + config.searchBorderAlpha + ")";
                // Background of the suggestion dropdown, chosen in three cases. Frosted glass, or
                // a nearly opaque bar at opacity 0.85 or more, reuses the bar's white at the same
                // opacity. A plain background gets a gray at alpha 0.9, and an image background
                // gets a gray at alpha 0.85 derived from the bar opacity and overlay.
                final String wrapperColor;
                if (frostedGlass || config.searchOpacity >= 0.85) {
                    wrapperColor = "rgba(255, 255, 255, " + config.searchOpacity + ")";
                } else if (!hasBackgroundImage) {
                    // on dark themes the suggestion box follows the search bar opacity, brightened by 1.11
                    double brightness = dark ? Math.min(1.0, config.searchOpacity * 1.11) : 1.0;
                    // The cast truncates: a dark theme with opacity 0.5 gives 0.555 × 255 = 141.5,
                    // so gray 141. A light theme always gives 255.
                    int wrapperColorInt = (int) (brightness * 255.0);
                    wrapperColor = "rgba(" +
                            wrapperColorInt + ", " +
                            wrapperColorInt + ", " +
                            wrapperColorInt + ", 0.9)";
                } else {
                    final float minValue = .17f;
                    // Darkening assumed from night mode, .25 on a dark background and .5 on a
                    // light one, raised to the user overlay alpha if that is larger; only the
                    // light-background branch below reads it.
                    float backgroundAlpha = config.nightMode ? darkBackground ? .25f : .5f : 0;
                    backgroundAlpha = Math.max(backgroundAlpha, config.overlayAlpha);
                    final int wrapperColorInt;
                    if (darkBackground) {
                        // Dark backgrounds floor opacity at .17 and scale by 1.176: opacity 0
                        // gives 43.35 × 1.176 = 50.98, so gray 50; opacity 0.8 gives 204 × 1.176 =
                        // 239.9, so gray 239.
                        double scaled = Math.max(minValue, config.searchOpacity) * 255.0F;
                        wrapperColorInt = Math.min(Math.max((int) (scaled * 1.176), 0), 255);
                    } else {
                        // Light backgrounds subtract the overlay darkness: overlay 0.3 with
                        // opacity 0.2 gives (1 − 0.3 + 0.2) × 255 = 229.5, so gray 229, and min
                        // caps the result at 255.
                        wrapperColorInt = Math.min((int) ((1.0F - backgroundAlpha + config.searchOpacity) * 255.0F), 255);
                    }
                    wrapperColor = "rgba(" +
                            wrapperColorInt + ", " +
                            wrapperColorInt + ", " +
                            wrapperColorInt + ", 0.85)";
                }

                final int borderWidth = config.searchBorderWidth;
                bw.append("* {padding:0;margin:0;box-sizing:border-box;user-drag:none;-webkit-user" +
                        "-drag:none}");
                // The tap highlight uses pressed, and the focus ring is fully transparent.
                bw.append("html{height:100%;")
                        .append(rtlLayout ? "direction:rtl;" : "")
                        .append("-webkit-tap-highlight-color:").append(pressed)
                        .append(";-webkit-focus-ring-color: rgba(0, 0, 0, 0);}");
                bw.append("body{min-height:100%;max-width:100%; width: 600px;")
                        .append("background: transparent;")
                        .append("margin: auto;text-align: center;}");
                bw.append("#gesture-indicator{height:100%;width:100%;max-width:600px;" +
                        "position:absolute;top:0;bottom:0;z-index:0;overflow:hidden;word-break:break-all}");

                // logo
                bw.append("#content{position: absolute;max-width: 600px;width: 100%;}");
                bw.append(".logo{")
                        .append("font-size:").append(String.valueOf(config.logoFontSize)).append("px;")
                        .append(config.logoBold ? "font-weight:bold;" : "")
                        .append(config.logoItalic ? "font-style:italic;" : "")
                        .append(" white-space: normal; word-wrap: break-word; overflow: auto;")
                        .append("text-decoration:none; ").append(colorCss).append("}");
                // readConfig leaves logoUrl at its default asset path, so these rules are written
                // unless a caller empties it. A zero width or height omits that dimension so the
                // image sizes it automatically; readConfig's fallback of width 0 and height 72
                // gives a 72px tall logo with auto width.
                if (!config.logoUrl.isEmpty()) {
                    bw.append("img.smaller{")
                            .append(config.logoWidth == 0 ? "" : "width:" + config.logoWidth + "px;")
                            .append(config.logoHeight == 0 ? "" : "height:" + config.logoHeight + "px;")
                            .append("border-radius:").append(String.valueOf(config.logoRadius)).append("px;")
                            .append("object-fit: cover;}");
                    // In night mode the logo image and the bookmark titles are dimmed to 75%
                    // brightness.
                    if (config.nightMode) {
                        bw.append("img.smaller,.title{-webkit-filter: brightness(75%);filter: " +
                                "brightness(75%);}");
                    }
                }
                bw.append("span {display: block;overflow: hidden;padding-left:5px;vertical-align:middle;}");
                // search bar
                bw.append(".search_part{display: table; vertical-align: middle; width: 90%; " +
                        "max-width: 600px; margin: 0 auto 20px; padding: 0;}");

                // A bar at least half opaque is near white, so its text and icon switch to dark
                // #1b1b1b; a more transparent bar uses the theme text color.
                final String iconColor = config.searchOpacity < .5 ? color : "#1b1b1b";
                // The magnifier is pure CSS: a bordered circle rotated −45°, with its handle drawn
                // by the :before box.
                bw.append(".search.icon{color: ").append(iconColor)
                        .append("; width: 12px; height: 12px; border: solid 2px currentColor; " +
                                "border-radius: 100%; -webkit-transform: rotate(-45deg); transform:" +
                                " rotate(-45deg); text-align: center; margin: auto; }" +
                                " .search.icon:before {content: ''; position: absolute; top: 10px" +
                                "; left: 3px; height: 5px; width: 2px; " +
                                "background-color: currentColor; }");
                bw.append(".search_bar{display:table; width: 100%; margin: 15px auto 0;}");
                bw.append("#search_input{height:46px;padding:0 12px;width:100%;outline:none;border" +
                        ":none; ")
                        .append("font-size: 15px;")
                        .append("background-color:transparent;")
                        .append("}");
                // The submit button starts hidden; the input's focus and blur handlers in
                // buildSearchHtml call showButton and hideButton.
                bw.append("#search_submit{display: none;outline:none;height:46px; width: 56px; float:right;")
                        .append("font-size: 15px;")
                        .append(" font-weight:bold; border:none; background-color:transparent; padding: 0 10px;}");
                // This second .search_bar rule adds the border, radius and translucent white fill.
                // Bottom-search mode draws only a bottom border, and readConfig then sets both
                // opacity and radius to 0.
                bw.append(".search_bar{")
                        .append(config.searchBorderBottom ? "border-bottom" : "border")
                        .append(":")
                        .append(String.valueOf(config.searchBorderWidth))
                        .append("px solid ")
                        .append(border)
                        .append("; border-radius: ")
                        .append(String.valueOf(config.searchRadius))
                        .append("px; background: rgba(255, 255, 255, ")
                        .append(String.valueOf(config.searchOpacity))
                        .append(");").append(filter).append("}");
                bw.append("#search_input,#search_submit{color:").append(iconColor).append(";}");

                // search suggestion
                bw.append(".opSug_wpr {background: ").append(wrapperColor).append(";")
                        .append(filter).append(" border: ").append(String.valueOf(borderWidth))
                        .append("px solid; border-color:").append(border)
                        .append("; overflow-y: scroll; line-height: normal; position: absolute; width: 90%; " +
                                "max-width: 600px; margin: -").append(String.valueOf(borderWidth))
                        .append("px 0 0; z-index: 9999;}");
                // Hides the dropdown's scrollbar while keeping overflow-y scrolling.
                bw.append(".opSug_wpr::-webkit-scrollbar {width: 0;}");
                bw.append(".opSug_wpr table {background: none; padding: 0px; width: 100%; " +
                        "border-spacing: 0;}");
                bw.append(".opSug_wpr tr {padding: 0px; margin: 0px; display: table-row; " +
                        "vertical-align: inherit; border-color: inherit;}");
                bw.append(".opSug_wpr tr:hover {color: #FFF; background: #7B90E3;}");
                bw.append(".opSug_wpr td {font-size: 14px; padding: 10px 17px; color: ")
                        .append(iconColor)
                        .append("; background: none; text-align: left; vertical-align: middle; " +
                                "font: 14px verdana; text-decoration: none; text-indent:" +
                                " 0px;}");

                // bookmarks
                bw.append("#bookmark_part {text-align: center; max-width:600px; background" +
                        "-color: transparent; margin: 0 auto; padding: 0; border-radius: 0px;}");

                bw.append("#box_container{text-align:left;margin:0 auto;font-size: 0;}");
                // The 9px side margins here are the 18px that totalBookMarkWidth adds below;
                // changing one needs the other.
                bw.append(".box {margin: 15px 9px; width: ").append(String.valueOf(config.itemWidth))
                        .append("px;border: 0; position:relative; display: inline-block;text-align: center;}");
                // The anchor covers the whole tile, so a tap anywhere on it follows the link built
                // in buildBookmarkHtml.
                bw.append(".box a {width: 100%;height: 100%;position: absolute;left: 0;top: 0;}");

                // bookmark overlay
                bw.append(".overlay {position: absolute;left: 0;top: 0;border-radius: ")
                        .append(String.valueOf(config.itemRadius))
                        .append("px;width:").append(String.valueOf(config.itemWidth))
                        .append("px;height: ").append(String.valueOf(config.itemHeight)).append("px;}");
                // line-height equals height, so the title text is vertically centered. Text is
                // white on the hashed color unless titleInverted, in which case it takes the theme
                // color and buildBookmarkHtml leaves out the hashed background.
                bw.append(".title {border-radius: ").append(String.valueOf(config.itemRadius))
                        .append("px; color: ")
                        .append(config.titleInverted ? color : "#ffffff")
                        .append("; width:").append(String.valueOf(config.itemWidth))
                        .append("px; line-height:")
                        .append(String.valueOf(config.itemHeight))
                        .append("px; height: ")
                        .append(String.valueOf(config.itemHeight))
                        .append("px; ").append("font-size: 15px;")
                        .append("}");

                // bookmark label
                bw.append(".url {margin:2px 0 0;width: ").append(String.valueOf(config.itemWidth))
                        .append("px; line-height: 1.2em;height: 2.4em;")
                        .append("word-wrap:" +
                                " break-word;position: absolute;text-overflow: clip;overflow: " +
                                "hidden;width: 130%;margin-left: -15%;")
                        .append(colorCss)
                        .append("font-size: 10px;")
                        .append("}");

                int totalBookMarkWidth = config.itemWidth + 18; /* horizontal margin */
                // Caps the queries at what fits in 540px: itemWidth 54 gives 72px per tile and 540
                // / 72 = 7 queries, and any width above 522 gives none.
                int bookmarkColNum = 540 / totalBookMarkWidth;
                // Each query sets the container to exactly i tiles once the screen fits i tiles,
                // or i + 1 tiles with centeredLayout, which leaves spare side margin. Queries are
                // appended with growing minimums, so the widest matching one wins. Example with
                // 72px tiles and centeredLayout: a 400px screen matches up to i = 4 (min-width
                // 360), giving a 288px container.
                int base = config.centeredLayout ? 1 : 0;
                for (int i = 1; i <= bookmarkColNum; i++) {
                    bw.append("@media only screen and (min-width:")
                            .append(String.valueOf(totalBookMarkWidth * (i + base)))
                            .append("px)")
                            .append("{#box_container{width:")
                            .append(String.valueOf(totalBookMarkWidth * i))
                            .append("px}}");
                }
                // Centered layout moves the content down in steps by screen height with a short
                // transition. The default layout pins content 18px from the top and hides
                // search_part, which includes the logo.
                String center = config.centeredLayout ?
                        "#content{top:25%;transition:0.14s;}" +
                                "@media only screen and (min-height:250px){#content{top:62px}}" +
                                "@media only screen and (min-height:350px){#content{top:87px}}" +
                                "@media only screen and (min-height:450px){#content{top:135px}}" +
                                "@media only screen and (min-height:650px){#content{top:195px}}" +
                                "@media only screen and (min-height:850px){#content{top:255px}}" :
                        "#content{top:18px}" +
                                ".search_part{display:none;}";
                bw.append(center);
                // Appended after the base rules so they override the left alignment and the right
                // float.
                if (rtlLayout) {
                    bw.append("#box_container{" +
                            "text-align:right;" +
                            "}");
                    bw.append("#search_submit{" +
                            "float:left;}");
                }
                bw.append(".sort-ghost {opacity: 0.3;}");
                // customCss is appended last so it can override any generated rule of equal
                // specificity.
                if (config.customCss != null) {
                    bw.append(config.customCss);
                }

                bw.flush();
                AppStateManager.get().setCssDirty(false);
                Logger.info("flush homepage css file");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Collects settings into a fresh HomepageConfig, one block per settings group. Some fields
     * depend on values set earlier: lightBackground uses nightMode and accentColor, and
     * searchRadius uses searchBorderWidth, so the block order matters.
     */
    public static HomepageConfig readConfig(Context context) {
        AppSettings settings = SettingsProvider.settings();

        HomepageConfig config = new HomepageConfig();
        {
            config.nightMode = settings.isNightMode();
            config.rtlLayout = LocaleUtils.isRtl(context);

            config.accentColor = settings.getAccentColor();
            config.backgroundUrl = settings.getBackgroundUrl();
        }
        {
            BookmarkStyle bookmarkStyle = settings.getBookmarkStyle();
            config.itemHeight = bookmarkStyle.height();
            config.itemWidth = bookmarkStyle.width();
            // Missing dimensions fall back to each other: height 0 with width 60 gives 60×60, both
            // 0 gives 54×54, and width 0 with height 48 gives 48×48.
            if (config.itemHeight == 0) {
              config.itemHeight = config.itemWidth == 0 ? 54 : config.itemWidth;
            }
            if (config.itemWidth == 0) {
                config.itemWidth = config.itemHeight;
            }
            // Integer division happens before the percent: 55×55 at 50% gives 55 / 2 = 27, then
            // 13.5 truncated to 13.
            config.itemRadius = (int) (Math.min(config.itemWidth,  config.itemHeight) / 2 *
                    (bookmarkStyle.radius() / 100f));
            config.titleInverted = bookmarkStyle.isTitleInverted();
        }
        {
            LogoSettings logoSettings = settings.getLogoSettings();
            config.logoHeight = logoSettings.logoHeight();
            config.logoWidth = logoSettings.logoWidth();
            // Only when both are zero does the logo fall back to 72px tall; a single zero is kept,
            // and writeCss then omits that dimension.
            if (config.logoWidth == 0 && config.logoHeight == 0) {
                config.logoHeight = 72;
            }
            // Uses the larger side, unlike the bookmark radius: width 0 and height 72 at 100% give
            // 36, half the logo's height.
            config.logoRadius = (int) (Math.max(config.logoHeight, config.logoWidth)
                    / 2 * (logoSettings.radiusPercent() / 100f));
            config.logoFontSize = logoSettings.fontSize();
            config.logoBold = logoSettings.isBold();
            config.logoItalic = logoSettings.isItalic();
        }
        {
            PreferenceStore prefs = settings.getPreferenceStore();
            config.searchBorderBottom = prefs.isBottomSearch();
            // Settings store percents, so 40 becomes 0.4; bottom-search mode forces a transparent
            // bar.
            config.searchOpacity = config.searchBorderBottom ? 0 : (prefs.searchOpacity() / 100f);
            config.searchBorderAlpha = prefs.borderAlpha() / 100f;
            config.searchBorderWidth = prefs.borderWidth();
            // The bar is the 46px input plus top and bottom borders, so 23 + border width is half
            // its height, and 100% gives fully round ends: border 1 at 100% gives 24px.
            config.searchRadius = config.searchBorderBottom ? 0 :
                    (int) ((prefs.radiusPercent() / 100f) * (config.searchBorderWidth + 23));
        }
        {
            CustomDesignInfo customDesign = settings.getCustomDesign();
            // centeredLayout is true whenever the design is not the default layout.
            config.centeredLayout = !customDesign.isDefaultLayout();
            config.frostedGlass = customDesign.isFrostedGlass();
        }
        {
            BackgroundDesignInfo backgroundDesign = settings.getBackgroundDesign();
            // Outside night mode, the design's explicit light or dark choice applies when set;
            // otherwise FocusUtils.isLight decides from accentColor, which was read earlier in
            // this method.
            config.lightBackground = !config.nightMode &&  // 如果打开夜间模式，强制黑色背景
                    (backgroundDesign.isLightOverridden() ? backgroundDesign.isLightBackground() :
                            FocusUtils.isLight(config.accentColor));
            // The overlay is capped at 0.8, which bounds the darkening that writeCss's
            // background-image branch works from.
            config.overlayAlpha = Math.min(0.8f, backgroundDesign.overlayPercent() / 100f);
        }
        config.customCss = settings.getCustomCss();
        return config;
    }

    /**
     * Markup for the logo link and the search form, which writeCss styles through search_part,
     * logo, search_bar, search_submit and search_input. onsubmit returns search()'s result, so a
     * false result stops the form's own submission. Tooltip and aria text come from string
     * resources.
     */
    public static String buildSearchHtml(Context context) {
        return "<div class=\"search_part\">" +
                "<a class=\"logo\" href=\"\" " +
                "onclick=\"javascript:window.via.cmd(257);\" " +
                "title=\"" + context.getString(R.string.g) + "\">" +
                logoHtml(context) +
                "</a>" +
                "<form onsubmit=\"return search()\" class=\"search_bar\" " +
                "title=" + '"' + context.getString(R.string.qb) + '"' + '>' +
                "<button onclick=\"search()\" id=\"search_submit\" value=\"\" " +
                "aria-label=\"" + context.getString(R.string.qb) + "\">" +
                "<div class=\"search icon\"></div>" +
                "</button>" +
                "<span>" +
                "<input class=\"search\" onfocus=\"showButton()\" onblur=\"hideButton()\" " +
                "type=\"text\" value=\"\" autocomplete=\"off\" id=\"search_input\" " +
                "title=" + '"' + context.getString(R.string.qb) + '"' + '>' +
                "</span>" +
                "</form>" +
                "</div>";
    }

    /**
     * A non-empty logo setting is inserted verbatim as markup, not as an image URL. Otherwise the
     * default asset image gets class smaller, which the img.smaller rule sizes.
     */
    public static String logoHtml(Context context) {
        String custom = SettingsProvider.settings().getLogoUrl();
        return (custom == null || custom.isEmpty()) ?
                "<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />" : custom;
    }

    /**
     * Flat array of alternating entries: each even index holds a domain and the following odd
     * index holds its hex color.
     */
    public static final String[] DOMAIN_COLORS = {
            "bilibili.com", "#fb7299",
            "douban.com", "#00b51d",
            "baidu.com", "#2932e1",
            "sogou.com", "#fe650f",
            "chouti.com", "#f49a00",
            "youtube.com", "#ff0002",
            "google.com", "#4385f4",
            "weibo.com", "#e6172d",
            "weibo.cn", "#e6172d",
            "weixin.qq.com", "#2ba245",
            "csdn.net", "#ff4d4d",
            "jianshu.com", "#f0715c",
    };

    /**
     * Adds full alpha to hashColorValue's 24-bit RGB to give an opaque ARGB int.
     */
    public static int colorFromHostArgb(String host) {
        return hashColorValue(host) | 0xff000000;
    }

    /**
     * Builds one tile: a title paragraph, an icon overlay, a label and a full-tile link, stacked
     * by the .box rules in writeCss. invertTitleColor drops the hashed title background, and
     * hideIcon drops the icon background.
     */
    public static String buildBookmarkHtml(String url, String title, boolean invertTitleColor, boolean hideIcon) {
        // Trims, then strips tags with a lazy regex, so " <b>News</b> " becomes "News"; the text
        // is escaped wherever it is inserted.
        String text = title.trim().replaceAll("<.*?>", "");

        // Double quotes in the address from InternalUrls.makeErrorUrl become &quot; so they cannot
        // end the href attribute early.
        final String redirect = InternalUrls.makeErrorUrl(url).replace("\"", "&quot;");
        // iconPath holds the hashed CSS color for the title background, not a path.
        String iconPath = hexColor(url);
        String bg = "background: url('" + IconUtils.getIconUrl(url) + "') no-repeat;"
                + "background-size: cover;"
                + "background-position:center center;";

        return "<div class=\"box\">"
                + "<p class=\"title\" aria-hidden=\"true\"" + (invertTitleColor ? "" : " style=\"background:" + iconPath + ";\"") + ">" +
                StringUtils.escape(text) +
                "</p>"
                + "<div class=\"overlay\"" + (hideIcon ? "" : " style=\"" + bg + "\"") + ">"
                + "</div>"
                + "<p class=\"url\" aria-hidden=\"true\">"
                + StringUtils.escape(text)
                + "</p>"
                + "<a href=\"" + redirect + "\" title=\"" + StringUtils.escape(text).replace("\"", "&quot;") + "\"></a></div>";
    }

    /**
     * Every channel from hashColorValue is at least 0x5a, so the red byte is never zero and
     * toHexString always gives six digits, e.g. #965aa0.
     */
    public static String hexColor(String url)  {
        return "#" + Integer.toHexString(hashColorValue(url));
    }

    /**
     * Samples three hex triples from the normalized URL: the start, the three characters ending at
     * the midpoint, and the end. This needs normalize to return at least six hex characters;
     * otherwise substring or parseInt throws.
     */
    public static int hashColorValue(String url) {
        String normalized = LayoutUtils.normalize(url);
        String part1 = normalized.substring(0, 3);
        String part2 = normalized.substring(normalized.length() / 2 - 3, normalized.length() / 2);
        String part3 = normalized.substring(normalized.length() - 3);
        // "abc" parses to 2748, 2748 % 128 = 60, plus 0x5a (90) gives 150; every channel stays
        // within 90 to 217, so no channel is near black or full white.
        int red = (Integer.parseInt(part1, 16) % 128) + 0x5a;
        int green = (Integer.parseInt(part2, 16) % 128) + 0x5a;
        int blue = (Integer.parseInt(part3, 16) % 128) + 0x5a;
        return (red << 16) | (green << 8) | blue;
    }

}
