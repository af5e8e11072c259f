/*
 * Registers a realm resource provider under the id "group-api", which Keycloak uses as the path
 * segment after the realm name, as in the integration test's realms/groups/group-api/... URLs.
 * Each session gets its own new KeyCloakGroupApiProvider, and the lifecycle hooks init, postInit
 * and close do nothing.
 */
package ndc.docapost;

import org.keycloak.Config;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;
import org.keycloak.services.resource.RealmResourceProvider;
import org.keycloak.services.resource.RealmResourceProviderFactory;

public class KeyCloakGroupApiProviderFactory implements RealmResourceProviderFactory {

    @Override
    public String getId() {
        return "group-api";
    }

    @Override
    public RealmResourceProvider create(KeycloakSession session) {
        return new KeyCloakGroupApiProvider(session);
    }

    @Override
    public void init(Config.Scope config) {

    }

    @Override
    public void postInit(KeycloakSessionFactory factory) {

    }

    @Override
    public void close() {

    }
}
