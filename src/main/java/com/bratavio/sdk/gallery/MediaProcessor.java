/*
 * Contract for components that report readiness and process locked media info.
 */
package com.bratavio.sdk.gallery;

import com.bratavio.sdk.media.info.LockMediaInfo;

public interface MediaProcessor {
    boolean isReady();
    void process(LockMediaInfo info);
}
