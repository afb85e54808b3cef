package com.bratavio.sdk.antivirus;

/**
 * This class is for storing threats related to {@link InstalledApp}. A threat contains virus details, time action taken.
 *
 */
public class ApplicationThreat extends InstalledApp {

	/* threat details */
	private String virusName;
	private int threatKind;
	private long time;

	/* action taken on this threat */
	private int action;

	/* data extra */
	private Object extra;

	public ApplicationThreat(InstalledApp app) {
		// Leaves virusName and extra null, and threatKind, time and action 0.
		this(app, null, 0, 0, null);
	}

	public ApplicationThreat(InstalledApp app, String virusName, int threatType, long timeStamp, Object shortReport) {
		// The action starts at 0 until setAction is called.
		this(app, virusName, threatType, timeStamp, 0, shortReport);
	}

	public ApplicationThreat(InstalledApp app, String virusName, int threatKind, long time, int action,
							 Object extra) {
		// Installed-app fields come from app; the threat fields follow.
		super(app);
		this.virusName = virusName;
		this.threatKind = threatKind;
		this.time = time;
		this.action = action;
		this.extra = extra;
	}

	public String getVirusName() {
		return virusName;
	}

	public int getThreatKind() {
		return threatKind;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Gets type of action taken on this threat.
	 * 
	 * @return Action taken on this threat.
	 */
	public int getAction() {
		return action;
	}

	/**
	 * 
	 * @return Extra data for this threat.
	 */
	public Object getExtra() {
		return extra;
	}

	/**
	 * Sets action taken against this threat.
	 * 
	 * @param action
	 *            Action taken.
	 */
	public void setAction(int action) {
		// The only field that can change after construction.
		this.action = action;
	}

	@Override
	public String toString() {
		// extra and the InstalledApp fields are not printed.
		return "ApplicationThreat{" +
				"virus='" + virusName + '\'' +
				", type=" + threatKind +
				", time=" + time +
				", action=" + action +
				'}';
	}
}
