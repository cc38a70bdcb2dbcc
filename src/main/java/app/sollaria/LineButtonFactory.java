/*
 * Builds line-badge buttons from line data held by SubwayRepository, styles them, and adds them to
 * view groups. The setup methods fetch a LineData by line code and station code and turn its name
 * into short badge text. They then apply one of two looks: a filled background in the line colour
 * with white text, or a white fill with a one-dp border and text in the line colour. Every size is
 * scaled by the SIZE factor and converted from dp through TypedValue. The list add methods drop
 * consecutive repeated line codes and append one button per remaining code in input order, while
 * the colour helpers recolour an existing view's GradientDrawable background in place.
 */
package app.sollaria;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.model.LineData;
import app.model.StationLineData;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class LineButtonFactory {

	public final String tag = getClass().getSimpleName();
	public StationLineData lineParser;
	public Context context;
	/**
	 * Source of every LineData lookup below; it is built once from the context given to the
	 * constructor.
	 */
	public SubwayRepository dataSource;

	public LineButtonFactory(Context context) {
		this.context = context;
		lineParser = new StationLineData();
		dataSource = new SubwayRepository(context);
	}

	// Strips line suffixes and swaps long line names for their short icon labels.
	public final String toIconText(String lineDesc) {
		// Order matters here: the generic line suffixes are removed first, then each full name is
		// swapped for its icon label, and each replace works on the output of the one before it. A
		// null lineDesc throws at the first replace; the catch logs it and null is returned.
		try {
			lineDesc = lineDesc.replace(context.getString(R.string.common_line), "").trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_line_short), "").trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_line_line), "").trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_line_light_rail), "").trim();

			lineDesc = lineDesc.replace(context.getString(R.string.common_station_suin), context.getString(R.string.common_station_suin_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_line_wooi), context.getString(R.string.common_station_wooi_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_joongang), context.getString(R.string.common_station_joongang_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_line_airport), context.getString(R.string.common_station_airport_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_line_gold), context.getString(R.string.common_station_gold_icon)).trim();

			lineDesc = lineDesc.replace(context.getString(R.string.common_station_sinbundang), context.getString(R.string.common_station_sinbundang_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_gyeongchun), context.getString(R.string.common_station_gyeongchun_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_gyeonggang), context.getString(R.string.common_station_gyeonggang_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_west_sea), context.getString(R.string.common_station_west_sea_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_sinchang), context.getString(R.string.common_station_sinchang_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_incheon), context.getString(R.string.common_station_incheon_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_wdongtan), context.getString(R.string.common_station_wdongtan_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_hanam), context.getString(R.string.common_station_hanam_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_macheon), context.getString(R.string.common_station_macheon_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_cheongryang), context.getString(R.string.common_station_cheongryang_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_gwangwoon), context.getString(R.string.common_station_gwangwoon_icon)).trim();
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_jipyeong), context.getString(R.string.common_station_jipyeong_icon)).trim();
			// This last replacement is not trimmed, so any spacing around the substituted label
			// stays in place.
			lineDesc = lineDesc.replace(context.getString(R.string.common_station_seoul), context.getString(R.string.common_station_seoul_icon));

		} catch (NullPointerException e) {
			Logger.error(tag, "error 464 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
		}

		return lineDesc;
	}

	/**
	 * Styles a caller-supplied button from a colour and label already known, with no repository
	 * lookup, and returns the same button. Both background resources must resolve to a
	 * GradientDrawable as their current drawable, or the casts below throw ClassCastException.
	 */
	public Button styleButton(Button button, int lineColor, String lineIcon, float SIZE, boolean mode, boolean lineCodeMode) {
		button.setPadding(0, 0, 0, 0);
		button.setStateListAnimator(null);

		if (mode) {
			// The text turns dark grey only when lineCodeMode is on and the label equals one of
			// these two line strings; every other filled badge gets white text.
			if (lineCodeMode && (lineIcon.equals(context.getString(R.string.common_station_suin_line)) || lineIcon.equals(context.getString(R.string.common_line_wooi_line)))) {
				button.setTextColor(Color.parseColor("#545454"));
			} else {
				button.setTextColor(Color.parseColor("#ffffff"));
			}
			button.setBackgroundResource(R.drawable.circle_line_bg);
			GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground().getCurrent();

			gradientDrawable.setColor(lineColor);
		} else {
			// Outline style: a one-dp stroke in the line colour over a white fill. A dash width
			// and gap of zero make setStroke draw a solid line.
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

			button.setBackgroundResource(R.drawable.circle_line_bg_solid);
			button.setTextColor(lineColor);

			GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground().getCurrent();
			gradientDrawable.setColor(Color.parseColor("#ffffff"));
			gradientDrawable.setStroke(pixels, lineColor, 0, 0);
		}

		// The content description keeps the raw label, while the visible text is the shortened
		// icon text, so the text size follows the shortened length.
		String colorNm = toIconText(lineIcon);
		button.setMaxLines(2);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setContentDescription(lineIcon);
		button.setText(colorNm);
		button.setTextSize(computeTextSize(button.getText().toString(), SIZE));

		float height = 20f;
		// The box is square at 20 × 1.5 × SIZE dp: 30 dp each way at SIZE 1, and 24 dp at SIZE
		// 0.8.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height * 1.5f * SIZE, context.getResources().getDisplayMetrics());
		int heightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height * 1.5f * SIZE, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, heightSize);

		// Left and right margins are 5 dp × SIZE in line-code mode and 6 dp × SIZE otherwise.
		int marginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (lineCodeMode ? 5 : 6) * SIZE, context.getResources().getDisplayMetrics());
		layoutParams.setMargins(marginSize, 0, marginSize, 0);

		button.setLayoutParams(layoutParams);

		return button;
	}

	/**
	 * Looks up the line for lineCode at currentStationCode, styles the button with the shortened
	 * name and the line colour, and sizes it as a square of 32 dp × SIZE. Only
	 * NoSuchElementException is caught, and a missing line then shows "-" on black; any other
	 * failure propagates.
	 */
	public Button setupStationButton(String currentStationCode, Button button, String lineCode, float SIZE, boolean mode, boolean lineCodeMode) {
		String lineIcon;
		int lineBgColor;
		try {
			LineData lineData = dataSource.getLineInfo(lineCode, currentStationCode);
			lineIcon = lineData.lineName;
			lineIcon = toIconText(lineIcon);
			lineBgColor = lineData.lineColorCode;
		} catch (NoSuchElementException e) {
			lineBgColor = Color.parseColor("#000000");
			lineIcon = "-";
		}

		button.setPadding(0, 0, 0, 0);
		button.setStateListAnimator(null);
		// In the filled style this method uses white text for every line whatever lineCodeMode is,
		// unlike styleButton.
		if (mode) {
			button.setTextColor(Color.parseColor("#ffffff"));
			button.setBackgroundResource(R.drawable.circle_line_bg);
			GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground().getCurrent();

			gradientDrawable.setColor(lineBgColor);
		} else {
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

			button.setBackgroundResource(R.drawable.circle_line_bg_solid);
			button.setTextColor(lineBgColor);

			GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground().getCurrent();
			gradientDrawable.setColor(Color.parseColor("#ffffff"));
			gradientDrawable.setStroke(pixels, lineBgColor, 0, 0);
		}
		button.setText(lineIcon);

		// The text size comes from the label length, so the one-character "-" fallback gets 15 ×
		// SIZE.
		button.setTextSize(computeTextSize(button.getText().toString(), SIZE));

		int height = 20;
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height * 1.6f * SIZE, context.getResources().getDisplayMetrics());
		int heightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height * 1.6f * SIZE, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams param;
		// In line-code mode, fresh LayoutParams with a fixed 5 dp right margin replace any
		// existing ones; that margin is not scaled by SIZE.
		if (lineCodeMode) {
			final int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
			param = new LinearLayout.LayoutParams(width, heightSize);
			param.setMargins(0, 0, m, 0);
			button.setLayoutParams(param);
		} else {
			// Otherwise the existing params are resized in place, so the button must already hold
			// LinearLayout.LayoutParams, or the cast or the field writes throw.
			param = (LinearLayout.LayoutParams) button.getLayoutParams();
			param.width = width;
			param.height = heightSize;
		}

		button.setLayoutParams(param);
		// Replaces any earlier description with the localized line label for lineCode.
		button.setContentDescription(DisplayStrings.lineLabel(context, lineCode));

		return button;
	}

	/**
	 * Works like setupStationButton, but the label keeps more of the line name, the text size is
	 * fixed at 14 × SIZE, and the width grows with the label length while the height stays at 28
	 * dp × SIZE.
	 */
	public Button setupLineButton(String currentStationCode, Button button, String lineCode, float SIZE, boolean mode, boolean lineCodeMode) {

		String lineIcon;
		String lineName;
		int lineBgColor;
		try {
			LineData lineData = dataSource.getLineInfo(lineCode, currentStationCode);

			lineName = lineData.lineName;
			// Unlike toIconText, only the four suffix strings are removed here; nothing is trimmed
			// or swapped for an icon label.
			lineIcon = lineName.replace(context.getString(R.string.common_line), "").replace(context.getString(R.string.common_line_short), "").replace(context.getString(R.string.common_line_line), "").replace(context.getString(R.string.common_line_light_rail), "");

			// For codes that contain XA the label is recomputed from the full name as the text
			// before the first "(", which discards the suffix removal above; a name "ABC(D)" gives
			// "ABC".
			if (lineData.lineCode.contains("XA") || lineData.lineCode.contains("XA2")) {
				lineIcon = lineName.split("\\(")[0];
			}

			lineBgColor = lineData.lineColorCode;

			Logger.debug(tag, "getLineIconLong : " + lineName + ", " + lineIcon + ", " + lineData + "");
		} catch (NoSuchElementException e) {
			lineBgColor = Color.parseColor("#000000");
			lineName = "-";
			lineIcon = "-";
		}

		button.setPadding(0, 0, 0, 0);
		button.setMaxLines(1);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setStateListAnimator(null);

		if (mode) {
			button.setTextColor(Color.parseColor("#ffffff"));
			button.setBackgroundResource(R.drawable.circle_line_bg);
			GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground().getCurrent();

			gradientDrawable.setColor(lineBgColor);
		} else {
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

			button.setBackgroundResource(R.drawable.circle_line_bg_solid);
			button.setTextColor(lineBgColor);

			GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground().getCurrent();
			gradientDrawable.setColor(Color.parseColor("#ffffff"));
			gradientDrawable.setStroke(pixels, lineBgColor, 0, 0);

		}
		
		button.setContentDescription(lineName);
		button.setText(lineIcon);
		button.setTextSize(14f * SIZE);

		int height = 20;
		int width;
		// Width by label length at SIZE 1 is 28 dp for one character, then 40, 50, 60 and 70 dp
		// for two to five, and 100 dp for anything else. A three-character label at SIZE 1.5 gets
		// 75 dp.
		if (button.getText().length() == 1) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f * SIZE, context.getResources().getDisplayMetrics());
		} else if (button.getText().length() == 2) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f * SIZE, context.getResources().getDisplayMetrics());
		} else if (button.getText().length() == 3) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f * SIZE, context.getResources().getDisplayMetrics());
		} else if (button.getText().length() == 4) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f * SIZE, context.getResources().getDisplayMetrics());
		} else if (button.getText().length() == 5) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f * SIZE, context.getResources().getDisplayMetrics());
		} else if (button.getText().length() == 5) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f * SIZE, context.getResources().getDisplayMetrics());
		} else {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f * SIZE, context.getResources().getDisplayMetrics());
		}
		// The height is 20 × 1.4 × SIZE dp, 28 dp at SIZE 1, whatever the width.
		int heightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height * 1.4f * SIZE, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams param;
		// Same layout rule as setupStationButton: new params with a 5 dp right margin in line-code
		// mode, otherwise the existing LinearLayout params resized in place.
		if (lineCodeMode) {
			final int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
			param = new LinearLayout.LayoutParams(width, heightSize);
			param.setMargins(0, 0, m, 0);
			button.setLayoutParams(param);
		} else {
			param = (LinearLayout.LayoutParams) button.getLayoutParams();
			param.width = width;
			param.height = heightSize;
		}

		button.setLayoutParams(param);
		// The final description is the line label, prefixed with a fixed Korean marker when mode
		// is true.
		button.setContentDescription(mode ? "선택됨, " + DisplayStrings.lineLabel(context, lineCode) : DisplayStrings.lineLabel(context, lineCode));

		return button;
	}

	/**
	 * Maps the label length to a text size in sp scaled by SIZE: 15 for one character, then 14,
	 * 11, 10 and 9 for two to five, and 8 for an empty label or one longer than five. "ABCD" at
	 * SIZE 1.2 gives 12; a null text throws NullPointerException.
	 */
	public final float computeTextSize(String text, float SIZE) {
		float textSize = 8f * SIZE;
		if (text.length() == 1) {
			textSize = 15f * SIZE;
		} else if (text.length() == 2) {
			textSize = 14f * SIZE;
		} else if (text.length() == 3) {
			textSize = 11f * SIZE;
		} else if (text.length() == 4) {
			textSize = 10f * SIZE;
		} else if (text.length() == 5) {
			textSize = 9f * SIZE;
		}
		return textSize;
	}

	/**
	 * Adds one filled line-code-mode badge for rLineStation, taken as a single line code, and
	 * returns the same layout.
	 */
	public ViewGroup addSingleStationButton(ViewGroup layout, String rLineStation, float SIZE, String currentStationCode) {

		Button stationLineInterval = new Button(context);

		stationLineInterval = setupStationButton(currentStationCode, stationLineInterval, rLineStation, SIZE, true, true);
		layout.addView(stationLineInterval);

		return layout;
	}

	/**
	 * Adds one filled station badge for each line code in input order and returns the layout it
	 * was given.
	 */
	public ViewGroup addStationButtons(ViewGroup layout, String[] rLineStation, float SIZE, String currentStationCode) {

		ArrayList<String> lines = new ArrayList<String>();
		String pre1 = null;
		// Only consecutive repeats are dropped, so {"2","2","5","2"} gives buttons for 2, 5 and 2.
		for (int k = 0; k < rLineStation.length; k++) {
			if (pre1 == null || !rLineStation[k].equals(pre1)) {
				lines.add(rLineStation[k]);
				pre1 = rLineStation[k];
			}
		}
		Button pre = null;
		for (int j = 0; j < lines.size(); j++) {
			String rLineCode = lines.get(j);

			Button stationLineInterval = new Button(context);

			stationLineInterval = setupStationButton(currentStationCode, stationLineInterval, rLineCode, SIZE, true, true);

			if (pre != stationLineInterval) {
				stationLineInterval = stationLineInterval;
				pre = stationLineInterval;
			}
			// Allows two lines of text with an ellipsis, and hides the badge from accessibility
			// services while still giving it a description.
			stationLineInterval.setMaxLines(2);
			stationLineInterval.setEllipsize(TextUtils.TruncateAt.END);
			stationLineInterval.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			stationLineInterval.setContentDescription(DisplayStrings.lineLabel(context, rLineCode));
			layout.addView(stationLineInterval);
		}

		return layout;
	}

	/**
	 * Uses the same dedupe and ordering as addStationButtons, but builds the wider line badges
	 * through setupLineButton.
	 */
	public ViewGroup addLineButtons(ViewGroup layout, String[] rLineStation, float SIZE, String currentStationCode) {

		ArrayList<String> lines = new ArrayList<String>();
		String pre1 = null;
		for (int k = 0; k < rLineStation.length; k++) {
			if (pre1 == null || !rLineStation[k].equals(pre1)) {
				lines.add(rLineStation[k]);
				pre1 = rLineStation[k];
			}
		}
		Button pre = null;
		for (int j = 0; j < lines.size(); j++) {
			String rLineCode = lines.get(j);

			Button stationLineInterval = new Button(context);

			stationLineInterval = setupLineButton(currentStationCode, stationLineInterval, rLineCode, SIZE, true, true);

			if (pre != stationLineInterval) {
				stationLineInterval = stationLineInterval;
				pre = stationLineInterval;
			}

			stationLineInterval.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			// Replaces the marker-prefixed description that setupLineButton set, because mode is
			// passed as true.
			stationLineInterval.setContentDescription(DisplayStrings.lineLabel(context, rLineCode));

			layout.addView(stationLineInterval);
		}

		return layout;
	}

	/**
	 * Passes lineCode as the station code and lineIcon as the line code to setupStationButton,
	 * then hides the resulting button from accessibility services.
	 */
	public Button setupAccessibleButton(String lineCode, Button stationLineInterval, String lineIcon, float SIZE, boolean mode, boolean lineCodeMode) {
		stationLineInterval = setupStationButton(lineCode, stationLineInterval, lineIcon, SIZE, mode, lineCodeMode);
		stationLineInterval.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		return stationLineInterval;
	}

	/**
	 * Adds one filled line-code-mode badge built through setupAccessibleButton and returns the
	 * same layout.
	 */
	public ViewGroup addAccessibleButton(ViewGroup layout, String rStartLine, float SIZE, String currentStationCode) {
		Button stationLineInterval = new Button(context);

		stationLineInterval = setupAccessibleButton(currentStationCode, stationLineInterval, rStartLine, SIZE, true, true);
		stationLineInterval.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		layout.addView(stationLineInterval);
		return layout;
	}

	/**
	 * Changes only the fill of the view's current GradientDrawable and keeps any stroke it already
	 * has.
	 */
	public void setFillColor(View buttonColor, int color) {
		GradientDrawable gradientDrawable = (GradientDrawable) buttonColor.getBackground().getCurrent();
		gradientDrawable.setColor(color);
	}

	/**
	 * Fetches the line colour through getLineInfo with targetLineBgColor and lineCode in that
	 * order, and does not catch NoSuchElementException. writeButton gets a solid fill;
	 * borderButton gets a white fill with a 5 dp stroke.
	 */
	public void applyLineColors(ImageView writeButton, ImageView borderButton, String targetLineBgColor, String lineCode) {
		int lineBgColor = dataSource.getLineInfo(targetLineBgColor, lineCode).lineColorCode;

		GradientDrawable gradientDrawable;
		gradientDrawable = (GradientDrawable) writeButton.getBackground().getCurrent();
		gradientDrawable.setColor(lineBgColor);

		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		gradientDrawable = (GradientDrawable) borderButton.getBackground().getCurrent();
		gradientDrawable.setColor(Color.parseColor("#ffffff"));
		gradientDrawable.setStroke(pixels, lineBgColor, 0, 0);
	}

	/**
	 * stroke is given in dp, and writeColor must be a string that Color.parseColor accepts, such
	 * as "#ffffff", or IllegalArgumentException is thrown.
	 */
	public void setStrokeColor(View borderButton, int lineBgColor, String writeColor, int stroke) {
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stroke, context.getResources().getDisplayMetrics());
		GradientDrawable strokeGradientDrawable = (GradientDrawable) borderButton.getBackground().getCurrent();
		strokeGradientDrawable.setColor(Color.parseColor(writeColor));
		strokeGradientDrawable.setStroke(pixels, lineBgColor, 0, 0);
	}
}
