/*
 * Sends HTTP requests and returns the response body, either through static calls that take every
 * request part as arguments or through an instance whose setters store the URL, method,
 * parameters, headers and body for later no-argument calls. The static requestDataAsBytes is the
 * core path: it puts parameters into the query string for GET and DELETE or into a JSON body for a
 * POST without a body, writes any body, accepts only status 200 or 302, reports timing to RenbeNex
 * and turns failures into MHHapiException. doRequest wraps that path as a String, optionally on an
 * MHAsyncTask with a listener callback. A separate multipart path writes text fields and files
 * between boundary lines derived from the current time.
 */
package org.renbenex.hapi.http;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.hapi.util.MHIOUtil;

/**
 * This class includes common methods and constructs for creating connections to
 * the server.
 */
public class MHHttpConnection {

  /**
   * Request parts stored by the setters and read by the no-argument requestDataAsBytes and
   * doRequest; each is null until its setter is called.
   */
  private String mURLString;
  private String mRequestType;
  private Map<String, String> mParams;
  private List<NameValuePair> mHeaders;
  private String mBody;

  /**
   * Send an http request to the server using the given parameters. Returns the
   * response as a byte array
   *
   * @throws MHHapiException An exception that indicates something went wrong
   */
  public static byte[] requestDataAsBytes(String urlString,
                                          String requestType,
                                          Map<String, String> params,
                                          List<NameValuePair> headers,
                                          String body) throws MHHapiException {
    // Taken before logging, connecting and writing the body, so the reported response time covers
    // all of them.
    Date beforeDate = new Date();
    long bytesSentLength = 0, bytesRecievedLength = 0;
    MHHapiException mhException = null;

    // A caller's non-empty body always wins over params for POST. The match is case-sensitive, so
    // "post" gets no JSON body. params must be non-null here because getJSONParams iterates its
    // key set; an empty map gives "{}".
    if (requestType.equals("POST") && TextUtils.isEmpty(body))
      body = getJSONParams(params);

    MHDebug.log("URL " + urlString);
    MHDebug.log("requestType: " + requestType);
    MHDebug.log("params: " + MHHttpUtil.convertToString(params));

    if (headers != null && headers.size() > 0)
      MHDebug.log("headers " + MHHttpUtil.getQuery(headers));
    else
      MHDebug.log("headers none");

    MHDebug.log("body: " + body);

    HttpURLConnection conn = null;

    try {

      // Case-sensitive prefix test that only chooses which connection type the result is cast to.
      boolean isHttpsRequest = false;
      if (urlString.startsWith("https"))
        isHttpsRequest = true;

      // Case-sensitive, so only "GET" and "DELETE" carry params in the URL, as "?" followed by the
      // string MHHttpUtil.convertToString builds.
      if (requestType.equals("GET") || requestType.equals("DELETE")) {
        String postParams = MHHttpUtil.convertToString(params);
        if (!TextUtils.isEmpty(postParams)) {
          urlString += "?" + postParams;
        }
      }

      MHDebug.log("FINAL URL " + urlString);

      URL url = new URL(urlString);

      if (isHttpsRequest) {
        conn = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
      } else {
        conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
      }

      // Stops the connection from answering from a response cache, so each call reaches the
      // server.
      conn.setUseCaches(false);

      conn.setRequestMethod(requestType);

      if (headers != null && headers.size() > 0) {
        for (NameValuePair nvp : headers) {
          conn.setRequestProperty(nvp.getName(), nvp.getValue());
        }
      }

      // Any method but GET (ignoring case) declares a fixed length, including DELETE. Without a
      // body, the length is 0, so the request still carries an empty body of known size.
      if (!requestType.equalsIgnoreCase("GET")) {
        if (!TextUtils.isEmpty(body)) {

          // The length must be set before getOutputStream and must equal the bytes written.
          // getBytes() uses the platform default charset, which on Android is UTF-8, the same
          // encoding as the writer below.
          conn.setFixedLengthStreamingMode(body.getBytes().length);

          conn.setDoOutput(true);

          OutputStream out = conn.getOutputStream();
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,
                  "UTF-8"));
          writer.write(body);
          writer.flush();
          writer.close();
          out.close();

          MHDebug.log("Appended body to connection: " + body);
        } else {
          conn.setFixedLengthStreamingMode(0);
        }
      }

      // Sends the request if it has not gone yet and blocks until the status line arrives.
      int responseCode = conn.getResponseCode();

