/*
 * Collects static helpers for the driver app: reading and writing values in one private
 * preferences file, toast and log output, network and battery checks, blocking HTTP calls that
 * send the stored "TOKEN" header, and asynchronous server calls through ITMSRestInterface. The
 * push methods chain together: reportBatteryLevel posts the level and then calls acknowledgePush.
 * On a 200 reply, acknowledgePush clears the stored RECORDUNDERPROCESSING value and, for a FAILED
 * status, resets the push trigger flags. Each server call first sets the static server URL from
 * the stored APP_SERVER_URI. Static list fields hold student and pick-up data that one caller sets
 * and another later reads.
 */
package com.fenlerel.driver.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.impl.RequestDetailActivity;
import com.fenlerel.driver.rest.ITMSRestInterface;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility{
	/**
	 * Passed as the id to showSettingDialog to choose which settings screen its second button
	 * opens; NO_GPS_ACCESS selects the location settings instead.
	 */
	public static final int NO_INTERNET_CONNECTION = 1;
    private static final int NO_GPS_ACCESS = 2;
	/**
	 * Milliseconds; used as the connect timeout in both HTTP helpers, and also as the read timeout
	 * in getWithHeader.
	 */
	private static final int CONNECTION_TIMEOUT = 25000;
	private static NfcAdapter nfcAdapter;
	/**
	 * These lists are plain static references shared between callers: each setter stores the list
	 * it is given, not a copy, and each getter returns null until its setter has run.
	 */
	private static ArrayList<StudentDetails> selectedAbsentStudent;
	private static ArrayList<StudentDetails> selectedStudent;
	private static ArrayList<PickUpPoints> selectedPoint;
	private static ArrayList<PickUpPoints> pickupPoints;
	private static ArrayList<StudentDetails> studentList;

	/**
	 * Returns null instead of failing when context is null or the id is -1.
	 */
	public static String getResourcesString(Context context,int id){
		if(context!=null && id!=-1)
			return context.getResources().getString(id);
		else
			return null;			
	}	

	/**
	 * Loads the font from the app assets on every call, so callers that want a single instance
	 * must keep the returned object.
	 */
	public static Typeface getRobotoLightTypeFace(Context context){
		return Typeface.createFromAsset(context.getAssets(),"font/Roboto-Light.ttf");
	}
	public static Typeface getRobotoRegularTypeFace(Context context){
		return Typeface.createFromAsset(context.getAssets(),"font/Roboto-Regular.ttf");
	}
	/**
	 * Besides null and whitespace-only text, the texts "null" and "0.0" count as empty: "  " and
	 * "0.0" give true, while "0" and "0.00" give false.
	 */
	public static boolean isValueNullOrEmpty(String value){
		if(value==null || value.equals("") || value.equals("0.0")|| value.equals("null") || value.trim().length()==0){
			return true;
		}
		return false;
	}

	/**
	 * Skips any message that isValueNullOrEmpty rejects, so "0.0" is never shown, and shows the
	 * rest through the application context.
	 */
	public static void showToastMessage(Context context,String message){
		try {
			if(!isValueNullOrEmpty(message) && context!=null){
				Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes at error level, and only when both tag and value pass isValueNullOrEmpty.
	 */
	public static void showLog(String tag, String value){
		try {
			if(!isValueNullOrEmpty(tag) && !isValueNullOrEmpty(value))
				Log.e(tag, value);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every preference helper uses the same private preferences file, so a key written by one
	 * setter is read by the getter of the matching type; apply() saves asynchronously.
	 */
	public static void setSharedPrefBooleanData(Context context,String key, boolean value){
		SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Returns false for keys never written; unlike the other helpers it has no null-context guard
	 * and no try block.
	 */
	public static boolean getSharedPrefBooleanData(Context context,String key){
		SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
		return sharedPref.getBoolean(key, false);
	}

	public static void setSharedPrefStringData(Context context,String key, String value){
		try {
			if (context!=null){
				SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(key,value);
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * A null Float here, or a null Long in the next setter, fails on unboxing inside the try; the
	 * error is only printed and nothing is stored.
	 */
	public static void setSharedPrefFloatData(Context context,String key, Float value){
		try {
			if (context!=null){
				SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putFloat(key,value);
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setSharedPrefLongData(Context context,String key, Long value){
		try {
			if (context!=null){
				SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putLong(key,value);
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns "" both for a missing key and after any exception, so callers cannot tell the two
	 * apart; the failure path of reportBatteryLevel receives "" when no record is stored.
	 */
	public static String getSharedPrefStringData(Context context,String key){
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
			return sharedPref.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Missing keys and errors both give 0, as in the long getter below.
	 */
	public static Float getSharedPrefFloatData(Context context,String key){
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
			return sharedPref.getFloat(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Float.valueOf(0);
	}
	public static Long getSharedPrefLongData(Context context,String key){
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("IcubeDriver_Pref", Context.MODE_PRIVATE);
			return sharedPref.getLong(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Long.valueOf(0);
	}

	/**
	 * Reports a connection when Wi-Fi or mobile is either connected or still connecting. Any
	 * exception, for example from a null network lookup, yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
        boolean willBeAbleToEstablishConnection = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== NetworkInfo.State.CONNECTED
                    ||  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== NetworkInfo.State.CONNECTING
                    ||  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== NetworkInfo.State.CONNECTED
                    ||  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== NetworkInfo.State.CONNECTING)
                willBeAbleToEstablishConnection= true;
            return willBeAbleToEstablishConnection;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Calls the hidden getMobileDataEnabled method of the connectivity manager by reflection; when
	 * that method is absent or refused, the empty catch leaves the result false.
	 */
	public static boolean isMobileDataOnOrOff(Context context){
        final ConnectivityManager connectivityManager= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        try {
            Class cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean)method.invoke(connectivityManager);
        } catch(Exception e) {
            // Some problem accessing the private API
        }
        return mobileDataEnabled;
    }



	/**
	 * Builds the dialog but does not show it, so the caller must call show(). OK only closes it;
	 * the settings button opens general settings for NO_INTERNET_CONNECTION, location settings for
	 * NO_GPS_ACCESS, and nothing for any other id.
	 */
	public static AlertDialog showSettingDialog(final Context context,String message,String title, final int id) {
        return new AlertDialog.Builder(context).setMessage(message).setTitle(title).
                setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing!
                    }
                }).setNegativeButton(R.string.alert_dialog_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (id){
                            case NO_INTERNET_CONNECTION:
                                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                                break;
                            case NO_GPS_ACCESS:
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                break;
                        }
                    }
                }).create();
    }


	/**
	 * Runs a blocking GET, so it must be called off the main thread. Returns the body text, "Did
	 * not work!" when the entity has no content stream, or "" after any exception, including a
	 * timeout.
	 */
	public static String getWithHeader(String url, Context context) {
		String result = "";
		// Making HTTP request
		try {
			// defaultHttpClient
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);
			Utility.showLog("Url", url);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			/**** Setting header for get request ****/

			httpGet.setHeader("token", Utility.getSharedPrefStringData(context, "TOKEN"));

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is;
			is = httpEntity.getContent();

			if (is != null) {
				result = convertInputStreamToString(is);
			} else
				result = "Did not work!";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * readLine drops line breaks and the lines are joined with nothing between them, so a body of
	 * "a\nb" comes back as "ab".
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 *
	 * Method to make HTTP JSON request
	 */
	public static String httpJsonRequest(String url, JSONObject jsonvalues,
										 Context context) {
		// Returned when no response object is produced or an exception occurs, such as a null
		// jsonvalues or a connect timeout; any HTTP status code otherwise returns its body.
		String errorMsg = "error";
        // Making HTTP request
		try {
			// defaultHttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Only the connect timeout is set here, whereas getWithHeader also sets the read
			// timeout.
			HttpConnectionParams
					.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpPost httpPost = new HttpPost(url);


			/**** Setting header for json ****/
			httpPost.setHeader("token", Utility.getSharedPrefStringData(context, "TOKEN"));

			// The body is the JSON text encoded as UTF-8 with an application/json content type,
			// and it carries the same token header as getWithHeader.
			StringEntity se = new StringEntity(jsonvalues.toString(), "UTF-8");
            se.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setEntity(se);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
			return errorMsg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMsg;
	}

	/**
	 * Turns each map entry into a JSON field. The "contacts" value is parsed as a JSON array and
	 * the "login" value as an object, with key case ignored; all other values stay strings. An
	 * entry whose value fails to parse is left out and the rest still appear. Field order follows
	 * HashMap iteration, which is unspecified, and a null map gives null.
	 */
	public static String getJsonParams(HashMap<String, String> params) {
		if (params == null) {
			return null;
		}
		JSONObject jsonParams = new JSONObject();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				if (entry.getKey().equalsIgnoreCase("contacts")) {
					JSONArray json = new JSONArray(entry.getValue());
					jsonParams.accumulate(entry.getKey(), json);
				} else if (entry.getKey().equalsIgnoreCase("login")) {
					JSONObject json = new JSONObject(entry.getValue());
					jsonParams.accumulate(entry.getKey(), json);
				} else {
					jsonParams.accumulate(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonParams.toString();
	}


	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P,?,?>> void execute(T task) {
		execute(task, (P[]) null);
	}


	@SuppressLint("NewApi")
	@SafeVarargs
	public static <P, T extends AsyncTask<P,?,?>> void execute(T task,
															   P... params) {
		// From HONEYCOMB on, plain execute runs tasks one at a time on a shared serial executor;
		// the thread pool executor lets several tasks run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}



	/**
	 * Groups students by area, in the order each area first appears, and drops students whose area
	 * is null. For A(North), B(null), C(South), D(North) the result is North=[A, D], South=[C].
	 * Each list comes from getStudentsList, which matches areas ignoring case.
	 */
	public static LinkedHashMap<String, ArrayList<StudentDetails>> getAttendedList(List<StudentDetails> studentList){
		ArrayList<String> areaList = new ArrayList<String>();
		for(int i = 0; i<studentList.size();i++){
            if(studentList.get(i).getArea()!=null){
                if(!areaList.contains(studentList.get(i).getArea())){
                    areaList.add(studentList.get(i).getArea());
                }
            }
		}

		LinkedHashMap<String,ArrayList<StudentDetails>> studentsByArea =new LinkedHashMap<String, ArrayList<StudentDetails>>();
		for(int i=0;i<areaList.size();i++) {
			studentsByArea.put(areaList.get(i),getStudentsList(studentList,areaList.get(i)));
		}
	    return studentsByArea;

	}

    /**
     * Finds the landmark by name, ignoring case, and returns its localized name for the language
     * code stored under Constants.LANG_CODE. Every matching landmark and locale entry is scanned
     * and later matches overwrite earlier ones, so the last match wins. With no match, or a null
     * or empty list, the given name comes back unchanged.
     */
    public static String getRealName(List<PickUpPoints> landMarkList,String landMarkName,Context context){
        if(landMarkList!=null && landMarkList.size()>0){
        String realName = landMarkName;
            for(int i=0;i<landMarkList.size();i++){
                if(landMarkName.equalsIgnoreCase(landMarkList.get(i).getLandMark())){
                    if(landMarkList.get(i).getPickPoint_locale()!=null && landMarkList.get(i).getPickPoint_locale().size()>0){
                        for(int j=0;j<landMarkList.get(i).getPickPoint_locale().size();j++){
                            if(landMarkList.get(i).getPickPoint_locale().get(j).getLang()!=null && landMarkList.get(i).getPickPoint_locale().get(j).getLang().equalsIgnoreCase(getSharedPrefStringData(context,Constants.LANG_CODE))){
                                if(landMarkList.get(i).getPickPoint_locale().get(j).getName()!=null){
                                    realName = landMarkList.get(i).getPickPoint_locale().get(j).getName();
                                }
                            }
                        }
                    }
                }
            }
            return realName;
        }else{
            return landMarkName;
        }
    }


	/**
	 * Returns the students whose area equals areaName, ignoring case; a null areaName gives an
	 * empty list.
	 */
	private static ArrayList<StudentDetails> getStudentsList(List<StudentDetails> studentList,String areaName) {
		ArrayList<StudentDetails> selectedList = new ArrayList<StudentDetails>();
		for(int i=0;i<studentList.size();i++){
            if(areaName!=null){
                    if(areaName.equalsIgnoreCase(studentList.get(i).getArea())){
                        selectedList.add(studentList.get(i));
                    }
            }
		}
		return selectedList;

	}

	/**
	 * All four date helpers format the current moment in the device's default time zone and
	 * locale. getTime uses the 24-hour clock, so 2:05 pm gives "14:05", and getDate puts the month
	 * before the day.
	 */
	public static String getTime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(c.getTime());
	}

	public static String getDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		return df.format(c.getTime());
	}

    public static String getMonth() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM");
        return df.format(c.getTime());
    }
    public static String getYear() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        return df.format(c.getTime());
    }


    /**
     * Keeps the first "digits.digits" part of the release string and drops the rest, so "7.1.2"
     * becomes 7.1 and maps to "Nougat". A release with no dot, such as "10", is left unchanged by
     * the regex and parses as 10.0; that matches no branch and gives "Unsupported".
     */
    public static String currentVersion(){
        double release=Double.parseDouble(android.os.Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)","$1"));
        String codeName="Unsupported";
        if(release >= 4.1 && release < 4.4)codeName = "Jelly Bean";
        else if(release < 5)codeName = "Kit Kat";
        else if(release < 6)codeName = "Lollipop";
        else if(release < 7)codeName = "Marshmallow";
        else if(release < 8)codeName = "Nougat";
        else if(release < 9)codeName = "Oreo";
        else if(release < 10)codeName = "Pie";

        return codeName;
    }

    /**
     * Parses the release the same way, so "8.1.0" gives 8.1; a string the parser rejects throws
     * NumberFormatException to the caller.
     */
    public static double currentVersionNumber(){
        return Double.parseDouble(android.os.Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)","$1"));
    }

	/**
	 * Posts {RecordId, ResponseData}, ignoring any JSON build error. On a 200 reply it clears the
	 * stored RECORDUNDERPROCESSING value, and when the response data has Status "FAILED" it also
	 * resets the seven push trigger flags. A failure reply changes nothing, so the record stays
	 * marked as under processing.
	 */
	public static void acknowledgePush(Integer pushRecordId, JSONObject jsonResponseDataObject, final Context context){
		JSONObject acknowledgement = new JSONObject();
		try {
			acknowledgement.put("RecordId", pushRecordId);
			acknowledgement.put("ResponseData", jsonResponseDataObject);
		} catch (JSONException e) {
		}
		ITMSRestInterface itmsRestInterface = new ITMSRestInterface(context);
		// The server URL is static on ITMSRestInterface, so each server call in this class sets it
		// from preferences first.
		ITMSRestInterface.setServerURL(getSharedPrefStringData(context, "APP_SERVER_URI"));
		itmsRestInterface.acknowledgeDriverPushCommand(acknowledgement, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 counts here; any other success code leaves the stored state as
				// it was.
				if (statusCode == 200) {
					try{
						String response = new String(responseBody , "UTF-8");


						if(jsonResponseDataObject != null){
							// The reset depends on the Status in the payload this device sent, not
							// on the server reply.
							if(jsonResponseDataObject.has("Status") && jsonResponseDataObject.optString("Status").equals("FAILED")) {
								Utility.setSharedPrefBooleanData(context, "AUTOSTARTPUSHTRIGGERED", false);
								Utility.setSharedPrefBooleanData(context, "STARTROUTEFROMPUSH", false);
								Utility.setSharedPrefBooleanData(context, "FORCEROUTEISRUNNING", false);
								Utility.setSharedPrefBooleanData(context, "AUTOENDPUSHTRIGGERED", false);
								Utility.setSharedPrefBooleanData(context, "ENDROUTEFROMPUSH", false);
								Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
								Utility.setSharedPrefBooleanData(context, "RESETSETTINGSTRIGGERED", false);
							}
						}

						Utility.setSharedPrefStringData(context,"RECORDUNDERPROCESSING","");



					} catch (UnsupportedEncodingException e) {

					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		}, context);

	}

    /**
     * registerReceiver with a null receiver returns the last sticky battery intent without
     * registering anything. The float cast comes before the division, so level 45 of scale 100
     * gives 45.0, and level 3 of scale 5 gives 60.0 rather than integer 0.
     */
    public static float getBatteryStatus(Context context)
    {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        return (float) rawlevel / scale * 100;
    }

    /**
     * Posts the current battery percentage and then acknowledges the push with the outcome; every
     * success, failure and exception path clears GETBATTERYTRIGGERED.
     */
    public static void reportBatteryLevel(final Integer pushRecordId, final Context context){

        final float batteryLevel = getBatteryStatus(context);
        JSONObject jsonBatteryLevel = new JSONObject();
        try {
            jsonBatteryLevel.put("batterylevel", batteryLevel);
        } catch (JSONException e) {
        }
        ITMSRestInterface itmsrestinterface = new ITMSRestInterface(context);
        ITMSRestInterface.setServerURL(getSharedPrefStringData(context, "APP_SERVER_URI"));
        itmsrestinterface.reportBatteryLevel(jsonBatteryLevel, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Status", "SUCCESS");
                    jsonObject.put("Reason", "");
                    jsonObject.put("Additional Data", batteryLevel);
                    // A null or non-positive record id skips the acknowledgement, so a report
                    // started without a push sends only the level.
                    if(pushRecordId != null && pushRecordId > 0)
                        acknowledgePush(pushRecordId, jsonObject, context);
                    Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
                }catch (JSONException e) {
                    Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
                }
                catch (Exception e) {
                    Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Status", "FAILED");
                    jsonObject.put("Reason", "Server Error Posting Battery Level");
                    // The failure path takes its record id from RECORDUNDERPROCESSING rather than
                    // from pushRecordId. When that value is "" or not a number, parseInt throws,
                    // the catch clears the flag, and no acknowledgement is sent.
                    String recordUnderProcessing = Utility.getSharedPrefStringData(context, "RECORDUNDERPROCESSING");
                    if(Integer.parseInt(recordUnderProcessing) > 0)
                        acknowledgePush(Integer.parseInt(recordUnderProcessing), jsonObject, context);
                    Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
                }catch (JSONException e) {
                    Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
                }
                catch (Exception e) {
                    Utility.setSharedPrefBooleanData(context, "GETBATTERYTRIGGERED", false);
                }
            }
        }, context);
    }



	/**
	 * Posts one zone event. Note the mapping: studentID goes to RouteDetailsId and recordId to
	 * RouteTrackId. Neither reply changes any stored state, and a failed post is not retried.
	 */
	public static void sendZoneUpdate(String recordId, String studentID, String modeType, String place, String eventType, String time,final Context context){
		JSONObject zoneUpdateObject = new JSONObject();
		try {
			zoneUpdateObject.put("RouteDetailsId",studentID);
			zoneUpdateObject.put("RouteTrackId",recordId);
			zoneUpdateObject.put("Mode",modeType);
			zoneUpdateObject.put("EventPlace",place);
			zoneUpdateObject.put("EventType",eventType);
			zoneUpdateObject.put("EventTime",time);
		} catch (JSONException e) {
		}
		ITMSRestInterface itmsRestInterface = new ITMSRestInterface(context);
		ITMSRestInterface.setServerURL(getSharedPrefStringData(context, "APP_SERVER_URI"));
		itmsRestInterface.zoneUpdate(zoneUpdateObject, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try{
						String response = new String(responseBody , "UTF-8");

					} catch (UnsupportedEncodingException e) {

					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		}, context);

	}

	/**
	 * Allows a start from two hours before the required start time until an hour after it. Take a
	 * required time of 09:30. At 08:xx and 09:xx the result is always true. At 07:45 it is true,
	 * because the minute 45 is past 30, but at 07:15 it is false. At 10:15 it is true, because 15
	 * is before 30, but at 10:45 it is false. Any other hour gives false.
	 */
	public static boolean  canStartRoute(Context context, String reqStartTime){
		ServiceUtils serviceUtils = new ServiceUtils(context);
		// A null or empty required time refuses the start without parsing anything.
		if(reqStartTime == null || reqStartTime.equals("")){
			return false;
		}
		Calendar reqCalTime = serviceUtils.getReqCalTime(reqStartTime);
		int reqHour = reqCalTime.get(Calendar.HOUR_OF_DAY);
		Calendar cal = Calendar.getInstance();
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		//Same Hour
		if(reqCalTime.get(Calendar.HOUR_OF_DAY) == currentHour){
			return true;
		}else if(reqCalTime.get(Calendar.HOUR_OF_DAY) - currentHour == 2 || reqCalTime.get(Calendar.HOUR_OF_DAY) - currentHour == 1  ){
			if(currentMinute > reqCalTime.get(Calendar.MINUTE) || reqCalTime.get(Calendar.HOUR_OF_DAY) - currentHour == 1)
				return true;
			else
				return false;
		}else{
			if(currentHour - reqCalTime.get(Calendar.HOUR_OF_DAY) == 1 ){
				if(currentMinute < reqCalTime.get(Calendar.MINUTE))
					return true;
				else
					return false;
			}else{
				return false;
			}
		}
	}


	/**
	 * Allows ending only during the required hour, ignoring minutes: for a required 15:50 it is
	 * true from 15:00 through 15:59 and false at 16:05.
	 */
	public static boolean canEndRoute(Context context, String reqEndTime) {
		ServiceUtils serviceUtils = new ServiceUtils(context);
		boolean result = false;
		if(reqEndTime == null || reqEndTime.equals("")){
			return result;
		}
		Calendar reqCalTime = serviceUtils.getReqCalTime(reqEndTime);
		int reqHour = reqCalTime.get(Calendar.HOUR_OF_DAY);
		Calendar cal = Calendar.getInstance();
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		if(reqCalTime.get(Calendar.HOUR_OF_DAY) == currentHour){
			result = true;
		}
		return result;
	}

	/**
	 * Stores the device's default NFC adapter in the static field and returns it, or returns null
	 * when the device has no NFC.
	 */
	public static NfcAdapter getNfcAdapter(RequestDetailActivity requestDetailActivity) {
		nfcAdapter = NfcAdapter.getDefaultAdapter(requestDetailActivity);
		if(nfcAdapter != null){
			return nfcAdapter;
		}else{
			return null;
		}
	}

	public static void setSelectedStudent(ArrayList<StudentDetails> studentList) {
		selectedStudent = studentList;
	}

	public static ArrayList<StudentDetails> getSelectedStudent() {
		return selectedStudent;
	}

	public static void setSelectedPoint(ArrayList<PickUpPoints> pointList) {
		selectedPoint = pointList;
	}

	public static ArrayList<PickUpPoints> getSelectedPoint() {
		return selectedPoint;
	}
	public static void setpickupPoints(ArrayList<PickUpPoints> pointList) {
		pickupPoints = pointList;
	}

	public static ArrayList<PickUpPoints> getpickupPoints() {
		return pickupPoints;
	}

	public static void setStudentList(ArrayList<StudentDetails> studentList) {
		Utility.studentList = studentList;
	}

	public static ArrayList<StudentDetails> getStudentList() {
		return studentList;
	}

	public static void setSelectedAbsentStudent(ArrayList<StudentDetails> studentList) {
		selectedAbsentStudent = studentList;
	}

	public static ArrayList<StudentDetails> getSelectedAbsentStudent() {
		return selectedAbsentStudent;
	}
}
