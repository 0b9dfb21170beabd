/*
 * Declares no methods; ActionMenu and its nested Callback serve only as types to pass along.
 */
package lib.support.ui.menu;

/**
 * A menu whose item opens a tab; its Callback goes along to the tab owner (TabHost.openInNewTab,
 * openAtIndex). Only TabHost names it and no member of it is called, so it has none.
 */
public interface ActionMenu {

    interface Callback {
    }
}
