package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ShareSDK's one-key share panel (a sharing service, not served by any registry). show
 * opens a panel whose first entry hands the text and the image to Android's own share chooser
 * (Intent.ACTION_SEND); the custom entries follow it. No platform is reached.
 */
public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final List<String> customLabels = new ArrayList<String>();
	private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
	private AlertDialog panel;

	/**
	 * The icon is ignored in this stub and only the title is kept; ShareSDK uses both for the
	 * notification it shows while sharing.
	 */
	public void setNotification(int icon, String title) {
		params.put("notification", title);
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		params.put("callback", callback);
	}

	/**
	 * The logo is dropped in this stub, which lists only the label; ShareSDK shows the logo on the
	 * custom entry in its panel.
	 */
	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		customLabels.add(label);
		customListeners.add(listener);
	}

	public void show(final Context context) {
		List<String> items = new ArrayList<String>();
		items.add("分享到…");
		items.addAll(customLabels);
		panel = new AlertDialog.Builder(context).setTitle((String) params.get("title"))
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							context.startActivity(Intent.createChooser(sendIntent(), null));
						} else {
							customListeners.get(which - 1).onClick(null);
						}
					}
				}).create();
		panel.show();
	}

	/**
	 * Closes the panel.
	 */
	public void finish() {
		if (panel != null && panel.isShowing()) {
			panel.dismiss();
		}
	}

	private Intent sendIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"));
		intent.putExtra(Intent.EXTRA_TEXT, params.get("text") + " " + params.get("url"));
		String image = (String) params.get("imagePath");
		if (image != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
			intent.setType("image/png");
		} else {
			intent.setType("text/plain");
		}
		return intent;
	}
}
