/*
 * Records uncaught exceptions on external storage, then hands them on. init stores the context,
 * may ask an Activity for storage permission, and installs this singleton as the default
 * uncaught-exception handler. On a crash, dumpToSDCard writes a timestamp, app and device details
 * and the stack trace to a timestamp-named .txt under crashHandler/. zip then packs that file into
 * a .zip of the same name beside it, and control passes to the handler that was default before
 * init. mLodPath and time carry the file location from the dump to the zip step, so the dump has
 * to run first.
 */
package cn.org.bjca.signet.component.core.exceptions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * desc	: 捕捉错误日志的崩溃工具
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    /**
     * Directory of the crash files, ending in a slash; set by dumpToSDCard and reused by
     * uncaughtException to build the .txt and .zip names.
     */
    private String mLodPath;
    /**
     * The default handler that was in place before init; uncaughtException forwards to it when it
     * is not null.
     */
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private String time;

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler INSTANCE = new CrashHandler();
    /**
     * Set by init; dumpPhoneInfo needs it for the package manager and package name, so init must
     * run before any crash is handled.
     */
    private Context mContext;

    private CrashHandler(){}

    /**
     * Writes labelled lines such as App Version: versionName_versionCode, then OS release and API
     * level, manufacturer, model and CPU ABI. If the package lookup throws NameNotFoundException,
     * only the trace is printed and nothing is written.
     */
    private void dumpPhoneInfo(PrintWriter printWriter) {
        PackageManager pm=mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi!=null){
                printWriter.print("App Version: ");
                printWriter.print(pi.versionName);
                printWriter.print('_');
                printWriter.println(pi.versionCode);
                printWriter.print("OS Version: ");
                printWriter.print(Build.VERSION.RELEASE);
                printWriter.print("_");
                printWriter.println(Build.VERSION.SDK_INT);
                printWriter.print("Vendor: ");
                printWriter.println(Build.MANUFACTURER);
                printWriter.print("Model: ");
                printWriter.println(Build.MODEL);
                printWriter.print("CPU ABI: ");
                printWriter.println(Build.CPU_ABI);
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * 把错误日志转存到sdcard中 crashHandler/yyyy-MM-dd-HH:mm:ss.txt这样的目录下
     */
    private void dumpToSDCard(Thread thread, Throwable throwable) {
        //判断有没有挂载sdcard
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mLodPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()+"/crashHandler/";
            File fileDir = new File(mLodPath);
            //创建文件夹
            if (!fileDir.exists()){
                fileDir.mkdirs();
            }
            time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis()));
            Log.i(TAG, mLodPath+time+".txt");
            File logFile = new File(mLodPath, time+".txt");
            //把用户信息和错误日志保存到文件中
            PrintWriter printWriter = null;
            try {
                // FileWriter creates the file or truncates an existing one; content order is
                // timestamp, device lines, a blank line, then the stack trace.
                printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
                printWriter.println(time);
                dumpPhoneInfo(printWriter);
                printWriter.println();

                throwable.printStackTrace(printWriter);
                // Closing flushes the BufferedWriter; without it the text could still be in memory
                // when uncaughtException zips the file.
                printWriter.close();
            }catch (IOException ioException){
                ioException.printStackTrace();
            }
        }else {
            Log.i(TAG, "no sdcard skip dump ");
        }

    }

    public static CrashHandler getInstance(){
        return INSTANCE;
    }

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Acts only on API level 24 (N) and above. If write-external-storage is not granted, it asks
     * for read and write together with request code 1, and the answer goes to that Activity's
     * permission-result callback. Exceptions are printed and swallowed so init continues.
     */
    public static void verifyStoragePermissions(final Activity activity) {
        // Check if we have write permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }catch (Exception e){
            e.printStackTrace();
        }}
    }


    /**
     * A file becomes one root entry named after it; for a directory each child is added without
     * the directory's own name. So a src logs holding a.txt and sub/b.txt gives entries a.txt and
     * sub/b.txt.
     */
    private void zip(String src,String dest) throws IOException{
        File outFile = new File(dest);
        File file = new File(src);
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(outFile));

        if(file.isFile())
            zipFileOrDirectory(zipOut, file, "");
        else{
            File[] entries = file.listFiles();
            for(int i = 0; i < entries.length; i++)
                zipFileOrDirectory(zipOut, entries[i], "");
        }
        zipOut.close();

    }

    /**
     * Copies a file into one entry in 4096-byte chunks, or recurses into a directory with its name
     * and a slash appended to the prefix. Copy errors are printed and swallowed, so one unreadable
     * file does not stop its siblings. An IOException from the close in finally does propagate.
     */
    private static void zipFileOrDirectory(ZipOutputStream zipOut, File file, String dir) throws IOException{
        FileInputStream in= null;
        try {
            if (!file.isDirectory()){
                byte[] buffer = new byte[4096];
                int bytes_read;
                in = new FileInputStream(file);
                ZipEntry entry = new ZipEntry(dir+file.getName());
                zipOut.putNextEntry(entry);
                while((bytes_read = in.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, bytes_read);
                }
                zipOut.closeEntry();
            }
            else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(zipOut, files[i], dir+file.getName()+"/");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (in != null){
                in.close();
            }
        }
    }




    /**
     * 初始化
     */
    public void init(Context context) {
        // The previous default handler is read below before this object is installed; reversed,
        // the saved handler would be this object and uncaughtException would call itself without
        // end.
        mContext = context;
        //权限
        if (context instanceof Activity) {
            verifyStoragePermissions((Activity) context);
        }
        //获取系统默认的UncaughtException处理器
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        dumpToSDCard(thread, throwable);

        // Both names come from the fields dumpToSDCard just set, so the zip lands beside the text
        // file under the same timestamp.
        String file=mLodPath+time+".txt";

        String outputFile = mLodPath+time+".zip";

        try {

            zip(file,outputFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        throwable.printStackTrace();
        // Forwarding keeps whatever the earlier handler does; with none saved, the process kills
        // itself by its own pid.
        if (mDefaultExceptionHandler != null) {
            mDefaultExceptionHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
