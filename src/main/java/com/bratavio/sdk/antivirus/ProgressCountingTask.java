package com.bratavio.sdk.antivirus;

import com.bratavio.lib.file.StorageFile;

/**
 * The file lister of an on-demand run: besides queueing readable files for the scanning thread it
 * counts the files it cannot hand on (unreadable, or reported directly) in the run's aggregate, as
 * files seen and skipped.
 */
class ProgressCountingTask extends FileLister {
    private final ScanResultAggregate aggregate;

    ProgressCountingTask(TaskQueue queue, String root, ScanResultAggregate aggregate) {
        super(queue, root);
        this.aggregate = aggregate;
    }

    ProgressCountingTask(TaskQueue queue, String[] paths, ScanResultAggregate aggregate) {
        super(queue, paths);
        this.aggregate = aggregate;
    }

    @Override
    public void onFileListed(StorageFile file) {
        onFileListed(file.getAbsolutePath());
    }

    public void onFileListed(String path) {
        synchronized (aggregate) {
            aggregate.totalFiles++;
            aggregate.skippedFilesVector.add(path);
        }
    }
}
