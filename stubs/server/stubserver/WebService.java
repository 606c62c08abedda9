/*
 * Part of the stand-in for the app's web service (see StubServer): the endpoints and their state in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The endpoints of the stand-in web service and the in-memory state they work on. Ids, counts and
 * flags go out as JSON strings, success/status as booleans, images as absolute URLs. Feed posts
 * (with an image) and blogs (without) are one store of posts; comments (with replies) live on
 * posts. Callers synchronize on the instance.
 */
final class WebService {

    private static final List<String> ENDPOINTS = Arrays.asList(
            "login", "change_password", "edit_profile", "get_profile", "GetCategoriesList",
            "GetCountry", "GetStates", "GetCity", "GetFeedsList", "LikePost", "GetBlogDetail",
            "UserBlogsList", "UserBlogsListWithDetail", "add_new_blog", "RemovePost", "RemoveBlog",
            "AddToVisionBoard", "GetMyPosts", "get_followers", "get_following", "GetMyClosetList",
            "MoveToCloset", "RemoveCloset", "GetMyVisionBoardList", "MoveToVisionBoard",
            "RemoveVisionBoard", "GetNotificationList", "GetDesignerList", "GetTrendsetterList",
            "GetStoresList");
    private static final List<String> PUBLIC = Arrays.asList("login", "GetCountry", "GetStates", "GetCity");
    private static final String[] PROFILE_KEYS = {"Id", "Email", "FirstName", "LastName", "CompanyName", "MobileNo",
            "WorkingHours", "FacebookLink", "InstragramLink", "ZipCode", "IsPrivate", "RegisterUserTypeByName",
            "CountryID", "StateID", "CityID", "CityName"};
    private static final String[] EDITABLE_KEYS = {"FirstName", "LastName", "MobileNo", "CompanyName", "WorkingHours",
            "FacebookLink", "InstragramLink", "CountryID", "StateID", "CityID", "ZipCode", "IsPrivate"};

    private final String uploadsBase;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final List<JSONObject> users, follows, categories, posts, closet, vision, notifications, stores;
    /** Post id -> ids of the users who like it. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    WebService(JSONObject seed, String uploadsBase) throws Exception {
        this.uploadsBase = uploadsBase;
        for (String key : new String[]{"users", "follows", "categories", "posts", "closet", "visionBoard",
                "notifications", "stores", "countries", "states", "cities"}) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray a = seed.optJSONArray(key);
            for (int i = 0; a != null && i < a.length(); i++) {
                rows.add(a.getJSONObject(i));
            }
            tables.put(key, rows);
        }
        users = tables.get("users");
        follows = tables.get("follows");
        categories = tables.get("categories");
        posts = tables.get("posts");
        closet = tables.get("closet");
        vision = tables.get("visionBoard");
        notifications = tables.get("notifications");
        stores = tables.get("stores");
        for (JSONObject p : posts) {
            Set<String> set = new LinkedHashSet<>();
            JSONArray a = p.optJSONArray("Likes");
            for (int i = 0; a != null && i < a.length(); i++) {
                set.add(a.getString(i));
            }
            p.remove("Likes");
            likes.put(p.optString("BlogId"), set);
            if (p.optJSONArray("comments") == null) p.put("comments", new JSONArray());
        }
        lastIds.put("post", maxId(posts, "BlogId"));
        lastIds.put("closet", maxId(closet, "ClosetID"));
        lastIds.put("vision", maxId(vision, "AddVisionBoardID"));
    }

    /** The endpoint's own spelling, or null when it is not one of ours (matched without regard to case). */
    static String endpoint(String name) {
        for (String e : ENDPOINTS) {
            if (e.equalsIgnoreCase(name)) return e;
        }
        return null;
    }

