/*
 * Checks the services and service credentials UserManager reads for the signed-in account. A
 * service added on the backend shows up on the next request, and two accounts get different
 * credentials.
 */
package bridavex.com.clientapisdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import bridavex.com.clientapisdk.SdkBackend;
import bridavex.com.clientapisdk.user.entities.Service;
import bridavex.com.clientapisdk.user.managers.UserManager;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

public class UserManagerTest extends SdkBackend {

    @Test
    public void servicesAreEmptyUntilTheAccountIsGivenVpn() {
        String email = signedIn();
        UserManager users = new UserManager(configuration(), tokens);
        // A new account has no services until the backend is given one.
        assertTrue(users.getUserServices().blockingGet().isEmpty());

        LocalDateTime expiry = LocalDateTime.of(2027, 6, 30, 12, 0);
        backend.giveService(email, "VPN", expiry);
        List<Service> services = users.getUserServices().blockingGet();
        assertEquals("VPN", services.get(0).getName());
        // The backend takes a LocalDateTime and the SDK returns a Date; both sides are compared in
        // the system default time zone.
        assertEquals(Date.from(expiry.atZone(ZoneId.systemDefault()).toInstant()), services.get(0).getExpirationDate());
    }

    @Test
    public void credentialsBelongToTheAccount() {
        signedIn();
        String first = new UserManager(configuration(), tokens).getServicesCredentials().blockingGet().getUsername();
        // Each signedIn makes a new account and replaces the current tokens, so the second manager
        // asks for the second account.
        signedIn();
        String second = new UserManager(configuration(), tokens).getServicesCredentials().blockingGet().getUsername();
        assertNotEquals(first, second);
    }
}
