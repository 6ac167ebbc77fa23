/*
 * Performs one blocking HTTP GET and keeps the outcome in fields that the caller reads afterwards.
 * execute opens the connection with 30-second connect and read timeouts and can ask for gzip. On a
 * 2xx status it reads the whole body into a string, unzipped when the server marks it gzip; any
 * other status only sets the error flag. Network and read failures are thrown from execute rather
 * than recorded, so callers handle the exception and check isError before using getResponse. Below
 * API 9, execute does nothing and the fields keep their earlier values.
 */
package mobi.cylerix.flagface.net;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HTTPGetConnection {

    private static final String GET = "GET";
    private static final String GZIP = "gzip";

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    private static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";

    private static final String UTF_8 = "UTF-8";

    private static final int TIMEOUT = 1000 * 30; // milliseconds

    private String mURL, mResponse;
    /**
     * mIsError becomes true only for a non-2xx status; an exception leaves it false.
     */
    private boolean mIsError =  false, mUseCompression;
    private int mResponseCode;

    public HTTPGetConnection(String url, boolean useCompression) {
        mURL = url;
        mUseCompression = useCompression;
        // -1 marks that no status has been received yet.
        mResponseCode = -1;
    }

    public void execute() throws IOException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            executeUsingHttpURLConnection();
        }
    }

    private void executeUsingHttpURLConnection() throws IOException {

        HttpURLConnection urlConnection = null;

        InputStream inputStream = null;

        // State from an earlier call is cleared before anything can throw, so a failed run leaves
        // the response null and the code -1 instead of stale values.
        mIsError = false;
        mResponse = null;
        mResponseCode = -1;

        URL url = new URL(mURL);

        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(TIMEOUT);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod(GET);

        urlConnection.setRequestProperty(HEADER_ACCEPT_CHARSET, UTF_8);

        // Asking for gzip is optional, but decoding below follows the server's Content-Encoding
        // header whether or not it was requested.
        if (mUseCompression) {
            urlConnection.setRequestProperty(HEADER_ACCEPT_ENCODING, GZIP);
        }

        urlConnection.connect();

        try {
            mResponseCode = urlConnection.getResponseCode();

            String contentEncode = urlConnection.getHeaderField(HEADER_CONTENT_ENCODING);

            // Only 2xx bodies are read; a 404, for example, leaves the response null and sets the
            // error flag.
            if (mResponseCode >= 200 && mResponseCode < 300) {

                inputStream = urlConnection.getInputStream();

                if (contentEncode != null && contentEncode.contains(GZIP)) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                mResponse = getStringFromInputStream(inputStream);

            } else {

                mIsError =  true;
            }
        } finally {
            // Closing the stream and disconnecting run on every path, including when reading
            // throws; a failed close is only logged, so it cannot replace the exception already in
            // flight.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * readLine drops line breaks, so the lines are joined with nothing between them. Decoding uses
     * the platform default charset. A read error is logged and thrown on, so a cut body is never
     * returned.
     */
    private String getStringFromInputStream(InputStream inputStream) throws IOException {

        StringBuilder builder = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public boolean isError() {
        return mIsError;
    }
}
