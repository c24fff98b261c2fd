package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.util.SimpleTimeZone;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event; data holds the JSON object text built by Builder, and sequenceNumber may stay
 * null.
 */
public class BigQueryEvent {

	public Long sequenceNumber;
	public String data;


	/**
	 * Use BigQueryEvent.Builder.build() to create events with all required parameters.
	 */
	public BigQueryEvent(String data) {
		this.data = data;
	}

	public BigQueryEvent(Long sequenceNumber, String data) {
		this.sequenceNumber = sequenceNumber;
		this.data = data;
	}


	/**
	 * Get event's "gid" value.
	 * @return Group ID to check if event belongs to an active group.
	 */
	public String getGroupID()
	{
		try {
			// Throws a RuntimeException when data is not JSON or has no gid, so data must come
			// from Builder or an equivalent object.
			return new JSONObject(data).getString(Builder.ParamKeys.GID);
		} catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString()
	{
		return "BigQueryEvent [ sequenceNumber = " + sequenceNumber + ", data = '" + data + "' ]";
	}




	/**
	 * Collects event parameters in one JSONObject; build adds device flags and timestamps and may
	 * be called again, overwriting those keys.
	 */
	public static class Builder {

		public interface ParamKeys {
			String GID = "gid"; // group ID
			String EID = "eid"; // event ID
			String RES = "res";	// result

			String P1 = "p1";
			String P2 = "p2";
			String P3 = "p3";
			String P4 = "p4";
			String P5 = "p5";

			String DATA = "data";	// custom JSON string data

			String JB = "jb"; // is root
			String RP = "rp"; // rewarded push
			String WIFI = "wifi"; // has WiFi

			/* Added when the event is built */
			String RTS = "rts"; // reported timestamp
			String RTZO = "rtzo"; // reported time zone offset

			String SEQ_NUM = "seqNum";
		}

		private final static String TAG = "BigQueryEvent.Builder";

		private final static String REWARDED_PUSH_REQUEST = "rewardedPushRequest";

		private JSONObject data;


		/**
		 * Create BigQueryEvent.Builder with minimum required parameters.
		 * @param groupID is used to define group of events for custom tracking. Groups can be
		 *                set to be active/inactive from server.
		 * @param eventID defines a singular event in a group.
		 */
		public Builder(String groupID, String eventID) {
			// Group and event IDs are required because the tracker filters events by gid.
			Assert.assertNotNull(groupID);
			Assert.assertNotNull(eventID);

			data = new JSONObject();
			setParam(ParamKeys.GID, groupID);
			setParam(ParamKeys.EID, eventID);
		}

		/**
		 * Create BigQueryEvent that contains all the necessary extra parameters like WiFi and
		 * rewarded push flags.
		 * @return new BigQueryEvent.
		 */
		public BigQueryEvent build(Context context) {
			SharedPreferences prefs = Util.getAppSharedPreferences(context);

			// 0 when offline, 1 when online without WiFi, 2 on WiFi.
			int wifi = !Util.isOnline(context) ? 0 : !Util.isWifi(context) ? 1 : 2;
			boolean jb = Util.isPhoneRooted();
			boolean rp = prefs.getString(REWARDED_PUSH_REQUEST, "false").equals("true");

			// Add time stamp and time zone offset at time of event-building (rather than sending)
			// as the event may be stored a while before it is sent.
			long rts = System.currentTimeMillis();
			// Raw offset in milliseconds excludes daylight saving, e.g. 3600000 for UTC+1 all
			// year.
			int rtzo = SimpleTimeZone.getDefault().getRawOffset();

			try {
				data.put(ParamKeys.WIFI, wifi);
				data.put(ParamKeys.JB, jb);
				data.put(ParamKeys.RP, rp);

				data.put(ParamKeys.RTS, rts);
				data.put(ParamKeys.RTZO, rtzo);
			} catch (JSONException e) {
				Logger.error(TAG, e.getMessage());
				throw new RuntimeException(e);
			}

			// Stores a snapshot string; later setter calls on this builder do not change an event
			// already built.
			return new BigQueryEvent(data.toString());
		}



		/**
		 * Keys must be non-null and non-blank; a null value removes the key from the JSON object
		 * instead of storing it.
		 */
		private Builder setParam(String paramKey, Object value) {
			Assert.assertNotNull("BQ event param must not null!", paramKey);
			Assert.assertFalse("BQ event param must not be empty!", paramKey.trim().isEmpty());

			try {
				data.put(paramKey, value);
			} catch (JSONException e) {
				Logger.warning(TAG, "Can't put param: '" + paramKey + "' with value: " + value);
				throw new RuntimeException(e);
			}

			return this;
		}

		public Builder setElapsedTime(Long elapsed) {
			return setParam(ParamKeys.RES, elapsed);
		}

		public Builder setP1(String p1) {
			return setParam(ParamKeys.P1, p1);
		}

		public Builder setP2(String p2) {
			return setParam(ParamKeys.P2, p2);
		}

		public Builder setP3(Long p3) {
			return setParam(ParamKeys.P3, p3);
		}

		public Builder setP4(Long p4) {
			return setParam(ParamKeys.P4, p4);
		}

		public Builder setP5(String p5) {
			return setParam(ParamKeys.P5, p5);
		}

		public Builder setCustomData(String customData) {
			return setParam(ParamKeys.DATA, customData);
		}
	}



}
