package com.bridavel.europiel.models;

/**
 * The same JSON element as AreaSchedule, under the name GetAvailableScheduleTestModel uses.
 */
public class ScheduleAreaValue extends AreaSchedule {
}
