/*
 * Uploads a local file to a server as a multipart/form-data POST on a background thread and hands
 * the server's reply to a JavaScript callback. The task is started with three strings: file path,
 * server URL and callback name. doInBackground writes the opening boundary, the file part header,
 * the file bytes in chunks and the closing boundary, then returns the first line of the response.
 * onPostExecute runs on the UI thread, turns that line into a reply object with type, path and
 * uploadresult, and toImageJs queues the JS call on the GL thread.
 */
package org.cocos2dx.javascript.DeviceUtil;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String,Integer,String> {
    /** What JS gets when an upload fails: the form of a reply with result 0. */
    public static final String FAILED_RESULT = "{\"type\":1,\"path\":\"\",\"uploadresult\":0}";
    /** Per task, so a later task leaves the callback name of an earlier one as it was. */
    private String ChoiceCallName = "";
    @Override
    protected void onPostExecute(String result) {

        Log.e("UploadTask", "onPostExecute" + result);

        // Stays 1 unless the reply parses. A non-JSON reply, such as the failure text from
        // doInBackground, throws and the JS callback gets FAILED_RESULT.
        int uploadresult = 1;
        String uploadargv = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            uploadresult = jsonObject.getInt("result");
            // src is read only for a nonzero result, so result 0 keeps path empty. A reply
            // {"result":1,"src":"a.png"} becomes type 1, path a.png, uploadresult 1. A nonzero
            // result with no src makes getString throw, and JS gets FAILED_RESULT.
            if(uploadresult != 0){
                uploadargv = jsonObject.getString("src");
            }
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("type",1);
            jsonObject2.put("path",uploadargv);
            jsonObject2.put("uploadresult",uploadresult);
            String Result= jsonObject2.toString();

            Log.e("UploadTask", "\u5f00\u59cb\u4e0a\u4f20\u55bd" + Result);
            toImageJs(ChoiceCallName,Result);

        }catch(Exception e){
            Log.e("UploadTask", "上传凭证发生异常11!"+e);
            toImageJs(ChoiceCallName, FAILED_RESULT);
        }


    }
    /**
     * Builds the call as callName('escaped json') and evaluates it on the GL thread. Only the JSON
     * is escaped; callName is pasted in as it is. With callName onUp and json {"a":"it's"}, the
     * script is onUp('{"a":"it\'s"}').
     */
    public void toImageJs(String callName,final String json){
        // 反斜杠、单引号及换行转义，避免打断 JS 字符串
        final String script = callName +"(" +"'"+escapeJsString(json)+"'"+")";

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(script != null && !"".equals(script)){
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            }
        });
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later replacements are not
     * doubled again. U+2028 and U+2029 can end a JS string literal just as a newline can.
     */
    private static String escapeJsString(String value) {
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 这个方法是异步请求之前写的，一般在这里进行请求前的准备和初始化工作
     */
    @Override
    protected void onPreExecute() {
        Log.e("UploadTask", "loading");
    }

    /**
     * 显示当前的进度
     */
    @Override
    protected void onProgressUpdate(Integer... values){
        // values[0] is the percentage computed in doInBackground.
        Log.e("UploadTask", "onProgressUpdate" + values[0]+"%");
    }

    @Override
    protected String doInBackground(String... params) {

        String filePath = params[0];    //要上传的文件路径
        String url = params[1];         //服务器地址
        // Written before the upload starts, so onPostExecute reads the name this task set.
        ChoiceCallName = params[2];     //回调函数名

        Log.e("UploadTask", "doInBackground" + filePath + url);

        // Each part opens with "--" plus the boundary and a CRLF. The body closes with "--", the
        // boundary, "--" and a CRLF. The boundary must match the one named in the Content-Type
        // header.
        String end = "\r\n";
        String Hyphens = "--";
        String boundary = "******";

        try {
            URL urlObj = new URL(url);

            //HttpURLConnection
            HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();

            //准备
            con.setDoInput(true);               //允许输入
            con.setDoOutput(true);              //允许输出
            con.setUseCaches(false);            //不使用缓存
            con.setRequestMethod("POST");       //使用post
            // Only connecting is limited to 6 seconds; no read timeout is set for the wait on the
            // reply.
            con.setConnectTimeout(6000);           //连接超时：6秒
            con.setRequestProperty("Connection", "Keep-Alive");         //维持长连接
            con.setRequestProperty("Charset", "UTF-8");                 //字符集
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            //起始分隔符
            StringBuilder text = new StringBuilder();
            text.append(Hyphens + boundary + end);
            dos.writeBytes(text.toString());

            //file参数
            StringBuilder file1 = new StringBuilder();
            file1.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
            // The filename is the text after the last "/", so /sdcard/a/pic.jpg is sent as
            // pic.jpg. With no slash, lastIndexOf gives -1 and the whole path is used.
            file1.append(filePath.substring(filePath.lastIndexOf("/") + 1));
            file1.append("\"" + end);
            dos.writeBytes(file1.toString());
            // The empty line ends the part headers, so the file bytes that follow are read as the
            // part body.
            dos.writeBytes(end);

            //读取文件
            FileInputStream fis = new FileInputStream(filePath);
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            int count = 0;
            long length = fis.available();
            while ((len = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
                count += len;
                // The float cast avoids integer division. With length 20000, the first 8192-byte
                // chunk gives 8192/20000*100 = 40.96, which the int cast truncates to 40.
                int progress = (int) ((count / (float) length) * 100);
                publishProgress(progress);
            }
            fis.close();

            dos.writeBytes(end);
            dos.writeBytes(Hyphens + boundary + Hyphens + end);
            dos.flush();

            //读取回馈数据
            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first line is returned, so the server's JSON reply must fit on one line for
            // onPostExecute to parse it.
            String result = br.readLine();

            //关闭文件流
            dos.close();
            is.close();

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UploadTask", "上传失败!"+e);
            // Not JSON, so onPostExecute answers JS with FAILED_RESULT.
            return "上传失败";
        }
    }

}