      Date afterDate = new Date();
      // For example, a start at 1000 ms and a status at 1250 ms give 250.
      long responseTime = afterDate.getTime() - beforeDate.getTime();

      // 302 counts as success and its body is returned; 201, 204 and other 2xx codes take the
      // failure branch.
      if (responseCode == 200 || responseCode == 302) {
        InputStream is = conn.getInputStream();
        byte[] bytes = MHIOUtil.getInputStreamAsBytes(is);
        RenbeNex.notifyNetworkRequest(requestType, urlString, responseTime, bytesRecievedLength,
                bytesSentLength, responseCode, mhException);
        return bytes;
      } else {
        MHDebug.log("response code is not valid " + responseCode);
        mhException = new MHHapiException("http request for: " + urlString
                + " failed with a response code " + responseCode);
        mhException.setMHExceptionCode(MHC.statusCode.INVALID_HTTP_RESPONSE);
        RenbeNex.notifyNetworkRequest(requestType, urlString, responseTime, bytesRecievedLength,
                bytesSentLength, responseCode, null);
        // MHHapiException is not an IOException, so it passes the catches below; the finally block
        // still disconnects.
        throw mhException;
      }
    } catch (MalformedURLException e) {
      RenbeNex.notifyHandledException("requestDataAsBytes", e);
      MHDebug.log(" MalformedURLException ");
      mhException = MHHapiException.getHapiException(e, MHC.statusCode.MALFORMED_URL_EXCEPTION);
      throw mhException;
    } catch (IOException io) {
      RenbeNex.notifyHandledException("requestDataAsBytes", io);
      mhException = MHHapiException.getHapiException(io, MHC.statusCode.IO_EXCEPTION);
      throw mhException;
    } finally {

      // Runs after the response has been copied into the byte array, so the returned bytes stay
      // valid after disconnecting.
      if (conn != null) {
        conn.disconnect();
      }

    }
  }


  /**
   * Builds a flat JSON object of string values in the map's iteration order, so {a=1} becomes
   * {"a":"1"}. A JSONException on one key is logged and only that key is skipped.
   */
  private static String getJSONParams(Map<String, String> params) {

    JSONObject jSONParams = new JSONObject();
    Iterator iterPost = params.keySet().iterator();

    while (iterPost.hasNext()) {

      String key = (String) iterPost.next();

      try {
        jSONParams.put(key, params.get(key));
      } catch (JSONException e) {
        RenbeNex.notifyHandledException("getJSONParams", e);
        MHDebug.log("Failed to add: " + key);
      }
    }

    return JSONObjectInstrumentation.toString(jSONParams);
  }

  /**
   * Returns the <code>HttpURLConnection</code> given the specified url string.
   *
   * @throws MalformedURLException
   * @throws IOException
   */
  public static HttpURLConnection getHttpURLConnection(String urlString)
          throws MalformedURLException, IOException {

    // Same scheme test as in requestDataAsBytes; both branches differ only in the cast.
    boolean isHttpsRequest = false;
    HttpURLConnection con;

    if (urlString.startsWith("https")) {
      isHttpsRequest = true;
    }

    URL url = new URL(urlString);

    if (isHttpsRequest) {
      con = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
    } else {
      con = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
    }

    // doMultiPartPost sets no method; it relies on setDoOutput(true), which makes
    // HttpURLConnection send POST instead of GET.
    con.setInstanceFollowRedirects(true);

    return con;
  }

  /**
   * Caller headers go first, so the three fixed properties replace any caller header of the same
   * name. The boundary in Content-Type must be the one used for the parts, and otherHeaders must
   * be non-null.
   */
  protected static void setMultiPartPostHeaders(HttpURLConnection con,
                                                String boundary,
                                                List<NameValuePair> otherHeaders) {

    for (NameValuePair param : otherHeaders) {
      con.setRequestProperty(param.getName(), param.getValue());
    }

    con.setRequestProperty("Connection", "Keep-Alive");
    con.setRequestProperty("Cache-Control", "no-cache");
    con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
            + boundary);
  }

  /**
   * Every multipart line ends in CRLF. Each part opens with "--" plus the boundary, and the body
   * closes with "--", the boundary and "--".
   */
  private static final String CRLF = "\r\n";
  private static final String TWO_HYPHENS = "--";

  // -------------------------------------------------------------------------
  // PostParam methods
  // -------------------------------------------------------------------------
  private static void writeMultiPartPostParameter(
          DataOutputStream dataOutputStream, String boundary, String paramName,
          String paramValue) throws IOException {
    // For boundary "3e8", name "a" and value "1", this writes "--3e8", the Content-Disposition
    // line naming "a", an empty line, then "1", each ending in CRLF.
    MHDebug.log("Writing Post Param: " + paramName + " - " + paramValue);
    // start boundary
    dataOutputStream.writeBytes(TWO_HYPHENS + boundary + CRLF);

    // desposition
    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\""
            + paramName + "\"" + CRLF);

    // header delimiter
    dataOutputStream.writeBytes(CRLF);

    // content
    dataOutputStream.writeBytes(paramValue + CRLF);
    dataOutputStream.flush();
  }

  // -------------------------------------------------------------------------
  // PostBinaryParam methods
  // -------------------------------------------------------------------------
  private static void writeMultiPartPostBinaryFile(
          DataOutputStream dataOutputStream, String boundary,
          MultiPartPostPart fileParamPath) throws IOException {
    // fileName is a filesystem path; only its last segment is sent as the filename, and the
    // Content-Type is guessed from that name's extension.
    File file = new File(fileParamPath.fileName);

    // start boundary
    dataOutputStream.writeBytes(TWO_HYPHENS + boundary + CRLF);

    // desposition
    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\""
            + fileParamPath.name + "\"; filename=\"" + file.getName() + "\"" + CRLF);

    // content type
    dataOutputStream.writeBytes("Content-Type: "
            + URLConnection.guessContentTypeFromName(file.getName()) + CRLF + CRLF);


    // file stream
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      byte[] buffer = new byte[4096];

      int read;
      // Copies the file in chunks of up to 4096 bytes until read returns -1 at end of file.
      while ((read = fis.read(buffer)) > 0) {
        dataOutputStream.write(buffer, 0, read);
      }
    } finally {
      // Closes the file even when a write to the connection fails.
      if (fis != null)
        fis.close();
    }
    // Ends the file content so the next boundary line starts on its own line.
    dataOutputStream.writeBytes(CRLF);
    dataOutputStream.flush();
  }

  /**
   * Set the url to which a request is being sent.
   */
  public void setURLString(String URLString) {
    this.mURLString = URLString;
  }

  /**
   * Set the type of request being made (ie POST, GET, PUT)
   */
  public void setRequestType(String requestType) {
    this.mRequestType = requestType;
  }

  /**
   * Set the parameters on which the request was made
   */
  public void setParameters(Map<String, String> params) {
    this.mParams = params;
  }

  /**
   * Set the headers with which the request was made
   */
  public void setHeaders(List<NameValuePair> headers) {
    this.mHeaders = headers;
  }

  /**
   * Set the body that was sent.
   */
  public void setBody(String body) {
    this.mBody = body;
  }

  /**
   * Send a request where all the properties of the request have been
   * instantiated. Returns the response as a byte array.
   *
   * @throws MHHapiException An exception that indicates something went wrong
   */
  public synchronized byte[] requestDataAsBytes() throws MHHapiException {
    // Uses whatever the setters stored. A null request type throws NullPointerException at the
    // first equals, which is not wrapped in MHHapiException.
    return requestDataAsBytes(mURLString, mRequestType, mParams, mHeaders,
            mBody);
  }

  public interface MHHttpConnectionListener<T> {
    public void onNewDataReceived(String sourceURL, T data);
  }

  /**
   * Runs the request in the background and passes the response string (or
   * null on failure) to the listener.
   */
  public void doRequest(final MHHttpConnectionListener<String> listener) {
    // An MHHapiException is reported and becomes a null result, so the listener gets null on
    // failure. The URL passed to the listener is read when the callback runs, not when the request
    // started.
    new MHAsyncTask<String>() {

      @Override
      public String doInBackground() {
        String result = null;
        try {
          result = doRequest();
        } catch (MHHapiException e) {
          RenbeNex.notifyHandledException("doRequest - Background", e);
        }
        return result;
      }

      @Override
      public void onPostExecute(String result) {
        if (listener != null) {
          listener.onNewDataReceived(mURLString, result);
        }
      }

    }.execute();
  }

  public synchronized String doRequest() throws MHHapiException {
    return doRequest(mURLString, mRequestType, mParams, mHeaders, mBody);
  }

  /**
   * Sends an HTTP request to the server depending upon the desired
   * method specified by requestType
   *
   * @param urlString
   * @param requestType
   * @param params
   * @param headers
   * @param body
   * @return
   * @throws MHHapiException
   */
  public synchronized String doRequest(String urlString, String requestType,
                                       Map<String, String> params, List<NameValuePair> headers, String body)
          throws MHHapiException {

    // The core path returns bytes or throws, so the null check covers only a null from MHIOUtil.
    // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
    byte[] responseAsByteArray = requestDataAsBytes(urlString, requestType, params, headers, body);

    if (responseAsByteArray == null)
      return null;

    return new String(responseAsByteArray);
  }



  /**
   * name is the form field name; fileName is the path that writeMultiPartPostBinaryFile opens.
   */
  public static class MultiPartPostPart {
    private String name;
    private String fileName;

    public MultiPartPostPart(String name, String fileName) {
      this.name = name;
      this.fileName = fileName;
    }
  }

  /**
   * Do MultiPart Post doesn't use the GZIP method.
   *
   * @param urlString
   * @param headers
   * @param paramList
   * @param binaryPaths
   * @return
   * @throws MHHapiException
   */
  public String doMultiPartPost(String urlString,
                                List<NameValuePair> headers, List<NameValuePair> paramList,
                                List<MultiPartPostPart> binaryPaths) throws MHHapiException {

    // Hex of the current time in milliseconds, so 1000 ms gives "3e8"; the boundary must not occur
    // inside any part's content.
    String boundary = Long.toHexString(System.currentTimeMillis());
    HttpURLConnection con = null;
    DataOutputStream dataOutputStream = null;
    MHDebug.log("urlString : " + urlString);

    try {
      con = getHttpURLConnection(urlString);

      con.setDoOutput(true);
      setMultiPartPostHeaders(con, boundary, headers);

      // getOutputStream connects, so headers and doOutput must be set before it.
      dataOutputStream = new DataOutputStream(con.getOutputStream());
      // parameter
      for (NameValuePair nvp : paramList) {
        writeMultiPartPostParameter(dataOutputStream, boundary, nvp.getName(),
                nvp.getValue());
      }

      // binary so far
      for (MultiPartPostPart nvp : binaryPaths) {
        writeMultiPartPostBinaryFile(dataOutputStream, boundary, nvp);
      }

      // finish multi-part form data with boundary
      dataOutputStream.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);

      String response = null;
      // Only 200 is accepted here, not 302 as in requestDataAsBytes; redirects were already
      // enabled by getHttpURLConnection.
      int httpStatus = con.getResponseCode();
      MHDebug.log("httpStatus: " + httpStatus);
      if (httpStatus == 200) {
        InputStream is = con.getInputStream();
        response = MHIOUtil.getInputStreamAsString(is);
        MHDebug.log("doRequest : threadId : "
                + android.os.Process.myTid()
                + " : response : "
                + (TextUtils.isEmpty(response.trim()) ? " empty response "
                : response));
      } else {
        MHHapiException mhException = new MHHapiException(
                "http request failed with a response code " + httpStatus);
        mhException.setMHExceptionCode(MHC.statusCode.INVALID_HTTP_RESPONSE);
        throw mhException;
      }

      return response;

    } catch (FileNotFoundException fnf) {
      RenbeNex.notifyHandledException("doMultiPartPost", fnf);
      throw MHHapiException.getHapiException(fnf, MHC.statusCode.FAILURE);
    } catch (UnsupportedEncodingException uee) {
      RenbeNex.notifyHandledException("doMultiPartPost", uee);
      throw MHHapiException.getHapiException(uee, MHC.statusCode.FAILURE);
    } catch (IOException io) {
      RenbeNex.notifyHandledException("doMultiPartPost", io);
      throw MHHapiException.getHapiException(io, MHC.statusCode.IO_EXCEPTION);
    } finally {
      // finally block will run regardless of the flow
      // if/else condition so even if error occurs con
      // streams will be closed.

      if (dataOutputStream != null) {
        // A failed close is logged and not rethrown, so it cannot replace the returned response or
        // the exception already in flight.
        try {
          dataOutputStream.close();
        } catch (IOException e) {
          RenbeNex.notifyHandledException("doMultiPartPost - Final", e);
          e.printStackTrace();
        }
      }
      if (con != null) {
        con.disconnect();
      }
    }
  }


}
