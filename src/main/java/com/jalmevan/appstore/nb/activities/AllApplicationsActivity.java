/*
 * Lists the user-installed (non-system) apps on the device, lets the user filter them by a search
 * box, and opens a details screen for the tapped app. SetView reads the installed packages, then
 * an AppBgTask turns them into InstalledAppsData rows in array_apps and posts message 0 to
 * data_handler, which builds the adapter on the main thread. Search edits always reset the adapter
 * to array_apps before filtering. Back presses go through an interstitial ad manager, whose
 * success callback finishes the screen.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.AppBgTask;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;
import com.jalmevan.appstore.nb.classes.InstalledAppsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllApplicationsActivity extends AppCompatActivity {

	/**
	 * Set to the live instance in SetView and cleared in onDestroy only if no newer instance has
	 * replaced it.
	 */
	public static Activity all_apps_activity;
	/**
	 * The full, unfiltered list. The adapter filters from it and restores it with resetList.
	 */
	ArrayList<InstalledAppsData> array_apps = new ArrayList<>();
	RecyclerView rv_all_apps;
	InstalledAppsAdapter installed_apps_adapter;

	RelativeLayout rel_scan_anim;

	PackageManager packageManager;
	/**
	 * Read on the calling thread in SetView before the background task starts; the task only
	 * iterates it.
	 */
	List<PackageInfo> packageList;
	/**
	 * A new object is assigned on each loop pass, so every list entry is distinct even though this
	 * field is reused.
	 */
	InstalledAppsData all_apps_data;

	public static TextView txt_no_data;
	Context mContext;
	RelativeLayout rel_search;
	CardView card_search;
	EditText et_search;
	ImageView img_search;

	//******************************************* Ad
	MyInterstitialAdsManager interstitialAdManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView();
	}

	private void SetView() {
		setContentView(R.layout.activity_all_applications);
		all_apps_activity = this;
		mContext = this;

		EUGeneralHelper.is_show_open_ad = true;
		setUpActionBar();
		LoadInterstitialAd();

		packageManager = mContext.getPackageManager();
		// GET_PERMISSIONS makes each PackageInfo carry its requested permissions, and that
		// PackageInfo is kept on the row for the details screen.
		packageList = packageManager
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);

		txt_no_data = findViewById(R.id.all_apps_txt_no_data);
		txt_no_data.setVisibility(View.GONE);

		rel_scan_anim = findViewById(R.id.all_apps_rel_loading_animation);

		rv_all_apps = findViewById(R.id.all_apps_rv_apps);
		rv_all_apps.setHasFixedSize(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				this);
		rv_all_apps.setLayoutManager(linearLayoutManager);

		// The adapter does not exist until data_handler handles message 0, so the search listeners
		// below can run while it is still null.
		GetInstalledAppsTask();

		et_search = findViewById(R.id.all_apps_et_search);
		rel_search = findViewById(R.id.all_apps_rel_search);
		card_search = findViewById(R.id.all_apps_card_search);
		rel_search.setVisibility(View.GONE);

		img_search = findViewById(R.id.all_apps_img_search);
		img_search.setImageResource(R.drawable.ic_vector_search);

		card_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stays null while loading and also when no non-system app was found, because then
				// no adapter is built.
				if (installed_apps_adapter != null) {
					installed_apps_adapter.resetList(array_apps);
				}

				// Clearing the text fires onTextChanged with an empty string, which resets the
				// list again and hides the search bar.
				et_search.setText("");
				rel_search.setVisibility(View.GONE);
				img_search.setImageResource(R.drawable.ic_vector_search);

				et_search.clearFocus();
				InputMethodManager keyboard = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// Every edit first shows the bar and the close icon; the empty-text branch
					// below reverts both.
					rel_search.setVisibility(View.VISIBLE);
					img_search.setImageResource(R.drawable.ic_vector_close);

					String text = et_search.getText().toString();

					if (text.equals("") || text == null) {

						txt_no_data.setVisibility(View.GONE);

						installed_apps_adapter.resetList(array_apps);

						img_search.setImageResource(R.drawable.ic_vector_search);
						rel_search.setVisibility(View.GONE);

					} else {

						// Filtering always starts from the full list, so shortening a query from
						// "ca" to "c" searches all apps again instead of only the earlier "ca"
						// matches.
						installed_apps_adapter.resetList(array_apps);
						installed_apps_adapter.filter(text);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void GetInstalledAppsTask() {
		new AppBgTask(AllApplicationsActivity.this) {

			@Override
			public void onPreExecute() {
				showProgressBar();
			}

			@Override
			public void doInBackground() {
				try {

					// Cleared first so running the task again does not duplicate rows.
					array_apps.clear();
					String get_apps_name;
					String get_apps_package;
					String get_apps_version;
					String get_apps_install_date;
					String get_apps_update_date;
					Drawable icon_drawable;

					for (PackageInfo packageInfo : packageList) {

						if (!isSystemPackage(packageInfo)) {

							get_apps_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
							get_apps_package = packageInfo.packageName;
							// Version is always left empty here.
							get_apps_version = "";
							get_apps_install_date = setDateFormat(packageInfo.firstInstallTime);
							get_apps_update_date = setDateFormat(packageInfo.lastUpdateTime);

							icon_drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);

							all_apps_data = new InstalledAppsData();
							all_apps_data.app_name = get_apps_name.trim();
							all_apps_data.app_package = get_apps_package.trim();
							all_apps_data.app_version = get_apps_version;
							all_apps_data.install_time = get_apps_install_date.trim();
							all_apps_data.last_update_time = get_apps_update_date.trim();
							all_apps_data.icon_drawable = icon_drawable;
							all_apps_data.packageInfo = packageInfo;		// will use in next screen

							array_apps.add(all_apps_data);

						}
					}

					// Sent whether or not any app was found, so the handler decides between the
					// list and the no-data text; if the loop throws, no message is sent and no
					// adapter is built.
					data_handler.sendMessage(data_handler.obtainMessage(0));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPostExecute() {
				// Hides the loading overlay that onPreExecute showed.
				dismissProgressBar();
			}
		}.execute();
	}

	private boolean isSystemPackage(PackageInfo packageInfo) {
		// A non-zero AND with FLAG_SYSTEM marks an app installed as part of the system image;
		// those are skipped by the loop.
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * The details screen is opened only after AppHelper.selected_package_info has been set by the
	 * click handler.
	 */
	private void AppDetailsScreen() {
		startActivity(new Intent(AllApplicationsActivity.this, AppDetailsActivity.class));
	}

	private void dismissProgressBar() {
		rel_scan_anim.setVisibility(View.GONE);
	}

	private void showProgressBar() {
		rel_scan_anim.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the default locale and time zone; for example, 0 ms in UTC gives "01-01-1970 00:00". A
	 * fresh formatter is built on each call, so no formatter state is shared between calls.
	 */
	public static String setDateFormat(long longDate) {
		Date date = new Date(longDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		return dateFormat.format(date);
	}

	private void setUpActionBar() {
		Toolbar toolbar = findViewById(R.id.app_toolbar);
		TextView tv_title = findViewById(R.id.toolbar_title);
		String header_title = getResources().getString(R.string.lbl_header_all_apps);
		tv_title.setText(header_title);

		ImageView img_back = findViewById(R.id.toolbar_img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// The title is shown by the toolbar_title TextView instead, and back navigation goes
		// through img_back rather than the up arrow.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.blank_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends the
	 * message.
	 */
	private Handler data_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					try {

						// With an empty list no adapter is created and only the no-data text is
						// shown.
						if (array_apps.size() > 0) {

							txt_no_data.setVisibility(View.GONE);

							installed_apps_adapter = new InstalledAppsAdapter(mContext, array_apps) {
								@Override
								public void onInstalledAdapterClickItem(int pos, View v) {
									if (v.getId() == R.id.app_row_rel_main) {

										// pos indexes the adapter's own item list,
										// mRecyclerViewItems, not array_apps.
										AppHelper.selected_package_info = mRecyclerViewItems.get(pos).packageInfo;

										AppDetailsScreen();

									}
								}
							};

							rv_all_apps.setAdapter(installed_apps_adapter);

						} else {
							txt_no_data.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// Message 99 only hides the loading overlay.
				case 99:
					dismissProgressBar();
					break;
				default:
					break;
			}
		}
	};

	//************************** Ads ***************************

	@Override
	protected void onResume() {
		super.onResume();

		// The banner is requested again on every resume, including the first one after onCreate.
		AdMobConsent();
	}

	private void AdMobConsent() {
		LoadBannerAd();
	}

	//************************** Banner Ad ***************************

	private void LoadBannerAd() {
		RelativeLayout rel_root = findViewById(R.id.ad_layout);
		AdNetworkClass.ShowBannerAd(this, rel_root);
	}
	//************************** Banner Ad ***************************

	//********************** Interstitial Ad ***************************

	private void LoadInterstitialAd() {
		// A successful interstitial closes the screen through BackScreen; a failed one does
		// nothing here.
		interstitialAdManager = new MyInterstitialAdsManager(this) {
			@Override
			public void onSuccessInterstitialAd() {
				BackScreen();
			}

			@Override
			public void onFailedInterstitialAd() {

			}
		};
	}
	//********************** Interstitial Ad ***************************

	@Override
	public void onBackPressed() {

		// The manager is created in SetView, so after onCreate it is non-null and the ad path is
		// taken; the else branch finishes the screen directly.
		if (interstitialAdManager != null) {
			interstitialAdManager.ShowInterstitialAd(this);
		} else {
			BackScreen();
		}

		// In both cases super.onBackPressed then runs, followed by a transition with no animation.
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static handles are dropped with this screen, unless a newer one has taken them.
		if (all_apps_activity == this) {
			all_apps_activity = null;
			txt_no_data = null;
		}
	}

	private void BackScreen() {
		// Raises the same flag that SetView sets, then finishes this screen with no exit
		// animation.
		EUGeneralHelper.is_show_open_ad = true;
		finish();
		this.overridePendingTransition(0, 0);
	}
}
