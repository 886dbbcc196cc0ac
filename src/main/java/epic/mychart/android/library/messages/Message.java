/*
 * One portal message, read by Gson from the JSON keys in its annotations, plus two transient
 * fields the app sets itself: a pending-flag marker and the folder the message was listed in.
 * Being Serializable, it can be passed between screens. The transient fields are left out of Java
 * serialization and skipped by Gson, so after either they are false and null. Equality and hashing
 * use only the id.
 */
package epic.mychart.android.library.messages;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A portal message of a folder.
 */
public class Message implements Serializable {

    public enum MessageType {
        kMessageTypeMedicalAdvice,
        kMessageTypeCustomerService
    }

    @SerializedName("Id")
    private String id;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("From")
    private String from;
    @SerializedName("Date")
    private String date;
    @SerializedName("Body")
    private String body;
    @SerializedName("Read")
    private boolean read;
    @SerializedName("Flagged")
    private boolean flagged;
    @SerializedName("OrgId")
    private String organizationId;
    /**
     * The list adapter shows the row as flagged when either this or flagged is true.
     */
    private transient boolean flagPending;
    private transient MessageService.MessageFolder folder;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getFrom() {
        return from;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagPending() {
        return flagPending;
    }

    public void setFlagPending(boolean flagPending) {
        this.flagPending = flagPending;
    }

    public MessageService.MessageFolder getFolder() {
        return folder;
    }

    public void setFolder(MessageService.MessageFolder folder) {
        this.folder = folder;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    @Override
    public boolean equals(Object other) {
        // Two messages are equal only when both ids match and this id is non-null. When this id is
        // null, the result is false.
        return other instanceof Message && id != null && id.equals(((Message) other).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
