/*
 * Copies the six bill-cycle start and end date fields between a DataPlanInfo held from
 * construction and a JSONObject, using fixed keys in both directions. Reading writes into that
 * shared object in place, and writing builds a fresh JSONObject. A caught failure is logged and
 * reported as false or null. A read can stop partway, leaving earlier fields already updated.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import org.json.me.JSONObject;
import com.bratavio.lib.logging.LogHelper;

class BillCycleInfoJson {

	BillCycleInfoJson(final DataPlanInfo the_info)
	{
		info = the_info;
	}

	public boolean readFromJson(final JSONObject data)
	{
		boolean readok;

		readok = true;

		try
		{
			// Absent keys fall back to day 1, month 0, year 1970 instead of keeping the old
			// values.
			info.startDay = data.optInt("startDay", 1);
			info.startMonth = data.optInt("startMonth", 0);
			info.startYear = data.optInt("startYear", 1970);
			info.endDay = data.optInt("endDay", 1);
			info.endMonth = data.optInt("endMonth", 0);
			info.endYear = data.optInt("endYear", 1970);
		}
		catch (Exception err)
		{
			//log the exception...
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "BillCycleInfo json read() failed.", err, true);
			readok = false;
		}

		return readok;
	}

	public JSONObject writeToJson()
	{
		JSONObject objData;

		try
		{
			objData = new JSONObject();
			objData.put("startDay", info.startDay);
			objData.put("startMonth", info.startMonth);
			objData.put("startYear", info.startYear);
			objData.put("endDay", info.endDay);
			objData.put("endMonth", info.endMonth);
			objData.put("endYear", info.endYear);
		}
		catch (Exception err)
		{
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "BillCycleInfo json write() failed.", err, true);
			// On failure the caller gets null, never a partly filled object.
			objData = null;
		}

		return objData;
	}

	final DataPlanInfo info;
}
