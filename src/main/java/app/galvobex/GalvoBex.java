/*
 * Holds one set of per-site browser settings: a user-agent choice, optional custom agent text, a
 * text size and two parallel bit masks. For each option bit, enabledFlags says whether the conf
 * overrides it and flags holds the overriding value, so readers pass a default that applies when
 * the bit is not enabled. Boolean options use one bit. Four-way states use a main bit plus a
 * higher bit, always read and written as a pair so the two stay consistent. The short accessors at
 * the end map caller-facing names onto these bits.
 */
package app.galvobex;

import app.url.util.TextUtils2;
import app.browser.core.util.FlagSet;
import lib.base.ObjectHelper;

public class GalvoBex {
    /**
     * -1000 means no agent was chosen. The no-argument constructor and reset store it, isEmpty and
     * toJson treat it as unset, and mergeConfs falls back to the other conf's agent on it.
     */
    public int userAgentChoice;
    /**
     * setCustomUserAgent keeps this null rather than empty, and getCustomUserAgentOr also treats
     * empty as absent.
     */
    public String customUserAgent;
    /**
     * Mask of options this conf overrides; a bit here decides whether the same bit in flags is
     * read at all.
     */
    public final FlagSet enabledFlags;
    /**
     * Option values, meaningful only where enabledFlags has the same bit.
     */
    public final FlagSet flags;
    public int textSize;

    public GalvoBex() {
        // The empty conf: no agent choice, no custom text, no options enabled and text size 0.
        this(-1000, null, 0, 0);
    }

    public GalvoBex(int userAgentChoice, String customUserAgent, int enabledFlags, int flags) {
        this.userAgentChoice = userAgentChoice;
        this.customUserAgent = customUserAgent;
        this.enabledFlags = new FlagSet(enabledFlags);
        this.flags = new FlagSet(flags);
    }

    public int getUserAgentChoice() {
        return userAgentChoice;
    }

    public String getCustomUserAgentOr(String custom) {
        // Empty text is treated like null, so the fallback is returned in both cases.
        return customUserAgent != null && !customUserAgent.isEmpty() ? customUserAgent : custom;
    }

    public int getEnabledFlags() {
        return enabledFlags.get();
    }

    public int getFlags() {
        return flags.get();
    }

    public int getTextSizeOr(int defaultValue) {
        // Example: a textSize of 0 or -5 returns defaultValue, while 14 returns 14.
        return textSize <= 0 ? defaultValue : textSize;
    }

    // A flag's value only counts when its bit is enabled; otherwise the default applies.
    public final boolean getFlagOr(int flag, boolean defaultValue) {
        // Example: enabledFlags 8 with flags 0 makes getFlagOr(8, true) return false. getFlagOr(4,
        // true) returns the default true because bit 4 is not enabled.
        return enabledFlags.contains(flag) ? flags.contains(flag) : defaultValue;
    }

    public final boolean isFlagSet(int flag) {
        // Looks only at the enabled mask, so it is true even for a bit enabled with value off.
        return enabledFlags.contains(flag);
    }

    public boolean isEmpty() {
        // The shifts drop bit 1, so a conf whose only content is the active bit still counts as
        // empty. For example, enabledFlags 1 and flags 1 with everything else at default gives
        // true.
        return (customUserAgent == null || customUserAgent.isEmpty())
                && userAgentChoice == -1000
                && (enabledFlags.get() >> 1) == 0
                && (flags.get() >> 1) == 0
                && textSize == 0;
    }

    public boolean getFlag1() {
        return getFlagOr(1, false);
    }

    public boolean getFlag2(boolean defaultValue) {
        return getFlagOr(2, defaultValue);
    }

    public boolean isFlag2Set() {
        return isFlagSet(2);
    }

    public boolean getFlag4(boolean defaultValue) {
        return getFlagOr(4, defaultValue);
    }

    public boolean isFlag4Set() {
        return isFlagSet(4);
    }

    public boolean getFlag8(boolean defaultValue) {
        return getFlagOr(8, defaultValue);
    }

    public boolean isFlag8Set() {
        return isFlagSet(8);
    }

    public boolean getFlag16(boolean defaultValue) {
        return getFlagOr(16, defaultValue);
    }

    public boolean isFlag16Set() {
        return isFlagSet(16);
    }

    public boolean getFlag32(boolean defaultValue) {
        return getFlagOr(32, defaultValue);
    }

    public boolean isFlag32Set() {
        return isFlagSet(32);
    }

    // Three-way states: 0 = unset, 1 = off, 2 = on, 3 = the higher bit is set.
    public int getState64() {
        // Trace: bit 128 enabled and on gives 3. Otherwise bit 64 enabled and on gives 2, enabled
        // and off gives 1 because getFlagOr(64, true) returns the stored false, and not enabled
        // gives 0 through the default true. Bit 128 enabled but off falls through to the bit 64
        // checks.
        if (getFlagOr(128, false)) return 3;
        if (getFlagOr(64, false)) return 2;
        return getFlagOr(64, true) ? 0 : 1;
    }

    public boolean getFlag131072(boolean defaultValue) {
        return getFlagOr(131072, defaultValue);
    }

