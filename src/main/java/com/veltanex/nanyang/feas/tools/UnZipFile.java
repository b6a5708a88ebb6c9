/*
 * Extracts a zip archive into a target directory, making the directories it needs and running
 * chmod 755 on that directory and on each file written. The constructor records the paths and
 * prepares the directory; unzip() then walks the entries once. Entry paths are appended straight
 * to the location string, so the location should end with a path separator.
 */
package com.veltanex.nanyang.feas.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipFile
{
    private String m_zipFile;
    private String m_location;
    /**
     * The copy buffer size in bytes; each read moves at most this much to the output file.
     */
    private int BUFF_SIZE = 1024;
    
    public UnZipFile(String zipFile,String location)
    {
        m_zipFile = zipFile;
        m_location = location;
        
        File desDir =new File(m_location);
        if (!desDir.isDirectory()) 
        { 
            desDir.mkdirs(); 
        } 
        
        try
        {
            String[] chmodCmd = {"chmod", "755", desDir.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            // Runtime.exec starts chmod and returns without waiting for it, and an IOException
            // from starting it is only printed.
            runtime.exec(chmodCmd);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false when the archive cannot be read or an entry cannot be written.
     */
    public boolean unzip() 
    {
        try (ZipFile zf = new ZipFile(m_zipFile))
        {
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
            ZipEntry entry = ((ZipEntry)entries.nextElement());
            // skip entries whose path would climb out of the target directory
            if (("/" + entry.getName().replace('\\', '/') + "/").contains("/../")) {
                continue;
            }
            if (entry.isDirectory()) {
                new File(m_location + entry.getName()).mkdirs();
                continue;
            }
                // The parent directories are created first because entries for a file can come
                // before, or without, an entry for its folder.
                File desFile = new File(m_location + entry.getName());
                desFile.getParentFile().mkdirs();
            try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(desFile)) {
            byte buffer[] = new byte[BUFF_SIZE];
            int realLength;
            // The loop ends when read returns -1 at the end of the entry.
            while ((realLength = in.read(buffer)) > 0) {
                    out.write(buffer, 0, realLength);
            }
            }
            try {
                String[] chmodCmd = {"chmod", "755", desFile.getAbsolutePath()};
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(chmodCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // It is reached after every entry was either written or skipped by the path check, so
        // skipped entries still give true. An IOException on any entry stops the loop and leaves
        // files already extracted in place.
        return true;
        } 
        catch (IOException  e)
        {
            e.printStackTrace();
            Log.e("", "unzip fail:" + e.getMessage());
            return false;
        }
    }
}
