/*
 * Stores one threat record, either for an installed app (threatType 0) or for a file (threatType
 * 1), together with its scan id, event source, resolution and the virus database version and date.
 * A record is built from raw values, from an ApplicationThreat or from ThreatDetails. toEvent
 * turns a record back into the matching one of those two objects, so the ThreatDetails constructor
 * and toEvent must keep the same field mapping.
 */
package com.bratavio.sdk.antivirus;

public class ThreatEntry {
    private int actionTaken;
    private String applicationThreatName;

    private String applicationThreatPackageName;
    private int eventSource;
    private int foundIn;
    private String location;
    private int resolution;
    private int scanId;
    private int threatType;
    private long timestamp;
    private long virusDbDate;
    private String virusDbVersion;
    private String virusName;
    private int virusType;

    /**
     * Takes every field directly. A null application name or package name becomes an empty string,
     * but location and virus name are kept as passed, null included.
     */
    public ThreatEntry(int mthreatType, int mfoundIn, int mresolution, int mactionTaken, String mlocation, String mvirusName, int mvirusType, long mtimestamp, int mscanId, String mapplicationThreatName, String mapplicationThreatPackageName, int meventSource, String mvirusDbVersion, long mvirusDbDate) {
        this.location = "";
        this.virusName = "";
        this.applicationThreatName = "";
        this.applicationThreatPackageName = "";
        this.virusDbVersion = "";
        this.threatType = mthreatType;
        this.foundIn = mfoundIn;
        this.resolution = mresolution;
        this.actionTaken = mactionTaken;
        this.location = mlocation;
        this.virusName = mvirusName;
        this.virusType = mvirusType;
        this.timestamp = mtimestamp;
        this.scanId = mscanId;
        if (mapplicationThreatPackageName == null) {
            mapplicationThreatPackageName = "";
        }
        if (mapplicationThreatName == null) {
            mapplicationThreatName = "";
        }
        this.applicationThreatPackageName = mapplicationThreatPackageName;
        this.applicationThreatName = mapplicationThreatName;
        this.eventSource = meventSource;
        // A null version, or a date of exactly -1, is replaced by the value AntivirusController
        // returns at construction time. Any other date, 0 included, is kept as given.
        if (mvirusDbVersion == null) {
            mvirusDbVersion = AntivirusController.getVdbVersion();
        }
        if (mvirusDbDate == -1) {
            mvirusDbDate = AntivirusController.getVdbDate();
        }
        this.virusDbVersion = mvirusDbVersion;
        this.virusDbDate = mvirusDbDate;
    }

    /**
     * Copies an app threat: action, virus name, kind, source directory (used as location), label
     * and package name come from the ApplicationThreat. The database fields are read from
     * AntivirusController at this point.
     */
    public ThreatEntry(ApplicationThreat applicationThreat, int mfoundIn, int mresolution, long mtimestamp, int mscanId, int meventSource) {
        this.threatType = 0;
        this.foundIn = mfoundIn;
        this.resolution = mresolution;
        this.actionTaken = applicationThreat.getAction();
        this.location = applicationThreat.sourceDir;
        this.virusName = applicationThreat.getVirusName();
        this.virusType = applicationThreat.getThreatKind();
        this.timestamp = mtimestamp;
        this.scanId = mscanId;
        this.applicationThreatName = applicationThreat.appLabel;
        this.applicationThreatPackageName = applicationThreat.packageName;
        this.eventSource = meventSource;
        this.virusDbVersion = AntivirusController.getVdbVersion();
        this.virusDbDate = AntivirusController.getVdbDate();
    }

    /**
     * Maps the file fields crosswise: the details' resolution becomes actionTaken and their action
     * code becomes virusType, while the resolution argument is stored as this entry's resolution.
     * toEvent applies the reverse mapping.
     */
    public ThreatEntry(ThreatDetails details, int mfoundIn, int mresolution, long mtimestamp, int mscanId, int meventSource) {
        this.threatType = 1;
        this.foundIn = mfoundIn;
        this.resolution = mresolution;
        this.actionTaken = details.getResolution();
        this.location = details.getLocation();
        this.virusName = details.getThreatName();
        this.virusType = details.getActionTaken();
        this.timestamp = mtimestamp;
        this.scanId = mscanId;
        this.applicationThreatName = "";
        this.applicationThreatPackageName = "";
        this.eventSource = meventSource;
        this.virusDbVersion = AntivirusController.getVdbVersion();
        this.virusDbDate = AntivirusController.getVdbDate();
    }

    public int getThreatType() {
        return this.threatType;
    }

    public int getFoundIn() {
        return this.foundIn;
    }

    public int getResolution() {
        return this.resolution;
    }

    public void setResolution(int mresolution) {
        this.resolution = mresolution;
    }

    public int getActionTaken() {
        return this.actionTaken;
    }

    public String getLocation() {
        return this.location;
    }

    public String getVirusName() {
        return this.virusName;
    }

    public int getVirusType() {
        return this.virusType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getScanId() {
        return this.scanId;
    }

    public String getApplicationThreatName() {
        return this.applicationThreatName;
    }

    public int getEventSource() {
        return this.eventSource;
    }

    public String getVirusDbVersion() {
        return this.virusDbVersion;
    }

    public long getVirusDbDate() {
        return this.virusDbDate;
    }

    @Override
    public String toString() {
        return "ThreatEntry{threatType=" + this.threatType + ", foundIn=" + this.foundIn + ", resolution=" + this.resolution + ", actionTaken=" + this.actionTaken + ", location='" + this.location + '\'' + ", virusName='" + this.virusName + '\'' + ", virusType=" + this.virusType + ", timestamp=" + this.timestamp + ", scanId=" + this.scanId + ", applicationThreatName='" + this.applicationThreatName + '\'' + ", applicationThreatPackageName='" + this.applicationThreatPackageName + '\'' + ", eventSource=" + this.eventSource + ", virusDbVersion='" + this.virusDbVersion + '\'' + ", virusDbDate=" + this.virusDbDate + '}';
    }

    /**
     * Rebuilds the source object: threatType 1 gives ThreatDetails and any other value gives an
     * ApplicationThreat. For type 1, actionTaken goes back into the details' resolution and
     * virusType into their action code, so an entry built from details hands back the same values.
     * Setting the location also fills in the details' package name.
     */
    public Object toEvent() {
        if (getThreatType() == 1) {
            ThreatDetails details = new ThreatDetails();
            details.setResolution(this.actionTaken);
            details.setLocation(this.location);
            details.setTimestamp(this.timestamp);
            details.setThreatName(this.virusName);
            details.setActionTaken(this.virusType);
            return details;
        }
        // Only package name, virus name, kind, timestamp and action are passed to the
        // ApplicationThreat, and the label is set afterwards. Location, scan id and the database
        // fields are not passed.
        ApplicationThreat appThreat = new ApplicationThreat(new InstalledApp(this.applicationThreatPackageName), this.virusName, this.virusType, this.timestamp, this.actionTaken, null);
        appThreat.appLabel = this.applicationThreatName;
        return appThreat;
    }

    public String getApplicationThreatPackageName() {
        return this.applicationThreatPackageName;
    }
}
