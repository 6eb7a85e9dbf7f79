/*
 * Holds the public fields of one listed file and sorts lists of such items in place. sort maps an
 * integer code to one of six comparators: 0 and 1 order by title ignoring case, 2 and 3 by size,
 * and 4 and 5 by dateModified, each pair ascending then descending. MusicFragment passes its saved
 * preference, or the index picked in its sort dialog, as that code, so the dialog's entries must
 * follow this order.
 */
package com.pritalia.shareapps.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileItem implements Serializable {
    public String title;
    public long size;
    public long dateModified;
    public String filePath;
    public long transferred;
    public boolean selected = false;

    /**
     * The wildcard accepts lists of subclasses such as MusicFragment.AudioTrack. The list is
     * reordered in place, and Collections.sort is stable, so items that compare equal keep their
     * previous relative order.
     */
    public static void sort(List<? extends FileItem> items, int type) {
        Comparator<FileItem> comparator = null;
        switch (type) {
            case 0:
                comparator = new FileItem.NameAscComparator();
                break;
            case 1:
                comparator = new FileItem.NameDescComparator();
                break;
            case 2:
                comparator = new FileItem.SizeAscComparator();
                break;
            case 3:
                comparator = new FileItem.SizeDescComparator();
                break;
            case 4:
                comparator = new FileItem.DateAscComparator();
                break;
            case 5:
                comparator = new FileItem.DateDescComparator();
                break;
        }

        Collections.sort(items, comparator);
    }

    /**
     * Larger timestamps come first: a dateModified of 200 against 100 returns -1, which places 200
     * before 100. Explicit comparisons avoid narrowing a long difference into the int result.
     */
    public static class DateDescComparator implements Comparator<FileItem> {
        public DateDescComparator() {
        }

        @Override
        public int compare(FileItem first, FileItem second) {
            if (first.dateModified > second.dateModified) {
                return -1;
            } else {
                return first.dateModified < second.dateModified ? 1 : 0;
            }
        }
    }

    /**
     * Mirrors the descending comparator: 100 against 200 returns -1, so older files come first.
     */
    public static class DateAscComparator implements Comparator<FileItem> {
        public DateAscComparator() {
        }

        @Override
        public int compare(FileItem first, FileItem second) {
            if (first.dateModified > second.dateModified) {
                return 1;
            } else {
                return first.dateModified < second.dateModified ? -1 : 0;
            }
        }
    }

    /**
     * Largest size first; equal sizes return 0 and keep their order.
     */
    public static class SizeDescComparator implements Comparator<FileItem> {
        public SizeDescComparator() {
        }

        @Override
        public int compare(FileItem first, FileItem second) {
            if (first.size > second.size) {
                return -1;
            } else {
                return first.size < second.size ? 1 : 0;
            }
        }
    }

    /**
     * Smallest size first: a size of 10 against 20 returns -1.
     */
    public static class SizeAscComparator implements Comparator<FileItem> {
        public SizeAscComparator() {
        }

        @Override
        public int compare(FileItem first, FileItem second) {
            if (first.size > second.size) {
                return 1;
            } else {
                return first.size < second.size ? -1 : 0;
            }
        }
    }

    /**
     * Swapping the arguments reverses the ascending name order. Titles that differ only in case,
     * such as "abc" and "ABC", compare as equal.
     */
    public static class NameDescComparator implements Comparator<FileItem> {
        public NameDescComparator() {
        }

        @Override
        public int compare(FileItem first, FileItem second) {
            return second.title.compareToIgnoreCase(first.title);
        }
    }

    public static class NameAscComparator implements Comparator<FileItem> {
        public NameAscComparator() {
        }

        @Override
        public int compare(FileItem first, FileItem second) {
            return first.title.compareToIgnoreCase(second.title);
        }
    }
}
