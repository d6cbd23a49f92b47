// Stand-in for the Umeng update SDK: an update-check answer, the newer version and what changed
// (the app reads no field of it; the stand-in's dialog shows them).
package com.umeng.update;

public class UpdateResponse {

    public final String version;
    public final String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
