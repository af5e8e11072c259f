/*
 * Resolves the user behind the current request's bearer token. The realm must have an enabled
 * "account" client, otherwise a not-found error is thrown. The token is taken from the
 * Authorization header and verified against the realm. A null verification result raises a
 * not-authorized error. Otherwise an Auth bound to the account client is built and its user is
 * returned.
 */
package ndc.docapost.business_logic;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.HttpHeaders;

import ndc.docapost.KeyCloakGroupApiProvider;
import ndc.docapost.utils.TokenUtils;

import org.jboss.logging.Logger;
import org.keycloak.models.ClientModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.services.managers.AppAuthManager;
import org.keycloak.services.managers.Auth;
import org.keycloak.services.managers.AuthenticationManager;

public class RequesterManagement {
	
	private static final Logger logger = Logger.getLogger(KeyCloakGroupApiProvider.class);

	public static UserModel getRequesterUser(KeycloakSession session) {
        RealmModel realm = session.getContext().getRealm();
		ClientModel client = realm.getClientByClientId("account");
        logger.info("client : "+client);

        // This check runs before any token handling, so a realm without an enabled account client
        // answers not found even to a valid token.
        if (client == null || !client.isEnabled()) {
        	logger.info("account management not enabled");
            throw new NotFoundException("account management not enabled");
        }

        HttpHeaders headers = session.getContext().getRequestHeaders();
        logger.info("headers : "+headers);
        // only header names are logged, values may carry the bearer token
        logger.info("headers.getRequestHeaders().keySet() : "+headers.getRequestHeaders().keySet());
        // TokenUtils may already throw here for a malformed Authorization header, before
        // verification runs.
        AuthenticationManager.AuthResult authResult = AppAuthManager.verifyIdentityToken(session, realm, session.getContext().getUri(), session.getContext().getConnection(), true, true, null, false, 
            		TokenUtils.extractAuthorizationHeaderToken(headers), headers);
        logger.info("authResult : "+authResult);
        if(authResult == null ) {
            logger.info("Bearer token required");
        	throw new NotAuthorizedException("Bearer token required");
        }
        // The Auth ties together the token, the user, the user session and the account client
        // looked up above.
        Auth auth = new Auth(session.getContext().getRealm(), authResult.getToken(), authResult.getUser(), client, authResult.getSession(), false);

		logger.info("auth : "+auth);
        logger.info("auth.getUser()) : "+auth.getUser());
        logger.info("auth.getUsername()) : "+auth.getUser().getUsername());

        logger.info("auth.getUser().getRoleMappingsStream() : "+auth.getUser().getRoleMappingsStream());

        return auth.getUser();
	}
	
}
