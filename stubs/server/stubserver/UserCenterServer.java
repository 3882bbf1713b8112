/*
 * Stand-in sign-in server, the user center's part: oauth/2.0/tokeninfo and
 * rest/2.0/passport/auth/revokeAuthorization, on the access tokens that WalletApi's login_ab issued
 * (its token state; nothing is kept here).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class UserCenterServer {
    private UserCenterServer() {
    }

    /** The user id of a live access token. */
    static void tokenInfo(HttpExchange ex) throws IOException {
        String account = WalletApi.accountOfAccessToken(accessToken(ex));
        if (account == null) {
            invalidToken(ex);
            return;
        }
        json(ex, 200, "{\"userid\":" + WalletApi.uid(account) + "}");
    }

    /** Revokes a live access token. */
    static void revoke(HttpExchange ex) throws IOException {
        if (WalletApi.revokeAccessToken(accessToken(ex))) {
            json(ex, 200, "{\"result\":1}");
        } else {
            invalidToken(ex);
        }
    }

    private static String accessToken(HttpExchange ex) {
        return StubServer.form(ex.getRequestURI().getRawQuery()).get("access_token");
    }

    private static void invalidToken(HttpExchange ex) throws IOException {
        json(ex, 401, "{\"error\":\"invalid_token\",\"error_description\":\"access token invalid or revoked\"}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        StubServer.reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }
}
