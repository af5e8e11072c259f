/*
 * Converts a Keycloak group into a GroupModelNDC that carries only its name and id.
 */
package ndc.docapost.mapper;

import ndc.docapost.model.GroupModelNDC;

import org.keycloak.models.GroupModel;

public class GroupMapper {
	
	public static GroupModelNDC mapGroupModeltoGroupModelNDC(GroupModel group) {
		
		return new GroupModelNDC(group.getName(),group.getId());
	}
}
