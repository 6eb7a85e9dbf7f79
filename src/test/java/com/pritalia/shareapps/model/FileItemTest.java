/*
 * Checks that FileItem.sort reorders a list in place by each of six numbered sort types, reading
 * each result back as the items' titles joined in list order.
 */
package com.pritalia.shareapps.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileItemTest {
    private static FileItem item(String title, long size, long date) {
        FileItem item = new FileItem();
        item.title = title;
        item.size = size;
        item.dateModified = date;
        return item;
    }

    private static String sorted(List<FileItem> items, int type) {
        FileItem.sort(items, type);
        StringBuilder titles = new StringBuilder();
        for (FileItem item : items) {
            titles.append(item.title);
        }
        return titles.toString();
    }

    @Test
    public void eachSortTypeOrdersByItsKey() {
        List<FileItem> items = new ArrayList<>(Arrays.asList(
                item("b", 3, 10), item("A", 2, 30), item("c", 1, 20)));

        // Types 0 and 1 sort by title up and down, 2 and 3 by size (c=1, A=2, b=3), and 4 and 5 by
        // date (b=10, c=20, A=30). Each call re-sorts the list left by the previous one, but no
        // two keys tie, so the starting order never matters.
        assertEquals("Abc", sorted(items, 0));
        assertEquals("cbA", sorted(items, 1));
        assertEquals("cAb", sorted(items, 2));
        assertEquals("bAc", sorted(items, 3));
        assertEquals("bcA", sorted(items, 4));
        assertEquals("Acb", sorted(items, 5));
    }
}
