package bridavex.com.clientapisdk.session.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * The access token sent with each authenticated request and the refresh token that renews both.
 * The token and renewal endpoints answer with the same JSON keys.
 */
public final class Tokens {
    @NonNull
    @SerializedName("access_token")
    private final String accessToken;
    @NonNull
    @SerializedName("refresh_token")
    private final String refreshToken;

    public Tokens(@NonNull String accessToken, @NonNull String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getRefreshToken() {
        return refreshToken;
    }
}
