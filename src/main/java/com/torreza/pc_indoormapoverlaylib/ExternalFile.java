/*
 * Opens a java.io.File on the file system as an AbstractFile.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ExternalFile implements AbstractFile {
    public ExternalFile(File file) {
        m_file = file;
    }

    @Override
    public InputStream getInputStream() {
        // Returns null and logs if the file cannot be opened. The caller must close any stream
        // returned.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(m_file);
        }
        catch (FileNotFoundException ex) {
            Utils.Log("Load dictionary no file: "+ex.toString());
        }
        return inputStream;
    }

    @Override
    public String getName() {
        return m_file.getName();
    }

    private File m_file;
};
