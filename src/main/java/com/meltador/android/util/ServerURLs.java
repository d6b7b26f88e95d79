/*
 * Defines the app's web-service endpoints as public static final Strings, each built by appending
 * a PHP script name to SERVER_SCRIPTS_CONTEXT_ROOT, apart from three .html pages. All are
 * compile-time constant expressions, so classes that refer to them hold the joined text and must
 * be rebuilt when the root changes. The class performs no requests and keeps no state.
 */
package com.meltador.android.util;

/**
 * Holds only static constants, so callers use it through the class name without creating an
 * instance.
 */
public class ServerURLs {
    /**
     * The trailing slash is required because each script name is appended with no separator. For
     * example, without it the root plus "get_health_tip.php" would run together as
     * "MeltadorWebServicesget_health_tip.php".
     */
    public static final String SERVER_SCRIPTS_CONTEXT_ROOT = "https://server.example/MeltadorWebServices/";
    /**
     * URLs are formed by plain concatenation with no normalisation, so a script name must not
     * begin with a slash, or the result would contain a double slash after the root.
     */
    public static final String CONFIG_URL_GET_HEALTH_TIP = SERVER_SCRIPTS_CONTEXT_ROOT + "get_health_tip.php";
    /**
     * Friend request, contact and block scripts exist in member_trainer and member_member forms,
     * with separate add and delete scripts; choose the constant whose script name names both kinds
     * of user involved.
     */
    public static final String CONFIG_URL_ADD_MEMBER_TRAINER_FRIEND_REQUEST = SERVER_SCRIPTS_CONTEXT_ROOT + "add_member_trainer_friend_request.php";
    public static final String CONFIG_URL_GET_TRAINER_BASIC_REQUIRED_DETAILS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_basic_required_details.php";
    public static final String CONFIG_URL_GET_MEMBER_BASIC_REQUIRED_DETAILS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_basic_required_details.php";
    public static final String CONFIG_URL_DELETE_MEMBER_TRAINER_FRIEND_REQUEST = SERVER_SCRIPTS_CONTEXT_ROOT + "delete_member_trainer_friend_request.php";
    public static final String CONFIG_URL_BLOCK_TRAINER_MEMBER_CONTACT = SERVER_SCRIPTS_CONTEXT_ROOT + "block_trainer_member_contact.php";
    public static final String CONFIG_URL_DELETE_MEMBER_TRAINER_CONTACT = SERVER_SCRIPTS_CONTEXT_ROOT + "delete_member_trainer_contact.php";
    public static final String CONFIG_URL_ADD_TRAINER_SERVICE_LOCATIONS = SERVER_SCRIPTS_CONTEXT_ROOT + "add_trainer_service_locations.php";
    public static final String CONFIG_URL_GET_FITNESS_CATEGORIES_LIST = SERVER_SCRIPTS_CONTEXT_ROOT + "get_fitness_categories_list.php";
    /**
     * Trainers and members register through separate scripts, and their profiles are also fetched
     * and updated through separate scripts.
     */
    public static final String CONFIG_URL_ADD_NEW_TRAINER = SERVER_SCRIPTS_CONTEXT_ROOT + "add_new_trainer.php";
    public static final String CONFIG_URL_ADD_NEW_MEMBER = SERVER_SCRIPTS_CONTEXT_ROOT + "add_new_member.php";
    public static final String CONFIG_URL_ADD_TRAINER_DOCUMENT_SUBMISSION_ACCEPTANCE = SERVER_SCRIPTS_CONTEXT_ROOT + "add_trainer_document_submission_acceptance.php";
    public static final String CONFIG_URL_UPDATE_TRAINER_PROFILE = SERVER_SCRIPTS_CONTEXT_ROOT + "update_trainer_profile.php";
    public static final String CONFIG_URL_GET_MEMBER_ALL_CONTACTS_AND_GROUPS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_all_contacts_and_groups.php";
    public static final String CONFIG_URL_GET_USER_CREATED_GROUP_INFO = SERVER_SCRIPTS_CONTEXT_ROOT + "get_user_created_group_info.php";
    public static final String CONFIG_URL_ADD_PARTICPANTS_TO_NEW_USER_CREATED_GROUP = SERVER_SCRIPTS_CONTEXT_ROOT + "add_particpants_to_new_user_created_group.php";
    public static final String CONFIG_URL_ADD_MEMBER_TRAINER_CONTACT = SERVER_SCRIPTS_CONTEXT_ROOT + "add_member_trainer_contact.php";
    public static final String CONFIG_URL_DELETE_MEMBER_MEMBER_FRIEND_REQUEST = SERVER_SCRIPTS_CONTEXT_ROOT + "delete_member_member_friend_request.php";
    public static final String CONFIG_URL_BLOCK_MEMBER_MEMBER_CONTACT = SERVER_SCRIPTS_CONTEXT_ROOT + "block_member_member_contact.php";
    public static final String CONFIG_URL_ADD_MEMBER_MEMBER_CONTACT = SERVER_SCRIPTS_CONTEXT_ROOT + "add_member_member_contact.php";
    public static final String CONFIG_URL_DELETE_MEMBER_MEMBER_CONTACT = SERVER_SCRIPTS_CONTEXT_ROOT + "delete_member_member_contact.php";
    public static final String CONFIG_URL_GET_TRAINER_ALL_CONTACTS_AND_GROUPS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_all_contacts_and_groups.php";
    public static final String CONFIG_URL_GET_TRAINER_ADD_PARTICIPANTS_LIST = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_add_participants_list.php";
    public static final String CONFIG_URL_REQUEST_SMS = SERVER_SCRIPTS_CONTEXT_ROOT + "request_sms.php";
    public static final String CONFIG_URL_ADD_NEW_USER_CREATED_GROUP = SERVER_SCRIPTS_CONTEXT_ROOT + "add_new_user_created_group.php";
    public static final String CONFIG_URL_ADD_NEW_USER_CREATED_GROUP_ADMIN = SERVER_SCRIPTS_CONTEXT_ROOT + "add_new_user_created_group_admin.php";
    public static final String CONFIG_URL_GET_MEMBER_RATING_TO_TRAINER = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_rating_to_trainer.php";
    public static final String CONFIG_URL_ADD_MEMBER_MEMBER_FRIEND_REQUEST = SERVER_SCRIPTS_CONTEXT_ROOT + "add_member_member_friend_request.php";
    public static final String CONFIG_URL_ADD_MEMBER_RATING_TO_TRAINER = SERVER_SCRIPTS_CONTEXT_ROOT + "add_member_rating_to_trainer.php";
    public static final String CONFIG_URL_CHECK_USERNAME_AVAILABILITY = SERVER_SCRIPTS_CONTEXT_ROOT + "check_username_availability.php";
    /**
     * This and CONFIG_URL_GET_MEMBER_MELTADOR_PROFILE further down resolve to two different
     * scripts, get_member_profile.php and get_member_meltador_profile.php.
     */
    public static final String CONFIG_URL_GET_MEMBER_PROFILE = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_profile.php";
    /**
     * The constant name is plural, but the script it resolves to,
     * delete_user_created_group_participant.php, is singular; the URL follows the string, not the
     * name.
     */
    public static final String CONFIG_URL_DELETE_USER_CREATED_GROUP_PARTICIPANTS = SERVER_SCRIPTS_CONTEXT_ROOT + "delete_user_created_group_participant.php";
    public static final String CONFIG_URL_LEAVE_USER_CREATED_GROUP = SERVER_SCRIPTS_CONTEXT_ROOT + "leave_user_created_group.php";
    public static final String CONFIG_URL_UPDATE_MEMBER_PROFILE = SERVER_SCRIPTS_CONTEXT_ROOT + "update_member_profile.php";
    public static final String CONFIG_URL_UPLOAD_UCG_IMAGE_TO_DB = SERVER_SCRIPTS_CONTEXT_ROOT + "upload_ucg_image_to_db.php";
    public static final String CONFIG_URL_UPDATE_UCG_NAME = SERVER_SCRIPTS_CONTEXT_ROOT + "update_ucg_name.php";
    public static final String CONFIG_URL_ADD_MEMBER_REVIEW_TO_TRAINER = SERVER_SCRIPTS_CONTEXT_ROOT + "add_member_review_to_trainer.php";
    public static final String CONFIG_URL_GET_TRAINER_MEMBER_RELATION_DETAILS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_member_relation_details.php";
    /**
     * Resolves to get_member_trainer_relation_details.php: the constant says RELATIONS where the
     * script says relation, and its word order is the reverse of the trainer-side constant just
     * above.
     */
    public static final String CONFIG_URL_GET_MEMBER_TRAINER_RELATIONS_DETAILS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_trainer_relation_details.php";
    /**
     * Notification status is updated through three scripts, one each for member-trainer links,
     * member-member links and groups; they differ only in the last part of the name.
     */
    public static final String CONFIG_URL_UPDATE_NOTIFICATION_STATUS_MEMBER_TRAINER = SERVER_SCRIPTS_CONTEXT_ROOT + "update_notification_status_member_trainer.php";
    public static final String CONFIG_URL_UPDATE_NOTIFICATION_STATUS_MEMBER_MEMBER = SERVER_SCRIPTS_CONTEXT_ROOT + "update_notification_status_member_member.php";
    public static final String CONFIG_URL_UPDATE_NOTIFICATION_STATUS_GROUP = SERVER_SCRIPTS_CONTEXT_ROOT + "update_notification_status_group.php";
    public static final String CONFIG_URL_GET_TRAINER_NEWSFEED = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_newsfeed.php";
    /**
     * Resolves to get_trainer_pending_friend_requests.php, not to a script with new in its name;
     * CONFIG_URL_GET_MEMBER_NEW_FRIEND_REQUESTS further down maps the same way.
     */
    public static final String CONFIG_URL_GET_TRAINER_NEW_FRIEND_REQUESTS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_pending_friend_requests.php";
    public static final String CONFIG_URL_GET_DEFAULT_GROUP_INFO = SERVER_SCRIPTS_CONTEXT_ROOT + "get_default_group_info.php";
    /**
     * Trainer search and member search go to separate scripts, and suggested trainers has its own
     * script as well.
     */
    public static final String CONFIG_URL_GET_TRAINER_SEARCH_RESULTS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_search_results.php";
    public static final String CONFIG_URL_GET_SUGGESTED_TRAINERS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_suggested_trainers.php";
    public static final String CONFIG_URL_GET_MEMBER_MELTADOR_PROFILE = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_meltador_profile.php";
    public static final String CONFIG_URL_GET_MEMBER_SEARCH_RESULTS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_search_results.php";
    public static final String CONFIG_URL_UPDATE_FIREBASE_TOKEN = SERVER_SCRIPTS_CONTEXT_ROOT + "update_firebase_token.php";
    /**
     * The "meltador contacts" constant resolves to the member-member contacts script.
     */
    public static final String CONFIG_URL_GET_MEMBER_MELTADOR_CONTACTS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_member_contacts.php";
    /**
     * This, TERMSOFSERVICE below and CONFIG_URL_FAQ at the end point to .html files under the
     * scripts root rather than to PHP scripts.
     */
    public static final String CONFIG_URL_PRIVACYPOLICY = SERVER_SCRIPTS_CONTEXT_ROOT + "privacypolicy.html";
    public static final String CONFIG_URL_TERMSOFSERVICE = SERVER_SCRIPTS_CONTEXT_ROOT + "termsofservice.html";
    public static final String CONFIG_URL_GET_TRAINER_REVIEWS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_reviews.php";
    public static final String CONFIG_URL_VERIFY_OTP = SERVER_SCRIPTS_CONTEXT_ROOT + "verify_otp.php";
    public static final String CONFIG_URL_GET_MEMBER_NEWSFEED = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_newsfeed.php";
    public static final String CONFIG_URL_GET_MEMBER_NEW_FRIEND_REQUESTS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_pending_friend_requests.php";
    public static final String CONFIG_URL_GET_TRAINER_PROFILE = SERVER_SCRIPTS_CONTEXT_ROOT + "get_trainer_profile.php";
    /**
     * Only the member side has an accepted-friend-requests constant in this class; the trainer
     * side has a pending-requests constant only.
     */
    public static final String CONFIG_URL_GET_MEMBER_ACCEPTED_FRIEND_REQUESTS = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_accepted_friend_requests.php";
    public static final String CONFIG_URL_GET_MEMBER_ADD_PARTICIPANTS_LIST = SERVER_SCRIPTS_CONTEXT_ROOT + "get_member_add_participants_list.php";
    /**
     * New endpoints should follow the same root-plus-name form so that a change to
     * SERVER_SCRIPTS_CONTEXT_ROOT moves every URL together.
     */
    public static final String CONFIG_URL_FAQ = SERVER_SCRIPTS_CONTEXT_ROOT + "faq.html";
}
