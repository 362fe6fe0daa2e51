package com.bridavel.europiel.retrofit_responses;

/**
 * No fields, so Gson maps any body to an empty object and ignores every key.
 */
public class TwilioResponse {

}