    /** The answer of an endpoint named as {@link #endpoint} returns it. */
    JSONObject call(String ep, Request r) throws Exception {
        JSONObject me = null;
        if (!PUBLIC.contains(ep)) {
            me = byId(users, "Auth", r.auth());
            if (me == null) return fail("Invalid Auth");
        }
        switch (ep) {
            case "login": return login(r);
            case "change_password": return changePassword(r, me);
            case "edit_profile": return editProfile(r, me);
            case "get_profile": {
                JSONObject u = userParam(r, "UserProfileId", me);
                return u == null ? fail("User not found") : ok("Profile").put("user_data", profile(u));
            }
            case "GetCategoriesList": return categoriesList(me);
            case "GetCountry": return places("countries", null, null, "No countries found");
            case "GetStates": return places("states", "CountryID", r.get("CountryID"), "No states found");
            case "GetCity": return places("cities", "StateID", r.get("StateID"), "No cities found");
            case "GetFeedsList": return postList(me, null, true, r.get("CategoryID"), "No posts found");
            case "LikePost": return likePost(r, me);
            case "GetBlogDetail": {
                JSONObject p = byId(posts, "BlogId", r.has("BlogId") ? r.get("BlogId") : r.get("PostId"));
                return p == null ? fail("Blog not found") : ok("Blog detail").put("data", postJson(p, me, true));
            }
            case "UserBlogsList": return userBlogsList(r, me);
            case "UserBlogsListWithDetail": {
                JSONObject u = userParam(r, "PostedByID", me);
                return u == null ? fail("User not found") : postList(me, u, null, r.get("CategoryID"), "No blogs found");
            }
            case "add_new_blog": return addNewBlog(r, me);
            case "RemovePost":
            case "RemoveBlog": return removePost(r, me);
            case "AddToVisionBoard": {
                JSONObject p = byId(posts, "BlogId", r.get("BlogId"));
                if (p == null) return fail("Post not found");
                if (!hasImage(p)) return fail("This post has no image");
                addVisionItem(me, p.optString("PostImage"), p.optString("CategoryID"));
                return ok("Added to your vision board");
            }
            case "GetMyPosts": {
                JSONObject u = userParam(r, "UserProfileId", me);
                return u == null ? fail("User not found") : postList(me, u, true, "", "No posts found");
            }
            case "get_followers": return followList(r, me, true);
            case "get_following": return followList(r, me, false);
            case "GetMyClosetList": return closetList(r, me);
            case "MoveToCloset": return moveToCloset(r, me);
            case "RemoveCloset": {
                JSONObject c = owned(me, closet, "ClosetID", r.get("ClosetID"));
                if (c == null) return fail("Closet item not found");
                closet.remove(c);
                return ok("Removed from your closet");
            }
            case "GetMyVisionBoardList": return visionList(r, me);
            case "MoveToVisionBoard": return moveToVisionBoard(r, me);
            case "RemoveVisionBoard": {
                JSONObject v = owned(me, vision, "AddVisionBoardID", r.get("VisionBoardID"));
                if (v == null) return fail("Vision board item not found");
                vision.remove(v);
                return ok("Removed from your vision board");
            }
            case "GetNotificationList": return notificationList(me);
            case "GetDesignerList": return usersOfType("Designer");
            case "GetTrendsetterList": return usersOfType("Trendsetter");
            case "GetStoresList": return storesList();
            default: return fail("Unknown endpoint: " + ep);
        }
    }

    // ---- account and profile ----

    private JSONObject login(Request r) throws Exception {
        String email = r.get("Email").trim();
        String password = r.get("Password");
        if (email.isEmpty() || password.isEmpty()) return fail("Please enter email and password");
        for (JSONObject u : users) {
            if (u.optString("Email").equalsIgnoreCase(email) && u.optString("Password").equals(password)) {
                if (u.optString("Auth").isEmpty()) u.put("Auth", "token-" + UUID.randomUUID());
                return ok("Login successful").put("data", profile(u).put("Auth", u.optString("Auth")));
            }
        }
        return fail("Invalid email or password");
    }

    private JSONObject changePassword(Request r, JSONObject me) throws Exception {
        if (!me.optString("Password").equals(r.get("OldPassword"))) return fail("Old password is incorrect");
        if (r.get("NewPassword").isEmpty()) return fail("Please enter a new password");
        me.put("Password", r.get("NewPassword"));
        return ok("Password changed successfully");
    }

