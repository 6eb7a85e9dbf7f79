/*
 * Holds int ids that the dialog passes to findViewById. It uses them to find the container in its
 * inflated layout and the name, description and icon views in each row. As with the string ids,
 * most fields are constants set where declared, while the four the dialog uses are blank finals
 * assigned in the static block.
 */
package app.promo;

/**
 * Only static fields, and final prevents subclassing.
 */
public final class ViewIds {
	/**
	 * Each value must match the id given to the view in its layout. findViewById returns null for
	 * an id missing from the searched tree, and the dialog then fails with a NullPointerException
	 * on its next call.
	 */
	public static final int action_bar = 0x7f090028;
	public static final int action_bar_activity_content = 0x7f090029;
	public static final int action_bar_container = 0x7f09002a;
	public static final int action_bar_root = 0x7f09002b;
	public static final int action_bar_spinner = 0x7f09002c;
	public static final int action_bar_subtitle = 0x7f09002d;
	public static final int action_bar_title = 0x7f09002e;
	public static final int action_container = 0x7f09002f;
	public static final int action_context_bar = 0x7f090030;
	public static final int action_divider = 0x7f090031;
	public static final int action_image = 0x7f090032;
	public static final int action_menu_divider = 0x7f090033;
	public static final int action_menu_presenter = 0x7f090034;
	public static final int action_mode_bar = 0x7f090035;
	public static final int action_mode_bar_stub = 0x7f090036;
	public static final int action_mode_close_button = 0x7f090037;
	public static final int action_text = 0x7f090039;
	public static final int actions = 0x7f09003a;
	public static final int activity_chooser_view_content = 0x7f09003b;
	public static final int add = 0x7f09004b;
	public static final int alertTitle = 0x7f09004f;
	public static final int async = 0x7f09005f;
	public static final int blocking = 0x7f090065;
	public static final int bottom = 0x7f090066;
	public static final int buttonPanel = 0x7f09007b;
	public static final int checkbox = 0x7f090089;
	public static final int chronometer = 0x7f09008b;
	public static final int content = 0x7f090091;
	public static final int contentPanel = 0x7f090092;
	public static final int custom = 0x7f090097;
	public static final int customPanel = 0x7f090098;
	public static final int decor_content_parent = 0x7f09009b;
	public static final int default_activity_button = 0x7f09009c;
	/**
	 * Looked up inside each row to set its description text.
	 */
	public static final int desc;
	public static final int edit_query = 0x7f0900a9;
	public static final int end = 0x7f0900ac;
	public static final int expand_activities_button = 0x7f0900ca;
	public static final int expanded_menu = 0x7f0900cb;
	public static final int forever = 0x7f0900db;
	public static final int group_divider = 0x7f0900e5;
	public static final int home = 0x7f0900eb;
	/**
	 * The ImageView in each row whose image resource the dialog sets.
	 */
	public static final int icon;
	public static final int icon_group = 0x7f0900ef;
	public static final int image = 0x7f0900f2;
	public static final int info = 0x7f0900f9;
	public static final int italic = 0x7f0900fc;
	public static final int left = 0x7f090100;
	public static final int line1 = 0x7f090102;
	public static final int line3 = 0x7f090103;
	public static final int listMode = 0x7f090104;
	public static final int list_item = 0x7f090105;
	/**
	 * Searched for in the dialog layout, not in the rows, and every recommendation row is added to
	 * it.
	 */
	public static final int llContainer;
	public static final int llShare = 0x7f090113;
	public static final int message = 0x7f090123;
	public static final int multiply = 0x7f09012b;
	/**
	 * Looked up in each row to set the APP name.
	 */
	public static final int name;
	public static final int none = 0x7f090147;
	public static final int normal = 0x7f090148;
	public static final int notification_background = 0x7f090149;
	public static final int notification_main_column = 0x7f09014a;
	public static final int notification_main_column_container = 0x7f09014b;
	public static final int parentPanel = 0x7f090155;
	public static final int progress_circular = 0x7f090160;
	public static final int progress_horizontal = 0x7f090161;
	public static final int radio = 0x7f090162;
	public static final int right = 0x7f090168;
	public static final int right_icon = 0x7f090169;
	public static final int right_side = 0x7f09016a;
	public static final int screen = 0x7f09016e;
	public static final int scrollIndicatorDown = 0x7f090170;
	public static final int scrollIndicatorUp = 0x7f090171;
	public static final int scrollView = 0x7f090172;
	public static final int search_badge = 0x7f090174;
	public static final int search_bar = 0x7f090175;
	public static final int search_button = 0x7f090176;
	public static final int search_close_btn = 0x7f090177;
	public static final int search_edit_frame = 0x7f090178;
	public static final int search_go_btn = 0x7f090179;
	public static final int search_mag_icon = 0x7f09017a;
	public static final int search_plate = 0x7f09017b;
	public static final int search_src_text = 0x7f09017c;
	public static final int search_voice_btn = 0x7f09017d;
	public static final int select_dialog_listview = 0x7f09017f;
	public static final int shortcut = 0x7f090182;
	public static final int spacer = 0x7f09018b;
	public static final int split_action_bar = 0x7f09018d;
	public static final int src_atop = 0x7f090190;
	public static final int src_in = 0x7f090191;
	public static final int src_over = 0x7f090192;
	public static final int start = 0x7f090194;
	public static final int submenuarrow = 0x7f090199;
	public static final int submit_area = 0x7f09019a;
	public static final int tabMode = 0x7f0901a0;
	public static final int tag_transition_group = 0x7f0901a7;
	public static final int tag_unhandled_key_event_manager = 0x7f0901a8;
	public static final int tag_unhandled_key_listeners = 0x7f0901a9;
	public static final int text = 0x7f0901aa;
	public static final int text2 = 0x7f0901ab;
	public static final int textSpacerNoButtons = 0x7f0901ad;
	public static final int textSpacerNoTitle = 0x7f0901ae;
	public static final int time = 0x7f0901b7;
	public static final int title = 0x7f0901bb;
	public static final int titleDividerNoCustom = 0x7f0901bc;
	public static final int title_template = 0x7f0901c0;
	public static final int top = 0x7f0901c3;
	public static final int topPanel = 0x7f0901c4;
	public static final int uniform = 0x7f0901e2;
	public static final int up = 0x7f0901e4;
	/**
	 * Constants like this one are copied into readers at compile time, unlike the four assigned in
	 * the static block.
	 */
	public static final int wrap_content = 0x7f0901f0;

	static {
		// Runs once at class initialisation, and each blank final above must be assigned exactly
		// once here or the class does not compile.
		desc = 0x7f09009e;
		// Being assigned here, these ids are not constant expressions, so they cannot be case
		// labels and are read from this class at run time.
		icon = 0x7f0900ee;
		// llContainer is read once per show2 call with showAppsCheck true, before any row is
		// built.
		llContainer = 0x7f090107;
		// name, like desc and icon, is read once for each row the dialog builds.
		name = 0x7f09012c;
	}
}
