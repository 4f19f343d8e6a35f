/*
 * Shows the installed apps whose package names are stored in the local SQLite table app_column for
 * one type, and launches the one the user picks. onCreate reads the "app_type" extra, shows a
 * progress dialog and calls get_apk, which matches the stored names against the installed packages
 * and fills apps_list. It then calls do_set_apps_list, which sorts the list, binds it to the list
 * view and wires the listeners. Every listener finds its app by list position, and launching
 * resolves the package's launcher activity and starts it in a new task.
 */
package com.galronor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.entity.LocalApp;
import com.galronor.tools.SQLiteHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The screen only builds its content when a usable type arrives in the intent extras; otherwise it
 * shows nothing.
 */
public class ApplicationActivity extends Activity {

	/**
	 * Built over apps_list, so sorting the adapter reorders that same list and list positions stay
	 * valid for apps_list.get(position).
	 */
	private ArrayAdapter<LocalApp> apps_adaptor;

	/**
	 * Stays null when no row matches the type, in which case do_set_apps_list does nothing.
	 */
	private List<LocalApp> apps_list;

	private SQLiteHelper myHelper;

	private ListView apps_listview;

	/**
	 * Type value from the intent, used as the filter in the SQL query.
	 */
	private int app_type;

	protected SecurePreferences settings;

	public SecurePreferences.Editor editor;

	final Context context = this;

	/**
	 * Horizontal bar with a maximum of 100; get_apk raises it once per row, then fills and
	 * dismisses it after the list is built.
	 */
	private ProgressDialog pd;