    public boolean isFlag131072Set() {
        return isFlagSet(131072);
    }

    public boolean getFlag1024Not(boolean defaultValue) {
        // Bit 1024 stores the inverse. With the bit not enabled and defaultValue true, getFlagOr
        // returns false and the result is true. With the bit enabled and on, the result is false
        // whatever the default.
        return !getFlagOr(1024, !defaultValue);
    }

    public boolean isFlag1024Set() {
        return isFlagSet(1024);
    }

    public int getState8192() {
        // Same four-state scheme as getState64, on main bit 8192 and higher bit 16384.
        if (getFlagOr(16384, false)) return 3;
        if (getFlagOr(8192, false)) return 2;
        return getFlagOr(8192, true) ? 0 : 1;
    }

    public void setUserAgentChoice(int userAgentChoice) {
        this.userAgentChoice = userAgentChoice;
    }

    public void setCustomUserAgent(String customUserAgent) {
        // Null and empty both store null; other text goes through TextUtils2.normalizeText before
        // it is stored.
        this.customUserAgent = customUserAgent != null && !customUserAgent.isEmpty() ? TextUtils2.normalizeText(customUserAgent) : null;
    }

    public void setEnabledFlags(int enabledFlags) {
        this.enabledFlags.set(enabledFlags);
    }

    public void setFlags(int flags) {
        this.flags.set(flags);
    }

    public void reset() {
        // Leaves the object in the same state as the no-argument constructor, reusing the existing
        // FlagSet instances.
        userAgentChoice = -1000;
        customUserAgent = null;
        textSize = 0;
        enabledFlags.set(0);
        flags.set(0);
    }

    public final void writeFlags(int flag, boolean enable, boolean value) {
        // The enabled bit and the value bit are written independently. writeFlags(flag, true,
        // false) records an override set to off, while clearing drops the override and its value
        // together.
        enabledFlags.update(flag, enable);
        flags.update(flag, value);
    }

    public final void clearFlag(int flag) {
        writeFlags(flag, false, false);
    }

    public void setFlag1(boolean value) {
        writeFlags(1, true, value);
    }

    public void setFlag2(boolean value) {
        writeFlags(2, true, value);
    }

    public void clearFlag2() {
        writeFlags(2, false, false);
    }

    public void setFlag4(boolean value) {
        writeFlags(4, true, value);
    }

    public void clearFlag4() {
        writeFlags(4, false, false);
    }

    public void setFlag8(boolean value) {
        writeFlags(8, true, value);
    }

    public void clearFlag8() {
        writeFlags(8, false, false);
    }

    public void setFlag16(boolean value) {
        writeFlags(16, true, value);
    }

    public void clearFlag16() {
        writeFlags(16, false, false);
    }

    public void setFlag32(boolean value) {
        writeFlags(32, true, value);
    }

    public void clearFlag32() {
        writeFlags(32, false, false);
    }

    public void setState64(int state) {
        if (state == 0) {
            // 192 is 64 plus 128, so state 0 removes both overrides and getState64 then returns 0.
            writeFlags(192, false, false);
        } else if (state == 1 || state == 2) {
            // Bit 128 is cleared first, since getState64 checks it before bit 64 and would
            // otherwise still report 3.
            writeFlags(128, false, false);
            // The value is on for 2 and off for 1, and the bit stays enabled so getState64 can
            // tell 1 apart from 0.
            writeFlags(64, true, state == 2);
        } else if (state == 3) {
            // State 3 rests on bit 128 alone, and bit 64 is cleared so the pair holds one state. A
            // value outside 0 to 3 changes nothing.
            writeFlags(128, true, true);
            writeFlags(64, false, false);
        }
    }

    public void setFlag131072(boolean value) {
        writeFlags(131072, true, value);
    }

    public void clearFlag131072() {
        writeFlags(131072, false, false);
    }

    public void setFlag1024Not(boolean value) {
        writeFlags(1024, true, !value);
    }

    public void clearFlag1024() {
        writeFlags(1024, false, false);
    }

