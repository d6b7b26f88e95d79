package com.meltador.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's web backend: the scripts its Volley requests POST to (on every made-up host, under
 * /MeltadorWebServices/, /WebServices/ and /services/), found by the last segment of the path, with or without ".php".
 * Each works on real in-memory state that starts from stubs/seed.json. It also serves the images (solid placeholder
 * PNGs, uploaded group icons) and the help pages. {@link Stubs} runs one instance per JVM behind its HTTP(S) servers.
 * Ids are lower-case: people have no "g" (members mbrN, trainers trnrN), groups have one (ucgN, figN, lgN, wlgN).
 */
public final class Backend {
    static final String IMAGES = "http://images-server.example/MeltadorWebServices/images/";
    private static final String MEMBER_PIC = IMAGES + "default_images/MemberDefault.png";
    private static final String TRAINER_PIC = IMAGES + "default_images/TrainerDefault.png";
    private static final String GROUP_PIC = IMAGES + "default_images/UCGDefault.png";
    private static final String UCG = "user_created_group";
    private static final String[] MEMBER_KEYS = {"first_name", "last_name", "member_name_v", "dob", "gender", "fitness_interest_v",
        "health_concerns", "health_concerns_v", "area", "city", "country", "mobile_number", "mobile_number_v", "profile_pic_v"};
    private static final String[] TRAINER_KEYS = {"first_name", "last_name", "dob", "gender", "training_since", "city", "country",
        "current_workplaces", "mobile_number", "mobile_number_v", "min_charges", "max_charges"};
    private static final String[] VISIBILITY = {"member_name_v", "profile_pic_v", "fitness_interest_v", "health_concerns_v", "mobile_number_v"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String> PAGES = new HashMap<>();
    static {
        PAGES.put("faq.html", page("FAQ", "<h3>How do I find a trainer?</h3><p>Open the trainer tab and search by place, category or name.</p>"
                + "<h3>Who sees my mobile number?</h3><p>Only the people your profile settings allow.</p>"));
        PAGES.put("termsofservice.html", page("Terms of Service", "<p>Use the service lawfully and treat other members and trainers with respect."
                + " Accounts that break these terms may be deactivated.</p>"));
        PAGES.put("privacypolicy.html", page("Privacy Policy", "<p>We keep the details you enter to run the service and show them"
                + " only as your visibility settings allow. We do not sell them.</p>"));
    }

    /** What the backend answers: status, content type, body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request the backend refuses: answered with status 400 and {"error":true,"message":…}. */
    private static final class Bad extends RuntimeException {
        Bad(String message) { super(message); }
    }

    /** A member or trainer; its fields are kept under the names the profile replies use (user_name for "username"). */
    private static final class Person {
        final String id;
        final boolean trainer;
        final Map<String, String> f = new HashMap<>();

        Person(String id, boolean trainer) {
            this.id = id;
            this.trainer = trainer;
        }

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }
    }

    private static final class Group {
        final String id, type, key; // key: what a default group stands for (category id, or area and city)
        String name, description, createdBy, created, pic;
        long createdAt;
        final Map<String, Boolean> members = new LinkedHashMap<>(); // participant id -> is admin

        Group(String id, String type, String key) {
            this.id = id;
            this.type = type;
            this.key = key;
        }
    }

    private static final class Verification {
        String mobile, type, userId, otp;
    }

    private final List<String> categories = new ArrayList<>(), tips = new ArrayList<>();
    private final List<Map<String, String>> ads = new ArrayList<>();
    private final Map<String, Person> people = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Verification> verifications = new HashMap<>(); // by mobile number
    // "from>to" pairs: pending requests, requests since accepted, contacts (both directions), blocks (blocker>blocked)
    private final Set<String> requests = new LinkedHashSet<>(), accepted = new LinkedHashSet<>(), contacts = new LinkedHashSet<>(),
            blocks = new LinkedHashSet<>();
    private final Map<String, String> notifications = new HashMap<>(); // "viewer>contact" -> allowed / muted
    private final Map<String, Float> ratings = new HashMap<>(); // "member>trainer" -> stars
    private final List<String[]> reviews = new ArrayList<>(); // {trainer, member, text}, oldest first
    private final Map<String, byte[]> images = new HashMap<>(); // name under images/ -> PNG or JPEG bytes
    private final Random random = new Random();
    private int uploads;

