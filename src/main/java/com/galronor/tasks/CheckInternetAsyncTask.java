/*
 * Checks the active network in the background and reports the outcome to a Handler as
 * MESSAGE_INTERNET or MESSAGE_NONET. When the connected network is mobile, it also stores
 * NET_MOBILE in app.networkType. It then shows a toast on the UI thread through publishProgress.
 * cancel() stops only the remaining checks, not a message already sent.
 */
package com.galronor.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.handlers.LoadingHandler;

public class CheckInternetAsyncTask extends AsyncTask<String, Integer, Integer> {
    final int NET_MOBILE = 2;
	private Context context;
	private Handler handler;
	TvApplication app;
	private boolean cancel=false;


	public CheckInternetAsyncTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
		app = (TvApplication) context.getApplicationContext();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Toast.makeText(context,context.getString(R.string.mobile_net) , Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPostExecute(Integer result) {

	}

	@Override
	protected Integer doInBackground(String... params) {

		 ConnectivityManager gestorConectividad = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // Read once before the loop. Each later round reads it again after its sleep.
		 NetworkInfo infoRed = gestorConectividad.getActiveNetworkInfo();
		 int retry=10;
		
		 // Checks up to 10 times, 1 s apart, which is about 10 s in all. Sends MESSAGE_INTERNET once
		 // connected and MESSAGE_NONET if never connected. After cancel() the remaining rounds pass
		 // without sleeping, and MESSAGE_NONET is still sent.
		 for (int i=0;i<retry;i++){
			 if(!cancel){
					if (infoRed != null && infoRed.isConnected()) {
						if (infoRed != null && infoRed.getType() == ConnectivityManager.TYPE_MOBILE) {
							app.networkType=NET_MOBILE;
					        // Makes onProgressUpdate run on the UI thread, where the
					        // mobile-network toast is shown. The value passed is not read there.
					        publishProgress(NET_MOBILE);
				        } 
						handler.sendEmptyMessage(LoadingHandler.MESSAGE_INTERNET);
						// Returns on the first connected check, so a connection that is already up
						// costs no sleep.
						return 0;
					}                   
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					infoRed = gestorConectividad.getActiveNetworkInfo();
			 }
		}

		    handler.sendEmptyMessage(LoadingHandler.MESSAGE_NONET);
		    return 1;
		
	    


	}


	public void cancel(){
		cancel=true;
	}

}
