/*
 * Worker thread started by PushGcmTaskService.onRunTask() that reads the task tag as a decimal
 * integer and runs the RDM card algorithm only for 751. Null params end the thread at once. A null
 * or non-numeric tag makes parseInt throw, and that error is logged and swallowed, as is any error
 * from the algorithm.
 */
package com.bratavio.platform.rdm.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.rdm.push.PushHelper;

/**
 *
 *	Runs the RDM card algorithm when the task's tag is the RDM task id (751).
 *
 */
class PushGcmTaskThread extends Thread
{
	final PushGcmTaskService	    service;
	final TaskParams				taskParams;

	PushGcmTaskThread(	PushGcmTaskService service,
	                    TaskParams taskParams)

	{
		this.service	= service;
		this.taskParams	= taskParams;
	}

	public void run()
	{
		if(null == this.taskParams)
			return;

		try
		{
			String taskTag = this.taskParams.getTag();
			int	   taskId  = Integer.parseInt(taskTag);

			// Tag "751" runs the algorithm, while "752" ends without doing anything.
			if(751 == taskId)
				PushHelper.executeRdmCardAlgorithm();
		}
		catch(Exception ex)
		{
			LogHelper.log("PUSH NOTIFICATION", 1, "PushGcmTaskService : onRunTask() ex "+ex);
			return;
		}
    }
}