    private JSONObject editProfile(Request r, JSONObject me) throws Exception {
        if (r.has("FirstName") && r.get("FirstName").trim().isEmpty()) return fail("First name is required");
        for (String k : EDITABLE_KEYS) {
            if (r.has(k)) me.put(k, r.get(k).trim());
        }
        if (r.has("CityID")) {
            JSONObject city = byId(tables.get("cities"), "Id", r.get("CityID"));
            me.put("CityName", city == null ? "" : city.optString("Name"));
        }
        // A picture comes as a file part under any name, or as a URL in the text field ProfileImage.
        String picture = r.fileFields.isEmpty() ? "" : r.get(r.fileFields.get(0));
        if (picture.isEmpty() && isUrl(r.get("ProfileImage"))) picture = r.get("ProfileImage").trim();
        if (!picture.isEmpty()) me.put("UserProfileImage", picture);
        return ok("Profile updated successfully").put("data", profile(me));
    }

    private JSONObject profile(JSONObject u) throws Exception {
        JSONObject o = copy(u, PROFILE_KEYS);
        return o.put("Name", fullName(u)).put("UserProfileImage", url(u.optString("UserProfileImage")));
    }

    // ---- categories and places ----

    private JSONObject categoriesList(JSONObject me) throws Exception {
        int unread = 0;
        for (JSONObject n : notifications) {
            if (n.optString("ReceiverId").equals(me.optString("Id")) && !"1".equals(n.optString("IsRead"))) unread++;
        }
        JSONArray data = new JSONArray();
        for (JSONObject c : categories) {
            data.put(copy(c, "CategoryID", "CategoryName").put("CategoryImageUrl", url(c.optString("CategoryImageUrl"))));
        }
        return list(data, "No categories found").put("unread_count", String.valueOf(unread));
    }

