/*
 * Lists the device's installed apps in a searchable, sortable list with a checkbox per row, and
 * exports chosen APKs, or split-APK bundles, to a backup folder, then either shares them or
 * reports the backup. LoadAppsTask fills the shared apps list from a background thread, one row at
 * a time, while PackageChangeReceiver adds or drops entries as packages are installed or removed.
 * AppListAdapter keeps apps as its source and re-filters it by searchQuery on every
 * notifyDataSetChanged. Selection lives in each entry's selected flag, which the checkboxes, the
 * select-all menu item, the share bar and onClickShare all read or write. Context-menu ids created
 * in contextMenuListener are handled in onContextItemSelected, and every export runs through
 * ExportTask and the static exportApk.
 */
package com.pritalia.shareapps.apps;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.ImageLoaderFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.AppUtils.InstalledAppInfo;
import com.pritalia.shareapps.utils.FileUtil;
import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppFragment extends ImageLoaderFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener
{
	/**
	 * Set true in onCreate and false in onDestroy; the background task callbacks check it so they
	 * stop touching the list and the dialog once the fragment is destroyed.
	 */
	private boolean active = false;

	private ListView listView;

	private Context context;

	/**
	 * The single list that the loader, the receiver and the adapter all share; the adapter holds
	 * this same reference as its source, so changes here show up after
	 * adapter.notifyDataSetChanged.
	 */
	private List<InstalledAppInfo> apps = new ArrayList<>();

	private AppListAdapter adapter;

	@BindView(R.id.btnCancel)
	protected Button	btnCancel;

	@BindView(R.id.btnShare)
	protected Button btnShare;

	@BindView(R.id.llShare)
	protected LinearLayout llShare;

	private AppPreferences settings;

	private PackageManager packageManager;

	private SearchView searchView;

	private String searchQuery;

	private PackageChangeReceiver packageReceiver;

	/**
	 * Kept from onCreateOptionsMenu so that onClickCancel can reset the select-all item; it is
	 * null until the options menu has been built.
	 */
	private Menu menu;

	// 加载App标记
	private boolean loaded = false;


	/**
	 * Counts over the full list rather than the filtered view, so selections hidden by a search
	 * still count; with three apps selected and only one visible, the button still reads three.
	 */
	private int countSelected ()
	{
		int count = 0;
		for (int i = 0; i < apps.size(); i ++)
		{
			InstalledAppInfo app = apps.get(i);
			if (app.selected)
				count++;
		}
		return count;
	}

	/**
	 * The "package" data scheme is needed because package broadcasts carry a package: URI, and a
	 * filter without it would not match them. The receiver is registered from onCreateView and
	 * unregistered in onDestroyView, one of each per view.
	 */
	private void registerPackageReceiver ()
	{
		packageReceiver = new PackageChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		getActivity().registerReceiver(packageReceiver, filter);
	}

	/**
	 * With two apps selected the button reads the share string followed by "(2)"; with none
	 * selected the whole share bar is hidden and the plain label is restored.
	 */
	private void updateShareButton ()
	{
		int count = countSelected();
		if (count > 0)
		{
			llShare.setVisibility(View.VISIBLE);
		 	btnShare.setText (getString(R.string.share)+"("+count+")");
		}
	 	else
	 	{
			llShare.setVisibility(View.GONE);
		 	btnShare.setText (R.string.share);
		}
	}

	/**
	 * Consumes back presses only while the share bar is visible, and clears the selection instead
	 * of leaving.
	 */
	@Override
	public boolean handleBackPressed()
	{
		if (llShare != null && llShare.getVisibility() == View.VISIBLE) {
			onClickCancel();
			return true;
		}
		return false;
	}

	/**
	 * Each call starts a fresh task, and its onPreExecute empties apps before any rows arrive.
	 */
	public void loadApps() {
		new LoadAppsTask().executeAsync();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
		adapter = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerPackageReceiver in onCreateView, so a recreated view registers a new
		// receiver without leaving the old one registered.
		getActivity().unregisterReceiver(packageReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Clears every flag, including rows hidden by the current search, then hides the bar directly
	 * instead of calling updateShareButton, so the button text is left unchanged.
	 */
	@OnClick(R.id.btnCancel)
	public void onClickCancel ()
	{
		setAllSelected(false);
		adapter.notifyDataSetChanged();
		llShare.setVisibility(View.GONE);

		if (menu != null && menu.findItem(R.id.menu_select) != null)
		{
			menu.findItem(R.id.menu_select).setChecked(false);
			menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
		}
	}

	@OnClick(R.id.btnShare)
	public void onClickShare ()
	{
		// Guards against an empty selection, so no export task or progress dialog starts.
		int count = countSelected();
		if (count < 1)
			return;

		// Collects from the full list, not the filtered one, so selected apps hidden by a search
		// are still exported.
		ArrayList<InstalledAppInfo> selectedApps = new ArrayList<>();
		for (int i = 0; i < apps.size(); i ++)
		{
			InstalledAppInfo app = apps.get(i);
			if (app.selected)
				selectedApps.add(app);
		}

		// Passing true makes ExportTask open the share sheet once the files are written.
		new ExportTask(true).executeAsync(selectedApps);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InstalledAppInfo app = (InstalledAppInfo)parent.getItemAtPosition(position);
		// A tap opens the same per-app context menu as a long press; the menu is built by
		// contextMenuListener.
		view.showContextMenu();
	}

	private void shareAppLink (String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		// The package name fills the format argument of the market_url string resource.
		String text = getResources().getString(R.string.market_url, packageName);

		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent,
			getResources().getString(R.string.text_recommend_title_tip)));
	}


	/**
	 * Only sets flags; callers must refresh the adapter and the share bar themselves.
	 */
	private void setAllSelected (boolean isSelected)
	{
		if (isSelected)
		{
			for (int i = 0; i < apps.size(); i ++)
				apps.get(i).selected = true;
		}
		else
		{
			for (int i = 0; i < apps.size(); i ++)
				apps.get(i).selected = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);
		active = true;
		// Cached for loadDrawable and LoadAppsTask, both of which run after onCreate.
		packageManager = getActivity().getPackageManager();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored here because onCreateView, which starts loading, and the export tasks both read
		// context and settings.
		this.context = context;
		settings = AppPreferences.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_main, container, false);
		// Binding must happen before llShare or the buttons are touched, or those fields stay
		// null.
		ButterKnife.bind(this, view);

		listView = view.findViewById(R.id.installed_apps_listview);
		adapter = new AppListAdapter(getActivity(), apps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(0);
		listView.setOnCreateContextMenuListener(contextMenuListener);

		// Loading starts before the receiver is registered, and both happen on every view
		// creation.
		loadApps();
		registerPackageReceiver();

		return view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		// The list may have shrunk between opening the menu and picking an item, after a package
		// was removed or the search changed; positions index the filtered view.
		if (position < 0 || position >= adapter.getCount())
			return true;
		InstalledAppInfo app = (InstalledAppInfo) listView.getItemAtPosition(position);
		List<InstalledAppInfo> singleApp = new ArrayList<>();
		singleApp.add(app);

		// item ids as added in contextMenuListener
		switch (item.getItemId()) {
			// Ids come from contextMenuListener: 1 shares the APK, 5 shares a store link, 2 backs
			// up, 3 uninstalls, 4 opens the details screen.
			case 1: {
				new ExportTask(true).executeAsync(singleApp);
				break;
			}

			case 5: {
				shareAppLink(app.packageName);
				break;
			}

			case 2: {
				new ExportTask(false).executeAsync(singleApp);
				break;
			}

			case 3: {
				Uri packageUri = Uri.parse("package:" + app.packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
				startActivity(uninstallIntent);
				break;
			}

			// First tries the public app-details settings action; if starting it throws, it falls
			// back to an explicit settings component, with the extra's key chosen by SDK level,
			// and logs any second failure.
			case 4: {
				try {
					Intent intent = new Intent();
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.parse("package:" + app.packageName));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						String detailsClassName = "com.android.settings" + ".InstalledAppDetails";
						Intent intent = new Intent();
						intent.setComponent(new ComponentName("com.android.settings", detailsClassName));
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
							intent.putExtra("com.android.settings.ApplicationPkgName", app.packageName);
						else
							intent.putExtra("pkg", app.packageName);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes whatever items the menu already holds before inflating, so the items are not
		// duplicated.
		menu.clear();
		inflater.inflate(R.menu.menu_main, menu);

		this.menu = menu;

		// The search action view may be absent; only a found view gets the query and close
		// listeners.
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		if (searchView != null)
		{
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.menu_select:
				// isChecked is the state before this tap: from unchecked, every app is selected,
				// the item is checked and the selected icon is shown. Any other item id still
				// returns true.
				boolean isChecked = item.isChecked();
				setAllSelected(!isChecked);
				item.setChecked(!isChecked);
				if (isChecked)
					item.setIcon(R.drawable.ic_menu_unselected);
				else
					item.setIcon(R.drawable.ic_menu_selected);

				updateShareButton ();

				adapter.notifyDataSetChanged();
				break;

			case R.id.menu_sort:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.menu_sort);
				// Preselects the stored sort type; choosing an entry sorts apps in place,
				// refreshes the list and saves the choice.
				builder.setSingleChoiceItems(R.array.sort_list, settings.getAppSortType(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileItem.sort(apps, which);
							adapter.notifyDataSetChanged();
							dialog.dismiss();

							settings.setAppSortType(which);
						}
					});
				builder.show();
				break;
		}

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The filtering itself runs inside the adapter's notifyDataSetChanged, which reads this
		// field.
		searchQuery = newText;
		adapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}


	@Override
	public Drawable loadDrawable(String packageName) {
		Drawable drawable = null;
		try {
			Drawable dr = packageManager.getApplicationIcon(packageName);
			if (dr instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) dr;
				Bitmap bitmap = bd.getBitmap();
				int bytes = bitmap.getRowBytes() * bitmap.getHeight();
				if (bytes > 144 * 1024) {
					bitmap = Bitmap.createScaledBitmap(bitmap, 192, 192, false);
					// The scaled bitmap replaces the icon only when isAdded() holds; otherwise the
					// original drawable is returned.
					if (isAdded())
						dr = new BitmapDrawable(getResources(), bitmap);
				}
			}
			return dr;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {


		}
		return drawable;
	}

	/**
	 * onPreExecute clears the list on the UI thread, doInBackground walks the installed packages
	 * and publishes one row each, onProgressUpdate appends it, and onPostExecute sorts the result.
	 */
	private class LoadAppsTask extends ThreadPoolAsyncTask<Void, InstalledAppInfo, Void> {

		/**
		 * Created in onPreExecute before the background work starts, and used only by
		 * doInBackground.
		 */
		private SimpleDateFormat dateFormat;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<PackageInfo> packages = packageManager.getInstalledPackages(0);
				for (PackageInfo info : packages) {
					// hide system app
					if (info.applicationInfo.uid < Process.FIRST_APPLICATION_UID)
						continue;
					// Apps with the system flag are kept only when the setting shows system apps,
					// and then only if they have a launch intent.
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					   	if (!settings.isShowSystemApp())
							continue;
					   	else
					   	{
							Intent intent = packageManager.getLaunchIntentForPackage(info.packageName);
							if(intent == null)
								continue;
						}
					}

					InstalledAppInfo appInfo = new InstalledAppInfo();

					appInfo.title = info.applicationInfo.loadLabel(packageManager).toString();
					appInfo.packageName = info.packageName;
					appInfo.versionName = info.versionName;
					int versionCode =info.versionCode;
					String sourcePath = info.applicationInfo.publicSourceDir;
					appInfo.sourcePath = sourcePath;
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
						appInfo.isSystemApp = true;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info.splitNames != null)
					{
						// splitPaths holds file paths, with the base APK first.
						// Because it is non-null, exportApk zips these paths into an ".apks" file.
						appInfo.splitPaths = new ArrayList<>(Arrays.asList(info.applicationInfo.splitPublicSourceDirs));

						// the base APK goes first in the list of paths
						appInfo.splitPaths.add(0, info.applicationInfo.publicSourceDir);
					}

					// For split installs the size is the sum of every path, so a 20 MB base with
					// two 5 MB splits gives 30 MB; otherwise it is the base file alone.
					Long size = 0L;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info.splitNames != null)
					{
						for (String splitPath : appInfo.splitPaths)
							size += Long.valueOf(new File(splitPath).length());
					}
					else
						size = Long.valueOf(new File(sourcePath).length());
					appInfo.size = size;
					appInfo.sizeText = AppUtils.formatSize(size);

					// Starts as the base APK's modification time and is replaced by the first
					// install time on Gingerbread and later.
					long dateModify = new File(sourcePath).lastModified();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						dateModify = info.firstInstallTime;
					appInfo.dateModified = dateModify;

					appInfo.dateText = dateFormat.format(new Date(dateModify));

					publishProgress(appInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Keeping loaded false makes getView skip icon loading while rows are still streaming
			// in; icons load on the refresh after loading finishes.
			loaded = false;
			apps.clear();

			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}

		@Override
		protected void onProgressUpdate(InstalledAppInfo... params) {
			// Rows that arrive after onDestroy are dropped, not queued.
			if (!active)
				return;
			apps.add(params[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Set before the active check, so later getView calls load icons even if this refresh
			// is skipped.
			loaded = true;

			if (!active || getActivity().isFinishing())
				return;

			// Sorts only once the list is complete, since rows arrive in package-manager order.
			FileItem.sort(apps, settings.getAppSortType());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps apps in step with package broadcasts: ADDED inserts the looked-up entry and re-sorts,
	 * REMOVED drops the first entry with that package name, and any other action only refreshes
	 * the adapter.
	 */
	public class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getData().getSchemeSpecificPart();

			if (TextUtils.isEmpty(packageName))
				return;

			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				InstalledAppInfo appInfo = AppUtils.getInstalledAppInfo(context, packageName);
				// A lookup that returns null leaves the list unchanged.
				if (appInfo != null) {
					apps.add(appInfo);
					FileItem.sort(apps, settings.getAppSortType());
				}
			}
			else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && apps != null) {
				for (int i = 0; i < apps.size(); i ++)
				{
					InstalledAppInfo appInfo = apps.get(i);
					if(packageName.equals(appInfo.packageName))
					{
						apps.remove(i);
						break;
					}
				}
			}

			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * The filtered list is either the source itself when the query is empty or a new list of
	 * matches; all positions refer to the filtered list.
	 */
	public class AppListAdapter extends BaseAdapter {

		private List<InstalledAppInfo> source;
		private List<InstalledAppInfo> filtered;
		private LayoutInflater inflater;

		public AppListAdapter(Context context, List<InstalledAppInfo> source) {
			inflater = LayoutInflater.from(context);
			this.source = source;
			this.filtered = source;
		}

		/**
		 * Matches case-insensitively on any substring of the title, so "map" matches "Maps".
		 */
		private List<InstalledAppInfo> filterApps() {
			if (TextUtils.isEmpty(searchQuery))
				return source;
			List<InstalledAppInfo> temps = new ArrayList<InstalledAppInfo>();
			for (InstalledAppInfo appInfo : source) {
				if (appInfo.title.toString().toUpperCase().contains(searchQuery.toUpperCase()))
					temps.add(appInfo);
			}
			return temps;
		}

		@Override
		public int getCount() {
			return filtered.size();
		}

		@Override
		public Object getItem(int position) {
			return filtered.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's holder from its tag, so findViewById runs only when a row is
			// first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.app_list_item, null);
				holder = new ViewHolder();

				holder.icon = convertView.findViewById(R.id.app_icon);
				holder.title = convertView.findViewById(R.id.app_title);
				holder.size = convertView.findViewById(R.id.app_size);
				holder.version = convertView.findViewById(R.id.app_version);
				holder.checkBox = convertView.findViewById(R.id.checkBox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setId(position);

			String pkg = filtered.get(position).packageName;
			// Uses a cached bitmap first, then a still-live, unrecycled one from recycledBitmaps,
			// and only starts an async load once the app list has finished loading.
			if( bitmapCache.get(pkg) != null){
				holder.icon.setImageBitmap(bitmapCache.get(pkg));
			}else if(recycledBitmaps.containsKey(pkg) && recycledBitmaps.get(pkg).get() != null && !recycledBitmaps.get(pkg).get().isRecycled()){
				holder.icon.setImageBitmap(recycledBitmaps.get(pkg).get());
			}else{
				if ( loaded ) {
					loadImageParallel(filtered.get(position).packageName, holder.icon);
				}
			}

			if (filtered.get(position).title != null)
				holder.title.setText(filtered.get(position).title);

			if (filtered.get(position).isSystemApp)
				holder.title.setTextColor(getResources().getColor(R.color.colorAccent));
			else
				holder.title.setTextColor(getResources().getColor(R.color.colorPrimary));

			if (filtered.get(position).versionName != null)
				holder.version.setText(filtered.get(position).versionName);

			if (filtered.get(position).sizeText != null)
				holder.size.setText(filtered.get(position).sizeText);

			// The tag carries the row's current filtered position, because recycled checkboxes get
			// a new listener but must resolve the right app; getItem maps that position through
			// the filtered list.
			holder.checkBox.setTag(Integer.valueOf(position));
			holder.checkBox.setChecked(filtered.get(position).selected);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					InstalledAppInfo app = (InstalledAppInfo)adapter.getItem(position);
					// Toggles the app's flag, re-renders the rows and updates the share bar count.
					app.selected = ! app.selected;
					adapter.notifyDataSetChanged();

					updateShareButton();
				}
			});

			return convertView;
		}

		/**
		 * Re-filters before notifying so that getCount, getItem and getView all see the new
		 * filter.
		 */
		@Override
		public void notifyDataSetChanged() {
			this.filtered = filterApps();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView title;
		TextView version;
		TextView size;
		CheckBox checkBox;

	}

	/**
	 * Writes each app in the list to the backup folder and collects the URIs of the files that
	 * succeeded; when it finishes it either shares them or shows a toast.
	 */
	private class ExportTask extends ThreadPoolAsyncTask<List<InstalledAppInfo>, Void, Boolean> {
		private boolean share;
		private ProgressDialog progressDialog;
		private ArrayList<Uri> uris = new ArrayList<>();

		public ExportTask(boolean share) {
			this.share = share;
		}

		@Override
		protected Boolean doInBackground(List<InstalledAppInfo>... params) {
			List<InstalledAppInfo> apps = params[0];
			for (InstalledAppInfo appInfo : apps) {

				String dirPath = FileUtil.getBackupPath();
				// exportApk calls replaceAll on the version name, so a null one is swapped for an
				// empty string here.
				if (appInfo.versionName == null)
					appInfo.versionName = "";

				DocumentFile pickedDir = DocumentFile.fromFile(new File(dirPath));
				DocumentFile exportedFile =  AppFragment.exportApk (context, pickedDir, appInfo);
				// A failed export is skipped, so a partial batch still shares or reports the files
				// that were written.
				if (exportedFile != null) {
					uris.add(exportedFile.getUri());
				}
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.waiting)); // Setting Message
			progressDialog.setCancelable(false);
			progressDialog.show(); // Display Progress Dialog
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed only while the fragment is still active.
			if (active)
			{
				if (progressDialog != null)
					progressDialog.dismiss();
			}

			// Every export, single APK or bundle, is shared with the "application/zip" type; with
			// no file written only the error toast appears.
			if (uris.size() > 0) {
				if (share)
					shareUriList(uris, "application/zip");
				else
					Toast.makeText(context, R.string.backup_completed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The item ids added here must match the cases handled in onContextItemSelected.
	 */
	private final View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// The header shows the app's icon, loaded asynchronously, and its title.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position;
			if (position < 0 || position >= adapter.getCount()) {
				return;
			}

			InstalledAppInfo appInfo = (InstalledAppInfo) listView.getItemAtPosition(info.position);

			View customTitleView =LayoutInflater.from(getActivity()).inflate(R.layout.install_menu_title, null, false);
			ImageView imageView = customTitleView.findViewById(R.id.icon);

			loadImageParallel(appInfo.packageName, imageView);

			TextView textView = customTitleView.findViewById(R.id.name);
			String title = appInfo.title;
			if (title != null) {
				textView.setText(title);
			}
			menu.setHeaderView(customTitleView);

			// Items appear in the order they are added; the numeric id, not the position, picks
			// the case in onContextItemSelected.
			menu.add(0, 1, 0, R.string.share_apk);
			menu.add(0, 5, 0, R.string.share_link);
			menu.add(0, 2, 0, R.string.backup);
			menu.add(0, 3, 0, R.string.uninstall);
			menu.add(0, 4, 0, R.string.details);
		}
    };

	/**
	 * Builds the name from the title and version with slashes turned into spaces, so "A/B Notes"
	 * at "1.2" gives "A B Notes_1.2.apk", or ".apks" when split paths exist. It returns the
	 * written file, or null if creating, copying or zipping fails.
	 */
	public static DocumentFile exportApk (Context context, DocumentFile pickedDir, InstalledAppInfo appInfo)
	{
		DocumentFile apkFile;
		boolean bCreated = false, bOk = false;
		String fileName = appInfo.title.replaceAll("/"," ") + "_"  + appInfo.versionName.replaceAll("/"," ") + (appInfo.splitPaths == null ? ".apk" : ".apks");

		//Delete a previously existing file before creating the new one to avoid filename conflict.
		apkFile = pickedDir.findFile(fileName);
		if ( apkFile != null) {
			apkFile.delete();
		}

		// For a single APK the ".apk" text is stripped before createFile, so "Notes_1.2.apk"
		// becomes "Notes_1.2"; bundle names keep ".apks".
		if( appInfo.splitPaths == null )
		{
			fileName = fileName.replace(".apk", "");
			apkFile = pickedDir.createFile ("application/vnd.android.package-archive", fileName);
		}
		else
			apkFile = pickedDir.createFile ("application/apks", fileName);

		if ( apkFile != null ) {
			bCreated = apkFile.exists();
		}

		// Split installs are zipped together into the one file; single APKs are copied byte for
		// byte from their source path.
		if ( bCreated ) {
			if (appInfo.splitPaths != null) {
				bOk = AppUtils.packSplitsToZip(context, appInfo.splitPaths, apkFile);
			} else {
				Uri source = Uri.fromFile(new File(appInfo.sourcePath));
				bOk = AppUtils.copyUriToFile(context, source, apkFile);
			}
		}

		if ( bOk )
			return apkFile;
		else
			return null;
    }
}
