/*
 * Keeps one RootFileObserver per root and starts or stops them as a group, with watchDepth
 * counting nested start calls so observers start only on the first start and stop only when the
 * count falls back to zero. The roots list passed in is kept and added to, not copied. A root
 * added while running is started at once and handed media state 2 for its own path, the same call
 * a mount broadcast delivers.
 */
package com.bratavio.sdk.fileevent;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Vector;

class FileMonitor {
    private ArrayList<String> roots;
    private Vector observers;
    private int watchDepth;

    public FileMonitor(ArrayList<String> roots) {
        this.roots = roots;
        int N = roots.size();
        this.observers = new Vector();
        this.watchDepth = 0;
        for (int i = 0; i < N; i++) {
            this.observers.addElement(new RootFileObserver(this, (String) roots.get(i)));
        }
    }

    public void addRoot2(String root) {
        synchronized (this) {
            // Duplicate paths are ignored, keeping one observer per root.
            if (this.roots.contains(root)) {
                LogHelper.log("FileEventSdk", 1, "FileMonitor: addRoot(): not adding as already added");
            } else {
                this.roots.add(root);
                RootFileObserver rfo = new RootFileObserver(this, root);
                this.observers.addElement(rfo);
                if (this.watchDepth > 0) {
                    rfo.start();
                    rfo.onMediaStateChanged(2, root);
                }
            }
        }
    }

    public void start() {
        synchronized (this) {
            if (this.watchDepth == 0) {
                for (int i = 0; i < this.observers.size(); i++) {
                    ((RootFileObserver) this.observers.elementAt(i)).start();
                }
            }
            this.watchDepth++;
        }
    }

    public void stop() {
        synchronized (this) {
            this.watchDepth--;
            if (this.watchDepth == 0) {
                for (int i = 0; i < this.observers.size(); i++) {
                    ((RootFileObserver) this.observers.elementAt(i)).stop();
                }
            }
        }
    }
}
