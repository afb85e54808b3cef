/*
 * Records the outcome of a scan-engine file download: a final status code, a final error code,
 * optional per-file FileInfo records and optional mirror links. Files are appended through
 * addFileInfo, and counts are worked out from that list on demand. toJson and fromJson convert the
 * status, error, file records and links to and from JSON text under fixed KEY_ names. The
 * description is never serialized by either method.
 */
package com.bratavio.platform.scan.engine.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanEngineFileDownloadEvent {

    private int finalStatus;
    private int finalError;
    private String description;

    /**
     * Both lists stay null until first filled, so their getters can return null; the counting and
     * serializing methods check for this before use.
     */
    private List<FileInfo> fileInfos = null;
    private List<String> mirrorLinks = null;

    public void addFileInfo(FileInfo fileInfo) {
        if (fileInfos == null) {
            fileInfos = new ArrayList<>();
        }

        fileInfos.add(fileInfo);
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public int getFileInfoCount() {
        return (fileInfos == null || fileInfos.size() == 0) ? 0 : fileInfos.size();
    }

    /**
     * Counts records whose getPriority value is 2; for three files with values 0, 2, 2 the result
     * is 2, and a null or empty list gives 0.
     */
    public int getFailedFileCount() {
        int failedFileCount = 0;

        if (fileInfos != null && fileInfos.size() != 0) {
            for (FileInfo fileInfo : fileInfos) {
                // file status 2 counts as a failed file
                if (2 == fileInfo.getPriority()){
                    failedFileCount += 1;
                }
            }
        }

        return failedFileCount;
    }

    public int getFinalStatus() {
        return finalStatus;
    }

    public void setFinalStatus(int finalStatus) {
        this.finalStatus = finalStatus;
    }

    public int getFinalError() {
        return finalError;
    }

    public void setFinalError(int finalError) {
        this.finalError = finalError;
    }

    public List<String> getMirrorLinks() {
        return mirrorLinks;
    }

    public void setMirrorLinks(List<String> mirrorLinks) {
        this.mirrorLinks = mirrorLinks;
    }

    /**
     * Shows only the status and error code, labelled mStatus and mErrorCode; file records, links
     * and description are left out.
     */
    @Override
    public String toString() {
        return "ScanEngineFileDownloadEvent{" +
                "mStatus=" + finalStatus +
                ", mErrorCode=" + finalError +
                '}';
    }

    /**
     * Returns the JSON text, or an empty string if a JSONException occurs while building it.
     */
    public String toJson() {
        String jsonObjString = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("KEY_FINAL_STATUS", getFinalStatus());
            jsonObject.put("KEY_FINAL_ERROR", getFinalError());

            JSONArray jsonArray = new JSONArray();
            // KEY_FILE_STATUS takes getPriority and KEY_FILE_ERROR takes getRetries; a null list
            // still yields an empty array, so the key is always written.
            if (fileInfos != null && fileInfos.size() > 0) {
                for (FileInfo fileInfo: fileInfos) {
                    JSONObject obj = new JSONObject();
                    obj.put("KEY_FILE_NAME", fileInfo.getName());
                    obj.put("KEY_FILE_STATUS", fileInfo.getPriority());
                    obj.put("KEY_FILE_ERROR", fileInfo.getRetries());

                    jsonArray.put(obj);
                }
            }
            jsonObject.put("KEY_FILE_INFO_LIST", jsonArray);

            // Reuses the variable for a fresh array; each link is wrapped in its own object under
            // KEY_MIRROR_LINK rather than stored as a bare string.
            jsonArray = new JSONArray();
            if (mirrorLinks != null && mirrorLinks.size() > 0) {
                for (String link : mirrorLinks) {
                    JSONObject obj = new JSONObject();
                    obj.put("KEY_MIRROR_LINK", link);
                    jsonArray.put(obj);
                }
            }
            jsonObject.put("KEY_ENGINE_MIRROR_LINKS", jsonArray);

            jsonObjString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjString;
    }

    /**
     * Parses text in the layout toJson writes, returning null if any JSONException is raised, such
     * as for a missing key or malformed text.
     */
    public static ScanEngineFileDownloadEvent fromJson(String jsonString) {
        ScanEngineFileDownloadEvent fileDownloadEvent = null;

        try {
            fileDownloadEvent = new ScanEngineFileDownloadEvent();
            JSONObject jsonObject = new JSONObject(jsonString);

            int finalStatus = (int) jsonObject.get("KEY_FINAL_STATUS");
            int finalError = (int) jsonObject.get("KEY_FINAL_ERROR");

            fileDownloadEvent.setFinalStatus(finalStatus);
            fileDownloadEvent.setFinalError(finalError);

            // An empty array adds nothing, so an event serialized with no files comes back with
            // fileInfos null rather than an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("KEY_FILE_INFO_LIST");
            int size = jsonArray.length();
            if (size > 0) {
                JSONObject obj;
                for (int i = 0; i < size; i++) {
                    obj = jsonArray.getJSONObject(i);
                    FileInfo finfo = new FileInfo(obj.getString("KEY_FILE_NAME"),
                            obj.getInt("KEY_FILE_STATUS"),
                            obj.getInt("KEY_FILE_ERROR"));

                    fileDownloadEvent.addFileInfo(finfo);
                }
            }

            jsonArray = jsonObject.getJSONArray("KEY_ENGINE_MIRROR_LINKS");
            size = jsonArray.length();
            // Likewise, an empty link array leaves mirrorLinks null after parsing.
            if (size > 0) {
                List<String> links = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    links.add(jsonArray.getJSONObject(i).getString("KEY_MIRROR_LINK"));
                }
                fileDownloadEvent.setMirrorLinks(links);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Discards the partly filled event, so a parse failure yields null rather than an
            // event with only some fields set.
            fileDownloadEvent = null;
        }

        return fileDownloadEvent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
