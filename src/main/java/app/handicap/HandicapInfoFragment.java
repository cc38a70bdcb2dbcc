/*
 * Shows the accessible movement routes of one subway station: transfer paths with a route image
 * and a list of fault details for the selected path. The caller sets the route, and optionally the
 * back button, before the view is built. initView then binds the views and calls loadHandicapData,
 * whose HTTP callback builds the exit and transfer groups for the list adapter. The same callback
 * fills a flat detailItems list, which every later position (image loading, item clicks, the scale
 * button) indexes into. Every missing, empty or failed response ends in showNoInfo.
 */
package app.handicap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;
import com.renbevan.safetykeeper.data.HandicapFindDataVO;
import com.renbevan.safetykeeper.view.HandicapDetailActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ExitListAdapter;
import app.base.BaseFragment;
import app.core.IntentFactory;
import app.dialog.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.sollaria.StationUtil;
import app.model.HandicapSearchResult;
import app.model.StationLineData;
import app.net.HttpRequest;
import app.net.HttpResponse;
import androidx.core.content.ContextCompat;

public class HandicapInfoFragment extends BaseFragment implements ExitListAdapter.ItemClickListener, View.OnClickListener {

	public final String logTag = getClass().getSimpleName();

	public String stationName;     //역사명

	public LinearLayout bottomLayout, detailLayout;
	public TextView gojangText, listErrorText, imgErrorText;
	public ImageView exitImage, bottomIcon;
	public PinnedSectionListView exitListView;
	public ProgressBar progressBar;
	public Button scaleButton;

	public ExitListAdapter adapter = null;

	/**
	 * The exit and transfer lists each hold one list section; detailItems holds exits first and
	 * then transfers, so a flat index into it covers both sections in display order.
	 */
	public ArrayList<HandicapFindDataVO> exitItems = null;
	public ArrayList<HandicapFindDataVO> transItems = null;
	public ArrayList<HandicapFindDataVO> detailItems = null;
	/**
	 * Each group pairs with the section title at the same index in the names list passed to the
	 * adapter: exits first when present, then transfers.
	 */
	public ArrayList<ArrayList<HandicapFindDataVO>> groups = null;

	public StationLineData routeInfo;

	public SlidingUpPanelLayout slidingPanel;
	public RelativeLayout gojangInfoLayout;

	public boolean showBackButton = false;
	/**
	 * Flat index into detailItems of the last clicked item; the scale button opens this entry, and
	 * it stays 0 until a click.
	 */
	public int detailFocusIndex = 0;
	public final String noInfoMessage = "교통약자 이동경로 정보가 없습니다.";

	public HandicapInfoFragment() {
		super(R.layout.fragment_fault_info);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listErrorText = (TextView) view.findViewById(R.id.tv_list_error);
		gojangText = (TextView) view.findViewById(R.id.tv_gojang);
		imgErrorText = (TextView) view.findViewById(R.id.tv_img_error);
		exitImage = (ImageView) view.findViewById(R.id.iv_exit_info_img);
		bottomIcon = (ImageView) view.findViewById(R.id.iv_ic_bottom);
		scaleButton = (Button) view.findViewById(R.id.btn_scale);
		progressBar = (ProgressBar)view.findViewById(R.id.pro_platform);
		gojangInfoLayout = view.findViewById(R.id.rl_gojang_info);

		bottomLayout = (LinearLayout) view.findViewById(R.id.iv_bottom);
		detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail_txt_layout);
		exitListView = (PinnedSectionListView) view.findViewById(R.id.lv_exit_info);
		adapter = new ExitListAdapter(getContext(), android.R.layout.simple_list_item_1, this);

