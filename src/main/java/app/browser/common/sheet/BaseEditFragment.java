package app.browser.common.sheet;

import app.browser.common.base.BaseFragment;

/** The project base fragment as the pages of sheets and dialogs name it. */
public class BaseEditFragment extends BaseFragment {
}
