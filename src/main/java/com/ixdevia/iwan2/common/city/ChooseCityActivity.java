/*
 * Walks three levels of HttpApi code lists. Each page of code-to-name pairs refills the list, and
 * provId and cityId record how far the user has gone, so the third tap asks for that station's
 * info and returns its city name. At the same time an IP lookup can offer the current city as a
 * one-tap shortcut. Both paths end in back(), which sets RESULT_OK with the name and finishes. A
 * failed request only hides the progress bar and shows a toast.
 */
package com.ixdevia.iwan2.common.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.http.HttpApi;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.util.ToastUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择城市：省 → 市 → 区县，或当前所在城市（按联网 IP）。The chosen name goes back to the caller
 * under KEY_CITY.
 */
public class ChooseCityActivity extends TemplateActivity implements AdapterView.OnItemClickListener {
	/**
	 * The request code the caller should match in onActivityResult after gotoActivity has started
	 * this screen.
	 */
	public static final int REQUEST_CODE = 3;
	public static final String KEY_CITY = "city";
	private TextView textView_location;
	private ArrayAdapter<String> adapter;
	/** codes of the rows shown, in row order */
	private final List<String> codes = new ArrayList<String>();
	/**
	 * Set by the first and second taps. Both null means the province page is showing; only cityId
	 * null means the city page is showing.
	 */
	private String provId;
	private String cityId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitle("选择城市");
		View v = getLayoutInflater().inflate(R.layout.choose_city_view, (ViewGroup) findViewById(R.id.layout_content));
		textView_location = (TextView) v.findViewById(R.id.textView_location);
		ListView listView = (ListView) v.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		showProgressBar(true);
		// Both requests go out together, so the province list and the IP answer can arrive in
		// either order.
		HttpApi.getProvincesCode(new CodeHandler());
		HttpApi.getIp(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					// A reply without a city key is only logged, and the shortcut stays unset.
					final String city = new JSONObject(responseBody).getString("city");
					textView_location.setText("当前城市：" + city);
					textView_location.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Returns the IP-based city name directly, without the code lookup.
							back(city);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void gotoActivity(Activity act) {
		act.startActivityForResult(new Intent(act, ChooseCityActivity.class), REQUEST_CODE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// codes is filled in the same order as the adapter rows, so the position maps straight to
		// a code.
		String code = codes.get(position);
		showProgressBar(true);
		// The first tap picks a province, the second a city, and the third a district, whose
		// lookup ends the screen.
		if (provId == null) {
			provId = code;
			HttpApi.getCityCode(provId, new CodeHandler());
		} else if (cityId == null) {
			cityId = code;
			HttpApi.getCityStationCode(provId, cityId, new CodeHandler());
		} else {
			HttpApi.getCityInfo(provId, cityId, code, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						// The returned name is read from weatherinfo.city in the reply.
						back(new JSONObject(responseBody).getJSONObject("weatherinfo").getString("city"));
					} catch (JSONException e) {
						failed();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					failed();
				}
			});
		}
	}

	private void back(String city) {
		setResult(RESULT_OK, new Intent().putExtra(KEY_CITY, city));
		finish();
	}

	private void failed() {
		showProgressBar(false);
		ToastUtil.shortShow(this, getString(R.string.network_exception));
	}

	/**
	 * Lists a page of code → name pairs.
	 */
	private class CodeHandler extends TextHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			try {
				JSONObject json = new JSONObject(responseBody);
				// Both lists are cleared together, so row positions stay aligned with codes.
				codes.clear();
				adapter.clear();
				// Each key becomes a code, and its value becomes the name shown in that row.
				for (Iterator<?> it = json.keys(); it.hasNext();) {
					String code = (String) it.next();
					codes.add(code);
					adapter.add(json.getString(code));
				}
				showProgressBar(false);
			} catch (JSONException e) {
				failed();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			failed();
		}
	}
}
