/*
 * Keeps short strings in one private SharedPreferences file, stages a binary payload under the
 * app's files directory, and creates objects through a loader object reached by reflection.
 * copyFromAssets and restoreFromCache both write the same target,
 * filesDir/externalFile/file_name/sdk_name: the first copies it from a bundled asset, the second
 * from a file one directory higher. Each posts message 0 to the handler once the copy ends.
 * clearFiles empties the externalFile directory.
 */
package com.quanonor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {
    public static void saveString(Context context, String key, String content){
        // apply() writes to disk in the background, but getString2 in the same process sees the
        // new value at once.
        context.getSharedPreferences(StringUtils.load,Context.MODE_PRIVATE).edit().putString(key,content).apply();
    }

    public static String getString2(Context context, String key){
        // Returns the empty string, never null, when the key was never saved.
        return context.getSharedPreferences(StringUtils.load,Context.MODE_PRIVATE).getString(key, "");
    }

    public static Object newInstanceByName(String className, Object sdk){
        Object instance = null;
        try {
            // Reflectively calls, on sdk, the single-String method named by StringUtils.loadClass
            // of the class named by StringUtils.DexClassLoader; sdk must be an instance of that
            // class or invoke throws.
            Class c = (Class) Class.forName(StringUtils.DexClassLoader).getMethod(StringUtils.loadClass, String.class).invoke(sdk, className);
            // Needs an accessible no-argument constructor; any failure along the way is printed
            // and null is returned.
            instance =  c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public static void restoreFromCache(Context context, Handler handler){
        try {
            File dir = new File(context.getFilesDir().getPath() + File.separator + StringUtils.externalFile + File.separator + StringUtils.file_name);

            if (!dir.exists()){
                dir.mkdirs();
            }

            File target = new File(context.getFilesDir().getPath() +
                    File.separator + StringUtils.externalFile + File.separator + StringUtils.file_name
                    + File.separator + StringUtils.sdk_name);

            if(!target.exists()){
                target.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(target);
            int count;
            byte[] buf = new byte[512];
            File source = new File(context.getFilesDir().getPath() +
                    File.separator + StringUtils.externalFile + File.separator + StringUtils.sdk_name);
            // Makes an empty source when none exists, so a missing cache yields an empty target
            // instead of an exception.
            source.createNewFile();
            FileInputStream fis = new FileInputStream(source);
            DataInputStream dis = new DataInputStream(fis);
            // read returns -1 at end of stream, which ends the loop.
            while ((count = dis.read(buf)) > 0){
                fos.write(buf, 0, count);
            }
            fis.close();
            dis.close();
            fos.close();

            // Unlike copyFromAssets, a null handler is allowed and simply gets no message.
            if (handler != null){
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            File target = new File(context.getFilesDir().getPath() + File.separator
                    + StringUtils.externalFile
                    + File.separator + StringUtils.file_name
                    + File.separator + StringUtils.sdk_name);
            // On any failure the target is deleted, so a partly written copy is not left behind.
            target.delete();
        }
    }

    protected static void copyFromAssets(Context context, Handler handler) {
        try {
            File dir = new File(context.getFilesDir().getPath() + File.separator + StringUtils.externalFile + File.separator + StringUtils.file_name);
            if (!dir.exists()){
                dir.mkdirs();
            }

            File target = new File(context.getFilesDir().getPath() +
                    File.separator + StringUtils.externalFile + File.separator + StringUtils.file_name
                    + File.separator + StringUtils.sdk_name);

            if(!target.exists()){
                target.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(target);
            int count;
            byte[] buf = new byte[512];
            InputStream is = context.getAssets().open(StringUtils.FristFile);
            DataInputStream dis = new DataInputStream(is);
            while ((count = dis.read(buf)) > 0){
                fos.write(buf, 0, count);
            }
            is.close();
            dis.close();
            fos.close();

            // handler must not be null here.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected static void clearFiles(Context context){
        File dir = new File(context.getFilesDir().getPath() + File.separator + StringUtils.externalFile + File.separator);
        // Deletes direct children only; File.delete does not remove a folder that still holds
        // files, so file_name can survive this call.
        File[] files = dir.listFiles();
        for (File file:files) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }
}
