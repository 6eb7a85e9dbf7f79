/*
 * Re-exports drawable ids from the R class of com.pritalia.share as constants of app.promo, so the
 * promo code reads its icon ids from this one class. Each field holds exactly the id that R
 * assigns.
 */
package app.promo;

import com.pritalia.share.R;

/**
 * Resource ids for the icons of the recommended APPs in MoreAppsDialog.
 */
public final class DrawableIds {
	public static final int icon_app_lock = R.drawable.icon_app_lock;
	public static final int icon_callrecorder = R.drawable.icon_callrecorder;
	public static final int icon_qrcode_reader = R.drawable.icon_qrcode_reader;
	public static final int icon_screenshot = R.drawable.icon_screenshot;
	public static final int icon_super_backup = R.drawable.icon_super_backup;
	public static final int icon_super_share = R.drawable.icon_super_share;
	public static final int icon_video_compress = R.drawable.icon_video_compress;
}