    private JSONObject places(String table, String parentKey, String parentId, String emptyMessage) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject p : tables.get(table)) {
            if (parentKey == null || p.optString(parentKey).equals(parentId.trim())) data.put(copy(p, "Id", "Name"));
        }
        return new JSONObject().put("status", true).put("message", data.length() > 0 ? "Success" : emptyMessage)
                .put("data", data);
    }

    // ---- posts and blogs ----

    /**
     * Posts newest first: with an image (the feed), or all of a poster's (null: blogs, with their comments),
     * of one poster (null = all), of one category (""/"0" = all).
     */
    private JSONObject postList(JSONObject me, JSONObject poster, Boolean withImage, String category, String emptyMessage)
            throws Exception {
        category = category.trim();
        JSONArray data = new JSONArray();
        for (JSONObject p : newestFirst(posts, "PostTime", "BlogId")) {
            if ((withImage == null || hasImage(p) == withImage)
                    && (poster == null || p.optString("PostedByID").equals(poster.optString("Id")))
                    && inCategory(category, p.optString("CategoryID"))) {
                data.put(postJson(p, me, withImage == null));
            }
        }
        return list(data, emptyMessage);
    }

    private JSONObject likePost(Request r, JSONObject me) throws Exception {
        JSONObject p = byId(posts, "BlogId", r.get("PostId"));
        if (p == null) return fail("Post not found");
        Set<String> set = likesOf(p);
        String isLike = r.get("isLike").trim();
        if ("1".equals(isLike)) {
            set.add(me.optString("Id"));
        } else if ("0".equals(isLike)) {
            set.remove(me.optString("Id"));
        } else {
            return fail("isLike must be 1 or 0");
        }
        return ok("1".equals(isLike) ? "Post liked" : "Post unliked").put("IsLike", isLike)
                .put("TotalLike", String.valueOf(set.size()));
    }

    private JSONObject userBlogsList(Request r, JSONObject me) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject u : users) {
            JSONArray blogs = new JSONArray();
            for (JSONObject p : newestFirst(posts, "PostTime", "BlogId")) {
                if (p.optString("PostedByID").equals(u.optString("Id")) && inCategory(r.get("CategoryID").trim(), p.optString("CategoryID"))) {
                    blogs.put(postJson(p, me, false));
                }
            }
            if (blogs.length() > 0) {
                data.put(person(u).put("PostedByName", fullName(u)).put("Blogs", blogs));
            }
        }
        return list(data, "No blogs found");
    }

    private JSONObject addNewBlog(Request r, JSONObject me) throws Exception {
        String title = r.get("PostTitle").trim();
        if (title.isEmpty()) return fail("Please enter title");
        String image = isUrl(r.get("image_url")) ? r.get("image_url").trim() : image(r, "PostImage");
        String category = r.get("CategoryID").trim();
        if (!image.isEmpty() && byId(categories, "CategoryID", category) == null) return fail("Please select category");
        String id = newId("post");
        posts.add(new JSONObject().put("BlogId", id).put("PostedByID", me.optString("Id")).put("CategoryID", category)
                .put("PostTitle", title).put("Description", r.get("Description")).put("PostImage", image)
                .put("ImageType", r.get("ImageType")).put("PostTime", now()).put("comments", new JSONArray()));
        likes.put(id, new LinkedHashSet<String>());
        return ok(image.isEmpty() ? "Blog added successfully" : "Post added successfully")
                .put("data", new JSONObject().put("BlogId", id));
    }

    private JSONObject removePost(Request r, JSONObject me) throws Exception {
        JSONObject p = byId(posts, "BlogId", r.has("BlogID") ? r.get("BlogID") : r.get("PostId"));
        if (p == null) return fail("Post not found");
        if (!p.optString("PostedByID").equals(me.optString("Id"))) return fail("You can delete only your own post");
        posts.remove(p);
        likes.remove(p.optString("BlogId"));
        return ok(hasImage(p) ? "Post deleted successfully" : "Blog deleted successfully");
    }

    /** One post or blog as the app's MyFeeds, Post, BlogList and blog-detail models read it. */
    private JSONObject postJson(JSONObject p, JSONObject me, boolean withComments) throws Exception {
        JSONObject poster = byId(users, "Id", p.optString("PostedByID"));
        if (poster == null) poster = new JSONObject();
        JSONObject category = byId(categories, "CategoryID", p.optString("CategoryID"));
        Set<String> set = likesOf(p);
        JSONObject o = copy(p, "BlogId", "PostTitle", "Description", "PostTime", "PostedByID", "CategoryID")
                .put("BlogTitle", p.optString("PostTitle"))
                .put("PostImage", url(p.optString("PostImage")))
                .put("BlogByID", p.optString("PostedByID"))
                .put("PostedByName", fullName(poster))
                .put("ProfileImage", url(poster.optString("UserProfileImage")))
                .put("CompanyName", poster.optString("CompanyName"))
                .put("RegisterUserTypeByName", poster.optString("RegisterUserTypeByName"))
                .put("CategoryName", category == null ? "" : category.optString("CategoryName"))
                .put("IsLike", set.contains(me.optString("Id")) ? "1" : "0")
                .put("TotalLike", String.valueOf(set.size()))
                .put("TotalComment", String.valueOf(p.getJSONArray("comments").length()));
        if (withComments) {
            JSONArray comments = new JSONArray();
            JSONArray cs = p.getJSONArray("comments");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                JSONArray replies = new JSONArray();
                JSONArray rs = c.optJSONArray("reply");
                for (int j = 0; rs != null && j < rs.length(); j++) {
                    replies.put(commentJson(rs.getJSONObject(j), p).put("reply", new JSONArray()));
                }
                comments.put(commentJson(c, p).put("reply", replies));
            }
            o.put("comments", comments);
        }
        return o;
    }

    private JSONObject commentJson(JSONObject c, JSONObject p) throws Exception {
        JSONObject by = byId(users, "Id", c.optString("UserId"));
        String name = by == null ? "" : fullName(by);
        String image = by == null ? "" : url(by.optString("UserProfileImage"));
        return copy(c, "BlogCommentId", "Comment", "Time", "UserId").put("BlogId", p.optString("BlogId"))
                .put("PostedByName", name).put("CommentedByName", name)
                .put("ProfileImage", image).put("UserProfileImage", image);
    }

    // ---- people ----

    private JSONObject followList(Request r, JSONObject me, boolean followers) throws Exception {
        JSONObject u = userParam(r, "UserProfileId", me);
        if (u == null) return fail("User not found");
        JSONArray data = new JSONArray();
        for (JSONObject f : follows) {
            String self = f.optString(followers ? "FollowingId" : "FollowerId");
            JSONObject other = byId(users, "Id", f.optString(followers ? "FollowerId" : "FollowingId"));
            if (self.equals(u.optString("Id")) && other != null) data.put(person(other));
        }
        return list(data, followers ? "No followers found" : "No following found");
    }

    private JSONObject usersOfType(String type) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject u : users) {
            if (type.equalsIgnoreCase(u.optString("RegisterUserTypeByName"))) data.put(person(u));
        }
        return list(data, "No " + type.toLowerCase(Locale.ROOT) + "s found");
    }

    private JSONObject person(JSONObject u) throws Exception {
        return copy(u, "Id", "FirstName", "LastName", "CompanyName", "CityName", "RegisterUserTypeByName")
                .put("Name", fullName(u)).put("UserProfileImage", url(u.optString("UserProfileImage")));
    }

    // ---- closet and vision board ----

    private JSONObject closetList(Request r, JSONObject me) throws Exception {
        String category = r.get("CategoryID").trim();
        JSONArray data = new JSONArray();
        for (JSONObject c : newestFirst(closet, null, "ClosetID")) {
            if (owns(me, c) && inCategory(category, c.optString("CategoryID"))) {
                String image = url(c.optString("ClosetImage"));
                data.put(copy(c, "ClosetID", "CategoryID", "Title").put("ClosetImage", image).put("PostImage", image));
            }
        }
        return list(data, "Your closet is empty");
    }

    private JSONObject moveToCloset(Request r, JSONObject me) throws Exception {
        String image = image(r, "PostImage");
        if (image.isEmpty()) return fail("Please select image");
        String base = r.get("BaseImageID").trim();
        if (base.isEmpty() || "0".equals(base)) {
            String category = r.get("CategoryID").trim();
            JSONObject post = byId(posts, "BlogId", r.get("BlogId"));
            if (category.isEmpty() && post != null) category = post.optString("CategoryID");
            closet.add(new JSONObject().put("ClosetID", newId("closet")).put("UserId", me.optString("Id"))
                    .put("ClosetImage", image).put("CategoryID", category).put("BlogId", r.get("BlogId"))
                    .put("Title", r.get("Title")));
            return ok("Image moved to your closet");
        }
        JSONObject c = owned(me, closet, "ClosetID", base);
        if (c == null) return fail("Closet item not found");
        c.put("ClosetImage", image);
        return ok("Closet image updated");
    }

    private JSONObject visionList(Request r, JSONObject me) throws Exception {
        String category = r.get("CategoryID").trim();
        JSONArray data = new JSONArray();
        for (JSONObject v : newestFirst(vision, null, "AddVisionBoardID")) {
            if (owns(me, v) && inCategory(category, v.optString("PostCategoryId"))) {
                JSONObject cat = byId(categories, "CategoryID", v.optString("PostCategoryId"));
                data.put(copy(v, "AddVisionBoardID", "PostCategoryId").put("PostImage", url(v.optString("PostImage")))
                        .put("CategoryName", cat == null ? "" : cat.optString("CategoryName")));
            }
        }
        return list(data, "Your vision board is empty");
    }

    private JSONObject moveToVisionBoard(Request r, JSONObject me) throws Exception {
        String category = r.get("CategoryID").trim();
        if (byId(categories, "CategoryID", category) == null) return fail("Please select category");
        String image = image(r, "PostImage");
        if (image.isEmpty() && !r.get("ClosetID").trim().isEmpty()) {
            JSONObject c = owned(me, closet, "ClosetID", r.get("ClosetID"));
            if (c == null) return fail("Closet item not found");
            image = c.optString("ClosetImage");
        }
        if (image.isEmpty()) return fail("Please select image");
        addVisionItem(me, image, category);
        return ok("Image added to your vision board");
    }

    private void addVisionItem(JSONObject me, String image, String category) throws Exception {
        vision.add(new JSONObject().put("AddVisionBoardID", newId("vision")).put("UserId", me.optString("Id"))
                .put("PostImage", image).put("PostCategoryId", category));
    }

    // ---- notifications and stores ----

    private JSONObject notificationList(JSONObject me) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject n : newestFirst(notifications, "CreatedDate", "NotificationId")) {
            if (n.optString("ReceiverId").equals(me.optString("Id"))) {
                data.put(copy(n, "NotificationId", "Message", "CreatedDate", "Type", "TypeID", "ReceiverId", "SenderId")
                        .put("IsRead", "1".equals(n.optString("IsRead")) ? "1" : "0"));
                n.put("IsRead", "1");
            }
        }
        return list(data, "No notifications");
    }

    private JSONObject storesList() throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject s : stores) {
            String link = s.optString("StoreWebLink");
            data.put(copy(s, "StoreId", "Name", "StoreDescritption", "StoreAddress", "StoreLatitude", "StoreLongitude")
                    .put("Image", url(s.optString("Image"))).putOpt("StoreWebLink", link.isEmpty() ? null : link));
        }
        return list(data, "No stores found");
    }

    // ---- helpers ----

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("success", true).put("message", message);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static JSONObject list(JSONArray data, String emptyMessage) throws Exception {
        return ok(data.length() > 0 ? "Success" : emptyMessage).put("data", data);
    }

    /** A new object with the given keys of src, each as a string ("" when absent). */
    private static JSONObject copy(JSONObject src, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, src.optString(k));
        }
        return o;
    }

    static boolean isUrl(String s) {
        String l = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        return l.startsWith("http://") || l.startsWith("https://");
    }

    /** Stored image reference (seeded upload name, or a URL) -> absolute URL; "" stays "". */
    private String url(String ref) {
        return ref == null || ref.isEmpty() ? "" : isUrl(ref) ? ref : uploadsBase + ref;
    }

    /** The image a request carries: a URL under key (a file part's value is its URL), else any file part. */
    private static String image(Request r, String key) {
        String v = r.get(key).trim();
        if (isUrl(v)) return v;
        return r.fileFields.isEmpty() ? "" : r.get(r.fileFields.get(0));
    }

    /** A category filter: ""/"0" = all. */
    private static boolean inCategory(String filter, String category) {
        return filter.isEmpty() || "0".equals(filter) || filter.equals(category);
    }

    private static boolean hasImage(JSONObject post) {
        return !post.optString("PostImage").isEmpty();
    }

    private static boolean owns(JSONObject me, JSONObject item) {
        return item.optString("UserId").equals(me.optString("Id"));
    }

    private static JSONObject owned(JSONObject me, List<JSONObject> list, String key, String id) {
        JSONObject o = byId(list, key, id);
        return o != null && owns(me, o) ? o : null;
    }

    private static JSONObject byId(List<JSONObject> list, String key, String id) {
        if (id == null || id.trim().isEmpty()) return null;
        for (JSONObject o : list) {
            if (o.optString(key).equals(id.trim())) return o;
        }
        return null;
    }

    /** The user named by a request field; absent, "" or "0" means the caller. */
    private JSONObject userParam(Request r, String key, JSONObject me) {
        String id = r.get(key).trim();
        return id.isEmpty() || "0".equals(id) ? me : byId(users, "Id", id);
    }

    private static String fullName(JSONObject u) {
        return (u.optString("FirstName") + " " + u.optString("LastName")).trim();
    }

    private Set<String> likesOf(JSONObject post) {
        return likes.computeIfAbsent(post.optString("BlogId"), k -> new LinkedHashSet<>());
    }

    /** A copy sorted by the date key (descending; null = none), then by the numeric id, descending. */
    private static List<JSONObject> newestFirst(List<JSONObject> list, final String dateKey, final String idKey) {
        List<JSONObject> copy = new ArrayList<>(list);
        Collections.sort(copy, (a, b) -> {
            int c = dateKey == null ? 0 : b.optString(dateKey).compareTo(a.optString(dateKey));
            return c != 0 ? c : Integer.compare(num(b.optString(idKey)), num(a.optString(idKey)));
        });
        return copy;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int maxId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, num(o.optString(key)));
        }
        return max;
    }

    private String newId(String kind) {
        return String.valueOf(lastIds.merge(kind, 1, Integer::sum));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
