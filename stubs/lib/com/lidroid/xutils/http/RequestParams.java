/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the body of a request.
 * Text parameters go form-encoded; with any file parameter the body is multipart.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<String[]> textParams = new ArrayList<String[]>();
    public final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        textParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }
}
