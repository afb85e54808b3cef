package com.bratavio.platform.appaccess;

public interface AppAccessListener {

    void onStart();

    void onFinish();

    void onProgress(int value);
}
