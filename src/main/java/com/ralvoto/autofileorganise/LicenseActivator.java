/*
 * Checks an email and license key against a web endpoint on a background task, then saves or
 * clears both values in preferences and can show the outcome in dialogs. startActivation stores
 * the calling activity in a field that every helper reads, so it must run before verifyLicense.
 * The request URL combines the webAddress string with a query built from the inputs and a
 * device-derived instance ID. A reply counts only when its instance field equals that same ID,
 * recomputed on this device.
 */
package com.ralvoto.autofileorganise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseActivator {

	private Activity activity;
	
	
    /**
     * Builds the prefix "35" followed by seven digits, each a build field's length modulo 10; for
     * example, a 12-character MODEL adds 2. From Lollipop on, the ABI digit comes from the number
     * of supported ABIs, and before that from the CPU_ABI length. The UUID takes this string's
     * hash as its high bits and the serial's hash as its low bits, so repeated calls on one device
     * return the same ID.
     */
    public static String getInstanceId () {
        String m_szDevIDShort = "35" + 
            (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS.length % 10 : Build.CPU_ABI.length()%10) +
            (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + 
            (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

    
        String serial = "serial";
        try {
            // Build.SERIAL is read by reflection; if that fails, the literal "serial" is hashed
            // instead, so both paths produce the same kind of UUID.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
        	return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();        		
        }
    }

	
	
	private String buildRequestUrl(String email, String license_key) {

		String urlString = getWebAddress() + "?" + buildQueryString(email, license_key);
		try {
			URL url = new URL(urlString);
			// The multi-argument URI constructor percent-quotes characters that are illegal in
			// each component, so a space in the key becomes %20. If parsing fails, the unquoted
			// string is returned as it is.
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			url = uri.toURL();
			urlString = url.toString();
		} catch ( Throwable t ) {
		  // skip if invalid
		}
		return urlString;
		
		
	}
	
	private void verifyLicense(final String email, final String license_key, final Boolean showResult) {

		// Without a network connection the method returns with no request, dialog or preference
		// change.
		if (AppUtils.isNetworkAvailable(activity)) {
			new AsyncTask<String, String, Object>() {
				ProgressDialog progressDialog = new ProgressDialog(activity);
				

				@Override
				protected void onPreExecute() {

					super.onPreExecute();

					if (showResult) {
						progressDialog.setTitle(activity.getText(R.string.activate));
						progressDialog.setMessage(activity.getText(R.string.verifying));
						progressDialog.show();
					}
				}

				@Override
				protected Object doInBackground(String... executeParams) {
					JSONObject result = new JSONObject();

					HttpURLConnection urlConnection = null;
					JSONObject response_json;
					StringBuilder responseRaw = new StringBuilder();
					try {
						try {
							// String.valueOf turns a null argument into the text "null" rather
							// than failing.
							String email = String.valueOf(executeParams[0]);
							String license_key = String.valueOf(executeParams[1]);
							URL serverAddress = new URL(buildRequestUrl(email, license_key));
							urlConnection = (HttpURLConnection) serverAddress.openConnection();
							String userAgent = 
									getUserAgent();
							urlConnection.setRequestProperty("User-Agent", userAgent);
							String timeout = String.valueOf(TimeUtils.MILLIS_PER_SECOND * 10);
							urlConnection.setConnectTimeout(Integer.valueOf(timeout));
							InputStream inputStream;
							// For status codes of 400 and above the code reads the error stream,
							// so the server's error body still gets parsed.
							if (urlConnection.getResponseCode() < 400) {
								inputStream = urlConnection.getInputStream();
							} else {
								inputStream = urlConnection.getErrorStream();
							}


							BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

							String responseChunk;
							// readLine drops line breaks, so a multi-line body is joined into one
							// string before JSON parsing.
							while ((responseChunk = r.readLine()) != null) {
								responseRaw.append(responseChunk);
							}
							inputStream.close();
							response_json = new JSONObject(responseRaw.toString());
							return response_json;
						} catch (JSONException e) {
							// A body that is not JSON, such as an HTML error page, is kept whole
							// under error, and onPostExecute renders it in a WebView.
							result.put("error", responseRaw.toString());
						} catch (SocketTimeoutException e) {
							result.put("error", e.getMessage());
						} catch (MalformedURLException e) {
							result.put("error", e.getMessage());
						} catch (IOException e) {
							result.put("error", e.getMessage());
						} finally {
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
						}
					} catch (Throwable t) {
						// any other failure returns what was collected so far
					}
					// A failure that none of the listed catches handle leaves result empty, and
					// the empty object matches neither branch below, so nothing is saved or shown.
					return result;
				}

				@Override
				protected void onPostExecute(Object result) {

					super.onPostExecute(result);
					if ((progressDialog != null) && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// doInBackground only ever returns a JSONObject, so this cast holds.
					JSONObject response_json = (JSONObject) result;

					MaterialDialog.SingleButtonCallback emailMe = new MaterialDialog.SingleButtonCallback() {
						
						@Override
						public void onClick(MaterialDialog dialog,
								com.afollestad.materialdialogs.DialogAction which) {
							AppUtils.sendEmail(activity);

							
						}
					};

					MaterialDialog.SingleButtonCallback visitSite = new MaterialDialog.SingleButtonCallback() {
						
						@Override
						public void onClick(MaterialDialog dialog,
								com.afollestad.materialdialogs.DialogAction which) {
		                     Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.webAddressProduct,activity.getPackageName())));
		                     activity.startActivity(browserIntent);
							
						}
					};

					try {

						if (response_json.has("instance")) {

							// The reply must echo the instance ID sent in the query; a different
							// ID clears the stored email and key without showing a dialog.
							if (response_json.getString("instance").contentEquals(getInstanceId())) {

								if (response_json.has("activated")) {
									if (response_json.getBoolean("activated")) {
										// email and license_key here are the outer method's final
										// parameters, not the values the task read from its
										// params.
										PrefsHelper.putString2(activity, "email", email);
										PrefsHelper.putString2(activity, "license_key", license_key);
									} else {
										PrefsHelper.putString2(activity, "email", "");
										PrefsHelper.putString2(activity, "license_key", "");
									}
								}
								if (showResult) {
									String sResult;
									sResult = activity.getString(R.string.app_name) + AppUtils.getAppNameSuffix();
										
									// This reads activated without has(); if the key is missing,
									// the call throws and the catch below shows the key error
									// dialog.
									if (response_json.getBoolean("activated")) {
										sResult += activity.getString(R.string.activateSuccess,response_json.getString("message"));

									} else {
										sResult += activity.getString(R.string.activateFailed);
									}

									new MaterialDialog.Builder(activity).content(sResult).title(R.string.activate).iconRes(R.mipmap.ic_activate)
											.positiveText(R.string.confirmok)
											.negativeText(R.string.visitsite)
											.onNegative(visitSite)
											.neutralText(R.string.emailme)
											.onNeutral(emailMe)
											.show();
								}

							} else {
								PrefsHelper.putString2(activity, "email", "");
								PrefsHelper.putString2(activity, "license_key", "");
							}
							
							
						} else if (response_json.has("error")) {
							// In this branch the stored values are cleared only when showResult is
							// true.
							if (showResult) {
								
								WebView webview = new WebView(activity);
								webview.loadData(response_json.getString("error"), "text/html", "utf-8");
								new MaterialDialog.Builder(activity)
										.customView(webview, false).title(R.string.activate)
										.iconRes(R.mipmap.ic_activate)
										.positiveText(R.string.confirmok)
										.negativeText(R.string.visitsite).onNegative(visitSite)
										.neutralText(R.string.emailme).onNeutral(emailMe)
										.show();
								PrefsHelper.putString2(activity, "email", "");
								PrefsHelper.putString2(activity, "license_key", "");
							}

						}

					} catch (Exception e1) {
						// Reached when a JSON read above fails, for instance a missing activated
						// or message value.
						if (showResult) {
							new MaterialDialog.Builder(activity)
									.content(R.string.keyerror).title(R.string.activate).iconRes(R.mipmap.ic_activate)
									.positiveText(R.string.confirmok)
									.negativeText(R.string.visitsite).onNegative(visitSite)
									.neutralText(R.string.emailme).onNeutral(emailMe)
									.show();
						}
					}
				}
			}.execute(email, license_key);
		}
	}

	private String getUserAgent() {
		String buildVersion = Build.VERSION.RELEASE;
		if (buildVersion.length() <= 0) {
			buildVersion = "1.0";
		}
		String buildMode = "";
		// The result follows the form "Dalvik/<vm> (Linux; U; Android <release>; <model>
		// Build/<id>)". The model is added only when the codename is REL, and the Build part only
		// when the build ID is non-empty.
		if ("REL".equals(Build.VERSION.CODENAME) && Build.MODEL.length() > 0) {
			buildMode = "; " + Build.MODEL;
		}
		String buildId = Build.ID;
		if (buildId.length() > 0) {
			buildMode += " Build/" + buildId;
		}
		String vm_version = String.valueOf(System.getProperty("java.vm.version"));
		StringBuilder userAgent = new StringBuilder(64).append("Dalvik/").append(vm_version)
				.append(" (Linux; U; Android ").append(buildVersion).append(buildMode).append(")");

		return userAgent.toString();
	}
	
	
	private String buildQueryString(String email, String license_key) {

		// Each parameter gets a leading "&" and the first one is stripped below, giving
		// "email=...&request=activation&...". Values are trimmed but not encoded here;
		// buildRequestUrl does the quoting.
		String query = "";
		query += formatParam("email", email.trim());
		query += formatParam("request", "activation");
		query += formatParam("instance",getInstanceId());
		query += formatParam("product_id", activity.getPackageName());
		query += formatParam("license_key", license_key.trim());
		query += formatParam("wc-api", "software-api");
		query += formatParam("secret_key", activity.getPackageName());
				

		query = query.replaceFirst("&", "");

		return query;

	}
	
	
	private String getWebAddress() {
		return activity.getString(R.string.webAddress);
	}

	
	private String formatParam(String key, String value) {

		return "&" + key + "=" + value;

	}

	/**
	 * With showResult false, no progress or result dialog appears, and an error reply leaves the
	 * stored values untouched.
	 */
	public void activate(Activity caller, String email, String license_key) {
		startActivation(caller, email, license_key, false);
	}

	public void startActivation(Activity caller, String email, String license_key, Boolean showResult) {

		// verifyLicense and the task's callbacks read this field, so it is set first.
		this.activity = caller;
		this.verifyLicense(email, license_key, showResult);
	}

	

		
}