    Backend(File seedFile) throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("fitness_categories")) categories.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("health_tips")) tips.add(e.getAsString());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("placeholders").entrySet()) {
            images.put(e.getKey(), png(Color.decode(e.getValue().getAsString())));
        }
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            Map<String, String> ad = strings(e.getAsJsonObject());
            ad.put("ad_image", IMAGES + ad.get("ad_image"));
            ad.put("ad_profile_pic", IMAGES + ad.get("ad_profile_pic"));
            ads.add(ad);
        }
        for (String kind : new String[] {"members", "trainers"}) {
            for (JsonElement e : seed.getAsJsonArray(kind)) {
                Map<String, String> fields = strings(e.getAsJsonObject());
                Person x = new Person(fields.remove("id"), kind.equals("trainers"));
                x.f.putAll(fields);
                people.put(x.id, x);
                if (!x.trainer) enrol(withDefaults(x));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("contacts")) link(pair(e, 0), pair(e, 1));
        for (JsonElement e : seed.getAsJsonArray("requests")) requests.add(pair(e, 0) + ">" + pair(e, 1));
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group(o.get("id").getAsString(), UCG, null);
            g.name = o.get("name").getAsString();
            g.createdBy = o.get("created_by").getAsString();
            g.created = today();
            for (JsonElement id : o.getAsJsonArray("admins")) g.members.put(id.getAsString(), true);
            for (JsonElement id : o.getAsJsonArray("members")) g.members.put(id.getAsString(), false);
            groups.put(g.id, g);
        }
        for (JsonElement e : seed.getAsJsonArray("ratings")) ratings.put(pair(e, 0) + ">" + pair(e, 1), e.getAsJsonArray().get(2).getAsFloat());
        for (JsonElement e : seed.getAsJsonArray("reviews")) reviews.add(new String[] {pair(e, 1), pair(e, 0), pair(e, 2)});
    }

    /** Answers one request: an image, a help page, or a script (the last path segment, ".php" optional). */
    synchronized Reply handle(String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int at = path.indexOf("/images/");
        if (at >= 0) {
            byte[] image = images.get(path.substring(at + "/images/".length()));
            return image == null ? Reply.text(404, "text/plain", "no image " + path) : new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
        if (PAGES.containsKey(name)) return Reply.text(200, "text/html", PAGES.get(name));
        try {
            Object out = script(name.endsWith(".php") ? name.substring(0, name.length() - 4) : name, p);
            if (out == null) return Reply.text(404, "text/plain", "no script " + name);
            return out instanceof String ? Reply.text(200, "text/plain", (String) out) : Reply.text(200, "application/json", GSON.toJson(out));
        } catch (Bad | NumberFormatException e) {
            return Reply.text(400, "application/json", GSON.toJson(obj("error", true, "message", e.getMessage())));
        }
    }

    private Object script(String name, Map<String, String> p) {
        switch (name) {
            case "request_sms": return requestSms(p);
            case "verify_otp": return verifyOtp(p);
            case "check_username_availability": return byUserName(req(p, "user_name")) == null ? "available" : "unavailable";
            case "get_fitness_categories_list": return fitnessCategories();
            case "add_new_member": return addNewMember(p);
            case "add_new_trainer": return addNewTrainer(p);
            case "add_trainer_service_locations": return addTrainerServiceLocations(p);
            case "get_member_basic_required_details": return basicDetails(member(p, "member_id"), p);
            case "get_trainer_basic_required_details": return basicDetails(trainer(p, "trainer_id"), p);
            case "get_member_profile": return obj("member_profile", memberProfile(member(p, "member_id")));
            case "get_trainer_profile": return obj("trainer_profile", trainerProfile(trainer(p, "trainer_id")));
            case "get_member_meltador_profile": return memberMeltadorProfile(p);
            case "get_trainer_member_relation_details": return trainerMemberRelation(p);
            case "get_member_trainer_relation_details": return memberTrainerRelation(p);
            case "update_member_profile": return updateMemberProfile(p);
            case "update_trainer_profile": return updateTrainerProfile(p);
            case "get_member_search_results": return memberSearch(p);
            case "get_trainer_search_results": case "get_suggested_trainers": return trainerSearch(p);
            case "get_member_all_contacts_and_groups": return obj("contacts", contactsAndGroups(member(p, "member_id")));
            case "get_trainer_all_contacts_and_groups": return obj("contacts", contactsAndGroups(trainer(p, "trainer_id")));
            case "get_member_member_contacts": return obj("contacts", memberContacts(member(p, "member_id")));
            case "get_member_pending_friend_requests": return obj("new_requests", pendingRequests(member(p, "member_id")));
            case "get_trainer_pending_friend_requests": return obj("new_requests", pendingRequests(trainer(p, "trainer_id")));
            case "get_member_accepted_friend_requests": return obj("accepted_requests", acceptedRequests(member(p, "member_id")));
            case "add_member_member_friend_request": return addMemberMemberFriendRequest(p);
            case "add_member_member_contact": return addMemberMemberContact(p);
            case "delete_member_member_friend_request": return deleteMemberMemberFriendRequest(p);
            case "delete_member_member_contact": return deleteMemberMemberContact(p, false);
            case "block_member_member_contact": return deleteMemberMemberContact(p, true);
            case "add_member_trainer_friend_request": return addMemberTrainerFriendRequest(p);
            case "add_member_trainer_contact": return addMemberTrainerContact(p);
            case "delete_member_trainer_friend_request": return deleteMemberTrainerFriendRequest(p);
            case "delete_member_trainer_contact": return deleteMemberTrainerContact(p, false);
            case "block_trainer_member_contact": return deleteMemberTrainerContact(p, true);
            case "add_new_user_created_group": return addNewUserCreatedGroup(p);
            case "get_member_add_participants_list": return obj("contacts", addableParticipants(member(p, "member_id"), group(p, "ucg_id")));
            case "get_trainer_add_participants_list": return obj("contacts", addableParticipants(trainer(p, "trainer_id"), group(p, "ucg_id")));
            case "add_particpants_to_new_user_created_group": return addParticipants(p);
            case "get_user_created_group_info": return userCreatedGroupInfo(p);
            case "update_ucg_name": return updateUcgName(p);
            case "upload_ucg_image_to_db": return uploadUcgImage(p);
            case "add_new_user_created_group_admin": return addGroupAdmin(p);
            case "delete_user_created_group_participant": return removeParticipant(p, "Participant removed");
            case "leave_user_created_group": return removeParticipant(p, "You left the group");
            case "get_default_group_info": return defaultGroupInfo(p);
            case "get_member_newsfeed": return newsfeed(member(p, "member_id"), p);
            case "get_trainer_newsfeed": return newsfeed(trainer(p, "trainer_id"), p);
            case "get_member_rating_to_trainer": return memberRating(p);
            case "add_member_rating_to_trainer": return addMemberRating(p);
            case "add_member_review_to_trainer": return addMemberReview(p);
            case "get_trainer_reviews": return trainerReviews(p);
            case "update_notification_status_member_member":
            case "update_notification_status_member_trainer":
            case "update_notification_status_group": return updateNotificationStatus(p);
            default: return null;
        }
    }

    // ---- accounts and verification

    /** Makes a one-time code for the number; with no SMS gateway here, the code goes back in the message the app shows. */
    private Object requestSms(Map<String, String> p) {
        String type = req(p, "user_type").toUpperCase(Locale.ROOT), mobile = req(p, "mobile");
        if (!mobile.matches("\\d{10}")) return err("Invalid mobile number " + mobile);
        if (!type.equals("MEMBER") && !type.equals("TRAINER")) return err("Unknown user type " + type);
        Person known = byMobile(mobile);
        Verification v = verifications.get(mobile);
        if (v == null) verifications.put(mobile, v = new Verification());
        v.mobile = mobile;
        if (known != null) { // an existing account answers with its own id, status and type
            v.type = known.trainer ? "TRAINER" : "MEMBER";
            v.userId = known.id;
        } else if (v.userId == null || !type.equals(v.type) || people.containsKey(v.userId)) { // provisional id, kept for sign-up
            v.type = type;
            v.userId = newPersonId(type.equals("TRAINER") ? "trnr" : "mbr");
        }
        do v.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000)); while (verificationByOtp(v.otp, null, null) != v);
        return obj("error", false, "message", "Your verification code is " + v.otp, "profile",
                obj("user_id", v.userId, "account_status", known == null ? "not_verified" : known.get("account_status"), "user_type", v.type));
    }

    /** The app sends no mobile number: the pending verification is found from the code (and type, and user id if sent). */
    private Object verifyOtp(Map<String, String> p) {
        Verification v = verificationByOtp(req(p, "otp"), req(p, "user_type"), p.get("user_id"));
        if (v == null) return err("Invalid verification code");
        Person known = people.get(v.userId);
        if (known != null && p.get("firebase_token") != null) known.f.put("firebase_token", p.get("firebase_token"));
        return obj("error", false, "message", "Mobile number verified", "profile", obj("user_type", v.type, "mobile", v.mobile, "user_id", v.userId));
    }

    private Verification verificationByOtp(String otp, String type, String userId) {
        Verification found = null;
        for (Verification v : verifications.values()) {
            if (v.otp.equals(otp.trim()) && (type == null || v.type.equalsIgnoreCase(type)) && (userId == null || v.userId.equalsIgnoreCase(userId))) {
                if (found != null) return null; // two pending verifications share the code: only reached while making a new one
                found = v;
            }
        }
        return found;
    }

    private Object fitnessCategories() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) list.add(obj("fitness_category_id", i + 1, "fitness_category_type", categories.get(i)));
        return obj("fitness_categories", list);
    }

    /** Creates the member for this number (or answers again for one already made), active, in its default groups. */
    private Object addNewMember(Map<String, String> p) {
        String mobile = req(p, "mobile_number"), userName = req(p, "user_name");
        Person m = byMobile(mobile), other = byUserName(userName);
        if (m != null && m.trainer) return err("This number is registered as a trainer");
        if (m != null && !live(m)) return err("This account is " + m.get("account_status"));
        if (userName.isEmpty() || other != null && other != m) return err("Username already taken");
        category(req(p, "fitness_interest_id"));
        if (m == null) {
            Verification v = verifications.get(mobile);
            m = new Person(v != null && v.userId.startsWith("mbr") && !people.containsKey(v.userId) ? v.userId : newPersonId("mbr"), false);
            people.put(m.id, m);
        }
        m.f.put("user_name", userName);
        m.f.put("city", req(p, "city_name"));
        m.f.put("area", req(p, "area_name"));
        for (String k : new String[] {"first_name", "last_name", "gender", "pwog", "health_concerns", "fitness_interest_id", "mobile_number",
            "latitude", "longitude", "country", "firebase_token"}) m.f.put(k, opt(p, k));
        m.f.put("dob", date(opt(p, "dob")));
        m.f.put("account_status", "active");
        enrol(withDefaults(m));
        return obj("error", false, "message", "Member registered", "profile", obj("member_id", m.id));
    }

    /** Creates the trainer for this number; area_of_expertise_ids holds the chosen fitness_category_ids, e.g. "[1, 3]". */
    private Object addNewTrainer(Map<String, String> p) {
        String mobile = req(p, "mobile_number");
        Person t = byMobile(mobile);
        if (t != null && !t.trainer) return err("This number is registered as a member");
        StringBuilder expertise = new StringBuilder();
        for (String i : req(p, "area_of_expertise_ids").replaceAll("[\\[\\] ]", "").split(",")) {
            if (!i.isEmpty()) expertise.append(expertise.length() > 0 ? "," : "").append(category(i));
        }
        if (expertise.length() == 0) return err("Choose at least one area of expertise");
        if (t == null) {
            Verification v = verifications.get(mobile);
            t = new Person(v != null && v.userId.startsWith("trnr") && !people.containsKey(v.userId) ? v.userId : newPersonId("trnr"), true);
            t.f.put("account_status", "signed_in");
            t.f.put("mobile_number_v", "PUBLIC");
            people.put(t.id, t);
        }
        for (String k : new String[] {"first_name", "last_name", "gender", "country", "min_charges", "max_charges", "firebase_token"}) t.f.put(k, opt(p, k));
        t.f.put("mobile_number", mobile);
        t.f.put("city", req(p, "city_name"));
        t.f.put("dob", date(opt(p, "dob")));
        t.f.put("training_since", date(opt(p, "training_since")));
        t.f.put("area_of_expertise_ids", expertise.toString());
        return obj("error", false, "message", "Trainer registered", "profile", obj("trainer_id", t.id), "account_status", t.get("account_status"));
    }

    /** service_locations: "name;lat;lng%…%" (at most five) or "ANYWHERE_IN_THE_CITY;lat;lng%". */
    private Object addTrainerServiceLocations(Map<String, String> p) {
        Person t = trainer(p, "trainer_id");
        String locations = req(p, "service_locations");
        if (places(locations).isEmpty()) return err("Enter at least one service location");
        t.f.put("service_locations", locations);
        t.f.put("current_workplaces", opt(p, "current_workplaces"));
        if ("signed_in".equals(t.get("account_status"))) t.f.put("account_status", "locations_entered");
        return obj("error", false, "message", "Details saved! Your profile will be verified shortly.", "account_status", t.get("account_status"));
    }

    private Object basicDetails(Person x, Map<String, String> p) {
        if (p.get("firebase_token") != null) x.f.put("firebase_token", p.get("firebase_token"));
        return obj("details", obj("account_status", x.get("account_status"), "username", x.trainer ? name(x) : x.get("user_name"),
                "ad_items", ads, "contacts", contactsAndGroups(x)));
    }

    // ---- profiles

    private Map<String, Object> memberProfile(Person m) {
        Map<String, Object> o = obj("username", m.get("user_name"), "fitness_category_type", categories.get(Integer.parseInt(m.get("fitness_interest_id")) - 1),
                "profile_pic", m.f.containsKey("profile_pic") ? m.get("profile_pic") : MEMBER_PIC);
        for (String k : MEMBER_KEYS) o.put(k, m.get(k));
        return o;
    }

    private Map<String, Object> trainerProfile(Person t) {
        StringBuilder expertise = new StringBuilder(), locations = new StringBuilder();
        for (String i : t.get("area_of_expertise_ids").split(",")) {
            if (!i.isEmpty()) expertise.append(expertise.length() > 0 ? ", " : "").append(categories.get(Integer.parseInt(i) - 1));
        }
        for (String[] place : places(t.get("service_locations"))) locations.append(locations.length() > 0 ? ", " : "").append(place[0]);
        float sum = 0;
        int count = 0;
        for (Map.Entry<String, Float> r : ratings.entrySet()) {
            if (r.getKey().endsWith(">" + t.id)) {
                sum += r.getValue();
                count++;
            }
        }
        Map<String, Object> o = obj("rating", count == 0 ? "" : String.format(Locale.ROOT, "%.1f", sum / count), "area_of_expertise", expertise.toString(),
                "service_locations", locations.toString(), "profile_pic", t.f.containsKey("profile_pic") ? t.get("profile_pic") : TRAINER_PIC);
        for (String k : TRAINER_KEYS) o.put(k, t.get(k));
        return o;
    }

    private Object memberMeltadorProfile(Map<String, String> p) {
        Person me = person(req(p, "contact_id_1")), m = member(p, "contact_id_2");
        Map<String, Object> o = memberProfile(m);
        o.put("relationship", relationship(me, m));
        o.put("notification_status", notification(me.id, m.id));
        return obj("member_profile", o);
    }

    private Object trainerMemberRelation(Map<String, String> p) {
        Person m = member(p, "member_id"), t = trainer(p, "trainer_id");
        Map<String, Object> o = memberProfile(m);
        o.put("relationship", relationship(t, m));
        o.put("notification_status", notification(t.id, m.id));
        return obj("member_profile", o);
    }

    private Object memberTrainerRelation(Map<String, String> p) {
        Person m = member(p, "member_id"), t = trainer(p, "trainer_id");
        Map<String, Object> o = trainerProfile(t);
        o.put("relationship", relationship(m, t));
        o.put("notification_status", notification(m.id, t.id));
        return obj("trainer_profile", o);
    }

    /** Updates the fields it is sent (under the names the profile replies use) and moves the member's default groups. */
    private Object updateMemberProfile(Map<String, String> p) {
        Person m = member(p, "member_id");
        if (p.containsKey("username") || p.containsKey("user_name")) {
            String userName = req(p, p.containsKey("username") ? "username" : "user_name");
            Person other = byUserName(userName);
            if (userName.isEmpty() || other != null && other != m) return err("Username already taken");
            m.f.put("user_name", userName);
        }
        if (p.containsKey("fitness_interest_id")) m.f.put("fitness_interest_id", category(req(p, "fitness_interest_id")));
        if (p.containsKey("dob")) m.f.put("dob", date(req(p, "dob")));
        for (String k : new String[] {"first_name", "last_name", "gender", "pwog", "health_concerns", "area", "city", "country"}) {
            if (p.containsKey(k)) m.f.put(k, req(p, k));
        }
        for (String k : VISIBILITY) if (p.containsKey(k)) m.f.put(k, visibility(req(p, k)));
        enrol(m);
        return obj("error", false, "message", "Profile updated");
    }

    private Object updateTrainerProfile(Map<String, String> p) {
        Person t = trainer(p, "trainer_id");
        for (String k : new String[] {"first_name", "last_name", "gender", "min_charges", "max_charges", "current_workplaces", "city", "country"}) {
            if (p.containsKey(k)) t.f.put(k, req(p, k));
        }
        for (String k : new String[] {"dob", "training_since"}) if (p.containsKey(k)) t.f.put(k, date(req(p, k)));
        if (p.containsKey("mobile_number_v")) t.f.put("mobile_number_v", visibility(req(p, "mobile_number_v")));
        return obj("error", false, "message", "Profile updated");
    }

    // ---- search

    private Object memberSearch(Map<String, String> p) {
        Person me = member(p, "member_id");
        String text = req(p, "mobile_or_username").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Person x : people.values()) {
            if (!text.isEmpty() && !x.trainer && x != me && live(x) && !friends(me.id, x.id) && !blocked(me.id, x.id)
                    && (x.get("mobile_number").contains(text) || x.get("user_name").toLowerCase(Locale.ROOT).contains(text))) {
                found.add(item(x));
            }
        }
        return obj("contacts", found);
    }

    /** Active trainers by category (0: any), name or mobile, and a service location within 30 km of the point if one is sent. */
    private Object trainerSearch(Map<String, String> p) {
        Person me = member(p, "member_id");
        String text = opt(p, "mobile_or_name").toLowerCase(Locale.ROOT), category = opt(p, "area_of_expertise_id");
        double[] at = null;
        try {
            at = new double[] {Double.parseDouble(opt(p, "latitude")), Double.parseDouble(opt(p, "longitude"))};
        } catch (NumberFormatException noPoint) {
        }
        List<Object> found = new ArrayList<>();
        for (Person t : people.values()) {
            if (!t.trainer || !"active".equals(t.get("account_status")) || blocked(me.id, t.id)) continue;
            if (!category.isEmpty() && !category.equals("0") && !("," + t.get("area_of_expertise_ids") + ",").contains("," + category + ",")) continue;
            if (!text.isEmpty() && !t.get("mobile_number").contains(text) && !name(t).toLowerCase(Locale.ROOT).contains(text)) continue;
            boolean near = at == null;
            for (String[] place : places(t.get("service_locations"))) if (!near) near = km(at, Double.parseDouble(place[1]), Double.parseDouble(place[2])) <= 30;
            if (near) found.add(item(t));
        }
        return obj("contacts", found);
    }

    private static double km(double[] a, double lat, double lng) {
        double dLat = Math.toRadians(lat - a[0]), dLng = Math.toRadians(lng - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- contacts and requests

    /** The chat list: contacts, then groups, each with this user's notification status for it. */
    private List<Object> contactsAndGroups(Person x) {
        List<Object> list = new ArrayList<>();
        for (Person o : people.values()) {
            if (friends(x.id, o.id) && live(o)) list.add(with(item(o), "notification_status", notification(x.id, o.id)));
        }
        for (Group g : groups.values()) {
            if (g.members.containsKey(x.id)) list.add(with(item(g), "notification_status", notification(x.id, g.id)));
        }
        return list;
    }

    private List<Object> memberContacts(Person m) {
        List<Object> list = new ArrayList<>();
        for (Person o : people.values()) if (!o.trainer && friends(m.id, o.id) && live(o)) list.add(item(o));
        return list;
    }

    private List<Object> pendingRequests(Person to) {
        List<Object> list = new ArrayList<>();
        for (String r : requests) {
            Person from = people.get(r.substring(0, r.indexOf('>')));
            if (r.endsWith(">" + to.id) && live(from)) list.add(item(from));
        }
        return list;
    }

    /** Requests this member sent that the other side accepted (and they are still contacts). */
    private List<Object> acceptedRequests(Person m) {
        List<Object> list = new ArrayList<>();
        for (String r : accepted) {
            Person to = people.get(r.substring(r.indexOf('>') + 1));
            if (r.startsWith(m.id + ">") && friends(m.id, to.id) && live(to)) list.add(item(to));
        }
        return list;
    }

    private Object addMemberMemberFriendRequest(Map<String, String> p) {
        Person from = member(p, "sender_member_id"), to = member(p, "receiver_member_id");
        if (from == to || blocked(from.id, to.id) || !live(to)) throw new Bad("cannot send a request to " + to.id);
        if (!friends(from.id, to.id)) requests.add(from.id + ">" + to.id);
        return ok("Request sent");
    }

    /** Accepts a member's request; a trainer's screen sends member_id and trainer_id here instead. */
    private Object addMemberMemberContact(Map<String, String> p) {
        if (p.containsKey("trainer_id")) return addMemberTrainerContact(p);
        return accept(member(p, "sender_member_id"), member(p, "receiver_member_id"));
    }

    private Object accept(Person from, Person to) {
        if (!requests.remove(from.id + ">" + to.id) && !friends(from.id, to.id)) throw new Bad("no request from " + from.id + " to " + to.id);
        requests.remove(to.id + ">" + from.id);
        link(from.id, to.id);
        accepted.add(from.id + ">" + to.id);
        return ok("Request accepted");
    }

    private Object deleteMemberMemberFriendRequest(Map<String, String> p) {
        if (p.containsKey("trainer_id")) return deleteMemberTrainerFriendRequest(p);
        requests.remove(member(p, "sender_member_id").id + ">" + member(p, "receiver_member_id").id);
        return ok("Request declined");
    }

    private Object deleteMemberMemberContact(Map<String, String> p, boolean block) {
        Person me = member(p, "member_id"), other = member(p, "contact_id");
        unlink(me.id, other.id);
        if (block) blocks.add(me.id + ">" + other.id);
        return ok(block ? "Blocked" : "Removed");
    }

    private Object addMemberTrainerFriendRequest(Map<String, String> p) {
        Person m = member(p, "member_id"), t = trainer(p, "trainer_id");
        if (blocked(m.id, t.id) || !live(t)) throw new Bad("cannot send a request to " + t.id);
        if (!friends(m.id, t.id)) requests.add(m.id + ">" + t.id);
        return ok("Request sent");
    }

    private Object addMemberTrainerContact(Map<String, String> p) {
        return accept(member(p, "member_id"), trainer(p, "trainer_id"));
    }

    private Object deleteMemberTrainerFriendRequest(Map<String, String> p) {
        requests.remove(member(p, "member_id").id + ">" + trainer(p, "trainer_id").id);
        return ok("Request declined");
    }

    /** The trainer is sent as trainer_id or contact_id. A block names no blocker (both sides send the same), so it binds both ways. */
    private Object deleteMemberTrainerContact(Map<String, String> p, boolean block) {
        Person m = member(p, "member_id"), t = trainer(p, p.containsKey("trainer_id") ? "trainer_id" : "contact_id");
        unlink(m.id, t.id);
        if (block) {
            blocks.add(m.id + ">" + t.id);
            blocks.add(t.id + ">" + m.id);
        }
        return ok(block ? "Blocked" : "Removed");
    }

    private Object updateNotificationStatus(Map<String, String> p) {
        Person me = person(req(p, "contact_id_1"));
        String other = req(p, "contact_id_2").toLowerCase(Locale.ROOT), status = req(p, "notification_status").toLowerCase(Locale.ROOT);
        if (!people.containsKey(other) && !groups.containsKey(other)) throw new Bad("no contact " + other);
        if (!status.equals("allowed") && !status.equals("muted")) throw new Bad("notification_status must be ALLOWED or MUTED");
        notifications.put(me.id + ">" + other, status);
        return ok("Notifications " + status);
    }

    // ---- groups

    /** Answers the new group's id as plain text; a retry of the same request (within 30 s) gets the same group. */
    private Object addNewUserCreatedGroup(Map<String, String> p) {
        Person by = person(req(p, "user_id"));
        String name = req(p, "ucg_name"), image = opt(p, "ucg_image");
        if (name.isEmpty()) throw new Bad("the group needs a name");
        for (Group g : groups.values()) {
            if (UCG.equals(g.type) && by.id.equals(g.createdBy) && name.equals(g.name) && System.currentTimeMillis() - g.createdAt < 30000) return g.id;
        }
        Group g = new Group(newId("ucg", groups.keySet()), UCG, null);
        g.name = name;
        g.createdBy = by.id;
        g.created = today();
        g.createdAt = System.currentTimeMillis();
        g.members.put(by.id, true);
        if (!image.isEmpty()) g.pic = storeIcon(g, image);
        groups.put(g.id, g);
        return g.id;
    }

    /** The user's contacts that are not in the group yet. */
    private List<Object> addableParticipants(Person x, Group g) {
        List<Object> list = new ArrayList<>();
        for (Person o : people.values()) if (friends(x.id, o.id) && live(o) && !g.members.containsKey(o.id)) list.add(item(o));
        return list;
    }

    /** ucg_member_ids: "id1,id2," (trailing comma, possibly empty). */
    private Object addParticipants(Map<String, String> p) {
        Group g = group(p, "ucg_id");
        for (String id : req(p, "ucg_member_ids").split(",")) {
            if (!id.trim().isEmpty() && !g.members.containsKey(person(id).id)) g.members.put(person(id).id, false);
        }
        return ok("Participants added");
    }

    private Object userCreatedGroupInfo(Map<String, String> p) {
        Group g = group(p, "ucg_id");
        Person me = person(req(p, "user_id"));
        List<Object> participants = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : g.members.entrySet()) participants.add(with(item(people.get(e.getKey())), "is_admin", e.getValue() ? "Yes" : "No"));
        Person creator = people.get(g.createdBy);
        return obj("group_info", obj("ucg_name", g.name, "ucg_created_by", creator == null ? "" : name(creator), "ucg_creation_date", g.created,
                "ucg_display_pic", g.pic == null ? GROUP_PIC : g.pic, "is_current_user_admin", Boolean.TRUE.equals(g.members.get(me.id)) ? "YES" : "NO",
                "group_participants", participants));
    }

    private Object updateUcgName(Map<String, String> p) {
        Group g = group(p, "ucg_id");
        String name = req(p, "ucg_name");
        if (name.isEmpty()) throw new Bad("the group needs a name");
        g.name = name;
        return ok("Group name changed");
    }

    private Object uploadUcgImage(Map<String, String> p) {
        Group g = group(p, "ucg_id");
        String image = opt(p, "ucg_image");
        if (!image.isEmpty()) g.pic = storeIcon(g, image);
        return ok("Group icon changed");
    }

    /** Base64 JPEG (Android's DEFAULT flags: line breaks every 76 characters), decoded leniently; a new name per upload. */
    private String storeIcon(Group g, String base64) {
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Bad("ucg_image is not Base64: " + e.getMessage());
        }
        String name = "ucg/" + g.id + "_" + (++uploads) + ".jpg";
        images.put(name, jpeg);
        return IMAGES + name;
    }

    private Object addGroupAdmin(Map<String, String> p) {
        Group g = group(p, "ucg_id");
        String id = req(p, "participant_id").toLowerCase(Locale.ROOT);
        if (!g.members.containsKey(id)) throw new Bad(id + " is not in " + g.id);
        g.members.put(id, true);
        return ok("Admin added");
    }

    /** Removes a participant (or one who leaves); a group left with no admin gets its oldest participant as admin. */
    private Object removeParticipant(Map<String, String> p, String message) {
        Group g = group(p, "ucg_id");
        if (!UCG.equals(g.type)) throw new Bad(g.id + " is a default group");
        g.members.remove(req(p, "participant_id").toLowerCase(Locale.ROOT));
        if (!g.members.isEmpty() && !g.members.containsValue(true)) g.members.put(g.members.keySet().iterator().next(), true);
        return ok(message);
    }

    /** The member's own group of the given type (the app sends no group id). */
    private Object defaultGroupInfo(Map<String, String> p) {
        Person m = member(p, "member_id");
        String type = req(p, "group_type").toLowerCase(Locale.ROOT);
        for (Group g : groups.values()) {
            if (g.type.equals(type) && g.members.containsKey(m.id)) {
                return obj("default_group_info", obj("group_pic", g.pic == null ? GROUP_PIC : g.pic, "group_title", g.name, "group_description", g.description));
            }
        }
        throw new Bad(m.id + " is in no " + type);
    }

    /** Puts a member in the default groups its fields call for: fitness interest, area and city, women-only area and city. */
    private void enrol(Person m) {
        for (Group g : groups.values()) if (!UCG.equals(g.type)) g.members.remove(m.id);
        if (!live(m)) return;
        String interest = m.get("fitness_interest_id"), category = categories.get(Integer.parseInt(interest) - 1);
        String place = m.get("area") + ", " + m.get("city"), key = place.toLowerCase(Locale.ROOT);
        defaultGroup("fitness_interest_group", interest, category + " Fitmates", "Members whose fitness interest is " + category + ".").members.put(m.id, false);
        defaultGroup("location_group", key, place + " Fitmates", "Members who live in and around " + place + ".").members.put(m.id, false);
        if ("true".equalsIgnoreCase(m.get("pwog")) && "Female".equalsIgnoreCase(m.get("gender"))) {
            defaultGroup("women_only_location_group", key, "Women of " + place, "Women members in and around " + place + " who prefer women-only groups.")
                    .members.put(m.id, false);
        }
    }

    private Group defaultGroup(String type, String key, String title, String description) {
        for (Group g : groups.values()) if (g.type.equals(type) && g.key.equals(key)) return g;
        String prefix = type.startsWith("fitness") ? "fig" : type.startsWith("women") ? "wlg" : "lg";
        Group g = new Group(prefix.equals("fig") ? prefix + key : newId(prefix, groups.keySet()), type, key);
        g.name = title;
        g.description = description;
        g.created = today();
        groups.put(g.id, g);
        return g;
    }

    // ---- newsfeed, ratings, reviews

    private Object newsfeed(Person x, Map<String, String> p) {
        int hour;
        try {
            hour = Integer.parseInt(opt(p, "hour_of_the_day"));
        } catch (NumberFormatException e) {
            hour = 0;
        }
        Map<String, Object> feed = obj("first_name", x.get("first_name"), "num_of_pending_requests", pendingRequests(x).size(),
                "health_tip", tips.get(Math.abs(hour) % tips.size()), "ad_items", ads);
        if (!x.trainer) feed.put("num_of_accepted_requests", acceptedRequests(x).size());
        return obj(x.trainer ? "trainer_newsfeed" : "member_newsfeed", feed);
    }

    /** Plain text: the member's rating of the trainer as a whole number, 0 when none. */
    private Object memberRating(Map<String, String> p) {
        Float r = ratings.get(member(p, "member_id").id + ">" + trainer(p, "trainer_id").id);
        return String.valueOf(r == null ? 0 : Math.round(r));
    }

    private Object addMemberRating(Map<String, String> p) {
        Person m = member(p, "member_id"), t = trainer(p, "trainer_id");
        float r;
        try {
            r = Float.parseFloat(req(p, "rating_given"));
        } catch (NumberFormatException e) {
            throw new Bad("rating_given is not a number");
        }
        if (r <= 0 || r > 5) throw new Bad("a rating is 0.5 to 5 stars");
        ratings.put(m.id + ">" + t.id, r);
        return ok("Rating saved");
    }

    /** Adds a review; the same text again from the same member (a retried request) is not added twice. */
    private Object addMemberReview(Map<String, String> p) {
        Person m = member(p, "member_id"), t = trainer(p, "trainer_id");
        String text = req(p, "review");
        if (text.isEmpty()) throw new Bad("the review is empty");
        for (String[] r : reviews) if (r[0].equals(t.id) && r[1].equals(m.id) && r[2].equals(text)) return ok("Review saved");
        reviews.add(new String[] {t.id, m.id, text});
        return ok("Review saved");
    }

    private Object trainerReviews(Map<String, String> p) {
        Person t = trainer(p, "trainer_id");
        List<String> list = new ArrayList<>();
        for (String[] r : reviews) if (r[0].equals(t.id)) list.add(r[2]);
        return obj("trainer_reviews", list);
    }

    // ---- shared helpers

    private Person person(String id) {
        Person x = people.get(id.trim().toLowerCase(Locale.ROOT));
        if (x == null) throw new Bad("no user " + id);
        return x;
    }

    private Person member(Map<String, String> p, String key) {
        Person x = person(req(p, key));
        if (x.trainer) throw new Bad(key + " " + x.id + " is a trainer");
        return x;
    }

    private Person trainer(Map<String, String> p, String key) {
        Person x = person(req(p, key));
        if (!x.trainer) throw new Bad(key + " " + x.id + " is a member");
        return x;
    }

    private Group group(Map<String, String> p, String key) {
        Group g = groups.get(req(p, key).toLowerCase(Locale.ROOT));
        if (g == null) throw new Bad("no group " + p.get(key));
        return g;
    }

    private Person byMobile(String mobile) {
        for (Person x : people.values()) if (x.get("mobile_number").equals(mobile)) return x;
        return null;
    }

    private Person byUserName(String userName) {
        for (Person x : people.values()) if (!x.trainer && x.get("user_name").equalsIgnoreCase(userName.trim())) return x;
        return null;
    }

    private String newPersonId(String prefix) {
        Set<String> taken = new LinkedHashSet<>(people.keySet());
        for (Verification v : verifications.values()) if (v.userId != null) taken.add(v.userId);
        return newId(prefix, taken);
    }

    private static String newId(String prefix, Set<String> taken) {
        int n = 1;
        while (taken.contains(prefix + n)) n++;
        return prefix + n;
    }

    /** A fitness category id 1..N, as text. */
    private String category(String id) {
        try {
            int i = Integer.parseInt(id.trim());
            if (i >= 1 && i <= categories.size()) return String.valueOf(i);
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Bad("no fitness category " + id);
    }

    private static String visibility(String v) {
        String value = v.toUpperCase(Locale.ROOT);
        if (!value.matches("PUBLIC|FITMATES|TRAINERS|NONE")) throw new Bad("visibility must be PUBLIC, FITMATES, TRAINERS or NONE");
        return value;
    }

    private static Person withDefaults(Person m) {
        for (String k : VISIBILITY) if (!m.f.containsKey(k)) m.f.put(k, k.equals("mobile_number_v") ? "NONE" : k.equals("health_concerns_v") ? "FITMATES" : "PUBLIC");
        return m;
    }

    private static boolean live(Person x) {
        return !"deactive".equals(x.get("account_status")) && !"deleted".equals(x.get("account_status"));
    }

    private static String name(Person x) {
        return (x.get("first_name") + " " + x.get("last_name")).trim();
    }

    private boolean friends(String a, String b) {
        return contacts.contains(a + ">" + b);
    }

    private boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    private void link(String a, String b) {
        contacts.add(a + ">" + b);
        contacts.add(b + ">" + a);
    }

    private void unlink(String a, String b) {
        for (Set<String> pairs : java.util.Arrays.asList(contacts, requests, accepted)) {
            pairs.remove(a + ">" + b);
            pairs.remove(b + ">" + a);
        }
    }

    private String relationship(Person viewer, Person other) {
        return blocked(viewer.id, other.id) ? "BLOCKED" : friends(viewer.id, other.id) ? "FRIENDS" : "UNKNOWN";
    }

    private String notification(String viewer, String contact) {
        String status = notifications.get(viewer + ">" + contact);
        return status == null ? "allowed" : status;
    }

    private static Map<String, Object> item(Person x) {
        return obj("contact_id", x.id, "name", name(x), "profile_pic", x.f.containsKey("profile_pic") ? x.get("profile_pic") : x.trainer ? TRAINER_PIC : MEMBER_PIC,
                "user_type", x.trainer ? "trainer" : "member");
    }

    private static Map<String, Object> item(Group g) {
        return obj("contact_id", g.id, "name", g.name, "profile_pic", g.pic == null ? GROUP_PIC : g.pic, "user_type", g.type);
    }

    /** {name, lat, lng} of each "name;lat;lng%" entry. */
    private static List<String[]> places(String locations) {
        List<String[]> list = new ArrayList<>();
        for (String entry : locations.split("%")) {
            String[] place = entry.split(";");
            if (place.length == 3 && place[1].trim().matches("-?[0-9.]+") && place[2].trim().matches("-?[0-9.]+")) list.add(place);
        }
        return list;
    }

    /** A date as yyyy-MM-dd (what the profile screens parse), from that form or day-first forms; anything else as sent. */
    private static String date(String text) {
        for (String pattern : new String[] {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy"}) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ROOT);
            in.setLenient(false);
            ParsePosition at = new ParsePosition(0);
            Date d = in.parse(text.trim(), at);
            if (d != null && at.getIndex() == text.trim().length()) return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
        }
        return text;
    }

    private static String today() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
    }

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Bad("missing parameter " + key);
        return v.trim();
    }

    private static String opt(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static Map<String, Object> with(Map<String, Object> o, String key, Object value) {
        o.put(key, value);
        return o;
    }

    private static Map<String, Object> ok(String message) {
        return obj("error", false, "message", message);
    }

    private static Map<String, Object> err(String message) {
        return obj("error", true, "message", message);
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
        return map;
    }

    private static String pair(JsonElement e, int i) {
        return e.getAsJsonArray().get(i).getAsString();
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }
}
