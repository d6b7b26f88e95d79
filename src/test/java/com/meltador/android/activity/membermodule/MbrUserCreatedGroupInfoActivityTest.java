/*
 * Runs the admin of a member-made group through its info screen. Anu creates the group with Bina
 * and Chitra, opens its chat and then the group info. participants waits for the list to load.
 * adminLabel draws one row and checks its admin label. longPress opens a participant's popup and
 * picks one action, then waits for the server's toast and reports how many actions were offered.
 * The test changes the icon through the storage permission and a gallery result. It then makes
 * Bina an admin and renames the group, where an unchanged name is refused. Last it removes Bina
 * and checks the group's state on the backend through groupInfo.
 */
package com.meltador.android.activity.membermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.names;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.signUpMember;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.userId;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.ChatScreens;
import com.meltador.android.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** M19 manage a user-created group as its admin: info, icon, make admin, rename (an unchanged name refused), remove. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class MbrUserCreatedGroupInfoActivityTest {

    /**
     * The adapter stays null until the participants load, so every read of the list goes through
     * this wait.
     */
    private static ListView participants(final MbrUserCreatedGroupInfoActivity info) {
        final ListView list = (ListView) info.findViewById(R.id.lv_group_participants);
        waitUntil("the participants", () -> list.getAdapter() != null);
        return list;
    }

    /** Whether the participant's row, as the list draws it, shows the admin label. */
    private static boolean adminLabel(ListView list, int row) {
        // getView is called with no view to reuse, so the row is freshly built from the adapter's
        // current data.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.tv_admin_label).getVisibility() == View.VISIBLE;
    }

    /** Long-presses a participant and picks the popup's item; answers how many items it offered, once the server answered. */
    private static int longPress(ListView list, int row, int item) {
        // The long-click listener is called directly with a freshly drawn row, since the list is
        // not laid out on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        // The popup is the latest popup window the application shadow has recorded, and its
        // content is a list of MenuItems.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The toast count is taken before the click, so the wait below sees only a toast that
        // comes after it.
        final int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < popup.getCount(); i++) {
            // Items are matched by id, not position, since the popup's length depends on the
            // participant's role.
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == item) {
                popup.performItemClick(null, i, i);
            }
        }
        waitUntil("the server's answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Update Successful.", latestToast());
        // The count returned shows which actions were offered: 2 for a plain member and 1 for an
        // admin.
        return popup.getCount();
    }

    private static String groupInfo(String group) throws Exception {
        // The backend's reply is JSON, and only its group_info string is returned, for the checks
        // that use contains.
        return new JSONObject(ChatPhone.backend("get_user_created_group_info", "ucg_id", group, "user_id", userId())).getString("group_info");
    }

    @Test
    public void showsTheGroupChangesItsIconMakesAnAdminRenamesItAndRemovesAParticipant() throws Exception {
        // userId() reports the most recent sign-up, so each id is taken right after its member
        // signs up and the userId() in newGroup is Anu's.
        signUpMember(newMobile(), "Bina", false);
        String bina = userId();
        signUpMember(newMobile(), "Chitra", false);
        String chitra = userId();
        MbrHomeScreenActivity home = signUpMember(newMobile(), "Anu", true);
        String group = ChatPhone.newGroup(userId(), "Evening Walkers", bina, chitra);
        // A refresh is needed before the new group appears among the home's chats.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_refresh));
        MbrChatActivity chat = ChatScreens.openChat(ChatScreens.nextHome(MbrHomeScreenActivity.class), "Evening Walkers", MbrChatActivity.class).get();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_group_info));

        MbrUserCreatedGroupInfoActivity info = nextActivity(MbrUserCreatedGroupInfoActivity.class);
        ListView list = participants(info);
        assertEquals(Arrays.asList("You", "Bina Tester", "Chitra Tester"), names(list));
        assertEquals("Created By Anu Tester", ((TextView) info.findViewById(R.id.tv_usergroup_created_by)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.add_participant_fab).getVisibility());
        // Only row 0, Anu as creator, shows the admin label.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(adminLabel(list, 0), adminLabel(list, 1), adminLabel(list, 2)));

        // a new icon from the gallery, once the storage permission is granted
        click(info, R.id.btn_edit_img);
        // The first click only asks for storage permission, and nothing opens until the result is
        // delivered.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not call the result back itself, so it is called here with the request
        // code of the last request.
        info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        final int toasts = ShadowToast.shownToastCount();
        // The chooser result carries a content URI for one image, and the upload it starts ends in
        // a toast.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitUntil("the icon's upload", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Update Successful.", latestToast());
        // The stored group info now refers to a .jpg icon.
        assertTrue(groupInfo(group).contains(".jpg"));

        // Bina, a plain member in row 1, is offered two actions and is made an admin.
        assertEquals(2, longPress(list, 1, R.id.make_admin)); // make admin or remove

        click(info, R.id.btn_edit_group_name);
        MbrEditUCGNameActivity rename = nextActivity(MbrEditUCGNameActivity.class);
        assertEquals("Evening Walkers", ((EditText) rename.findViewById(R.id.et_edit_ucgname)).getText().toString());
        // The field still holds the current name, so this update is refused with a toast and the
        // screen stays open.
        click(rename, R.id.btn_ucgname_update);
        assertEquals("You haven't made any changes to the name!", latestToast());
        type(rename, R.id.et_edit_ucgname, "Evening Walkers Club");
        click(rename, R.id.btn_ucgname_update);

        // A successful rename returns to a new info screen, whose title already shows the new
        // name.
        info = nextActivity(MbrUserCreatedGroupInfoActivity.class);
        assertEquals("Evening Walkers Club", info.getTitle().toString());
        final TextView name = (TextView) info.findViewById(R.id.tv_usercreated_group_name);
        // The name view fills in only after the details load, so the wait compares its text.
        waitUntil("the group's details", () -> "Evening Walkers Club".equals(name.getText().toString()));
        list = participants(info);
        // Row 1, Bina, now shows the admin label, as set by the long press above.
        assertTrue(adminLabel(list, 1));
        assertEquals(1, longPress(list, 1, R.id.remove_participant)); // an admin can only be removed
        assertEquals(Arrays.asList("You", "Chitra Tester"), names(list));
        // The backend must still list Chitra's id and no longer list Bina's.
        assertTrue(groupInfo(group).contains(chitra) && !groupInfo(group).contains(bina));
    }
}
