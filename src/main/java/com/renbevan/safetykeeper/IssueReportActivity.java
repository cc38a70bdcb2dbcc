/*
 * Builds a problem-report form. The user picks an issue type in the first spinner and a matching
 * sub-item in the second, sets a date and time through two chained pickers, types an optional
 * comment, and submits everything to LogManager.uploadLogs. onCreate binds the views and creates
 * the calendar before the setup methods run, because those methods attach listeners to the views
 * and write the current time onto the time button. Choosing an issue type rebuilds the second
 * spinner from one of the fixed option arrays. Both pickers write into one shared Calendar, which
 * feeds the button label and the submitted timestamp.
 */
package com.renbevan.safetykeeper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.sollaria.LogManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class IssueReportActivity extends AppCompatActivity {

    /**
     * These view fields stay null until bindViews runs in onCreate, so every setup method and
     * listener depends on that call coming first.
     */
    private Spinner      issueTypeSpinner;
    private Spinner      prioritySpinner;
    private Button       timeButton;
    private EditText     commentInput;
    private Button       closeButton;
    private Button       reportButton;

    /**
     * This calendar holds the report time shown on the time button and sent on submit. It starts
     * at the moment bindViews runs, and each date or time pick overwrites only some of its fields.
     */
    private Calendar         calendar;
    /**
     * The button label uses minute precision only, while submitReport formats the same calendar
     * with seconds using its own pattern.
     */
    private SimpleDateFormat dateFormat;

    private WeakReference activityRef;

    // ── 문제 유형 항목 ──────────────────────────────────────
    private final String[] issueTypes = {
            "인트로",        // 0
            "약관",          // 1
            "초기설정",      // 2
            "튜토리얼",      // 3
            "공지",          // 4
            "메인노선도",    // 5
            "역검색",        // 6
            "역상세",        // 7
            "경로검색",      // 8
            "사이드메뉴 - 지연증명서",        // 9
            "사이드메뉴 - 공지사항",          // 10
            "사이드메뉴 - 유실물센터",        // 11
            "사이드메뉴 - 사용방법",          // 12
            "사이드메뉴 - 설정",              // 13
            "사이드메뉴 - 코레일톡",          // 14
            "사이드메뉴 - Rail+",             // 15
            "사이드메뉴 - 지방노선도",        // 16
            "사이드메뉴 - 개인정보이용약관",  // 17
            "사이드메뉴 - 위치기반서비스 이용약관", // 18
            "실시간열차정보",            // 19
            "교통약자 - 승강설비 고장정보", // 20
            "교통약자 - 전동휠체어 급속충전기", // 21
            "교통약자 - 휠체어 리프트",   // 22
            "민원신고 - 온도조절",        // 23
            "민원신고 - 안내방송",        // 24
            "민원신고 - 환경민원",        // 25
            "민원신고 - 질서저해",        // 26
            "민원신고 - 시설물",          // 27
            "민원신고 - 성추행/긴급환자", // 28
            "민원신고 - 콜센터",          // 29
            "민원신고 - 나의민원",        // 30
            "편의시설 - 게이트 내 화장실", // 31
            "편의시설 - 수유실",          // 32
            "편의시설 - 무인민원발급기",  // 33
            "편의시설 - 주차장",          // 34
            "주변정보",                   // 35
            "위젯",                       // 36
            "열차 내 내위치"              // 37
    };

    // ── 중요도 항목 (문제 유형별) ───────────────────────────
    private final String[] optionsCase0  = { "앱 버전 조회",
            "노선도 버전 조회",
            "노선도 파일 다운로드",
            "APDB 버전 조회",
            "APDB 파일 다운로드",
            "초기 설정값 조회" };
    /**
     * Each optionsCaseN array is the full list for one branch of the switch in
     * populatePriorityOptions, and its order is the order shown in the second spinner. None is
     * empty, so whichever list is chosen, the spinner gets an item to select.
     */
    private final String[] optionsCase1  = { "이용약관 동의" };
    private final String[] optionsCase2  = { "전화번호 등록" };
    private final String[] optionsCase3  = { "튜토리얼보기" };
    private final String[] optionsCase4  = { "공지조회", "공지팝업" };
    private final String[] optionsCase5  = { "벡터노선도 보기",
            "벡터노선도 확대/축소",
            "역선택 팝업",
            "급행노선도 보기",
            "급행노선도 확대/축소",
            "내위치 검색",
            "도착알림 설정 상태 출력" };
    private final String[] optionsCase6  = { "최근 역 검색 보기",
            "최근 경로 검색 보기",
            "역검색 결과 선택",
            "즐겨찾기 역 보기",
            "검색 이력 삭제",
            "즐겨찾기 역 삭제",
            "역검색 입력",
            "역검색 결과 조회",
            "역검색 결과 선택" };
    private final String[] optionsCase7  = { "실시간 열차정보 조회",
            "실시간 열차정보 출력",
            "이전역/다음역 이동",
            "즐겨찾기 등록",
            "즐겨찾기 등록 팝업",
            "역사시간표 조회",
            "역사시간표 출력",
            "교통약자 이동경로 조회",
            "교통약자 이동경로 출력",
            "승강장안내 조회",
            "승강장안내 결과 출력",
            "시설물 안내 조회",
            "시설물 안내 결과 출력",
            "편의시설 정보 조회",
            "편의시걸 정보 출력",
            "주변버스 정보 조회",
            "주변버스 정보 지도 출력",
            "주변버스 정류장 조회",
            "주변버스 정류장 출력",
            "버스 정류장 도착정보 링크",
            "주소 및 전화번호 조회",
            "주소 및 전화번호 출력",};
    private final String[] optionsCase8  = { "즐겨찾기 리스트 조회",
            "즐겨찾기 리스트 출력",
            "즐겨찾기 역 선택",
            "즐겨찾기 역 삭제",
            "알림받기 선택", };
    private final String[] optionsCase9  = { "출발역/경유역/도착역 선택",
            "경로검색 조회",
            "노선도 이동 경로 출력",
            "출발시간 설정 팝업",
            "빠른 환승 결과 출력",
            "최소 환승 결과 출력",
            "교통약자 결과 출력",
            "도착 알람 설정",
            "출발역/도착역 변경"  };
    private final String[] optionsCase10 = { "지연증명서 링크 연결" };
    private final String[] optionsCase11 = { "공지사항 리스트 조회",
            "공지사항 리스트 출력",
            "공지사항 상세 조회",
            "공지사항 상세 출력", };
    private final String[] optionsCase12 = { "LOST112 링크 연결" };
    private final String[] optionsCase13 = { "튜토리얼보기" };
    private final String[] optionsCase14 = { "공지사항 알림받기 설정",
            "검색 히스토리 저장하기 설정",
            "내위치 자동 검색 설정",
            "설정 저장하기", };
    private final String[] optionsCase15 = { "코레일톡 링크 연결" };
    private final String[] optionsCase16 = { "R+ 링크 연결" };
    private final String[] optionsCase17 = { "부산교통공사 링크 연결",
            "대구교통공사 링크 연결",
            "광주도시철도공사 링크 연결",
            "대전교통공사 링크 연결" };
    private final String[] optionsCase18 = { "개인정보이용약관 출력" };
    private final String[] optionsCase19 = { "위치기반서비스 이용약관 출력" };
    private final String[] optionsCase20 = { "노선 선택",
            "노선 전체 실시간열차정보 조회",
            "노선 전체 실시간열차정보 출력",
            "열차 혼잡도 정보 조회",
            "열차 혼잡도 정보 출력",
            "역상세 보기", };
    private final String[] optionsCase21 = { "승강설비 고장정보 조회",
            "승강설비 고장정보 출력",
            "호선별 고장정보 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택" };
    private final String[] optionsCase22 = { "전동휠체어 급속충전기 정보 조회",
            "전동휠체어 급속충전기 정보 출력",
            "호선별 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택"  };
    private final String[] optionsCase23 = { "휠체어 리프트 정보 조회",
            "휠체어 리프트 정보 출력",
            "호선별 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택"  };
    private final String[] optionsCase24 = { "탑승 비콘 위치 조회",
            "탑승 열차 차량정보 입력",
            "탑승 열차 위치 조회",
            "탑승 열차 위치 결과 출력",
            "온도조절 민원신고 접수",
            "온도조절 민원신고 접수 결과 팝업", };
    private final String[] optionsCase25 = { "탑승 비콘 위치 조회",
            "탑승 열차 차량정보 입력",
            "탑승 열차 위치 조회",
            "탑승 열차 위치 결과 출력",
            "안내방송 민원신고 접수",
            "안내방송 민원신고 접수 결과 팝업", };
    private final String[] optionsCase26 = { "탑승 비콘 위치 조회",
            "탑승 열차 차량정보 입력",
            "탑승 열차 위치 조회",
            "탑승 열차 위치 결과 출력",
            "카메라/사진 업로드",
            "환경민원 민원신고 접수",
            "환경민원 민원신고 접수 결과 팝업", };
    private final String[] optionsCase27 = { "탑승 비콘 위치 조회",
            "탑승 열차 차량정보 입력",
            "탑승 열차 위치 조회",
            "탑승 열차 위치 결과 출력",
            "질서저해 항목 입력",
            "카메라/사진 업로드",
            "질서저해 민원신고 접수",
            "질서저해 민원신고 접수 결과 팝업" };
    private final String[] optionsCase28 = { "탑승 비콘 위치 조회",
            "탑승 열차 차량정보 입력",
            "탑승 열차 위치 조회",
            "탑승 열차 위치 결과 출력",
            "시설물 민원신고 접수",
            "시설물 민원신고 접수 결과 팝업", };
    private final String[] optionsCase29 = { "탑승 비콘 위치 조회",
            "탑승 열차 차량정보 입력",
            "탑승 열차 위치 조회",
            "탑승 열차 위치 결과 출력",
            "상황정보 항목 입력",
            "민원신고 접수",
            "민원신고 접수 결과 팝업" };
    private final String[] optionsCase30 = { "전국 콜센터 정보 리스트 조회",
            "전국 콜센터 정보 리스트 출력",
            "콜센터 문자전송",
            "콜센터 전화걸기" };
    private final String[] optionsCase31 = { "내민원 정보 리스트 조회",
            "내민원 정보 리스트 출력",
            "내민원 정보 단건 삭제" };
    private final String[] optionsCase32 = { "게이트 내 화장실 리스트 조회",
            "게이트 내 화장실 리스트 출력",
            "호선별 출력",
            "가까운역 조회",
            "가까운역 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택"  };
    private final String[] optionsCase33 = { "수유실 리스트 조회",
            "수유실 리스트 출력",
            "호선별 출력",
            "가까운역 조회",
            "가까운역 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택"  };
    private final String[] optionsCase34 = { "무인민원발급기 리스트 조회",
            "무인민원발급기 리스트 출력",
            "호선별 출력",
            "가까운역 조회",
            "가까운역 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택"  };
    private final String[] optionsCase35 = { "주차장 리스트 조회",
            "주차장 리스트 출력",
            "호선별 출력",
            "가까운역 조회",
            "가까운역 출력",
            "선택역 경로찾기 선택",
            "선택역 전화걸기 선택"  };
    private final String[] optionsCase36 = { "오늘의 이벤트 정보 리스트 조회",
            "오늘의 이벤트 정보 리스트 출력",
            "오늘의 이벤트 정보 상세 조회",
            "오늘의 이벤트 정보 상세 출력",
            "주변 관광정보 리스트 조회",
            "주변 관광정보 리스트 출력",
            "주변 관광정보 상세 조회",
            "주변 관광정보 상세 출력"};
    private final String[] optionsCase37 = { "즐겨찾기역 리스트 조회",
            "즐겨찾기역 리스트 출력",
            "즐겨찾기역 선택",
            "실시간열차정보 조회",
            "실시간열차정보 출력"};
    private final String[] optionsCase38 = { "실시간 열차정보 조회" ,
            "실시간 열차정보 출력",
            "열차 도착시간표 조회",
            "열차 도착시간표 출력",
            "간편 민원신고 - 냉난방",
            "간편 민원신고 - 안내방송",
            "간편 민원신고 - 시설물",
            "간편 민원신고 - 환경민원",
            "간편 민원신고 - 질서저해",
            "간편 민원신고 - 성추행/긴급상황",
            "콜센터"};

    /**
     * The default branch falls back to this single empty entry, so the second spinner still has a
     * selection and submitReport sends an empty string as the sub-item.
     */
    private final String[] optionsDefault = { "" };

    // ── onCreate ────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_report);

        // WindowInsets 적용
        View rootView = findViewById(R.id.root_issue);
        // Pads the root view by the combined system-bar and display-cutout insets, so the form is
        // not drawn under the status bar, navigation bar or a notch.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout()
            );
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Returning CONSUMED stops these insets from being passed down to child views, so the
            // padding is not applied a second time further down the hierarchy.
            return WindowInsetsCompat.CONSUMED;
        });

        // VANILLA_ICE_CREAM is API level 35, so older devices keep whatever status-bar appearance
        // the theme gives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Android 15 이상: 상태 표시줄을 밝은 배경용 모양으로 설정

            android.view.WindowInsetsController controller =
                    getWindow().getInsetsController();
            // getInsetsController can return null, and the appearance is then left unchanged
            // rather than failing.
            if (controller != null) {
                // Passing the same flag as both value and mask sets only the light-status-bar bit
                // and leaves the other appearance bits as they were, which gives dark status-bar
                // icons.
                controller.setSystemBarsAppearance(
                        android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }
        LogManager.getInstance(this).logWithTag("onCreate","created");
        activityRef = new WeakReference<>(this);
        // The order matters: setupTimeButton and setupIssueTypeSpinner read calendar, dateFormat
        // and the spinners that bindViews assigns, and setupButtons needs closeButton and
        // reportButton.
        bindViews();
        setupIssueTypeSpinner();
        setupTimeButton();
        setupButtons();
    }

    // ── 뷰 바인딩 ───────────────────────────────────────────
    private void bindViews() {
        issueTypeSpinner = findViewById(R.id.spinner_issue_type);
        prioritySpinner  = findViewById(R.id.spinner_priority);
        timeButton       = findViewById(R.id.btn_select_time);
        commentInput     = findViewById(R.id.et_comment);
        closeButton      = findViewById(R.id.btn_close);
        reportButton     = findViewById(R.id.btn_report);

        calendar   = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    // ── 버튼 설정 ───────────────────────────────────────────
    private void setupButtons() {
        // Closing ends the activity without calling submitReport, so whatever was entered in the
        // form is not sent.
        closeButton.setOnClickListener(v -> finish());

        reportButton.setOnClickListener(v -> {
            // Submission runs only when validateComment returns true. Otherwise that method has
            // already shown the toast, and the button stays enabled for another try.
            if (validateComment()) {
                submitReport();
            }
        });
    }

    // ── 시간 선택 버튼 설정 ──────────────────────────────────
    private void setupTimeButton() {
        timeButton.setOnClickListener(v -> showDatePicker());
        updateTimeButtonText();
    }

    // ── 문제 유형 스피너 설정 ────────────────────────────────
    private void setupIssueTypeSpinner() {
        // The adapter is backed directly by issueTypes, so a spinner position equals the index
        // into that array, which is the number populatePriorityOptions switches on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                issueTypes
        );
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        issueTypeSpinner.setAdapter(adapter);

        issueTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        // A new position rebuilds the second spinner from scratch, so any sub-item
                        // picked under the previous type is discarded.
                        onIssueTypeChanged(IssueReportActivity.this, pos);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // With no selection, the second spinner falls back to the list for
                        // position 0.
                        onIssueTypeChanged(IssueReportActivity.this, 0);
                    }
                }
        );

        // Filling the second spinner here means it already has items before the selection listener
        // is first called.
        populatePriorityOptions(0);
    }

    /**
     * This static helper only forwards the position to populatePriorityOptions on the given
     * activity instance.
     */
    private static void onIssueTypeChanged(IssueReportActivity wr, int pos) {
        wr.populatePriorityOptions(pos);
    }

    /**
     * The dialog opens on the date currently stored in calendar, so reopening it shows the last
     * picked date rather than today.
     */
    private void showDatePicker() {
        DatePickerDialog datePicker = new DatePickerDialog(this,
                (view, year, month, day) -> onDateSet(view, year, month,day),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePicker.show();
    }

    /**
     * month is zero-based like Calendar.MONTH, so it is stored unchanged. The date is written into
     * calendar and shown on the button before a time is chosen. If the time dialog is dismissed,
     * calendar and the button keep the new date with the previous time.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR,         year);
        calendar.set(Calendar.MONTH,        month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        updateTimeButtonText();
        showTimePicker();
    }

    /**
     * The last argument true selects the 24-hour clock, which matches the HH pattern used for
     * display and submission.
     */
    private void showTimePicker() {
        TimePickerDialog timePicker = new TimePickerDialog(this,
                (view, hour, minute) -> onTimeSet(view, hour, minute),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        );
        timePicker.show();
    }

    /**
     * Only hour and minute are replaced. Seconds and milliseconds stay as they were when the
     * calendar was created: created at 14:05:37, then set to 09:30, the submitted time ends in
     * 09:30:37.
     */
    private void onTimeSet(TimePicker view, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE,      minute);
        updateTimeButtonText();
    }

    private void updateTimeButtonText() {
        // Called once at setup with the creation time, and again after each date or time pick.
        timeButton.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Every call builds a new adapter over the chosen array and replaces the old one, which resets
     * the second spinner to its first entry.
     */
    private void populatePriorityOptions(int caseIndex) {
        String[] options;

        // caseIndex is the issue-type spinner position. Positions below 8 show optionsCaseN and
        // positions from 8 on show optionsCase(N+1), so optionsCase8 has no type. Reordering or
        // inserting entries in issueTypes changes which option list each type gets. issueTypes
        // has 38 entries, so spinner positions run from 0 to 37.
        switch (caseIndex >= 8 ? caseIndex + 1 : caseIndex) {
            // Traced through the shift: position 7 maps to 7 and gets optionsCase7; position 8
            // maps to 9 and gets optionsCase9; position 9 maps to 10 and gets optionsCase10;
            // position 37 maps to 38 and gets optionsCase38.
            case  0: options = optionsCase0;  break;
            case  1: options = optionsCase1;  break;
            case  2: options = optionsCase2;  break;
            case  3: options = optionsCase3;  break;
            case  4: options = optionsCase4;  break;
            case  5: options = optionsCase5;  break;
            case  6: options = optionsCase6;  break;
            case  7: options = optionsCase7;  break;
            case  8: options = optionsCase8;  break;
            case  9: options = optionsCase9;  break;
            case 10: options = optionsCase10; break;
            case 11: options = optionsCase11; break;
            case 12: options = optionsCase12; break;
            case 13: options = optionsCase13; break;
            case 14: options = optionsCase14; break;
            case 15: options = optionsCase15; break;
            case 16: options = optionsCase16; break;
            case 17: options = optionsCase17; break;
            case 18: options = optionsCase18; break;
            case 19: options = optionsCase19; break;
            case 20: options = optionsCase20; break;
            case 21: options = optionsCase21; break;
            case 22: options = optionsCase22; break;
            case 23: options = optionsCase23; break;
            case 24: options = optionsCase24; break;
            case 25: options = optionsCase25; break;
            case 26: options = optionsCase26; break;
            case 27: options = optionsCase27; break;
            case 28: options = optionsCase28; break;
            case 29: options = optionsCase29; break;
            case 30: options = optionsCase30; break;
            case 31: options = optionsCase31; break;
            case 32: options = optionsCase32; break;
            case 33: options = optionsCase33; break;
            case 34: options = optionsCase34; break;
            case 35: options = optionsCase35; break;
            case 36: options = optionsCase36; break;
            case 37: options = optionsCase37; break;
            case 38: options = optionsCase38; break;
            // A mapped value outside 0 to 38 lands here.
            default: options = optionsDefault; break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                options
        );
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        prioritySpinner.setAdapter(adapter);
    }

    /**
     * Returns false only when the trimmed comment is empty and the selected type's text equals
     * "기타" exactly. In every other case, including an empty comment under any other type, it
     * returns true.
     */
    private boolean validateComment() {
        String selectedIssueType = issueTypeSpinner.getSelectedItem().toString();
        // Trimming makes a comment of only spaces count as empty, so "   " becomes "" before the
        // check.
        String comment           = commentInput.getText().toString().trim();

        if (comment.isEmpty() && selectedIssueType.equals("기타")) {
            Toast.makeText(this,
                    "문제 유형이 기타일 경우 상세 설명 입력을 부탁 드립니다.",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // ── 제출 처리 ────────────────────────────────────────────
    private void submitReport() {
        // Both spinners are filled before the user can tap, and no option array is empty, so
        // getSelectedItem has an item to return for each.
        String selectedIssueType = issueTypeSpinner.getSelectedItem().toString();
        String selectedIssueSecond  = prioritySpinner.getSelectedItem().toString();
        // A fresh formatter adds seconds to the timestamp, so the submitted string has more
        // precision than the minute-level text on the time button.
        String selectedTime      = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
        String comment           = commentInput.getText().toString().trim();

        // Disabling the button before the upload starts keeps repeated taps from starting further
        // uploads.
        reportButton.setEnabled(false);
        LogManager.getInstance(this).logWithTag("submitReport", "issueType : " + selectedIssueType + "issueSecond : " + selectedIssueSecond + "comment : " + comment);
        // The issue type, sub-item, formatted time and trimmed comment are passed as separate
        // arguments. The listener has an empty body, so this activity does nothing of its own once
        // the upload is handed off.
        LogManager.getInstance(this).uploadLogs(this,selectedIssueType,selectedIssueSecond,selectedTime,comment, new LogManager.LogUploadListener() {} );
    }
}
