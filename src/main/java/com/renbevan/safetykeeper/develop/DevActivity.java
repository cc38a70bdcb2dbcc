/*
 * Development screen that wires two buttons, prepares an HTTP client whose callbacks land on this
 * activity, and builds one API call task when the layout is set up. onClick dispatches by view id,
 * and the task's result comes back through onResult.
 */
package com.renbevan.safetykeeper.develop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.base.BaseActivity;

import com.renbevan.safetykeeper.R;

import java.util.Hashtable;

import app.network.ApiCallTask;

import app.net.HttpRequest;

import app.net.HttpResponse;

/**
 * Development screen. btn_async runs a fixed station lookup; HTTP results from fetcher arrive in
 * onError, onFailure and onResponse.
 */
public class DevActivity extends BaseActivity implements
		View.OnClickListener, ApiCallTask.ApiCallListener, HttpRequest.ApiCallback {

	@SuppressWarnings("unused")
	public final String tag = this.getClass().getSimpleName();

	public Button asyncButton = null;
	public Button ttcButton = null;
	
	public HttpRequest fetcher = null;
	public ApiCallTask searchTask = null;
	
	public DevActivity() {
		super(R.layout.activity_dev);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		asyncButton = (Button) this.findViewById(R.id.btn_async);
		asyncButton.setOnClickListener(this);
		ttcButton = (Button) this.findViewById(R.id.btn_ttc);
		ttcButton.setOnClickListener(this);
		// fetcher gets the application context rather than the activity, and setCallback routes
		// its results back to this instance.
		this.fetcher = new HttpRequest(getApplicationContext());
		this.fetcher.setCallback(this);
		
		String url;

		// The URL is fixed when the layout is set up, so every click on btn_async requests the
		// same address.
		url = "http://openAPI.seoul.go.kr:8088/YOUR_API_KEY/json/"
		+ "SearchSTNInfoByIDService/1/999/"	// 지하철역 정보(ID기준)
		+ "0428";
		// searchTask is created once here, so onClick depends on initLayout having run first, and
		// every later click reuses this same task.
		searchTask = new ApiCallTask(url);
		searchTask.setListener(this);
	}

	@Override
	public void onAppResume() {
	}

	@Override
	public void onAppDestroy() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onResult(String url, int status, Object response) {
		String msg = "";
		msg += url + "";
		msg += status + "";
		msg += response + "";
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the two buttons fall through without effect.
		switch(v.getId()){
		case R.id.btn_async:
			this.searchTask.execute();
			break;
		case R.id.btn_ttc:
			Hashtable<String, String> bundle = new Hashtable<String, String>();
			bundle.put("stationCd", "0150");
			bundle.put("lineGbn", "0");
			break;
		}
	}

	@Override
	public void onError(HttpResponse response) {
	}

	@Override
	public void onFailure(HttpResponse response) {
	}

	@Override
	public boolean onResponse(String type, HttpResponse response) {
		String msg = "";
		msg += response + "";
		return false;
	}

	@Override
	public void onError(String type, String message) {
	}

}
