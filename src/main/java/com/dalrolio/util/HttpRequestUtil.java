/*
 * Performs blocking HTTP requests through java.net.URLConnection and returns the response body as
 * one string. Both methods set the same accept, keep-alive and user-agent headers, read the reply
 * line by line, and close their streams in finally. Failures never propagate: they are logged, and
 * the method returns whatever text it had collected, which is "" when nothing was read.
 */
package com.dalrolio.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * http请求相关
 */
public class HttpRequestUtil {

    /**
     * 向指定 URL 发送GET方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求参数
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendGet(String url, String param) {
        // Starts empty so that a failure before reading returns "", while a failure mid-read
        // returns the lines read so far.
        String result = "";
        BufferedReader in = null;
        try {
            // The query is appended verbatim with no encoding: for url "U" and param "a=1&b=2" the
            // request goes to "U?a=1&b=2", and an empty param still leaves a trailing "?".
            String urlNameString = url + "?" + param;
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            connection.getHeaderFields();
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                result += line;
            }
        } catch (Exception e) {
            Log.i("HttpRequestUtil", e.getMessage());
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                Log.i("HttpRequestUtil", e2.getMessage());
            }
        }
        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求参数
     * @return 所代表远程资源的响应结果
     */
    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            connection.setDoOutput(true);
            // Together with the doOutput flag set just above, this must happen before
            // getOutputStream is called; for an HTTP connection, doOutput also turns the request
            // method into POST.
            connection.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(connection.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            // The body was flushed above before getInputStream, which sends the request and waits
            // for the reply; lines are then joined without separators, as in sendGet.
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            Log.i("HttpRequestUtil", e.getMessage());
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Log.i("HttpRequestUtil", ex.getMessage());
            }
        }
        return result;
    }
}
