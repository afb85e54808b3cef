/*
 * Records, at construction time, the last dates of six device activities taken from the shared
 * Activity instance: lock, image capture, auto dial, auto receive, audio recording and video
 * recording. Each date is paired with its key through a named index, and the class has no endpoint
 * of its own.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.rdm.data.activity.Activity;

public class DeviceActivityDates extends JsonMessage {

    /**
     * Field initializers run after super(6) returns and before the constructor body, so these
     * indexes are already set when initFieldNames and the value assignments use them; keys and
     * values must share an index for each pair.
     */
    private int lastDeviceLockedDateIndex = 0;
    private int lastImageCapturedDateIndex = 1;
    private int lastAutoDialedDateIndex = 2;
    private int lastAutoReceivedDateIndex = 3;
    private int lastAudioRecordedDateIndex = 4;
    private int lastVideoRecordedDateIndex = 5;

    public DeviceActivityDates() {
        super(6);
        initFieldNames();

        values[lastDeviceLockedDateIndex] = Activity.getInstance().getLastDeviceLockedDate();
        values[lastImageCapturedDateIndex] = Activity.getInstance().getLastImageCapturedDate();
        values[lastAutoDialedDateIndex] = Activity.getInstance().getLastAutoDialedDate();
        values[lastAutoReceivedDateIndex] = Activity.getInstance().getLastAutoReceivedDate();
        values[lastAudioRecordedDateIndex] = Activity.getInstance().getLastAudioRecordedDate();
        values[lastVideoRecordedDateIndex] = Activity.getInstance().getLastVideoRecordedDate();
    }

    private void initFieldNames() {
        keys[lastDeviceLockedDateIndex] = "lastDeviceLockedDate";
        keys[lastImageCapturedDateIndex] = "lastImageCapturedDate";
        keys[lastAutoDialedDateIndex] = "lastAutoDialedDate";
        keys[lastAutoReceivedDateIndex] = "lastAutoReceivedDate";
        keys[lastAudioRecordedDateIndex] = "lastAudioRecordedDate";
        keys[lastVideoRecordedDateIndex] = "lastVideoRecordedDate";
    }

    @Override
    public String getEndpoint() {
        return null;
    }
}
