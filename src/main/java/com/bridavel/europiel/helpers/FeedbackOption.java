/*
 * Pairs a feedback answer's id with its display text.
 */
package com.bridavel.europiel.helpers;

public class FeedbackOption {
	public String id;
	public String text;
	
	public FeedbackOption(String pid, String ptext) {
		this.id = pid;
		this.text = ptext;
	}
}
