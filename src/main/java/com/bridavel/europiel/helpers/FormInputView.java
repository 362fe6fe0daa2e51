/*
 * Builds one form field as a vertical layout: an uppercase label, then either a Spinner fed by
 * SpinAdapter for "dropdown" items or a single-line EditText limited to MaxLength. A "date" item
 * gets a text field that opens a date picker instead of the keyboard. Other FormInputViews can
 * register as observers; when this spinner's selection changes, each observer receives the new
 * value and filters its own adapter with it, so one dropdown can narrow another. isValid and
 * getValue read back whichever widget was built.
 */
package com.bridavel.europiel.helpers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * FormInputView
 * <p>
 * View of a single form field built from a FormInputItem.
 * It contains a label and either a dropdown or a text input.
 *
 */
public class FormInputView extends LinearLayout implements AdapterView.OnItemSelectedListener{

    /**
     * Kept as a field so the posted runnable can show the dialog built in the touch handler.
     */
    DatePickerDialog picker;
    /**
     * Views told about this view's selection changes; adding the same view twice notifies it
     * twice.
     */
    private List<FormInputView> observers = new ArrayList<>();
    FormInputItem formInputItem;
    EditText inputItemField;
    Spinner spinner;
    SpinAdapter adapter;

    /**
     * constructor
     *
     * @param context context the view is created in
     */
    public FormInputView(final Context context, FormInputItem item) {
        super(context, null);
        this.formInputItem = item;

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Example: a required item labelled "Name" shows "NAME*".
        String strLabelText = formInputItem.IsRequired ? formInputItem.Label.toUpperCase() + "*" : formInputItem.Label.toUpperCase();

        TextView label = new TextView(context);
        label.setText(strLabelText);
        label.setTextSize(20);
        label.setTextColor(Color.parseColor("#ffffff"));
        label.setPadding(20, 8, 20, 8);
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        addView(label);

        // The match is exact and case sensitive; every other type, "date" included, gets the text
        // field.
        if(formInputItem.InputType.equals("dropdown")){
        	
        	spinner = new Spinner(context);
        	// Each selection the spinner reports goes to the observers through onItemSelected.
        	spinner.setOnItemSelectedListener(this);

            // Create custom adapter object
            adapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, formInputItem.OptionList);

            // Set adapter to spinner
            adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // Preselects the option the adapter finds for the stored Value.
            int index = adapter.getSelectedIndex(formInputItem.Value);
            spinner.setSelection(index);

            spinner.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams spinnerLayout = new LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    90
            );
            // Height is a fixed 90 pixels; width follows the parent.
            spinner.setLayoutParams(spinnerLayout);
            addView(spinner);
        }
        else {

        	inputItemField = new EditText(context);
        	inputItemField.setMaxLines(1);
        	inputItemField.setPadding(20, 8, 20, 8);
            inputItemField.setText(formInputItem.Value);
            inputItemField.setBackgroundColor(Color.parseColor("#ffffff"));
            inputItemField.setTextSize(18);
            inputItemField.setMaxLines(1);
            inputItemField.setMinLines(1);
            inputItemField.setLines(1);
            inputItemField.setSingleLine(true);
            InputFilter[] filterArray = new InputFilter[1];
            // MaxLength must hold a whole number for every non-dropdown item, or building the view
            // throws NumberFormatException; "50" allows at most 50 characters.
            filterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(formInputItem.MaxLength));
            inputItemField.setFilters(filterArray);
        	addView(inputItemField);            
        	
        	if(formInputItem.InputType.equals("date")){

                // Input type 0 turns off typing, so the date can only come from the picker.
                inputItemField.setInputType(0);
                inputItemField.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // Only a lifted finger opens the picker; returning true consumes that
                        // event, and other events return false so normal handling goes on.
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                        {
                            // calender class's instance and get current date , month and year from calender
                            final  Calendar c = Calendar.getInstance();
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mYear = c.get(Calendar.YEAR); // current year

                            // date picker dialog
                            picker = new DatePickerDialog(context,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            // set day of month , month and year value in the edit text

                                            Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                            Date chosenDate = cal.getTime();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            String strFinalDate = sdf.format(chosenDate);

                                            inputItemField.setText(strFinalDate);

                                        }
                                    }, mYear, mMonth, mDay);


                            // Showing is posted to the main thread's queue, so it runs after this
                            // touch handler has returned.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    picker.show();
                                }
                            });

                            return true;
                        }

                        return false;
                    }
                });
            }
        }
    }
    
    public String getFieldName() {
		// Returns the label as given, not the uppercased text shown on screen.
		return formInputItem.Label;
	}
    
	public void addObserver(FormInputView observer) {
		observers.add(observer);
	}
	
	public void removeObserver(FormInputView observer) {
		observers.remove(observer);
	}
	
	/**
	 * Optional fields always pass; a required dropdown fails when its chosen option has Value "0",
	 * and a required text or date field fails when empty, while spaces count as filled.
	 */
	public boolean isValid() {
		if(formInputItem.IsRequired) {
			switch (formInputItem.InputType) {
				case "dropdown":
					if(((ListOption)spinner.getSelectedItem()).Value.equals("0")) {
						// Bad
						return false;
					}
					break;

				default:
					if(inputItemField == null || inputItemField.getText().toString().equals("")) {
						// Bad
						return false;
					}
					break;
			}
		}
		return true;
	}
	
	/**
	 * Dropdowns return the option's Value, not its Text; date fields return the "yyyy-MM-dd" text
	 * set by the picker.
	 */
	public String getValue() {
		if(formInputItem.InputType.equals("dropdown")) {
			return ((ListOption)spinner.getSelectedItem()).Value;
		} else {
			return inputItemField.getText().toString();
		}
	}
	
	/**
	 * Called by a watched view; a null filter is ignored. adapter exists only for dropdowns, so
	 * only dropdown views can act as observers.
	 */
	public void updateObserver(String filter) {
		if(filter != null) {
			adapter.filter(filter);
		}
	}
	
    /**
     * Pushes this view's current value to every observer; choosing an option with Value "3" passes
     * "3" to each observer's adapter filter.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	for (FormInputView observer : observers) {
    		observer.updateObserver(getValue());
		}
    }
    
    /**
     * Observers keep their last filter when the selection is cleared.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