	private TvApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (TvApplication) getApplication();
		Log.w(app.TAG, "screen size " + getResources().getDimension(R.dimen.screen) + "and menu size is "
				+ getResources().getDimension(R.dimen.main_menu_tv_height));
		Bundle extras = getIntent().getExtras();
		// -1 is the "missing" marker, so a type of -1 can never be shown; without a valid type no
		// layout is set and the activity stays blank.
		if (extras != null && extras.getInt("app_type", -1) != -1) {
			app_type = extras.getInt("app_type", -1);
			setContentView(R.layout.apps);

			settings = TvApplication.getPreferences();
			editor = settings.edit();

			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					finish();
				}
			});

			pd = new ProgressDialog(context);
			pd.setProgressStyle(pd.STYLE_HORIZONTAL);
			pd.setTitle(context.getString(R.string.loading));
			pd.setMessage(context.getString(R.string.please));
			pd.setCancelable(false);
			pd.setProgress(0);
			pd.setMax(100);
			pd.show();
			// Runs directly inside onCreate, so the list is built and bound before onCreate
			// returns.
			get_apk(app_type);

		}

	}

	/**
	 * Opens a readable database, reads every PackageName row for the given type, and scans all
	 * installed packages for an exact name match, turning each match into a LocalApp. The progress
	 * bar goes up once before the loop and once per row. With three rows it reads 1, then 2, 3, 4,
	 * and is then forced to 100. The cursor, the database and the helper are closed whether or not
	 * rows were found.
	 */
	private synchronized void get_apk(int type) {
        myHelper = new SQLiteHelper(app);
        SQLiteDatabase db = myHelper.getReadableDatabase();
        PackageManager pm = context.getPackageManager();
        //get a list of installed apps.
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        Cursor cursor = null;
        if (db != null && db.isOpen()) {
            // type is an int, so the concatenated filter can only be a number.
            String selectQuery = "SELECT PackageName FROM app_column WHERE type =" + type;

            cursor = db.rawQuery(selectQuery, null);
            int totalCount = cursor.getCount();
            // No rows for this type gives the "empty" toast and closes the screen; the cursor is
            // still closed below.
            if (totalCount > 0 && cursor.moveToFirst()) {

                apps_list = new ArrayList<LocalApp>();
                pd.setMax(100);
                int progress = pd.getProgress();
                progress++;
                pd.setProgress(progress);

                do {
                    if (TvApplication.debug)
                        Log.w(app.TAG, "Found for type:" + type + " package" + cursor.getString(0));
                    pd.setMax(100);
                    progress = pd.getProgress();
                    progress++;
                    pd.setProgress(progress);

                    // Inside a do-while, continue jumps to the moveToNext() condition, so a null
                    // name skips the row without ending the loop.
                    if (cursor.getString(0) == null)
                        continue;

                    // A package listed in two rows is added twice, and a stored name that is no
                    // longer installed adds nothing.
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo p = packages.get(i);
                        if (p.packageName.equals(cursor.getString(0))) {
                            LocalApp tmp_app = new LocalApp();
                            tmp_app.setAppname(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
                            tmp_app.setClassName(p.packageName);
                            tmp_app.setIcon(p.applicationInfo.loadIcon(context.getPackageManager()));
                            tmp_app.setVersion(p.versionName);
                            tmp_app.setLastUpdateTime(p.lastUpdateTime);
                            tmp_app.setFirstInstallTime(p.firstInstallTime);

                            apps_list.add(tmp_app);
                        }
                    }
                } while (cursor.moveToNext());


                pd.setMax(100);
                pd.setProgress(100);
                pd.dismiss();
                do_set_apps_list(0);

            } else {
                Toast.makeText(context, context.getString(R.string.empty), Toast.LENGTH_SHORT).show();
                finish();
            }
            cursor.close();
            db.close();
            myHelper.close();

        } else {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
	/**
	 * sort_by 0 sorts by name A to Z and 1 sorts Z to A; any other value keeps the
	 * row-then-package order from get_apk.
	 */
	void do_set_apps_list(int sort_by) {

		if (apps_list != null) {
			apps_adaptor = new AppsArrayAdapter(this, apps_list);

			if (apps_adaptor != null) {
				switch (sort_by) {
				case 0:
					apps_adaptor.sort(new Comparator<LocalApp>() {
						@Override
						public int compare(LocalApp lhs, LocalApp rhs) {
							// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"
							// because upper-case letters come first.
							return lhs.getAppname().compareTo(rhs.getAppname());
						}
					});
					break;
				case 1:
					apps_adaptor.sort(new Comparator<LocalApp>() {
						@Override
						public int compare(LocalApp lhs, LocalApp rhs) {
							return rhs.getAppname().compareTo(lhs.getAppname());
						}
					});
					break;
				}

			}
			// Get a reference to the row items listview
			apps_listview = (ListView) findViewById(R.id.ch_list);
			// Assign adapters to the list view
			apps_listview.setAdapter(apps_adaptor);
			apps_listview.requestFocus();

			// handle item click events
			apps_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// In touch mode a tap only focuses and scrolls to the row, and a long press
				// launches the app; with a D-pad or remote, a click launches it at once.
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (apps_listview.isInTouchMode()) {
						apps_listview.requestFocusFromTouch();
						apps_listview.smoothScrollToPosition(position);
						doOnItemSelected(v, position, id);
					} else
						doOnItemClick(v, position, id);

				}

			});

			// handle item focus change
			apps_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					doOnItemSelected(v, position, id);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			apps_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// Returns true in every mode so the long press is consumed, but it launches only
				// in touch mode.
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					if (apps_listview.isInTouchMode())
						doOnItemClick(v, position, id);
					return true;
				}

			});

		}
	}

	public void doOnItemClick(View v, int position, long id) {

		// position indexes apps_list directly; this works because the adapter sorted that same
		// list in place.
		startApplication(apps_list.get(position).getClassName());

	}

	public void doOnItemSelected(View v, int position, long id) {
		LocalApp app = apps_list.get(position);
	}

	/**
	 * Scans every launcher activity on the device and starts the first one whose package equals
	 * pkg, ignoring case. If nothing matches, nothing happens, and any exception is printed and
	 * swallowed.
	 */
	public void startApplication(String pkg) {
		try {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			final List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

			for (ResolveInfo info : pkgAppsList) {
				if (info.activityInfo.packageName.equalsIgnoreCase(pkg)) {

					// The break means a package with several launcher activities starts only the
					// first one the package manager returns.
					launchComponent(info.activityInfo.packageName, info.activityInfo.name);
					break;// found!
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchComponent(String packageName, String className) {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherIntent.setComponent(new ComponentName(packageName, className));
		// setFlags replaces every flag, leaving only NEW_TASK so the target runs in its own task
		// rather than on top of this one.
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launcherIntent);
	}

	/**
	 * D-pad left closes the screen like back; every other key falls through to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key_handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			finish();
			key_handled = true;
			break;

		default:
			break;
		}

		// Make sure the key wasnt handled before
		// trying the default handlers
		if (!key_handled) {
			return (super.onKeyDown(keyCode, event));
		}
		// Return the fact we handled the key
		else {
			return (true);
		}
	}

	/**
	 * Row adapter that alternates two layouts by position parity and shows each app's icon, name,
	 * package and version.
	 */
	class AppsArrayAdapter extends ArrayAdapter<LocalApp> {

		private final Activity context;
		private final List<LocalApp> list_names;
		private LayoutInflater inflater;

		private static final int VIEW_TYPE_NORMAL = 0;
		private static final int VIEW_TYPE_WHITE = 1;

		public AppsArrayAdapter(Activity context, List<LocalApp> apps_names) {
			super(context, R.layout.vod_list, apps_names);
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.list_names = apps_names;

		}

		@Override
		public int getViewTypeCount() {
			// Two view types make ListView offer only same-parity rows for reuse, so a recycled
			// row keeps the right even or odd layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Calculate whether the cell position is even or odd, and return the
			// view type constant
			// This is zero-indexed, so position 0 will return
			// VIEW_TYPE_NORMAL, 1 will return VIEW_TYPE_WHITE, etc...
			return ((position & 1) == 0) ? VIEW_TYPE_NORMAL : VIEW_TYPE_WHITE;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View rowView = view;

			ViewHolder viewHolder;
			LocalApp app = list_names.get(position);

			// Inflate a new row only when there is no view to reuse
			if (rowView == null) {
				// Even rows use the normal layout, odd rows the white one
				if ((position & 1) == 0)
					rowView = inflater.inflate(R.layout.vod_list, null);
				else
					rowView = inflater.inflate(R.layout.vod_list_white, null);

				// Configure the
				// view holder
				viewHolder = new ViewHolder();
				viewHolder.ch_no = (TextView) rowView.findViewById(R.id.ch_number);
				viewHolder.ch_name = (TextView) rowView.findViewById(R.id.ch_name);
				viewHolder.ch_logo = (ImageView) rowView.findViewById(R.id.ch_list_logo);
				viewHolder.ch_more = (ImageView) rowView.findViewById(R.id.ch_list_more);

				// The holder is stored on the row, so a recycled row reuses its found views
				// instead of calling findViewById again.
				rowView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			// For example, "Clock ( org.sample.clock ) version:2.0"; a null versionName prints as
			// "version:null".
			viewHolder.ch_name.setText(app.getAppname() + " ( " + app.getClassName() + " ) " + "version:" + app.getVersion());
			viewHolder.ch_no.setVisibility(View.GONE);
			viewHolder.ch_more.setVisibility(View.GONE);
			viewHolder.ch_logo.setImageDrawable(app.getIcon());

			return rowView;
		}

		class ViewHolder {
			public TextView ch_name;
			public TextView ch_no;
			public ImageView ch_more;
			public ImageView ch_logo;
		}
	}
}
