/*
 * Shows a list of saved stations and saved routes, drawing one row per StationHistoryVo held in
 * items. In normal mode (editMode 0) each row offers select, delete and a push-alert switch.
 * Deletes and push changes for station favorites go to the server first. They are mirrored into
 * the local HISTORY_MST2 table only when the reply reports isValid true, and deletes then reload
 * the list through toFavoriteItems and setItems. In any other mode each row shows only a widget
 * switch that acts as a single choice tracked by selectedPosition, and host screens get select and
 * widget events through FavoriteActionListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;

import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.history.HistoryDatabase;
import app.sollaria.LineButtonFactory;
import app.sollaria.LineListHelper;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;
import app.sollaria.ToastHelper;
import app.model.StationHistoryVo;
import app.model.StationLineData;
import app.net.HttpRequest;
import app.net.HttpResponse;

public class FavoriteListAdapter extends BaseAdapter {
    /**
     * Action codes passed to FavoriteActionListener.onAction: ACTION_SELECT comes from a row tap
     * and ACTION_WIDGET_TOGGLE from the edit-mode switch.
     */
    static  public int ACTION_SELECT = 0;
    static  public  int ACTION_OPEN = 1;
    static  public  int ACTION_WIDGET_TOGGLE = 2;
	public final String tag = getClass().getSimpleName();
	/**
	 * Raw list of StationHistoryVo; getView casts every element, so anything else stored here
	 * fails when the row is drawn.
	 */
	public ArrayList items; 
	public Context context;
	/**
	 * 0 selects the normal row layout with delete and push controls; any other value selects the
	 * widget-picking layout, and toFavoriteItems also filters rows by it.
	 */
	public int editMode = 0;
	/**
	 * Position of the row whose widget switch is drawn on; -1 leaves every widget switch off.
	 */
	public int selectedPosition = -1;
    public FavoriteActionListener listener;

	public ProgressHelper progressDialog;
	public LineButtonFactory imageLoader;

	public HistoryDatabase preferenceDao;
	public HistoryDatabase historyDao;

	public CustomDialog alertHelper;

	/**
	 * Callback for row taps and widget choices; delete and push toggles are handled inside the
	 * adapter and never reach it.
	 */
	public interface FavoriteActionListener {
	public void onAction(int action, StationHistoryVo vo);
}
	/**
	 * Every helper is built from the given context, which is later also used to inflate rows and
	 * read string resources.
	 */
	public FavoriteListAdapter(Context context) {
	    this.context = context;
	    progressDialog = new ProgressHelper(this.context);
	    preferenceDao = new HistoryDatabase(this.context);
	    items = new ArrayList();
	    imageLoader = new LineButtonFactory(context);
	    historyDao = new HistoryDatabase(this.context);
	    this.alertHelper = new CustomDialog(this.context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no listener or
        // checked state from an earlier row carries over. For the same reason the setChecked calls
        // below run before any listener is attached and never send a request.
        convertView = vi.inflate(R.layout.activity_favorite_list_item, null);

        final StationHistoryVo stnHistoryVo = (StationHistoryVo) items.get(position);
        // Stamps the current mode onto the item itself each time it is drawn.
        stnHistoryVo.flag = editMode;

        LinearLayout container = (LinearLayout) convertView.findViewById(R.id.ll_line_container);

        TextView titleText = (TextView) convertView.findViewById(R.id.tv_station_name);
        String stnName = "";
        // "path" items get a route icon and a "start ~ end" title; every other saveType gets a
        // line badge from lineCd and the plain station name.
        if (stnHistoryVo.saveType.equals("path")) {
            container.setBackgroundResource(R.drawable.ic_24_route_blue);
            stnName  = stnHistoryVo.startStnName + " ~ " + stnHistoryVo.endStnName;
        } else {
            String lineCd = stnHistoryVo.lineCd;
            imageLoader.addSingleStationButton(container, lineCd, 0.8f, DisplayStrings.defaultAreaCode);
            stnName = stnHistoryVo.stnName;
        }
        titleText.setText(stnName);
		
		LinearLayout alamrSet = (LinearLayout) convertView.findViewById(R.id.ll_alamr_set);
		ImageButton removeBtn = (ImageButton) convertView.findViewById(R.id.btn_favorite_trash);
        RelativeLayout removeArea = (RelativeLayout) convertView.findViewById(R.id.rl_favorite_trash);
		final Switch pushSwitch = (Switch) convertView.findViewById(R.id.sw_favorite_push);
		final Switch widgetSwitch = (Switch) convertView.findViewById(R.id.sw_widjet);
		if (editMode == 0) {
		    widgetSwitch.setVisibility(View.GONE);

		    // For "favorite" items the station is looked up by its full name in the default area's
		    // line list, and the alarm area is shown only when that result fails
		    // isValidStationCode.
		    if (stnHistoryVo.saveType.equals("favorite")) {
		        Logger.info(tag, "stnHistoryVo.stnName : " + stnHistoryVo.stnName);
		        StationLineData stnLineData = StationUtil.findStation(context, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 0, StationUtil.toFullStationName(context, stnHistoryVo.stnName));
		        if (!LineListHelper.isValidStationCode(stnLineData)) {
		            alamrSet.setVisibility(View.VISIBLE);
		        } else {
		            alamrSet.setVisibility(View.GONE);
		        }
		    } else {
		        alamrSet.setVisibility(View.GONE);
		    }

            LinearLayout rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_favorite_row);
            // The item travels on the view tag, so each click handler reads it back from the
            // clicked view instead of relying on the captured position.
            rowLayout.setTag(stnHistoryVo);
            rowLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(listener != null)
                    {
                        StationHistoryVo target = (StationHistoryVo)view.getTag();
                        listener.onAction(ACTION_SELECT, target);
                    }
                }
            });

    		//DELETE BUTTON
    		removeBtn.setVisibility(View.VISIBLE);
    		removeBtn.setTag(stnHistoryVo);

    		// Accessibility text for the trash button; route items get the "start ~ end" form with
    		// a route-delete suffix, and stations get their name with a delete suffix.
    		String strDesc = "";
	        if (stnHistoryVo.saveType.equals("path")) {
	            strDesc = stnHistoryVo.startStnName + " ~ " + stnHistoryVo.endStnName + ", 길찾기 삭제";
	        } else {
	            strDesc = stnHistoryVo.stnName + ", 삭제";
	        }
    		removeBtn.setContentDescription(strDesc);


    		removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final StationHistoryVo target = (StationHistoryVo) view.getTag();
				removeItem(target);
			}
			});
    		

            // The larger trash area repeats the button's handler, so a tap on either one starts
            // the same removeItem call.
            removeArea.setVisibility(View.VISIBLE);
            removeArea.setTag(stnHistoryVo);
            removeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final StationHistoryVo target = (StationHistoryVo) view.getTag();
                    removeItem(target);
                }
            });

    		pushSwitch.setVisibility(View.VISIBLE);
			pushSwitch.setTag(stnHistoryVo);
			// Only the exact value "Y" draws the switch on; any other non-null value draws it off.
			if (stnHistoryVo.isPush.equals("Y"))
				pushSwitch.setChecked(true);
			else
				pushSwitch.setChecked(false);
			// Each user toggle goes straight to updatePushOnServer; the local flag and the item
			// change only after the server accepts it.
			pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					StationHistoryVo targetSwitch = (StationHistoryVo)buttonView.getTag();
					updatePushOnServer(buttonView, targetSwitch, isChecked);
				}
			});
		} else {
		    alamrSet.setVisibility(View.GONE);
		    removeBtn.setVisibility(View.GONE);
		    pushSwitch.setVisibility(View.GONE);

			// Only the row at selectedPosition is drawn checked, which makes the widget switches
			// behave like a single-choice group.
			if (selectedPosition == position) { widgetSwitch.setChecked(true); }
			else { widgetSwitch.setChecked(false); }
			widgetSwitch.setVisibility(View.VISIBLE);
			widgetSwitch.setTag(stnHistoryVo);
			widgetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					Logger.debug(tag, "[위젯] 스위치 클릭: " + position);
					// Storing the position and redrawing unchecks every other row. Because
					// isChecked is not consulted, turning off the selected row redraws it as on
					// again. For example, with row 1 selected, tapping row 2 sets selectedPosition
					// to 2, and after the redraw only row 2 is checked.
					selectedPosition = position;
					notifyDataSetChanged();
					if (listener != null) {
						StationHistoryVo targetSwitch = (StationHistoryVo)buttonView.getTag();
						listener.onAction(ACTION_WIDGET_TOGGLE, targetSwitch);
					}
				}
			});
		}
		return convertView;
	}

	
	/**
	 * Favorites are removed on the server with request "1030", which sends isCheck and isPush as
	 * "N". The local row is dropped only when the reply's isValid is true, while routes skip the
	 * server and are deleted locally at once. In both branches the progress dialog opened here is
	 * closed on every exit.
	 */
	public final void removeItem(final StationHistoryVo target) {
	    progressDialog.showMessage(context.getString(R.string.btn_delete));
		if (target.saveType.equals("favorite")) {
			String phoneNum = PrefsHelper.getString2(context, "USER_PHONE_NUM");
			//전화번호가 없으면 API 안타고 리턴한다.
			if (phoneNum.equals("00000000000")) {
			    progressDialog.dismissLoading();
			    return;
            }
			
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("areaCd"      , DisplayStrings.defaultAreaCode); //지역설정값
			param.put("stationCd"   , target.stnCd);//즐겨찾기 역코드
			param.put("userPhone"   , phoneNum);//유저폰번호
			param.put("isCheck"     , "N");   //즐겨찾기 flag "Y" or "N"
			param.put("isPush"      , "N");   //알림여부   "Y" or "N"
			HttpRequest request = new HttpRequest(context);
			request.request("1030", param, true);
			request.setCallback(new HttpRequest.ApiCallback() {
				@Override
				public void onError(HttpResponse res) {
					progressDialog.dismissLoading();
					alertHelper.showMessage(context.getString(R.string.dialog_alert_title), res.toString(), 2);
					Logger.error(tag, "[즐겨찾기] 삭제 onHttpPostErr: " + res.toString());
				}

				@Override
				public boolean onResponse(String requestType, HttpResponse res) {
				    progressDialog.dismissLoading();
					Logger.info(tag, res + " ");
					boolean invalid = false;
					try {
						// Although the local is named invalid, the value read is isValid, and true
						// means the server accepted the deletion. A missing key throws
						// JSONException, which is reported in an alert below.
						invalid = (Boolean) res.getJson().get("isValid");
						if (invalid) {
							deleteFavoriteRow(target);
                            ToastHelper.show(context, target.stnName + "역이 삭제되었습니다.");
						} else {
							String invalidMsg = (String) res.getJson().get("invalidMsg");
                            alertHelper.showMessage(context.getString(R.string.dialog_alert_title), invalidMsg, 2);
						}
					} catch (JSONException ex) {
						Logger.error(tag, "insert invalidMsg Exception : " + ex.toString());
						alertHelper.showMessage(context.getString(R.string.dialog_alert_title), ex.toString(), 2);
					}
					return false;
				}

				@Override
				public void onFailure(HttpResponse res) {
				    progressDialog.dismissLoading();
				    alertHelper.showMessage(context.getString(R.string.dialog_alert_title), res.toString(), 2);
                    Logger.error(tag, "[즐겨찾기] 삭제 onNetErr: " + res.toString());
				}
			});
		} else if (target.saveType.equals("path")) {
            progressDialog.dismissLoading();
            deletePathRow(target);
		}
	}

	/**
	 * Deletes the local favorite row matching station_cd, then rebuilds the whole list from
	 * getFavorites, so items mirrors the table rather than having one element removed.
	 */
	public final void deleteFavoriteRow(StationHistoryVo target) {
		Hashtable<String, String> col = new Hashtable<String, String>();
		col.put("save_type", "favorite");
		col.put("station_cd", target.stnCd);
		historyDao.deleteRows("HISTORY_MST2", col);
		ArrayList list = toFavoriteItems(historyDao.getFavorites());
		setItems(list);
	}

	/**
	 * Route rows match on both start and end station codes, so a route sharing only one endpoint
	 * is kept; the list is then rebuilt from getAllFavorites.
	 */
	public final void deletePathRow(StationHistoryVo target) {
        Hashtable<String, String> col = new Hashtable<String, String>();
        col.put("save_type", "path");
        col.put("start_station_cd", target.startStnCd);
        col.put("end_station_cd", target.endStnCd);
        historyDao.deleteRows("HISTORY_MST2", col);
        ArrayList list = toFavoriteItems(historyDao.getAllFavorites());
        setItems(list);
	}


    /**
     * Maps each LinkedHashMap row from the history store onto a StationHistoryVo, copying string
     * columns by name. line_idx is parsed as an int, so a missing or non-numeric value throws
     * NumberFormatException and aborts the whole conversion. In mode 0 every row is kept.
     */
    public ArrayList toFavoriteItems(LinkedList list) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            LinkedHashMap row = (LinkedHashMap) list.get(i);
            StationHistoryVo vo = new StationHistoryVo();
            vo.favoriteYn = (String) row.get("favorite_yn");
            vo.saveType = (String) row.get("save_type");
            vo.stnName = (String) row.get("station_name");
            vo.lineCd = (String) row.get("line_code");
            vo.startStnName = (String) row.get("start_station_name");
            vo.endStnName = (String) row.get("end_station_name");
            vo.startStnCd = (String) row.get("start_station_cd");
            vo.endStnCd = (String) row.get("end_station_cd");
            vo.area = (String) row.get("area");
            vo.isPush = (String) row.get("is_push");
            vo.stnCd = (String) row.get("station_cd");
            vo.label = (String) row.get("node");
            vo.lineIdx = Integer.parseInt((String) row.get("line_idx"));

            //즐겨찾기 화면일 때만, favorite 인 경우만 favoriteList에 담는다.
            if (editMode != 0) {
                new StringBuilder().append("getHistoryVo: ").append(vo.stnName).append(" , ").append(vo.lineIdx).append(" , ").append(vo.lineCd).append(" , ").append(vo.saveType);
                if (vo.saveType.equals("stn") && vo.favoriteYn.equals("Y")) {
                    result.add(vo);
                }

               //사용안하는 line_code는 화면에서 제거한다.
                if (!vo.saveType.equals("favorite") || !LineListHelper.isKnownLineCode(vo.lineCd)) {
                    continue;
                }

            }

            result.add(vo);
        }

        return result;
	}

	public void setListener(FavoriteActionListener listener) {
        this.listener = listener;
    }
	
	/**
	 * Replaces the list reference and redraws at once; both delete paths refresh the screen
	 * through here.
	 */
	public void setItems(ArrayList aItems) {
	    this.items = aItems;
	    this.notifyDataSetChanged();
	}

	/**
	 * Only stores the mode, so rows keep their old layout until something triggers a redraw such
	 * as setItems or notifyDataSetChanged. toFavoriteItems reads whichever value is current when
	 * it runs.
	 */
	public void setEditMode(int mode) {
		editMode = mode;
	}
	   
    /**
     * Favorite Switch Toggle(Push Enable)
     * @param vo
     */
    public final void updatePushOnServer(final CompoundButton switchPush,
            final StationHistoryVo vo, final boolean isChecked) {
        // Push changes go out as request "1020" with isPush "Y" or "N"; the local table and
        // vo.isPush are updated only after a valid reply.
        String phoneNum = PrefsHelper.getString2(context, "USER_PHONE_NUM");

        //전화번호가 없으면 API 안타고 리턴한다.
        if (phoneNum.equals("00000000000")) {
            return;
        }

        Hashtable<String, String> param = new Hashtable<String, String>();
        param.put("userPhone"   , phoneNum);//유저폰번호
        param.put("stationCd"   , vo.stnCd);//즐겨찾기 역코드
        param.put("areaCd"      , DisplayStrings.defaultAreaCode); //지역설정값
        param.put("isPush"      , isChecked ? "Y" : "N");   //알림여부   "Y" or "N"
        HttpRequest request = new HttpRequest(context);
        Logger.info(tag, "1020  : " + param);
        request.request("1020", param, true);

        request.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onError(HttpResponse res) {
                // Redrawing rebuilds the switch from the unchanged vo.isPush, which puts it back
                // to the state saved before the user's toggle.
                notifyDataSetChanged();
                alertHelper.showMessage("", res.toString(), 2);
                Logger.error(tag, "onHttpPostErr 북마크 업데이트 정보---- ::   " + res);
            }

            @Override
            public boolean onResponse(String requestType, HttpResponse res) {
                boolean invalid = false;
                try {
                    // As in removeItem, this holds isValid. A JSON error here is rethrown as an
                    // unchecked exception rather than shown in an alert.
                    invalid = (Boolean) res.getJson().get("isValid");
                    Logger.info(tag, invalid + ",1020  북마크 업데이트  :: " + res.getJson());
                    if (invalid) {
                        // On success the switch, the HISTORY_MST2 flag and vo.isPush are brought
                        // into line, so a later redraw keeps the new state.
                        switchPush.setChecked(isChecked);
                        updatePushFlag(vo, isChecked);
                        vo.isPush = isChecked ? "Y" : "N";
                        ToastHelper.show(context, StationUtil.toFullSeoulName(context, vo.stnName) + "역 알림이 수정되었습니다.");
                    } else {
                        // A rejected change redraws from the old vo.isPush, reverting the switch
                        // before the error alert appears.
                        notifyDataSetChanged();
                        alertHelper.showMessage("", "에러가 발생 했습니다.", 2);
                    }
                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse res) {
                notifyDataSetChanged();
                alertHelper.showMessage("", res.toString(), 2);
                Logger.error(tag, "onNetErr 북마크 업데이트 정보---- ::   " + res);
            }
        });
    }
    
    /**
     * Writes is_push for the local favorite row with this station code; save_type is part of the
     * match, so rows of other types are left untouched.
     */
    public final void updatePushFlag(StationHistoryVo vo, boolean isChecked) {
        Hashtable<String, String> fields = new Hashtable<String, String>();
        fields.put("is_push", isChecked ? "Y" : "N");
        Hashtable<String, String> where = new Hashtable<String, String>();
        where.put("save_type", "favorite");
        where.put("station_cd", vo.stnCd);
        historyDao.updateRows("HISTORY_MST2", fields, where);
    }
}
