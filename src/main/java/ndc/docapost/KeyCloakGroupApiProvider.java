/*
 * Exposes two GET endpoints in a Keycloak realm that return the realm's groups sharing at least
 * one realm role with the calling user. Each endpoint resolves the caller through
 * RequesterManagement, collects that user's realm role mappings, and hands them to GroupManagement
 * for filtering and mapping. The two endpoints differ only in how the result is wrapped.
 */
package ndc.docapost;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import ndc.docapost.business_logic.GroupManagement;
import ndc.docapost.business_logic.RequesterManagement;
import ndc.docapost.model.GroupModelNDC;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.cache.NoCache;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RoleModel;
import org.keycloak.models.UserModel;
import org.keycloak.services.managers.AppAuthManager;
import org.keycloak.services.managers.AuthenticationManager;
import org.keycloak.services.resource.RealmResourceProvider;

public class KeyCloakGroupApiProvider  implements RealmResourceProvider {
	
	private static final Logger logger = Logger.getLogger(KeyCloakGroupApiProvider.class);
	
    private final KeycloakSession session;
    private final AuthenticationManager.AuthResult auth;

    public KeyCloakGroupApiProvider(KeycloakSession session) {
        this.session = session;
        // A bearer-token authentication runs once per provider instance, at construction, and its
        // result is kept in auth.
        this.auth = new AppAuthManager.BearerTokenAuthenticator(session).authenticate();
    }

    @Override
    public void close() {

    }

    @Override
    public Object getResource() {
        // Returning this instance lets JAX-RS route requests to the annotated methods below.
        return this;
    }
   
    @GET
    @Path("group/by-requester-role-new")
    @NoCache
    @Produces("application/json")
    @Encoded
    public Response searchGroupByRequesterRoleNew() {
        logger.info("searchGroupByRequesterRoleNew");
        UserModel requester = RequesterManagement.getRequesterUser(this.session);
        logger.info("User : "+requester);
		// Only realm-level role mappings are collected, so client roles play no part in the match.
		List<RoleModel> requesterRoles = requester.getRealmRoleMappingsStream().collect(Collectors.toList());
		
        // The list is wrapped in a Response with Access-Control-Allow-Origin set to "*", so a
        // browser script from any origin can read it.
        return  Response.ok().header("Access-Control-Allow-Origin", "*").entity(GroupManagement.getGroupsWithRoles(session,requesterRoles)).build();
    }
    
    @GET
    @Path("group/by-requester-role")
    @NoCache
    @Produces("application/json")
    @Encoded
    public List<GroupModelNDC> searchGroupByRequesterRole() {
        logger.info("searchGroupByRequesterRole");
        UserModel requester = RequesterManagement.getRequesterUser(this.session);
        logger.info("User : "+requester);
		List<RoleModel> requesterRoles = requester.getRealmRoleMappingsStream().collect(Collectors.toList());
		
        // Returns the bare list for the framework to serialize as JSON, with no extra headers.
        return  GroupManagement.getGroupsWithRoles(session,requesterRoles);
    }
}
