package com.renbevan.safetykeeper.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.NotiAlarmShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import server.StandInServer;
import testing.Beacons;
import testing.FirstRun;

/** Push messages handed to the messaging service as Firebase hands them, by category. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		Beacons.ready();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	/** The server's data map holds the message as JSON, URL-encoded twice, under "msg". */
	private void push(String json) throws Exception {
		String msg = URLEncoder.encode(URLEncoder.encode(json, "UTF-8"), "UTF-8");
		Robolectric.setupService(FirebaseInstanceIDService.class)
				.handleIntent(new RemoteMessage.Builder("ALL").addData("msg", msg).build().toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> posted() {
		return shadowOf(manager).getAllNotifications();
	}

	/** What a tap on the notification starts. */
	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** A car's beacon seen by the BLE scan (its MAC as in the station database). */
	private static void beacon(String mac) {
		Beacons.advertise(mac, 3, 1, 90);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void staffQuestionOpensChatAndTheAnswerGoesTo6000() throws Exception {
		push("{\"CATEGORY\":\"MGR_USER_QUE\",\"TITLE\":\"역무원 메시지\",\"CONTENT\":\"도움이 필요하신가요?\",\"LINE\":\"2\",\"PUSH_FROM_TEL\":\"0261200187\"}");
		Notification n = posted().get(0);
		assertEquals("역무원 메시지", n.extras.getString(Notification.EXTRA_TITLE));
		PushMsgPopupActivity chat = open(PushMsgPopupActivity.class, tap(n));
		assertEquals("도움이 필요하신가요?", ((TextView) chat.findViewById(R.id.popup_chat_manager_text)).getText().toString());

		((EditText) chat.findViewById(R.id.popup_chat_user_edittext)).setText("괜찮습니다, 감사합니다.");
		chat.findViewById(R.id.popup_send_btn).performClick();
		assertTrue(chat.isFinishing());
		FirstRun.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.push_popup_send), ShadowToast.getTextOfLatestToast());
		StandInServer.Call answer = server.calls("6000").get(0);
		assertEquals("0261200187", answer.param("phoneNum"));
		assertTrue(answer.param("msgContent").contains("괜찮습니다, 감사합니다."));
	}

	@Test
	public void controlCentreQuestionTappedInTheTrayIsAnsweredThrough2040() throws Exception {
		String cpNo = server.data.inTrain.file("01012345678", "2011", "2", "200", "010", "공원").cpNo;
		String msg = "{\"CATEGORY\":\"CC_QUE_MSG\",\"TITLE\":\"상황실\",\"CONTENT\":\"몇 번째 칸인가요?\",\"LINE\":\"2\",\"CPNO\":\"" + cpNo + "\"}";
		Intent tray = new Intent(app, LaunchScreenActivity.class).putExtra("CATEGORY", "CC_QUE_MSG").putExtra("MSG", msg);
		LaunchScreenActivity launch = open(LaunchScreenActivity.class, tray);
		assertTrue(launch.isFinishing());
		PushMsgPopupActivity chat = open(PushMsgPopupActivity.class, shadowOf(app).getNextStartedActivity());

		EditText input = chat.findViewById(R.id.popup_chat_user_edittext);
		input.setText("\uD83D\uDE00");   // not in the allowed characters: dropped, with a toast
		assertEquals("", input.getText().toString());
		assertEquals(app.getString(R.string.push_popup_input), ShadowToast.getTextOfLatestToast());
		input.setText("3번째 칸입니다");
		chat.findViewById(R.id.popup_send_btn).performClick();
		FirstRun.await(() -> server.calls("2040").size() == 1 && server.calls("2040").get(0).status == 200);
		assertEquals(cpNo, server.calls("2040").get(0).param("cpNo"));
		assertEquals("3번째 칸입니다", server.calls("2040").get(0).param("msg"));
	}

	@Test
	public void targetedMessagesWaitForABeaconOfTheirTrain() throws Exception {
		push("{\"CATEGORY\":\"USER_SNS\",\"PUSH_TARGET\":\"2,4\",\"TITLE\":\"안내\",\"CONTENT\":\"2호선, 4호선 안내\"}");
		beacon("C2:76:EA:01:01:01");   // a car of line 1: not for it
		assertEquals(0, posted().size());

		push("{\"CATEGORY\":\"ADMIN_MSG\",\"USER_TARGET_LINE\":\"9\",\"USER_TARGET_TRAIN_P\":\"203\",\"USER_TARGET_STATION_CD\":\"\",\"TITLE\":\"열차 안내\",\"CONTENT\":\"이 열차는 차량기지로 들어갑니다.\"}");
		assertEquals(0, posted().size());
		beacon("C2:76:EA:02:03:04");   // car 4 of train 203
		Notification n = posted().get(0);
		NotiAlarmShowActivity shown = open(NotiAlarmShowActivity.class, tap(n));
		assertEquals("이 열차는 차량기지로 들어갑니다.", ((TextView) shown.findViewById(R.id.tv_noti_content)).getText().toString());

		push("{\"CATEGORY\":\"USER_SNS\",\"PUSH_TARGET\":\"A\",\"TITLE\":\"전체 안내\",\"CONTENT\":\"모두에게\"}");
		assertTrue(posted().stream().anyMatch(x -> "전체 안내".equals(x.extras.getString(Notification.EXTRA_TITLE))));
	}

	@Test
	public void arrivalNoticesShareOneNotificationAndTheEndCancelsTheAlarm() throws Exception {
		push("{\"CATEGORY\":\"USER_ARRIVE\",\"TITLE\":\"도착 알림\",\"CONTENT\":\"다음 역은 중앙입니다.\"}");
		assertEquals("NOTI_ARRIVE_ALARM", shadowOf(manager).getNotification(10).getChannelId());
		push("{\"CATEGORY\":\"USER_ARRIVE_END\",\"TITLE\":\"도착 알림\",\"CONTENT\":\"중앙역에 도착했습니다.\"}");
		assertEquals(1, posted().size());
		assertEquals("NOTI_ARRIVE_END", shadowOf(manager).getNotification(10).getChannelId());
		FirstRun.await(() -> server.calls("1050").size() == 1);
	}

	@Test
	public void unknownCategoryIsShownAsAPlainNotice() throws Exception {
		push("{\"TITLE\":\"분류 없음\",\"CONTENT\":\"버려집니다\"}");
		assertEquals(0, posted().size());
		push("{\"CATEGORY\":\"EVENT_NEW\",\"CONTENT\":\"새 기능을 써 보세요.\"}");
		Notification n = posted().get(0);
		assertEquals("샘플메트로 알림 메시지", n.extras.getString(Notification.EXTRA_TITLE));
		NotiAlarmShowActivity shown = open(NotiAlarmShowActivity.class, tap(n));   // the screen shows what the notification showed
		assertEquals("샘플메트로 알림 메시지", ((TextView) shown.findViewById(R.id.tv_noti_title)).getText().toString());
		assertEquals("새 기능을 써 보세요.", ((TextView) shown.findViewById(R.id.tv_noti_content)).getText().toString());
	}

	@Test
	public void trayTapAndPopupShowTheSnsText() throws Exception {
		Intent tray = new Intent(app, LaunchScreenActivity.class).putExtra("CATEGORY", "USER_SNS")
				.putExtra("TITLE", "공지").putExtra("SNS_CONTENT", "오늘 운행 안내");
		open(LaunchScreenActivity.class, tray);
		assertEquals("오늘 운행 안내", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());

		Intent popup = new Intent(app, PushPopupActivity.class)
				.putExtra("MSG", "{\"CATEGORY\":\"USER_SNS\",\"TITLE\":\"공지\",\"SNS_CONTENT\":\"팝업 안내\"}");
		PushPopupActivity p = open(PushPopupActivity.class, popup);
		assertEquals("팝업 안내", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(p.isFinishing());
	}
}
