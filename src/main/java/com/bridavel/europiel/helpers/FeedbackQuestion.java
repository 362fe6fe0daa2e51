/*
 * Holds one feedback question: its id, text, input type, the EmployeeModel it relates to and its
 * answer options, all public and set once by the constructor.
 */
package com.bridavel.europiel.helpers;

import com.bridavel.europiel.retrofit_models.EmployeeModel;

import java.util.Arrays;

public class FeedbackQuestion {
	public String id;
	public String text;
	public String inputType;
	public EmployeeModel employeeModel;
	public FeedbackOption[] answers;

	public FeedbackQuestion(String id, String text, String inputType, EmployeeModel employeeModel, FeedbackOption[] answers) {
		this.id = id;
		this.text = text;
		this.inputType = inputType;
		this.employeeModel = employeeModel;
		this.answers = answers;
	}

	@Override
	public String toString() {
		// Leaves out employeeModel; answers print through FeedbackOption's default toString.
		return "FeebackQuestion [id=" + id + ", text=" + text + ", inputType=" + inputType + "OptionList=" + Arrays.toString(answers) + "]";
	}
}
