package lib.toolkit.engine.data.model;

import lib.webview.script.model.UserScript;

/** One stored user script as the script settings screen reads it. */
public class PageInfo extends UserScript {
}
