package com.meltador.android.valueObjects;

/**
 * One row of a contacts list: a member, a trainer or a group. admin is "Yes" or "No" for the
 * participants of a user-created group; selected is the tick of the add-participants list.
 */
public class ContactItemVO {
    private String contactId;
    private String name;
    private String profilePic;
    private String contactItemType;
    private String admin;
    private boolean selected;

    public ContactItemVO() {
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getContactItemType() {
        return contactItemType;
    }

    public void setContactItemType(String contactItemType) {
        this.contactItemType = contactItemType;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
