/*
 * Builds a multipart/form-data body by hand over HttpURLConnection: one part per string field,
 * then the file part streamed from disk in 4096-byte chunks, then the closing boundary. uploadFile
 * checks the file on the caller's thread and does the rest on a new thread. On that thread the
 * listener hears the file size, the running byte count and a single onUploadDone with code 1, 2 or
 * 3. The listener is read once per call, so a later setOnUploadProcessListener affects only later
 * uploads.
 */
package com.selvatro.sample.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file with string fields as multipart/form-data on a background thread and reports
 * the start, the bytes sent and the outcome to the listener (on that thread).
 */
public class HttpUploadFile {

    /** HTTP 200; the message is the response body. */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    /** The file is missing or the request failed before an answer; the message says why. */
    private static final int UPLOAD_FAILED_CODE = 2;
    /** The server answered with another status; the message is its body. */
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * One shared instance, so every caller sets the same listener field.
     */
    private static HttpUploadFile uploadUtil;

    private OnUploadProcessListener onUploadProcessListener;

    private HttpUploadFile() {
    }

    public static synchronized HttpUploadFile getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new HttpUploadFile();
        }
        return uploadUtil;
    }

    public interface OnUploadProcessListener {
        /** Upload started; fileSize in bytes. */
        void initUpload(int fileSize);

        /** Bytes of the file sent so far. */
        void onUploadProcess(int uploadSize);

        /** Upload finished: 1 success, 3 server error (message = body), 2 failure. */
        void onUploadDone(int responseCode, String message);
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * @param file       the file, sent in the part named fileKey
     * @param fileKey    the part name of the file
     * @param requestURL the address; an address of the API server goes through {@link ApiClient#resolve}
     * @param params     string fields sent before the file
     */
    public void uploadFile(final File file, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        final OnUploadProcessListener listener = onUploadProcessListener;
        // A missing file is reported at once on the caller's thread, and no thread starts.
        if (file == null || !file.exists()) {
            done(listener, UPLOAD_FAILED_CODE, "文件不存在");
            return;
        }
        // Each call gets its own thread, so uploads may overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(listener, file, fileKey, ApiClient.resolve(requestURL), params);
            }
        }).start();
    }

    private void upload(OnUploadProcessListener listener, File file, String fileKey, String url,
                        Map<String, String> params) {
        // A random UUID makes it unlikely that the boundary occurs inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect, and 30 s for each read of the answer.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "keep-alive");
            // The boundary here must match the delimiters written below.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder fields = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each field is written as delimiter, disposition with the name, type, blank
                    // line, value and CRLF; a null value is sent empty.
                    fields.append(PREFIX).append(boundary).append(LINE_END)
                            .append("Content-Disposition: form-data; name=\"").append(param.getKey())
                            .append("\"").append(LINE_END)
                            .append("Content-Type: text/plain; charset=UTF-8").append(LINE_END)
                            .append(LINE_END)
                            .append(param.getValue() == null ? "" : param.getValue()).append(LINE_END);
                }
            }
            fields.append(PREFIX).append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END)
                    .append("Content-Type: application/octet-stream").append(LINE_END)
                    .append(LINE_END);
            // The headers are encoded as UTF-8, so non-ASCII field and file names go out as UTF-8
            // bytes.
            out.write(fields.toString().getBytes("UTF-8"));

            if (listener != null) {
                // length() is a long; the cast keeps it exact up to Integer.MAX_VALUE bytes.
                listener.initUpload((int) file.length());
            }
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    // A running total: a 10000-byte file reports 4096, then 8192, then 10000.
                    sent += len;
                    if (listener != null) {
                        listener.onUploadProcess(sent);
                    }
                }
            } finally {
                in.close();
            }
            // CRLF ends the file data, and the delimiter with a trailing -- closes the body.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            int status = conn.getResponseCode();
            // Only 200 counts as success; another 2xx such as 201 is reported as code 3.
            if (status == HttpURLConnection.HTTP_OK) {
                done(listener, UPLOAD_SUCCESS_CODE, read(conn.getInputStream()));
            } else {
                // getErrorStream can return null, and read then gives "".
                done(listener, UPLOAD_SERVER_ERROR_CODE, read(conn.getErrorStream()));
            }
        } catch (IOException e) {
            // Any IOException in the try, from opening the file to reading the answer, becomes
            // code 2 with its message.
            done(listener, UPLOAD_FAILED_CODE, "上传失败：" + e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every path and releases the connection.
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            // Decoded as UTF-8 whatever charset the response names.
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void done(OnUploadProcessListener listener, int code, String message) {
        if (listener != null) {
            listener.onUploadDone(code, message);
        }
    }
}
