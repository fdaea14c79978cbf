package com.torreza.pc_indoormapoverlaylib;

/**
 * A venue's data folder: its layers, Routes and CategoryKeywords.
 */
public interface AbstractFolder {
    /**
     * null when the folder cannot be listed.
     */
    AbstractFile[] listFiles();

    /**
     * Opens one file of the folder by name, e.g. Routes or CategoryKeywords.
     */
    AbstractFile file(String name);
}
