/*
 * Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no registry serves
 * in a form that runs on this machine: told when one page cannot be drawn.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
