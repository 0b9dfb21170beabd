/*
 * Tells callers whether the page must install its own long-press handler, answering from a single
 * DeviceInfo check.
 */
package core.kit.common.util;

import app.url.util.DeviceInfo;

/**
 * Device quirks.
 */
public class DeviceCompat {

    /** Huawei WebViews start no context menu on long press, so the page needs its own handler. */
    public static boolean needsLongClickHandler() {
        return DeviceInfo.isHuawei();
    }
}
