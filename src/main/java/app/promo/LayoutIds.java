/*
 * Re-exports two layout ids from the shared R class under app.promo, copying each value unchanged.
 */
package app.promo;

import com.pritalia.share.R;

/**
 * Resource ids for layouts. MoreAppsDialog inflates dialog_more_apps once for the list and
 * dialog_more_app_item once per recommended APP.
 */
public final class LayoutIds {
	public static final int dialog_more_app_item = R.layout.dialog_more_app_item;
	public static final int dialog_more_apps = R.layout.dialog_more_apps;
}
