package com.bratavio.platform.analytics;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for the Google Analytics exception report set up by
 * {@link GoogleAnalyticsTracker}: the root cause's class, the frame it was thrown from and the thread.
 */
public class InitTask implements ExceptionParser
{
	private final GoogleAnalyticsTracker analyticsTracker;

	public InitTask(GoogleAnalyticsTracker analyticsTracker)
	{
		this.analyticsTracker = analyticsTracker;
	}

	@Override
	public String getDescription(String threadName, Throwable throwable)
	{
		Throwable cause = throwable;
		while (cause.getCause() != null && cause.getCause() != cause)
		{
			cause = cause.getCause();
		}
		StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
		StackTraceElement[] trace = cause.getStackTrace();
		if (trace != null && trace.length > 0)
		{
			description.append(" (@").append(trace[0].getClassName()).append(':')
					.append(trace[0].getMethodName()).append(':').append(trace[0].getLineNumber()).append(')');
		}
		if (threadName != null)
		{
			description.append(" {").append(threadName).append('}');
		}
		return description.toString();
	}
}
