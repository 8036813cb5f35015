/*
 * Static file and process helpers: writeSysNode and readValueFromFileSys write and read short
 * values in files such as sysfs nodes. suExe feeds one command line to a fixed helper process and
 * returns its output, and copyAssetsFile2Phone copies a bundled APK from assets into the app's
 * external apk directory. Failures are caught and reported through return values: false, an empty
 * string or the literal "null".
 */
package com.hq.car_uhf_service.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtils {

    /*
     * 向sys节点中写入值
     */
    public static boolean writeSysNode(String file, String value) {
        boolean isWriteSuccess = false;
        File sysNode = new File(file);
        FileOutputStream fos;
        BufferedWriter bw;

        try {
            // FileOutputStream truncates the file before writing; the result is true only if the
            // write and both closes finish without IOException.
            fos = new FileOutputStream(sysNode);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(value);
            bw.close();
            fos.close();
            isWriteSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isWriteSuccess;
    }

    /*
     * 从sys节点中读取值
     */
    public static String readValueFromFileSys(String filePath){
        String out = "";
        char[] buffer = new char[1024];
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(filePath);
            // A single read of at most 1024 chars, so longer content is cut off. For an empty file
            // read returns -1 and new String throws; the catch swallows it and "" is returned.
            int readLen = fileReader.read(buffer, 0, 1024);
            out = new String(buffer, 0, readLen);
            fileReader.close();
        }catch (Exception e){
        }finally {
            try {
                if (fileReader != null) {
                    // The reader may already be closed by the try block, and closing a FileReader
                    // again does no harm; a failure here escapes as RuntimeException.
                    fileReader.close();
                }
            }catch (IOException e){
                throw new RuntimeException(e);
            }
        }
        return out;
    }

    /*
     * 执行指令命令
     */
    public static String suExe(String cmd) {
        StringBuilder res =new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ly_spu --l8y3");
            // The command goes to the child's stdin with a newline, and closing the writer signals
            // end of input so the child can finish.
            PrintWriter printWriter = new PrintWriter(process.getOutputStream());
            printWriter.println(cmd);
            printWriter.flush();
            printWriter.close();

            BufferedReader readLine = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Lines are joined without separators, so output "a" then "b" returns "ab"; stderr is
            // never read.
            while ((line = readLine.readLine()) != null) {
                res.append(line);
            }

            process.waitFor();
            Log.d("TAG", "suExe cmd = " + cmd);
            Log.d("TAG", "suExe res = " + res.toString());

            return res.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
    /*
     * 复制assets下的升级包下来更新
     */
    public static String copyAssetsFile2Phone(Context context){
        try {
            InputStream is =  context.getAssets().open("守护服务.apk");
            String file_path =  context.getExternalFilesDir("apk").getAbsolutePath();
            File file = new File(file_path);
            if (!file.exists()) {//如果文件夹不存在，则创建新的文件夹
                file.mkdirs();

            }
            File file_apk = new File(file_path+"/守护服务.apk");
            if (file_apk.exists()) {//如果文件已存在，则先删除
                file_apk.delete();

            }
            // After a successful delete this is true and the asset is copied in 1024-byte chunks;
            // if delete failed, the old file is kept, the copy is skipped and its path is still
            // returned.
            if (!file_apk.exists()){
                file_apk.createNewFile();
                FileOutputStream fos = new FileOutputStream(file_apk);
                byte[] buffer = new byte[1024];
                int len ;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer,0,len);
                }
                fos.flush();
                is.close();
                fos.close();
            }
            return file_apk.getAbsolutePath();
        }catch (IOException ioException){
            ioException.printStackTrace();
        }

        return "";
    }
}
