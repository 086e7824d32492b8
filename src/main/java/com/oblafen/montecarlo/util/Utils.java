/*
 * Provides file helpers for a folder under the app's external cache directory, readers for
 * comma-separated asset files, and a launcher that opens a bundled PDF. getAlbumStorageDir
 * resolves and creates the folder, and storeDataList, saveArray, readDataList and openPdf all
 * build their paths on it. storeDataList writes lines of date, close and dif that readDataList
 * reads back, keeping only the first two columns. IOException and ParseException are logged and
 * swallowed, and the readers return whatever they parsed before the failure.
 */
package com.oblafen.montecarlo.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.oblafen.montecarlo.objects.CommonIndex;
import com.oblafen.montecarlo.objects.DataPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class Utils {
    /**
     * Returns true only for MEDIA_MOUNTED, which is the read-write state; a read-only mount gives
     * false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the File even when mkdirs fails, so a caller only finds the failure when it opens a
     * stream in that folder.
     */
    public static File getAlbumStorageDir(String albumName, Context context) {
        File file = new File(context.getExternalCacheDir(), albumName);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("getAlbumStorageDir", "Directory not created");
            }
        }
        return file;
    }

    public static void storeDataList(ArrayList<DataPoint> arrList, String path, String ticker, Context context) {
        File file = getAlbumStorageDir(path, context);
        // Ticker "SPY" gives the file <external cache>/<path>/SPY.txt, and an existing file is
        // overwritten because the stream does not append.
        File fileToWritePath = new File(file, ticker + ".txt");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            FileOutputStream out = new FileOutputStream(fileToWritePath);
            for (int i = 0; i < arrList.size(); i++) {
                DataPoint d = arrList.get(i);
                // Each line holds the date as yyyy-MM-dd, then closeValue and dif, separated by
                // commas; getBytes uses the platform default charset.
                String s = sdf.format(d.date) + "," + d.closeValue + "," + d.dif + "\n";
                out.write(s.getBytes());
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.d("utils", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("utils", "Error accessing file: " + e.getMessage());
        }
    }

    public static void saveArray(int[] arrList, String path, String ticker, Context context) {
        File file = getAlbumStorageDir(path, context);
        File fileToWritePath = new File(file, ticker + ".txt");

        try {
            FileOutputStream out = new FileOutputStream(fileToWritePath);
            for (int i = 0; i < arrList.length; i++) {
                // Writes the index and the value on each line, so {5, 7} becomes "0,5" and "1,7".
                String s = i + "," + arrList[i] + "\n";
                out.write(s.getBytes());
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.d("utils", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("utils", "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * A missing file yields an empty list; otherwise one DataPoint is built from the date and
     * close of each line, and the dif column is ignored.
     */
    public static ArrayList<DataPoint> readDataList(String path, String ticker, Context context) {
        File downloadsDirectory = getAlbumStorageDir(path, context);

        File fileToReadPath = new File(downloadsDirectory, ticker + ".txt");
        ArrayList<DataPoint> arrayList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            FileInputStream inputStream = new FileInputStream(fileToReadPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                String[] split = strLine.split(",");
                Date d = null;
                // A ParseException ends the whole read at that line, so only the entries before it
                // are returned.
                d = dateFormat.parse(split[0]);
                // A malformed number or a line without a comma throws an unchecked exception that
                // none of the catch clauses handles, so it reaches the caller.
                double closeValue = Double.parseDouble(split[1]);
                arrayList.add(new DataPoint(d, closeValue));
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Children are deleted first because File.delete only removes a directory when it is empty.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] fileList = fileOrDirectory.listFiles();
            for (File file : fileList) {
                DeleteRecursive(file);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Each line "a,b" becomes CommonIndex(a, b), and a line without a comma throws an unchecked
     * index exception.
     */
    public static ArrayList<CommonIndex> readFileToMap(Context context, String file) {
        ArrayList<CommonIndex> ret = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String o = "";
        try {
            InputStream inputStream = assetManager.open(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((o = reader.readLine()) != null) {
                Log.d("readFileToMap", o);
                String[] split = o.split(",");
                CommonIndex common = new CommonIndex(split[0], split[1]);
                ret.add(common);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorts by CommonIndex's natural ordering; this also runs after an IOException, so a
        // partial list comes back sorted.
        Collections.sort(ret);
        return ret;
    }

    /**
     * Skips the first line as a header and maps column 1 to column 0. Lines with a single field
     * are ignored, and for a duplicate key the later line's value wins.
     */
    public static HashMap<String, String> readYahooFileToMap(Context context, String file) {
        HashMap<String, String> finalHash = new HashMap<String, String>();
        AssetManager assetManager = context.getAssets();
        String o = "";
        try {
            InputStream inputStream = assetManager.open(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            int lineCount = 0;
            while ((o = reader.readLine()) != null) {
                Log.d("readFileToMap", o);
                String[] split = o.split(",");
                if (lineCount > 0) {
                    if (split.length > 1)
                        finalHash.put(split[1], split[0]);
                }
                lineCount++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalHash;
    }

    /**
     * Copies the asset into the cache "data" folder, then asks a PDF viewer to open it through
     * FileProvider. If the copy fails, the error is logged and the intent is still sent.
     */
    public static void openPdf(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        File downloadsDirectory = getAlbumStorageDir("data", context);
        File fileToWritePath = new File(downloadsDirectory, filename);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            // The copy goes to the cache-dir file that the Uri below points to and the viewer opens.
            out = new FileOutputStream(fileToWritePath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed when context is not an Activity; otherwise startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String packageName = context.getApplicationContext().getPackageName();
        // The authority must match a FileProvider declared for this package, and the file must sit
        // under one of that provider's configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, packageName + ".provider", fileToWritePath);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read, so a
     * final 300-byte read writes 300 bytes; neither stream is closed here.
     */
    static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
