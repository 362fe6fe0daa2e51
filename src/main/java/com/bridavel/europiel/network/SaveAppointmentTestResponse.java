package com.bridavel.europiel.network;

/**
 * No fields: the save response body is not read.
 */
public class SaveAppointmentTestResponse {

}
