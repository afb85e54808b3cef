package com.bratavio.platform.documentvault.ui.filelist;

import java.io.File;
import java.util.Comparator;

/**
 * Class to keep the {@link File} object and its title
 */
class FileItem
{
    /**
     * Comparator Object for Comparing file info objects.
     */
    public static Comparator<FileItem> comparator = new FileItemComparator();

    private String name;
    private File file;

    /**
     * Constructor
     * @param file {@link File} object.
     */
    public FileItem(final File file) {
        this.file = file;
        // The name is taken once, at construction.
        name = file.getName();
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "fileName='" + name + '\'' +
                '}';
    }

    @SuppressWarnings("javadoc")
	@Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof FileItem)) {
            return false;
        }

        final FileItem fileItem = (FileItem) obj;
        // Two items are equal when their files have the same absolute path, whatever their names.
        return file.getAbsolutePath().equals(fileItem.getFile().getAbsolutePath());

    }


}
