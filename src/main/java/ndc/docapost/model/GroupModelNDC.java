/*
 * Immutable holder for a group's name and id, both set once in the constructor.
 */
package ndc.docapost.model;

public class GroupModelNDC {
	
	private final String name;
	private final String id;
	
	public GroupModelNDC(String name, String id) {
		this.name = name;
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getId() {
		return id;
	}
}
