package app.history;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.dialog.DisplayStrings;
import app.model.StationHistoryVo;

/** Recent searches and favourite stations kept in subway.db (HISTORY_MST2). */
@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {

	private static StationHistoryVo station(String code, String name, String type, String favoriteYn) {
		StationHistoryVo vo = new StationHistoryVo();
		vo.stnCd = code;
		vo.stnName = name;
		vo.lineName = "2";
		vo.saveType = type;
		vo.favoriteYn = favoriteYn;
		vo.isPush = "N";
		vo.area = DisplayStrings.defaultAreaCode;
		vo.label = "";
		vo.startStnCd = "";
		vo.startStnName = "";
		vo.endStnCd = "";
		vo.endStnName = "";
		return vo;
	}

	@Test
	public void savesRecentSearchAndFavouriteApart() {
		Context context = RuntimeEnvironment.getApplication();
		HistoryDatabase db = new HistoryDatabase(context);
		db.saveHistory(station("0222", "강남", "stn", "N"));
		db.saveHistory(station("0239", "홍대입구", "favorite", "Y"));

		ArrayList recent = db.getRecentHistory(context, null);
		assertEquals(1, recent.size());
		assertEquals("강남", ((StationHistoryVo) recent.get(0)).stnName);

		ArrayList favourites = db.getFavoriteHistory(context);
		assertEquals(1, favourites.size());
		assertEquals("0239", ((StationHistoryVo) favourites.get(0)).stnCd);

		// searching it again keeps it a recent search, not a favourite
		db.saveHistory(station("0222", "강남", "stn", "N"));
		assertEquals(1, db.getRecentHistory(context, null).size());
		assertEquals(1, db.getFavoriteHistory(context).size());

		// saving the same station again updates its row instead of adding one
		db.saveHistory(station("0222", "강남", "stn", "Y"));
		assertEquals(0, db.getRecentHistory(context, null).size());
		assertEquals(2, db.getFavoriteHistory(context).size());
	}
}
