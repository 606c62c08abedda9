package com.belbefen.me.ws;

public class Constant {

    /**
     * Identifies a request in AsyncTaskListner.onTaskCompleted. Listeners switch on these names,
     * so the spellings are fixed.
     */
    public enum REQUESTS {
        /**
         * Several CallRequest methods share a value (getUserProfile, addToVisionBoard,
         * moveTocloset, addToCloset), so a listener cannot tell which method sent it.
         */
        getBlogList, getDeleteBlog, getLike, addToCloset, getMyPosts, getDeletePost,
        getMyFeedsList, getMyFollowers, changePassword, getCountry, getState, getCity, editUserProfile,
        getMyClosetList, RemoveMyCloset, getVisionBoardList, getDeleteVisionPost, addNewPost,
        addToVisionBoard, moveTocloset, getCategory, getUserProfile,
        login, getNotificationList, getDesignerList, getTrendsetterList, getStoresList, getMyFollowing,
        getBlogDetail, addNewBlog
    }

    public enum POST_TYPE {
        GET, POST_WITH_JSON, POST, POST_WITH_IMAGE
    }
}
