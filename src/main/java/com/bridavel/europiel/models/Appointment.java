/*
 * Builds appointments from the server's JSON or from a bare slot start and formats their times for
 * display. createFromJSON reads the required keys with getters that throw JSONException when one
 * is missing, maps AppointmentAreas with Gson, then derives packageId, the day and hour halves
 * and, when Duration is absent, the duration. Every display getter goes through the private parse,
 * which gives null for a null or unparseable date, and format, which turns that null into an empty
 * string.
 */
package com.bridavel.europiel.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One upcoming appointment of the client or of a related customer, read from an element of
 * Value.Appointment[] of the future-appointments response. Dates are "yyyy-MM-dd'T'HH:mm:ss",
 * local wall-clock time.
 */
public class Appointment {
    public String appointmentId;
    public String startDate;
    /**
     * The two halves of startDate around "T" (day "yyyy-MM-dd", hour "HH:mm:ss").
     */
    public String startDateDay;
    public String startDateHour;
    public String endDate;
    public String branch;
    public String customerName;
    public String strFirstName;
    public String strLastName;
    public String strGender;
    /**
     * Comma-joined area names, e.g. "AXILAS,BIKINI".
     */
    public String areas;
    public ArrayList<EuropielArea> appointmentAreas = new ArrayList<EuropielArea>();
    /**
     * Package of the first area.
     */
    public String packageId;
    public boolean boolIsConfirm;
    public boolean boolIsEditable;
    public boolean boolIsInWaitingList;
    public boolean boolIsWaitingAvailable;
    /**
     * Minutes; from "Duration" when sent, otherwise worked out from the start and end dates.
     */
    public int duration;

    /**
     * Spanish names for days, months and the a. m./p. m. marker; getAppointmentStartTime uses
     * Locale.US instead.
     */
    private static final Locale locale = new Locale("es");

    public Appointment() {
    }

    public static Appointment createFromJSON(JSONObject jsonObject) throws JSONException {
        Appointment appointment = new Appointment();
        appointment.appointmentId = jsonObject.getString("AppointmentId");
        // Only StartDate passes through GMTDate.convertFromGMT; EndDate on the next line is stored
        // as received.
        appointment.startDate = GMTDate.convertFromGMT(jsonObject.getString("StartDate"));
        appointment.endDate = jsonObject.getString("EndDate");
        appointment.branch = jsonObject.getString("Branch");
        appointment.customerName = jsonObject.getString("CustomerName");
        appointment.strFirstName = jsonObject.getString("FirstName");
        appointment.strLastName = jsonObject.getString("LastName");
        appointment.strGender = jsonObject.getString("Gender");
        appointment.areas = jsonObject.getString("Areas");
        // The anonymous TypeToken subclass keeps the element type EuropielArea at runtime so Gson
        // builds real EuropielArea objects rather than maps.
        appointment.appointmentAreas = new Gson().fromJson(jsonObject.getJSONArray("AppointmentAreas").toString(),
                new TypeToken<ArrayList<EuropielArea>>(){}.getType());
        if (!appointment.appointmentAreas.isEmpty()) {
            appointment.packageId = appointment.appointmentAreas.get(0).packageId;
        }
        appointment.splitStartDate();
        appointment.boolIsConfirm = jsonObject.getBoolean("IsConfirm");
        appointment.boolIsEditable = jsonObject.getBoolean("IsEditable");
        appointment.boolIsInWaitingList = jsonObject.getBoolean("IsInWaitingList");
        appointment.boolIsWaitingAvailable = jsonObject.getBoolean("IsWaitingAvailable");
        // Without Duration, minutes come from the two dates: a 10:00:00 start and a 10:45:00 end
        // on the same day give 2,700,000 ms / 60000 = 45; if either fails to parse, duration stays
        // 0.
        if (jsonObject.has("Duration")) {
            appointment.duration = jsonObject.getInt("Duration");
        } else {
            Date start = parse(appointment.startDate);
            Date end = parse(appointment.endDate);
            if (start != null && end != null) {
                appointment.duration = (int) ((end.getTime() - start.getTime()) / 60000);
            }
        }
        return appointment;
    }

    /**
     * Wraps a free slot start (the "StartDate" header) so that it reads like an appointment.
     */
    public static Appointment createFromDate(String startDate) {
        Appointment appointment = new Appointment();
        // Only startDate and its halves are set; other fields keep their defaults of null, false,
        // 0 and an empty area list.
        appointment.startDate = startDate;
        appointment.splitStartDate();
        return appointment;
    }

    private void splitStartDate() {
        // Text before the first "T" becomes the day and the rest the hour; a date without "T"
        // leaves both halves null.
        if (startDate != null && startDate.contains("T")) {
            startDateDay = startDate.substring(0, startDate.indexOf("T"));
            startDateHour = startDate.substring(startDate.indexOf("T") + 1);
        }
    }

    public String getAppointmentDuration() {
        // Minutes as text, e.g. 45 gives "45"; "0" when no duration was found.
        return String.valueOf(duration);
    }

    public String getAppointmentDurationWihtoutSS() {
        return String.valueOf(duration);
    }

    /**
     * From-to time in the Spanish locale, e.g. "10:00 a. m. - 10:45 a. m.".
     */
    public String getAppointmentDurationHour() {
        Date start = parse(startDate);
        if (start == null) {
            return "";
        }
        Date end = parse(endDate);
        // With no usable end, the end is start plus duration minutes; the 60000L literal keeps the
        // product in long arithmetic, e.g. 45 minutes adds 2,700,000 ms.
        if (end == null) {
            end = new Date(start.getTime() + duration * 60000L);
        }
        SimpleDateFormat f = new SimpleDateFormat("hh:mm a", locale);
        return f.format(start) + " - " + f.format(end);
    }

    /**
     * Start time with an upper-case marker, e.g. "10:00 AM".
     */
    public String getAppointmentStartTime() {
        return format(startDate, new SimpleDateFormat("hh:mm a", Locale.US));
    }

    /**
     * Start day, e.g. "lunes 10 de marzo".
     */
    public String getAppointmentStartDay() {
        return format(startDate, new SimpleDateFormat("EEEE d 'de' MMMM", locale));
    }

    public String getDayOfWeek() {
        return format(startDate, new SimpleDateFormat("EEEE", locale));
    }

    public String getDate() {
        return format(startDate, new SimpleDateFormat("dd", locale));
    }

    public String getMonth() {
        return format(startDate, new SimpleDateFormat("MMMM", locale));
    }

    private static String format(String date, SimpleDateFormat f) {
        Date parsed = parse(date);
        return parsed == null ? "" : f.format(parsed);
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Built without a time zone, so the device default applies and both dates are read as
            // local wall-clock time.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
        } catch (ParseException e) {
            // A failure is logged and returned as null, which callers turn into "" or leave the
            // duration at 0.
            e.printStackTrace();
            return null;
        }
    }
}
