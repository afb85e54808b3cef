package com.bratavio.sdk.networkmonitor;

import java.util.Calendar;

/**
 * This model class is used to hold the network settings configured by the user for each individual network plans(like: mobile plan, wi-fi plan, hot spot plan), separatly.
 */
public class IndividualNetworkPlanSettings implements Comparable
{
	public long dataUsageMaxAlertValue;
	public BillCycleInfo billCycleInfo = new BillCycleInfo();
	public DataPlanCallback callback;
	public long threshholdValue;
	public String networkType;
	public boolean autoContinue;
	public long rxValue;
	public long txValue;
	
	public int planId;
	
	/**
	 * The default start day is 1, which is the first of the month.
	 */
	public int monthlyPlanStartDay = 1;
	
	public String subscriberId;
	
	public long startOffset;

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		
		IndividualNetworkPlanSettings that = (IndividualNetworkPlanSettings)o;
		
		if(planId != that.planId) return false;
		// networkType must be non-null here and in hashCode, or these throw NullPointerException.
		// Only planId and networkType decide equality.
		return networkType.equals(that.networkType);
	}
	
	@Override
	public int hashCode()
	{
		int result = networkType.hashCode();
		result = 31 * result + planId;
		return result;
	}
	
	public Calendar getBillCycleCalendar()
	{
		// billCycleInfo is created with the object, so this needs no null check unless the field
		// is reassigned.
		return NetworkMonitorController.createEndOfDay(billCycleInfo.endYear,billCycleInfo.endMonth,billCycleInfo.endDay);
	}
	
	@Override
	public int compareTo(Object obj)
	{
		// Plans are ordered by planId, then by networkType ignoring case. Any other type, or null,
		// gives 1.
		int result = 1;
		//cast object to our required plan type
		if(obj instanceof IndividualNetworkPlanSettings)
		{
			IndividualNetworkPlanSettings inp = (IndividualNetworkPlanSettings)obj;
			// networkType is matched ignoring case here but matched exactly in equals. So "wifi"
			// and "WIFI" compare as 0 yet are not equal.
			if(inp.planId != this.planId)
				result = this.planId < inp.planId ? -1 : 1;
			else
				result = this.networkType.compareToIgnoreCase(inp.networkType);
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		return "IndividualNetworkPlanSettings{" +
				"dataUsageMaxAlertValue=" + dataUsageMaxAlertValue +
				", billCycleInfo=" + billCycleInfo +
				", callback=" + callback +
				", threshholdValue=" + threshholdValue +
				", networkType='" + networkType + '\'' +
				", autoContinue=" + autoContinue +
				", rxValue=" + rxValue +
				", txValue=" + txValue +
				", planId=" + planId +
				", monthlyPlanStartDay=" + monthlyPlanStartDay +
				", subscriberId='" + subscriberId + '\'' +
				", startOffset=" + startOffset +
				'}';
	}
}
