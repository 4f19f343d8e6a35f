/*
 * Downloads one subtitle resource on a background AsyncTask and saves it, converted to SRT, as
 * <imdbid>_<lang>.srt under Tools.SDPATH/subtitles. DownloadFileAsync opens the URL and chooses
 * zip unpacking, gzip decompression or a direct read. Each route ends in parseFormatAndSave, which
 * picks an ASS/SSA or SRT parser by name and writes the toSRT output. The listener is called on
 * the background thread, without a null check, so it must be set before startRequest.
 */
package com.galronor.requests;

import android.os.AsyncTask;

import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;
import com.galronor.subs.FatalParsingException;
import com.galronor.subs.FormatASS;
import com.galronor.subs.FormatSRT;
import com.galronor.subs.TimedTextObject;
import com.galronor.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipRequest {
	
	private static List<String> SUB_EXTENSIONS = Arrays.asList(new String[] {"srt", "ssa", "ass" }); 
	private String link_zip;
	private String imdbid;
	private String lang;

    public interface OnRegisterZipListener {
        public void onRegisterZipSuccess(String result);
        public void onRegisterZipFailed(String errorMessage);
    }

    public ZipRequest(String link_zip, String imdbid,String lang) {
        this.link_zip = link_zip;
		this.imdbid=imdbid;
		this.lang=lang;
           
    }

    private OnRegisterZipListener onRegisterListener;

    public void setOnRegisterZipListener(OnRegisterZipListener newListener) {
        onRegisterListener = newListener;
    }

    public void startRequest() {
        new DownloadFileAsync().execute(link_zip);
    }


    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {

            	Tools.initSdcard();
    		
                File folder = new File(Tools.SDPATH, "/subtitles/");
                folder.mkdirs();
                // The output is always named .srt because every format is saved through toSRT; a
                // second request for the same id and language targets the same file.
                File file = new File(folder.getAbsoluteFile(),  imdbid+"_"+lang+".srt");

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
               
                // The URL is tested for ".zip" or ".gz" before any subtitle extension, so a URL
                // containing both is unpacked: a zip as an archive, a gzip as the one file that the
                // URL names. Any other URL fails with an IOException.
                if (aurl[0].contains(".zip")) {
					unpack(input,file, lang);
				} else if (aurl[0].contains(".gz")) {
					parseFormatAndSave(aurl[0], file, lang, new GZIPInputStream(input));
				} else if (isSubFormat(aurl[0])) {
					parseFormatAndSave(aurl[0], file, lang,input);
				} else
					throw new IOException("FatalParsingException");
				input.close();
				Log.e("ZIP REQUEST","error"+ file.getAbsolutePath());
                
				// Success is reported with the path even when nothing was written, for example a
				// zip with no subtitle entry or a name that matches no parser.
				onRegisterListener.onRegisterZipSuccess(file.getAbsolutePath());
            } catch (Exception e) {
            	// Every failure, including the IOException for an unsupported URL, reports only
            	// its message, which can be null.
            	onRegisterListener.onRegisterZipFailed(e.getMessage());
            	Log.e("ZIP REQUEST","error"+ e.getMessage());

            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String unused) {

        	  Log.e("ZIP REQUEST","postexecute");

        }
    }
    

    private static void unpack(InputStream zippedInput, File output, String encoding)
			throws IOException, FatalParsingException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zippedInput));

		ZipEntry ze;
		// Entries are read in archive order, and names containing "_MACOSX" (macOS metadata
		// folders) are skipped. Only the first subtitle entry is parsed, read from zis, which
		// yields just that entry's bytes; the return then ends the scan.
		while ((ze = zis.getNextEntry()) != null) {
			String filename = ze.getName();
			if (filename.contains("_MACOSX"))
				continue;
			if (isSubFormat(filename)) {
				
				parseFormatAndSave(filename, output, encoding, zis);
				try {

					zis.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}
	
		zis.close();
	}
    
    /**
     * Matches a subtitle extension anywhere in the name, not only at its end: "a.srt.gz" and
     * "x.ass" both count.
     */
    private static boolean isSubFormat(String filename) {
		boolean isSub = false;
		for (String ext : SUB_EXTENSIONS)
			if (filename.contains("."+ext)) {
				isSub = true;
				break;
			}
		return isSub;
	}
    
    private static void parseFormatAndSave(String filename, File output, String encoding, InputStream in)
			throws IOException {

		String str = FileUtils.inputstreamToCharsetString(in, encoding);
		// Splits both Unix and Windows line ends: at "\r\n" the first alternative fails on \r and
		// the second matches, while a lone "\r" does not split.
		String[] lines = str.split("\n|\r\n");
		TimedTextObject srt=null;

		// ASS/SSA is checked first, so for "subs.srt.gz" the SRT parser runs; a name with neither
		// leaves srt null and nothing is saved.
		if (filename.contains(".ass") || filename.contains(".ssa")) {
			FormatASS ass = new FormatASS();
			srt = ass.parseFile(filename, lines);
		} else if (filename.contains(".srt")) {
			FormatSRT form = new FormatSRT();

			srt = form.parseFile(filename, lines);
		}
		if (srt != null)
			FileUtils.saveStringFile((srt.toSRT()), output);
	}

}
