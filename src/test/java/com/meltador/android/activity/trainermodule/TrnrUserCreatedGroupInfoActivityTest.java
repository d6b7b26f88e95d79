/*
 * Tests trainer trnr1 managing a user-created group in which it is an admin. The backend sets up
 * the group, trnr1's admin role and two client contacts before the trainer home opens. groupInfo
 * goes from the chat tab to the group's chat and then to the group info screen. participants and
 * longPressAndPick act on that screen's participant list. groupOnServer and isParticipant check
 * each change on the backend. The test changes the icon, makes an admin, removes a participant,
 * renames the group and adds two clients in that order. The rename replaces the info activity,
 * which is why the later steps use the renamed one.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.trainerHome;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.valueObjects.ChatListItemVO;
import com.meltador.android.valueObjects.ContactItemVO;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * T10 a user-created group managed by trainer trnr1 as its admin (TrnrUserCreatedGroupInfoActivity,
 * TrnrEditUCGNameActivity, TrnrNewGroupStep2Activity), opened from the chat tab and the group's chat screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TrnrUserCreatedGroupInfoActivityTest {

    /** From the home's chat tab: the group's row opens its chat, whose menu opens the group info. */
    static TrnrUserCreatedGroupInfoActivity groupInfo(TrnrHomeScreenActivity home, String group) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // The chat list is read only after its adapter is set, which means the chats have loaded.
        final ListView chats = (ListView) home.findViewById(R.id.lv_chat_list);
        waitUntil("the chat list", () -> chats.getAdapter() != null);
        // Finds the group's row by contact id, ignoring case; if several rows match, the last one
        // is used.
        int position = -1;
        for (int i = 0; i < chats.getCount(); i++) {
            if (group.equalsIgnoreCase(((ChatListItemVO) chats.getItemAtPosition(i)).getContactId())) {
                position = i;
            }
        }
        // The click needs a row view, so one is built from the adapter for that position.
        assertTrue(chats.performItemClick(chats.getAdapter().getView(position, null, chats), position, position));
        TrnrChatActivity chat = nextActivity(TrnrChatActivity.class);
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_group_info));
        final TrnrUserCreatedGroupInfoActivity info = nextActivity(TrnrUserCreatedGroupInfoActivity.class);
        // A non-null participants adapter means the participants have arrived from the server.
        waitUntil("the participants", () -> ((ListView) info.findViewById(R.id.lv_group_participants)).getAdapter() != null);
        return info;
    }

    /** The participants' names as the list shows them, "*" after an admin's. */
    static String participants(Activity info) {
        // Each row is built fresh from the adapter instead of taken from the list's children, so
        // rows off screen are included; a result looks like "owner Test*, You*, neel Test".
        ListView list = (ListView) info.findViewById(R.id.lv_group_participants);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(shown.length() > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.tv_contact_name)).getText())
                    .append(row.findViewById(R.id.tv_admin_label).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return shown.toString();
    }

    /** Long-presses the participant and picks the popup's item. */
    private static void longPressAndPick(TrnrUserCreatedGroupInfoActivity info, String name, int item) {
        ListView list = (ListView) info.findViewById(R.id.lv_group_participants);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ContactItemVO) list.getItemAtPosition(i)).getName())) {
                View row = list.getAdapter().getView(i, null, list);
                // The long-click listener is called directly; it returns true only if it handled
                // the press, which is asserted.
                assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, i, i));
                // The popup's content is taken to be a ListView of MenuItems, and the item is
                // chosen by its menu id.
                ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                for (int j = 0; j < popup.getCount(); j++) {
                    if (((MenuItem) popup.getAdapter().getItem(j)).getItemId() == item) {
                        popup.performItemClick(null, j, j);
                        return;
                    }
                }
                // An AssertionError is thrown with different messages for a missing menu item and
                // a missing participant.
                throw new AssertionError("no such item for " + name);
            }
        }
        throw new AssertionError("no participant " + name);
    }

    private static JSONObject groupOnServer(String group) throws Exception {
        // The group is always read as trnr1.
        return new JSONObject(ChatPhone.backend("get_user_created_group_info", "ucg_id", group, "user_id", "trnr1")).getJSONObject("group_info");
    }

    private static boolean isParticipant(String group, String member) throws Exception {
        // A member counts as a participant only if its id equals a contact_id in
        // group_participants.
        JSONArray people = groupOnServer(group).getJSONArray("group_participants");
        for (int i = 0; i < people.length(); i++) {
            if (people.getJSONObject(i).getString("contact_id").equals(member)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopChat() {
        // Runs after every test so that the chat is stopped between tests.
        AppDriver.stopChat();
    }

    @Test
    public void adminTrainerChangesIconAndNameMakesAnAdminRemovesOneAndAddsTwo() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000000);
        // Every member gets a fresh number, and the tag keeps their names unique.
        String owner = ChatPhone.newMember(newMobile(), "owner" + tag), neel = ChatPhone.newMember(newMobile(), "neel" + tag),
                om = ChatPhone.newMember(newMobile(), "om" + tag);
        // The owner creates the group with trnr1, neel and om as participants.
        String group = ChatPhone.newGroup(owner, "Stretch " + tag, "trnr1", neel, om);
        // trnr1 becomes an admin on the server before the screen opens, which is what makes the
        // add-participant button visible.
        ChatPhone.backend("add_new_user_created_group_admin", "ucg_id", group, "participant_id", "trnr1");
        String[] clients = new String[2];
        for (int i = 0; i < 2; i++) {
            // Only these two names contain "x" followed by the tag, so the later filter "x<tag>"
            // matches exactly these two: client0x<tag> and client1x<tag>.
            clients[i] = ChatPhone.newMember(newMobile(), "client" + i + "x" + tag);
            // A friend request and then a contact entry make each client one of the trainer's
            // contacts, so they can be offered when adding participants.
            ChatPhone.backend("add_member_trainer_friend_request", "member_id", clients[i], "trainer_id", "trnr1");
            ChatPhone.backend("add_member_trainer_contact", "member_id", clients[i], "trainer_id", "trnr1");
        }

        TrnrHomeScreenActivity home = trainerHome("9100000001", true);
        TrnrUserCreatedGroupInfoActivity info = groupInfo(home, group);
        assertEquals("Stretch " + tag, ((TextView) info.findViewById(R.id.tv_usercreated_group_name)).getText().toString());
        assertEquals("Created By owner" + tag + " Test", ((TextView) info.findViewById(R.id.tv_usergroup_created_by)).getText().toString());
        // The owner and trnr1, shown as "You", carry the admin mark; the other two do not yet.
        assertEquals("owner" + tag + " Test*, You*, neel" + tag + " Test, om" + tag + " Test", participants(info));
        assertEquals(View.VISIBLE, info.findViewById(R.id.add_participant_fab).getVisibility());

        // icon: the user picks a picture in the OS's chooser
        click(info, R.id.btn_edit_img);
        // The edit-image click must start an activity for a result, and it is expected to be a
        // chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A short stream is registered for the picture's uri so that the activity can read the
        // picked picture from the content resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
        // Gives the chooser's result to the activity as the user's choice of that uri.
        shadowOf(info).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The upload runs in the background, so the toast is polled.
        waitUntil("the icon upload", () -> "Group Icon changed successfully!".equals(latestToast()));
        // The server's icon path must contain /ucg/ followed by the group id and an underscore.
        assertTrue(groupOnServer(group).getString("ucg_display_pic").contains("/ucg/" + group + "_"));

        // make an admin, remove a participant
        longPressAndPick(info, "neel" + tag + " Test", R.id.make_admin);
        waitUntil("the new admin", () -> "New Admin Added Successfully!".equals(latestToast()));
        longPressAndPick(info, "om" + tag + " Test", R.id.remove_participant);
        waitUntil("the removal", () -> "Participant Removed Successfully!".equals(latestToast()));
        // Waits until the participant list has been reloaded without om before the full list is
        // compared.
        waitUntil("the list without the removed participant", () -> !participants(info).contains("om" + tag));
        // the list comes again from the server: the new admin has the admin label, the removed one is gone
        assertEquals("owner" + tag + " Test*, You*, neel" + tag + " Test*", participants(info));
        assertTrue(!isParticipant(group, om));

        // rename: first with the name unchanged, then a new one
        click(info, R.id.btn_edit_group_name);
        TrnrEditUCGNameActivity rename = nextActivity(TrnrEditUCGNameActivity.class);
        // Saving the unchanged name gives only a toast, and the rename screen stays open.
        click(rename, R.id.btn_ucgname_update);
        assertEquals("You haven't made any changes to the name!", latestToast());
        type(rename, R.id.et_edit_ucgname, "Evening Stretch " + tag);
        click(rename, R.id.btn_ucgname_update);
        // The new name brings back a new info activity, so the later steps use renamed and not
        // info.
        TrnrUserCreatedGroupInfoActivity renamed = nextActivity(TrnrUserCreatedGroupInfoActivity.class);
        assertEquals("Group Name Updated!", latestToast());
        assertEquals("Evening Stretch " + tag, renamed.getTitle().toString());
        // The name text is filled in after the screen opens, so it is polled, while the title is
        // already set.
        waitUntil("the new name", () -> ((TextView) renamed.findViewById(R.id.tv_usercreated_group_name)).getText().toString()
                .equals("Evening Stretch " + tag));

        // add two of the trainer's clients, found by the filter
        click(renamed, R.id.add_participant_fab);
        // Add tapped before the list arrived: nothing to add yet
        ActivityController<TrnrNewGroupStep2Activity> adding = Robolectric.buildActivity(TrnrNewGroupStep2Activity.class,
                AppDriver.nextScreen(TrnrNewGroupStep2Activity.class)).create().start().postCreate(null).resume();
        // On the screen that was created but not yet made visible, Add is clicked before any
        // contacts have loaded, and it must be handled.
        assertTrue(shadowOf(adding.get()).clickMenuItem(R.id.action_add));
        // visible() then finishes showing the screen, and the rest of the test uses it.
        final TrnrNewGroupStep2Activity add = adding.visible().get();
        final ListView contacts = (ListView) add.findViewById(R.id.lv_filtered_contacts);
        waitUntil("the trainer's contacts", () -> contacts.getAdapter() != null);
        type(add, R.id.et_filter_contacts, "x" + tag);
        // The filter leaves exactly the two clients.
        assertEquals(2, contacts.getCount());
        for (int i = 0; i < 2; i++) {
            // Each checkbox comes from a row that the adapter builds for that position.
            CheckBox tick = (CheckBox) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.contact_item_checkbox);
            assertTrue(tick.performClick());
        }
        assertTrue(shadowOf(add).clickMenuItem(R.id.action_add));
        // After the add, the app returns to the trainer home, and the server must then list both
        // clients as participants.
        nextActivity(TrnrHomeScreenActivity.class);
        assertTrue(isParticipant(group, clients[0]) && isParticipant(group, clients[1]));
    }
}
