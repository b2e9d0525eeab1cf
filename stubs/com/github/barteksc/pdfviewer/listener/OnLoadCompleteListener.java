/*
 * Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no registry serves
 * in a form that runs on this machine: told the page count once a document is loaded.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
