/*
 * Declares an empty fragment that adds nothing to the base Fragment class.
 */
package com.bridavel.europiel.fragments;

import androidx.fragment.app.Fragment;

public class ScheduleAppointmentFragment extends Fragment
{
}
