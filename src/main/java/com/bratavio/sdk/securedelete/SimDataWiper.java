/*
 * Wipes contacts and then SMS from the SIM cards, reporting progress to the callback under code 16
 * and checking for cancellation before, between and inside each step. wipe drives the sequence and
 * turns the two deletion counts into the result and state codes of a shared WipeResult. The
 * helpers also write progress percentages into that same WipeResult. The smsCount field is filled
 * before deletion starts and serves as the denominator for SMS progress.
 */
package com.bratavio.sdk.securedelete;

import android.content.Context;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.system.telephony.sms.SmsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * this class implements wiping of SMS / contacts from SIM card
 *
 */
class SimDataWiper implements Wiper 
{
	private WipeCallback reporter;
	private WipeResult result;
	/**
	 * Total SMS counted before deletion; the local smsCount in wipe holds the number deleted.
	 */
	private int smsCount;


	SimDataWiper(WipeCallback callback) 
	{
		this.reporter = callback;
	}


	@Override
	public WipeResult wipe(Context ctx, int mode)
	{
		result = new WipeResult(0,0);
		WipeResult resultTemp;
		int contactCount = 0;
		int smsCount = 0;
		reporter.onProgress(16, result);
		if(reporter.isCancelled())
		{
			// Cancellation before any work returns result 2 and state 3 without counting or
			// deleting anything.
			result.result = 2;
			result.state = 3;
			resultTemp = result;
		}
		else
		{
			// count sms to delete
			this.smsCount = SmsUtils.getSmsCount(ctx);
			if(!reporter.isCancelled())
			{
				// delete contacts
				contactCount = wipeContacts(ctx, mode);

			}

			// SMS deletion is skipped when the device reports no SMS at all, which leaves the SMS
			// count at 0.
			if(!reporter.isCancelled() && SmsUtils.hasAnySms(ctx))
			{
				// delete sms
				smsCount = wipeSimSms(ctx, mode);
			}


			// Cancellation takes precedence over the counts, so a run stopped midway reports
			// result 2 even if some entries were deleted.
			if(reporter.isCancelled())
			{
				result.result = 2;
				result.state = 3;
				LogHelper.log("Secure Delete", 1, "Sim data : cancelled by user : ");
			}
			else if(contactCount == 0 && smsCount == 0)
			{
				result.result = 4;
				result.state = 4;
				LogHelper.log("Secure Delete", 1, "NO SIM DATA: ");
			}
			else if(contactCount > 0 || smsCount > 0)
			{
				result.result = 1;
				result.state = 4;
				LogHelper.log("Secure Delete", 1, "SIM DATA WIPED SUCCESSFULLY: "+contactCount+" : "+smsCount);
			}
			else
			{
				result.result = 2;
				result.state = 4;
				LogHelper.log("Secure Delete", 1, "SIM DATA WIPE FAILED: "+contactCount+" : "+smsCount);
			}
			resultTemp = result;
		}
		return resultTemp;
	}



	/**
	 * @param ctx
	 * @return contact count
	 */
	private int wipeContacts(Context ctx, int mode)
	{
		int contactCount = 0;
		// Progress for both SIMs divides by this overall contact count. For example, the 10th SIM
		// 1 entry of 40 contacts reports 25 percent, and the SIM 2 counter starts again from zero.
		HashMap<String, String> sim1Contacts = ContactManager.getSim1Contacts(ctx);
		int totalContacts = ContactManager.countContacts(ctx);
		if(sim1Contacts != null && !sim1Contacts.isEmpty())
		{
			Set<Entry<String, String>> phoneSet = sim1Contacts.entrySet();
			int progressCount = 0;
			for (Entry<String, String> entry : phoneSet)
			{
				// Returning on cancellation also skips the bulk raw SIM contact deletion at the
				// end.
				if(reporter.isCancelled()) return contactCount;
				String name = (String)entry.getKey();
				String phoneNumber = (String)entry.getValue();
				if(ContactManager.deleteSimEntryByType(ctx, ContactManager.SIM_URI, name, phoneNumber,mode)){
					contactCount++;
				}
				progressCount++;
				result.progress = ((float)progressCount/(float)totalContacts) * 100f;
				reporter.onProgress(16, result);
			}
		}
		else
		{
			LogHelper.log("Secure Delete", 1, "no contacts in sim1");
		}

		HashMap<String, String> sim2Contacts = ContactManager.getSim2Contacts(ctx);
		if(sim2Contacts != null && !sim2Contacts.isEmpty())
		{
			Uri simUri = ContactManager.getSim2Uri2(ctx.getContentResolver());
			// Without a SIM 2 URI, its contacts are not deleted one by one, though the raw
			// deletion below still runs.
			if(simUri != null){
				Set<Entry<String, String>> phoneSet = sim2Contacts.entrySet();
				int sim2ProgressCount = 0;
				for (Entry<String, String> entry : phoneSet)
				{
					if(reporter.isCancelled()) return contactCount;
					String name = (String)entry.getKey();
					String phoneNumber = (String)entry.getValue();

					if(ContactManager.deleteSimEntryByType(ctx, simUri, name, phoneNumber,mode)){
						contactCount++;
					}
					sim2ProgressCount++;
					result.progress = ((float)sim2ProgressCount/(float)totalContacts) * 100f;
					reporter.onProgress(16, result);
				}
			}
		}
		else
		{
			LogHelper.log("Secure Delete", 1, "no contacts in sim2");
		}

		// Raw SIM contacts removed in bulk are added to the per-entry count.
		contactCount=contactCount+ContactManager.deleteAllRawSimContacts2(ctx);
		return contactCount;
	}

	/**
	 * wipes sms from ctx
	 * @param ctx
	 * @return sms count
	 */
	private int wipeSimSms(Context ctx,int mode)
	{
		int smsCount = deleteSimSms(ctx, mode);
		// A -1 from deleteSimSms becomes 0, so wipe treats it as nothing deleted.
		if(smsCount == -1) smsCount = 0;
		return smsCount;
	}

	/**
	 * delete all sms from sim
	 * @param ctx
	 * @return delete Count
	 */
	private int deleteSimSms(Context ctx,int mode)
	{
		int deleteCount = 0;
		ArrayList<SmsContent>smsList = SmsUtils.getSimMessages(ctx, null);
		if(smsList != null && smsList.size() > 0)
		{
			int len = smsList.size();
			LogHelper.log("Secure Delete", 1, "sim sms count :"+len);
			for(int i=0;i<len;i++)
			{
				// Breaking on cancellation keeps the count of SMS already wiped.
				if(reporter.isCancelled()) break;

				SmsContent sms = smsList.get(i);
				if(sms != null)
				{
					if(SmsUtils.secureWipeSimSms(ctx, sms.getId(), mode)){
						deleteCount++;
					}
					// Progress divides the loop index by the total counted in wipe, so the 5th of
					// 20 messages (i = 4) reports 20 percent.
					result.progress = ((float)i/(float)smsCount) * 100f;
					reporter.onProgress(16, result);
				}
			}
		}
		LogHelper.log("Secure Delete", 1,"deleteAllSIM :: deleteCount : "+deleteCount );
		return deleteCount;
	}
}
