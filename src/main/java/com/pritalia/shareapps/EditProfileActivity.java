/*
 * Lets the user pick one of eight avatars from a grid and edit a profile name, then saves both to
 * AppPreferences when the save menu item is chosen. Avatar ids run from 1 to 8 (grid position plus
 * one), and getProfileImageRes maps each id to its drawable. selectedAvatar starts at the saved
 * id, changes on each tap and is persisted only on save.
 */
package com.pritalia.shareapps;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.share.R;

public class EditProfileActivity extends AppCompatActivity
{
  @BindView(R.id.gridview)
  protected GridView gridview;

  @BindView(R.id.etName)
  protected EditText etName;

  @BindView(R.id.imgProfile)
  protected ImageView imgProfile;

  private int selectedAvatar;
  private AppPreferences settings;
  private Context appContext;

  private void setupViews()
  {
    etName.setText(settings.getProfileName());
    // Places the cursor at the end of the prefilled name.
    etName.setSelection(etName.getText().length());
    imgProfile.setImageResource(getProfileImageRes(settings.getProfileId()));
    BaseAdapter baseAdapter = new BaseAdapter()
    {
      @Override
      public int getCount()
      {
        // A fixed eight cells, matching drawables profile01 to profile08.
        return 8;
      }

      @Override
      public Object getItem(int position)
      {
        // No item object is needed, because the click handler works from the position alone.
        return null;
      }

      @Override
      public long getItemId(int position)
      {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        ImageView imageView = (ImageView)LayoutInflater.from(appContext).inflate(R.layout.profile_image_item, parent, false);
        imageView.setImageResource(getProfileImageRes(position + 1));
        return imageView;
      }
    };
    gridview.setAdapter(baseAdapter);
    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        // Grid position 0 becomes avatar id 1, and so on up to 8.
        selectedAvatar = (position + 1);
        imgProfile.setImageResource(getProfileImageRes(selectedAvatar));
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);
    appContext = getApplicationContext();
    settings = AppPreferences.getInstance(appContext);
    selectedAvatar = settings.getProfileId();
    // Binding must follow setContentView so the views exist, and must precede setupViews, which
    // uses the bound fields.
    ButterKnife.bind(this);
    setupViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    if (menuItem.getItemId() == R.id.menu_save)
    {
      settings.setProfileId(selectedAvatar);
      // The avatar is always saved, but an empty name is ignored and the stored name is kept.
      if (!TextUtils.isEmpty(etName.getText().toString())) settings.setProfileName(etName.getText().toString());
      finish();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Any id outside 1 to 8, for example 0 or 9, falls to the default and gets profile01.
   */
  public static int getProfileImageRes(int avatarId)
  {
    switch(avatarId)
    {
      default:
        return R.drawable.profile01;
      case 8:
        return R.drawable.profile08;
      case 7:
        return R.drawable.profile07;
      case 6:
        return R.drawable.profile06;
      case 5:
        return R.drawable.profile05;
      case 4:
        return R.drawable.profile04;
      case 3:
        return R.drawable.profile03;
      case 2:
        return R.drawable.profile02;
      case 1:
        return R.drawable.profile01;
    }
  }

}
