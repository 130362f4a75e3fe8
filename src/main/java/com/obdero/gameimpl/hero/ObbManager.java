/*
 * Finds, checks and unpacks the app's OBB expansion file for the splash screen. The file is
 * main.<versionCode>.<package>.obb in the activity's OBB directory. verifyStoragePermissions and
 * the permission result set a shared passed flag, which getPermission reports and
 * requestPermission reports through a listener. unzipFile copies each zip entry under
 * /data/data/<package> and rejects any entry that would resolve outside it, and a preferences flag
 * records a finished unpack. setActivity must come before every instance method here, as they all
 * read mActivity.
 */
package com.obdero.gameimpl.hero;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.obdero.platform.api.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ObbManager
{
    public static String TAG = "ObbManager";

    private static ObbManager mInstance = null;

    public interface PermissionListener
    {
        void onPermissionCallback(boolean result);
    }

    public static ObbManager getInstance()
    {
        if (mInstance == null) {
            mInstance = new ObbManager();
        }
        return mInstance;
    }

    /**
     * Used for the package name, OBB directory, preferences and permission calls, so null until
     * setActivity runs.
     */
    private Activity mActivity = null;
    public void setActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * Starts false and is set true by verifyStoragePermissions or a granted permission result;
     * nothing here clears it.
     */
    private boolean passed = false;

    public void verifyStoragePermissions(){
        // Before Android 6.0 there are no runtime permissions, so access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            passed = true;
            return;
        }
        // Any exception below lands in the empty catch and leaves passed as it was.
        try {
            Log.d(TAG, "verifyStoragePermissions storageState: "+Environment.getExternalStorageState());
            String path = getObbFilePath();
            Log.d(TAG, "verifyStoragePermissions, path = "+path);
            // With external storage not mounted, the method returns and passed is left unchanged.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return;

            File obbFile = new File(path);
            // A missing OBB counts as passed, since there is nothing to read.
            if (!obbFile.exists())
            {
                Log.d(TAG, "obb not existed");
                passed = true;
                return;
            }

            if (obbFile.canRead()) {
                Log.d(TAG, "obb can read");
                passed = true;
                return;
            }

            // An OBB that exists but cannot be read leaves passed false, so the splash screen asks
            // for permission.
            return;
        }
        catch (Exception e){

        }
        return;
    }

    public boolean obbIsExists(){
        String path = getObbFilePath();
        File obbFile = new File(path);
        return obbFile.exists();
    }

    public boolean isUnzipObb(){
        // The flag lives in a private preferences file named after the package.
        // Nothing in this class sets it back to false.
        SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        return sp.getBoolean("isUnzipObb", false);
    }

    public void saveUnzipedObb(){

        SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("isUnzipObb", true);
        // commit writes synchronously; its success result is not checked.
        ed.commit();
        return;
    }

    /**
     * 获取obb路径
     * @return 返回路径中包含包名
     */
    protected String getObbFilePath(){
        try {
            final String packageName = mActivity.getPackageName();
            // Example: versionCode 12 and package pkg give <obbDir>/main.12.pkg.obb.
            int versionCode = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            Log.i("jswrapper", "packageName = "+packageName+", versionCode = "+versionCode);
            return mActivity.getObbDir().getPath() + File.separator + "main." + versionCode +"." + packageName + ".obb";
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            Log.e("jswrapper", "getObbFilePath failed");
            // An empty path is the failure signal; unzipObb checks for it and returns 0.
            return "";
        }
    }

    /**
     * 解压obb包
     */
    public int unzipObb(){
        Log.i("jswrapper", "ready to read obb file");
        final String obbFilePath = getObbFilePath();
        if(!obbFilePath.equals("")){
            Log.i("jswrapper", "obbFilePath = "+obbFilePath);
            // Unpacks into the app's data directory and maps true to 1 and false to 0, the codes
            // SplashActivity tests.
            return unzipFile(obbFilePath, "/data/data/" + mActivity.getPackageName()) ? 1 : 0;
        }
        return 0;
    }

    /**
     * 二进制安全的obb压缩包解压
     * @return true 解压成功
     */
    protected static boolean unzipFile(String obbFilePath, String unzipDirPath) {
        // Returns false on the first failure, whether a missing archive, an entry outside the
        // target, a directory it cannot create, an existing file or an exception; files already
        // written by then stay on disk.
        ZipInputStream inZip = null;
        try {
            File obbFile = new File(obbFilePath);
            if (!obbFile.exists()) {
                Log.e("jswrapper", "obb file not existed, path = "+obbFilePath);
                return false;
            }

            File unzipFile = new File(unzipDirPath);
            // The target directory is created if it is absent, and an unpack whose mkdirs fails
            // stops here.
            if (!unzipFile.exists() && !unzipFile.mkdirs()) {
                Log.e("jswrapper", "create unObb dir failed");
                return false;
            }

            inZip = new ZipInputStream(new FileInputStream(obbFile));
            ZipEntry zipEntry;
            String subDirName;
            byte[] byteBuffer;
            File subFile;
            String subFileParent;
            // getNextEntry moves the stream to the start of the next entry's data, so each pass
            // copies exactly one entry.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                subDirName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entries end with a slash, which is dropped, so "res/img/" becomes
                    // "res/img".
                    subDirName = subDirName.substring(0, subDirName.length() - 1);
                    File childFile = new File(unzipDirPath + File.separator + subDirName);
                    // An entry such as "../x" resolves above the target, so the whole unpack is
                    // rejected.
                    if (!isInsideDir(unzipFile, childFile)) {
                        Log.e(TAG, "unzip sub dir outside target dir, dirName = " + subDirName);
                        return false;
                    }
                    if (!childFile.exists() && !childFile.mkdirs()) {
                        Log.e(TAG, "create unzip sub dir fail, dirName = " + childFile.getName());
                        return false;
                    }
                } else {
                    subFile = new File(unzipDirPath + File.separator + subDirName);
                    if (!isInsideDir(unzipFile, subFile)) {
                        Log.e(TAG, "unzip sub file outside target dir, fileName = " + subDirName);
                        return false;
                    }
                    subFileParent = subFile.getParent();
                    if (subFileParent == null) {
                        Log.e(TAG, "get sub file parent dir fail, fileName = "+subFile.getName());
                        return false;
                    }
                    File subFileParentDir = new File(subFileParent);
                    // The parent is created here because a file entry can come before, or without,
                    // its directory entry.
                    if (!subFileParentDir.exists() || !subFileParentDir.isDirectory()) {
                        if (!subFileParentDir.mkdirs()) {
                            Log.e(TAG, "create sub file parent dir fail, fileName = " + subFile.getName());
                            return false;
                        }
                    }
                    // createNewFile returns false when the file already exists, so an existing
                    // output file stops the unpack.
                    if (!subFile.createNewFile()) {
                        Log.e(TAG, "create sub file fail, fileName = "+subFile.getName());
                        return false;
                    }
                    try (FileOutputStream out = new FileOutputStream(subFile)) {
                        byteBuffer = new byte[1024];
                        int temp;
                        // read returns -1 at the end of the current entry, so this copies just
                        // that entry in 1024-byte chunks.
                        while ((temp = inZip.read(byteBuffer)) != -1) {
                            out.write(byteBuffer, 0, temp);
                            out.flush();
                        }
                    }
                }
            }
            inZip.close();
            return true;
        }catch (Exception e){
            Log.e(TAG, "unzipFile fail exception ["+obbFilePath+"], and ["+unzipDirPath+"]");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inZip != null) {
                    inZip.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve "..", and the added separator keeps /data/data/pkg2 from counting as
     * inside /data/data/pkg.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    public boolean getPermission(){
        return passed;
    }

    /**
     * Static and replaced on every requestPermission call, so a result reaches only the latest
     * listener.
     */
    private static PermissionListener mPermissionListener = null;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    public void requestPermission(PermissionListener listener){
        mPermissionListener = listener;
        // Only read access is checked, though both permissions are requested below.
        int perssion = ActivityCompat.checkSelfPermission(mActivity, "android.permission.READ_EXTERNAL_STORAGE");
        Log.d(TAG, "requestPermission perssion ="+perssion);
        if(perssion != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "requestPermissions enter");
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }else{
            Log.d(TAG, "requestPermission to js");
            // With read access already granted, the listener hears true at once and no dialog is
            // shown.
            mPermissionListener.onPermissionCallback(true);
        }
    }

    public void onRequestStroageResult(int requestCode, String[] permissions, int[] grantResults){
        // grantResults[0] is the read permission, the first in PERMISSIONS_STORAGE; an empty
        // array, as from a cancelled request, takes the failure branch.
        if(requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            passed = true;
            Log.d(TAG, "onRequestPermissionsResult");
            mPermissionListener.onPermissionCallback(true);
        }
        else {
            // A failure shows a toast and then tells the listener false.
            Util.showToast(mActivity, "Get permission failed");
            Log.d(TAG, "onRequestPermissionsResult exitgame");
            mPermissionListener.onPermissionCallback(false);
        }
    }
}
