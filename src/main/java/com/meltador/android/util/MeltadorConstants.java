package com.meltador.android.util;

/**
 * Constant strings used as keys and identifiers. Every field except IS_FRIEND is a compile-time
 * constant, so its text is copied into the classes that use it, and those must be recompiled after
 * a change. Changing a value already saved, for example in the preferences file named PREF_NAME,
 * leaves old entries under the old text.
 */
public class MeltadorConstants
{
	// Posting parameters for logging
	public static final String POSTING_PARAMETERS = "Posting parameters: ";

	// ROOT URL
	public static final String SERVER_IMAGES_CONTEXT_ROOT = "http://images-server.example/MeltadorWebServices/images/";

	// FIREBASE APP URL
	public static final String FIREBASE_APP_URL = " YOUR_FIREBASE_PROJECT.firebaseio.com";

	// Static key for storing data into shared preferences file
	public static final String PREF_NAME = "Meltador";

	// Contact item type key
	public static final String CONTACT_ITEM_TYPE = "contact_item_type";

	// Contact id
	public static final String CONTACT_ID = "contact_id";


	// Back link key
	public static final String BACK_LINK = "back_link";

	// Screen title key of chat screen
	public static final String CHAT_SCREEN_TITLE = "chat_screen_title";

	// Screen title key of group_info screen
	public static final String GROUP_INFO_SCREEN_TITLE = "group_info_screen_title";

	// Contact item type of member profile
	public static final String MEMBER_ID = "member_id";

	// Contact item type of trainer profile
	public static final String TRAINER_ID = "trainer_id";

	// Contact item type of user created group
	public static final String USER_CREATED_GROUP_ID = "user_created_group_id";

	// Contact item type of default groups
	public static final String FITNESS_INTEREST_GROUP_ID = "fitness_interest_group_id";

	// Contact item type of location group
	public static final String LOCATION_GROUP_ID = "location_group_id";

	// Screen title key of profile screen
	public static final String PROFILE_SCREEN_TITLE = "profile_screen_title";



	// Identifier for member
	public static final String MEMBER = "member";

	// Identifier for trainer
	public static final String TRAINER = "trainer";

	// Identifier for group
	public static final String GROUP = "group";


	public static final String DEFAULT_GROUP = "default_group";

	// Identifier for User created group
	public static final String USER_CREATED_GROUP = "user_created_group";

	// Identifier for private chat activity
	public static final String PRIVATE_CHAT = "private_chat";

	// Identifier for group chat
	public static final String GROUP_CHAT = "group_chat";

	public static final String DEFAULT_GROUP_TYPE = "default_group_type";






	// Default member image
	public static final String MEMBER_DEFAULT_IMAGE = SERVER_IMAGES_CONTEXT_ROOT + "default_images/MemberDefault.png";

	// Default trainer image
	public static final String TRAINER_DEFAULT_IMAGE = SERVER_IMAGES_CONTEXT_ROOT + "default_images/TrainerDefault.png";

	// User created group image
	public static final String UCG_DEFAULT_IMAGE = SERVER_IMAGES_CONTEXT_ROOT + "default_images/UCGDefault.png";

	/**
	 * Activity names
	 */

	public static final String MBR_NEW_REQUESTS_ACTIVITY = "MbrNewRequestsActivity";
	/**
	 * These hold activity class names as text, so renaming a class does not update them.
	 */
	public static final String MBR_USER_CREATED_GROUP_INFO_ACTIVITY = "MbrUserCreatedGroupInfoActivity";
	public static final String TRNR_USER_CREATED_GROUP_INFO_ACTIVITY = "TrnrUserCreatedGroupInfoActivity";
	public static final String MBR_HOME_SCREEN_ACTIVITY = "MbrHomeScreenActivity";
	public static final String MBR_ACCEPTED_REQ_ACTIVITY = "MbrAcceptedReqActivity";
	public static final String MBR_CHAT_ACTIVITY = "MbrChatActivity";
	public static final String MBR_TRNR_SEARCH_RESULTS_ACTIVITY = "MbrTrnrSearchResultsActivity";
	public static final String TRNR_NEW_REQUESTS_ACTIVITY = "TrnrNewRequestsActivity";
	public static final String TRNR_HOME_SCREEN_ACTIVITY = "TrnrHomeScreenActivity";
	public static final String TRNR_CHAT_ACTIVITY = "TrnrChatActivity";

	public static final String CLASS_NAME = "class_name";


	public static final String SIGNED_IN = "signed_in";
	public static final String NOT_VERIFIED = "not_verified";
	public static final String VERIFIED = "verified";
	public static final String FITNESS_INTEREST_GROUP = "fitness_interest_group";
	public static final String LOCATION_GROUP = "location_group";

	public static final String MUTED = "muted";
	public static final String DELETED = "deleted";
	public static final String ALLOWED = "allowed";

	/**
	 * Unlike most values here these two are capitalised, and the text must match as written.
	 */
	public static final String FEMALE = "Female";
	public static final String PUBLIC = "PUBLIC";

	public static final String SMS_ORIGIN = "FITMTE";
	public static final String OTP_DELIMITER = ":";


	public static final String LOCATIONS_ENTERED = "locations_entered";
	public static final String WOMEN_ONLY_LOCATION_GROUP = "women_only_location_group";
	public static final String MELTADOR = "meltador";
	public static final String APP_NAME = "MeltaDor";

	/**
	 * Not final: any code may reassign it, and the new value is shared by the whole process until
	 * it restarts. It holds the text "false", not a boolean.
	 */
	public static String IS_FRIEND = "false";


	public static final String CONTACT_ID_1 = "contact_id_1";
	public static final String CONTACT_ID_2 = "contact_id_2";

	public static final String NOTIFICATION_STATUS = "notification_status";

	public static final String TAG = "chatbubbles";
	public static final String CHAT_ITEM_ID = "chat_item_id";

	public static final String IS_IT_NEW_SESSION = "is_it_new_session";

	public static final String ACTIVE = "active";
	public static final String DEACTIVE = "deactive";

	public static final String ACCEPTED_SUBMISSION = "accepted_submission";

	public static final String TRAINERS = "TRAINERS";
	public static final String FITMATES = "FITMATES";

	public static final String NONE = "NONE";

	/**
	 * The trailing space lets a place name be appended directly, e.g. "Anywhere in " + city.
	 */
	public static final String ANYWHERE_IN = "Anywhere in ";

	public static final String ANYWHERE_IN_THE_CITY = "ANYWHERE_IN_THE_CITY";

	/**
	 * The trailing space keeps anything appended from running into the link.
	 */
	public static final String INVITE_SMS_MSG = "Join the Fitness Revolution,download MeltaDor NOW !! https://play.google.com/store/apps/details?id=com.meltador.android ";



}
