/*
 * serve maps each request path onto the storage root and checks by canonical path that the result
 * stays inside it. It then either builds an HTML listing through listFolder, whose links come from
 * encodePath, or streams the file. Every failure, including a canonicalization error, ends as the
 * same 404 response.
 */
package com.pritalia.shareapps.http;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pritalia.shareapps.utils.FileUtil;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Serves the external storage root to a browser. A folder answers with an HTML list of its
 * entries, a file with its bytes. A missing path or one outside the root answers 404.
 */
public class HttpFileServer extends NanoHTTPD {
    private final File root;

    public HttpFileServer(Context context, int port) {
        super(port);
        root = Environment.getExternalStorageDirectory();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // NanoHTTPD hands over the path already percent-decoded.
        String uri = session.getUri();
        File file = new File(root, uri);
        try {
            String rootPath = root.getCanonicalPath();
            String path = file.getCanonicalPath();
            // ".." segments may not lead out of the root.
            if (!file.exists() || !(path.equals(rootPath) || path.startsWith(rootPath + File.separator))) {
                return notFound();
            }
            if (file.isDirectory()) {
                // Example: rootPath /s/0 and path /s/0/DCIM/a give relative /DCIM/a, while the
                // root itself gives an empty string.
                String relative = path.substring(rootPath.length()).replace(File.separatorChar, '/');
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, listFolder(file, relative));
            }
            // The file's length is sent as the content length, and its MIME type is derived from
            // the canonical path.
            return newFixedLengthResponse(Response.Status.OK, FileUtil.getMimeType(path),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            e.printStackTrace();
            return notFound();
        }
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "404 Not Found");
    }

    // relative is "" for the root, else "/a/b".
    private String listFolder(File folder, String relative) throws UnsupportedEncodingException {
        String title = TextUtils.htmlEncode(relative.isEmpty() ? "/" : relative);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3><ul>");
        if (!relative.isEmpty()) {
            // Example: relative /DCIM/a gives parent /DCIM, linked as /DCIM/; relative /DCIM gives
            // an empty parent, linked as /.
            String parent = relative.substring(0, relative.lastIndexOf('/'));
            html.append("<li><a href=\"").append(encodePath(parent)).append("/\">..</a></li>");
        }
        File[] entries = folder.listFiles();
        if (entries != null) {
            // Sorting uses File's own order, which compares path names, so folders and files are
            // not grouped apart.
            Arrays.sort(entries);
            for (File entry : entries) {
                String name = entry.getName() + (entry.isDirectory() ? "/" : "");
                html.append("<li><a href=\"").append(encodePath(relative + "/" + entry.getName()))
                        .append(entry.isDirectory() ? "/" : "").append("\">")
                        .append(TextUtils.htmlEncode(name)).append("</a></li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    // Encodes every segment of a "/a/b" path for use in a link.
    private static String encodePath(String path) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (String segment : path.split("/")) {
            // Empty segments from leading or doubled slashes are dropped, so an empty path encodes
            // as an empty string.
            if (!segment.isEmpty()) {
                // URLEncoder turns a space into +, which is then rewritten as %20; a literal + has
                // already become %2B, so /My Files/a+b becomes /My%20Files/a%2Bb.
                encoded.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        }
        return encoded.toString();
    }
}
