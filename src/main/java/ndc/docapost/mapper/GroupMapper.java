package ndc.docapost.mapper;

import ndc.docapost.model.GroupModelNDC;

import org.keycloak.models.GroupModel;

public class GroupMapper {
	
	public static GroupModelNDC mapGroupModeltoGroupModelNDC(GroupModel group) {
		
		GroupModelNDC newGroupModelNDC = new GroupModelNDC(group.getName(),group.getId());
		
		return newGroupModelNDC;	
	}
}
