package studio.solrivel.numerickeyboardpro.fragments.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import studio.solrivel.numerickeyboardpro.Computer;
import studio.solrivel.numerickeyboardpro.ComputerListAdapter;
import studio.solrivel.numerickeyboardpro.R;

/**
 * Lists the computers for one transport, either Wi-Fi or Bluetooth, chosen by init.
 */
public class DeviceListFragment extends Fragment {

    private boolean wifiDevices;

    private ListView computersListView;
    private ComputerListAdapter arrayAdapter;
    private LinearLayout noComputer;

    private DeviceFragmentListener deviceFragmentListener;
    private ArrayList<Computer> data = new ArrayList<>();

    /**
     * The listener and the flag are held only in fields, not in the fragment arguments. Call this
     * right after constructing the fragment, or finding one the system restored, and before its
     * view is created.
     */
    public void init(DeviceFragmentListener deviceFragmentListener, boolean wifiDevices) {
        this.deviceFragmentListener = deviceFragmentListener;
        this.wifiDevices = wifiDevices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts empty; the real list arrives through onComputerListUpdate.
        arrayAdapter = new ComputerListAdapter(this.getContext(), R.layout.computer_list_item,
                new ArrayList<Computer>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_devices, container, false);

        if (computersListView == null) {
            computersListView = rootView.findViewById(R.id.computers_list);
            computersListView.setAdapter(arrayAdapter);

            computersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the adapter's current data, which is the list last
                    // passed to onComputerListUpdate.
                    deviceFragmentListener.connectToComputer(arrayAdapter.getData().get(position));

                }
            });

            noComputer = rootView.findViewById(R.id.no_computer);

            TextView noDevicesText = rootView.findViewById(R.id.no_device_text);
            noDevicesText.setText(wifiDevices ? R.string.no_devices_wifi : R.string.no_devices_bluetooth);
        }

        // Re-applies the last saved list so a newly created view shows it immediately.
        onComputerListUpdate(data);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view is a new one and gets its own adapter, listener and placeholder
        computersListView = null;
    }

    public void onComputerListUpdate(ArrayList<Computer> data) {
        // The caller's list is kept by reference.
        this.data = data; // save data, it is shown again when the view is created
        // Before onCreate there is no adapter, so the list is only stored and is shown later by
        // onCreateView.
        if (arrayAdapter != null) {
            arrayAdapter.setData(data);
            arrayAdapter.notifyDataSetChanged();
            // An empty list shows the "no device" placeholder instead of the list.
            if (arrayAdapter.getCount() > 0) {
                noComputer.setVisibility(View.GONE);
            } else {
                noComputer.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface DeviceFragmentListener {
        void connectToComputer(Computer computer);
    }
}
