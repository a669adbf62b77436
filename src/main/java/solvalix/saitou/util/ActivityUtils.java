package solvalix.saitou.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import solvalix.saitou.mokou.MainActivity;

/**
 * Static helpers rely on statics set by the constructor, so ShowToast throws NullPointerException
 * until one instance is built.
 */
public class ActivityUtils {
    private static MainActivity mContext = null;
    private static ActivityUtils instance = null;

    public ActivityUtils(MainActivity activityContext) {
        mContext = activityContext;
        instance = this;
    }

    public static void ShowToast(String arg){
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (mContext != null) {
                    Toast.makeText(mContext, arg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * The context parameter is not used; the toast always appears on the stored activity.
     */
    public static void ShowToast(Context context, String arg){
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, arg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void ShowToast(Context context, int id){
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Uses the int overload of makeText, so id must be a string resource id.
                Toast.makeText(mContext, id, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * True only when the package manager knows the name; other exceptions propagate.
     */
    public static boolean IsApplicationInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static int GetVersionCode(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("パッケージ名が見つかりません : " + e);
        }
    }

    /**
     * Returns an empty string when the lookup fails.
     */
    public static String GetVersionName(Context context){
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }catch(PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    public static long GetNowMsec() {
        return System.currentTimeMillis();
    }

    public double GetRand() {
        return Math.random();
    }

    public float GetFRand(float a, float b) {
        // Returns a value in [a, b): a=2, b=5 gives 2 up to but not including 5.
        return (b - a) * (float) Math.random() + a;
    }

    public int GetIntRand(int a, int b) {
        // Both bounds are inclusive: a=1, b=6 gives 1 to 6.
        return a + (int)(Math.random() * (b - a + 1));
    }

    public static String GetDefaultDirectory(Context context) {
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName();
    }

    public static String GetDefaultFullPathFromFileName(Context context, String filename) {
        return GetDefaultDirectory(context) + "/" + filename;
    }

    public static String GetTemporaryFileName() {
        // The name depends only on the current millisecond, so two calls within the same
        // millisecond give the same name.
        return "__temporary_" + GetNowMsec() + ".tmp";
    }

    /**
     * A decodable asset is copied to a temporary PNG under the default directory. Otherwise
     * filename is used as a plain path without checking it exists. Returns null if the copy cannot
     * be opened.
     */
    public static File GetFileFromBitmapFileName(Context context, String filename) {
        File externalFile = null;

        Bitmap bmp = GetBitmapFromFileInAssets(context, filename);
        if (bmp != null) {
            externalFile = SavePngImageInAssetsToFileExternal(context, bmp, GetTemporaryFileName());
        } else {
            externalFile = new File(filename);
        }
        return externalFile;
    }

    public static File SavePngImageInAssetsToFileExternal(Context context, Bitmap bitmap, String savePathtail) {
        // PNG is lossless, so Bitmap.compress ignores the quality value 80.
        return SaveImageInAssetsToFileExternal(context, bitmap, savePathtail, Bitmap.CompressFormat.PNG, 80);
    }

    public static File SaveImageInAssetsToFileExternal(Context context, Bitmap bitmap, String savePathtail, Bitmap.CompressFormat format, int quality) {
        File outputFile = new File(GetDefaultDirectory(context), savePathtail);
        // The mkdirs result is not checked; a missing directory shows up as FileNotFoundException
        // and a null return.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            bitmap.compress(format, quality, outputStream);
        } catch (IOException e) {
            outputFile = null;
        }
        return outputFile;
    }

    /**
     * Decodes the whole bitmap just to test whether it exists.
     */
    public static boolean IsBitmapFileExistsInAssets(Context context, String name) {
        boolean found = true;
        Bitmap bmp = GetBitmapFromFileInAssets(context, name);
        if (bmp == null) {
            found = false;
        }
        return found;
    }

    public static Bitmap GetBitmapFromFileInAssets(Context context, String name) {
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        // A missing asset raises IOException and returns null; undecodable data also returns
        // null.
        try (InputStream inputStream = assetManager.open(name)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
        }

        return bitmap;
    }

    public static Bitmap GetBitmapFromFileName(Context context, String filename) {
        return BitmapFactory.decodeFile(GetDefaultFullPathFromFileName(context, filename));
    }

    /**
     * Assets take priority; the default external directory is tried only when no asset decodes.
     */
    public static Bitmap GetBitmapFromFile(Context context, String fname) {
        Bitmap bitmap = GetBitmapFromFileInAssets(context, fname);
        if (bitmap == null) {
            bitmap = GetBitmapFromFileName(context, fname);
        }

        return bitmap;
    }

    public static boolean IsDebug() {
        return false;
    }

    /**
     * Prints nothing, so calls cost only building the argument.
     */
    public static void DebugPrint(String arg) {
    }

    public static void DebugErrorPrint(String arg) {
    }
}
