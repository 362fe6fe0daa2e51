/*
 * Describes one form field as public fields that FormInputView reads: label, input type, initial
 * value, maximum length kept as text, required flag and dropdown options.
 */
package com.bridavel.europiel.helpers;

import java.util.Arrays;

public class FormInputItem {
	public String Id;
	public String Label;
	public String Value;
	public String InputType;
	public String MaxLength;
	public boolean IsRequired;
	public String Dependency;
	public ListOption[] OptionList;

	public FormInputItem() {

	}

	@Override
	public String toString() {
		return "FormInputItem [Id=" + Id + ", Label=" + Label + ", Value=" + Value + ", InputType=" + InputType + ", MaxLength=" + MaxLength + ", OptionList=" + Arrays.toString(OptionList) + "]";
	}
}
