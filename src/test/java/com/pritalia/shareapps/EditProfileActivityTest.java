/*
 * Exercises EditProfileActivity against values held in AppPreferences. The saved profile id
 * chooses the avatar drawable and the saved name fills the text field. Picking a grid cell changes
 * the avatar, and the save menu item writes both values back and finishes the screen. The @Before
 * method stores the profile before each activity is built, because the activity reads it during
 * setup.
 */
package com.pritalia.shareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritalia.share.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private AppPreferences prefs;

    @Before
    public void savedProfile() {
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setProfileId(2);
        prefs.setProfileName("Alice");
    }

    @Test
    public void showsSavedProfileAndSavesPickedAvatarAndName() {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ImageView avatar = activity.findViewById(R.id.imgProfile);
        EditText name = activity.findViewById(R.id.etName);
        // Saved id 2 shows profile02. Ids count from 1 while grid positions count from 0.
        assertEquals(R.drawable.profile02, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("Alice", name.getText().toString());

        GridView grid = activity.findViewById(R.id.gridview);
        // Position 2 in the grid is the third cell: it shows profile03 and saves as id 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(R.drawable.profile03, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        name.setText("Bob");
        // clickMenuItem returns true only when the activity handled menu_save.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));

        assertEquals(3, prefs.getProfileId());
        assertEquals("Bob", prefs.getProfileName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameKeepsTheSavedName() {
        // With an empty name nothing is written: the earlier name is kept, and because no avatar
        // was picked the id also stays 2.
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etName)).setText("");
        shadowOf(activity).clickMenuItem(R.id.menu_save);

        assertEquals("Alice", prefs.getProfileName());
        assertEquals(2, prefs.getProfileId());
    }
}
