/*
 * Keeps the realm groups that share at least one realm role mapping with the requester, then maps
 * each kept group to a GroupModelNDC.
 */
package ndc.docapost.business_logic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ndc.docapost.mapper.GroupMapper;
import ndc.docapost.model.GroupModelNDC;

import org.jboss.logging.Logger;
import org.keycloak.models.GroupModel;
import org.keycloak.models.GroupProvider;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RoleModel;

public class GroupManagement {
	
	private static final Logger logger = Logger.getLogger(GroupManagement.class);
	
	public static List<GroupModelNDC> getGroupsWithRoles(KeycloakSession session,List<RoleModel> requesterRoles) {

        GroupProvider groupProvider = session.groups();
        Stream<GroupModel> groupStream = groupProvider.getGroupsStream(session.getContext().getRealm());
        logger.info("groupProvider : "+groupProvider);
        logger.info("groupProvider.toString() : "+groupProvider.toString());
        logger.info("groupStream.toString() : "+groupStream.toString());
        
        List<GroupModel> listGroup = new ArrayList<GroupModel>();
        
        Iterator<GroupModel> groupModelIterator = groupStream.iterator();
        GroupModel group;
        while(groupModelIterator.hasNext()) {
			group = groupModelIterator.next();
            logger.info("group : "+group);
            logger.info("group.getName() : "+group.getName());
        	// A single shared role is enough to keep the group. The check uses RoleModel equality
        	// through contains. For example, group roles {a, b} and requester roles {b, c} give
        	// [b], so the group is kept. If the requester has no roles, every group is dropped.
        	List<RoleModel> matchingRoles = group.getRealmRoleMappingsStream().distinct().filter(requesterRoles::contains).collect(Collectors.toList());
        	logger.info("matchingRoles : "+matchingRoles)	;

    		if(!matchingRoles.isEmpty()) {
    			listGroup.add(group);
    		}
		}
        // Mapping happens only after filtering, and the output keeps the order in which the realm
        // stream yielded the groups.
        return listGroup.stream().map(group1 -> GroupMapper.mapGroupModeltoGroupModelNDC(group1)).collect(Collectors.toList());
	}
}
