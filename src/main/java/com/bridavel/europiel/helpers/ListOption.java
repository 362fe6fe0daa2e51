package com.bridavel.europiel.helpers;

/**
 * Holds one dropdown choice; FormInputView treats a Value of "0" as nothing chosen.
 */
public class ListOption {
	public String Text;
	public String Value;
	public String IdDependency;


	@Override
	public String toString() {
		return "ListOption [Text=" + Text + ", Value=" + Value + ", IdDependency=" + IdDependency + "]";
	}
}
