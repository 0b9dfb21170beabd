/*
 * Static helpers that turn stored JSON into GalvoBex confs and back, and merge two confs.
 * parseJson feeds parseAny, which tries three formats in a fixed order: the current one keyed by
 * "flags", a user-agent one, and a legacy one whose packed "flag" integer splitFlags unpacks.
 * toJson writes only non-default fields but always writes "flags", so its output is read back by
 * the first parser. Results are built in GalvoBexEditor instances.
 */
package app.galvobex;

import app.url.util.TextDecoder;
import app.url.util.TextUtils2;
import app.webutil.UrlUtils;
import app.browser.core.util.useragent.UserAgentResolver;
import androidx.core.util.Pair;
import logging.core.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GalvoBexUtils {

    // Flag 1 marks a conf as active; options unset in the primary conf are taken from the fallback.
    public static GalvoBex mergeConfs(GalvoBex primary, GalvoBex fallback) {
        // A null or inactive primary hands back the fallback object itself, which may also be null
        // or inactive; neither early return makes a copy.
        if (primary == null || !primary.getFlag1()) {
            return fallback;
        } else if (fallback == null || !fallback.getFlag1()) {
            return primary;
        } else {
            GalvoBexEditor editor = new GalvoBexEditor();
            // setEnabledFlags and setFlags below overwrite this bit. Primary passed getFlag1, so
            // its bit 1 is enabled and on, and the merged conf stays active.
            editor.setFlag1(true);

            int uaChoice;
            String customUA;
            // -1000 means primary chose no agent, so the fallback's choice and custom text are
            // taken together; the pair is never mixed across confs.
            if (primary.getUserAgentChoice() == -1000) {
                uaChoice = fallback.getUserAgentChoice();
                customUA = fallback.getCustomUserAgentOr(null);
            } else {
                uaChoice = primary.getUserAgentChoice();
                customUA = primary.getCustomUserAgentOr(null);
            }
            editor.setUserAgentChoice(uaChoice);
            editor.setCustomUserAgent(customUA);
            editor.setFlags(primary.getFlags());
            editor.setEnabledFlags(primary.getEnabledFlags());

            // An option comes from the fallback only when primary leaves it unenabled and the
            // fallback enables it. For example, primary enabled 1 and a fallback with bit 2
            // enabled and on give the editor bit 2 enabled and on.
            if (!editor.isFlag2Set() && fallback.isFlag2Set()) {
                boolean enablePlayer = fallback.getFlag2(false);
                editor.setFlag2(enablePlayer);
            }

            if (!editor.isFlag4Set() && fallback.isFlag4Set()) {
                editor.setFlag4(fallback.getFlag4(false));
            }

            if (!editor.isFlag8Set() && fallback.isFlag8Set()) {
                boolean enablePlayer = fallback.getFlag8(false);
                editor.setFlag8(enablePlayer);
            }

            if (!editor.isFlag16Set() && fallback.isFlag16Set()) {
                boolean enablePlayer = fallback.getFlag16(false);
                editor.setFlag16(enablePlayer);
            }

            if (!editor.isFlag32Set() && fallback.isFlag32Set()) {
                boolean enablePlayer = fallback.getFlag32(false);
                editor.setFlag32(enablePlayer);
            }

            if (!editor.isFlag1024Set() && fallback.isFlag1024Set()) {
                // Reading with getFlag1024Not and writing with setFlag1024Not inverts twice, so
                // the fallback's raw bit value carries over unchanged.
                editor.setFlag1024Not(fallback.getFlag1024Not(true));
            }

            if (!editor.isFlag131072Set() && fallback.isFlag131072Set()) {
                editor.setFlag131072(fallback.getFlag131072(false));
            }

            // State 0 means unset. Copying sets both related bits consistently through the setters.
            if (editor.getState64() == 0 && fallback.getState64() != 0) {
                editor.setState64(fallback.getState64());
            }
            if (editor.getState256() == 0 && fallback.getState256() != 0) {
                editor.setState256(fallback.getState256());
            }
            if (editor.getState2048() == 0 && fallback.getState2048() != 0) {
                editor.setState2048(fallback.getState2048());
            }
            if (editor.getState8192() == 0 && fallback.getState8192() != 0) {
                editor.setState8192(fallback.getState8192());
            }
            if (editor.getState65536() == 0 && fallback.getState65536() != 0) {
                editor.setState65536(fallback.getState65536());
            }

            int mergedTextSize;
            // getTextSizeOr(0) maps zero and negative sizes to 0. A primary size of -1 therefore
            // yields the fallback's size, or 0 when that is unset as well.
            if (primary.getTextSizeOr(0) != 0) {
                mergedTextSize = primary.getTextSizeOr(0);
            } else {
                mergedTextSize = fallback.getTextSizeOr(0);
            }
            editor.setTextSize(mergedTextSize);

            return editor;
        }
    }

    // Unpacks the legacy format (two bits per option: enabled, value) into enabled and value masks.
    public static void splitFlags(int confFlags, int[] result) {
        // On early return the result array is left as given, so a fresh int[2] stays all zero.
        if (result == null || result.length < 2 || confFlags == 0) return;

        // Each option takes two bits from the low end: the 2 bit of the pair marks it enabled and
        // the 1 bit holds its value. The pairs map in order to options 1, 2, 4, 8, 16 and 32, and
        // the seventh pair to the 64/128 state.
        int rawFlags = confFlags >> 2;

        int enabledFlags = 0;
        int enabledSetFlags = 0;

        // Example: confFlags 11 (binary 1011) has first pair 3 and second pair 2. The result is
        // enabled 3 and values 1: option 1 enabled and on, option 2 enabled and off.
        if ((confFlags & 3) != 0) {
            if ((confFlags & 2) != 0) enabledFlags |= 1;
            if ((confFlags & 1) != 0) enabledSetFlags |= 1;
        }

        if ((rawFlags & 3) != 0) {
            enabledFlags |= (rawFlags & 2) != 0 ? 2 : 0;
            enabledSetFlags |= (rawFlags & 1) != 0 ? 2 : 0;
        }

        rawFlags >>= 2;
        if ((rawFlags & 3) != 0) {
            enabledFlags |= (rawFlags & 2) != 0 ? 4 : 0;
            enabledSetFlags |= (rawFlags & 1) != 0 ? 4 : 0;
        }

        rawFlags >>= 2;
        if ((rawFlags & 3) != 0) {
            enabledFlags |= (rawFlags & 2) != 0 ? 8 : 0;
            enabledSetFlags |= (rawFlags & 1) != 0 ? 8 : 0;
        }

        rawFlags >>= 2;
        if ((rawFlags & 3) != 0) {
            enabledFlags |= (rawFlags & 2) != 0 ? 16 : 0;
            enabledSetFlags |= (rawFlags & 1) != 0 ? 16 : 0;
        }

        rawFlags >>= 2;
        if ((rawFlags & 3) != 0) {
            enabledFlags |= (rawFlags & 2) != 0 ? 32 : 0;
            enabledSetFlags |= (rawFlags & 1) != 0 ? 32 : 0;
        }

        rawFlags >>= 2;
        if ((rawFlags & 3) != 0) {
            // The seventh pair encodes a state: 3 sets bit 0x80 on (state 3), 2 enables 0x40 on
            // (state 2), and 1 enables 0x40 off (state 1), matching getState64.
            if ((rawFlags & 3) == 3) {
                enabledFlags |= 0x80;
                enabledSetFlags |= 0x80;
            } else {
                enabledFlags |= 0x40;
                enabledSetFlags |= ((rawFlags & 3) == 2) ? 0x40 : 0;
            }
        }

        result[0] = enabledFlags;
        result[1] = enabledSetFlags;
    }

    public static GalvoBexEditor copyConf(GalvoBex src) {
        // The custom text passes through setCustomUserAgent again, and a zero or negative text
        // size is stored as 0.
        GalvoBexEditor dst = new GalvoBexEditor();
        dst.setCustomUserAgent(src.getCustomUserAgentOr(null));
        dst.setUserAgentChoice(src.getUserAgentChoice());
        dst.setEnabledFlags(src.getEnabledFlags());
        dst.setFlags(src.getFlags());
        dst.setTextSize(src.getTextSizeOr(0));
        return dst;
    }

    public static String decodeText(String input) {
        return TextDecoder.decode(input);
    }

    public static String formatWithDecoded(String input) {
        String decoded = decodeText(input);
        // Returns "input (decoded)" only when decoding yields non-empty text that differs from the
        // input; otherwise the input comes back unchanged.
        return (decoded != null && !decoded.isEmpty() && !decoded.equals(input))
                ? String.format(Locale.ROOT, "%s (%s)", input, decoded)
                : input;
    }

    public static String normalizeQuery(String input) {
        return UrlUtils.toAsciiHost(input);
    }

    public static GalvoBex parseLegacyFlagConf(JSONObject json) {
        // Oldest format; no text size is read.
        if (!json.has("flag")) return null;

        GalvoBexEditor conf = new GalvoBexEditor();
        // optInt and optString give 0 and an empty string for missing keys. The resolver's first
        // value becomes the choice and its second the custom text.
        Pair<Integer, String> ua = UserAgentResolver.resolve(json.optInt("uac"), json.optString("ua"));
        conf.setUserAgentChoice(ua.first);

        // The custom text is kept only when TextUtils2.isValidChoice accepts the resolved choice.
        if (TextUtils2.isValidChoice(ua.first)) {
            conf.setCustomUserAgent(ua.second);
        }

        int flags = json.optInt("flag", 0);
        int[] splitFlags = new int[2];
        splitFlags(flags, splitFlags);
        conf.setEnabledFlags(splitFlags[0]);
        conf.setFlags(splitFlags[1]);
        return conf;
    }

    public static GalvoBex parseUaConf(JSONObject json) {
        // A missing "uachoice" becomes -1000, and a missing "uastring" becomes empty, which the
        // setter stores as null. Options still come from the packed legacy "flag" value.
        if (!json.has("uastring") && !json.has("uachoice")) return null;

        GalvoBexEditor conf = new GalvoBexEditor();
        conf.setUserAgentChoice(json.optInt("uachoice", -1000));
        conf.setCustomUserAgent(json.optString("uastring", ""));

        int flags = json.optInt("flag", 0);
        int[] splitFlags = new int[2];
        splitFlags(flags, splitFlags);
        conf.setEnabledFlags(splitFlags[0]);
        conf.setFlags(splitFlags[1]);
        return conf;
    }


    public static GalvoBex parseConf(JSONObject json) {
        // Current format: the masks are stored as written, without unpacking.
        if (!json.has("flags")) return null;

        GalvoBexEditor conf = new GalvoBexEditor();
        conf.setUserAgentChoice(json.optInt("uachoice", -1000));
        conf.setCustomUserAgent(json.optString("uastring", ""));
        conf.setEnabledFlags(json.optInt("enabled", 0));
        conf.setTextSize(json.optInt("textsize", 0));
        conf.setFlags(json.optInt("flags", 0));
        return conf;
    }

    public static GalvoBex parseAny(JSONObject json) {
        if (json == null || json.length() == 0) return null;

        // Order matters here. An object that holds "flags" alongside older keys is read by
        // parseConf, and the legacy parser runs only when neither newer format matches.
        GalvoBex conf = parseConf(json);
        if (conf != null) return conf;

        conf = parseUaConf(json);
        if (conf != null) return conf;

        return parseLegacyFlagConf(json);
    }

    public static GalvoBex parseJson(String rawJson) {
        // Null, empty or malformed text gives null; parse errors are logged, not thrown.
        if (rawJson == null || rawJson.isEmpty()) return null;

        try {
            return parseAny(new JSONObject(rawJson));
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }

    public static JSONObject toJson(GalvoBex conf) {
        JSONObject json = new JSONObject();
        try {
            String ua = conf.getCustomUserAgentOr(null);
            // Defaults are left out: no agent text, choice -1000, an empty enabled mask and an
            // unset text size each omit their key.
            if (ua != null && !ua.isEmpty()) {
                json.put("uastring", ua);
            }

            if (conf.getUserAgentChoice() != -1000) {
                json.put("uachoice", conf.getUserAgentChoice());
            }

            if (conf.getEnabledFlags() != 0) {
                json.put("enabled", conf.getEnabledFlags());
            }

            if (conf.getTextSizeOr(0) != 0) {
                json.put("textsize", conf.getTextSizeOr(0));
            }

            // "flags" is written even when 0, so parseAny reads this output through parseConf.
            json.put("flags", conf.getFlags());

        } catch (JSONException e) {
            // After logging, the partly filled object is still returned.
            Logger.logError(e);
        }
        return json;
    }

    public static String toJsonString(GalvoBex conf) {
        return toJson(conf).toString();
    }

    // The two helpers above under the names the site lists use.
    public static String extractHost(String input) {
        return normalizeQuery(input);
    }

    public static String displayHost(String input) {
        return formatWithDecoded(input);
    }
}
