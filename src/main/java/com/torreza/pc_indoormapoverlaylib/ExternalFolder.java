/*
 * Lists a directory on the file system as ExternalFile objects and builds entries by name.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.io.File;

public class ExternalFolder implements  AbstractFolder {
    public ExternalFolder(File folder) {
        m_folder = folder;
    }

    @Override
    public AbstractFile[] listFiles() {
        File[] files = m_folder.listFiles();
        ExternalFile[] nfiles = null;
        // File.listFiles returns null when the path is not a readable directory, and then this
        // method returns null too.
        if (files != null) {
            nfiles = new ExternalFile[files.length];
            int i = 0;
            for (File f : files) {
                nfiles[i] = new ExternalFile(f);
                ++i;
            }
        }
        return nfiles;
    }

    @Override
    public AbstractFile file(String name) {
        // The entry is created whether or not the file exists.
        File f = new File(m_folder, name);
        return new ExternalFile(f);
    }

    private File m_folder;
};
