/*
 * Main screen with two tabbed computer lists. Wi-Fi computers come from Receiver callbacks, and
 * Bluetooth ones from the phone's paired devices whose class is computer. A navigation drawer
 * shows settings, help and FAQ pages in a frame laid over the tabs. Picking a computer starts one
 * of two connection paths. For Wi-Fi, a UDP "CHECK" datagram is sent and the reply arrives in
 * onCheckResponse. For Bluetooth, App.connectToComputer is called. Either path then opens
 * KeyboardActivity. A shared progress dialog covers both paths, and a timer started whenever it
 * shows closes it after five seconds.
 */
package studio.solrivel.numerickeyboardpro;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import studio.solrivel.numerickeyboardpro.dialog.AnswerDialog;
import studio.solrivel.numerickeyboardpro.dialog.InfoDialog;
import studio.solrivel.numerickeyboardpro.dialog.RequestPasswordDialog;
import studio.solrivel.numerickeyboardpro.fragments.FaqFragment;
import studio.solrivel.numerickeyboardpro.fragments.HelpFragment;
import studio.solrivel.numerickeyboardpro.fragments.SettingsFragment;
import studio.solrivel.numerickeyboardpro.fragments.device.DeviceListAdapter;
import studio.solrivel.numerickeyboardpro.fragments.device.DeviceListFragment;
import studio.solrivel.numerickeyboardpro.utils.Const;
import studio.solrivel.numerickeyboardpro.utils.PasswordsDb;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

/**
 * Main screen listing Wi-Fi and Bluetooth computers to connect to
 */
