package com.daldato.appupdate;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the files an earlier update download left, by their name prefix.
 */
class OldFileFilter implements FileFilter {
    final UpdateManager manager;
    final String prefix;

    OldFileFilter(UpdateManager manager, String prefix) {
        this.manager = manager;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        // Directories are skipped even when their names match. The prefix check is case-sensitive.
        return file.isFile() && file.getName().startsWith(prefix);
    }
}
