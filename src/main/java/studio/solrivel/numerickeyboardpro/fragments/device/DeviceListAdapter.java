/*
 * Feeds a two-page pager where position 0 is the Wi-Fi device list and any other position is the
 * Bluetooth list. The adapter does not create these fragments itself; the caller passes both in
 * through setDevicesFragments.
 */
package studio.solrivel.numerickeyboardpro.fragments.device;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class DeviceListAdapter extends FragmentPagerAdapter {

    private DeviceListFragment wifiDevicesFragment;
    private DeviceListFragment bluetoothDevicesFragment;

    public DeviceListAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Call this before the pager asks for pages, because until then getItem returns the unset
     * fields.
     */
    public void setDevicesFragments(DeviceListFragment wifiDevicesFragment, DeviceListFragment bluetoothDevicesFragment) {
        this.wifiDevicesFragment = wifiDevicesFragment;
        this.bluetoothDevicesFragment = bluetoothDevicesFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position == 0) {
            return wifiDevicesFragment;
        } else {
            return bluetoothDevicesFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