		// routeInfo is only read here, so setRouteInfo must run before the view is created;
		// otherwise no request is made and the no-info state is shown.
		if (routeInfo != null) {
			stationName = routeInfo.getStationName();

			setTitle(stationName + getString(R.string.common_path_info));

			gojangText.setOnClickListener(this);
			scaleButton.setOnClickListener(this);
			scaleButton.setVisibility(View.GONE);
			imgErrorText.setVisibility(View.GONE);

			exitListView.setShadowVisible(false);
			
			// showBackButton is also read only at this point, so setBackButtonShown has an effect
			// only before the view is created.
			if(showBackButton) {
				setGojangVisible(false);

				Button back = (Button) view.findViewById(R.id.btn_back);
				back.setVisibility(View.VISIBLE);
			}

			loadHandicapData(routeInfo);
		} else {
			showNoInfo();
		}
	}

	@Override
	public void onAttachContext(Context context) {
	}

	@Override
	public void onRelease() {
	}

	//교통약자 이동경로(검색)
	public final void loadHandicapData(StationLineData route) {
		if (route == null) {
			return;
		}
		StationUtil.toShortStationName(getContext(), route.getStationName());

		// Stays hidden unless the response contains at least one usable phone entry.
		bottomIcon.setVisibility(View.INVISIBLE);

		Hashtable<String, String> params = new Hashtable<>();
		String[] codeArr = route.copyStationCodes();
		// Only the start station code is sent, taken at the route's station index, with an empty
		// end code so the query is limited to this station.
		params.put("startStationCd", codeArr[route.getStationIndex()]);
		params.put("endStationCd", "");

		HttpRequest http = new HttpRequest(getContext());
		http.request("4060", params, true);
		http.setCallback(new HttpRequest.ApiCallback() {
			@Override
			public boolean onResponse(String arg0, HttpResponse response) {
				try {
					JSONObject result = response.getJson();

					// All three lists are recreated on each response, so a repeated load replaces
					// earlier results instead of adding to them.
					exitItems = new ArrayList<>();
					detailItems = new ArrayList<>();
					transItems = new ArrayList<>();

					Logger.info(logTag, "handi : " +  result);

					// A null handicappedVO means the station has no route data, so the else branch
					// shows the no-info state.
					if(!result.isNull("handicappedVO")) {
						//리스트를 만들기 위한 객체 생성
						groups = new ArrayList<>();

						JSONObject handi = result.getJSONObject("handicappedVO");
						JSONObject plat = handi.getJSONObject("startPathInfoVO");
						ArrayList<String> names = new ArrayList<>();

						String phoneSummery = "";

						// With no body array the exit section and its title are both skipped, and
						// transfers become the first group.
						if(!plat.isNull("body")) {
							JSONArray body = plat.getJSONArray("body");
							for (int i = 0; i < body.length(); i++) {
								JSONObject obj = (JSONObject) body.get(i);

								int count = obj.getInt("mvPathMgNo");
								String name = obj.getString("stMovePath");
								String addr = obj.getString("edMovePath");
								String code = obj.getString("imgPath");
								String phone = obj.getString("errNm");
								JSONArray details = obj.getJSONArray("mvContDtlVOList");

								HandicapFindDataVO hv = new HandicapFindDataVO();
								hv.setCount(count);
								hv.setName(name);
								hv.setAddress(addr);
								hv.setNote(routeInfo.getStationName());
								hv.setCode(code);
								hv.setPhone(phone);
								hv.setItems(StationUtil.parseErrorList(details));
								hv.setSelected(true);

								exitItems.add(hv);
								detailItems.add(hv);            //자세히 보여줄 정보

								// getString turns a JSON null into the text "null", so both checks
								// are needed; with two usable entries the summary becomes " , A(B)
								// - p1 , C(D) - p2".
								if(phone != null && !phone.equals("null")) {
									phoneSummery += " , " + hv.getName() + "(" + hv.getAddress() + ") - " + phone;
								}
							}
							Logger.info(logTag, "mArrExit :: " + exitItems);
							names.add(getString(R.string.realtime_exit));
							// Inserting at index 0 keeps exits ahead of transfers in the section
							// order.
							groups.add(0, exitItems);
						}

						// Every transfer entry's body items go into one transfer section; they are
						// not split by transfer line.
						if(!result.getJSONObject("handicappedVO").isNull("transferPathInfoVOList")) {
							JSONArray transfer = result.getJSONObject("handicappedVO").getJSONArray("transferPathInfoVOList");

							for (int i = 0; i < transfer.length(); i++) {                    //환승
								JSONArray bodys = transfer.getJSONObject(i).getJSONArray("body");

								for (int j = 0; j < bodys.length(); j++) {
									JSONObject obj = bodys.getJSONObject(j);

									// Here mvPathMgNo is read as text and then parsed, while exit
									// entries read it with getInt.
									int count = Integer.parseInt(obj.getString("mvPathMgNo"));
									String name = obj.getString("stMovePath");
									String addr = obj.getString("edMovePath");
									String code = obj.getString("imgPath");
									String phone = obj.getString("errNm");
									JSONArray details = obj.getJSONArray("mvContDtlVOList");

									Logger.info(logTag, name + " :: " + addr + " :: " + details);

									HandicapFindDataVO hv = new HandicapFindDataVO();
									hv.setCount(count);
									hv.setName(name);
									hv.setAddress(addr);
									hv.setCode(code);
									hv.setPhone(phone);
									hv.setNote(routeInfo.getStationName());
									hv.setItems(StationUtil.parseErrorList(details));
									hv.setSelected(true);

									transItems.add(hv);
									detailItems.add(hv);            //자세히 보여줄 정보

									if(phone != null && !phone.equals("null")) {
										phoneSummery += " , " + hv.getName() + "(" + hv.getAddress() + ") - " + phone;
									}
								}
							}
							names.add(getString(R.string.realtime_trans));
							groups.add(transItems);
						}

						adapter.setData(groups, names);
						exitListView.setAdapter(adapter);

						// detailItems is empty when both sections had no entries, even if
						// handicappedVO was present.
						if(detailItems.size() == 0) {
							showNoInfo();
						} else {
							// The summary text is used only to decide whether the bottom icon
							// appears.
							if(!phoneSummery.equals("")) {
								bottomIcon.setVisibility(View.VISIBLE);
							}

							gojangText.setText(getString(R.string.accessibility_route_info));
							gojangText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_363636));

							// Position 0 of detailItems is the first exit entry, or the first
							// transfer entry when there are no exits.
							String code = detailItems.get(0).getCode();
							loadImage(code, 0);
							listErrorText.setVisibility(View.GONE);

							// A fade from 0 to 1 over 500 ms, reversed and repeated without end,
							// makes the header text blink until the view is torn down.
							Animation anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setDuration(500); //You can manage the blinking time with this parameter
							anim.setStartOffset(20);
							anim.setRepeatMode(Animation.REVERSE);
							anim.setRepeatCount(Animation.INFINITE);

							gojangText.startAnimation(anim);
						}

					} else {
						showNoInfo();
					}
				} catch(JSONException e) {
					showNoInfo();
				}
				return false;
			}

			@Override
			public void onFailure(HttpResponse response) {
				showNoInfo();
			}

			@Override
			public void onError(HttpResponse httpResponse) {
				showNoInfo();
			}
		});
	}

	// 이동경로 정보가 없을 때 대체할 메시지 표시
	public final void showNoInfo() {
		// The UI change is posted through runOnUiThread, so callers on any thread can use this
		// method; if the fragment is no longer attached to an activity, nothing happens.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gojangText.setText(noInfoMessage);
						gojangText.setTextColor(ContextCompat.getColor(activity, R.color.red_light));

						progressBar.setVisibility(View.GONE);
						listErrorText.setVisibility(View.VISIBLE);
						detailLayout.setVisibility(View.GONE);
						exitImage.setVisibility(View.GONE);
						imgErrorText.setVisibility(View.VISIBLE);
					}
				});

			}
		});
		thread.start();
	}

	//선택한 item의 코드로 이미지 가져옴.
	public final void loadImage(String code, final int position) {
		Logger.info(logTag, " -url :: " + code);
		// The spinner stays visible until one of the two Glide outcomes below hides it.
		progressBar.setVisibility(View.VISIBLE);

		// Both outcomes call showDetailItem with the same position, so the fault details appear
		// whether or not the image loads.
		Glide.with(getActivity()).load(code).asBitmap().into(new SimpleTarget() {
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);

				showDetailItem(position);
				// INVISIBLE keeps the image's layout space, while the error text is shown in its
				// place.
				exitImage.setVisibility(View.INVISIBLE);

				progressBar.setVisibility(View.GONE);
				scaleButton.setVisibility(View.GONE);
				imgErrorText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResourceReady(Object image, GlideAnimation transition) {
				showBitmap((Bitmap) image, transition);
			}

			public void showBitmap(Bitmap image, GlideAnimation transition) {
				showDetailItem(position);

				progressBar.setVisibility(View.GONE);
				// The scale button appears only after an image has loaded, so the detail screen is
				// reachable only with an image.
				scaleButton.setVisibility(View.VISIBLE);
				imgErrorText.setVisibility(View.GONE);
				exitImage.setVisibility(View.VISIBLE);
				exitImage.setImageBitmap(image);
			}
		});
	}

	public void setGojangVisible(boolean bVisible) {

		// The layout is null until initView binds it, so calls made before then are ignored.
		if (gojangInfoLayout == null) {
			return;
		}

		if (bVisible)
			gojangInfoLayout.setVisibility(View.VISIBLE);
		else
			gojangInfoLayout.setVisibility(View.GONE);
	}

	public final void showDetailItem(int position) {
		//장애 정보 가져왔으면 보여줌.
		ArrayList arrDetail = detailItems.get(position).getItems();
		Logger.info(logTag, "arrDetail :: " + arrDetail);
		StationUtil.showErrorList(getContext(), arrDetail, detailLayout);
	}

	public void setBackButtonShown(boolean shown) {
		showBackButton = shown;
	}

	public void setRouteInfo(StationLineData route) {
		routeInfo = route;
	}

	@Override
	public void onItemClick(View view, HandicapSearchResult res) {
		// endIndex is used as a flat index into detailItems, so the adapter must report positions
		// counted across exits and then transfers.
		detailFocusIndex = res.endIndex;
		//이미지 보여주기
		loadImage(detailItems.get(detailFocusIndex).getCode(), detailFocusIndex);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_gojang:
				// slidingPanel is not assigned in initView, so the hosting code must set it before
				// the header text is clicked.
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				break;
			case R.id.btn_scale:
				// Without the size check, an empty result would leave no entry to open.
				if(detailItems.size() > 0) {
					Intent intent = IntentFactory.getInstance().createClearTaskIntent(getActivity(), HandicapDetailActivity.class);
					// The entry at detailFocusIndex goes in as a Parcelable, and its fault list
					// goes in as a separate extra for the detail screen.
					intent.putExtra("dataVo", (Parcelable) detailItems.get(detailFocusIndex));
					intent.putParcelableArrayListExtra("dataDetail", detailItems.get(detailFocusIndex).getItems());
					startActivity(intent);
				}

				break;
		}
	}
}
