/*
 * Immutable pair of a username and a password, both set in the constructor and read through
 * getters; the password is held as a plain String.
 */
package bridavex.com.clientapisdk.user.entities;

public final class Credentials {
    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }
}
