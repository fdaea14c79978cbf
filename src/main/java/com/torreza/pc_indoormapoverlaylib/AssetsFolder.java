/*
 * Lists and names files of one asset folder as AssetsFile objects that share its AssetManager and
 * folder name.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.res.AssetManager;

import java.io.IOException;

public class AssetsFolder implements AbstractFolder {
    public AssetsFolder(AssetManager manager, String folderName) {
        m_manager =manager;
        m_folderName = folderName;
    }

    @Override
    public AbstractFile[] listFiles() {
        try {
            AssetsFile[] files = null;
            // A failed listing throws IOException, and that makes this method return null rather
            // than an empty array.
            String[] assets = m_manager.list(m_folderName);
            files = new AssetsFile[assets.length];
            int i = 0;
            for (String asset : assets) {
                files[i] = new AssetsFile(m_manager, m_folderName, asset);
                ++i;
            }
            return files;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public AbstractFile file(String name) {
        // Builds the entry without checking that the asset exists. A missing name only shows up
        // later as a null stream.
        return new AssetsFile(m_manager, m_folderName, name);
    }

    private AssetManager m_manager;
    private String m_folderName;
};
