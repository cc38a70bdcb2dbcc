package app.handicap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.renbevan.safetykeeper.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialog for selecting the preferred departure time.
 * <p>
 * This dialog allows users to specify the desired departure time by selecting
 * day type (weekday/Saturday/holiday), time of day (AM/PM), hour, and minute.
 * The selected time is passed back via listener callback.
 * </p>
 */
public class StartTimeDialog extends Dialog implements Handler.Callback {

	public final String logTag = getClass().getSimpleName();
	
	/**
	 * Listener interface for time selection callback.
	 */
	public interface StartTimeListener {
		/**
		 * Called when user confirms time selection.
		 * @param arrStation Bundle containing "sTime" (HHMMSS format) and "weekTag" (day type identifier)
		 */
		void onTimeSelected(Bundle arrStation);
	}
	
	public final StartTimeListener listener;
	public NumberPicker dayTypePicker; // 평일, 토요일, 공휴일
	public NumberPicker meridiemPicker; // 오전, 오후
	public NumberPicker hourPicker; // 시간
	public NumberPicker minutePicker; // 분
	public final Context context;
	
	// Display arrays for pickers
	public final String[] weekdayNames   = { "평일", "토요일", "공휴일" };
	public final String[] meridiemNames  = { "오전", "오후" };
	public final String[] hourNames      = { "01", "02", "03", "04", "05", "06",
						 						"07", "08", "09", "10", "11", "12" };
	public final String[] minuteNames;
	
	public StartTimeDialog(Context context, StartTimeListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.listener = listener;
		
		minuteNames = new String[60];
		for (int i = 0; i < 60; i++) {
			minuteNames[i] = String.format("%02d", i);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_time_dialog);
		
		// Wire up number pickers
		dayTypePicker = (NumberPicker) findViewById(R.id.np_day_type);
		meridiemPicker = (NumberPicker) findViewById(R.id.np_meridiem);
		hourPicker = (NumberPicker) findViewById(R.id.np_hour);
		minutePicker = (NumberPicker) findViewById(R.id.np_minute);
		
		dayTypePicker = setupPicker(dayTypePicker, weekdayNames);
		meridiemPicker = setupPicker(meridiemPicker, meridiemNames);
		
		// Special handling for hour picker: auto-switch AM/PM when hour crosses 11/12 boundary
		hourPicker = setupPicker(hourPicker, hourNames);
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	// When hour goes from 11→12 or 12→11, toggle AM/PM
            	if ((oldVal == 10 && newVal == 11) || (oldVal == 11 && newVal == 10)) {
            		if (meridiemPicker.getValue() == 0) {
            			meridiemPicker.setValue(1); // 오전 → 오후
            		} else if (meridiemPicker.getValue() == 1) {
            			meridiemPicker.setValue(0); // 오후 → 오전
            		}
            	}
            }  
        });
		
		minutePicker = setupPicker(minutePicker, minuteNames);
		
		// Wire cancel/OK buttons
		Button cancelBtn = (Button) findViewById(R.id.btn_dlg_cancle);
		cancelBtn.setOnClickListener(v -> onCancelButtonClick(v));
		
		Button okBtn = (Button) findViewById(R.id.btn_dlg_ok);
		okBtn.setOnClickListener(v -> onOkButtonClick(v));
		
		// Initialize pickers with current time
		initTimePicker();
		
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	/**
	 * Configures a NumberPicker with display values and wheel wrapping.
	 *
	 * @param picker The picker view to configure
	 * @param showValue String array of values to display
	 * @return The configured picker
	 */
	public final NumberPicker setupPicker(NumberPicker picker, String[] showValue) {
		picker.setMinValue(0);
		picker.setMaxValue(showValue.length - 1);
		picker.setDisplayedValues(showValue);
		picker.setWrapSelectorWheel(true);
		
		return picker;
	}

	/**
	 * Handles cancel button click - dismisses dialog without action.
	 * @param view The clicked view
	 */
	public final void onCancelButtonClick(View view) {
		dismiss();
	}

	/**
	 * Handles OK button click - triggers time selection callback.
	 * @param view The clicked view
	 */
	public final void onOkButtonClick(View view) {
		confirmTimeSelection();
	}
	
	/**
	 * Confirms time selection, builds bundle with time and day type,
	 * invokes listener callback, and dismisses dialog.
	 */
	public final void confirmTimeSelection() {
        String weekTag = weekdayNames[dayTypePicker.getValue()];
        String ampm = meridiemNames[meridiemPicker.getValue()];
        String hour = hourNames[hourPicker.getValue()];
        String minute = minuteNames[minutePicker.getValue()];

        // Convert to 24-hour format
        int hourVal = Integer.parseInt(hour);
        if ("오후".equals(ampm) && hourVal != 12) {
            hourVal += 12;
        } else if ("오전".equals(ampm) && hourVal == 12) {
            hourVal = 0; // 오전 12시 = 00시 (midnight)
        }

        // weekTag: 1=weekday, 2=Saturday, 3=holiday
        // NumberPicker index 0=평일, 1=토요일, 2=공휴일 → weekTag = index + 1
        String weekTagValue = Integer.toString(dayTypePicker.getValue() + 1);
        String time = String.format(Locale.getDefault(), "%02d%02d00", hourVal, Integer.parseInt(minute));
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("sTime", time);
            bundle.putString("weekTag", weekTagValue);

            listener.onTimeSelected(bundle);
        }
		
		dismiss();
	}
	
	/**
	 * Initializes the time picker with current system time.
	 * Sets day type based on weekday/Saturday/Sunday, converts to 12-hour format.
	 */
	public final void initTimePicker() {
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Map Sunday(1)→공휴일, Saturday(7)→토요일, else→평일
		String dayType = "평일";
		if (day == Calendar.SUNDAY) dayType = "공휴일";
		else if (day == Calendar.SATURDAY) dayType = "토요일";

		int idx = Arrays.asList(weekdayNames).indexOf(dayType);
		if (idx != -1) dayTypePicker.setValue(idx);

		// Convert 24-hour to 12-hour with 오전/오후
		String ampm = hour < 12 ? "오전" : "오후";
		idx = Arrays.asList(meridiemNames).indexOf(ampm);
		if (idx != -1) meridiemPicker.setValue(idx);

		if (hour > 12) hour -= 12;
		if (hour == 0) hour = 12; // 0시 미드나이트 → 12시로 표시
		String hourStr = String.format(Locale.getDefault(), "%02d", hour);
		idx = Arrays.asList(hourNames).indexOf(hourStr);
		if (idx != -1) hourPicker.setValue(idx);

		// 분
		String minuteStr = String.format(Locale.getDefault(), "%02d", minute);
		idx = Arrays.asList(minuteNames).indexOf(minuteStr);
		if (idx != -1) minutePicker.setValue(idx);
	}
}
