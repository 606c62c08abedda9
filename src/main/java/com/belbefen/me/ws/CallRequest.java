/*
 * Turns each web-service operation into one AsynchHttpRequest1. Every public method fixes a
 * REQUESTS id and a POST_TYPE, then passes the caller's map through untouched to send, which picks
 * the Fragment or Context constructor from the listener's runtime type. The only state is the
 * listener given at construction, so one instance can issue any number of calls and all their
 * results reach the same callback. Several methods share an id (addToVisionBoard, moveTocloset,
 * getUserProfile), so a listener cannot tell those callers apart by the id it receives.
 */
package com.belbefen.me.ws;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * One method per web-service call. Each builds an AsynchHttpRequest1, which sends at once and
 * reports to the listener with the REQUESTS value named here.
 */
public class CallRequest {

    /**
     * Receives every result of this instance; it must also be a Fragment or a Context, because
     * send casts it to one of them.
     */
    private final AsyncTaskListner listener;

    /**
     * The listener is the calling Fragment (androidx) or Activity; AsynchHttpRequest1 casts it back
     * to AsyncTaskListner.
     */
    public CallRequest(AsyncTaskListner listener) {
        this.listener = listener;
    }

    /**
     * Fragment is tested first because an androidx Fragment is not a Context; a listener that is
     * neither fails the Context cast with ClassCastException before any request is built.
     */
    private void send(Constant.REQUESTS request, Constant.POST_TYPE type, Map<String, String> map) {
        if (listener instanceof Fragment) {
            new AsynchHttpRequest1((Fragment) listener, request, type, map);
        } else {
            new AsynchHttpRequest1((Context) listener, request, type, map);
        }
    }

    public void getBlogList(Map<String, String> map) {
        send(Constant.REQUESTS.getBlogList, Constant.POST_TYPE.POST, map);
    }

    public void getDeleteBlog(Map<String, String> map) {
        send(Constant.REQUESTS.getDeleteBlog, Constant.POST_TYPE.POST, map);
    }

    public void getLike(Map<String, String> map) {
        send(Constant.REQUESTS.getLike, Constant.POST_TYPE.POST, map);
    }

    public void addToCloset(Map<String, String> map) {
        // Callers differ: one sends a local file under PostImage (needs multipart), one a remote
        // URL (multipart would treat it as a file and fail), one no PostImage at all.
        String image = map.get("PostImage");
        boolean localFile = image != null && !image.isEmpty() && !image.startsWith("http://") && !image.startsWith("https://");
        send(Constant.REQUESTS.addToCloset, localFile ? Constant.POST_TYPE.POST_WITH_IMAGE : Constant.POST_TYPE.POST, map);
    }

    public void getMyPosts(Map<String, String> map) {
        send(Constant.REQUESTS.getMyPosts, Constant.POST_TYPE.POST, map);
    }

    public void getDeletePost(Map<String, String> map) {
        send(Constant.REQUESTS.getDeletePost, Constant.POST_TYPE.POST, map);
    }

    /**
     * The method name and the id are spelled differently (getMyFeedsList); listeners match on the
     * id.
     */
    public void getMyFeedList(Map<String, String> map) {
        send(Constant.REQUESTS.getMyFeedsList, Constant.POST_TYPE.POST, map);
    }

    public void getMyFollowers(Map<String, String> map) {
        send(Constant.REQUESTS.getMyFollowers, Constant.POST_TYPE.POST, map);
    }

    public void changePassword(Map<String, String> map) {
        send(Constant.REQUESTS.changePassword, Constant.POST_TYPE.POST, map);
    }

    /**
     * Sends the getCountry id; getStateFragment and getCityFragment follow the same pattern.
     */
    public void getCountryFragment(Map<String, String> map) {
        send(Constant.REQUESTS.getCountry, Constant.POST_TYPE.POST, map);
    }

    public void getStateFragment(Map<String, String> map) {
        send(Constant.REQUESTS.getState, Constant.POST_TYPE.POST, map);
    }