public class MainActivity extends AppCompatActivity    implements
		Receiver.ComputersUpdateListener,
		NavigationView.OnNavigationItemSelectedListener,
		Receiver.CheckResponseListener, DeviceListFragment.DeviceFragmentListener  {
	private NavigationView	navigationView;
	private FrameLayout		frameLayout;
	/**
	 * Target of the last check, set before the sending thread starts and read by that thread.
	 */
	private InetAddress		mAddress;
	public static final String	TAG = MainActivity.class.getSimpleName();
	private Receiver		receiver;

	private DeviceListFragment wifiDevicesFragment;
	private DeviceListFragment bluetoothDevicesFragment;
	private ViewPager viewPager;

	private SettingsFragment	settingsFragment;
	private HelpFragment		helpFragment;
	private FaqFragment			faqFragment;
	private InfoDialog			infoDialog;

	private Toolbar				toolbar;
	/**
	 * True only while the page opened on first launch is up; the first non-empty Wi-Fi list closes
	 * it again.
	 */
	boolean						firstLaunch	= false;
	private Computer currComputer;
	/**
	 * Hashed password sent with the last check, or "" when none is needed. It is passed on to
	 * KeyboardActivity when the check succeeds.
	 */
	private String mPassword = "";

	private ArrayList<Computer> computers;
	private ProgressDialog connectingDialog;
	/**
	 * Timer of the current connection attempt; replaced each time the progress dialog shows.
	 */
	private Timer connectingTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar	= findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.select_computer));
		setSupportActionBar(toolbar);
		DrawerLayout	drawer	= findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle	toggle	=
				new ActionBarDrawerToggle(
						this,
						drawer,
						toolbar,
						R.string.navigation_drawer_open,
						R.string.navigation_drawer_close
				);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		navigationView	= findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.getMenu().getItem(0).setChecked(true);

		frameLayout	= findViewById(R.id.frameLayout);

		// After a rotation or a restore the pager shows the fragments kept under its tags, not new ones
		wifiDevicesFragment = (DeviceListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.device_list_pager + ":0");
		if (wifiDevicesFragment == null) wifiDevicesFragment = new DeviceListFragment();
		// The second argument is true for the Wi-Fi tab at index 0 and false for the Bluetooth tab
		// at index 1.
		wifiDevicesFragment.init(this, true);
		bluetoothDevicesFragment = (DeviceListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.device_list_pager + ":1");
		if (bluetoothDevicesFragment == null) bluetoothDevicesFragment = new DeviceListFragment();
		bluetoothDevicesFragment.init(this, false);

		DeviceListAdapter tabsAdapter = new DeviceListAdapter(getSupportFragmentManager());
		tabsAdapter.setDevicesFragments(wifiDevicesFragment, bluetoothDevicesFragment);

		viewPager = findViewById(R.id.device_list_pager);
		viewPager.setAdapter(tabsAdapter);

		TabLayout tabLayout = findViewById(R.id.device_list_tab_layout);
		tabLayout.setupWithViewPager(viewPager);

		TabLayout.Tab wifiTab = tabLayout.getTabAt(0);
		TabLayout.Tab bluetoothTab = tabLayout.getTabAt(1);

		if (wifiTab != null) {
			wifiTab.setIcon(R.drawable.tab_icon_wifi);
		}
		if (bluetoothTab != null) {
			bluetoothTab.setIcon(R.drawable.tab_icon_bluetooth);
		}

		// Restores the tab last chosen: 0 is Wi-Fi, 1 is Bluetooth.
		viewPager.setCurrentItem(Prefs.getSelectedDeviceList(this));

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				Prefs.setSelectedDeviceList(MainActivity.this, i);
				// The Bluetooth help item in the toolbar menu is shown only on tab 1.
				setBluetoothMenuVisibility(i == 1);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		settingsFragment = new SettingsFragment();
		helpFragment	= new HelpFragment();
		faqFragment		= new FaqFragment();
		infoDialog		= new InfoDialog(this);

		connectingDialog = new ProgressDialog(this);
		connectingDialog.setTitle(R.string.connecting_dialog_title);
		// The timer starts on every show, so Wi-Fi checks and Bluetooth connects get the same
		// five-second limit.
		connectingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				startConnectingTimer();
			}
		});

		// Receiver runs until onDestroy stops it, and it reports through onComputerListUpdate and
		// onCheckResponse.
		receiver	= new Receiver(this);
		receiver.setComputersUpdateListener(this);
		receiver.setCheckResponseListener(this);
		receiver.start();
		// On first launch, the drawer's third item is opened as if tapped.
		if (Prefs.isFirstLaunch(this)) {
			firstLaunch	= true;
			MenuItem	item	= navigationView.getMenu().getItem(2);
			item.setChecked(true);
			onNavigationItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.bluetooth_help_menu, menu);
		// The menu exists only from here on. setBluetoothMenuVisibility does nothing before that,
		// so the starting visibility is taken from the saved tab.
		menu.getItem(0).setVisible(Prefs.getSelectedDeviceList(this) == 1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.bluetooth_help) {
			AnswerDialog dialog = new AnswerDialog(this, 1);
			dialog.show();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void connectToComputer(Computer computer) {
		currComputer = computer;
		// A null MAC sends the computer down the Wi-Fi path; a MAC sends it down the Bluetooth
		// path.
		if (computer.getMacAddress() == null) {
			// A computer that needs a password is checked only after the dialog hashes the typed
			// text; otherwise the check carries an empty password.
			if (computer.getPassword()) {
				showPasswordDialog();
			} else {
				sendCheck(currComputer.getInetAddress(), "");
			}
		} else {
			// The dialog is shown first so that its timer runs. Callbacks arrive on App's worker
			// thread, so UI work is posted with runOnUiThread.
			connectingDialog.show();
			((App)getApplication()).connectToComputer(computer.getMacAddress(), new App.BluetoothConnectionListener() {
				@Override
				public void onBluetoothDeviceConnected(final String macAddress) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							connectingDialog.dismiss();
							Intent intent = new Intent(MainActivity.this, KeyboardActivity.class);
							// The Bluetooth path passes "mac_address", while the Wi-Fi path passes
							// "pc_id_address" and "password". KeyboardActivity must read these
							// exact keys.
							intent.putExtra("mac_address", macAddress);
							startActivity(intent);
						}
					});
				}

				@Override
				public void onBluetoothDeviceConnectionFail(String macAddress) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							connectingDialog.dismiss();
							Toast.makeText(MainActivity.this, R.string.connecting_timeout, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		DrawerLayout	drawer	= findViewById(R.id.drawer_layout);
		// Back closes the drawer first, then the page overlay, and only after that leaves the
		// activity.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			if (frameLayout.getVisibility() == View.VISIBLE) {
				frameLayout.setVisibility(View.GONE);
				setActionBarTitle(R.string.select_computer);
				navigationView.getMenu().getItem(0).setChecked(true);
				// Returning to the lists restores the Bluetooth help item for the current tab.
				setBluetoothMenuVisibility(viewPager.getCurrentItem() == 1);

			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration here and unregistration in onStop must stay paired, since unregistering a
		// receiver that is not registered throws.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateChangeReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(bluetoothStateChangeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the Bluetooth list on each resume, so pairings made in system settings
		// meanwhile appear.
		updateBluetoothDevices();
	}

	@Override
	protected void onDestroy() {
		receiver.stop();
		super.onDestroy();
	}

	@Override
	public void onComputerListUpdate(ArrayList<Computer> computerArrayList) {
		// ArrayList.clone is a shallow copy: the list is private to this activity, but the
		// Computer objects are shared with Receiver.
		computers = (ArrayList<Computer>) computerArrayList.clone();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wifiDevicesFragment.onComputerListUpdate(computers);
				// An empty list leaves the first-launch page in place.
				if (computers.size() > 0) {
					if (firstLaunch) {
						firstLaunch	= false;
						frameLayout.setVisibility(View.GONE);
						setActionBarTitle(R.string.select_computer);
						navigationView.getMenu().getItem(0).setChecked(true);
						setBluetoothMenuVisibility(viewPager.getCurrentItem() == 1);
					}
				}

			}
		});
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int		id	= item.getItemId();
		// The store item opens a browser or store view and leaves the fragments and frame
		// untouched.
		if (id == R.id.pro) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=studio.solrivel.numerickeyboardpro")));
			return true;
		}
		FragmentTransaction	transaction	= getSupportFragmentManager().beginTransaction();
		// This stays false for every page except home, which hides the Bluetooth help item over
		// the overlays.
		boolean menuItemsVisible = false;
		if (id == R.id.home) {
			frameLayout.setVisibility(View.GONE);
			setActionBarTitle(R.string.select_computer);
			menuItemsVisible = viewPager.getCurrentItem() == 1;
		} else {
			if (id == R.id.settings) {
				transaction.replace(R.id.frameLayout, settingsFragment);
				setActionBarTitle(R.string.settings);
			} else if (id == R.id.help) {
				transaction.replace(R.id.frameLayout, helpFragment);
				setActionBarTitle(R.string.help);
			} else if (id == R.id.faq) {
				transaction.replace(R.id.frameLayout, faqFragment);
				setActionBarTitle(R.string.faq);
			} else if (id == R.id.about) {
				// About only shows a dialog and returns early, so the transaction is never
				// committed and the frame keeps its state.
				infoDialog.show();
				return true;
			}
			frameLayout.setVisibility(View.VISIBLE);
		}
		setBluetoothMenuVisibility(menuItemsVisible);
		transaction.commit();
		// The drawer is closed on a later pass of the message loop, after the title and fragment
		// changes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				DrawerLayout	drawer	= findViewById(R.id.drawer_layout);
				drawer.closeDrawer(GravityCompat.START);
			}
		});
		return true;
	}

	/**
	 * The request is a UDP datagram "CHECK" followed by the password to Const.SERVER_PORT; with no
	 * password it is just "CHECK". The send runs on a new thread because Android forbids network
	 * calls on the main thread. The answer comes back through Receiver as onCheckResponse.
	 */
	public void sendCheck(InetAddress address, String password) {
		connectingDialog.show();
		mPassword	= password;
		mAddress	= address;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String		message	= "CHECK" + mPassword;
				DatagramPacket	packet	= new DatagramPacket(message.getBytes(), message.getBytes().length, mAddress, Const.SERVER_PORT);
				// try-with-resources closes the socket after the single send.
				try (DatagramSocket	socket	= new DatagramSocket()) {
					socket.send(packet);
					Log.d(TAG, "run: " + new String(packet.getData()) + "," + packet.getAddress().getHostAddress() + "," + packet.getPort());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	@Override
	public void onCheckResponse(boolean response) {
		connectingDialog.dismiss();
		Log.d(TAG, "onCheckResponse: " + response);
		if (response) {
			Intent intent = new Intent(this, KeyboardActivity.class);
			// The keyboard receives the InetAddress itself as a serializable extra, together with
			// the hashed password.
			intent.putExtra("pc_id_address", currComputer.getInetAddress());
			intent.putExtra("password", mPassword);
			this.startActivity(intent);
		} else {
			// wrong password
			new PasswordsDb(this).deletePassword(currComputer.getName());
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "Wrong password", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void setActionBarTitle(int titleResId) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(titleResId);
		}
	}

	private void startConnectingTimer()
	{
		// A new attempt's dialog must not be closed by the timer of an earlier one
		if (connectingTimer != null) connectingTimer.cancel();
		// The TimerTask runs on the Timer's own thread, so the toast is posted to the UI thread.
		// If the dialog has already closed after a success or failure, the task does nothing.
		connectingTimer = new Timer();
		connectingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (connectingDialog.isShowing()) {
					connectingDialog.dismiss();
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(MainActivity.this, R.string.connecting_timeout, Toast.LENGTH_LONG);
							// A text toast has no view of its own from Android 11 on
							View view = toast.getView();
							TextView v = view == null ? null : view.findViewById(android.R.id.message);
							// The text is centred only when the toast still has a view.
							if (v != null) v.setGravity(Gravity.CENTER);
							toast.show();
						}
					});
				}
			}
		}, 5000);
	}

	public void showPasswordDialog() {
		new RequestPasswordDialog(this, currComputer.getName(),
				new RequestPasswordDialog.ConnectClickListener() {
					@Override
					public void onConnectClick(String password) {
						// The typed password is sent as its MD5 hex in upper case, never as plain
						// text.
						sendCheck(currComputer.getInetAddress(), md5(password).toUpperCase());
					}
				}).show();
	}

	/**
	 * Refreshes the Bluetooth list only when the adapter is fully on or fully off; the turning
	 * states are ignored.
	 */
	private final BroadcastReceiver bluetoothStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action == null) return;

			switch(action)
			{
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					switch(state){
						case BluetoothAdapter.STATE_OFF:
							updateBluetoothDevices();
							break;
						case BluetoothAdapter.STATE_ON:
							updateBluetoothDevices();
							break;
					}
					break;
			}
		}
	};

	private void updateBluetoothDevices() {
		// While Bluetooth is off, getBondedDevices returns an empty set, so a STATE_OFF refresh
		// empties the list.
		Set<BluetoothDevice> pairedDevices = ((App)getApplication()).getPairedDevices();
		ArrayList<Computer> devices = new ArrayList<>();

		if (pairedDevices.size() > 0) {
			// There are paired devices. Get the name and address of each paired device.
			for (BluetoothDevice device : pairedDevices) {
				String deviceName = device.getName();
				String deviceHardwareAddress = device.getAddress(); // MAC address
				BluetoothClass btClass = device.getBluetoothClass();
				// Keeps only bonded devices whose major class is computer. Each one becomes a
				// Computer with no InetAddress and no password, and the MAC it carries sends it
				// down the Bluetooth path.
				if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER) {
					devices.add(new Computer(deviceName, null,
							deviceHardwareAddress, false));
				}
			}
		}

		// The field may still be null during early lifecycle calls.
		if (bluetoothDevicesFragment != null) {
			bluetoothDevicesFragment.onComputerListUpdate(devices);
		}
	}

	private void setBluetoothMenuVisibility(boolean visible) {
		// getItem(0) would throw before onCreateOptionsMenu has inflated the menu, so an empty
		// menu is left alone.
		if (toolbar.getMenu().size() > 0) {
			toolbar.getMenu().getItem(0).setVisible(visible);
		}
	}

	/**
	 * Hashes the default-charset bytes of s. BigInteger(1, …) reads the digest as a positive
	 * number, and toString(16) drops leading zeros, so the loop pads to 32 hex digits. For
	 * example, a digest starting with byte 0x0f gives 31 digits, and one "0" is prepended. The
	 * result is lower case, and "" comes back if MD5 is unavailable.
	 */
	public String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			BigInteger number = new BigInteger(1,messageDigest);
			StringBuilder hexString = new StringBuilder(number.toString(16));
			while (hexString.length() < 32) hexString.insert(0,"0");
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

}
