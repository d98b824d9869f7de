/*
 * Reads and writes small text files on external storage. Two path styles are used. writeTxtToFile
 * and makeFilePath join a caller's directory and file name by plain concatenation. writeToLocal
 * and readFromLocal place files under POS_LOCAL/dirPath/fileName. The methods catch their own
 * errors and log or print them, so a failure usually shows up as an empty string, a missing file
 * or an unchanged disk rather than as an exception.
 */
package com.jalridor.pos_terminal.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileUtils {
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();

    /**
     * Root of the writeToLocal and readFromLocal tree: a "pos" folder in the external storage
     * directory.
     */
    public static final File POS_LOCAL = new File(FILE_SDCARD, "pos");

    public static void stringTxt(String string) {
        FileWriter fwriter = null;
        try {
            // FileWriter without the append flag truncates, so each call replaces the whole file
            // at this fixed path with string. If the folder is missing, the constructor throws and
            // the catch only prints it.
            fwriter = new FileWriter("/sdcard/aaa/cmd.txt");
            fwriter.flush();
            fwriter.write(string);
            fwriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // The two parts are joined with no separator, so filePath must end with one; for example,
        // "logs/" and "a.txt" give "logs/a.txt".
        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                // makeFilePath creates only the last directory level with mkdir, so mkdirs here
                // covers deeper missing parents.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes content synchronously to the device. Seeking to the current length
            // makes each call append after earlier lines instead of overwriting them.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned even when creating it failed, so exists() is the way to tell
        // whether it is there.
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    public static String getFileContent(File file) {
        String content = "";
        if (!file.isDirectory()) {  //检查此路径名的文件是否是一个目录(文件夹)
            // The test is on the raw end of the name with no dot, so "a.txt" and also "mytxt"
            // pass. Any other name, like a directory, returns the empty string.
            if (file.getName().endsWith("txt") || file.getName().endsWith("log")) {//文件格式为""文本文件""
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        // readLine drops each terminator, so "\r\n" endings come back as "\n" and
                        // a last line without a newline gains one. On a read error, the text
                        // gathered so far is returned.
                        content += line + "\n";
                    }
                    instream.close();//关闭输入流
                } catch (java.io.FileNotFoundException e) {
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                }
            }
        }
        return content;
    }


    public static void writeToLocal(String dirPath, String fileName, String content) throws IOException {
        String filedir = String.valueOf(System.currentTimeMillis());
        String filePath = null;
        filePath = POS_LOCAL + "/" + dirPath + "/" + fileName;
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
            // FileOutputStream truncates, so content replaces any earlier file, encoded in the
            // platform default charset. Errors are printed; only the close in finally can throw.
            out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static String readFromLocal(String dirPath, String fileName) throws IOException {
        String res = "";
        String filePath = null;
        filePath = POS_LOCAL + "/" + dirPath + "/" + fileName;
        try {
            File file = new File(filePath);
            FileInputStream in = new FileInputStream(file);
            // available() sizes the buffer and one read fills it, decoded with the default
            // charset. Because finally returns res, a missing file or an error before decoding
            // gives the empty string.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            in.close();
            res = new String(buffer);
            System.out.println("读取成功：" + res);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return res;
        }
    }

    public static void delFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; a directory or a missing path is left as is, and nothing
        // reports the outcome.
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }

}