    public void getCityFragment(Map<String, String> map) {
        send(Constant.REQUESTS.getCity, Constant.POST_TYPE.POST, map);
    }

    /**
     * Always sent as POST_WITH_IMAGE, unlike addToCloset, which decides by the PostImage value.
     */
    public void editUserProfile(Map<String, String> map) {
        send(Constant.REQUESTS.editUserProfile, Constant.POST_TYPE.POST_WITH_IMAGE, map);
    }

    public void getMyClosetList(Map<String, String> map) {
        send(Constant.REQUESTS.getMyClosetList, Constant.POST_TYPE.POST, map);
    }

    public void RemoveMyCloset(Map<String, String> map) {
        send(Constant.REQUESTS.RemoveMyCloset, Constant.POST_TYPE.POST, map);
    }

    public void getVisionBoardList(Map<String, String> map) {
        send(Constant.REQUESTS.getVisionBoardList, Constant.POST_TYPE.POST, map);
    }

    public void getDeleteVisionPost(Map<String, String> map) {
        send(Constant.REQUESTS.getDeleteVisionPost, Constant.POST_TYPE.POST, map);
    }

    public void addNewPost(Map<String, String> map) {
        send(Constant.REQUESTS.addNewPost, Constant.POST_TYPE.POST, map);
    }

    public void addToVisionBoard(Map<String, String> map) {
        send(Constant.REQUESTS.addToVisionBoard, Constant.POST_TYPE.POST_WITH_IMAGE, map);
    }

    /**
     * Same id as addToVisionBoard but a plain POST; the listener receives addToVisionBoard for
     * both.
     */
    public void moveimageclosettovision(Map<String, String> map) {
        send(Constant.REQUESTS.addToVisionBoard, Constant.POST_TYPE.POST, map);
    }

    public void moveToCloset(Map<String, String> map) {
        send(Constant.REQUESTS.moveTocloset, Constant.POST_TYPE.POST_WITH_IMAGE, map);
    }

    /**
     * Plain-POST twin of moveToCloset under the same moveTocloset id.
     */
    public void moveToClosetusingUrl(Map<String, String> map) {
        send(Constant.REQUESTS.moveTocloset, Constant.POST_TYPE.POST, map);
    }

    public void getCatagory(Map<String, String> map) {
        send(Constant.REQUESTS.getCategory, Constant.POST_TYPE.POST, map);
    }

    public void getUserProfile(Map<String, String> map) {
        send(Constant.REQUESTS.getUserProfile, Constant.POST_TYPE.POST, map);
    }

    public void login(Map<String, String> map) {
        send(Constant.REQUESTS.login, Constant.POST_TYPE.POST, map);
    }

    public void getNotificationList(Map<String, String> map) {
        send(Constant.REQUESTS.getNotificationList, Constant.POST_TYPE.POST, map);
    }

    public void getDesignerList(Map<String, String> map) {
        send(Constant.REQUESTS.getDesignerList, Constant.POST_TYPE.POST, map);
    }

    public void getTrendsetterList(Map<String, String> map) {
        send(Constant.REQUESTS.getTrendsetterList, Constant.POST_TYPE.POST, map);
    }

    public void getStoresList(Map<String, String> map) {
        send(Constant.REQUESTS.getStoresList, Constant.POST_TYPE.POST, map);
    }

    public void getMyFollowing(Map<String, String> map) {
        send(Constant.REQUESTS.getMyFollowing, Constant.POST_TYPE.POST, map);
    }

    public void getBlogDetail(Map<String, String> map) {
        send(Constant.REQUESTS.getBlogDetail, Constant.POST_TYPE.POST, map);
    }

    public void addNewBlog(Map<String, String> map) {
        send(Constant.REQUESTS.addNewBlog, Constant.POST_TYPE.POST_WITH_IMAGE, map);
    }

    /**
     * Identical to getUserProfile in id and type; whose profile comes back depends only on the
     * map.
     */
    public void getOtherUserProfile(Map<String, String> map) {
        send(Constant.REQUESTS.getUserProfile, Constant.POST_TYPE.POST, map);
    }
}
