/*
 * Immutable holder for a user's id, username, and creation and update Dates, all set in the
 * constructor and returned by getters.
 */
package bridavex.com.clientapisdk.user.entities;

import java.util.Date;

public final class User {
    private final String id;
    private final String username;
    /**
     * No parsing happens here, so what these Dates hold depends entirely on the code that builds
     * the User.
     */
    private final Date createdAt;
    private final Date updatedAt;

    public User(String id, String username, Date createdAt, Date updatedAt) {
        this.id = id;
        this.username = username;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUsername() {
        return username;
    }
}
