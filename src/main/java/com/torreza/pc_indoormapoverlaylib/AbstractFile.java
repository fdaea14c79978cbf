package com.torreza.pc_indoormapoverlaylib;

import java.io.InputStream;

/**
 * A file of a venue folder.
 */
public interface AbstractFile {
    /**
     * null when the file cannot be opened.
     */
    InputStream getInputStream();

    String getName();
}
