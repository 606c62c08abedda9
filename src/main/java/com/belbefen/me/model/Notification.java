package com.belbefen.me.model;

/**
 * A notification. Type: "6" profile, "8"/"9"/"12" feed post, "10" blog; TypeID is the item's id.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class Notification {

    public String NotificationId = "";
    public String Message = "";
    public String CreatedDate = "";
    /**
     * Type is a string code and must be compared as text, not as a number. What TypeID refers to
     * depends on Type.
     */
    public String Type = "";
    public String TypeID = "";
    public String ReceiverId = "";

    public Notification() {
    }

    public String getNotificationId() {
        return NotificationId;
    }

    public String getMessage() {
        return Message;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getType() {
        return Type;
    }

    public String getTypeID() {
        return TypeID;
    }

    public String getReceiverId() {
        return ReceiverId;
    }
}
