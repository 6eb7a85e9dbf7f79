/*
 * Lists APK and .apks files from a backup folder and from a ShareApks folder on external storage,
 * and lets the user install, share, delete, filter by title and sort them. LoadApksTask clears the
 * shared apkList, then adds each file on the UI thread as the background scan reports it, and
 * finally sorts the list by the saved sort type. ApkListAdapter wraps that same list and rebuilds
 * its filtered view on every notifyDataSetChanged, so each change to apkList must be followed by a
 * notify. Tapping a row opens a context menu whose item ids are offsets from ContextMenu.FIRST,
 * and row checkboxes mark items for the bulk delete button.
 */
package com.pritalia.shareapps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.documentfile.provider.DocumentFile;

import com.pritalia.share.R;
import com.pritalia.shareapps.apps.InstallApksActivity;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;
import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkActivityFragment extends ImageLoaderFragment
  implements AdapterView.OnItemClickListener, View.OnClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener
{
  private ListView listView;
  private TextView emptyView;
  private Button deleteButton;
  private ApkListAdapter adapter;
  private Context context;
  private AppPreferences settings;
  private String filterText;
  private SearchView searchView;
  /**
   * Folder scanned first on each load; it is set from FileUtil.getBackupDocumentFile() whenever
   * the view is created.
   */
  public DocumentFile shareDir;
  /**
   * True from onCreate/onCreateView until onDestroyView; onPostExecute touches the views only
   * while it is true.
   */
  private boolean viewReady = false;
  /**
   * The one backing list, shared as the same object by the adapter (as its source list), the
   * loader, both delete paths and loadDrawable.
   */
  private List<AppUtils.ApkFileInfo> apkList = new ArrayList<AppUtils.ApkFileInfo>();
  /**
   * Built once in the constructor and attached to the list view in onCreateView; the header shows
   * the pressed item's icon and title.
   */
  private final View.OnCreateContextMenuListener contextMenuListener;

  public ApkActivityFragment()
  {
    this.contextMenuListener = new View.OnCreateContextMenuListener()
    {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        ImageView icon;
        TextView text;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        View view = LayoutInflater.from(ApkActivityFragment.this.getActivity()).inflate(R.layout.install_menu_title, null, false);
        icon = view.findViewById(R.id.icon);
        // The list view resolves the position through the adapter, so it indexes the filtered list
        // rather than apkList.
        AppUtils.ApkFileInfo apkfileinfo = (AppUtils.ApkFileInfo)listView.getItemAtPosition(info.position);
        loadIcon(AppUtils.getFilePath(apkfileinfo.apkFile), icon);
        text = view.findViewById(R.id.name);
        text.setText(apkfileinfo.title);
        menu.setHeaderView(view);
        // The ids encode the action: FIRST installs, FIRST+1 deletes, FIRST+2 shares.
        // onContextItemSelected subtracts FIRST and switches on 0, 1 and 2. Share is added before
        // delete, so it appears above it.
        menu.add(0, ContextMenu.FIRST, 0, R.string.install);
        menu.add(0, ContextMenu.FIRST + 2, 0, R.string.share);
        menu.add(0, ContextMenu.FIRST + 1, 0, R.string.delete);
      }
    };
  }

  /**
   * Counts across all of apkList, not just visible rows, so items selected and then hidden by the
   * filter still count.
   */
  private int countChecked()
  {
    int sum = 0;
    for(int i = 0 ; i < apkList.size() ; i++)
    {
      if (apkList.get(i).selected) sum++;
    }
    return sum;
  }

  /**
   * With 3 items selected the button reads "Delete(3)" and is enabled; with none it is disabled
   * and shows the plain label.
   */
  private void updateDeleteButton()
  {
    int selected = countChecked();
    if (selected > 0)
    {
      deleteButton.setText(getString(R.string.delete) + "(" + selected + ")");
      deleteButton.setEnabled(true);
    }
    else
    {
      deleteButton.setEnabled(false);
      deleteButton.setText(R.string.delete);
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    this.viewReady = false;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    updateDeleteButton();
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    this.context = context.getApplicationContext();
    this.settings = AppPreferences.getInstance(this.context);
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.deleteBtn)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.delete);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setMessage(getString(R.string.delete_backup_confirm_text));
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          // Deleted items are collected first and removed afterwards, so removing from apkList
          // never shifts the indexes the loop is walking. A file whose delete() returns false
          // stays in the list and stays selected.
          ArrayList deletedApks = new ArrayList();
          for(int i = 0 ; i < apkList.size() ; i++)
          {
            if (apkList.get(i).selected)
            {
              if (apkList.get(i).apkFile.delete())
              {
                deletedApks.add(apkList.get(i));
              }
            }
          }
          for(int j = 0 ; j < deletedApks.size() ; j++)
          {
            apkList.remove(deletedApks.get(j));
          }
          // Notifying also re-filters, so removed items leave the visible list too.
          adapter.notifyDataSetChanged();
          updateDeleteButton();
        }
      });
      builder.setNegativeButton(android.R.string.cancel, null);
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    // A single tap opens the same context menu as a long press.
    view.showContextMenu();
  }

  /**
   * Tries the inherited bitmap cache, then the recycled-bitmap map if its entry still holds a
   * non-recycled bitmap, and only otherwise starts a parallel load.
   */
  private void loadIcon(String path, ImageView view)
  {
    if (this.bitmapCache.get(path) != null)
    {
      view.setImageBitmap(this.bitmapCache.get(path));
    }
    else if ((this.recycledBitmaps.containsKey(path)) && (this.recycledBitmaps.get(path).get() != null) && (!this.recycledBitmaps.get(path).get().isRecycled()))
    {
      view.setImageBitmap(this.recycledBitmaps.get(path).get());
    }
    else
    {
      loadImageParallel(path, view);
    }
  }

  @Override
  public boolean onQueryTextChange(String newText)
  {
    // filterApks reads filterText during the notify; returning false leaves the default SearchView
    // handling in place.
    this.filterText = newText;
    this.adapter.notifyDataSetChanged();
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query)
  {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    this.viewReady = true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    switch(item.getItemId())
    {
      case android.R.id.home:
        getActivity().finish();
        break;
      case R.id.menu_sort:
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_sort);
        // The saved sort type is preselected. Choosing an entry sorts apkList in place, refreshes
        // the list and persists the choice, so the next load sorts the same way.
        builder.setSingleChoiceItems(R.array.sort_list, this.settings.getApkSortType(), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            FileItem.sort(apkList, which);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
            settings.setApkSortType(which);
          }
        });
        builder.show();
        break;
    }
    return true;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    final AppUtils.ApkFileInfo apkfileinfo = (AppUtils.ApkFileInfo)listView.getItemAtPosition(info.position);
    // Subtracting FIRST turns the ids added in contextMenuListener into 0 (install), 1 (delete)
    // and 2 (share).
    switch (item.getItemId() - ContextMenu.FIRST)
    {
      case 0:
        // An .apks bundle opens InstallApksActivity with the document URI and the title as "name",
        // and only from LOLLIPOP up; below that the tap does nothing. A plain APK goes to
        // AppUtils.installApk.
        if (apkfileinfo.apkFile.getName().endsWith(".apks"))
        {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
          {
            startActivity(new Intent(this.context, InstallApksActivity.class).setData(apkfileinfo.apkFile.getUri()).putExtra("name", apkfileinfo.title));
          }
        }
        else
        {
          AppUtils.installApk(this.context, apkfileinfo.apkFile, null);
        }
        break;
      case 1:
        final int position = info.position;
        final DocumentFile apkFile = apkfileinfo.apkFile;
        final String packageName = apkfileinfo.packageName;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getString(R.string.delete_backup_confirm_text));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            // The list changes only when the delete succeeds; otherwise the dialog just closes.
            if (apkFile.delete())
            {
              Toast.makeText(context, R.string.delete_backup_completed, Toast.LENGTH_SHORT).show();
              // Removal is by object rather than position, because info.position refers to the
              // filtered list.
              apkList.remove(apkfileinfo);
              adapter.notifyDataSetChanged();
            }
          }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        break;
      case 2:
        Uri uri = apkfileinfo.apkFile.getUri();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        // Shares the single file URI with a zip MIME type through the inherited shareUriList.
        shareUriList(uris, "application/zip");
        break;
    }
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_apk, container, false);
    this.emptyView = rootView.findViewById(R.id.empty);
    this.viewReady = true;
    this.listView = rootView.findViewById(R.id.installed_apps_listview);
    // The adapter receives apkList itself, so the loader's additions show up after each notify.
    this.adapter = new ApkListAdapter(getActivity(), this.apkList);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    this.listView.setCacheColorHint(0);
    this.listView.setOnCreateContextMenuListener(this.contextMenuListener);
    this.deleteButton = rootView.findViewById(R.id.deleteBtn);
    this.deleteButton.setOnClickListener(this);
    this.shareDir = FileUtil.getBackupDocumentFile();
    // Every view creation rescans from scratch.
    reloadApks(shareDir);
    return rootView;
  }

  public void reloadApks(DocumentFile shareDir)
  {
    // Each call runs a new task, and that task's onPreExecute empties apkList before scanning.
    new LoadApksTask().executeAsync(shareDir);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
  {
    menuInflater.inflate(R.menu.menu_apk, menu);
    MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
    this.searchView = ((SearchView)MenuItemCompat.getActionView(searchMenuItem));
    // The search item may have no action view, so the listeners are only attached when one exists.
    if (this.searchView != null)
    {
      this.searchView.setOnQueryTextListener(this);
      this.searchView.setOnCloseListener(this);
    }
  }

  @Override
  public boolean onClose()
  {
    return false;
  }

  View.OnClickListener checkBoxListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // the tag holds the position in the adapter's filtered list
      int position = (Integer) v.getTag();
      boolean checked = ((AppUtils.ApkFileInfo) adapter.getItem(position)).selected;
      ((AppUtils.ApkFileInfo) adapter.getItem(position)).selected = !checked;
      adapter.notifyDataSetChanged();
      updateDeleteButton();

    }
  };

  public class ApkListAdapter extends BaseAdapter
  {
    /**
     * The fragment's apkList, never copied.
     */
    private List<AppUtils.ApkFileInfo> sourceList;
    /**
     * Either the source list itself (when there is no filter) or a new list of matches.
     */
    private List<AppUtils.ApkFileInfo> visibleList;
    private LayoutInflater inflater;

    @Override
    public void notifyDataSetChanged()
    {
      // Recomputed on every notify, so getCount, getItem and getView always reflect the current
      // filter text.
      this.visibleList = filterApks();
      super.notifyDataSetChanged();
    }

    public ApkListAdapter(Context context, List<AppUtils.ApkFileInfo> apkList)
    {
      this.inflater = LayoutInflater.from(context);
      this.sourceList = apkList;
      this.visibleList = this.sourceList;
    }

    private List<AppUtils.ApkFileInfo> filterApks()
    {
      // A null or empty filter returns the source list itself, with no copy.
      if (TextUtils.isEmpty(filterText)) return this.sourceList;
      List newList = new ArrayList();
      for (AppUtils.ApkFileInfo item : this.sourceList)
      {
        // Case-insensitive substring match on the title, so the filter "cam" matches "Camera". A
        // null title never matches.
        boolean add = item.title != null && item.title.toString().toUpperCase().contains(filterText.toUpperCase());
        if (add) newList.add(item);
      }
      return newList;
    }

    @Override
    public int getCount()
    {
      return this.visibleList.size();
    }

    @Override
    public Object getItem(int pos)
    {
      return this.visibleList.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
      // Ids are just positions in the visible list and change whenever filtering or sorting
      // changes.
      return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder viewholder;
      // A new row gets its ViewHolder stored in its tag, so recycled rows skip the findViewById
      // calls.
      if (convertView == null)
      {
        convertView = this.inflater.inflate(R.layout.uninstall_list_item, null);
        viewholder = new ViewHolder();
        viewholder.icon = convertView.findViewById(R.id.app_icon);
        viewholder.title = convertView.findViewById(R.id.app_title);
        viewholder.time = convertView.findViewById(R.id.app_time);
        viewholder.time.setVisibility(View.VISIBLE);
        viewholder.size = convertView.findViewById(R.id.app_size);
        viewholder.checkBox = convertView.findViewById(R.id.checkBox);
        viewholder.version = convertView.findViewById(R.id.app_version);
        convertView.setTag(viewholder);
      }
      else
      {
        viewholder = (ViewHolder)convertView.getTag();
      }
      convertView.setId(position);
      String path = AppUtils.getFilePath(visibleList.get(position).apkFile);
      loadIcon(path, viewholder.icon);
      if (visibleList.get(position).title != null)
      {
        viewholder.title.setText(visibleList.get(position).title);
      }
      else
      {
        // A null title is shown as empty text, so a recycled row does not keep the previous item's
        // title.
        viewholder.title.setText("");
      }
      viewholder.version.setText(visibleList.get(position).versionName);
      viewholder.time.setText(visibleList.get(position).dateText);
      viewholder.size.setText(visibleList.get(position).sizeText);
      // The tag is the position in visibleList, which checkBoxListener reads back. The listener
      // and checked state are set on every bind because rows are recycled.
      viewholder.checkBox.setTag(position);
      viewholder.checkBox.setChecked(visibleList.get(position).selected);
      viewholder.checkBox.setOnClickListener(checkBoxListener);
      return convertView;
    }
  }

  @Override
  public Drawable loadDrawable(String path)
  {
    // For an .apks path the matching entry supplies its sourcePath to the icon loader; with no
    // match, or for any other path, null is passed.
    if (path.endsWith(".apks"))
    {
      for (AppUtils.ApkFileInfo item : apkList)
      {
        if (path.equals(AppUtils.getFilePath(item.apkFile)))
        {
          return AppUtils.getApkIconForEntry(context, path, item.sourcePath);
        }
      }
    }
    return AppUtils.getApkIconForEntry(context, path, null);
  }

  public class ViewHolder
  {
    ImageView icon;
    TextView size;
    TextView time;
    TextView title;
    TextView version;
    CheckBox checkBox;
  }

  private class LoadApksTask extends ThreadPoolAsyncTask<DocumentFile, AppUtils.ApkFileInfo, Void>
  {
    private ProgressDialog progressDialog;

    /**
     * Bridges each scan callback into publishProgress, so every file reaches onProgressUpdate on
     * the UI thread.
     */
    private AppUtils.AppInfoCallback listener = new AppUtils.AppInfoCallback()
    {
      @Override
      public void onAppInfo(AppUtils.ApkFileInfo apkFileInfo)
      {
        LoadApksTask.this.publishProgress(new AppUtils.ApkFileInfo[] { apkFileInfo });
      }
    };

    public LoadApksTask()
    {
      super();
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      emptyView.setVisibility(View.GONE);
      apkList.clear();
      // The dialog is created once per task instance and made non-cancelable until onPostExecute
      // dismisses it.
      if (this.progressDialog == null)
      {
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(context.getString(R.string.waiting));
        this.progressDialog.setCancelable(false);
      }
      this.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(AppUtils.ApkFileInfo... items)
    {
      // Only the first element is used; the listener always publishes exactly one item.
      apkList.add(items[0]);
      adapter.notifyDataSetChanged();
    }

    @Override
    protected Void doInBackground(DocumentFile... dirs)
    {
      // Any exception stops the scan. Items already published stay in the list, and the second
      // folder is skipped if the first scan throws.
      try
      {
        // the given folder first, then the ShareApks folder on external storage
        AppUtils.scanAppInfos(dirs[0], context, this.listener);
        AppUtils.scanAppInfos(DocumentFile.fromFile(new File(Environment.getExternalStorageDirectory(), "ShareApks")), context, this.listener);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      // When the view is gone or the activity is finishing, nothing here runs: the dialog is not
      // dismissed and the list is not sorted.
      if ((viewReady) && (!getActivity().isFinishing()))
      {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
        {
          this.progressDialog.dismiss();
        }
        if ((apkList == null) || (apkList.size() == 0))
        {
          emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
          emptyView.setVisibility(View.GONE);
        }
        // Sorts only after every item has been added, using the saved sort type.
        FileItem.sort(apkList, settings.getApkSortType());
        adapter.notifyDataSetChanged();
      }
    }
  }
}
