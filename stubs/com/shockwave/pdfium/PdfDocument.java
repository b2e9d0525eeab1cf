/*
 * Stand-in for the PDF rendering library's document types (com.shockwave.pdfium), which no
 * registry serves in a form that runs on this machine: the document information and the
 * outline (bookmarks) that PDFView reads from a PDF file.
 */
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfDocument {

    private PdfDocument() {
    }

    /** The document information dictionary; a missing entry is null. Dates are as in the file. */
    public static class Meta {
        private final String title;
        private final String author;
        private final String subject;
        private final String keywords;
        private final String creator;
        private final String producer;
        private final String creationDate;
        private final String modDate;

        public Meta(String title, String author, String subject, String keywords, String creator,
                    String producer, String creationDate, String modDate) {
            this.title = title;
            this.author = author;
            this.subject = subject;
            this.keywords = keywords;
            this.creator = creator;
            this.producer = producer;
            this.creationDate = creationDate;
            this.modDate = modDate;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }

    /** One outline entry: its title, the 0-based page it points at, and its sub-entries. */
    public static class Bookmark {
        private final String title;
        private final long pageIdx;
        private final List<Bookmark> children;

        public Bookmark(String title, long pageIdx, List<Bookmark> children) {
            this.title = title;
            this.pageIdx = pageIdx;
            this.children = children == null ? new ArrayList<Bookmark>() : children;
        }

        public List<Bookmark> getChildren() {
            // This stub returns a read-only view, so adding a child through it throws, unlike
            // pdfium, whose getChildren returns its own changeable list.
            return Collections.unmodifiableList(children);
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