    public void setState8192(int state) {
        if (state == 0) {
            // 24576 is 8192 plus 16384.
            writeFlags(24576, false, false);
        } else if (state == 1 || state == 2) {
            writeFlags(16384, false, false);
            writeFlags(8192, true, state == 2);
        } else if (state == 3) {
            writeFlags(16384, true, true);
            writeFlags(8192, false, false);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getState2048() {
        if (getFlagOr(4096, false)) return 3;
        if (getFlagOr(2048, false)) return 2;
        return getFlagOr(2048, true) ? 0 : 1;
    }

    public void setState2048(int state) {
        if (state == 0) {
            // 6144 is 2048 plus 4096.
            writeFlags(6144, false, false);
        } else if (state == 1 || state == 2) {
            writeFlags(4096, false, false);
            writeFlags(2048, true, state == 2);
        } else if (state == 3) {
            writeFlags(4096, true, true);
            writeFlags(2048, false, false);
        }
    }

    public int getState256() {
        if (getFlagOr(512, false)) return 3;
        if (getFlagOr(256, false)) return 2;
        return getFlagOr(256, true) ? 0 : 1;
    }

    public void setState256(int state) {
        if (state == 0) {
            // 768 is 256 plus 512.
            writeFlags(768, false, false);
        } else if (state == 1 || state == 2) {
            writeFlags(512, false, false);
            writeFlags(256, true, state == 2);
        } else if (state == 3) {
            writeFlags(512, true, true);
            writeFlags(256, false, false);
        }
    }

    public int getState65536() {
        // Here the higher-state bit, 32768, lies below the main bit 65536; otherwise the checks
        // match getState64.
        if (getFlagOr(32768, false)) return 3;
        if (getFlagOr(65536, false)) return 2;
        return getFlagOr(65536, true) ? 0 : 1;
    }

    public void setState65536(int state) {
        if (state == 0) {
            // 98304 is 32768 plus 65536.
            writeFlags(98304, false, false);
        } else if (state == 1 || state == 2) {
            writeFlags(32768, false, false);
            writeFlags(65536, true, state == 2);
        } else if (state == 3) {
            writeFlags(32768, true, true);
            writeFlags(65536, false, false);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GalvoBex other = (GalvoBex) o;
        // Compares all five fields, with the agent text compared through ObjectHelper.equal.
        return userAgentChoice == other.userAgentChoice
                && ObjectHelper.equal(customUserAgent, other.customUserAgent)
                && enabledFlags.equals(other.enabledFlags)
                && flags.equals(other.flags)
                && textSize == other.textSize;
    }

    @Override
    public int hashCode() {
        // textSize is not hashed. Confs equal under equals still hash alike, because they share
        // the four hashed fields.
        return ObjectHelper.hash(userAgentChoice, customUserAgent, enabledFlags, flags);
    }

    @Override
    public String toString() {
        // The masks are printed in hex, and textSize is not included.
        return "GalvoBex{" +
                "userAgentChoice=" + userAgentChoice +
                ", customUserAgent='" + customUserAgent + '\'' +
                ", enabledFlags=" + Integer.toHexString(enabledFlags.get()) +
                ", flags=" + Integer.toHexString(flags.get()) +
                '}';
    }

    // The members above under the names their callers use. Policies and modes: 0 follows the
    // global setting, 1 allow, 2 block, 3 ask (the extra choice).
    public boolean isFlag1() { return getFlag1(); }
    public boolean isEnabled() { return getFlag1(); }
    public void setEnabled(boolean value) { setFlag1(value); }
    public boolean isActive() { return getFlag1(); }
    public void setActive(boolean value) { setFlag1(value); }
    public void setCustomized(boolean value) { setFlag1(value); }
    public boolean isUserAgentEnabled() { return getFlag1(); }
    public void setUserAgentEnabled(boolean value) { setFlag1(value); }
    public boolean isFilterSet() { return getFlag1(); }
    public void setFilterSet(boolean value) { setFlag1(value); }
    public boolean isFilterActive() { return isFlag8Set(); }
    public void clearFilter() { clearFlag8(); }
    public int getProxyMode() { return getState65536(); }
    public void setProxyMode(int mode) { setState65536(mode); }
    public int getCameraPolicy() { return getState65536(); }
    public void setCameraPolicy(int policy) { setState65536(policy); }
    public int getLocationPolicy() { return getState256(); }
    public void setLocationPolicy(int policy) { setState256(policy); }
    public int getMicrophonePolicy() { return getState2048(); }
    public void setMicrophonePolicy(int policy) { setState2048(policy); }
    public boolean getSiteSwitch(boolean defaultValue) { return getFlag131072(defaultValue); }
    public void setSiteSwitch(boolean value) { setFlag131072(value); }
    public void clearSiteSwitch() { clearFlag131072(); }
    public boolean isJavaScriptEnabled(boolean defaultValue) { return getFlag8(defaultValue); }
    /**
     * Goes through the inverted bit 1024: enabled and on gives false, enabled and off gives true,
     * and otherwise the result is defaultValue.
     */
    public boolean isLoadImages(boolean defaultValue) { return getFlag1024Not(defaultValue); }
    public int getTextZoom(int defaultValue) { return getTextSizeOr(defaultValue); }
    public void setTextZoom(int zoom) { setTextSize(zoom); }
    /** The agent a site sends: a chosen built-in's text, else the custom one, else defaultValue. */
    public String getUserAgent(String defaultValue) {
        // A built-in text found for the choice wins even when custom text is stored.
        String builtIn = app.url.util.TextUtils2.getBuiltInValue(mark.via.BrowserApp.getInstance(), userAgentChoice);
        return builtIn != null ? builtIn : getCustomUserAgentOr(defaultValue);
    }
    public void setUserAgent(String userAgent) { setCustomUserAgent(userAgent); }
    public void setUserAgentId(int id) { setUserAgentChoice(id); }
    public void clearFlag1024Not() { clearFlag1024(); }
    /** Confs read from the store may be changed and saved back. */
    public boolean isReadOnly() { return false; }

    /** Whether the site has settings of its own. */
    public boolean isMultiThreaded() {
        // Because isEmpty ignores bit 1, a conf holding only the active bit reports false here.
        return !isEmpty();
    }
}
