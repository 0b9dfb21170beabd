/*
 * Only chooses the view model class and title resource for the inherited mode screen; everything
 * else is inherited.
 */
package app.proxy.ui;

import via.mod.R;

/**
 * The pop-ups list of the site-settings hub: the global mode and each site's own mode, kept by
 * ItemFilterViewModel as the sites' state 8192.
 */
public class AppDnsFragment extends ItemFilterModeFragment {
    public AppDnsFragment() {
        modelClass = ItemFilterViewModel.class;
        title = R.string.cq;
    }
}
