/*
 * Provides static helpers built around one storage root, SDPATH. initSdcard must set it before any
 * file helper runs, because every path is SDPATH plus a relative part. The tree helpers walk
 * EpgColumn recursively through lowerColumn to delete stored channel lists, prune empty columns,
 * and collect list urls and image entries. checkImages then reports which of those images still
 * lack a file, and clear_paid filters a channel list by state.
 */
package com.drarilin.lib.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ProgressBar;

import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Image;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File helpers for the local copies (XML lists under SDPATH + XML_dir, images) and walks over the
 * EpgColumn tree.
 */
public class Tools {
    /** Folder of the local copies, ending in "/"; set by initSdcard. */
    public static String SDPATH = "";

    /** SDPATH becomes "iptv/" on the external storage, or in the app's files when none is mounted. */
    public static void initSdcard() {
        File base;
        // External storage is used only in state MEDIA_MOUNTED, which means readable and writable.
        // Otherwise the app's internal files directory holds the copies.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            base = Environment.getExternalStorageDirectory();
        else
            base = ForceApplication.getContext().getFilesDir();
        SDPATH = base.getAbsolutePath() + "/iptv/";
        // Creates the XML folder up front. mkdirs does nothing when the folder already exists, and
        // its result is not checked.
        new File(SDPATH + ForceConstant.XML_dir).mkdirs();
    }

    /** Copies input to SDPATH + path + fileName; a failed copy is only printed and gives null. */
    public static File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = new File(SDPATH + path + fileName);
        try {
            // Creates any missing parent folders first, and an existing file is overwritten from
            // the start. The input is read to its end but not closed, so the caller still owns it.
            file.getParentFile().mkdirs();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1)
                    output.write(buffer, 0, n);
            } finally {
                output.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the image as SDPATH + dir + "/" + name + ".png", where checkImages looks for it. */
    public static void saveToSdCard(Bitmap bitmap, String name, String dir) {
        File folder = new File(SDPATH + dir);
        folder.mkdirs();
        try {
            // An IOException while opening or writing is printed, and the method returns normally
            // either way. PNG is lossless, so the quality value 100 has no effect.
            OutputStream output = new FileOutputStream(new File(folder, name + ".png"));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The MAC of eth0, or "" when the device has none. */
    public static String getEthMac(Context context) {
        try {
            // Reads the kernel sysfs entry for eth0. On a device without that interface, opening
            // it throws FileNotFoundException, which the IOException catch turns into "".
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            try {
                String mac = reader.readLine();
                return mac == null ? "" : mac.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        // null and "" both count as empty. A string of spaces does not.
        return s == null || s.contentEquals("");
    }

    /** Deletes the stored channel list of every column in the tree, so the next load fetches it. */
    public static void delete_all_old(List<EpgColumn> columns) {
        // Each column's file under SDPATH + XML_dir + url is deleted, then its sub-columns are
        // handled. A file that does not exist is passed over, because File.delete just returns
        // false.
        for (EpgColumn column : columns) {
            if (!isEmpty(column.getColumnUrl()))
                new File(SDPATH + ForceConstant.XML_dir + column.getColumnUrl()).delete();
            if (column.getLowerColumn() != null)
                delete_all_old(column.getLowerColumn());
        }
    }

    /**
     * Drops, at every level, the columns that have neither a channel list (url) nor sub-columns
     * left; a column whose sub-columns all go gets lowerColumn null.
     */
    public static List<EpgColumn> clean_all_empty(List<EpgColumn> columns) {
        return clean(columns, null);
    }

    /**
     * Like clean_all_empty, but a column's url counts only when channelMap (keyed by column url)
     * holds a non-empty channel list for it.
     */
    public static List<EpgColumn> clean_all_empty_channels(List<EpgColumn> columns, HashMap<String, List<Channel>> channelMap) {
        return clean(columns, channelMap);
    }

    /**
     * One pass serves both public methods. When channelMap is null, any non-empty url counts as
     * content.
     */
    private static List<EpgColumn> clean(List<EpgColumn> columns, HashMap<String, List<Channel>> channelMap) {
        List<EpgColumn> kept = new ArrayList<EpgColumn>();
        for (EpgColumn column : columns) {
            // Children are cleaned before their parent is judged, and the columns are changed in
            // place, so the input tree is modified too. Example: A with no url holds B with no url
            // and no children. B is dropped, A's lowerColumn becomes null, and then A is dropped
            // as well.
            if (column.getLowerColumn() != null) {
                List<EpgColumn> lower = clean(column.getLowerColumn(), channelMap);
                column.setLowerColumn(lower.size() > 0 ? lower : null);
            }
            boolean hasList = !isEmpty(column.getColumnUrl());
            // Example: for url "/11.xml", an empty list in channelMap counts as no list, and so
            // does a url missing from the map.
            if (hasList && channelMap != null) {
                List<Channel> channels = channelMap.get(column.getColumnUrl());
                hasList = channels != null && channels.size() > 0;
            }
            if (hasList || column.getLowerColumn() != null)
                kept.add(column);
        }
        return kept;
    }

    /** The channel list urls of the tree, depth first, a column before its sub-columns. */
    public static ArrayList<String> get_all_subchannels(List<EpgColumn> columns) {
        // Each subtree's urls follow right after its parent's. Example: A(/1.xml) holding
        // B(/11.xml), followed by C(/2.xml), gives /1.xml, /11.xml, /2.xml. Duplicate urls are
        // kept.
        ArrayList<String> urls = new ArrayList<String>();
        for (EpgColumn column : columns) {
            if (!isEmpty(column.getColumnUrl()))
                urls.add(column.getColumnUrl());
            if (column.getLowerColumn() != null)
                urls.addAll(get_all_subchannels(column.getLowerColumn()));
        }
        return urls;
    }

    /** One Image (dir, column id, column image) per column of the tree that has an image. */
    public static ArrayList<Image> scan_all_images(String dir, List<EpgColumn> columns) {
        ArrayList<Image> images = new ArrayList<Image>();
        for (EpgColumn column : columns) {
            // A column without an image is skipped, but its children are still scanned. Every
            // entry gets the same dir.
            if (!isEmpty(column.getColumnImage()))
                images.add(new Image(dir, column.getColumnId(), column.getColumnImage()));
            if (column.getLowerColumn() != null)
                images.addAll(scan_all_images(dir, column.getLowerColumn()));
        }
        return images;
    }

    /**
     * The images with a url whose file SDPATH + dir + "/" + name + ".png" is missing or empty;
     * the bar advances by one per image checked.
     */
    public static ArrayList<Image> checkImages(ArrayList<Image> images, ProgressBar bar) {
        ArrayList<Image> missing = new ArrayList<Image>();
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            File file = new File(SDPATH + image.getDir() + "/" + image.getName() + ".png");
            // A zero-length file counts as missing, the same as no file. An image whose url is
            // empty is never listed, because it cannot be fetched.
            if ((!file.exists() || file.length() == 0) && !isEmpty(image.getUrl()))
                missing.add(image);
            // Progress is set to the number checked so far, so the bar's max must equal
            // images.size() for it to reach full.
            bar.setProgress(i + 1);
        }
        return missing;
    }

    /** The channels without the paid ones (state "2": to be bought); state "0" free, "1" bought. */
    public static List<Channel> clear_paid(List<Channel> channels) {
        List<Channel> kept = new ArrayList<Channel>();
        for (Channel channel : channels) {
            // Writing the comparison as "2".equals keeps channels whose state is null or any value
            // other than "2".
            if (!"2".equals(channel.getChannelState()))
                kept.add(channel);
        }
        return kept;
    }
}
