/*
 * Shows device images in two tabbed grids: camera shots grouped under date headers, and all other
 * images in one sortable grid, with selection and sharing. A worker thread queries MediaStore,
 * splits rows by whether the path lies under the DCIM Camera folder, and counts camera items per
 * modification day. The UI thread then swaps in the new lists and rebuilds both adapters.
 * Selection lives in each PhotoItem's selected flag, which the adapters, the share bar, the
 * select-all menu item and the share action all read or write. Thumbnails come through the
 * inherited loader's loadDrawable, which prefers an existing MediaStore thumbnail file over
 * decoding the full image.
 */
package com.pritalia.shareapps.photos;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.BaseActivity;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.ImageLoaderFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.DateFormatUtil;
import com.pritalia.shareapps.utils.MediaUtil;
import com.pritalia.shareapps.views.PinnedHeaderRecyclerView;
import com.pritalia.shareapps.views.SectionedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PicAlbumFragment extends ImageLoaderFragment {
	/**
	 * Camera grid; setupAdapters gives it pinned date headers.
	 */
	@BindView(R.id.recyclerView)protected PinnedHeaderRecyclerView recyclerView;
	@BindView(R.id.recyclerView2)protected RecyclerView recyclerView2;
	/**
	 * Share bar holding the cancel and share buttons; updateShareButton shows it while any item is
	 * selected.
	 */
	@BindView(R.id.llShare)protected LinearLayout llShare;
	@BindView(R.id.llCamera)protected LinearLayout llCamera;
	@BindView(R.id.llPhoto)protected LinearLayout llPhoto;
	@BindView(R.id.tvCamera) protected TextView tvCamera;
	@BindView(R.id.tvPhotos)protected TextView tvPhoto;
	@BindView(R.id.btnCancel)protected Button btnCancel;
	@BindView(R.id.btnShare)protected Button btnShare;
	
	private Context context;

	/**
	 * The posted runnable in loadMedia replaces these lists instead of changing them, so adapters
	 * built earlier keep the old lists until setupAdapters runs again.
	 */
	private List<PhotoItem> cameraItems = new ArrayList<PhotoItem>();
	private List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
	/**
	 * Maps each ISO date string to the first camera item with that date. Insertion order follows
	 * the cursor's newest-first order and becomes the header order.
	 */
	private LinkedHashMap<String, PhotoItem> sectionMap = new LinkedHashMap<String, PhotoItem>();
	
	/**
	 * 0 for the camera tab, 1 for the photos tab. The grid spacing and select-all code read it.
	 */
	private int selectedTab = 0;
	private PicsAdapter photoAdapter;
	private SectionedAdapter sectionAdapter;
	private AppPreferences sortSettings;
	private Menu menu;
	/**
	 * The worker thread sets it and the UI thread clears it, hence volatile. loadMediaInBackground
	 * returns early while it is set.
	 */
	private volatile boolean loading = false;
	/**
	 * Created when the fragment is constructed, so runnables posted from the worker run on that
	 * thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Runs on a worker thread. It fills local lists and hands them to the fields on the UI thread
	 * at the end, just before the posted refresh, so the UI never reads a half-filled list.
	 */
	private void loadMedia() {
		List<PhotoItem> camera_items = new ArrayList<PhotoItem>();
		List<PhotoItem> photo_items = new ArrayList<PhotoItem>();
		LinkedHashMap<String, PhotoItem> map = new LinkedHashMap<String, PhotoItem>();
		// Paths starting with this folder's path go to the camera tab; all other paths go to the
		// photos tab.
		File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		String camera_root = albumDir.getPath();
				
		final String[] cursorColumns = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
		final String[] selectionArgs = new String[]{"image/jpeg"};
		// Rows come newest first by DATE_MODIFIED. setupAdapters places each section start by
		// summing sectionSize, so it expects each date's camera items to be contiguous in this
		// order.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursorColumns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        if(cursor != null ){
        	if(cursor.moveToFirst())
	        	do {
	            	long mediaId = cursor.getLong((cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
	            	String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
	            	if(filePath == null)
	            		continue;
	            	
	            	// Takes the text after the last dot, lower-cased, so IMG.JPG gives jpg. With
	            	// no dot, lastIndexOf is -1 and the whole path is used, which matches none of
	            	// the listed types.
	            	String ext = filePath.substring(filePath.lastIndexOf(".")+1, filePath.length()).toLowerCase();
	            	if(ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("webp")){	            		
		            	File f = new File(filePath);
		            	
		            	// Skips rows that are still indexed but whose file no longer exists.
		            	if(!f.exists())
		            		continue;
		            	
		            	// The section key comes from the file's own modification time, not from
		            	// the MediaStore column.
		            	String date = DateFormatUtil.formatIsoDate(f.lastModified());
						PhotoItem pi = new PhotoItem();
						pi.mediaId = mediaId;
						pi.size = f.length();
						pi.title = f.getName();
						pi.path = filePath;
						String parent = f.getParent();
						pi.dateModified = f.lastModified();
						if(filePath.startsWith(camera_root)){
							camera_items.add(pi);
							// The first item of a date becomes the map value with count 1, and
							// later items of that date increment it. For example, three shots on
							// one day give one entry with sectionSize 3.
							if(!map.containsKey(date)){
								pi.sectionSize = 1;
								map.put(date, pi);
							}else{
								map.get(date).sectionSize ++;
							}
						}else{
							photo_items.add(pi);
						}
	            	}
	            } while (cursor.moveToNext());            
	        cursor.close();
        }
    
    	// Only the photos list is sorted by the saved preference. Camera items keep the cursor
    	// order, which the sections rely on.
    	FileItem.sort(photo_items, sortSettings.getPicsSortType());
	    
		handler.post(new Runnable() {
			public void run() {
				cameraItems = camera_items;
				photoItems = photo_items;
				sectionMap = map;
			}
		});
    }
	
	/**
	 * Counts selected items in both tabs, so the share total covers selections made in either
	 * grid.
	 */
	private int countSelected(){
		int num = 0;
		for(int i=0; i<cameraItems.size(); i++){
			if(cameraItems.get(i).selected){
				num ++;
			}
		}
		for(int i=0; i<photoItems.size(); i++){
			if(photoItems.get(i).selected){
				num ++;
			}
		}
		return num;
	}
	
	/**
	 * Must run after each load: the fields now point to new list objects, while the old adapters
	 * still hold the previous ones.
	 */
	private void refreshTitles(){
		setupAdapters();		
		tvCamera.setText(getString(R.string.title_camera) + " (" + cameraItems.size() + ")");
		tvPhoto.setText(getString(R.string.photos) + " (" + photoItems.size() + ")");
	}
	
	/**
	 * Both grids use three columns. The decoration spacing of 10 is in pixels, as Rect offsets
	 * are.
	 */
	private void setupRecyclerViews(){
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new GridSpacingDecoration(3, 10));
		recyclerView2.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		recyclerView2.setHasFixedSize(true);
		recyclerView2.addItemDecoration(new GridSpacingDecoration(3, 10));
	}
	
    /**
     * Splits the spacing between neighbouring columns so the outer edges get the full spacing. The
     * first row also gets a top gap.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	    private int spanCount;
	    private int spacing;
	    public GridSpacingDecoration(int spanCount, int spacing) {
	        this.spanCount = spanCount;
	        this.spacing = spacing;
	    }
	
	    @Override
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    	// An adapter position; on the camera tab this count includes header rows.
	    	int pos = parent.getChildAdapterPosition(view);
	    	if(selectedTab == 0){
	    		// With no section for this position, outRect is left as it was passed in.
	    		SectionedAdapter.Section section = sectionAdapter.getSectionForPosition(pos);
	    		if(section == null)
	    			return;
	    		// Makes pos an index within the section, counted from one past
	    		// getSectionedPosition(). The column math then restarts for each section.
	    		pos = pos - section.getSectionedPosition() - 1;
	    	}
	        // With spanCount 3 and spacing 10, integer division gives left/right offsets of 10/3,
	        // 7/6 and 4/10 for columns 0, 1 and 2.
	        int column = pos % spanCount; // item column
	
	        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
	        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
	
	        // Only the first row of a section, or of the photos grid, gets a top gap. Later rows
	        // are separated by the bottom gap of the row above.
	        if (pos < spanCount) { // top edge
	            outRect.top = spacing;
	        }
	        outRect.bottom = spacing; // item bottom
	    }
	}
    
	private void loadMediaInBackground(){
		// Nothing loads while a load is flagged or without storage permission. A call made without
		// permission does nothing, and nothing loads until this method is called again.
		if(loading)
			return;
		if(((BaseActivity)getActivity()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			Thread thread = new Thread() {
				@Override
		        public void run() {
					loading = true;
					loadMedia();
			        // The handler was created with the fragment, and the refresh is posted there.
			        // It is skipped when getActivity() returns null, and loading is cleared either way.
			        handler.post(new Runnable() {
			            public void run() {
			            	if(getActivity() != null)
			            		refreshTitles();
			            	loading = false;
			            }
			        });
		        }
			};
			thread.start();
		}
	}
		
	/**
	 * Grid adapter over the list it is given, held as passed. It serves the photos tab directly
	 * and is wrapped by SectionedAdapter for the camera tab.
	 */
	class PicsAdapter extends RecyclerView.Adapter<PicsAdapter.ViewHolder> { 
		private List<PhotoItem> items;
		
	    public PicsAdapter(List<PhotoItem> items) {
	        this.items = items;
	    }
	    
	    private List<PhotoItem> getItems(){
	    	return items;
	    }
	    	    
	    @Override
	    public int getItemCount() {
	        return getItems().size();
	    }
	         
	    @Override
	    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
	        PhotoItem item = getItems().get(position);
	        String path = item.path;
	        // Stored so the holder's click listeners act on whichever item is currently bound to
	        // this cell.
	        viewHolder.item = item;
			// Looks in bitmapCache first. Next it tries recycledBitmaps, when that reference still
			// holds a bitmap that is not recycled. Otherwise it hands the path to
			// loadImageParallel.
			if(bitmapCache.get(path) != null){
				viewHolder.imageView.setImageBitmap(bitmapCache.get(path));
			}else if(recycledBitmaps.containsKey(path) && recycledBitmaps.get(path).get() != null && !recycledBitmaps.get(path).get().isRecycled()){
				viewHolder.imageView.setImageBitmap(recycledBitmaps.get(path).get());
			}else{		   
				loadImageParallel(path, viewHolder.imageView);
			}
			// Cells are reused, so each bind sets the check mark from the item.
			if(item.selected){
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.checkBox.setVisibility(View.GONE);
			}
	    }
	 
	    @Override
	    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		    View view = getActivity().getLayoutInflater().inflate(R.layout.pic_folder_grid_item, viewGroup, false);
		    // Makes cells square at a third of the fragment's width less 40. For example, a 1080
		    // px view gives round(1040/3.0) = 347.
		    int width = Math.round((getView().getMeasuredWidth() - 40)/3.0f);	
		    ViewGroup.LayoutParams params = view.getLayoutParams();
		    params.width = width;
		    params.height = width;
		    view.setLayoutParams(params);
		    return new ViewHolder(view);
	    }
	    
	    public class ViewHolder extends RecyclerView.ViewHolder {
	        @BindView(R.id.image)public ImageView imageView;
	        @BindView(R.id.checkBox)public View checkBox;
			public PhotoItem item;

	        public ViewHolder(View v) {
	            super(v);
	            ButterKnife.bind(this, v);
	            v.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	            		// Selection is stored on the item, not on the view, so it survives cell
	            		// reuse and countSelected and the share action see it.
	            		item.selected= !item.selected;
						if(item.selected){
							checkBox.setVisibility(View.VISIBLE);
						}else{
							checkBox.setVisibility(View.GONE);
						}
	            		updateShareButton();
	                }
	            });
	            v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						// Wraps the file in a content URI from the app's FileProvider, whose
						// authority is the package name plus .fileprovider, and grants the viewer
						// read access.
						intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(item.path)), "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Exceptions from startActivity, such as no app able to view images, are
						// printed. The long press still returns true, so the click toggle does not
						// also fire.
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});
	        }
	    }
	}

	// Pinned section header for the camera grid
	class GridListPinnedHeaderListener implements PinnedHeaderRecyclerView.PinnedHeaderListener{
		/**
		 * Rebound every time createHeaderView runs, so it points at the latest header view.
		 */
		@BindView(R.id.section_text) protected TextView tvTitle;
		private Context context;
		
		public GridListPinnedHeaderListener(Context context){
			this.context = context;
		}
		
		@Override
		public View createHeaderView() {
			ViewGroup view = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.section, recyclerView, false);
			ButterKnife.bind(this, view);
			return view;
		}
	
		@Override
		public void bindHeader(View headerView, SectionedAdapter.Section section) {
			// With a null section, the header keeps its previous text.
			if(section != null)
				tvTitle.setText(section.getTitle());
		}
	
	}

	public class PhotoItem extends FileItem{
		public long mediaId;
		public String path;
		/**
		 * Meaningful only on the first item of each date, which is stored as the sectionMap value.
		 */
		public int sectionSize;
		/**
		 * loadDrawable fills this lazily on the first request. It stays null when no thumbnail
		 * file exists, so the lookup is repeated on later requests.
		 */
		public String thumbnailPath;
	}
	
    @Override
    public boolean handleBackPressed(){
        // While the share bar is visible, back clears the selection instead of leaving the screen.
        // Returning false lets the back press proceed.
        if(llShare != null && llShare.getVisibility() == View.VISIBLE){
        	onClickCancel();
        	return true;
        }
    	return false;
    };

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen drops every selection and hides the share bar.
		onClickCancel();
	}
	
	@OnClick(R.id.btnCancel)
	public void onClickCancel(){	
		// Clears both tabs, unlike applyTabSelection, which changes only the current tab.
		setAllSelected(false);
    	
    	if(sectionAdapter != null)
    		sectionAdapter.notifyDataSetChanged();
    	
    	if(photoAdapter != null)
    		photoAdapter.notifyDataSetChanged();
    	
    	llShare.setVisibility(View.GONE);
    	
    	// Resets the select-all menu item so its next tap selects again.
    	if(menu != null && menu.findItem(R.id.menu_select) != null){
    		menu.findItem(R.id.menu_select).setChecked(false);
    		menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
    	}
    }
	
	@OnClick(R.id.btnShare)
	public void onClickShare(){
		if(countSelected() < 1)
			return;
		
		ArrayList<Uri> list = new ArrayList<Uri>();
		
		// Camera selections come first in the shared list, then photos, each in current list
		// order.
		for(int i=0; i<cameraItems.size(); i++){
			if(cameraItems.get(i).selected){
				list.add(Uri.fromFile(new File(cameraItems.get(i).path)));
			}
		}
		for(int j=0; j<photoItems.size(); j++){
			if(photoItems.get(j).selected){
				list.add(Uri.fromFile(new File(photoItems.get(j).path)));
			}
		}
		
		shareUriList(list, "image/*");
	}
	
	@OnClick({R.id.llCamera, R.id.llPhoto})
	protected void onClickView(View view){
    	int oldSelectedTab = selectedTab;
    	int vId = view.getId();
        if(vId == R.id.llCamera) {
			selectedTab = 0;
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView2.setVisibility(View.GONE);
			llCamera.setSelected(true);
			llPhoto.setSelected(false);
        } else if (vId == R.id.llPhoto) {
			selectedTab = 1;
			recyclerView.setVisibility(View.GONE);
			recyclerView2.setVisibility(View.VISIBLE);
			llCamera.setSelected(false);
			llPhoto.setSelected(true);
		}
        // The select-all check applies only to the tab it was used on, so it is reset when the tab
        // actually changes. Item selections in the other tab are kept.
        if(oldSelectedTab != selectedTab && menu != null && menu.findItem(R.id.menu_select) != null){					
    		menu.findItem(R.id.menu_select).setChecked(false);
    		menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
		}
    }
	
	/**
	 * Linear search of both lists by exact path; returns null if neither list holds it.
	 */
	private PhotoItem findItemByPath(String path){
		for(int i=0; i<cameraItems.size(); i++){
			if(cameraItems.get(i).path.equals(path)){
				return cameraItems.get(i);
			}
		}
		for(int i=0; i<photoItems.size(); i++){
			if(photoItems.get(i).path.equals(path)){
				return photoItems.get(i);
			}
		}
		return null;
	}
		
	private void setAllSelected(boolean selected){
		for(int i=0; i<cameraItems.size(); i++){
			cameraItems.get(i).selected = selected;
		}
		for(int j=0; j<photoItems.size(); j++){
			photoItems.get(j).selected = selected;
		}
	}
	
	/**
	 * Sets every item of the visible tab to newSelected, then refreshes that tab's adapter and the
	 * share bar. The hidden tab is untouched.
	 */
	private void applyTabSelection(boolean newSelected){
		if(selectedTab == 0){
			for(int i=0; i<cameraItems.size(); i++){
				cameraItems.get(i).selected = newSelected;
			}
			sectionAdapter.notifyDataSetChanged();
			updateShareButton();
		}else{
			for(int j=0; j<photoItems.size(); j++){
				photoItems.get(j).selected = newSelected;
			}
			photoAdapter.notifyDataSetChanged();
			updateShareButton();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
    	switch (menuItem.getItemId()) {
    	case R.id.menu_select:
    		// Checked means the current tab was all selected. A tap applies the opposite state to
    		// every item and flips the check and icon.
    		boolean checked = menuItem.isChecked();
    		applyTabSelection(!checked);
    		
    		// Marks item as checked
			menuItem.setChecked(!checked);
			// Set the icon of the menu item
			if (!checked) {
				menuItem.setIcon(R.drawable.ic_menu_selected);
			} else {
				menuItem.setIcon(R.drawable.ic_menu_unselected);
			}
	        break;
    	case R.id.menu_sort:
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());       	
        	builder.setTitle(R.string.menu_sort);

        	// Preselects the saved sort type. A choice sorts only the photos list, refreshes its
        	// grid and saves the new type.
        	builder.setSingleChoiceItems(R.array.sort_list, sortSettings.getPicsSortType(), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileItem.sort(photoItems, which);
					photoAdapter.notifyDataSetChanged();
					dialog.dismiss();
					sortSettings.setPicsSortType(which);
				}
        	});
        	builder.show();
    	}
    	// Returns true for every item, including ones neither case handles.
    	return true;
	}
	
	private void updateShareButton(){
    	// For example, with 4 items selected the button shows the share label followed by (4).
    	int num = countSelected(); 
    	if(num > 0){
    		llShare.setVisibility(View.VISIBLE);
    		btnShare.setText(getString(R.string.share) +"(" + num + ")");
    	}else{
    		llShare.setVisibility(View.GONE);
    		btnShare.setText(R.string.share);
    	}
    }
	
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Kept in a field for the worker thread, thumbnail queries and listeners that run after
        // onCreate.
        context = getContext();
        sortSettings = AppPreferences.getInstance(context);
  		// The default picture's bitmap becomes the inherited loader's placeholder.
  		setPlaceholder(((BitmapDrawable)getResources().getDrawable(R.drawable.default_pic)).getBitmap());
    }

	@Override
	public Drawable loadDrawable(String path) {
		Bitmap bmp = null;
		BitmapDrawable d = null;
		try{
			// A path found in neither list leaves item null. The resulting exception is caught
			// below and null is returned.
			PhotoItem item = findItemByPath(path);
			long mediaId = item.mediaId;
			
			// The thumbnail lookup result is cached on the item.
			if(item.thumbnailPath == null)
				item.thumbnailPath = getThumbnailPath(mediaId);
			
			if(item.thumbnailPath != null){
				// The thumbnail is decoded within 256 by 256 and rotated by the EXIF rotation read
				// from the original file. Without a thumbnail, the full image is decoded to the
				// same bound.
				bmp = MediaUtil.decodeScaledBitmapRotated(item.thumbnailPath, 256, 256, MediaUtil.getExifRotation(path));
			}else{
				bmp = MediaUtil.decodeScaledBitmap(path, 256, 256);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// When destroyed is true, no drawable is built and null is returned.
		if(bmp != null && !destroyed)
	    	d = new BitmapDrawable(getResources(),bmp);
		return d;
	}
	
	private String getThumbnailPath(long mediaId){
		final String[] projection = new String[] {
				MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		// Selects thumbnail rows whose IMAGE_ID equals this image's _ID.
		Cursor thumbnailCursor = context.getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=" + mediaId,
				null, null);
		if(thumbnailCursor == null)
			return null;
		String path = null;
		// Only the first matching row is used, and only if its file still exists; otherwise the
		// result is null.
		if(thumbnailCursor.moveToFirst()) {
			String pathTmp = thumbnailCursor.getString(thumbnailCursor
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			File f = new File(pathTmp);
			if(f.exists()){
				path = pathTmp;
			}
		}
		thumbnailCursor.close();
				
		return path;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pic_album_layout, container, false);
		ButterKnife.bind(this, rootView);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle bundle){
		super.onViewCreated(view, bundle);
		// Order matters. The grids get layout managers first, then adapters over the still empty
		// lists, then the load, which rebuilds the adapters when it finishes.
		setupRecyclerViews();
		llCamera.setSelected(true);
        llPhoto.setSelected(false);        
        setupAdapters();
        loadMediaInBackground();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clears the menu first so repeated creation does not add duplicate items. The menu is
		// kept for the select-item resets elsewhere.
		menu.clear();
        menuInflater.inflate(R.menu.menu_sort, menu);
        this.menu = menu;
	}	
	
	private void setupAdapters(){
		List<SectionedAdapter.Section> sections = new ArrayList<SectionedAdapter.Section>();
		
		// Builds one header per map entry, in map order, each starting at the running total of
		// earlier section sizes. For example, sizes 4 and 2 give sections at 0 and 4, covering 6
		// camera items.
		List<Map.Entry<String, PhotoItem>> list = new ArrayList<Map.Entry<String, PhotoItem>>(sectionMap.entrySet());
		int total = 0;
		for(int m = 0; m<list.size(); m++){
			// Header text is the relative time of the section's first item followed by its count
			// in parentheses.
			String time_desc = DateFormatUtil.formatRelativeTime(context, list.get(m).getValue().dateModified) +" (" + list.get(m).getValue().sectionSize + ")";
			sections.add(new SectionedAdapter.Section(total, time_desc));
			total += list.get(m).getValue().sectionSize;
		}
		PicsAdapter cameraAdapter = new PicsAdapter(cameraItems);
		
		sectionAdapter = new SectionedAdapter(getActivity(), R.layout.section, R.id.section_text, recyclerView, cameraAdapter);
		SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
		sectionAdapter.setSections(sections.toArray(dummy));
		recyclerView.setAdapter(sectionAdapter);
		// Each rebuild sets a new header listener, which inflates its own header view for pinning.
		recyclerView.setOnHeaderUpdateListener(new GridListPinnedHeaderListener(context));
		
		photoAdapter = new PicsAdapter(photoItems);
		recyclerView2.setAdapter(photoAdapter);
	}
}
