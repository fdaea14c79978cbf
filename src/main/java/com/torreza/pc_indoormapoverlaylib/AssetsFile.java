/*
 * Opens a named file inside an asset folder through AssetManager.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetsFile implements AbstractFile {
    public AssetsFile(AssetManager manager, String folderName, String name) {
        m_manager = manager;
        m_folderName = folderName;
        m_name = name;
    }

    @Override
    public InputStream getInputStream() {
        // The path is folder plus separator plus name. If open throws, the exception is dropped
        // and null is returned, so callers must check for null and close any stream they get.
        InputStream is = null;
        try {
            is = m_manager.open(m_folderName + File.separator + m_name);
        }
        catch (IOException e) {
        }
        return is;
    }

    @Override
    public String getName() {
        return m_name;
    }

    private AssetManager m_manager;
    private String m_folderName;
    private String m_name;
};
