/*
 * Fills EditProfileActivity's three view fields by id from a root view, and clears them again on
 * unbind. The one-argument constructor uses the activity window's decor view as that root. unbind
 * works once; a second call throws because target is already null.
 */
package com.pritalia.shareapps;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class EditProfileActivity_ViewBinding
  implements Unbinder
{
  private EditProfileActivity target;

  public EditProfileActivity_ViewBinding(EditProfileActivity editProfileActivity)
  {
    this(editProfileActivity, editProfileActivity.getWindow().getDecorView());
  }

  @Override
  public void unbind()
  {
    EditProfileActivity editProfileActivity = this.target;
    if (editProfileActivity == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    editProfileActivity.etName = null;
    editProfileActivity.gridview = null;
    editProfileActivity.imgProfile = null;
  }

  public EditProfileActivity_ViewBinding(EditProfileActivity editProfileActivity, View view)
  {
    this.target = editProfileActivity;
    // Each lookup finds the id under the root view and casts it to the given class; the string
    // names the field for error messages.
    editProfileActivity.etName = Utils.findRequiredViewAsType(view, R.id.etName, "field 'etName'", EditText.class);
    editProfileActivity.gridview = Utils.findRequiredViewAsType(view, R.id.gridview, "field 'gridview'", GridView.class);
    editProfileActivity.imgProfile = Utils.findRequiredViewAsType(view, R.id.imgProfile, "field 'imgProfile'", ImageView.class);
  }
}
