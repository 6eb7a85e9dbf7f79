/*
 * Holds int constants that the dialog passes to setText, setTitle and setMessage as string
 * resource ids. Most fields are compile-time constants set where they are declared. Each field the
 * dialog reads is instead a blank final assigned in the static block, so none of those is a
 * constant expression.
 */
package app.promo;

/**
 * Serves only as a holder of static ids, and final prevents subclassing.
 */
public final class StringIds {
	/**
	 * Each value must equal the id the resource system gives the matching string. A stale value
	 * makes setText(int) throw Resources.NotFoundException or show a different string.
	 */
	public static final int abc_action_bar_home_description = 0x7f0f000e;
	public static final int abc_action_bar_up_description = 0x7f0f000f;
	public static final int abc_action_menu_overflow_description = 0x7f0f0010;
	public static final int abc_action_mode_done = 0x7f0f0011;
	public static final int abc_activity_chooser_view_see_all = 0x7f0f0012;
	public static final int abc_activitychooserview_choose_application = 0x7f0f0013;
	public static final int abc_capital_off = 0x7f0f0014;
	public static final int abc_capital_on = 0x7f0f0015;
	public static final int abc_menu_alt_shortcut_label = 0x7f0f0016;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f0f0017;
	public static final int abc_menu_delete_shortcut_label = 0x7f0f0018;
	public static final int abc_menu_enter_shortcut_label = 0x7f0f0019;
	public static final int abc_menu_function_shortcut_label = 0x7f0f001a;
	public static final int abc_menu_meta_shortcut_label = 0x7f0f001b;
	public static final int abc_menu_shift_shortcut_label = 0x7f0f001c;
	public static final int abc_menu_space_shortcut_label = 0x7f0f001d;
	public static final int abc_menu_sym_shortcut_label = 0x7f0f001e;
	public static final int abc_prepend_shortcut_label = 0x7f0f001f;
	public static final int abc_search_hint = 0x7f0f0020;
	public static final int abc_searchview_description_clear = 0x7f0f0021;
	public static final int abc_searchview_description_query = 0x7f0f0022;
	public static final int abc_searchview_description_search = 0x7f0f0023;
	public static final int abc_searchview_description_submit = 0x7f0f0024;
	public static final int abc_searchview_description_voice = 0x7f0f0025;
	public static final int abc_shareactionprovider_share_with = 0x7f0f0026;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0f0027;
	public static final int abc_toolbar_collapse_description = 0x7f0f0028;
	public static final int about = 0x7f0f0029;
	public static final int app_bookmark = 0x7f0f002d;
	public static final int app_calendar = 0x7f0f002e;
	public static final int app_calllog = 0x7f0f002f;
	public static final int app_contact = 0x7f0f0030;
	/**
	 * Declared without a value and assigned in the static block. Java requires every blank static
	 * final to be assigned exactly once there, so dropping or repeating an assignment fails to
	 * compile.
	 */
	public static final int app_lock;
	public static final int app_name = 0x7f0f0032;
	public static final int app_sms = 0x7f0f0033;
	public static final int applock_desc;
	public static final int backup = 0x7f0f0037;
	public static final int call_recorder;
	public static final int call_recorder_desc;
	public static final int cancel = 0x7f0f003c;
	public static final int close = 0x7f0f0040;
	public static final int confirm = 0x7f0f0055;
	public static final int date = 0x7f0f0056;
	public static final int delete = 0x7f0f0059;
	public static final int delete_completed = 0x7f0f005c;
	public static final int details = 0x7f0f005d;
	public static final int download = 0x7f0f0060;
	public static final int edit = 0x7f0f0061;
	public static final int empty = 0x7f0f0063;
	public static final int error = 0x7f0f0066;
	/**
	 * exit has two uses: the dialog title when rows are shown and the plain message when none are.
	 */
	public static final int exit;
	public static final int failure = 0x7f0f0096;
	public static final int feedback = 0x7f0f0098;
	public static final int file_size = 0x7f0f009a;
	public static final int finish = 0x7f0f009b;
	public static final int height = 0x7f0f00a7;
	public static final int help = 0x7f0f00a8;
	public static final int install = 0x7f0f00af;
	public static final int launch = 0x7f0f00b3;
	public static final int loading = 0x7f0f00b4;
	public static final int more = 0x7f0f00d0;
	public static final int more_apps = 0x7f0f00d1;
	public static final int no = 0x7f0f00da;
	public static final int ok = 0x7f0f00e0;
	public static final int premium_member = 0x7f0f00f3;
	/**
	 * Like the other blank finals, it cannot appear as a switch case label because it is not a
	 * constant expression.
	 */
	public static final int qrcode_reader;
	public static final int qrcode_reader_desc;
	public static final int rate_button = 0x7f0f00f9;
	public static final int rate_message = 0x7f0f00fa;
	public static final int rate_title = 0x7f0f00fb;
	public static final int remove_ads = 0x7f0f0101;
	public static final int remove_ads_remind = 0x7f0f0102;
	public static final int save = 0x7f0f010c;
	public static final int screenshot;
	public static final int screenshot_desc;
	public static final int search_menu_title = 0x7f0f010f;
	public static final int select_all = 0x7f0f0110;
	public static final int settings = 0x7f0f0117;
	public static final int share = 0x7f0f0118;
	public static final int sort = 0x7f0f0120;
	public static final int status_bar_notification_info_overflow = 0x7f0f0123;
	public static final int success = 0x7f0f0125;
	public static final int super_backup;
	public static final int super_backup_desc;
	public static final int super_share;
	public static final int super_share_desc;
	public static final int today = 0x7f0f0130;
	public static final int uninstall = 0x7f0f0132;
	public static final int update = 0x7f0f0133;
	public static final int upgrade = 0x7f0f0134;
	public static final int upload = 0x7f0f0135;
	public static final int video_compress;
	public static final int video_compress_desc;
	public static final int view = 0x7f0f013a;
	public static final int width = 0x7f0f013d;
	public static final int yes = 0x7f0f0140;
	/**
	 * Compile-time constants such as this one are copied into each class that reads them when that
	 * class compiles, so changing one means recompiling its readers.
	 */
	public static final int yesterday = 0x7f0f0141;

	static {
		// Runs once when the class initialises, before any reader sees these fields. Each field
		// the dialog reads is assigned here, in the same order as the declarations.
		app_lock = 0x7f0f0031;
		applock_desc = 0x7f0f0035;
		call_recorder = 0x7f0f003a;
		call_recorder_desc = 0x7f0f003b;
		// Because it is assigned at run time, this value is read from this class on each use
		// instead of being copied into the calling class when compiled.
		exit = 0x7f0f0068;
		qrcode_reader = 0x7f0f00f6;
		qrcode_reader_desc = 0x7f0f00f7;
		screenshot = 0x7f0f010d;
		screenshot_desc = 0x7f0f010e;
		super_backup = 0x7f0f0126;
		super_backup_desc = 0x7f0f0127;
		super_share = 0x7f0f0128;
		super_share_desc = 0x7f0f0129;
		video_compress = 0x7f0f0137;
		// Nothing in the shown code assigns these fields after this block, and being final they
		// allow no later assignment.
		video_compress_desc = 0x7f0f0138;
	}
}
